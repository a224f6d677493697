package app.bitmap;

import java.util.Arrays;

/**
 * An angular direction represented to 1/10th of a degree. Stored internally as a signed int from
 * -180.0 to 179.9 degrees. Note the low resolution angles allow HashMaps with angle keys to work. 
 */
public final class Angle implements Comparable<Angle> {

	/**
	 * Derived from tenths, so it is always a whole number of tenths of a degree.
	 */
	public final float degrees;
	// tenths of a degree, -1800 to 1799
	private final int tenths;
	// angles that are the result of rotation must not lose precision  
	private final float rawDegrees;

	// tangent of each 1/10 degree step midpoint from 0 to 45 degrees, scaled by 2^20 and rounded
	private static final int[] TAN_TABLE = new int[450];
	static {
		for (int x = 0; x < TAN_TABLE.length; x += 1) {
			// Values rise with the index, which the binary search in bearingOf requires; entry 449
			// (44.95 degrees) stays below 2^20.
			TAN_TABLE[x] = (int) (Math.tan((x + 0.5) * 0.0017453292519943296) * (1 << 20) + 0.5); 
		}
	}
	private static final int[] COS_TABLE; // only need to cover 90 degrees to get sin as well
	static {
		// cosine of each 1/10 degree step from 0 to 90 degrees, scaled by 2^15
		COS_TABLE = new int[901];
		// Both ends are included, so index 0 holds 32768 and index 900 holds 0.
		for (int x = 0; x <= 900; x += 1) {
			double r = Math.cos(x * 0.0017453292519943296);
			COS_TABLE[x] = (int) Math.round(r * (1 << 15)); 
		}
	}
	
	public Angle(float degrees) {
		// Rounds to the nearest tenth first, then folds into range, so 179.96 becomes -180.0.
		tenths = normalizeTenths(toTenths(degrees));
		this.degrees = toDegrees(tenths);
		this.rawDegrees = this.degrees;
	}

	/**
	 * Callers must pass tenths already within -1800 to 1799.
	 */
	private Angle(float degrees, int tenths, float raw) {
		this.degrees = degrees;
		this.tenths = tenths;
		rawDegrees = raw;
	}

	private Angle(float degrees, int tenths) {
		this.degrees = degrees;
		this.tenths = tenths;
		this.rawDegrees = degrees;
	}

	public Angle(int degrees) {
		this.tenths = normalizeTenths(degrees * 10);
		this.degrees = toDegrees(this.tenths);
		this.rawDegrees = this.degrees;
	}

	// Creates an Angle from the direction of a vector. 
	public static Angle fromVector(float ex, float ey) {
		Position vector = new Position(ex, ey);
		return Angle.bearingOf(vector.scaledX, vector.scaledY);
	}

	public static Angle bearingBetween(Position a, Position b) {
		return bearingOf(b.scaledX - a.scaledX, b.scaledY - a.scaledY);
	}

	/**
	 * Falls back to orDegrees when the points coincide and bearingOf yields null.
	 */
	public static Angle bearingBetweenOr(Position a, Position b, Angle orDegrees) {
		Angle result = bearingOf(b.scaledX - a.scaledX, b.scaledY - a.scaledY);
		return result != null ? result : orDegrees; 
	}

	public static Angle parse(String s) {
		// Text is in tenths, as toString writes it, and whole turns are folded away.
		int tenths = normalizeTenths(Integer.parseInt(s));
		return new Angle(toDegrees(tenths), tenths);
	}

	// Returns the direction of the vector sX, sY in 1/10 degrees. 0,0 results in a null return.
	public static Angle bearingOf(int sX, int sY) {
		int id;
		if (sX == 0 && sY == 0) {
			return null;
		} else {
			// the smaller absolute value over the larger one is a tangent below 1.0, scaled and
			// rounded like TAN_TABLE, and a table search finds its angle
			int absX = Math.abs(sX);
			int absY = Math.abs(sY);
			long numerator;
			int denominator;
			// Divides the smaller magnitude by the larger; adding half the divisor before dividing
			// rounds to the nearest 2^20 step. For sX = sY = 1 the quotient is exactly 2^20.
			if (absY > absX) {
				numerator = (long) absX * (1 << 21) + absY;
				denominator = absY << 1;
			} else {
				numerator = (long) absY * (1 << 21) + absX;
				denominator = absX << 1;
			}

			// The insertion point counts the entries below the ratio, which is the nearest tenth
			// because entries sit on step midpoints. 2^20 lies above entry 449, giving 450, so
			// 45.0 degrees.
			id = Arrays.binarySearch(TAN_TABLE, (int) (numerator / denominator));
			if (id < 0) { 
				id = -1 - id;
			}
			// Steep vectors measured the ratio against the y axis, so the angle is taken from 90
			// degrees.
			if (absY > absX)
				id = 900 - id;
			// translate to full degrees direction like standard textbook arctangent 
			if (id == 0) id = sX >= 0 ? 0 : -1800;
			else if (sY >= 0) id = sX < 0 ? 1800 - id : id; 
			else id = sX >= 0 ? -id : id - 1800;
		}
		return new Angle(toDegrees(id), id);
	}

