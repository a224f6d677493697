/*
 * Draws a rings image whose alpha pulses on a 0.8-second cosine cycle, only while active. `active`
 * starts false, so the rings neither advance nor draw until `setActive(true)`. The pulse alpha is
 * multiplied into the color and parent alpha before each draw.
 */
package app.effects;

import app.control.GameAssets;
import b.a.a.q.a.b_2;
import b.a.a.q.a.i;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.a_2;

/** Concentric targetRings image.
 */
public class TargetRings extends b_2 {

    // fields
    private final TextureRegion ringImage;
    private float period;
    private float elapsed;
    private boolean active;

    // constructor
    public TargetRings() {
        a(i.disabled);
        ringImage = GameAssets.atlas.b("target-rings-64");
        // The size is half the region's pixel size in each direction.
        d(ringImage.b() / 2.0f, ringImage.a() / 2.0f);
        this.period = 0.8f;
        this.elapsed = 0.0f;
    }

    @Override
    public void a(float delta) {
        if (active) {
            elapsed += delta;
            // A loop keeps elapsed within one period even after a long delta.
            while (elapsed > period) {
                elapsed -= period;
            }
        }
    }

    @Override
    public void a(a_2 batch, float parentAlpha) {
        if (active) {
            // target rings - alpha will be changed
            final float alpha = 0.6f + 0.1f * (float)Math.cos(2 * Math.PI * elapsed / period);
            //
            Color tmp = k();
            batch.a(tmp.r, tmp.g, tmp.b, tmp.a * parentAlpha * alpha);
            // draw image
            float x = R();
            float y = S();
            // The image is offset by half its size so the point given by `R()` and `S()` ends up
            // at its center.
            float originX = Q() / 2;
            float originY = G() / 2;
            float scaleX = M();
            float scaleY = N();
            batch.a(ringImage, x - originX, y - originY, originX, originY, originX * 2, originY * 2, scaleX, scaleY, 0);
        }
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
