/*
 * Wraps an explosion animation at given positions as a mergeable game effect. The inner path
 * object is both the visual and the thing ticked, and tick reports finished when the path does.
 * When source is set, each frame check moves the path to that lookup's slot at pointIndex and
 * reports no frames if the slot is gone. deactivate suppresses frames outright.
 */
package app.effects;

import app.bitmap.Angle;
import app.bitmap.Position;
import app.control.EntityLookup;
import app.control.GameEffect;
import game.unit.Highlightable;

/** Explosion effect shown at a set of positions. */
public class ExplosionEffect extends GameEffect implements Highlightable {
    private ExplosionPath path;
    private EntityLookup source;
    private int pointIndex;
    public Angle transform;
    private boolean active = true;
    private int priority = 0;

    public ExplosionEffect(int instanceId, float delay, float size, float frameTimeScale, Position[] positions) {
        super("Explode", instanceId);
        path = new ExplosionPath(delay, size, frameTimeScale, positions);
    }

    @Override
    public b.a.a.q.a.b_2 getVisual() {
        return path;
    }

    public Position getPosition(int index) {
        return path.getPiecePosition(index);
    }

    @Override
    public void mergeWith(GameEffect f1) {
        super.mergeWith(f1);
        ExplosionEffect other = (ExplosionEffect) f1;
        path.mergeFrom(other.path);
        // A merged effect stays active if either side was active, and an existing transform is
        // kept over the other's.
        active |= other.active;
        if (transform == null) transform = other.transform;
    }

    @Override
    public void setHighlighted(boolean active) {
        path.setHighlighted(active);
    }

    private class ExplosionPath extends ExplosionEffect2 {

        public ExplosionPath(float delay, float size, float frameTimeScale, Position[] positions) {
            super(delay, size, frameTimeScale, positions);
        }

        @Override
        public boolean usesFrames() {
            // Returning false reports no frames while inactive or while the source slot is
            // missing.
            if (!active) return false;
            if (source != null) {
                Position origin2 = source.getSlotAt(pointIndex);
                if (origin2 == null) return false;
                setPosition(origin2.floatX, origin2.floatY);
            }
            return true;
        }
    }

    @Override
    public boolean tick(float timeStep) {
        return path.update(timeStep);
    }

    public void setSignsFromFloats(float[] signs) {
        int[] intSigns = new int[signs.length];
        // Collapses each float to its sign, so {0.4, -3, 0} becomes {1, -1, 0}.
        for (int i = 0; i < signs.length; i++)
            intSigns[i] = signs[i] > 0 ? 1 : signs[i] < 0 ? -1 : 0;
        setSigns(intSigns);
    }

    public void setSigns(int[] signs) {
        path.setSigns(signs);
    }

    @Override
    public int getStacks() {
        // The priority from setPriority, 0 by default, is reported as the stack count.
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void activate() {
        active = true;
    }

    public void deactivate() {
        active = false;
    }

    public void reset() {
        path.reset();
    }
}