	private boolean isWithin(Angle o, int tenths) {
		int d = this.tenths - o.tenths;
		if (d <= tenths && d >= -tenths) return true;
		// Angles on either side of the ±180 seam differ by nearly 3600 tenths: 1790 and -1790 give
		// d = 3580 and are within 30.
		if (d >= 3600 - tenths) return true;
		return d <= tenths - 3600;
	}

	private static float normalize(float degrees) {
		if (degrees >= 180.0F) {
			// adjust of >1 multiple of full turns must survive rounding
			int modulo = (int) degrees / 360 * 360;
			degrees -= modulo;
			if ((degrees >= 180.0F)) degrees -= 360.0F;
			else if (degrees < -180.0F) degrees += 360.0F;
		} else if (degrees < -180.0F) {
			degrees += (float) (-((int) degrees) / 360 * 360);
			if (degrees >= 180.0F) degrees -= 360.0F; 
			else if (degrees < -180.0F) degrees += 360.0F; 
		}
		return degrees;
	}

	private static Angle fromTenths(int tenths) {
		// Folds one turn only; sums and differences of two stored angles, -3599 to 3598, never
		// need more.
		if (tenths >= 180 * 10) tenths -= 360 * 10; 
		else if (tenths < -180 * 10) tenths += 360 * 10;
		return new Angle(toDegrees(tenths), tenths);
	}
	
	private static int normalizeTenths(int tenths) {
		if (tenths >= 180 * 10) {
			// Example: 1800 and 5400 both become -1800, and the negative branch maps -1801 to
			// 1799.
			tenths += 180 * 10;
			tenths %= 360 * 10;
			tenths -= 180 * 10;
		} 
		else if (tenths < -180 * 10) {
			tenths = Math.floorMod(tenths + 180 * 10, 360 * 10) - 180 * 10;
		}
		return tenths;
	}
		
	private static float toDegrees(int tenths) {
		return tenths / 10.0F;
	}
	
	private static int toTenths(float degrees) {
		return Math.round(degrees * 10.0F);
	}

	public boolean isWithinDegrees(Angle d, float deltaDegrees) {
		// The tolerance is rounded to the nearest tenth.
		return isWithin(d, toTenths(Math.abs(deltaDegrees)));
	}

	public boolean isWithinWholeDegrees(Angle o, int degrees) {
		// The argument is whole degrees, multiplied by 10 here.
		return isWithin(o, 10 * Math.abs(degrees));
	}
	
	public boolean isWithinAngle(Angle o, Angle deltaAngle) {
		return isWithin(o, Math.abs(deltaAngle.tenths));
	}
	
	public int compareTo(Angle o) {
		// Orders linearly from -180.0 to 179.9, not around the circle; rawDegrees plays no part
		// here or in equals and hashCode.
		return tenths - o.tenths;
	}

	// return -2 if direction is exactly orthogonally inverted 
	public int compareSign(Angle o) {
		int diff = tenths - o.tenths;
		if (diff >= 180 * 10) diff -= 360 * 10;
		else if (diff < -180 * 10) diff += 360 * 10;
		// Positive when this lies less than half a turn ahead in increasing tenths, negative when
		// behind.
		return diff == 0 ? 0 : diff == -1800 ? -2 : diff > 0 ? 1 : -1;
	}

	public boolean equals(Object o) {
		return o instanceof Angle && tenths == ((Angle) o).tenths;
	}
	
	public int hashCode() {
		return tenths;
	}
	
	int sinTimes(int s3x) {
		long r = (long) s3x * sinScaled(tenths);
		// Divides by 2^15 rounding to nearest, halves toward positive infinity like Math.round:
		// -0.5 gives 0, 0.5 gives 1. Example: 1000 at 30 degrees is 1000 * 16384 / 32768 = 500.
		return r >= 0 ? (int) ((2 * r + (1 << 15))/(1 << 16)) : (int) ((2 * r - (1 << 15) + 1)/(1 << 16));
	}

