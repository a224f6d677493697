/*
 * Shows a number as a scaled text label centred on the actor's position, rebuilding the label only
 * when the rounded-up, non-negative value changes. decrease lets the float value fall by
 * fractions, and draw uses the gap between the shown integer and the real value to shrink the
 * label, so it pulses as the count drops. Highlighting enlarges it by half.
 */
package app.effects;

import app.control.GameAssets;
import game.unit.Highlightable;
import app.widget.WrappedLabel;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;

public class CountLabel extends Actor implements Highlightable {

    private WrappedLabel label;
    private float labelWidth;
    private float labelHeight;
    private boolean clampToZero = false;

    private boolean enlarged = false;

    private float value;
    private int shownValue;

    public CountLabel(float initialValue) {
        setTouchable(Touchable.disabled);
        this.value = initialValue;
        // -1 never equals a computed value, which is at least 0, so the first refreshLabel always
        // builds the label.
        shownValue = -1;
        refreshLabel();
    }

    private void refreshLabel() {
        // Rounds up and clamps at zero: 2.3 shows 3, 0.0001 shows 1, -4 shows 0. A shown 0 drops
        // the label, so draw paints nothing.
        int intVal = Math.max(0, (int) Math.ceil(this.value));
        if (shownValue == intVal) return;
        shownValue = intVal;
        if (shownValue == 0) {
            label = null;
        } else {
            BitmapFont bitmapFont = GameAssets.skin.b("outline5-font");
            label = new WrappedLabel(bitmapFont, "" + shownValue);
            labelWidth = label.q() * 0.6f;
            labelHeight = label.p() * 0.6f;
        }
    }

    public float getValue() {
        return this.value;
    }

    @Override
    public void draw(Batch batch, float alpha) {
        // Sizing below assumes an unrotated actor; any nonzero rotation throws here.
        if (getRotation() != 0) throw new IllegalStateException("rotation changed");
        if (label != null) {
            Color c = getColor();
            batch.setColor(c.r, c.g, c.b, c.a * alpha);
            float x = getX();
            float y = getY();
            // While a label exists, shownValue minus value lies in [0,1), so this factor runs from
            // 0 to under 0.5. At value 2.5 (shown 3) it is 0.5·sin(π/4)≈0.35, shrinking the 1.1
            // multiplier to about 0.75.
            float scaleAnim = 0.5f * (float) Math.sin((shownValue - value) * Math.PI / 2);
            float size = (1.1f - scaleAnim) * getScaleX() * labelWidth;
            float size1 = (1.1f - scaleAnim) * getScaleY() * labelHeight;
            if (enlarged) {
                size *= 1.5f;
                size1 *= 1.5f;
            }
            label.a(batch, x - size / 2, y - size1 / 2, size, size1);
        }
    }

    @Override
    public void setHighlighted(boolean active) {
        enlarged = active;
    }

    public boolean isEmpty() {
        return value <= 0;
    }

    public void setClampToZero(boolean clamp) {
        clampToZero = clamp;
    }

    public void decrease(float val) {
        if (value > 0) {
            // unless clamping to zero, a small positive remainder is kept
            value = Math.max(clampToZero ? 0f : 0.0001f, value - val);
            refreshLabel();
        }
    }

    public void setValue(float f) {
        this.value = f;
        refreshLabel();
    }
}
