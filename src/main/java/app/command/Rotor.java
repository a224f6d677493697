package app.command;

import app.bitmap.Angle;
import app.bitmap.Position;

/**
 * Turns center toward a target angle by at most radius * offset per call. The target can fall back
 * to anchor when there is no next point.
 */
public class Rotor {

    private float radius;

    private Angle center;

    private Angle anchor;

    /**
     * turn is only stored and returned by getDirection.
     */
    private int turn;

    private Position pivot;

    private Angle offset;

    private boolean clockwise;

    public Rotor(final float radius, final Angle center, final int dir, final Angle offset, final boolean pick) {
        this.radius = radius;
        this.center = center;
        // Only a negative dir keeps center as the anchor to return to.
        this.anchor = (dir >= 0) ?  null:center;
        this.turn = dir;
        this.pivot = null;
        this.offset = offset;
        this.clockwise = pick;
    }

    public Rotor(final float radius, final Angle center, final int dir, final Position pivot,
            final Angle offset, final boolean pick) {
        this.radius = radius;
        this.center = center;
        this.anchor = (dir >= 0) ?  null:center;
        this.turn = dir;
        this.pivot = pivot;
        this.offset = offset;
        this.clockwise = pick;
    }

    public Position getPivot() {
        return pivot;
    }

    public void reset(final float radius, final Angle center, final int dir, 
            final Angle offset, final boolean pick) {
        // A zero or negative radius means "replace": its magnitude is used, center is overwritten
        // and anchor is cleared. For example, -2 becomes 2. A positive radius keeps the current
        // center.
        if(radius <= 0f) {
            this.radius = -radius;
            this.center = center;
            this.anchor = null;
        }else {
            this.radius = radius;
            this.anchor = (dir >= 0) ?  null:center;
        }
        this.turn = dir;
        this.pivot = null;
        this.offset = offset;
        this.clockwise = pick;
    }

    public void reset(final float radius, final Angle center, final int dir, 
            final Position pivot, final Angle offset, final boolean pick) {
        // The same rules as the reset above apply, with the pivot stored as well.
        if(radius <= 0f) {
            this.radius = -radius;
            this.center = center;
            this.anchor = null;
        }else {
            this.radius = radius;
            this.anchor = (dir >= 0) ?  null:center;
        }
        this.turn = dir;
        this.pivot = pivot;
        this.offset = offset;
        this.clockwise = pick;
    }

    public void rotate(final float offset,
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
        // Step size: radius 4 and offset 0.5 allow 2 degrees.
        final float deg = radius * offset;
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
            if(center.isWithinTenths(pa, 3*30)) {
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

    public int getDirection() {
        return turn;
    }

    public Angle getCenter() {
        return center;
    }

}
