// Stand-in for libGDX: com.badlogic.gdx.graphics.g2d.BitmapFont. Text is measured and drawn with a
// java.awt.Font: the TTF file it is made from (FreeTypeFontGenerator), or a plain default font.
// Members as the project calls them: q() = getDescent, s()/t() = getScaleX/Y, p() = getData
// (whose a(sx, sy) = setScale), a() = dispose.
package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.graphics.Color;
import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

public class BitmapFont implements com.badlogic.gdx.utils.h {
    private static final FontRenderContext CONTEXT = new FontRenderContext(null, true, true);

    /** The font's settings; a(sx, sy) = setScale. */
    public static class BitmapFontData {
        public float scaleX = 1, scaleY = 1;

        public void setScale(float scaleX, float scaleY) {
            this.scaleX = scaleX;
            this.scaleY = scaleY;
        }

        /** setScale */
        public void a(float scaleX, float scaleY) {
            setScale(scaleX, scaleY);
        }
    }

    private final Font font;
    private final BitmapFontData data = new BitmapFontData();
    private final Color color = new Color(1, 1, 1, 1);

    /** A plain default font, 15 pixels. */
    public BitmapFont() {
        this(new Font(Font.SANS_SERIF, Font.PLAIN, 15));
    }

    public BitmapFont(Font font) {
        this.font = font;
    }

    /** The java.awt font at the current scale. */
    public Font getAwtFont() {
        return font.deriveFont(AffineTransform.getScaleInstance(data.scaleX, data.scaleY));
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color tint) {
        color.b(tint);
    }

    /** Height of a capital letter, at the current scale. */
    public float getCapHeight() {
        Rectangle2D bounds = font.createGlyphVector(CONTEXT, "H").getVisualBounds();
        return (float) bounds.getHeight() * data.scaleY;
    }

    /** The descent below the baseline, negative as in libGDX. */
    public float getDescent() {
        return -font.getLineMetrics("Hg", CONTEXT).getDescent() * data.scaleY;
    }

    public float getLineHeight() {
        return font.getLineMetrics("Hg", CONTEXT).getHeight() * data.scaleY;
    }

    /** Width of the text in one line, at the current scale. */
    public float measureWidth(CharSequence text) {
        if (text == null || text.length() == 0)
            return 0;
        return new java.awt.font.TextLayout(Batch.withFallback(font, text.toString()).getIterator(), CONTEXT).getAdvance()
                * data.scaleX;
    }

    /** Draws the text with its top (cap height) at y, as libGDX does. */
    public void draw(Batch batch, CharSequence text, float x, float y) {
        batch.drawText(getAwtFont(), text == null ? null : text.toString(), x, y - getCapHeight(), color);
    }

    public void dispose() {
    }

    /** getDescent */
    public float q() {
        return getDescent();
    }

    /** getScaleX */
    public float s() {
        return data.scaleX;
    }

    /** getScaleY */
    public float t() {
        return data.scaleY;
    }

    /** getData */
    public BitmapFontData p() {
        return data;
    }

    /** dispose */
    @Override
    public void a() {
        dispose();
    }
}
