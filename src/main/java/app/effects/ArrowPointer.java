/*
 * Draws an arrow sprite at 80% of its atlas size, centred on a target position, clamped into a
 * rectangle and rotated by a right-angle direction, with its alpha pulsing on a 0.6-second cycle.
 * pointAt stores the target and direction, resets both timers and places the arrow. setArea
 * recomputes the rectangle and places the arrow again against the current target. The update
 * method advances the pulse and, once a positive maxTime is exceeded, stops the timer and passes
 * false to c. hide clears the direction, so the draw method renders nothing.
 */
package app.effects;

import app.bitmap.Angle;
import app.bitmap.Position;
import app.control.GameAssets;
import com.badlogic.gdx.graphics.Color;

/** A pulsing arrow placed at a target position, kept inside a bordered area,
 * that hides itself after an optional time.
 */
public class ArrowPointer extends b.a.a.q.a.b_2 {

  /**
   * Bounds for the arrow's lower-left corner, not its centre; they stay 1 to 99 until setArea
   * replaces them.
   */
  private float minX, minY, maxX, maxY;
  private final float arrowWidth, arrowHeight, maxTime;
  private Position target;
  private Angle direction;
  private float animTime;    // for the transparency animation
  /**
   * Seconds since pointAt; -1 stops the count, which happens after hide or once maxTime has
   * passed.
   */
  private float timeLeft;
  private final com.badlogic.gdx.graphics.g2d.i arrow;

  /**
   * A maxTime of zero or less is kept as given and turns off expiry; a positive one is rounded up
   * to a multiple of 0.6, so 1.0 becomes 0.6 * ceil(1.667) = 1.2.
   */
  public ArrowPointer(float maxTime) {
    minX = 1.0f;
    minY = 1.0f;
    maxX = 99.0f;
    maxY = 99.0f;
    target = null;
    direction = null;
    animTime = 0.0f;
    timeLeft = 0.0f;
    this.arrow = GameAssets.atlas.b("arrow-white-e");
    arrowWidth = arrow.b() * 0.8f;
    arrowHeight = arrow.a() * 0.8f;
    this.d(arrowWidth, arrowHeight);

    // round up to a whole number of pulses
    this.maxTime = (maxTime <= 0.0f)
        ? maxTime
        : 0.6f * (float) Math.ceil(maxTime / 0.6f);
  }

  public void pointAt(Position position, Angle angle) {
    if (position == null) throw new IllegalArgumentException();
    // The angle is truncated to an int before the test, so any value whose whole part is a
    // multiple of 90 is accepted.
    if ((int) angle.degrees % 90 != 0) {
      throw new IllegalArgumentException();
    }
    target = position;
    direction = angle;
    animTime = 0.0f;
    timeLeft = 0.0f;
    clampToTarget();
    this.c(true);
  }

  public void hide() {
    this.target = null;
    this.direction = null;
    this.c(false);
    timeLeft = -1.0f;
  }

  @Override
  public void a(float delta) {
    animTime += delta;
    if (animTime > 0.6f) animTime -= 0.6f;
    if (timeLeft >= 0.0f) {
      timeLeft += delta;
      // Expiry applies only when maxTime is positive; the pulse phase keeps advancing either way.
      if (maxTime > 0.0f && timeLeft > maxTime) {
        timeLeft = -1.0f;
        this.c(false);
      }
    }
  }

  public void setArea(float width, float height, float border) {
    minY = minX = 1 + border;
    // The upper bounds leave room for the whole arrow plus the border and a one-unit margin, e.g.
    // width 200, border 10 and arrowWidth 16 give maxX 173.
    maxX = width - border - arrowWidth - 1;
    maxY = height - border - arrowHeight - 1;
    clampToTarget();
  }

  @Override
  public void a(com.badlogic.gdx.graphics.g2d.a_2 batch, float parentAlpha) {
    if (direction != null) {
      // The alpha factor swings between 0.6 and 1.0 once per 0.6 s: 1.0 at animTime 0 and 0.6 at
      // 0.3.
      float flash = 0.8f + 0.2f * (float) Math.cos(animTime * 2.0 * Math.PI
          / 0.6f);
      Color tint = k();
      batch.a(tint.r, tint.g, tint.b,
          tint.a * parentAlpha * flash);
      float x = this.R();
      float y = this.S();
      float width = arrowWidth;
      float height = arrowHeight;
      batch.a(arrow, x, y, width / 2, height / 2, width, height, 1, 1,
          direction.degrees);
    }
  }

  /**
   * Centres the arrow on the target and clamps its corner into the bounds, e.g. target x 5 with
   * arrowWidth 20 gives -5, which is raised to minX 1. Without a target nothing moves.
   */
  private void clampToTarget() {
    if (target != null) {
      float x = target.floatX - arrowWidth / 2;
      float y = target.floatY - arrowHeight / 2;
      x = Math.max(minX, Math.min(maxX, x));
      y = Math.max(minY, Math.min(maxY, y));
      this.c(x, y);
    }
  }
}
