/*
 * A timed game effect that shows a signed revenue amount rising from a position and fading over
 * 1.5 seconds. The constructor formats and measures the label once. tick advances the age it
 * shares with the inner RevenueDrawable and reports done at 1.5 seconds. The drawable uses that
 * age for its fade and rise, and triples its size while highlighted.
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

public class RevenueText extends GameEffect implements Highlightable {

    private final b_2 drawable;

    private WrappedLabel label;
    private float labelWidth;
    private float labelHeight;

    private float offsetX;
    private float offsetY;

    private float age;

    private boolean enlarged = false;

    public RevenueText(Position position, int revenue) {
        super("Revenue");

        BitmapFont font = GameAssets.skin.b("outline4-font");

        // A plus sign is added for zero and positive values, while negatives keep the int's own
        // minus: 25 shows "+25", 0 shows "+0" and -10 shows "-10".
        label = new WrappedLabel(font, (revenue >= 0 ? "+" : "") + revenue);
        labelWidth = label.q();
        labelHeight = label.p();

        offsetX = position.floatX;
        offsetY = position.floatY;

        age = 0;

        drawable = new RevenueDrawable();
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
        age += delta;
        // This uses the same 1.5-second limit as the draw check, so drawing stops when tick
        // reports done.
        return age >= 1.5f;
    }

    private class RevenueDrawable extends b_2 {

        public RevenueDrawable() {
            a(b.a.a.q.a.i.disabled);
        }

        @Override
        public void a(a_2 batch, float parentAlpha) {
            if (age >= 1.5f) {
                return;
            }

            // fades out while rising
            float fade = (1.5f - age) / 1.5f * 0.8f + 0.2f;

            // fade is 1.0 at age 0, 0.6 at age 0.75 and nears 0.2 at age 1.5.
            Color color = k();
            batch.a(color.r, color.g, color.b, color.a * parentAlpha * fade);

            float x = R() + offsetX;
            // The label rises 70 units over 1.5 seconds, so it is 35 units up at age 0.75.
            float y = S() + offsetY + age * 70 / 1.5f;
            float w = M() * labelWidth;
            float h = N() * labelHeight;

            if (enlarged) {
                w *= 3;
                h *= 3;
            }

            label.a(batch, x - w / 2, y - h / 2, w, h);
        }
    }
}
