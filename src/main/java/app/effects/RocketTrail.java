/*
 * Builds one trail segment per turret from the origin toward a point, each turned to the
 * origin-to-point bearing, and groups them under one untouchable actor. placeTurrets pairs
 * segments with turrets by angular order around a target and cuts each segment where it crosses.
 * It saves that offset so reset can later shorten the trail to it. tick is finished only when all
 * segments are, and merging copies in offsets the other effect had saved.
 */
package app.effects;

import app.bitmap.Angle;
import app.bitmap.Position;
import app.control.GameEffect;
import game.unit.Highlightable;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import java.util.Arrays;

public class RocketTrail extends GameEffect implements Highlightable {
    private final TrailSegment[] segments;
    private final Position origin;
    private final float length;
    private final Group actor;

    private boolean highlighted = false;

    public RocketTrail(int instanceId, Position[] turretPositions, Position[] endPositions,
                       Position origin, Position point, float length) {
        super("RocketTrail", instanceId);
        this.origin = origin;
        this.length = length;
        // When origin equals point there is no bearing, so there are no segments and tick reports
        // finished at once.
        if (origin.equals(point)) {
            segments = new TrailSegment[0];
        } else {
            Angle angle = Angle.bearingBetween(origin, point);
            segments = new TrailSegment[turretPositions.length];
            for (int i4 = 0; i4 < turretPositions.length; i4++) {
                Position t = turretPositions[i4];
                // Each segment starts at the turret's y offset, turned by the bearing and moved to
                // the origin. The turret's x becomes the segment's minDistance, so particles up to
                // that distance are not drawn.
                Position b = new Position(0f, t.floatY).convert(angle).plus(origin);
                Position display = endPositions[i4];
                Position e = display.convert(angle).plus(point);
                segments[i4] = new TrailSegment(b, t.floatX, e);
            }
        }

        actor = new Group();
        actor.setTouchable(Touchable.disabled);
        for (TrailSegment t : segments) actor.addActor(t);
    }

    private static int[] sortedIndices(Position[] rel) {
        // combine and sort line directions and turret angles
        int[] combined = new int[rel.length];
        for (int i = 0; i < rel.length; i++) {
            float deg = (rel[i].bearing().degrees + 180) * 10;
            // Packs the index into the low four bits below the bearing in tenths of a degree, so
            // one sort orders by bearing and breaks ties by index. For example, index 2 at 90
            // degrees gives 2700·16+2 = 43202, and 43202 % 16 recovers 2. Indices must stay below
            // 16 for this to hold.
            combined[i] = i + (int) Math.round(deg) * 16;
        }
        Arrays.sort(combined);

        // extract turret indices
        for (int i = 0; i < combined.length; i++) {
            combined[i] %= 16;
        }
        return combined;
    }

    public Position[] placeTurrets(Position[] turretPositions, Position target) {
        if (turretPositions.length != segments.length)
            throw new IllegalArgumentException("turretPositions.length != trails.length");
        int count = turretPositions.length;

        // Turns everything by the negated midpoint of the bearings from the target to the origin
        // and to the turrets' average, so the comparison runs in a frame set by the target. A
        // zero-length bearing falls back to Angle.ZERO.
        Angle angle = Angle.bearingBetweenOr(target, origin, Angle.ZERO)
                .midpoint(Angle.bearingBetweenOr(target, Position.average(turretPositions), Angle.ZERO))
                .negate();

        // get line directions around source
        Position[] p0 = new Position[count];
        Position[] p1 = new Position[count];
        for (int i = 0; i < count; i++) {
            p0[i] = segments[i].startPoint.minus(target).convert(angle);
            p1[i] = segments[i].endPoint.minus(target).convert(angle);
        }

        // get turret directions around source
        Position[] prel = new Position[count];
        for (int i = 0; i < count; i++) {
            prel[i] = turretPositions[i].minus(target).convert(angle);
        }

        // combine and compare line direction and turret angle sequences
        int[] inds = sortedIndices(p0);
        int[] ports = sortedIndices(prel);

        // distribute crossing points to turrets
        Position[] points = new Position[count];
        for (int k = 0; k < count; k++) {
            int i = inds[k];
            TrailSegment segment = segments[i];
            Position p0i = p0[i];
            Float crossing = p0i.crossingWith(p1[i]);
            // The k-th segment in bearing order goes to the turret k-th from the end of its order,
            // so the two sequences are matched in reverse. The result array is indexed by turret.
            int i0 = ports[count - 1 - k];
            if (crossing == null) {
                points[i0] = segment.endPoint;
            } else {
                // The crossing is read as an x coordinate on the rotated axis, and its distance
                // from the segment start becomes the saved cut offset. Without a crossing, the
                // turret gets the segment's full end point.
                points[i0] = segment.placeAt(p0i.distanceTo(new Position(crossing, 0f)));
            }
        }

        return points;
    }

    @Override
    public Actor getVisual() {
        return actor;
    }

    @Override
    public void mergeWith(GameEffect f1) {
        super.mergeWith(f1);
        RocketTrail other = (RocketTrail) f1;
        for (int i = 0; i < segments.length; i++) {
            // -1 marks a segment with no saved offset. other must have at least as many segments
            // as this one.
            if (segments[i].savedOffset == -1 && other.segments[i].savedOffset != -1) {
                segments[i].savedOffset = other.segments[i].savedOffset;
                segments[i].fade = other.segments[i].fade;
                segments[i].travelLimit = other.segments[i].travelLimit;
            }
        }
    }

    @Override
    public void setHighlighted(boolean active) {
        if (highlighted != active) {
            highlighted = active;
            for (TrailSegment t : segments) {
                t.setHighlighted(active);
            }
        }
    }

    @Override
    public int getStacks() {
        return 0;
    }

    @Override
    public boolean tick(float delta) {
        boolean finished = true;
        for (TrailSegment t : segments) {
            if (!t.advance(delta)) finished = false;
        }
        return finished;
    }

    public void reset() {
        for (TrailSegment t : segments) {
            t.restore();
        }
    }

    private class TrailSegment extends TrailEmitter {
        float savedOffset = -1;
        float fade = -1;

        public TrailSegment(Position startPosition, float distance, Position point) {
            super(0.8f, 0.015f, 5f, false, startPosition, distance, point, length);
        }

        public void restore() {
            clampTravelLimit(savedOffset);
            fade = 0.3f;
        }

        @Override
        public boolean advance(float delta) {
            // once finished, slow the trail down while it fades
            if (isFinished() && fade > 0) {
                fade = Math.max(0f, fade - delta);
                // fade starts at -1, so slowing only happens after restore or a merge sets it.
                // From 0.3, a 0.1 step leaves 0.2, which is below 0.24, so that step is cut to
                // 0.005.
                if (fade < 0.8f * .3f) {
                    delta /= 20f;
                }
            }
            return super.advance(delta);
        }

        public Position placeAt(float offset) {
            savedOffset = offset;
            return pointAt(offset);
        }
    }
}
