/*
 * Square-styled ImageButton holding a 24 by 24 question mark, showing its pressed look when
 * checked, with a touch area that reaches past each edge.
 */
package app.ui.widget;

import app.control.GameAssets;
import app.track.ButtonStyles;

import b.a.a.q.a.b_2;
import b.a.a.q.a.i;
import b.a.a.q.a.j.a_2;
import b.a.a.q.a.j.l;

import com.badlogic.gdx.graphics.g2d.h;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;

public class QuestionButton extends ImageButton {

    public QuestionButton() {

        // 传参问号按钮样式
        super(createStyle());

        g(false);

    }

    private static ImageButtonStyle createStyle() {
        h.b_2 image = GameAssets.atlas.b("question-mark");
        a_2 imageWidget = new l(image);
        imageWidget.d(24);
        imageWidget.c(24);
        ImageButtonStyle style = new ImageButtonStyle(ButtonStyles.squareButtonStyle());
        style.checked = style.down;
        style.imageUp = imageWidget;
        return style;
    }


    @Override
    public b_2 hit(float x, float y, boolean touchable) {

        // 点击范围向四周扩展 5 像素

        b_2 result = super.hit(x, y, touchable);

        if (result != null) {
            return result;
        }

        boolean enabled = P() == i.enabled;

        if (touchable && !enabled) {
            return null;
        }

        if (!this.U()) {
            return null;
        } else {
            // This margin is tested only after the normal hit test fails; with a Q() of 40, x from
            // -5 up to, but not including, 45 counts.
            return x >= -5.0F && x < this.Q() + 5.0F && y >= -5.0F && y < this.G() + 5.0F ? this : null;
        }

    }

}
