package pathing.hex;

import static org.junit.Assert.assertArrayEquals;

import app.bitmap.BitMatrix;
import app.bitmap.Position;
import org.junit.Test;
import pathing.hex.cache.CachedRouterFactory;
import pathing.hex.cache.RouterConfig;

public class RoutePlannerTest {
	private static final Position[] RING = { new Position(35, 15), new Position(65, 15),
			new Position(65, 50), new Position(65, 88), new Position(35, 88), new Position(35, 50) };

	/**
	 * A 100x100 map with a wall at x 45..54, y 20..79, and walls at x 30 and x 70 open only at
	 * y 40..60, so each end sees one ring point only; one ring of nodes around the middle wall.
	 */
	private static Router router() {
		BitMatrix grid = new BitMatrix(100, 100);
		for (int x = 45; x < 55; x++)
			for (int y = 20; y < 80; y++)
				grid.set(x, y);
		for (int y = 0; y < 100; y++) {
			if (y >= 40 && y <= 60) continue;
			grid.set(30, y);
			grid.set(70, y);
		}
		RouterConfig config = new RouterConfig();
		config.occupyRadius = 2;
		config.cost = 100;
		config.ringPoints = new Position[][] { RING };
		return new CachedRouterFactory(grid, new RouterConfig[] { config })
				.routerFor(new Position[] { new Position(0, 0) }, 2);
	}

	@Test
	public void routesAroundTheWallTheShorterWay() {
		Position start = new Position(20, 50), end = new Position(80, 50);
		assertArrayEquals(new Position[] { start, RING[5], RING[0], RING[1], RING[2], end },
				router().route(start, end));
	}

	@Test
	public void keepsTheStraightLineWhenNothingBlocks() {
		Position start = new Position(20, 50), end = new Position(25, 90);
		assertArrayEquals(new Position[] { start, end }, router().route(start, end));
	}
}
