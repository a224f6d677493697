package app.command;

import app.bitmap.Angle;
import app.bitmap.Position;

/**
 * Moves angle toward a target angle by at most turnRate * elapsed per call.
 */
public class Stroker {

    private float turnRate;
    private Angle angle;

    private Angle end;
    private boolean reversed;

    public Stroker(final float turnRate, final Angle pa, final int dir, final Angle end, final boolean pick) {
        this.turnRate = turnRate;
        this.angle = pa;
        this.end = end;
        reversed = pick;
    }

    public float getTurnRate() {
        return turnRate;
    }

    /**
     * The angle is replaced only when dir is negative. Otherwise the current angle is kept.
     */
    public void reset(final float turnRate, final Angle pa, final int dir, final Angle end, final boolean pick) {
        this.turnRate = turnRate;
        if(dir < 0) this.angle = pa;
        this.end = end;
        this.reversed = pick;
    }

    public void advance(final float elapsed,
            final Position lastPoint, final Angle dir, final Position nextPoint) {
        // Step size in degrees: for example, turnRate 2 and elapsed 1.5 give 3.
        final float deg = turnRate * elapsed;
        final Angle target;
        boolean reverse;

        // With no next point, the angle keeps stepping in the stored direction.
        if(nextPoint == null) {
            target = angle;
            if(reversed) reverse = true;
            else reverse = false;
        }else {
            final Angle na;
            if(nextPoint.equals(lastPoint)) na = this.angle;
            else na = Angle.bearingBetween(lastPoint, nextPoint).minus(dir);
            final Angle ta = na.minus(end);
            // A target within one step is taken exactly rather than overshot.
            if(angle.isWithinDegrees(ta, deg)) {
                angle = ta;
                return;
            }else {
                final boolean pickRs = (ta.compareSign(angle) < 0);
                if(reversed ^ pickRs) {
                    // The stored direction is abandoned for the target's side only when the target
                    // is within the 3*30 limit.
                    if(angle.isWithinWholeDegrees(ta, 3*30)) {
                        reverse = pickRs;
                    }else {
                        reverse = reversed;
                    }
                }else {
                    reverse = pickRs;
                }
                target = angle;
            }
        }

        // Reverse means a negative step.
        if(reverse) angle = target.plusDegrees(-deg);
        else angle = target.plusDegrees(deg);
    }

    public Angle getAngle() {
        return angle;
    }

}
