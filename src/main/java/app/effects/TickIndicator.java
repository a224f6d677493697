/*
 * A blinking tick image that alternates two regions every 0.2 seconds on a 0.4-second loop, with a
 * round hit area. The hit test counts a point only when it lies within a circle centered on the
 * local origin. That origin is the same point the draw centers the image on. Drawing requires
 * `L()` to be 0 and throws otherwise.
 */
package app.effects;

import app.control.GameAssets;
import b.a.a.q.a.b_2;
import b.a.a.q.a.i;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.a_2;

/** Blinking tick indicator, touchable within its circle.
 *
 */
public class TickIndicator extends b_2 {

    // fields
    private TextureRegion tickOff;
    private TextureRegion tickOn;
    private final float period;
    private float time;

    /** Constructor. */
    public TickIndicator() {
        a(i.enabled);
        tickOff = GameAssets.atlas.b("tick-white-96-0");
        tickOn = GameAssets.atlas.b("tick-white-96-1");
        d(48, 48);
        period = 0.4f;
        time = 0;
    }

    @Override
    public b_2 a(float x, float y, boolean touchable) {
        // No hit when a touchable search is requested and `P()` is `i.disabled`, nor when `U()`
        // returns false.
        if (touchable && P() == i.disabled) {
            return null;
        }
        if (!U()) {
            return null;
        }
        float radius = Math.min(Q(), G()) / 2;
        // With size 48 × 48 the radius is 24. Point (20, 10) gives 500, which is within 576 and
        // hits. Point (20, 20) gives 800, which misses.
        if (x * x + y * y <= radius * radius) {
            return this;
        } else {
            return null;
        }
    }

    @Override
    public void a(float delta) {
        time += delta;
        // A loop keeps time within one period even after a long delta.
        while (time > period) {
            time -= period;
        }
    }

    @Override
    public void a(a_2 batch, float parentAlpha) {
        if (L() != 0) {
            throw new IllegalStateException("rotation changed");
        }
        // draw
        Color tmp = k();
        batch.a(tmp.r, tmp.g, tmp.b, tmp.a * parentAlpha);
        // draw image
        float x = R();
        float y = S();
        float width = Q();
        float height = G();
        float scaleX = M();
        float scaleY = N();
        // `tickOff` shows for time up to 0.2, and `tickOn` for the rest of the period.
        TextureRegion image = (time <= period / 2) ? tickOff : tickOn;
        batch.a(image, x - width / 2, y - height / 2, width / 2, height / 2, width, height, scaleX, scaleY, 0);
    }

}
