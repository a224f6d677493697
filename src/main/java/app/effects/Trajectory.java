/*
 * Shows one projectile beam per start offset, running from the start position toward the target
 * and ending at an impact point found from impactRadius. Beams are built lazily on the first draw,
 * tick or getPoints. mergeWith drops them when the target moves, so they are rebuilt for the new
 * end. The highlight flag is kept so rebuilt beams take it on, and tick is finished only when
 * every beam has finished.
 */
package app.effects;

import app.bitmap.Angle;
import app.bitmap.Position;
import app.control.GameAssets;
import app.control.GameEffect;
import game.unit.Highlightable;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;

/**
 * Shows projectile particles flying from source objects to destination areas.
 */
public class Trajectory extends GameEffect implements Highlightable {
    /**
     * This actor builds any missing beams and draws each one offset by its own position.
     */
    private final Actor drawable = new TrajectoryDrawable();
    private int priority = -1;
    private boolean highlighted = false;
    private Position[] startPoints;
    private Position[] endPoints;
    private Position start;
    private Position end;
    private float impactRadius;
    private float speed;
    private float segmentLength;
    private float beamWidth;
    private Beam[] segments;
    private boolean railgun;

    public Trajectory(int instanceId,
                      Position[] startPoints, Position[] endPoints,
                      Position start, Position target,
                      float impactRadius, float speed, float segmentLength, float beamWidth,
                      boolean railgun) {
        super("Trajectory", instanceId);
        this.startPoints = startPoints;
        this.endPoints = endPoints;
        this.start = start;
        this.end = target;
        this.impactRadius = impactRadius;
        this.speed = speed;
        this.segmentLength = segmentLength;
        this.beamWidth = beamWidth;
        this.railgun = railgun;
    }

    private class TrajectoryDrawable extends Actor {
        public TrajectoryDrawable() {
            setTouchable(Touchable.disabled);
        }

        @Override
        public void draw(Batch batch, float alpha) {
            Color c = getColor();
            batch.setColor(c.r, c.g, c.b, c.a * alpha);
            if (segments == null)
                buildSegments();
            for (Beam p : segments) {
                p.draw(batch, getX(), getY());
            }
        }
    }

    private void buildSegments() {
        // With start equal to end there is no bearing, so no beams are built and tick reports
        // finished at once.
        if (!start.equals(end)) {
            String spriteName = railgun ? "railgun-trajec-8" : "trajectory-8";
            TextureAtlas atlas = GameAssets.atlas;
            // Without a loaded atlas, the beams get a null texture.
            TextureAtlas.AtlasRegion texture = atlas == null ? null : atlas.findRegion(spriteName);

            Angle angle = Angle.bearingBetweenOr(start, end, Angle.ZERO);

            segments = new Beam[startPoints.length];
            for (int i = 0; i < startPoints.length; i++) {
                // Start and end offsets are turned by the start-to-end bearing and then moved to
                // start and end respectively.
                Position p0i = startPoints[i].convert(angle).plus(start);
                Position p1i = endPoints[i].convert(angle).plus(end);
                // Each beam ends at the impact point found for the target and impactRadius, not at
                // the raw end offset.
                Position calcPos = ShieldUtil.findImpactPoint(p0i, p1i, end, impactRadius);
                segments[i] = new Beam(texture, p0i, calcPos, speed, segmentLength, beamWidth, false);
            }
        } else {
            segments = new Beam[0];
        }

        // Reapplies a highlight that was set while segments was null, since setHighlighted only
        // reaches existing beams.
        if (highlighted)
            for (Beam b : segments)
                b.setActive(true);
    }

    @Override
    public Actor getVisual() {
        return drawable;
    }

    @Override
    public int getStacks() {
        // Stays -1 unless setPriority changes it.
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    @Override
    public void mergeWith(GameEffect f1) {
        super.mergeWith(f1);
        Trajectory other = (Trajectory) f1;
        if (!end.equals(other.end)) {
            end = other.end;
            // Clearing segments makes the next draw, tick or getPoints rebuild beams toward the
            // new end. An unchanged end keeps the running beams.
            segments = null;
        }
    }

    @Override
    public void setHighlighted(boolean active) {
        highlighted = active;
        if (segments != null)
            for (Beam p : segments)
                p.setActive(active);
    }

    @Override
    public boolean tick(float delta) {
        if (segments == null)
            buildSegments();
        boolean finished = true;
        for (Beam p : segments) {
            if (!p.advance(delta)) finished = false;
        }
        return finished;
    }

    public Position[] getPoints() {
        if (segments == null)
            buildSegments();
        Position[] ends = new Position[segments.length];
        for (int i = 0; i < ends.length; i++) {
            ends[i] = segments[i].end;
        }
        return ends;
    }
}
