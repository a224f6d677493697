package app.effects;

import app.bitmap.Position;

public class ShieldUtil {
	public static boolean debug = false;

	public ShieldUtil() {
	}

	/**
	 * Steps along the path from a towards b until it comes within radius of c.
	 *
	 * @param a start of the path
	 * @param b end of the path
	 * @param c centre of the shield
	 * @param radius shield radius; b is returned when it is not positive
	 * @return the first sampled position inside the shield, the position where
	 * the path stops getting closer to c, or b
	 */
	public static Position findImpactPoint(Position a, Position b, Position c, float radius) {
		// A non-positive radius means there is no shield to hit, so the path's end is returned.
		if (radius <= 0) {
			return b;
		}
		if (a.equals(b)) {
			// starting point and ending point is the same
			return b;
		}
		float EPSILON = 0.1f;
		float pathLength = a.distanceTo(b);
		Position direction = b.minus(a); // direction vector
		float travelled = 0;
		// Starts large so the first sample is never taken as moving away.
		float prevDistance = 999999;
		Position current = a;
		while (!(travelled >= pathLength)) {
			float distance = current.distanceTo(c);
			if (distance <= radius) {
				return current;
			}
			// prevent infinite loop
			if (distance >= prevDistance) {
				return current;
			}
			float gap = distance - radius;
			// Here distance exceeds radius, so every step advances travelled by at least EPSILON.
			travelled += gap + EPSILON;

			current = direction.withLength(travelled).plus(a);
			if (debug) {
				System.out.println("----ShieldUtil " + gap + ", " + current);
			}
			prevDistance = distance;
		}
		return b;
	}
}
