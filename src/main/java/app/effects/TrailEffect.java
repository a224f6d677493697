/*
 * A GameEffect holding one ProjectileTrail from start to end, or none when the points coincide,
 * registered under the name ProjectileTrail and a unit id. The trails are added through group.b,
 * and group is what getVisual returns; tick advances every trail, and setHighlighted passes
 * changes on to them.
 */
package app.effects;

import game.unit.Highlightable;
import app.bitmap.Position;
import app.control.GameEffect;

public class TrailEffect extends GameEffect implements Highlightable {

    private final ProjectileTrail[] trails;
    private final b.a.a.q.a.e group;

    private boolean highlighted = false;

    public TrailEffect(int unitId, float minDistance, Position start, Position end) {
        super("ProjectileTrail", unitId);
        if (start.equals(end)) {
            trails = new ProjectileTrail[0];
        } else {
            trails = new ProjectileTrail[] {createTrail(start, minDistance, end)};
        }
        group = new b.a.a.q.a.e();
        group.a(b.a.a.q.a.i.disabled);
        for (ProjectileTrail trail : trails) {
            group.b(trail);
        }
    }

    public TrailEffect(int unitId, Position start, Position end) {
        this(unitId, 0, start, end);
    }

    private ProjectileTrail createTrail(Position start, float minDistance, Position end) {
        return new ProjectileTrail(1.8f, 0.004f, 1.5f, false, 4f, 3, 7200f, start, minDistance, end);
    }

    @Override
    public b.a.a.q.a.b_2 getVisual() {
        return group;
    }

    @Override
    public void setHighlighted(boolean value) {
        // Forwards only actual changes, so repeated calls with the same value do nothing.
        if (highlighted != value) {
            highlighted = value;
            for (ProjectileTrail trail : trails) {
                trail.setHighlighted(value);
            }
        }
    }

    @Override
    public int getStacks() {
        return 0;
    }

    /**
     * Reports finished only when every trail's advance returns true; each trail is advanced even
     * after one is found unfinished, and with no trails the effect is finished at once.
     */
    @Override
    public boolean tick(float time) {
        boolean finished = true;
        for (ProjectileTrail trail : trails) {
            if (!trail.advance(time)) {
                finished = false;
            }
        }
        return finished;
    }

    public float getLifetime() {
        // For coincident endpoints the array is empty and the lifetime is zero.
        if (trails.length == 0) {
            return 0f;
        }
        // At most one trail is ever created, so the first trail's lifetime is the effect's.
        return trails[0].getLifetime();
    }
    
}
