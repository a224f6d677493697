/*
 * Reads a BMP image from a stream into a TileMap, turning each pixel color into the terrain code
 * given by that color's position in a fixed palette.
 */
package map.terrain;

import app.util.BmpReader;

import java.io.IOException;
import java.io.InputStream;

public class MapLoader {
	/**
	 * The index of each color is the terrain code stored for it, so this order must match the
	 * codes in Terrain.
	 */
	private static final int[] palette = {
			0xffffff, // flat
			0xff0000, // gobi
			0x0000ff, // lake
			0x000000 // wall
	};
	
	public static TileMap load(InputStream is) {
		PixelMapBuilder builder = new PixelMapBuilder();
		BmpReader.readBmp(is, builder);
		return builder.map;
	}

	private static class PixelMapBuilder implements BmpReader.PixelSink {
		public TileMap map;

		@Override
		public void setSize(int width, int height) {
			// Pixels can only be stored after this call, since map stays null until then.
			map = new TileMap(width, height);
		}

		@Override
		public void setPixel(int x, int y, int color) throws IOException {
			for (int i = 0; i < palette.length; i++) {
				if (color == palette[i]) {
					map.setTerrain(x, y, i);
					return;
				}
			}
			throw new IOException("color error: 0x" + Integer.toString(color, 16));
		}
	}
}
