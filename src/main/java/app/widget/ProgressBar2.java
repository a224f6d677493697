/*
 * Draws a horizontal progress bar as a nine-patch frame with a fill region whose width follows
 * value / maxValue. setValue and setMax recompute the fill through updateFill, Z() recomputes the
 * inner size after layout, and a(Batch, float) draws the frame and then the fill inside the
 * insets.
 */
package app.widget;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Progress bar drawn as a nine-patch background with a fill region that is cut to the current value.
 */
public class ProgressBar2 extends com.badlogic.gdx.scenes.scene2d.ui.g {
    private final NinePatch background;
    private final TextureRegion fillRegion;

    /**
     * Nine-patch insets are read once in the constructor; they offset the fill when drawing and
     * pad w() and z().
     */
    private final float bottom, top, left, right;

    private float availableWidth, availableHeight;
    private float fillWidth;
    private float maxValue, value;

    /**
     * Pixel size of the fill region as passed in, kept because fillRegion itself is cut to the
     * current value.
     */
    private final int regionWidth, regionHeight;

    public ProgressBar2(NinePatch background, TextureRegion fillRegion) {
        this.background = background;
        this.bottom = background.a();
        this.top = background.h();
        this.left = background.b();
        this.right = background.g();
        this.fillRegion = new TextureRegion(fillRegion);
        this.regionWidth = fillRegion.b();
        this.regionHeight = fillRegion.a();
        maxValue = 100;
        value = 0;
        // availableWidth is still 0 here, so fillWidth stays 0 until Z() computes the inner size.
        updateFill();
        d(w(), z());
    }

    private void updateFill() {
        // The value is clamped to [0, maxValue] only for this ratio, and getValue still returns
        // the raw value. Example: maxValue 100, value 37.4 and regionWidth 50 give 0.374, then
        // round(18.7) = 19 pixels, and fillWidth = availableWidth * 19 / 50.
        final float percent = Math.min(maxValue, Math.max(0, value)) / maxValue;
        final int realwidth = Math.round(regionWidth * percent);
        fillRegion.a(realwidth);
        fillWidth = availableWidth * ((float) realwidth / regionWidth);
    }

    @Override
    public void Z() {
        availableWidth = Math.max(0, Q() - left - right);
        availableHeight = Math.max(0, G() - top - bottom);
        // Recomputed from fillRegion.b() against regionWidth, so the current fill ratio carries
        // over to the new inner width without calling updateFill.
        fillWidth = availableWidth * ((float) fillRegion.b() / regionWidth);
    }

    @Override
    public void a(Batch batch, float parentAlpha) {
        y();
        final Color c = this.k();
        batch.setColor(c.r, c.g, c.b, c.a * parentAlpha);
        final float x = R();
        final float y = S();
        final float width = Q();
        final float height = G();
        background.draw(batch, x, y, width, height);
        final float startX = x + left;
        final float startY = y + bottom;
        batch.draw(fillRegion, startX, startY, fillWidth, availableHeight);
    }

    public float getValue() {
        return value;
    }

    public void setMax(float max) {
        if (maxValue == max)
            return;
        // Rejecting zero or negative values keeps the division in updateFill finite.
        if (max <= 0)
            throw new IllegalArgumentException();
        this.maxValue = max;
        updateFill();
    }

    public void setValue(float value) {
        if (this.value == value)
            return;
        this.value = value;
        updateFill();
    }

    @Override
    public float p() {
        return 0;
    }

    @Override
    public float q() {
        return 0;
    }

    @Override
    public float w() {
        return regionWidth + left + right;
    }

    @Override
    public float z() {
        return regionHeight + bottom + top;
    }
}
