package game.unit;

import app.bitmap.BitmapViews;
import app.bitmap.Grid;
import app.bitmap.Position;
import app.control.GameAssets;
import app.transform.ImageData;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import pathing.hex.cache.CachedRouterFactory;
import pathing.hex.cache.RouterConfig;
import pathing.hex.cache.RouterFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The battle map as BattleScreen and its panels use it, built from the map's bitmap. The scene is
 * two units a bitmap pixel with y up, as SegmentVisibility reads it. In single-player mode the
 * server's coordinates are turned half round (TransformingMatcher), so the map is turned with them.
 */
public class BattleLayout {
    /** The occupy radii routers are asked for: the tank's sprint path (BattleController). */
    private static final int[] RADII = {20};

    /** Blocking cells (every terrain but flat) at scene resolution. */
    public final Grid grid;
    public final RouterFactory routerFactory;
    /** Openings in the walls of the x edges, as y ranges in half-cells from the bitmap's top. */
    public final int[][] leftGaps;
    /** Openings in the walls of the y edges, as x ranges in half-cells. */
    public final int[][] rightGaps;
    public final TextureAtlas atlas;
    /** Wall cells, one a pixel, in the bitmap's row order: the renderer's opaque matrix. */
    public final Grid track;

    private BattleLayout(Grid grid, RouterFactory routerFactory, int[][] leftGaps,
                         int[][] rightGaps, TextureAtlas atlas, Grid track) {
        this.grid = grid;
        this.routerFactory = routerFactory;
        this.leftGaps = leftGaps;
        this.rightGaps = rightGaps;
        this.atlas = atlas;
        this.track = track;
    }

    public static BattleLayout build(String map, boolean singlePlayer) {
        final ImageData data = ImageData.load(map);
        Grid blocks = data.getBlockGrid();
        Grid walls = data.getWallGrid();
        if (singlePlayer) {
            blocks = BitmapViews.rotate180(blocks);
            walls = BitmapViews.rotate180(walls);
        }
        final Grid cells = BitmapViews.flipVertical(blocks);
        final Grid grid = new Grid() {
            @Override
            public int rows() {
                return cells.rows() * 2;
            }

            @Override
            public int columns() {
                return cells.columns() * 2;
            }

            @Override
            public boolean contains(int x, int y) {
                return cells.contains(x >> 1, y >> 1);
            }
        };
        final RouterConfig[] configs = new RouterConfig[RADII.length];
        for (int i = 0; i < RADII.length; i++)
            configs[i] = ringsAround(cells, RADII[i]);
        return new BattleLayout(grid, new CachedRouterFactory(grid, configs),
                gaps(walls, true), gaps(walls, false), GameAssets.atlas, walls);
    }

    /**
     * Runs of open cells along the x = 0 edge (alongY) or else the y = 0 edge, each as {start,
     * end} in half-cells; WallLayout puts each one on both opposite edges.
     */
    private static int[][] gaps(Grid walls, boolean alongY) {
        final int n = alongY ? walls.columns() : walls.rows();
        final List<int[]> runs = new ArrayList<>();
        int start = -1;
        for (int i = 0; i <= n; i++) {
            final boolean open = i < n && !(alongY ? walls.contains(0, i) : walls.contains(i, 0));
            if (open && start < 0) {
                start = i;
            } else if (!open && start >= 0) {
                runs.add(new int[] {start * 2, i * 2});
                start = -1;
            }
        }
        return runs.toArray(new int[runs.size()][]);
    }

