/*
 * Draws an aligned drawable inside a padded background and reports that padded size as w() and
 * z(). The padding is read once, from the black background's t, u, r and s values. Z() fits the
 * drawable into the padded area and stores its draw size and offsets, and the draw method only
 * reuses the values from the last Z() call. The update method a(delta) hands its delta to
 * drawables that implement FloatCallback and runs the background flash cycle.
 */
package app.track;

import app.control.GameAssets;
import b.a.a.q.a.j.f;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.c0;

public class Banner extends com.badlogic.gdx.scenes.scene2d.ui.g {
    private c0 scaling;
    private f drawable;
    private float drawWidth, drawHeight;
    private float offsetX, offsetY;
    private int align = Align.center;
    private final f blackBackground;
    private final f greyBackground;
    private f background;
    private final float padTop, padLeft, padBottom, padRight;
    /**
     * Seconds of flashing left; while this is positive, a(delta) alternates the background.
     */
    private float flashTimer;
    /**
     * Position within the current 0.6-second flash period.
     */
    private float flashTime;

    public Banner () {
        this(null);
    }

    public Banner (f drawable) {
        this(drawable, c0.none, Align.center);
    }

    public Banner (f drawable, c0 scaling, int align) {
        setDrawable(drawable);
        this.scaling = scaling;
        this.align = align;

        com.badlogic.gdx.graphics.g2d.h atlas = GameAssets.atlas;

        blackBackground = new b.a.a.q.a.j.i(atlas.a ("banner-black-bg"));
        greyBackground = new b.a.a.q.a.j.i(atlas.a ("banner-grey-bg"));

        background = blackBackground;

        padBottom = background.t();
        padTop = background.u();
        padLeft = background.r();
        padRight = background.s();

        d (w(), z());
    }

    @Override
    public void Z () {
        f drawable = this.drawable;

        // With no drawable, the stored draw size and offsets keep their last values, and the draw
        // method skips everything anyway.
        if (drawable == null) return;

        float regionWidth = drawable.q();
        float regionHeight = drawable.p();

        float availWidth = Q() - padLeft - padRight;
        float availHeight = G() - padBottom - padTop;

        com.badlogic.gdx.math.i size = scaling.a(regionWidth, regionHeight, availWidth, availHeight);
        drawWidth = size.a;
        drawHeight = size.b;

        // alignment flags: 8 left, 16 right, 2 top, 4 bottom
        if ((align & Align.left) != 0)
            offsetX = 0;
        else if ((align & Align.right) != 0)
            offsetX = (int)(availWidth - drawWidth);
        else
            offsetX = (int)((availWidth - drawWidth) / 2);

        if ((align & Align.top) != 0)
            offsetY = (int)(availHeight - drawHeight);
        else if ((align & Align.bottom) != 0)
            offsetY = 0;
        else
            offsetY = (int)((availHeight - drawHeight) / 2);

        // Offsets are first worked out inside the padded area, then shifted by the left and bottom
        // padding; e.g. availWidth 100 and drawWidth 61, centred, give (int) 19.5 = 19, plus
        // padLeft.
        offsetX += padLeft;
        offsetY += padBottom;
    }

    @Override
    public void a (float delta)
    {
        super.a (delta);

        f backImage = background;

        // Drawables that implement FloatCallback get the same delta on each call.
        if (drawable instanceof FloatCallback) {
            FloatCallback callback = ((FloatCallback) drawable);
            callback.accept (delta);
        }

        if (flashTimer > 0) {
            flashTimer -= delta;

            // When the timer crosses zero, the background goes back to black and flashing stops.
            if (flashTimer <= 0)
                backImage = blackBackground;
            else
            {
                flashTime += delta;

                // The period is 0.6 seconds: grey while flashTime is below 0.3, black for the
                // rest; e.g. flashTime 0.65 wraps to 0.05 and shows grey.
                if (flashTime > 0.5f + 0.1f)
                    flashTime -= 0.5f + 0.1f;

                if (flashTime < 0.3f)
                    backImage = greyBackground;
                else
                    backImage = blackBackground;
            }

            // background is reassigned only while a flash runs, so otherwise it keeps its last
            // value.
            background = backImage;
        }
    }

    /** Sets the image drawable and adjusts the prefered size of the image to the actual size of the drawable. */
    public void setDrawable (f drawable) {
        // v() runs only when the drawable actually changes and is either being cleared or has a
        // padded size that differs from w() and z() of the current one.
        if (this.drawable == drawable) return;
        if (drawable == null || w() != drawable.q() + padLeft + padRight
                || z() != drawable.p() + padBottom + padTop)
            v();
        this.drawable = drawable;
    }

    @Override
    public void a (com.badlogic.gdx.graphics.g2d.a_2 batch, float parentAlpha) {
        y();
        Color color = k();
        // Tint alpha is multiplied by the parent alpha.
        batch.a (color.r, color.g, color.b, color.a * parentAlpha);
        float x = R();
        float y = S();
        float width = Q();
        float height = G();

        if (drawable != null)
        {
            // The background stretches over the full bounds, and the drawable sits at the offsets
            // and size from the last Z(); with no drawable not even the background is drawn.
            background.a(batch, x, y, width, height);
            drawable.a(batch, x + offsetX, y + offsetY, drawWidth, drawHeight);
        }
    }

    @Override
    public float p () {
        return 0;
    }

    @Override
    public float q () {
        return 0;
    }

    @Override
    public float w () {
        final f currentDrawable = drawable;
        // Padded width of the drawable, or 0 when there is none; setDrawable compares against this
        // when deciding whether to call v().
        return currentDrawable != null ? currentDrawable.q() + padLeft + padRight : 0;
    }

    @Override
    public float z () {
        final f currentDrawable = drawable;
        return currentDrawable != null ? currentDrawable.p() + padBottom + padTop : 0;
    }

}
