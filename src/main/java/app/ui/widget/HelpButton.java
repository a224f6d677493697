/*
 * An ImageButton whose centred question mark fades an aqua copy in and out on a 0.4-second cycle.
 * The circular form is fixed at 64 by 64 and accepts touches only inside the circle fitted to its
 * image area; the square form uses the default hit test. act feeds frame time to the PulseIcon,
 * which is the same object the style holds as imageUp.
 */
package app.ui.widget;

import app.control.GameAssets;

import b.a.a.q.a.b_2;
import b.a.a.q.a.i;
import b.a.a.q.a.j.a_2;
import b.a.a.q.a.j.f;
import b.a.a.q.a.j.l;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;

/*
帮助按钮，可为圆形或圆角方形，中间是闪烁的问号。
 */
public class HelpButton extends ImageButton {

    private boolean circular;

    // 闪烁的问号图标
    private PulseIcon questionIcon;


    public HelpButton() {
        this(false);
    }


    public HelpButton(boolean circular) {

        // 传参按钮样式 -> 外观
        super(createStyle(circular));

        this.circular = circular;


        if (circular) {
            this.setSize(64.0F, 64.0F);
        } else {
            g0();
        }


        // 激活态响应接触
        a(i.enabled);

        g(true);


        // 从基本按钮类获取
        questionIcon = (PulseIcon) this.t0().imageUp;

    }


    private static ImageButtonStyle createStyle(boolean circular) {

        ImageButtonStyle style = new ImageButtonStyle();

        style.imageUp = new PulseIcon();

        f up;
        f down;

        if (circular) {
            up = new l(GameAssets.atlas.b("help-circle-up"));
            down = new l(GameAssets.atlas.b("help-circle-down"));
        } else {
            up = new b.a.a.q.a.j.i(GameAssets.atlas.a("help-square-round-up"));
            down = new b.a.a.q.a.j.i(GameAssets.atlas.a("help-square-round-down"));
        }


        style.up = up;
        style.down = down;

        return style;
    }


    @Override
    public b_2 hit(float x, float y, boolean touchable) {

        if (!circular) {
            return super.hit(x, y, touchable);
        }

        // 圆形按钮只在图片的内切圆内响应
        if (touchable && this.P() == i.disabled) {
            return null;
        } else if (!this.U()) {
            return null;
        } else {
            com.badlogic.gdx.scenes.scene2d.ui.d drawable = this.s0();
            float x1 = drawable.f0();
            float y1 = drawable.g0();
            float width = drawable.e0();
            float height = drawable.d0();
            // Coordinates are shifted to the circle's centre and squared distances are compared,
            // so the rim counts as a hit. For a 64 by 64 area at (0, 0), r = 32, and a touch at
            // (50, 40) gives 18² + 8² = 388 ≤ 1024.
            float r = Math.min(width, height) / 2.0F;
            // 处理成相对圆心的坐标
            x -= x1 + width / 2.0F;
            y -= y1 + height / 2.0F;
            return x * x + y * y <= r * r ? this : null;
        }

    }


    @Override
    public void act(float delta) {
        // 动画控制
        questionIcon.advance(delta);
    }


    private static class PulseIcon extends a_2 {

        private final com.badlogic.gdx.graphics.g2d.i questionMark;
        private final com.badlogic.gdx.graphics.g2d.i questionMarkAqua;

        // 计时，周期 0.4 秒
        private float elapsed;

        // 临时调色板
        private static final Color tmpColor = new Color();


        public PulseIcon() {
            this.elapsed = 0.0F;
            this.questionMark = GameAssets.atlas.b("question-mark");
            this.questionMarkAqua = GameAssets.atlas.b("question-mark-aqua");
            this.d(200.0F);
            this.c(200.0F);
        }


        public void advance(float delta) {
            // Subtracts 0.4 until elapsed is no more than 0.4; for example, 0.35 + 0.1 = 0.45
            // becomes 0.05.
            for (this.elapsed += delta; this.elapsed > 0.4F; this.elapsed -= 0.4F) ;
        }


        @Override
        public void draw(com.badlogic.gdx.graphics.g2d.a_2 batch, float x, float y, float width, float height) {
            com.badlogic.gdx.graphics.g2d.i mark = this.questionMark;
            float size = 24.0F;
            x += (width - size) / 2;
            y += (height - size) / 2;
            batch.a(mark, x, y, size, size);
            Color origin = batch.k();
            tmpColor.b(origin);
            // 0 ~ 0.5
            float cutoff = 0.25F - (float) Math.cos(this.elapsed * Math.PI * 2.0 / 0.4F) * 0.25F;
            // 叠加 aqua 色问号
            batch.a(origin.a(1.0F, 1.0F, 1.0F, cutoff));
            batch.a(this.questionMarkAqua, x, y, size, size);
            batch.a(tmpColor);
        }
    }


}