    /**
     * The rings of one radius: each edge of the space where a unit of that radius fits, walked
     * cell by cell and sampled about every two radii, in scene units. Neighbours on a ring are
     * joined without a sight check, so such a step costs one radius on top of its length.
     */
    private static RouterConfig ringsAround(Grid cells, int radius) {
        final int w = cells.rows(), h = cells.columns();
        // Chamfer distance to the nearest blocked cell: 2 a straight step, 3 a diagonal one, which
        // is about the distance in scene units.
        final int[][] d = new int[w][h];
        for (int x = 0; x < w; x++)
            for (int y = 0; y < h; y++)
                d[x][y] = cells.contains(x, y) ? 0 : Integer.MAX_VALUE / 2;
        for (int x = 0; x < w; x++)
            for (int y = 0; y < h; y++) {
                if (x > 0) d[x][y] = Math.min(d[x][y], d[x - 1][y] + 2);
                if (y > 0) d[x][y] = Math.min(d[x][y], d[x][y - 1] + 2);
                if (x > 0 && y > 0) d[x][y] = Math.min(d[x][y], d[x - 1][y - 1] + 3);
                if (x > 0 && y < h - 1) d[x][y] = Math.min(d[x][y], d[x - 1][y + 1] + 3);
            }
        for (int x = w - 1; x >= 0; x--)
            for (int y = h - 1; y >= 0; y--) {
                if (x < w - 1) d[x][y] = Math.min(d[x][y], d[x + 1][y] + 2);
                if (y < h - 1) d[x][y] = Math.min(d[x][y], d[x][y + 1] + 2);
                if (x < w - 1 && y < h - 1) d[x][y] = Math.min(d[x][y], d[x + 1][y + 1] + 3);
                if (x < w - 1 && y > 0) d[x][y] = Math.min(d[x][y], d[x + 1][y - 1] + 3);
            }
        // A cell is on an edge when the unit fits there (two units of room to spare) and not on
        // one of its four neighbours inside the map.
        final int fit = radius + 2;
        final boolean[][] edge = new boolean[w][h];
        for (int x = 0; x < w; x++)
            for (int y = 0; y < h; y++)
                edge[x][y] = d[x][y] > fit && ((x > 0 && d[x - 1][y] <= fit)
                        || (x < w - 1 && d[x + 1][y] <= fit) || (y > 0 && d[x][y - 1] <= fit)
                        || (y < h - 1 && d[x][y + 1] <= fit));

        final int[][] steps = {{1, 0}, {0, 1}, {-1, 0}, {0, -1}, {1, 1}, {-1, 1}, {-1, -1}, {1, -1}};
        final List<Position[]> rings = new ArrayList<>();
        for (int x0 = 0; x0 < w; x0++)
            for (int y0 = 0; y0 < h; y0++) {
                if (!edge[x0][y0]) continue;
                final List<int[]> chain = new ArrayList<>();
                int x = x0, y = y0;
                while (true) {
                    edge[x][y] = false;
                    chain.add(new int[] {x, y});
                    int[] next = null;
                    for (int[] s : steps) {
                        final int nx = x + s[0], ny = y + s[1];
                        if (nx >= 0 && ny >= 0 && nx < w && ny < h && edge[nx][ny]) {
                            next = new int[] {nx, ny};
                            break;
                        }
                    }
                    if (next == null) break;
                    x = next[0];
                    y = next[1];
                }
                // An edge that ends at the map's border, or away from its start, is walked back
                // again, so that every step of the ring stays on the edge.
                if (Math.abs(x - x0) > 1 || Math.abs(y - y0) > 1)
                    for (int i = chain.size() - 2; i > 0; i--)
                        chain.add(chain.get(i));
                final List<Position> ring = new ArrayList<>();
                for (int i = 0; i < chain.size(); i += radius) {
                    final int[] c = chain.get(i);
                    ring.add(new Position(c[0] * 2 + 1, c[1] * 2 + 1));
                }
                if (ring.size() >= 2)
                    rings.add(ring.toArray(new Position[ring.size()]));
            }
        final RouterConfig config = new RouterConfig();
        config.ringPoints = rings.toArray(new Position[rings.size()][]);
        config.occupyRadius = radius;
        config.cost = radius;
        return config;
    }
}
