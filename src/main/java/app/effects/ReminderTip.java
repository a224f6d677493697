/*
 * A timed game effect that shows a text tip rising and fading for three seconds near a position.
 * The constructor measures the label and clamps its offset once so the label stays inside the
 * given bounds. tick advances the age, and getVisual returns the inner TipDrawable, which reads
 * that same age, offset and label each time it draws. While highlighted, the drawn size is
 * tripled.
 */
package app.effects;

import app.bitmap.Position;
import app.control.GameAssets;
import app.control.GameEffect;
import game.unit.Highlightable;
import app.widget.WrappedLabel;
import b.a.a.q.a.b_2;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.a_2;

public class ReminderTip extends GameEffect implements Highlightable {

    private final b_2 drawable;

    private WrappedLabel label;
    private float labelWidth;
    private float labelHeight;

    private float offsetX;
    private float offsetY;

    private float age;

    private boolean enlarged = false;

    public ReminderTip(Position position, String text, Position minBound, Position maxBound) {
        super("RemindingTip");

        BitmapFont font = GameAssets.skin.b("outline3-font");

        label = new WrappedLabel(font, text);
        labelWidth = label.q();
        labelHeight = label.p();

        offsetX = position.floatX;
        offsetY = position.floatY;

        // keep the label inside the given bounds
        if (minBound != null) {
            offsetX = Math.max(minBound.floatX + labelWidth / 2, offsetX);
            offsetY = Math.max(minBound.floatY + labelHeight / 2, offsetY);
        }
        if (maxBound != null) {
            offsetX = Math.min(maxBound.floatX - labelWidth / 2, offsetX);
            // The extra 50 keeps the centre further below the upper bound. For example, maxBound y
            // 600 and labelHeight 40 cap offsetY at 530.
            offsetY = Math.min(maxBound.floatY - labelHeight / 2 - 50, offsetY);
        }

        age = 0;

        drawable = new TipDrawable();
    }

    @Override
    public b_2 getVisual() {
        return drawable;
    }

    @Override
    public void setHighlighted(boolean enabled) {
        enlarged = enabled;
    }

    @Override
    public int getStacks() {
        return 0;
    }

    @Override
    public boolean tick(float delta) {
        // tick reports done at the same three-second limit at which the drawable stops drawing.
        age += delta;
        return age >= 3;
    }

    /**
     * As a non-static inner class, it reads the enclosing tip's age, label, offsets and enlarged
     * flag directly, so changes made through tick or setHighlighted show up on the next draw.
     */
    private class TipDrawable extends b_2 {

        public TipDrawable() {
            a(b.a.a.q.a.i.disabled);
        }

        @Override
        public void a(a_2 batch, float parentAlpha) {
            if (age >= 3) {
                return;
            }

            // fades out while rising
            float fade = (3 - age) / 3 * 0.8f + 0.2f;

            // As with the other rising texts, fade runs from 1.0 at age 0 to just above 0.2 at age
            // 3; at age 1.5 it is 0.6.
            Color color = k();
            batch.a(color.r, color.g, color.b, color.a * parentAlpha * fade);

            float x = R() + offsetX;
            float y = S() + offsetY + age * 100 / 3;
            float w = M() * labelWidth;
            float h = N() * labelHeight;

            // The drawn size is tripled around the same centre, because the position below
            // subtracts half of the enlarged width and height.
            if (enlarged) {
                w *= 3;
                h *= 3;
            }

            label.a(batch, x - w / 2, y - h / 2, w, h);
        }
    }
}
