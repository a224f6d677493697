/*
 * An ImageButton whose two faces each draw an atlas region with the same label over it, and whose
 * hit test accepts only points inside the circle fitted to the image. Each face stores the label's
 * offset and size as fractions of its region, so the text scales with whatever size the face is
 * drawn at.
 */
package app.track;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;

import app.control.GameAssets;
import app.widget.WrappedLabel;

/**
 * 圆形按钮
 */
public class CircleButton extends ImageButton {
    public CircleButton(String label) {
        super(new CircleButtonFace(GameAssets.atlas.b("circle-button-up-96"), label),
                new CircleButtonFace(GameAssets.atlas.b("circle-button-down-96"), label));
        a(b.a.a.q.a.i.enabled);
        g0();
    }

    /**
     * 只有落在圆内的点才算命中
     */
    @Override
    public b.a.a.q.a.b_2 a(float x, float y, boolean touchable) {
        if (touchable && P() == b.a.a.q.a.i.disabled) {
            return null;
        }
        if (!U()) {
            return null;
        }

        com.badlogic.gdx.scenes.scene2d.ui.d image = s0();
        float left = image.f0();
        float bottom = image.g0();
        float width = image.e0();
        float height = image.d0();
        // The radius is half the shorter side. A 96 by 80 image gives radius 40, so a point 30
        // right of and 30 above the centre lies about 42.4 away and misses, even though it is
        // inside the rectangle.
        float radius = Math.min(width, height) / 2f;

        float dx = x - (left + width / 2f);
        float dy = y - (bottom + height / 2f);
        // A point exactly on the rim counts as a hit.
        if (dx * dx + dy * dy <= radius * radius) {
            return this;
        }
        return null;
    }

    /**
     * 类TextureRegionDrawable
     */
    private static class CircleButtonFace extends b.a.a.q.a.j.a_2 {
        private final com.badlogic.gdx.graphics.g2d.i region;
        //居中绘制的文字
        private final WrappedLabel label;
        //文字的缩放和偏移量
        private final float labelX, labelY, labelScaleX, labelScaleY;

        public CircleButtonFace(com.badlogic.gdx.graphics.g2d.i region, String label) {
            this.region = region;

            BitmapFont font = GameAssets.skin.b("default-font");
            this.label = new WrappedLabel(font, label);
            float w = region.b();
            float h = region.a();
            float lw = this.label.q();
            float lh = this.label.p();
            // For example, a 96-wide region with a 40-wide label gives labelX (96-40)/2/96 ≈ 0.29
            // and labelScaleX ≈ 0.42; draw multiplies these by the width it is given.
            labelX = (w - lw) / 2 / w;
            labelY = (h - lh) / 2 / h;
            labelScaleX = lw / w;
            labelScaleY = lh / h;
            d(w);
            c(h);
        }

        /**
         * 在指定区域内绘制图片和文字
         */
        @Override
        public void a(com.badlogic.gdx.graphics.g2d.a_2 batch, float x, float y, float w, float h) {
            batch.a(region, x, y, w, h);
            label.a(batch, x + labelX * w, y + labelY * h, w * labelScaleX, h * labelScaleY);
        }
    }
}
