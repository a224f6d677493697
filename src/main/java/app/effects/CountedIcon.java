/*
 * Draws an icon at most 48 units high, centred in its bounds, either as is or tinted with gray
 * when not plain, and overlays corner decorations. While the timer is positive, setCount,
 * setGranularity and countdown keep a NumberDisplay showing how many granularity steps are left,
 * rounded up, together with the fraction of the current step. That badge replaces the other
 * overlays. Otherwise primaryLabel is drawn at the bottom right when primaryIndex is non-negative,
 * and secondaryIcon at the top right when secondaryIndex is non-negative. updateFlash restores the
 * label tint once fadeTimer runs out.
 */
package app.effects;

import app.widget.WrappedLabel;
import com.badlogic.gdx.graphics.Color;

/** A drawable that shows an icon, optionally grayed, with a countdown badge
 * in its corner while a count is set.
 */
public class CountedIcon extends b.a.a.q.a.j.a_2 {

  /**
   * Static and shared by all instances, so it holds a saved batch color only between the save and
   * the restore inside one draw call.
   */
  private static final Color tmpColor = new Color();

  private int primaryIndex;
  private int secondaryIndex;
  private float timer;          // greater than zero: use countdown frame
  private b.a.a.q.a.j.f icon;
  private float aspect;
  private b.a.a.q.a.j.f secondaryIcon;
  private NumberDisplay countBadge; // if timer is in use
  private float topWidth, topHeight;       // primary icon size per outer height
  private float secondaryWidth, secondaryHeight; // secondary icon size
  private float badgeWidth, badgeHeight; // countBadge size if in use
  private float granularity;    // timer granularity in seconds
  private int tickCount;        // number of granularity steps left
  private WrappedLabel primaryLabel;
  private float fadeTimer;
  private boolean plain;        // no icon tinting

  /**
   * Starts plain with no count (timer and tickCount -1) and at the icon's own size; aspect keeps
   * the width-to-height ratio used when drawing.
   */
  public CountedIcon(b.a.a.q.a.j.f icon) {
    primaryIndex = -1;
    secondaryIndex = -1;
    timer = -1;
    granularity = 1.0f;
    tickCount = -1;
    fadeTimer = 0.0f;
    plain = true;
    this.icon = icon;
    float width = icon.q();
    float height = icon.p();
    aspect = width / height;
    d(width);
    c(height);
  }

  public void setPlain(boolean plain) {
    this.plain = plain;
  }

  public b.a.a.q.a.j.f getIcon() {
    return icon;
  }

  /** Counts down the flash time and resets the tint when it runs out.
   */
  public void updateFlash(float delta) {
    if (fadeTimer > 0.0f) {
      fadeTimer -= delta;
      if (fadeTimer <= 0.0f) {
        primaryLabel.setTint(Color.e);
      }
    }
  }

  public void countdown(float delta) {
    if (timer > 0.0f) {
      // Floors at 0.0001 instead of 0, so the timer stays positive and a badge showing 1 remains
      // after the countdown passes zero; only setCount with zero or less removes the badge.
      timer = Math.max(0.0001f, timer - delta);
      updateTicks();
    }
  }

  /**
   * @param  count    negative or zero to suppress the number display
   */
  public void setCount(float count) {
    timer = count;
    updateTicks();
  }

  public void setGranularity(float value) {
    if (value <= 0.0f) {
      throw new IllegalArgumentException("granularity <= 0");
    }
    granularity = value;
    updateTicks();
  }

  @Override
  public void a(com.badlogic.gdx.graphics.g2d.a_2 batch,
      float x, float y, float width, float height) {

    // Height is capped at 48 and width follows aspect, e.g. a 64-high cell with a 2:1 icon draws
    // it 96 by 48, with 8 units above and below.
    float iconHeight = Math.min(48, height);
    float iconWidth = iconHeight * aspect;
    if (plain) {
      icon.a(batch, x + (width - iconWidth) / 2,
          y + (height - iconHeight) / 2,
          iconWidth, iconHeight);
    } else {
      Color tint = batch.k();
      CountedIcon.tmpColor.b(tint);
      // The batch color is saved before the gray drawing and restored after it, so later draws
      // keep their own tint.
      batch.a(tint.a(Color.GRAY));
      icon.a(batch, x + (width - iconWidth) / 2,
          y + (height - iconHeight) / 2,
          iconWidth, iconHeight);
      batch.a(CountedIcon.tmpColor);
    }

    if (timer > 0.0f) {
      // The badge size scales with the cell height through the ratios stored in updateTicks and
      // sits 4 units in from the bottom-right corner; returning here skips the label and the
      // secondary icon.
      float ticksHeight = height * badgeHeight;
      float ticksWidth = height * badgeWidth;
      countBadge.a(batch, x + width - ticksWidth - 4, y + 4, ticksWidth,
          ticksHeight);
      return;
    } else if (primaryIndex >= 0) {
      float outerHeight = height * topHeight;
      float outerWidth = height * topWidth;
      if (primaryIndex == 0) {
        Color color = batch.k();
        CountedIcon.tmpColor.b(color);
        batch.a(color.a(Color.GRAY));
        // The bottom offset drops from 4 to 2 when a secondary icon shares the corner.
        primaryLabel.a(batch, x + width - outerWidth - 4,
            y + (secondaryIndex >= 0 ? 2 : 4),
            outerWidth, outerHeight);
        batch.a(CountedIcon.tmpColor);
      } else {
        primaryLabel.a(batch, x + width - outerWidth - 4,
            y + (secondaryIndex >= 0 ? 2 : 4),
            outerWidth, outerHeight);
      }
    }
    if (secondaryIndex >= 0) {
      float smallHeight = height * secondaryHeight;
      float smallWidth = height * secondaryWidth;
      secondaryIcon.a(batch, x + width - smallWidth - 4,
          y + height - smallHeight - (primaryIndex >= 0 ? 2 : 4),
          smallWidth, smallHeight);
    }
  }

  /**
   * Derives the step count from timer / granularity, e.g. timer 2.5 and granularity 1 give count
   * 2.5, tickCount 3 and fraction 0.5. A count of zero or less drops the badge. A new
   * NumberDisplay is built only when the rounded count changes, and its size is stored relative to
   * this drawable's height so the draw can rescale it.
   */
  private void updateTicks() {
    int prevTickCount = tickCount;
    float count = timer / granularity;
    tickCount = (int) Math.ceil(count);
    if (tickCount <= 0) {
      countBadge = null;
      return;
    }
    if (tickCount != prevTickCount) {
      countBadge = new NumberDisplay(tickCount);
      float height = this.p();
      float width = countBadge.q();
      float ticksHeight = countBadge.p();
      badgeWidth = width / height;
      badgeHeight = ticksHeight / height;
    }
    countBadge.setFraction(count - (int) Math.floor(count));
  }
}
