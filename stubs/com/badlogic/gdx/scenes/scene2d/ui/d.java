// Stand-in for libGDX: com.badlogic.gdx.scenes.scene2d.ui.d, the obfuscated Image: a widget that
// draws one drawable, sized by its scaling and centred. a(drawable) = setDrawable, a(scaling) =
// setScaling, f0()/g0()/e0()/d0() = image x, y, width, height (set by layout).
package com.badlogic.gdx.scenes.scene2d.ui;

import b.a.a.q.a.j.f;
import b.a.a.q.a.j.n;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.c0;

public class d extends g {
    private f drawable;
    private c0 scaling = c0.stretch;
    private float imageX, imageY, imageWidth, imageHeight;

    public d() {
    }

    public d(f drawable) {
        a(drawable);
        d(w(), z());
    }

    public d(com.badlogic.gdx.graphics.g2d.i region) {
        this(new b.a.a.q.a.j.l(region));
    }

    /** setDrawable */
    public void a(f drawable) {
        setDrawable(drawable);
    }

    public void setDrawable(f drawable) {
        if (this.drawable == drawable)
            return;
        if (drawable == null || this.drawable == null || w() != drawable.q() || z() != drawable.p()) {
            this.drawable = drawable;
            v();
        } else {
            this.drawable = drawable;
        }
    }

    /** setScaling */
    public void a(c0 scaling) {
        // A null scaling is stored here rather than refused as in libGDX, and the next layout with
        // a drawable then fails when it calls scaling.a.
        this.scaling = scaling;
        b();
    }

    @Override
    public float getPrefWidth() {
        return drawable == null ? 0 : drawable.q();
    }

    @Override
    public float getPrefHeight() {
        return drawable == null ? 0 : drawable.p();
    }

    @Override
    public float getMinWidth() {
        return 0;
    }

    @Override
    public float getMinHeight() {
        return 0;
    }

    @Override
    public void layout() {
        if (drawable == null)
            return;
        com.badlogic.gdx.math.i size = scaling.a(drawable.q(), drawable.p(), getWidth(), getHeight());
        imageWidth = size.a;
        imageHeight = size.b;
        imageX = (getWidth() - imageWidth) / 2;
        imageY = (getHeight() - imageHeight) / 2;
    }

    @Override
    public void a(com.badlogic.gdx.graphics.g2d.a_2 batch, float parentAlpha) {
        y();
        if (drawable == null)
            return;
        Color color = getColor();
        batch.a(color.r, color.g, color.b, color.a * parentAlpha);
        float x = getX(), y = getY(), scaleX = getScaleX(), scaleY = getScaleY();
        if (drawable instanceof n && (scaleX != 1 || scaleY != 1 || getRotation() != 0)) {
            ((n) drawable).a(batch, x + imageX, y + imageY, getOriginX() - imageX, getOriginY() - imageY,
                    imageWidth, imageHeight, scaleX, scaleY, getRotation());
            return;
        }
        b.a.a.q.a.j.a_2.drawDrawable(drawable, batch, x + imageX, y + imageY, imageWidth * scaleX,
                imageHeight * scaleY);
    }

    /** getImageX */
    public float f0() {
        return imageX;
    }

    /** getImageY */
    public float g0() {
        return imageY;
    }

    /** getImageWidth */
    public float e0() {
        return imageWidth;
    }

    /** getImageHeight */
    public float d0() {
        return imageHeight;
    }
}
