/*
 * Finds a position near a given point where a body of the set radius would not overlap occupied
 * grid cells. A point counts as blocked when any sample on the circle of that radius around it
 * lands on an occupied cell. nearestFree then tries rings of growing size and returns the first
 * point that is not blocked.
 */
package pathing.hex;

import app.bitmap.Angle;
import app.bitmap.Grid;
import app.bitmap.Position;

public class FreeSpotFinder {
	private final Grid grid;
	private final int radius;

	public FreeSpotFinder(Grid grid, int radius) {
		this.grid = grid;
		this.radius = radius;
	}

	private boolean isBlocked(Position a) {
		Position[] spiral = neighborsAround(a, radius);
    	int rows = grid.rows();
    	int columns = grid.columns();
		// Samples outside the grid bounds are skipped rather than counted as occupied, and the
		// center point itself is never tested.
		for (Position pt : spiral) {
			int x = pt.floorX(), y = pt.floorY();
			if (x >= 0 && y >= 0 && x < rows && y < columns && grid.contains(x, y))
				return true;
		}
		return false;
	}

	public static Position[] neighborsAround(Position a, int radius) {
		final Position uniPos = new Position(0, radius);
		if (radius <= 40) {
			final Position[] spiral = new Position[12];
			for (int i = 0; i < spiral.length; i++)
				spiral[i] = uniPos.convert(new Angle(30 * i)).plus(a);
			return spiral;
		} else if (radius <= 50) {
			final Position[] spiral = new Position[15];
			for (int i = 0; i < spiral.length; i++)
				spiral[i] = uniPos.convert(new Angle(360 / 15 * i)).plus(a);
			return spiral;
		} else if (radius <= 60) {
			final Position[] spiral = new Position[18];
			for (int i = 0; i < spiral.length; i++)
				spiral[i] = uniPos.convert(new Angle(360 / 18 * i)).plus(a);
			return spiral;
		}
		
		// point count derived from the radius
		
		int count = Math.round(radius * (float) Math.PI / 10);
		// With radius 100 the count is round(31.42) = 31 points, spaced 360/31, about 11.6, apart.
		float div = 360f / count;
		final Position[] spiral = new Position[count];
		for (int i = 0; i < spiral.length; i++)
			spiral[i] = uniPos.convert(new Angle(div * i)).plus(a);
		return spiral;
	}
	
	private static Position[] ringAt(Position a, int ring) {
		// Ring i gets round(i*π) points, so ring 2 has 6 points 60 apart and ring 200 has 628.
		int count = Math.round(ring * (float) Math.PI);
		float div = 360f / count;
		final Position[] spiral = new Position[count];
		Position uniPos = new Position(0, ring);
		for (int i = 0; i < spiral.length; i++)
			spiral[i] = uniPos.convert(new Angle(div * i)).plus(a);
		return spiral;
	}

	// searches growing rings around the point for the first unblocked spot
	public Position nearestFree(Position pt) {
		if (!isBlocked(pt)) return pt;
		
		for (int i = 2; i <= 200; i++)
			for (Position ptSide : ringAt(pt, i))  
				if (!isBlocked(ptSide)) return ptSide;
		
		// When all 199 rings yield no free point, the original point is returned even though it is
		// blocked.
		return pt;
	}
}
