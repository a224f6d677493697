package game.unit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.bitmap.Position;
import app.control.GameAssets;
import engine.runtime.core.resource.ResourceSource;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import pathing.hex.Router;

public class BattleLayoutTest {
    private static final int W = 100, H = 80;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Image rows top first: walls down the left edge but for rows 30..39, along the top edge but
     * for columns 10..19, and a bar at columns 48..51 from the top down to row 55.
     */
    private static boolean wall(int x, int y) {
        return (x == 0 && (y < 30 || y > 39)) || (y == 0 && (x < 10 || x > 19))
                || (x >= 48 && x <= 51 && y <= 55);
    }

    @Before
    public void writeMap() throws Exception {
        int line = (W / 2 + 3) / 4 * 4;
        ByteBuffer b = ByteBuffer.allocate(118 + line * H).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 'B').put((byte) 'M').putInt(118 + line * H).putInt(0).putInt(118);
        b.putInt(40).putInt(W).putInt(H).putShort((short) 1).putShort((short) 4).putInt(0)
                .putInt(line * H).putInt(0).putInt(0).putInt(16).putInt(0);
        for (int i = 0; i < 16; i++)
            b.putInt(i == 1 ? 0x000000 : 0xffffff);
        for (int y = H - 1; y >= 0; y--)
            for (int x = 0; x < line * 2; x += 2)
                b.put((byte) ((x < W && wall(x, y) ? 0x10 : 0) | (x + 1 < W && wall(x + 1, y) ? 1 : 0)));
        File dir = folder.getRoot();
        Files.write(new File(dir, "bar.bmp").toPath(), b.array());
        Files.copy(new File(dir, "bar.bmp").toPath(), new File(dir, "bar2.bmp").toPath());
        GameAssets.internalGuides = new ResourceSource(dir);
    }

    @Test
    public void buildsTheSceneGridTheGapsAndARouterFromTheMap() {
        BattleLayout layout = BattleLayout.build("bar", false);
        // Two scene units a pixel, y up: pixel (50, 55) is scene (100..101, 48..49).
        assertEquals(W * 2, layout.grid.rows());
        assertEquals(H * 2, layout.grid.columns());
        assertTrue(layout.grid.contains(101, 48));
        assertFalse(layout.grid.contains(101, 47));
        assertTrue(layout.track.contains(50, 55));
        assertArrayEquals(new int[][] {{60, 80}}, layout.leftGaps);
        assertArrayEquals(new int[][] {{20, 40}}, layout.rightGaps);

        Router router = layout.routerFactory.routerFor(BuildingBase.footprint, 20);
        Position start = new Position(60, 100), end = new Position(140, 100);
        Position[] route = router.route(start, end);
        assertTrue(route.length > 2);
        assertEquals(start, route[0]);
        assertEquals(end, route[route.length - 1]);
        // The way goes round the bar's end, below scene y 48.
        boolean below = false;
        for (Position p : route)
            below |= p.floatY < 48;
        assertTrue(below);
        Position near = new Position(60, 60);
        assertArrayEquals(new Position[] {start, near}, router.route(start, near));
    }

    @Test
    public void turnsTheMapHalfRoundForOnePlayer() {
        BattleLayout layout = BattleLayout.build("bar2", true);
        assertTrue(layout.grid.contains(W * 2 - 1 - 101, H * 2 - 1 - 48));
        assertTrue(layout.track.contains(W - 1 - 50, H - 1 - 55));
        assertArrayEquals(new int[][] {{0, 198}}, layout.rightGaps);
    }
}
