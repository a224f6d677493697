/*
 * Checks that Transformer mirrors positions in a 100 by 60 map: (10, 20) becomes (100 - 10, 60 -
 * 20) = (90, 40), while Position.ORIGIN passes through unchanged. It also checks that a command's
 * point and angle arguments are converted and its string argument is kept.
 */
package app.transform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import app.bitmap.Angle;
import app.bitmap.Argument;
import app.bitmap.MethodSpec;
import app.bitmap.Position;
import app.movement.Waypoint;
import org.junit.Test;

public class TransformerTest {

	@Test
	public void mirrorsPointsAndAnglesButNotOrigin() {
		Transformer t = new Transformer(100, 60);
		Waypoint w = t.transformWaypoint(new Waypoint(2, 1,
				new Position[] { new Position(10, 20), Position.ORIGIN }, new int[] { 0, 1 }, 0f, 5f));
		assertArrayEquals(new Position[] { new Position(90, 40), Position.ORIGIN }, w.points);

		MethodSpec spec = t.transformCommand(new MethodSpec("sprint_to",
				Argument.ofCoordinates(new Position(1, 2)), new Argument(new Angle(30)), new Argument("x")));
		assertEquals("sprint_to|P*990,580\\|A:-1500|S:x", spec.toString());
	}
}
