package app.effects;

import app.bitmap.Position;

/**
 * This class specifies how a single laser beam is represented and updated.
 */
public class Beam {
    private final com.badlogic.gdx.graphics.g2d.i texture;
    private com.badlogic.gdx.graphics.g2d.i region;
    public final Position start;
    public final Position end;
    private float totalLength;
    private final float angleDegrees;
    private final float speed;
    private final float segmentLength;
    // This is the vertical extent of the beam, as opposed to the width
    // which it covers along the beam's path.
    private final float width;
    // Offset along the beam where the visible part is drawn.
    private float offsetX;
    private float visibleLength;
    // -1 means the beam moves on without stopping.
    // >0 means the head stops at the end point for that much time.
    // 0 means that time is over and the beam moves on at a third of its speed.
    private float lifetime;
    // The progress in drawing the beam, represents where the head of the beam is.
    private float progress;
    private boolean active = false;

    public Beam(com.badlogic.gdx.graphics.g2d.i texture, Position start, Position end, float speed, float segmentLength, float width, boolean decay) {
        this.texture = texture;
        this.start = start;
        this.end = end;
        this.totalLength = start.distanceTo(end);
        // A zero-length beam is drawn at angle 0.
        this.angleDegrees = (this.totalLength == 0.0f) ? 0.0f :
            ((float)Math.atan2(end.floatY - start.floatY, end.floatX - start.floatX) * 180 / (float)Math.PI);
        this.speed = speed;
        this.segmentLength = segmentLength;
        this.width = width;
        // A decaying beam holds its head at the end point for 0.3 s.
        this.lifetime = decay ? 0.3f : -1.0f;
        progress = 0.0f;
        updateRegion();
    }

    /**
     * Generates the texture used for what part of the beam's overall
     * image is actually drawn at any given point.
     */
    private void updateRegion() {
        if (progress - segmentLength >= totalLength) {
            // The tail has passed the end point; nothing is left to draw.
            visibleLength = 0.0f;
            return;
        }

        if (texture == null) {
            // There is no image to draw from, so nothing is visible.
            visibleLength = 0.0f;
            return;
        }
        int width = texture.b();
        int height = texture.a();
        int start = 0;
        // The visible part is segmentLength long and ends at the head. For example,
        // segmentLength 20 at progress 50 shows 30 to 50.
        offsetX = progress - segmentLength;
        visibleLength = segmentLength;
        if (progress < segmentLength) {
            // The tail hasn't left the start point yet; cut the missing part off the texture.
            float unpropagated = segmentLength - progress;
            // For example, segmentLength 20, progress 5 and a 100 px texture give an unpropagated
            // length of 15, a start of 75 px, and a visible length of 5.
            start = Math.round(unpropagated / segmentLength * width);
            offsetX = 0.0f;
            visibleLength -= unpropagated;
        }
        if (progress > totalLength) {
            // The head has passed the end point; cut the overshoot off the texture.
            float inset = progress - totalLength;
            // For example, length 100, progress 110, segmentLength 20 and a 100 px texture cut
            // 50 px off the right, leaving a visible length of 10.
            width -= Math.round(inset / segmentLength * width);
            visibleLength -= inset;
        }
        // A new region is created on every update.
        region = new com.badlogic.gdx.graphics.g2d.i(texture, start, 0, width - start, height);
    }

    public void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float x, float y) {
        if (visibleLength == 0.0f) {
            return;
        }
        float sx = x + start.floatX;
        float sy = y + start.floatY;
        float w = width;
        if (active) {
            w *= 1.5;
        }
        // The origin of -offsetX lies at the beam's start point, so the rotation pivots there and
        // the visible part stays on the line from start to end.
        batch.a(
            region,
            sx + offsetX, sy - w / 2,
            -offsetX, w / 2,
            visibleLength, w,
            1, 1, angleDegrees);
    }

    public void setActive(boolean value) {
        this.active = value;
    }

    /**
     * Inform the beam about the passage of time, allowing it to apply the current settings
     * related to beam representation.
     *
     * @return Whether the beam's animation is completely done.
     */
    public boolean advance(float dt) {
        float traversed = dt * speed;
        // Exact comparisons hold because lifetime only ever takes -1, a value counting down from
        // 0.3, or a clamped 0.
        if (lifetime == -1.0f) {
            // Keeps moving at full speed.
            progress += traversed;
        } else if (lifetime == 0.0f) {
            // The hold is over; move on at a third of the speed.
            progress += traversed / 3;
        } else {
            // The head snaps to the end instead of overshooting, and the rest of this step's
            // travel is dropped.
            if (traversed + progress >= totalLength) {
                // Hold the head at the end point while the lifetime runs down.
                progress = totalLength;
                lifetime -= dt;
                if (lifetime < 0.0f) {
                    lifetime = 0.0f;
                }
            } else {
                progress += traversed;
            }
        }
        updateRegion();
        // The beam is done once the tail is past the end point, which is the same test that
        // empties the visible part.
        return progress - segmentLength >= totalLength;
    }
}
