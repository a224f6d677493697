package pathing.hex;

import app.bitmap.Grid;
import app.bitmap.Position;
import app.util.graph.CostFunction;
import app.util.graph.Link;
import app.util.graph.PathSolver;

public class RoutePlanner implements Router {
	private final SightChecker sight;
	private final PathSolver solver;
	private final Position[] hexes;
	private final FreeSpotFinder sidestep;

	public RoutePlanner(Position[][] spheres, float costPerObstacle, Grid grid, Position[] hexes, int occupyRadius) {
		sight = new SightChecker(grid, hexes, occupyRadius);
		final Link[][] links = sight.buildLinks(spheres);
		solver = new PathSolver(links, costPerObstacle);

		// Filled in the same order buildLinks numbers its nodes, so a solver index picks its
		// position here.
		this.hexes = new Position[links.length];
		int i = 0;
		for (Position[] sphere : spheres) {
			for (Position pt : sphere) {
				this.hexes[i] = pt;
				i++;
			}
		}
		sidestep = new FreeSpotFinder(grid, occupyRadius);
	}

	@Override
	public Position[] route(Position start, Position end) {
		// Sight checks use the nearest unblocked spots, but the caller's own endpoints are still
		// returned.
		final Position realStart = sidestep.nearestFree(start);
    	final Position realEnd = sidestep.nearestFree(end);
    	
		boolean directHit = sight.isClear(realStart, realEnd);
		if (directHit) {
			// fast path
			return new Position[] { start, end };
		}
		Link[] startLinks = sight.linksFrom(realStart, hexes);
		
		Link[] endLinks = sight.linksTo(hexes, realEnd); 
		
		// Estimate per node: the straight distance from that hex to the adjusted end.
		CostFunction cost = new CostFunction() {
			@Override
			public float cost(int point) {
				return hexes[point].distanceTo(realEnd);
			}
		};
		// The solver yields only intermediate node indices; start and end are wrapped around them
		// below.
		int[] path = solver.solve(startLinks, endLinks, cost);

		// endpoints are put back as they originally were, possibly outside grid
		Position[] fullPath = new Position[path.length + 2];
		fullPath[0] = start;
		for (int i = 0; i < path.length; i++)
			fullPath[i + 1] = hexes[path[i]];
		fullPath[fullPath.length - 1] = end;

		return fullPath;
	}
}
