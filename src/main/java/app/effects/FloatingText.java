/*
 * Holds one text label that drifts upward and fades for three seconds after each showText call,
 * then stops being drawn. showText rebuilds the label only when the text changes, stores the
 * position clamped so the label stays inside optional bounds, and resets the age. a(float) ages
 * the text, and the batch overload uses that age for fade and rise and skips drawing once it
 * reaches three.
 */
package app.effects;

import app.bitmap.Position;
import app.control.GameAssets;
import app.widget.WrappedLabel;
import b.a.a.q.a.b_2;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.a_2;

public class FloatingText extends b_2 {

    private float offsetX;
    private float offsetY;

    private String text;
    private float age;

    private Position minBound;
    private Position maxBound;

    private WrappedLabel label;
    private float labelWidth;
    private float labelHeight;

    public FloatingText() {
        a(b.a.a.q.a.i.disabled);

        text = "";
        // Starting at the three-second limit means nothing is drawn until showText is first
        // called.
        age = 3;

        minBound = null;
        maxBound = null;

        BitmapFont font = GameAssets.skin.b("outline3-font");

        label = new WrappedLabel(font, "");
        labelWidth = label.q();
        labelHeight = label.p();
    }

    @Override
    public void a(float delta) {
        // Ageing stops once age reaches 3, overshooting by at most one delta, so an idle label's
        // age does not keep growing.
        if (age < 3) {
            age += delta;
        }
    }

    public void showText(Position screenPosition, String text) {
        if (!this.text.equals(text)) {
            this.text = text;

            BitmapFont font = GameAssets.skin.b("outline3-font");

            label = new WrappedLabel(font, text);
            labelWidth = label.q();
            labelHeight = label.p();
        }

        offsetX = screenPosition.floatX;
        offsetY = screenPosition.floatY;

        // The minimum is applied before the maximum, so the maximum wins when the bounds are
        // narrower than the label. For example, a minBound x of 0 and labelWidth 100 keep offsetX
        // at 50 or more.
        if (minBound != null) {
            offsetX = Math.max(minBound.floatX + labelWidth / 2, offsetX);
            offsetY = Math.max(minBound.floatY + labelHeight / 2, offsetY);
        }
        if (maxBound != null) {
            offsetX = Math.min(maxBound.floatX - labelWidth / 2, offsetX);
            offsetY = Math.min(maxBound.floatY - labelHeight / 2 - 50, offsetY);
        }

        age = 0;
    }

    @Override
    public void a(a_2 batch, float parentAlpha) {
        if (age >= 3) {
            return;
        }

        // fades out while rising
        float fade = (3 - age) / 3 * 0.8f + 0.2f;

        // fade is 1.0 at age 0, 0.6 at age 1.5 and approaches 0.2 near age 3, so a drawn label
        // never falls below 0.2 of the colour alpha.
        Color color = k();
        batch.a(color.r, color.g, color.b, color.a * parentAlpha * fade);

        float x = R() + offsetX;
        // The label rises 100 units over the three seconds, for example about 33 units after one
        // second.
        float y = S() + offsetY + age * 100 / 3;
        float w = M() * labelWidth;
        float h = N() * labelHeight;

        label.a(batch, x - w / 2, y - h / 2, w, h);
    }
}
