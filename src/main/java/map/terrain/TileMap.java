/*
 * Stores a grid of terrain codes packed two bits per tile, sixteen tiles to an int word, and
 * exposes it as Grid views that mark either every non-flat tile or walls only.
 */
package map.terrain;

import app.bitmap.Grid;

import java.util.Arrays;

public class TileMap {
	public final int width;
	public final int height;
	private int[][] rows;

	public TileMap(int width, int height) {
		if (width <= 0 || height <= 0) throw new IllegalArgumentException();
		this.width = width;
		this.height = height;
		// Words per row round the width up to a multiple of 16; width 17 gives (16/16)+1 = 2
		// words.
		this.rows = new int[height][(width - 1) / 16 + 1];
		for (int i = 0; i < height; i++)
			Arrays.fill(this.rows[i], 0);
	}

	// returns wall beyond width or height
	public int terrainAt(int x, int y) {
		if (x >= width || y >= height)
			return Terrain.wall.code;
		int wordVal = rows[y][x >> 4];
		// Tile x sits at bit 2*(x mod 16) of word x/16; x = 21 reads word 1 at bits 10 and 11.
		int bitPos = (x & 0xf) << 1;
		return (wordVal & (3 << bitPos)) >>> bitPos;
	}
	
	public void setTerrain(int x, int y, int terrain) {
		if (terrain < 0 || terrain > 3) throw new IllegalArgumentException();
		int wordPos = x >> 4;
		int wordVal = rows[y][wordPos];
		int bitPos = (x & 0xf) << 1;
		// The tile's two bits are cleared before the new code is ORed in, so the other fifteen
		// tiles in the word keep their values.
		rows[y][wordPos] = (wordVal & ~(3 << bitPos)) | (terrain << bitPos);
	}

	public Grid asGrid() {
		return new Grid() {
			@Override
			public int rows() {
				// rows() reports width and columns() reports height, matching callers that test x
				// < rows and y < columns.
				return width;
			}

			@Override
			public boolean contains(int x, int y) {
				return terrainAt(x, y) != Terrain.flat.code;
			}

			@Override
			public int columns() {
				return height;
			}
		};
	}

	public Grid asWallGrid() {
		return new Grid() {
			@Override
			public int rows() {
				return width;
			}

			@Override
			public boolean contains(int x, int y) {
				return terrainAt(x, y) == Terrain.wall.code;
			}

			@Override
			public int columns() {
				return height;
			}
		};
	}

}
