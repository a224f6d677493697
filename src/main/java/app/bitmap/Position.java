/*
 * Represents a 2D point or vector held exactly as whole tenths of a unit in scaledX and scaledY,
 * with floatX and floatY mirroring them as floats. Arithmetic results are built by ofScaled from
 * integer tenths, so each operation rounds once in integer math, using divideRounded for
 * nearest-with-halves-up and long intermediates for products. The length in tenths is computed
 * lazily and cached, with Integer.MIN_VALUE meaning not yet computed. Equality, hashing, ordering
 * and the text form all use the tenths, so parse reads back what toString writes.
 */
package app.bitmap;

public final class Position implements Comparable<Position> {
   /**
    * Length in tenths, rounded; Integer.MIN_VALUE marks it as unknown until computeLength fills
    * it.
    */
   private int cachedLength;
   final int scaledY;
   final int scaledX;
   public final float floatX;
   public final float floatY;
   public Position(float floatX, float floatY) {
      // Rounds to the nearest tenth first and derives the floats back from that, so 1.26 stores 13
      // tenths and floatX reads 1.3.
      this.scaledX = toScaled(floatX);
      this.scaledY = toScaled(floatY);
      this.floatX = toFloat(scaledX);
      this.floatY = toFloat(scaledY);
      this.cachedLength = Integer.MIN_VALUE;
   }
   /**
    * Inclusive circular test in tenths: per-axis rejection first, then squared distance in long so
    * large offsets cannot overflow. A radius of zero or less returns false even for the same
    * point. For (0,0) against (3,4) with radius 5, dx 30 and dy 40 give 2500, equal to 50 squared,
    * so it returns true.
    */
   private boolean withinRadius(Position other, int scaledRadius) {
      if (scaledRadius <= 0) return false;
      int dx = Math.abs(scaledX - other.scaledX);
      if (dx > scaledRadius) return false;
      int dy = Math.abs(scaledY - other.scaledY);
      if (dy > scaledRadius) return false;
      long distSq = (long) dx * dx + (long) dy * dy;
      return distSq <= (long) scaledRadius * scaledRadius;
   }
   /**
    * Returns a vector of length scaledLength in this direction, not a multiple of this one; e.g.
    * (3,4) withLength(2) gives (1.2,1.6). Rounds to nearest, halves toward positive infinity. A zero
    * vector returns itself.
    */
   private Position withScaledLength(int scaledLength) {
      // len is in tenths, so scaling each component by scaledLength/len yields the target length
      // in tenths; the products are formed in long before dividing.
      int len = computeLength();
      if (len == 0) return this;
      long sx = (long) this.scaledX * scaledLength;
      long sy = (long) this.scaledY * scaledLength;
      return ofScaled((int) divideRounded(sx, len), (int) divideRounded(sy, len));
   }
   /**
    * value / divisor to the nearest whole number, halves toward positive infinity; the divisor
    * must be positive. For example, 25 / 10 gives 3 and -25 / 10 gives -2.
    */
   private static long divideRounded(long value, long divisor) {
      return value >= 0 ? (2 * value + divisor) / (2 * divisor) : (2 * value - divisor + 1) / (2 * divisor);
   }
   public Position minus(Position other) {
      return ofScaled(scaledX - other.scaledX, (scaledY - other.scaledY));
   }
   /**
    * Whole-unit coordinates are exact, so the floats are taken as given and the tenths are ten
    * times them.
    */
   public Position(int intX, int intY) {
      this.floatX = intX;
      this.floatY = intY;
      this.scaledX = intX * 10;
      this.scaledY = intY * 10;
      this.cachedLength = Integer.MIN_VALUE;
   }
   /**
    * Builds from tenths with no rounding and leaves the length to be computed on demand.
    */
   static Position ofScaled(int sx, int sy) {
      return new Position(toFloat(sx), toFloat(sy), sx, sy, Integer.MIN_VALUE);
   }
   public static Position fromPolar(float length, Angle direction) {
      return fromPolarScaled(toScaled(length), direction);
   }
   /**
    * The direction turns the length in tenths into the two component tenths through its cosTimes
    * and sinTimes.
    */
   private static Position fromPolarScaled(int scaledLength, Angle direction) {
      int sx = direction.cosTimes(scaledLength);
      int sy = direction.sinTimes(scaledLength);
      return ofScaled(sx, sy);
   }
   /**
    * Length to the nearest tenth: (3,4) holds (30,40), whose hypot is 50, so it returns 5.0.
    */
   public float length() {
      return toFloat(computeLength());
   }
   public Position withLength(float length) {
      return withScaledLength(toScaled(length));
   }
   public Angle bearing() {
      return Angle.bearingOf(scaledX, scaledY);
   }
   /**
    * Whole units need no rounding, so the target length in tenths is just ten times length.
    */
   public Position withLength(int length) {
      return withScaledLength(10 * length);
   }
   public Position convert(Angle base) {
      return base.rotate(this);
   }
   /**
    * Reads the toString form, two integers in tenths split at the first comma, so "15,-20" gives
    * (1.5,-2.0). A missing comma or a part that is not an integer throws NumberFormatException.
    */
   public static Position parse(String s) {
      int idx = s.indexOf(',');
      if (idx < 0) throw new NumberFormatException();
      String xs = s.substring(0, idx);
      String ys = s.substring(idx + 1);
      return ofScaled(Integer.parseInt(xs), Integer.parseInt(ys));
   }
   /**
    * Sums tenths in int and divides with rounding: (1,0), (2,0), (2,0) sum to 50 tenths, and 50/3
    * rounds to 17, giving 1.7. With no positions the count is zero and the long division throws
    * ArithmeticException.
    */
   public static Position average(Position... positions) {
      int sx = 0, sy = 0;
      for (Position p : positions) {
         sx += p.scaledX;
         sy += p.scaledY;
      }
      int count = positions.length;
      return ofScaled((int) divideRounded(sx, count), (int) divideRounded(sy, count));
   }
   public Position plus(Position other) {
      return ofScaled(scaledX + other.scaledX, scaledY + other.scaledY);
   }
   public boolean isWithin(Position other, float f) {
      return withinRadius(other, toScaled(f));
   }
   public boolean isWithinUnits(Position other, int u) {
      return withinRadius(other, 10 * u);
   }
   /**
    * Orders by x, then y, in tenths, consistent with equals.
    */
   @Override
   public int compareTo(Position o) {
      if (scaledX < o.scaledX) return -1;
      if (scaledX > o.scaledX) return 1;
      return scaledY < o.scaledY ? -1 : (scaledY > o.scaledY ? 1 : 0);
   }
   private static float toFloat(int scaled) {
      return (float) scaled / 10.0F;
   }
   /**
    * Floor to whole units: negative tenths are shifted before Java's truncating division, so -15
    * tenths gives (-15-9)/10 = -2, the floor of -1.5.
    */
   public int floorX() {
      return (scaledX < 0 ? scaledX - 10 + 1 : scaledX) / 10;
   }
   /**
    * Math.round of hypot returns a long cast to int; the stored value lets later calls skip the
    * square root.
    */
   private int computeLength() {
      int cached = cachedLength;
      if (cached == Integer.MIN_VALUE) {
         cached = (int) Math.round(Math.hypot(scaledX, scaledY));
         cachedLength = cached;
      }
      return cached;
   }
   /**
    * Treats this and other as the ends of a segment and gives the x, in units, where it meets the
    * x axis.
    */
   public Float crossingWith(Position other) {
      return intersectionCoord(scaledX, scaledY, other.scaledX, other.scaledY);
   }
   /**
    * The distance in tenths is truncated rather than rounded: from (0,0) to (1,1) hypot gives
    * 14.14 tenths, so the result is 1.4.
    */
   public float distanceTo(Position other) {
      int dist = (int) Math.hypot(other.scaledX - scaledX, other.scaledY - scaledY);
      return toFloat(dist);
   }
   public int floorY() {
      return (scaledY < 0 ? scaledY - 10 + 1 : scaledY) / 10;
   }
   /**
    * Compares only the tenths, so positions built from 1.26 and 1.3 are equal.
    */
   public boolean equals(Object o) {
      return !(o instanceof Position) ? false : (((Position) o).scaledX == scaledX && ((Position) o).scaledY == scaledY);
   }
   /**
    * multiplies both positions as complex numbers and divides by the other's length,
    * which rotates this position by the other's direction
    */
   public Position complexMultiply(Position other) {
      // Example: (1,0) times (0,2) gives tenths ux 0 and uy 200, divided by length 20 to (0,10),
      // that is (0,1). A zero-length other returns this unchanged.
      int len = other.computeLength();
      if (len == 0) return this;
      long ux = (long) scaledX * other.scaledX - (long) scaledY * other.scaledY;
      long uy = (long) scaledY * other.scaledX + (long) scaledX * other.scaledY;
      return ofScaled((int) divideRounded(ux, len), (int) divideRounded(uy, len));
   }
   /**
    * Nearest whole unit with halves upward: 25 tenths gives 3, -25 gives -2.
    */
   public int roundX() {
      return (int) divideRounded(scaledX, 10);
   }
   /**
    * Uses the same tenths as equals, so equal positions hash alike.
    */
   public int hashCode() {
      return scaledX * 31 + scaledY;
   }
   /**
    * Math.round on a float returns int, giving the nearest tenth.
    */
   private static int toScaled(float f) {
      return Math.round(10.0F * f);
   }
   public String toString() {
      return Integer.toString(scaledX) + ',' + scaledY;
   }
   /**
    * x coordinate where the segment between both points crosses the x axis,
    * or null if it does not cross it
    */
   private Float intersectionCoord(int x1, int y1, int x2, int y2) {
      // An endpoint lying on the axis is itself the crossing; when both lie on it the segment runs
      // along the axis and no single crossing is returned.
      if (y1 == 0) {
         if (y2 == 0) return null;
         return toFloat(x1);
      }
      if (y2 == 0) {
         return toFloat(x2);
      }
      long numerator;
      int denominator;
      // Endpoints on the same side give null. Each branch orders the terms so the denominator is
      // positive, as divideRounded needs; for (0,10) to (20,-10) in tenths, numerator 200 over 20
      // gives 10, that is x = 1.0.
      if (y1 > 0) {
         if (y2 > 0) return null;
         numerator = (long) y1 * x2 - (long) x1 * y2;
         denominator = y1 - y2;
      } else {
         if (y2 < 0) return null;
         numerator = (long) x1 * y2 - (long) y1 * x2;
         denominator = y2 - y1;
      }
      return toFloat((int) divideRounded(numerator, denominator));
   }
   public int roundY() {
      return (int) divideRounded(scaledY, 10);
   }
   /**
    * Its length is known to be zero, so it is cached at construction.
    */
   public static final Position ORIGIN = new Position(0.0F, 0.0F, 0, 0, 0);
   /**
    * Takes every value precomputed; ofScaled and ORIGIN pass floats that match the tenths.
    */
   private Position(float floatX, float floatY, int scaledX, int scaledY, int cachedLength) {
      this.floatX = floatX;
      this.floatY = floatY;
      this.scaledX = scaledX;
      this.scaledY = scaledY;
      this.cachedLength = cachedLength;
   }
}
