/*
 * Draws the cross-wire atlas image centred on the actor position while pulsing is on, with its
 * alpha following a cosine that repeats every 0.4 seconds, and draws nothing while pulsing is off.
 * The update method advances the phase only while pulsing. The draw method throws
 * IllegalStateException unless L() returns 0.
 */
package app.effects;

import app.control.GameAssets;
import com.badlogic.gdx.graphics.Color;

/** A cross image whose alpha pulses while pulsing is switched on.  It must
 * not be rotated.
 */
public class PulseImage extends b.a.a.q.a.b_2 {

  private com.badlogic.gdx.graphics.g2d.i image;
  private boolean pulsing;
  private final float period;
  private float phase;

  public PulseImage() {
    a(b.a.a.q.a.i.disabled);
    image = GameAssets.atlas.b("cross-wire");
    this.d(image.b(), image.a());
    pulsing = false;
    period = 0.4f;
    phase = 0.0f;
  }

  @Override
  public void a(float delta) {
    if (pulsing) {
      for (phase += delta; phase > period; phase -= period);
    }
  }

  @Override
  public void a(com.badlogic.gdx.graphics.g2d.a_2 batch, float parentAlpha) {
    if (!(L() == 0.0f)) {
      throw new IllegalStateException("rotation changed");
    }
    if (pulsing) {
      // The curve spans 0 to 1.2 and is clamped to 0..1, so the cross is fully opaque for part of
      // each cycle; at a quarter period (phase 0.1) alpha is 0.6.
      float curve = 0.6f * (float) Math.cos(phase * 2.0 * Math.PI / period)
          + 0.6f;
      float flash = Math.max(0.0f, Math.min(1.0f, curve));
      Color tint = k();
      batch.a(tint.r, tint.g, tint.b,
          tint.a * parentAlpha * flash);
      float x = R();
      float y = S();
      float width = Q();
      float height = G();
      float sx = M();
      float sy = N();
      batch.a(image, x - width / 2, y - height / 2, width / 2, height / 2,
          width, height, sx, sy, 0.0f);
    }
  }

  public void setPulsing(boolean pulsing) {
    this.pulsing = pulsing;
  }
}
