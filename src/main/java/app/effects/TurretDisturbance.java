/*
 * Draws two stacked disturbance regions centred on a point. The first has an alpha that pulses on
 * a 0.6-second cycle and the second is drawn at full alpha. Both are shifted by an optional shake
 * offset along the current rotation. a(float) advances the cycle only while U() returns true, and
 * the c(boolean) override restarts it when c(true) is called while U() is false.
 */
package app.effects;

import app.control.GameAssets;
import b.a.a.q.a.b_2;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.a_2;

public class TurretDisturbance extends b_2 {

    private float time;
    /**
     * This stays 0 until setShakeOffset is called, which leaves both layers unshifted.
     */
    private float shakeOffset;
    private final com.badlogic.gdx.graphics.g2d.i disturbRegion1;
    private final com.badlogic.gdx.graphics.g2d.i disturbRegion2;

    public TurretDisturbance() {
        time = 0;
        disturbRegion1 = GameAssets.atlas.b("turret-disturb1");
        disturbRegion2 = GameAssets.atlas.b("turret-disturb2");
    }

    public float getTime() {
        return time;
    }

    @Override
    public void a(float delta) {
        if (U()) {
            time = time + delta;
            // A single subtraction wraps the time; for example 0.5 plus 0.2 becomes 0.1.
            if (time > 0.6f) {
                time -= 0.6f;
            }
        }
    }

    @Override
    public void a(a_2 batch, float parentAlpha) {
        Color color = k();
        float sx = M();
        float sy = N();
        float rot = L();
        // A shake offset moves both layers along the rotation.
        float x = R() + shakeOffset * (float) Math.cos(Math.toRadians(rot));
        float y = S() + shakeOffset * (float) Math.sin(Math.toRadians(rot));

        float disturbW = disturbRegion1.b();
        // Both layers use the first region's size, so the second region is drawn at the first
        // region's dimensions.
        float disturbH = disturbRegion1.a();
        // first layer pulses, second layer is drawn at full alpha
        double twiddle = Math.cos(2 * Math.PI * time / 0.6f);
        // The alpha factor runs from 1.0 at time 0 down to 0.4 at 0.3 s and back.
        float disturbA = color.a * parentAlpha * (0.7f + 0.3f * (float) twiddle);
        batch.a(color.r, color.g, color.b, disturbA);
        batch.a(disturbRegion1, x - disturbW / 2, y - disturbH / 2, disturbW / 2, disturbH / 2, disturbW, disturbH, sx, sy, rot);
        batch.a(color.r, color.g, color.b, color.a * parentAlpha);
        batch.a(disturbRegion2, x - disturbW / 2, y - disturbH / 2, disturbW / 2, disturbH / 2, disturbW, disturbH, sx, sy, rot);
    }

    public void setShakeOffset(float offset) {
        shakeOffset = offset;
    }

    @Override
    public void c(boolean visible) {
        // U() is read before super.c(visible) runs, so the cycle restarts only when c(true)
        // arrives while U() is still false.
        if (visible && !U()) {
            time = 0;
        }
        super.c(visible);
    }

}
