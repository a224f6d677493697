package map.terrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.TestSupport;
import app.bitmap.Grid;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import org.junit.Test;

public class MapLoaderTest {
	/** Terrain codes of a 5x3 map, top row first. */
	private static final int[][] MAP = { { 0, 1, 2, 3, 0 }, { 3, 3, 0, 0, 1 }, { 0, 0, 0, 2, 3 } };

	/** Pixel rows, bottom row first, each padded to 4 bytes. */
	private static final byte[] PLAIN = { 0x00, 0x02, 0x30, 0, 0x33, 0x00, 0x10, 0, 0x01, 0x23, 0x00, 0 };

	/** The same pixels in RLE4: runs of two alternating colours and one absolute run. */
	private static final byte[] RLE = { 3, 0x00, 2, 0x23, 0, 0, 2, 0x33, 2, 0x00, 1, 0x10, 0, 0,
			0, 5, 0x01, 0x23, 0x00, 0, 0, 0, 0, 1 };

	private static byte[] bmp(int compression, byte[] pixels, int fifthColour) {
		return TestSupport.bmp(5, 3, compression, pixels, fifthColour);
	}

	@Test
	public void loadsTerrainFromA16ColourBmp() {
		for (int compression : new int[] { 0, 2 }) {
			TileMap map = MapLoader.load(new ByteArrayInputStream(bmp(compression, compression == 0 ? PLAIN : RLE, 0)));
			assertEquals(5, map.width);
			assertEquals(3, map.height);
			Grid any = map.asGrid(), walls = map.asWallGrid();
			for (int y = 0; y < 3; y++)
				for (int x = 0; x < 5; x++) {
					assertEquals("at " + x + "," + y, MAP[y][x], map.terrainAt(x, y));
					assertEquals(MAP[y][x] != 0, any.contains(x, y));
					assertEquals(MAP[y][x] == 3, walls.contains(x, y));
				}
		}
	}

	@Test
	public void refusesAColourOutsideThePalette() {
		byte[] pixels = PLAIN.clone();
		pixels[1] = 0x04; // one pixel of the fifth colour, green
		try {
			MapLoader.load(new ByteArrayInputStream(bmp(0, pixels, 0x00ff00)));
			fail();
		} catch (Exception e) {
			assertTrue(e instanceof IOException);
			assertTrue(e.getMessage(), e.getMessage().contains("ff00"));
		}
		// The same colour in the palette but unused is fine.
		assertFalse(MapLoader.load(new ByteArrayInputStream(bmp(0, PLAIN, 0x00ff00))).asGrid().contains(0, 0));
	}
}
