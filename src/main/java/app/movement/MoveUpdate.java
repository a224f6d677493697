/*
 * Immutable batch of newly available path points for one mover track, as built by
 * Mover.pollUpdate.
 */
package app.movement;

import app.bitmap.Position;

public class MoveUpdate {
    public final int moverId;
    /**
     * Count of points handed out by earlier polls since the last Mover.start, so points[i] is
     * point pointOffset + i of that run.
     */
    public final int pointOffset;
    public final Position[] points;
    public final boolean arrived;

    public MoveUpdate(int moverId, int pointOffset, Position[] points, boolean arrived) {
        this.moverId = moverId;
        this.pointOffset = pointOffset;
        this.points = points;
        this.arrived = arrived;
    }
}
