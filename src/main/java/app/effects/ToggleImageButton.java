/*
 * Extends ImageButton with a CountedIcon as imageUp and swaps the style's up and checked drawables
 * between lazily loaded atlas variants, according to locked, selectable, pressed and iconScale.
 * Each setter picks the up drawable again through chooseUp and, through updateFrame, leaves the
 * icon plain only when the button is unlocked, selectable and at full scale. While pressed, the
 * update method cycles pressTimer over 0.6 seconds, so the glow variants show in the first 0.3 of
 * each cycle. Hit testing refuses touches on hidden or locked buttons and otherwise accepts a
 * 5-unit margin around the bounds.
 */
package app.effects;

import app.control.GameAssets;
import app.widget.NinePatchWidget;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;

/** Image button whose background depends on whether it is selectable,
 * locked or glowing; an icon scale below one shows a ring instead.
 */
public class ToggleImageButton extends ImageButton {

  private CountedIcon frame;
  private boolean selectable;
  private boolean pressed;           // shows the glowing backgrounds
  private float pressTimer;          // glow animation time
  private boolean hidden;            // do not draw or hit
  private boolean locked;
  private float iconScale;           // below 1 the ring backgrounds are used
  private b.a.a.q.a.j.f upImage;     // normal appearance
  private b.a.a.q.a.j.f glowUp;      // brighter appearance
  private b.a.a.q.a.j.f hollowUp;    // hollow appearance
  private b.a.a.q.a.j.f hollowGlow;  // hollow glowing appearance
  private NinePatchWidget ringHollow; // ring image
  private NinePatchWidget ringGlow;  // glowing ring image
  private b.a.a.q.a.j.f checkedImage; // checked appearance
  private b.a.a.q.a.j.f glowDown;    // glowing checked appearance
  private b.a.a.q.a.j.f fadeImage;   // for locked buttons

  /**
   * The style is built in a static helper because super must come first; the default up, checked
   * and imageUp values are then kept so chooseUp and updateFrame can return to them.
   */
  public ToggleImageButton(CountedIcon icon) {
    super(createStyle(icon));
    pressed = false;
    pressTimer = 0.0f;
    selectable = true;
    hidden = false;
    locked = false;
    iconScale = 1.0f;
    // The cast holds because createStyle stored the CountedIcon as imageUp.
    frame = (CountedIcon) this.t0().imageUp;
    upImage = this.t0().up;
    glowUp = null;
    hollowUp = null;
    hollowGlow = null;
    ringHollow = null;
    ringGlow = null;
    checkedImage = this.t0().checked;
    glowDown = null;
    g(true);
    g0();
  }

  public ToggleImageButton(com.badlogic.gdx.graphics.g2d.i image) {
    this(new CountedIcon(new b.a.a.q.a.j.l(image)));
  }

  private static ImageButtonStyle createStyle(CountedIcon imageUp) {
    // The icon is sized 89 by 64 before it becomes imageUp; checked reuses the down drawable.
    imageUp.d(89.0f);
    imageUp.c(64.0f);
    ImageButtonStyle s = new ImageButtonStyle();
    s.imageUp = imageUp;
    s.up = new b.a.a.q.a.j.i(
        GameAssets.atlas.a("tall-square-round"));
    s.down = new b.a.a.q.a.j.i(
        GameAssets.atlas.a("tall-square-round-down"));
    s.checked = s.down;
    return s;
  }

  /**
   * Each background variant is loaded from the atlas only on first use and then reused.
   */
  private b.a.a.q.a.j.f getFadeImage() {
    if (fadeImage == null) {
      fadeImage = new b.a.a.q.a.j.i(
          GameAssets.atlas.a("tall-square-round-fade"));
    }
    return fadeImage;
  }

  public void setLocked(boolean locked) {
    if (this.locked == locked) return;
    this.locked = locked;
    t0().up = chooseUp();
    updateFrame();
  }

  public void setIconScale(float scale) {
    // The ring alpha follows the scale, e.g. 0.5 draws the ring at half alpha, and any scale below
    // 1 also switches to the ring backgrounds.
    iconScale = scale;
    getRingHollow().setAlpha(scale);
    getRingGlow().setAlpha(scale);
    t0().up = chooseUp();
    updateFrame();
  }

  private b.a.a.q.a.j.f getGlowUp() {
    if (glowUp == null) {
      glowUp = new b.a.a.q.a.j.i(
          GameAssets.atlas.a("tall-square-round-g"));
    }
    return glowUp;
  }

