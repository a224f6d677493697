package app.command;

import app.bitmap.Angle;
import app.bitmap.Position;

/**
 * Moves position toward a target angle by at most width * offset per call.
 */
public class Stroker {

    private float width;
    private Angle position;

    private Angle end;
    private boolean reversed;

    public Stroker(final float width, final Angle pa, final int dir, final Angle end, final boolean pick) {
        this.width = width;
        this.position = pa;
        this.end = end;
        reversed = pick;
    }

    public float getWidth() {
        return width;
    }

    /**
     * The position is replaced only when dir is negative. Otherwise the current position is kept.
     */
    public void reset(final float width, final Angle pa, final int dir, final Angle end, final boolean pick) {
        this.width = width;
        if(dir < 0) this.position = pa;
        this.end = end;
        this.reversed = pick;
    }

    public void advance(final float offset,
            final Position lastPoint, final Angle dir, final Position nextPoint) {
        // Step size in degrees: for example, width 2 and offset 1.5 give 3.
        final float deg = width * offset;
        final Angle target;
        boolean reverse;

        // With no next point, the position keeps stepping in the stored direction.
        if(nextPoint == null) {
            target = position;
            if(reversed) reverse = true;
            else reverse = false;
        }else {
            final Angle na;
            if(nextPoint.equals(lastPoint)) na = this.position;
            else na = Angle.bearingBetween(lastPoint, nextPoint).minus(dir);
            final Angle ta = na.minus(end);
            // A target within one step is taken exactly rather than overshot.
            if(position.isWithinDegrees(ta, deg)) {
                position = ta;
                return;
            }else {
                final boolean pickRs = (ta.compareSign(position) < 0);
                if(reversed ^ pickRs) {
                    // The stored direction is abandoned for the target's side only when the target
                    // is within the 3*30 limit.
                    if(position.isWithinTenths(ta, 3*30)) {
                        reverse = pickRs;
                    }else {
                        reverse = reversed;
                    }
                }else {
                    reverse = pickRs;
                }
                target = position;
            }
        }

        // Reverse means a negative step.
        if(reverse) position = target.plusDegrees(-deg);
        else position = target.plusDegrees(deg);
    }

    public Angle getPosition() {
        return position;
    }

}
