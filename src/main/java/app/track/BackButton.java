/*
 * Builds an image button whose style copies the shared square button style, reuses its down look
 * for the checked state and shows the atlas region "return" as the up image. Its hit test first
 * asks the superclass and only then accepts points in a 5-unit margin around the bounds.
 */
package app.track;

import app.control.GameAssets;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;

public class BackButton extends ImageButton {

    public BackButton() {
        super (createStyle());
        g (true);
    }

    static private ImageButtonStyle createStyle()
    {
        com.badlogic.gdx.graphics.g2d.h atlas = GameAssets.atlas;

        com.badlogic.gdx.graphics.g2d.h.b_2 checkmark = atlas.b ("return");
        b.a.a.q.a.j.l image = new b.a.a.q.a.j.l (checkmark);
        image.d (24);
        image.c (24);

        ImageButtonStyle style = new ImageButtonStyle (ButtonStyles.squareButtonStyle());

        // checked styles
        style.checked = style.down;

        style.imageUp = image;
        return style;
    }

    // Hit test with the touch area widened by 5 units on every side
    @Override
    public b.a.a.q.a.b_2 a (float x, float y, boolean touchable) {
        b.a.a.q.a.b_2 hit = super.a (x, y, touchable);
        if (hit != null) return hit;

        if (touchable && P() != b.a.a.q.a.i.enabled) {
            return null;
        }
        if (!U()) {
            return null;
        }
        // For example, with Q() at 40 a point at x = 44 still hits but x = 45 does not, because
        // the upper edge is exclusive.
        return x >= -5 && x < Q () + 5 && y >= -5 && y < G () + 5 ? this : null;
    }
}