  private b.a.a.q.a.j.f getHollowImage() {
    if (hollowUp == null) {
      hollowUp = new b.a.a.q.a.j.i(
          GameAssets.atlas.a("tall-square-round-hollow"));
    }
    return hollowUp;
  }

  private b.a.a.q.a.j.f getHollowGlowImage() {
    if (hollowGlow == null) {
      hollowGlow = new b.a.a.q.a.j.i(
          GameAssets.atlas.a("tall-square-round-g-hollow"));
    }
    return hollowGlow;
  }

  private NinePatchWidget getRingHollow() {
    if (ringHollow == null) {
      ringHollow = new NinePatchWidget(
          GameAssets.atlas.b("tall-square-round-hollow"),
          GameAssets.atlas.b("tall-square-round-empty"));
    }
    return ringHollow;
  }

  private NinePatchWidget getRingGlow() {
    if (ringGlow == null) {
      ringGlow = new NinePatchWidget(
          GameAssets.atlas.b("tall-square-round-g-hollow"),
          GameAssets.atlas.b("tall-square-round-g-empty"));
    }
    return ringGlow;
  }

  private b.a.a.q.a.j.f getGlowDown() {
    if (glowDown == null) {
      glowDown = new b.a.a.q.a.j.i(
          GameAssets.atlas.a("tall-square-round-g-down"));
    }
    return glowDown;
  }

  private b.a.a.q.a.j.f chooseChecked() {
    return pressed && pressTimer < 0.3f ? getGlowDown() : checkedImage;
  }

  /**
   * Locked takes priority over everything. Otherwise the glow variants apply in the first 0.3 s of
   * each press cycle, the ring variants when iconScale is below 1, and the hollow variants when
   * the button is not selectable.
   */
  private b.a.a.q.a.j.f chooseUp() {
    if (locked) {
      return getFadeImage();
    } else if (pressed && pressTimer < 0.3f) {
      if (iconScale < 1.0f) {
        return getRingGlow();
      } else {
        return selectable ? getGlowUp() : getHollowGlowImage();
      }
    } else {
      if (iconScale < 1.0f) {
        return getRingHollow();
      } else {
        return selectable ? upImage : getHollowImage();
      }
    }
  }

  private void updateFrame() {
    // Any button that is locked, not selectable or below full scale draws its icon grayed.
    frame.setPlain(iconScale >= 1.0f && selectable && !locked);
  }

  public void setSelectable(boolean selectable) {
    if (this.selectable != selectable) {
      this.selectable = selectable;
      t0().up = chooseUp();
      updateFrame();
    }
  }

  public void countdownFrame(float delta) {
    frame.countdown(delta);
  }

  public void setFrameCount(float count) {
    frame.setCount(count);
  }

  public void setFrameGranularity(float granularity) {
    frame.setGranularity(granularity);
  }

  @Override
  public b.a.a.q.a.b_2 a(float x, float y, boolean touchable) {
    // Hidden or locked buttons never take touches, but queries that ignore touchability still
    // reach the normal test.
    if ((hidden || locked) && touchable) return null;
    b.a.a.q.a.b_2 r = super.a(x, y, touchable);
    if (r != null) return r;
    if (touchable && P() != b.a.a.q.a.i.enabled) return null;
    if (!U()) return null;
    // A point up to 5 units outside the bounds still counts as a hit, e.g. on an 89-wide button x
    // = -4 hits and x = 94 does not.
    return x >= -5 && x < this.Q()+5 && y >= -5 && y < G()+5 ? this : null;
  }

  @Override
  public void a(float delta) {
    super.a(delta);
    frame.updateFlash(delta);
    if (pressed) {
      pressTimer += delta;
      // A single subtraction keeps pressTimer within the 0.6 s cycle; with the 0.3 threshold in
      // chooseUp and chooseChecked, the glow blinks on and off each cycle.
      if (pressTimer > 0.6f) pressTimer -= 0.6f;
      t0().up = chooseUp();
      t0().checked = chooseChecked();
    }
  }

  @Override
  public void a(com.badlogic.gdx.graphics.g2d.a_2 batch, float parentAlpha) {
    // Hidden buttons skip drawing entirely.
    if (hidden) return;
    super.a(batch, parentAlpha);
  }

  public boolean isSelectable() {
    return selectable;
  }

  public CountedIcon getFrame() {
    return frame;
  }
}
