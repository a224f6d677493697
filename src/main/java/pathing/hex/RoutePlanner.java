/*
 * Plans a route over a fixed graph of ring points. Both ends are first moved to nearby free spots.
 * If a straight line between them is clear, the pair is returned at once; otherwise each end is
 * linked to every graph node it can see, and PathSolver picks the node sequence, guided by
 * straight distance to the end.
 */
package pathing.hex;

import app.bitmap.Grid;
import app.bitmap.Position;
import app.util.graph.CostFunction;
import app.util.graph.Link;
import app.util.graph.PathSolver;

public class RoutePlanner implements Router {
	private final SightChecker sight;
	private final PathSolver solver;
	private final Position[] nodes;
	private final FreeSpotFinder sidestep;

	public RoutePlanner(Position[][] ringPoints, float costPerObstacle, Grid grid, Position[] footprint, int occupyRadius) {
		sight = new SightChecker(grid, footprint, occupyRadius);
		final Link[][] links = sight.buildLinks(ringPoints);
		solver = new PathSolver(links, costPerObstacle);

		// Nodes are flattened ring by ring in the same order buildLinks numbers them, so nodes[i]
		// is the point that links[i] belongs to.
		this.nodes = new Position[links.length];
		int i = 0;
		for (Position[] sphere : ringPoints) {
			for (Position pt : sphere) {
				this.nodes[i] = pt;
				i++;
			}
		}
		sidestep = new FreeSpotFinder(grid, occupyRadius);
	}

	@Override
	public Position[] route(Position start, Position end) {
		final Position realStart = sidestep.nearestFree(start);
    	final Position realEnd = sidestep.nearestFree(end);
    	
		boolean directHit = sight.isClear(realStart, realEnd);
		if (directHit) {
			// fast path
			return new Position[] { start, end };
		}
		Link[] startLinks = sight.linksFrom(realStart, nodes);
		
		Link[] endLinks = sight.linksTo(nodes, realEnd); 
		
		// Estimate per node: the straight distance from that node to the adjusted end.
		CostFunction cost = new CostFunction() {
			@Override
			public float cost(int point) {
				return nodes[point].distanceTo(realEnd);
			}
		};
		int[] path = solver.solve(startLinks, endLinks, cost);

		// endpoints are put back as they originally were, possibly outside grid
		Position[] fullPath = new Position[path.length + 2];
		// A solved path of 3 nodes yields 5 positions: start, the three nodes, then end.
		fullPath[0] = start;
		for (int i = 0; i < path.length; i++)
			fullPath[i + 1] = nodes[path[i]];
		fullPath[fullPath.length - 1] = end;

		return fullPath;
	}
}
