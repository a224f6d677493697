package app.effects;

import app.control.GameAssets;
import app.widget.ProgressBar2;

/** A stack of up to three bars (maroon, teal and red) with a base bar behind
 * the teal one.  An empty teal bar pulses.
 */
public class BarStack extends b.a.a.q.a.e {

  private final com.badlogic.gdx.scenes.scene2d.ui.d baseBar;
  private final ProgressBar2 tealBar;
  private final ProgressBar2 redBar;
  private final ProgressBar2 maroonBar;
  private float phase;
  private int mode;
  private boolean inverted;

  public BarStack() {
    d(false);
    a(b.a.a.q.a.i.disabled);
    com.badlogic.gdx.graphics.g2d.h atlas = GameAssets.atlas;
    baseBar = new com.badlogic.gdx.scenes.scene2d.ui.d(atlas.b("teal-bar-6"));
    b(baseBar);
    com.badlogic.gdx.graphics.g2d.d aqua = atlas.a("aqua-bar-6");
    maroonBar = new ProgressBar2(
        new com.badlogic.gdx.graphics.g2d.NinePatch(aqua),
        atlas.b("maroon-bar-6"));
    tealBar = new ProgressBar2(
        new com.badlogic.gdx.graphics.g2d.NinePatch(aqua),
        atlas.b("teal-bar-6"));
    redBar = new ProgressBar2(
        new com.badlogic.gdx.graphics.g2d.NinePatch(aqua),
        atlas.b("red-bar-6"));
    b(maroonBar);
    b(tealBar);
    b(redBar);
    super.f(48.0f);
    baseBar.f(48.0f);
    maroonBar.f(48.0f);
    tealBar.f(48.0f);
    redBar.f(48.0f);

    phase = 0.0f;
    mode = 2;
    baseBar.c(mode);
    maroonBar.c(mode);
    tealBar.c(mode);
    redBar.c(mode);
    baseBar.c(false);
    tealBar.c(false);
    inverted = false;
    layoutBars();
  }

  private void layoutBars() {
    // Mode 3 drops the one-unit offset. Each visible bar takes 5 units and hidden bars take none.
    // With all shown in mode 2: maroon 1, teal and base 6, red 11, height 13.
    int space = mode == 3 ? 0 : 1;
    float pos = 0.0f;
    if (maroonBar.U()) {
      maroonBar.h(pos + space);
      pos += 5.0f;
    }
    if (tealBar.U()) {
      tealBar.h(pos + space);
      // The base bar always sits at the same position as the teal bar.
      baseBar.h(pos + space);
      pos += 5.0f;
    }
    if (redBar.U()) {
      redBar.h(pos + space);
      pos += 5.0f;
    }
    super.c(pos - 2.0f);
  }

  @Override
  public void a(float delta) {
    // The pulse runs only while the teal bar is visible and empty. Phase wraps into (0, 0.4].
    if (tealBar.U() && tealBar.getValue() <= 0.0f) {
      phase += delta;
      for ( ; phase > 0.4f; phase -= 0.4f);
      float flash;
      if (inverted) {
        // Inverted alpha swings from 0 to 1 over 0.4 s.
        flash = 0.5f + 0.5f * (float) Math.cos(phase * 2.0 * Math.PI / 0.4f);
      } else {
        // Normal alpha only dips from 1 to 0.8.
        flash = 0.9f + 0.1f * (float) Math.cos(phase * 2.0 * Math.PI / 0.4f);
      }
      tealBar.a(1.0f, 1.0f, 1.0f, flash);
    }
  }

  /** Selects the mode passed to every bar.
   * @param mode  from 1 to 3; 3 also drops the one-unit offset of the bars
   */
  public void setMode(int mode) {
    if (this.mode != mode) {
      if (mode < 1 || mode > 3) {
        throw new IllegalArgumentException();
      }
      this.mode = mode;
      baseBar.c(mode);
      maroonBar.c(mode);
      tealBar.c(mode);
      redBar.c(mode);
      layoutBars();
    }
  }

  /** If set, an empty teal bar fades fully in and out instead of pulsing
   * slightly.
   */
  public void setInverted(boolean inverted) {
    this.inverted = inverted;
    if (!this.inverted) {
      tealBar.a(1.0f, 1.0f, 1.0f, 1.0f);    // turn off any pending flash
    }
  }

  /** Shows or hides the teal bar together with its base bar.
   */
  public void setTealVisible(boolean visible) {
    if (tealBar.U() != visible) {
      // The base bar is shown and hidden together with the teal bar.
      tealBar.c(visible);
      baseBar.c(visible);
      layoutBars();
    }
  }

  public float getTealValue() {
    return tealBar.getValue();
  }

  public void setRedVisible(boolean visible) {
    if (redBar.U() != visible) {
      redBar.c(visible);
      layoutBars();
    }
  }

  public float getMaroonValue() {
    return maroonBar.getValue();
  }

  public void setMaroonVisible(boolean visible) {
    if (maroonBar.U() != visible) {
      maroonBar.c(visible);
      layoutBars();
    }
  }

  public void setTealLevel(float level) {
    if (level <= 0.0f) {
      // if just empty, start flash!
      if (tealBar.getValue() > 0.0f) {
        // Phase restarts only when the bar goes from positive to empty, so setting empty again
        // does not restart the pulse.
        phase = 0.0f;
      }
    } else {
      // Any positive level brings back full opacity and ends the pulse.
      tealBar.a(1.0f, 1.0f, 1.0f, 1.0f);
    }
    tealBar.setValue(level);
  }

  public void setTealFill(float fill) {
    tealBar.setMax(fill);
  }

  public void setRedFill(float fill) {
    redBar.setMax(fill);
  }

  public void setMaroonFill(float fill) {
    maroonBar.setMax(fill);
  }

  public void setRedLevel(float level) {
    redBar.setValue(level);
  }

  public void setMaroonLevel(float level) {
    maroonBar.setValue(level);
  }
}
