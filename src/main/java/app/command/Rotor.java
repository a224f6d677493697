package app.command;

import app.bitmap.Angle;
import app.bitmap.Position;

/**
 * Turns center toward a target angle by at most turnRate * elapsed per call. The target can fall back
 * to anchor when there is no next point.
 */
public class Rotor {

    private float turnRate;

    private Angle center;

    private Angle anchor;

    /**
     * targetId is only stored and returned by getTargetId.
     */
    private int targetId;

    private Position pivot;

    private Angle offset;

    private boolean clockwise;

    public Rotor(final float turnRate, final Angle center, final int targetId, final Angle offset, final boolean pick) {
        this.turnRate = turnRate;
        this.center = center;
        // Only a negative targetId keeps center as the anchor to return to.
        this.anchor = (targetId >= 0) ?  null:center;
        this.targetId = targetId;
        this.pivot = null;
        this.offset = offset;
        this.clockwise = pick;
    }

    public Rotor(final float turnRate, final Angle center, final int targetId, final Position pivot,
            final Angle offset, final boolean pick) {
        this.turnRate = turnRate;
        this.center = center;
        this.anchor = (targetId >= 0) ?  null:center;
        this.targetId = targetId;
        this.pivot = pivot;
        this.offset = offset;
        this.clockwise = pick;
    }

    public Position getPivot() {
        return pivot;
    }

    public void reset(final float turnRate, final Angle center, final int targetId, 
            final Angle offset, final boolean pick) {
        // A zero or negative turnRate means "replace": its magnitude is used, center is overwritten
        // and anchor is cleared. For example, -2 becomes 2. A positive turnRate keeps the current
        // center.
        if(turnRate <= 0f) {
            this.turnRate = -turnRate;
            this.center = center;
            this.anchor = null;
        }else {
            this.turnRate = turnRate;
            this.anchor = (targetId >= 0) ?  null:center;
        }
        this.targetId = targetId;
        this.pivot = null;
        this.offset = offset;
        this.clockwise = pick;
    }

    public void reset(final float turnRate, final Angle center, final int targetId, 
            final Position pivot, final Angle offset, final boolean pick) {
        // The same rules as the reset above apply, with the pivot stored as well.
        if(turnRate <= 0f) {
            this.turnRate = -turnRate;
            this.center = center;
            this.anchor = null;
        }else {
            this.turnRate = turnRate;
            this.anchor = (targetId >= 0) ?  null:center;
        }
        this.targetId = targetId;
        this.pivot = pivot;
        this.offset = offset;
        this.clockwise = pick;
    }

    public void rotate(final float elapsed,
            final Position lastPoint, final Angle dir, final Position nextPoint) {
        // && binds tighter than ||. With no next point and either no anchor or an anchor already
        // reached, rotation stops and anchor is cleared.
        if((nextPoint == null)&&(anchor == null)|| (nextPoint == null)&&anchor.equals(center)) {
            anchor = null;  
            return ;
        }
        final Angle na, pa;
        // With no next point, the target is the anchor. A repeated point keeps the current center.
        if(nextPoint == null) na = anchor;
        else if(nextPoint.equals(lastPoint)) na = center;
        else na = Angle.bearingBetween(lastPoint, nextPoint).minus(dir);
        pa = na.minus(this.offset);
        // Step size: turnRate 4 and elapsed 0.5 allow 2 degrees.
        final float deg = turnRate * elapsed;
        // A target within one step is taken exactly.
        if(center.isWithinDegrees(pa, deg)) {
            center = pa;
            return ;
        }

        final boolean direction;
        final boolean clock = (pa.compareSign(center) < 0);
        if(clockwise ^ clock) {
            // The preferred direction is abandoned for the target's side only when the target is
            // within the 3*30 limit.
            if(center.isWithinWholeDegrees(pa, 3*30)) {
                direction = clock;
            }else {
                direction = clockwise;
            }
        }else {
            direction = clock;
        }
        if(direction) center = center.plusDegrees(-deg);
        else center = center.plusDegrees(deg);
    }

    public int getTargetId() {
        return targetId;
    }

    public Angle getCenter() {
        return center;
    }

}
