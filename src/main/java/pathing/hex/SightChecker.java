/*
 * Tests whether a body, given as offset points plus a radius, can move straight between two
 * positions without touching occupied grid cells, and uses that test to build link lists for the
 * routing graph. Building the graph runs one sweep for every pair of points on different rings.
 */
package pathing.hex;

import app.bitmap.Angle;
import app.bitmap.Grid;
import app.bitmap.Position;
import app.util.graph.Link;

import java.util.ArrayList;
import java.util.List;

class SightChecker {
	private final Grid grid;
	private final Position[] spiral;
	private final int radius;

	public SightChecker(Grid grid, Position[] spiral, int radius) {
		this.grid = grid;
		this.spiral = spiral;
		this.radius = radius;
	}

	public boolean isClear(Position a, Position b) {
		if (a.equals(b)) return true;
		
		final Angle bearing = Angle.bearingBetween(a, b);

		// The offsets are converted by the a-to-b bearing once, then reused at every step.
		Position[] rotatedOffsets = new Position[spiral.length];
		for (int i = 0; i < rotatedOffsets.length; i++)
			rotatedOffsets[i] = spiral[i].convert(bearing);

		float distance = b.distanceTo(a);
		final Position direction = b.minus(a);

		final int rows = grid.rows(), columns = grid.columns();
		// Steps are one unit apart starting at 1 and stop radius units short of b; with distance
		// 50 and radius 10, centers 1 to 39 are tested, so a itself and the last stretch before b
		// are never checked.
		for (int i = 1; i < distance - radius; i++) {
			final Position center = direction.withLength(i).plus(a);
			for (final Position o : rotatedOffsets) {
				Position pt = center.plus(o);
				int x = pt.floorX(), y = pt.floorY();
				if (x >= 0 && y >= 0 && x < rows && y < columns
						&& grid.contains(x, y))
					return false;
			}
		}

		return true;
	}

	public Link[] linksFrom(Position a, Position[] hexes) {
		List<Link> links = new ArrayList<>();
		for (int i = 0; i < hexes.length; i++) {
			Position b = hexes[i];
			if (isClear(a, b)) {
				float distance = a.distanceTo(b);
				links.add(new Link(i, distance, true));
			}
		}
		return links.toArray(new Link[links.size()]);
	}

	public Link[] linksTo(Position[] hexes, Position b) {
		List<Link> links = new ArrayList<>();
		for (int i = 0; i < hexes.length; i++) {
			Position a = hexes[i];
			// The sweep runs from the node toward b, so the unchecked stretch lies at the b end.
			if (isClear(a, b)) {
				float distance = a.distanceTo(b);
				links.add(new Link(i, distance, true));
			}
		}
		return links.toArray(new Link[links.size()]);
	}

	public Link[][] buildLinks(Position[][] hexes) {
		// The first pass gives each point a flat index, ring by ring, and ends with the total node
		// count.
		int[][] indices = new int[hexes.length][];
		int index = 0;
		for (int x = 0; x < hexes.length; x++) {
			indices[x] = new int[hexes[x].length];
			for (int y = 0; y < hexes[x].length; y++) {
				indices[x][y] = index;
				index++;
			}
		}

		Link[][] links = new Link[index][];

		for (int x = 0; x < hexes.length; x++) {
			for (int y = 0; y < hexes[x].length; y++) {
				int nodeIndex = indices[x][y];
				Position point = hexes[x][y];
				List<Link> list = new ArrayList<>();
				
				for (int x1 = 0; x1 < hexes.length; x1++) {
					for (int y1 = 0; y1 < hexes[x1].length; y1++) {
						int hexIndex = indices[x1][y1];
						Position b = hexes[x1][y1];
						if (x == x1) {
							int diff = Math.abs(y1 - y);
							// Adjacency wraps around the ring: on a ring of 6, point 0 links to
							// points 1 and 5. Other points on the same ring get no link.
							if (diff == 1 || diff == hexes[x].length - 1) {
								// neighbours on the same ring are linked without a sight check
								float distance = point.distanceTo(b);
								list.add(new Link(hexIndex, distance, false));
							}
						} else {
							if (isClear(point, b)) {
								float distance = point.distanceTo(b);
								list.add(new Link(hexIndex, distance, true));
							}
						}
					}
				}
				links[nodeIndex] = list.toArray(new Link[list.size()]);
			}
		}

		return links;
	}
}