	int cosTimes(int s3x) {
		long r = (long) s3x * cosScaled(tenths);
		return r >= 0 ? (int) ((2 * r + (1 << 15))/(1 << 16)) : (int) ((2 * r - (1 << 15) + 1)/(1 << 16));
	}

	// Rotate p by angle
	Position rotate(Position p) {
		int cx = Angle.cosScaled(this.tenths);
		int sx = Angle.sinScaled(this.tenths);
		// Positive angles turn the x axis toward y: scaled (1000, 0) rotated by 90 degrees gives
		// (0, 1000), rounded as in sinTimes.
		long rx = (long) p.scaledX * cx - (long) p.scaledY * sx;
		long ry = (long) p.scaledY * cx + (long) p.scaledX * sx;
		int px = (int) (rx >= 0 ? (2 * rx + (1 << 15))/(1 << 16) : (2 * rx - (1 << 15) + 1)/(1 << 16));
		int py = (int) (ry >= 0 ? (2 * ry + (1 << 15))/(1 << 16) : (2 * ry - (1 << 15) + 1)/(1 << 16));
		return Position.ofScaled(px, py);
	}

	public Angle opposite() {
		return fromTenths(this.tenths + 180 * 10);
	}
	
	public Angle plus(Angle a) {
		return fromTenths(this.tenths + a.tenths);
	}

	public Angle minus(Angle a) {
		return fromTenths(this.tenths - a.tenths);
	}

	public Angle negate() {
		return fromTenths(-this.tenths);
	}
	
	public Angle plusDegrees(float degrees) {
		// Adds to the unrounded rawDegrees so small steps accumulate: three steps of 0.04 reach
		// 0.12 and tenth 1, where rounding each step would stay at 0.
		degrees = normalize(rawDegrees + degrees);
		int tenths = toTenths(degrees);
		// 179.96 rounds to 1800 tenths, which is folded to -1800.
		if (tenths >= 180 * 10) tenths = -180 * 10;
		return new Angle(toDegrees(tenths) , tenths, degrees);
	}
	
	public Angle midpoint(Angle a) {
		// Equal tenths return this unchanged, rawDegrees included.
		if ((this.tenths == a.tenths)) return this;
		int diff = a.tenths - this.tenths;
		if (diff >= 180 * 10) {
			diff -= 360 * 10;
		} else if (diff < -180 * 10) {
			diff += 360 * 10;
		}
		// Halving truncates toward zero. Across the seam, 1700 and -1700 meet at -1800, not at 0.
		int holder = this.tenths + diff / 2;
		if (holder >= 180 * 10) {
			holder -= 360 * 10;
		} else if (holder < -180 * 10) {
			holder += 360 * 10;
		}
		return new Angle(toDegrees(holder), holder);
	}

	// cosine scaled by 2^15, looked up in the 0 to 90 degrees table
	private static int cosScaled(int tenths) {
		if (tenths > 90 * 10) { 
			// Beyond 90 degrees cos(t) = -cos(180 - t), keeping the index from 0 to 899; -180.0
			// gives -32768.
			return -COS_TABLE[180 * 10 - tenths];
		} else if (tenths < -90 * 10) {
			return -COS_TABLE[tenths + 180 * 10];
		} else {
			return tenths < 0 ? COS_TABLE[-tenths] : COS_TABLE[tenths];
		}
	}

	// sine scaled by 2^15, looked up in the 0 to 90 degrees cosine table
	private static int sinScaled(int tenths) {
		if (tenths > 90 * 10) { 
			// Uses sin(t) = cos(t - 90) above 90 degrees and -cos(-90 - t) below -90 degrees.
			return COS_TABLE[tenths - 90 * 10];
		} else if (tenths < -90 * 10) {
			return -COS_TABLE[-90 * 10 - tenths];
		} else {
			return tenths < 0 ? -COS_TABLE[tenths + 90 * 10] : COS_TABLE[90 * 10 - tenths];
		}
	}

	public float sin() {
		return sinScaled(this.tenths) / (float) (1 << 15);
	}

	public float cos() {
		return cosScaled(this.tenths) / (float) (1 << 15);
	}

	public float tan() {
		// At 90 and -90 degrees the divisor is 0, so the float result is infinite.
		return sinScaled(this.tenths) / (float) cosScaled(this.tenths);
	}

	public String toString() {
		return Integer.toString(tenths);
	}

	public static final Angle ZERO = new Angle(0);
	static {
		new Angle(1);
	}
	public static final Angle QUARTER_TURN = new Angle(90);
	static {
		new Angle(180);
	}
	/**
	 * Normalized on construction, so this holds -900 tenths, -90.0 degrees.
	 */
	public static final Angle THREE_QUARTER_TURN = new Angle(270);

}
