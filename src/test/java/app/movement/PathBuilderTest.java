package app.movement;

import static org.junit.Assert.assertEquals;

import app.bitmap.Bounds;
import app.bitmap.Position;
import org.junit.Test;

public class PathBuilderTest {

	@Test
	public void crossSectionsKeepTheToleranceAsWidth() {
		PathBuilder path = new PathBuilder(1);
		path.append(new Position(0, 0));
		path.append(new Position(10, 0));
		path.append(new Position(20, 0));
		path.append(new Position(30, 10));
		Bounds[] bounds = path.buildPath();
		// Straight ends and the straight middle node are as wide as the tolerance; the 45 degree
		// turn widens by 1 / cos(22.5).
		// Each cross-section lies square to the heading at its node: 0, 0, 22.5 (the turn's middle)
		// and 45 degrees.
		double[] headings = {0, 0, 22.5, 45};
		float[] widths = new float[bounds.length];
		for (int i = 0; i < bounds.length; i++) {
			widths[i] = (float) Math.hypot(bounds[i].left - bounds[i].right, bounds[i].top - bounds[i].bottom);
			double h = Math.toRadians(headings[i]);
			assertEquals(0, (bounds[i].left - bounds[i].right) * Math.cos(h) + (bounds[i].top - bounds[i].bottom) * Math.sin(h), 0.05);
		}
		assertEquals(4, bounds.length);
		assertEquals(6f, widths[0], 0.01f);
		assertEquals(6f, widths[1], 0.01f);
		assertEquals(6f / (float) Math.cos(Math.toRadians(22.5)), widths[2], 0.02f);
		assertEquals(6f, widths[3], 0.01f);
	}

	@Test
	public void aRemovedLastPointLeavesThePath() {
		PathBuilder path = new PathBuilder(1);
		path.append(new Position(0, 0));
		path.append(new Position(10, 0));
		path.append(new Position(20, 0));
		path.takeStale(0, 10);
		path.removePoint(2);
		assertEquals(10f, path.getLength(), 0f);
		assertEquals(2, path.buildPath().length);
	}
}
