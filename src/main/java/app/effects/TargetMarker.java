package app.effects;

import app.bitmap.Position;
import app.control.GameAssets;
import app.control.GameEffect;
import b.a.a.q.a.b_2;
import b.a.a.q.a.i;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.a_2;

/**
 * Target marker effect, fading out over its duration.
 */
public class TargetMarker extends GameEffect {
    // fields
    private final b_2 imageActor;
    private float scale = 1;
    private final TextureRegion aimImage;
    private Position position;
    private final float duration;
    private float remaining;

    /**
     * Create a new battle event with ID, position and duration.
     *
     * @param kind passed on to {@link GameEffect} as its kind
     * @param position The position of the marker.
     * @param duration The time the marker stays.
     */
    public TargetMarker(final int kind, final Position position, final float duration) {
        super("Target", kind);
        aimImage = GameAssets.atlas.b("bomb-aiming-64");
        this.position = position;
        this.duration = duration;
        this.remaining = duration;
        imageActor = new TargetImage();
    }

    @Override
    public b_2 getVisual() {
        return imageActor;
    }

    @Override
    public boolean tick(final float delta) {
        remaining -= delta;
        // Done only once remaining is below zero, so an exact zero runs one more tick.
        return remaining < 0;
    }

    @Override
    public int getStacks() {
        // Returns 1 here, unlike the 0 of the other effects.
        return 1;
    }


    // TargetImage class //////////////////////////////////////////////////////////////////

    private class TargetImage extends b_2 {

        protected final float width, height;

        public TargetImage() {
            a(i.disabled);
            this.width = 32;
            this.height = 32;
        }

        @Override
        public void a(a_2 batch, float parentAlpha) {
            Color tmp = k();
            // Alpha fades from 1.0 at the start to 0.5 at the end. For example, halfway gives
            // 0.75. Past the end it drops below 0.5.
            float alpha = remaining * 0.5f / duration + 0.5f;
            batch.a(tmp.r, tmp.g, tmp.b, tmp.a * parentAlpha * alpha);
            // The marker position is added to the actor's own position.
            float x = R() + TargetMarker.this.position.floatX;
            float y = S() + TargetMarker.this.position.floatY;
            // At scale 1 a plain draw is used. Otherwise the image is scaled about its centre.
            if (scale == 1) {
                batch.a(aimImage, x - this.width / 2, y - this.height / 2, this.width, this.height);
            } else {
                float scale = TargetMarker.this.scale;
                batch.a(aimImage, x - width / 2, y - height / 2, width / 2, height / 2, width, height, scale, scale, 0);
            }
        }
    }
}
