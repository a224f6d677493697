/*
 * Shows eight arrow regions around a centre point that blink together while active. The
 * constructor loads the regions in angle order and precomputes each arrow's offset on a circle of
 * radius size. a(float) advances a phase that wraps every 0.3 seconds and counts down per-arrow
 * timers. The batch overload turns that phase into a cosine alpha and places each arrow whose
 * timer is zero or below. setActive restarts the phase and clears the timers only when switching
 * on.
 */
package app.effects;

import app.control.GameAssets;
import b.a.a.q.a.b_2;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.a_2;
import com.badlogic.gdx.graphics.g2d.h;

public class ArrowIndicator extends b_2 {

    /**
     * Entry i lines up with offsetX[i], offsetY[i] and flashTimers[i]; all four arrays have length
     * 8.
     */
    private com.badlogic.gdx.graphics.g2d.i[] arrows;

    private final float[] offsetX;
    private final float[] offsetY;
    private final float[] flashTimers;

    private boolean active;

    private final float period;
    private float time;

    public ArrowIndicator(float size) {
        a(b.a.a.q.a.i.disabled);

        // one arrow per compass direction, counter-clockwise from east
        arrows = new com.badlogic.gdx.graphics.g2d.i[8];
        h atlas = GameAssets.atlas;
        arrows[0] = atlas.b("arrow-e");
        arrows[1] = atlas.b("arrow-n-e");
        arrows[2] = atlas.b("arrow-n");
        arrows[3] = atlas.b("arrow-n-w");
        arrows[4] = atlas.b("arrow-w");
        arrows[5] = atlas.b("arrow-s-w");
        arrows[6] = atlas.b("arrow-s");
        arrows[7] = atlas.b("arrow-s-e");

        offsetX = new float[8];
        offsetY = new float[8];
        flashTimers = new float[8];

        for (int i = 0; i < 8; ++i) {
            // Each index adds a quarter of pi, so index 2 gives pi/2 and the offset (0, size),
            // which matches the "arrow-n" region loaded for that index.
            double angle = i * Math.PI / 4;
            offsetX[i] = (float) Math.cos(angle) * size;
            offsetY[i] = (float) Math.sin(angle) * size;
            flashTimers[i] = 0;
        }

        active = false;

        period = 0.3f;
        time = 0;
    }

    @Override
    public void a(float delta) {
        if (active) {
            time = time + delta;
            // A long frame wraps several times, so time stays between 0 and period; for example
            // 0.25 plus a delta of 0.4 gives 0.65, then 0.35, then 0.05.
            while (time > period) {
                time -= period;
            }

            for (int i = 0; i < flashTimers.length; ++i) {
                if (flashTimers[i] > 0) {
                    flashTimers[i] -= delta;
                }
            }
        }
    }

    @Override
    public void a(a_2 batch, float parentAlpha) {
        // The placement below passes 0 as the final argument and uses M() for both axes, so a
        // nonzero L() or a mismatch between M() and N() throws instead of drawing.
        if (L() != 0) {
            throw new IllegalStateException("rotation changed");
        } else if (M() != N()) {
            throw new IllegalStateException("scaleX != scaleY");
        }

        if (active) {
            // alpha pulses between 0 and 1 once per period
            float twiddle = (float) Math.cos(2 * Math.PI * time / period) * 0.5f + 0.5f;

            Color color = k();
            // twiddle is 1 at time 0, falls to 0 at half a period (0.15 s) and returns to 1 at 0.3
            // s, and it multiplies into the alpha here.
            batch.a(color.r, color.g, color.b, color.a * parentAlpha * twiddle);

            float x = R();
            float y = S();
            float scale = M();

            // Offsets grow with the square root of the scale, so at M() = 4 the arrows sit twice
            // as far out while each region is scaled by 4.
            float dis = (float) Math.sqrt(scale);

            for (int i = 0; i < arrows.length; ++i) {
                com.badlogic.gdx.graphics.g2d.i arrow = arrows[i];

                if (flashTimers[i] <= 0) {
                    float arrowW = arrow.b();
                    float arrowH = arrow.a();
                    float dx = offsetX[i] * dis + x;
                    float dy = offsetY[i] * dis + y;

                    // Half the region width and height are subtracted and passed as the origin, so
                    // each arrow is centred on (dx, dy).
                    batch.a(arrow, dx - arrowW / 2, dy - arrowH / 2, arrowW / 2, arrowH / 2, arrowW, arrowH, scale, scale, 0);
                }
            }
        }
    }

    public void setActive(boolean isActive) {
        // Calling setActive with the current value does nothing, so repeated setActive(true) calls
        // do not restart the pulse.
        if (active != isActive) {
            active = isActive;
            if (active) {
                time = 0;
                for (int i = 0; i < flashTimers.length; ++i) {
                    flashTimers[i] = 0;
                }
            }
        }
    }


}
