/*
 * Writes a 4 by 2 bitmap map into a temporary guide directory and points GameAssets.internalGuides
 * at it. It then checks that ImageData.load finds the wall cells and builds a layout that blocks
 * lines through them.
 */
package app.transform;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.TestSupport;
import app.bitmap.Blocker;
import app.bitmap.Grid;
import app.bitmap.Position;
import app.control.GameAssets;
import engine.runtime.core.resource.ResourceSource;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;

public class ImageDataTest {

	@Test
	public void loadsAMapFromTheGuidesAndSeesItsWall() throws Exception {
		// 4x2 cells: gobi at (0,0), a wall down column 2.
		File dir = Files.createTempDirectory("maps").toFile();
		byte[] pixels = { 0x00, 0x30, 0, 0, 0x10, 0x30, 0, 0 };
		Files.write(new File(dir, "duel.bmp").toPath(), TestSupport.bmp(4, 2, 0, pixels, 0));
		GameAssets.internalGuides = new ResourceSource(dir);

		ImageData data = ImageData.load("duel");
		Grid walls = data.getWallGrid();
		assertTrue(walls.contains(2, 0) && walls.contains(2, 1));
		assertFalse(walls.contains(0, 0) || walls.contains(3, 1));
		// The layout counts in half cells, from the bottom row up.
		Blocker layout = data.getLayout();
		// The line from (1,1) to (7,2) crosses the wall's half cells, 4 to 6. The line to (3,3)
		// stays left of the wall, and the line at x = 7 stays right of it.
		assertTrue(layout.isBlocked(new Position(1, 1), new Position(7, 2)));
		assertFalse(layout.isBlocked(new Position(1, 1), new Position(3, 3)));
		assertFalse(layout.isBlocked(new Position(7, 0), new Position(7, 3)));
	}
}
