/*
 * Draws a trail as a linked list of particles, newest at head, that advance lays along a curved
 * path from startPoint toward endPoint. Time given to advance builds up in pending. Each
 * particleSize of pending emits one particle and moves travelled by the same amount, up to
 * travelLimit. A particle's age is pending plus the steps of all newer particles. draw and the
 * pruning pass both walk the list by that age and stop at lifetime.
 */
package app.effects;

import app.bitmap.Angle;
import app.bitmap.Position;
import app.motion.Curves;
import app.motion.Transform;
import app.control.GameAssets;
import game.unit.Highlightable;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;

public class TrailEmitter extends Actor implements Highlightable {
    private static class Particle {
        final Position position;
        final float distance;
        float step;

        float progress;

        float sizeScale;
        float angle;
        Particle next;

        Particle(Position position, float distance) {
            this.position = position;
            this.distance = distance;
        }
    }

    private final TextureRegion texture;
    private final float lifetime;
    private final float particleSize;
    private final float width;
    final Position startPoint;
    final Position endPoint;
    private final Position offset;
    private final float totalLength;
    private final float minDistance;
    private final float pathStart;

    private boolean wide = false;

    private float travelled = 0;
    private float pending = 0;
    private Particle head = null;

    float travelLimit;

    public TrailEmitter(float lifetime, float particleSize, float width, boolean wide, Position startPoint,
                        float minDistance, Position endPoint, float pathStart) {
        setTouchable(Touchable.disabled);
        this.texture = GameAssets.atlas != null ? GameAssets.atlas.findRegion(wide ? "rocket-trail-particle-white-64" :
                "rocket-trail-particle-red-64") : null;
        this.lifetime = lifetime;
        this.particleSize = particleSize;
        this.width = width;
        // Equal endpoints are nudged 0.1 along x, so offset and totalLength are never zero for the
        // later divisions by totalLength.
        if (endPoint.equals(startPoint))
            endPoint = startPoint.plus(new Position(0.1f, 0f));

        this.startPoint = startPoint;
        this.endPoint = endPoint;
        offset = endPoint.minus(startPoint);
        totalLength = startPoint.distanceTo(endPoint);
        this.minDistance = minDistance;
        this.pathStart = pathStart;
        travelLimit = totalLength / pathStart;
        // A seed particle at the start, with zero step and size, anchors the list and gives the
        // first emitted particle a previous position.
        head = new Particle(startPoint, 0f);
        head.progress = Curves.sineWave(0, pathStart, totalLength);
        head.sizeScale = 0;
        head.step = 0;
        head.angle = offset.bearing().degrees;
    }

    public static Angle transformTrail(float distance, Angle angle) {
        float seg = spacingFor(distance);
        float trailX = Curves.bezierLength(distance, seg);
        return Transform.rotateScale(trailX, angle);
    }

    public static float spacingFor(float distance) {
        // Lateral spacing is 6 below 60 and 60 above 600, otherwise one tenth of the distance, so
        // 250 gives 25.
        return distance > 60 * 10 ? 60 : distance < 60 ? 6 : distance / 10;
    }

    public boolean isFinished() {
        return travelled >= travelLimit;
    }

    @Override
    public void draw(Batch batch, float alpha) {
        Particle p = head;
        float elapsed = pending;
        Color c = getColor();

        while (p != null && elapsed <= lifetime) {
            // Particles no farther along than minDistance are skipped, but their step still counts
            // toward the age of older ones.
            if (p.distance > minDistance) {
                double time = elapsed / lifetime;
                float animCurve = (float) Math.sin(time * (Math.PI / 2));
                // Alpha falls along a quarter sine from 0.7 at age 0 to 0 at lifetime. Width grows
                // by half the age, and highlighting makes it 1.5 times wider.
                batch.setColor(c.r, c.g, c.b, c.a * alpha * 0.7f * (1 - animCurve));
                float x = getX() + p.position.floatX;
                float y = getY() + p.position.floatY;
                float angle = p.angle + 180f;
                float elapsedScale = elapsed / 2 + 1;
                float w = elapsedScale * ((wide ? width * 1.5f : width) * (0.7f + 0.5f * p.sizeScale));
                float h = p.progress * particleSize * 3.3f;
                batch.draw(texture, x, y - w / 2, 0, w / 2, h, w, 1, 1, angle);
            }
            elapsed += p.step;
            p = p.next;
        }
    }

    @Override
    public void setHighlighted(boolean highlighted) {
        wide = highlighted;
    }

    public boolean advance(float timeStep) {
        // A nonpositive step changes nothing and reports not finished.
        if (timeStep <= 0) return false;
        pending += timeStep;

        if (travelled >= travelLimit) {
            float edgeDist = pending + head.step;
            // After travel ends nothing more is emitted. The effect reports finished once pending
            // plus the newest particle's step passes lifetime.
            if (edgeDist > lifetime) return true;
        } else {
            while (pending >= particleSize && travelled < travelLimit) {
                float sizeStep = particleSize;
                if (travelled + sizeStep > travelLimit) {
                    // The last particle takes only the remaining travel, so travelled lands
                    // exactly on travelLimit.
                    sizeStep = travelLimit - travelled;
                    travelled = travelLimit;
                } else {
                    travelled += sizeStep;
                }
                pending -= sizeStep;
                float distance = Curves.easeOut(travelled, pathStart, totalLength);
                float trailX = Curves.circleWave(distance / totalLength);
                float seg = spacingFor(totalLength);
                float trailY = trailX * seg;
                float bx = Transform.rotCos * trailY, by = trailY * Transform.rotSin;
                Position calcPos = offset.withLength(distance).plus(startPoint).plus(new Position(bx, by));
                Particle pt = new Particle(calcPos, distance);
                pt.progress = Curves.sineWave(travelled, pathStart, totalLength);
                pt.step = sizeStep;
                pt.sizeScale = trailX;
                Position step = calcPos.minus(head.position);
                // Under one unit of movement the bearing is unreliable, so the previous angle is
                // reused. The first real bearing is also copied onto the seed particle while it is
                // alone in the list.
                if (step.length() < 1F) {
                    pt.angle = head.angle;
                } else {
                    pt.angle = step.bearing().degrees;
                    if (head.next == null) head.angle = pt.angle;
                }
                pt.next = head;
                head = pt;
            }
        }

        // drop particles older than the lifetime
        Particle p = head;
        float elapsed = pending;
        while (p.next != null) {
            // Cuts the list after the first particle whose age reaches lifetime. The head is never
            // dropped.
            if (elapsed >= lifetime) {
                p.next = null;
                break;
            }
            elapsed += p.step;
            p = p.next;
        }

        return false;
    }

    public void clampTravelLimit(float offset) {
        float nextLimit = Curves.solveInverse(offset, pathStart, totalLength);
        // Only ever lowers the limit, so repeated calls keep the shortest one.
        if (travelLimit > nextLimit) travelLimit = nextLimit;
    }

    public Position pointAt(float offset) {
        // Uses the same position formula as emission but without the easeOut mapping, so offset is
        // taken directly as distance along the line.
        float trailX = Curves.circleWave(offset / totalLength);
        float seg = spacingFor(totalLength);
        float trailY = trailX * seg;
        float bx = Transform.rotCos * trailY, by = trailY * Transform.rotSin;
        return this.offset.withLength(offset).plus(startPoint).plus(new Position(bx, by));
    }
}
