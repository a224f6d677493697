// Stand-in for libGDX: com.badlogic.gdx.scenes.scene2d.ui.Label: one line of text drawn through
// its style's font, aligned in the label's area. a(text) = setText, a(labelAlign, lineAlign) =
// setAlignment, d(wrap) = setWrap (the text stays on one line). Its preferred size is the text's measured size.
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.utils.Align;

public class Label extends Widget {
    public static class LabelStyle {
        public BitmapFont font;
        public Color fontColor;

        public LabelStyle() {
        }

        public LabelStyle(BitmapFont font, Color fontColor) {
            this.font = font;
            this.fontColor = fontColor;
        }

        public LabelStyle(LabelStyle style) {
            this(style.font, style.fontColor);
        }
    }

    private LabelStyle style;
    private final StringBuilder text = new StringBuilder();
    private int labelAlign = Align.left, lineAlign = Align.left;
    private boolean wrap;

    public Label(CharSequence text, LabelStyle style) {
        setStyle(style);
        setText(text);
        d(w(), z());
    }

    public Label(CharSequence text, Skin skin) {
        this(text, skin.a(LabelStyle.class));
    }

    public void setStyle(LabelStyle style) {
        // A null style or font is accepted here, giving zero preferred size and no drawing, where
        // libGDX's Label.setStyle throws an IllegalArgumentException.
        this.style = style;
        v();
    }

    /** setText */
    public void a(CharSequence text) {
        setText(text);
    }

    public void setText(CharSequence newText) {
        String s = newText == null ? "" : newText.toString();
        if (s.contentEquals(text))
            return;
        text.setLength(0);
        text.append(s);
        v();
    }

    public StringBuilder getText() {
        return text;
    }

    /** setAlignment */
    public void a(int labelAlign, int lineAlign) {
        setAlignment(labelAlign, lineAlign);
    }

    public void setAlignment(int labelAlign, int lineAlign) {
        this.labelAlign = labelAlign;
        this.lineAlign = lineAlign;
        b();
    }

    /** setWrap: the text is drawn on one line either way. */
    public void d(boolean wrap) {
        this.wrap = wrap;
    }

    @Override
    public float getPrefWidth() {
        // Wrap has no effect here, while a libGDX label with wrap on reports a preferred width of
        // zero.
        return style == null || style.font == null ? 0 : style.font.measureWidth(text);
    }

    @Override
    public float getPrefHeight() {
        return style == null || style.font == null ? 0 : style.font.getLineHeight();
    }

    @Override
    public void a(com.badlogic.gdx.graphics.g2d.a_2 batch, float parentAlpha) {
        y();
        if (style == null || style.font == null || text.length() == 0)
            return;
        drawText(batch, style.font, style.fontColor, text, getColor(), parentAlpha, getX(), getY(), getWidth(),
                getHeight(), labelAlign);
    }

    /** Draws one line of text aligned in the area, tinted by the colour and alpha. */
    static void drawText(com.badlogic.gdx.graphics.g2d.a_2 batch, BitmapFont font, Color fontColor, CharSequence text,
            Color tint, float parentAlpha, float x, float y, float width, float height, int align) {
        float textWidth = font.measureWidth(text);
        float textX = x;
        if ((align & Align.right) != 0)
            textX = x + width - textWidth;
        else if ((align & Align.left) == 0)
            textX = x + (width - textWidth) / 2;
        float capHeight = font.getCapHeight();
        float top;
        if ((align & Align.top) != 0)
            top = y + height;
        else if ((align & Align.bottom) != 0)
            top = y + capHeight - font.getDescent();
        else
            top = y + (height + capHeight) / 2;
        Color old = new Color(font.getColor());
        Color c = new Color(fontColor == null ? Color.WHITE : fontColor).a(tint);
        c.a *= parentAlpha;
        font.setColor(c);
        font.draw(batch, text, textX, top);
        font.setColor(old);
    }
}
