package app.effects;

import app.bitmap.Angle;
import app.control.GameAssets;
import game.unit.Highlightable;
import com.badlogic.gdx.graphics.Color;

/**
 * Consider this a thin wrapper around a fireball such that the fireball is rendered where
 * this actor is, and the size is driven by size configured here.
 */
public class FireballEffect extends b.a.a.q.a.b_2 implements Highlightable {
    private final com.badlogic.gdx.graphics.g2d.i frames[];
    private final float size;
    /**
     * Holds the last value given to setSpeed. Zero stops the frames from advancing.
     */
    private float speed = 0.0f;
    // Time for one full cycle of frames.
    private float period = 1.0f;
    private float phase = 0.0f;
    private int frameIndex = 0;
    private boolean large = false;
    public Angle fireballAngle;

    public FireballEffect(float size) {
        com.badlogic.gdx.utils.a_2 regions = GameAssets.atlas.c("fireball");
        this.frames = new com.badlogic.gdx.graphics.g2d.i[regions.b];
        for (int i = 0; i < frames.length; ++i) {
            frames[i] = (com.badlogic.gdx.graphics.g2d.i) regions.b(i);
        }
        this.size = size;
    }

    public void setFireballAngle(Angle angle) {
        fireballAngle = angle;
    }

    /**
     * Draws the current frame centered on this actor, rotated to the fireball's angle.
     */
    @Override
    public void a(com.badlogic.gdx.graphics.g2d.a_2 batch, float parentAlpha) {
        Color color = k();
        batch.a(
            color.r, color.g, color.b,
            color.a * parentAlpha);
        float x = R();
        float y = S();
        float w = size;
        float h = size;
        if (large) {
            w *= 1.5;
            h *= 1.5;
        }
        // Subtracting half the size centres the frame on the point. The origin of w / 2, h / 2
        // makes the rotation turn about that centre.
        x -= w / 2;
        y -= h / 2;
        // fireballAngle must be set before the first draw, or this dereference throws.
        batch.a(
            frames[frameIndex], x, y, w / 2, h / 2, w, h,
            1, 1, fireballAngle.degrees);
    }

    @Override
    public void setHighlighted(boolean value) {
        this.large = value;
    }

    public void update(float dt) {
        if (speed > 0.0f) {
            // Advance the phase within one period and pick the matching frame.
            phase += dt;
            while (phase >= period) {
                phase -= period;
            }
            // For example, phase 0.25 of a period of 1 with 8 frames gives frame 2.
            frameIndex = (int)Math.floor(phase / period * frames.length);
        }
    }

    public void setSpeed(float value) {
        if (value < 0.0f) {
            value = 0.0f;
        }
        if (speed == value) {
            return;
        }
        speed = value;
        float previous = period;
        if (value == 0.0f) {
            period = 1.0f;
        } else {
            // One cycle per distance of size times pi at the given speed. For example, size 40 at
            // speed 20 gives a period of about 6.28.
            period = size * (float)Math.PI / value;
        }
        // Rescaling keeps the same fraction of the cycle, so the shown frame does not jump when
        // the speed changes.
        phase *= period / previous;
    }
}
