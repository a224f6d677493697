/*
 * Builds battle layouts from a bitmap wall map and checks the grid, the edge gaps, routing and the
 * half turn. Before each test, `writeMap` writes a 100 x 80 map into a temporary folder and points
 * `GameAssets.internalGuides` there. The map holds a left-edge wall, a top-edge wall and a bar,
 * each described by `wall`. `BattleLayout.build` then loads the map by name. The scene grid is
 * checked at two units a pixel with y up, while `track` keeps image pixels. The private
 * `ringsAround` is reached through reflection.
 */
package game.unit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.TestSupport;
import app.bitmap.Grid;
import app.bitmap.Position;
import app.control.GameAssets;
import engine.runtime.core.resource.ResourceSource;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import pathing.hex.Router;
import pathing.hex.cache.RouterConfig;

public class BattleLayoutTest {
    private static final int W = 100, H = 80;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Image rows top first: walls down the left edge but for rows 30..39, along the top edge but
     * for columns 10..19, and a bar at columns 48..51 from the top down to row 55.
     */
    private static boolean wall(int x, int y) {
        // With top-first rows, the bar fills columns 48..51 from row 0 through row 55.
        return (x == 0 && (y < 30 || y > 39)) || (y == 0 && (x < 10 || x > 19))
                || (x >= 48 && x <= 51 && y <= 55);
    }

    @Before
    public void writeMap() throws Exception {
        File dir = folder.getRoot();
        Files.write(new File(dir, "bar.bmp").toPath(), TestSupport.wallMap(W, H, BattleLayoutTest::wall));
        // A copy under a second name gives the one-player test its own map name to build.
        Files.copy(new File(dir, "bar.bmp").toPath(), new File(dir, "bar2.bmp").toPath());
        GameAssets.internalGuides = new ResourceSource(dir);
    }

    @Test
    public void buildsTheSceneGridTheGapsAndARouterFromTheMap() {
        BattleLayout layout = BattleLayout.build("bar", false);
        // Two scene units a pixel, y up: pixel (50, 55) is scene (100..101, 48..49).
        assertEquals(W * 2, layout.grid.rows());
        assertEquals(H * 2, layout.grid.columns());
        // The bar's lowest pixel row, 55, lies 24 rows above the bottom, so in scene units it
        // starts at y 48 and ends at x 101; cell (101, 47) is open.
        assertTrue(layout.grid.contains(101, 48));
        assertFalse(layout.grid.contains(101, 47));
        assertTrue(layout.track.contains(50, 55));
        // The openings are doubled: left-edge rows 30..39 give 60 and 80, and top-edge columns
        // 10..19 give 20 and 40.
        assertArrayEquals(new int[][] {{60, 80}}, layout.leftGaps);
        assertArrayEquals(new int[][] {{20, 40}}, layout.rightGaps);

        Router router = layout.routerFactory.routerFor(BuildingBase.footprint, 20);
        // Both ends sit at y 100, on either side of the bar at scene x 96..103, which covers that
        // height.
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
        // Nothing lies between these two points, so the route is just its two ends.
        assertArrayEquals(new Position[] {start, near}, router.route(start, near));
    }

    @Test
    public void theRingsKeepTheirRadiusFromAWallRunningDiagonally() throws Exception {
        // The cells where x - y == 10 form a one-cell diagonal wall across the 60 x 60 grid.
        Grid wall = new Grid() {
            public int rows() {
                return 60;
            }

            public int columns() {
                return 60;
            }

            public boolean contains(int x, int y) {
                return x - y == 10;
            }
        };
        // `ringsAround` is private and static, so it is invoked with a null receiver.
        Method rings = BattleLayout.class.getDeclaredMethod("ringsAround", Grid.class, int.class);
        rings.setAccessible(true);
        RouterConfig config = (RouterConfig) rings.invoke(null, wall, 20);
        // Wall cell (x, x - 10) is centred on scene (2x + 1, 2x - 19); no unit fits nearer than 20.
        for (Position[] ring : config.ringPoints)
            for (Position p : ring)
                for (int x = 10; x < 60; x++)
                    assertTrue(p + " is too near", p.distanceTo(new Position(2 * x + 1, 2 * x - 19)) > 20);
    }

    @Test
    public void turnsTheMapHalfRoundForOnePlayer() {
        BattleLayout layout = BattleLayout.build("bar2", true);
        // The half turn maps cell (x, y) to (199 - x, 159 - y) on the 200 x 160 scene grid, and
        // pixel (x, y) to (99 - x, 79 - y).
        assertTrue(layout.grid.contains(W * 2 - 1 - 101, H * 2 - 1 - 48));
        assertTrue(layout.track.contains(W - 1 - 50, H - 1 - 55));
        assertArrayEquals(new int[][] {{0, 198}}, layout.rightGaps);
    }
}
