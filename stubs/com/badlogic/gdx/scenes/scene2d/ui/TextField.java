// Stand-in for libGDX: com.badlogic.gdx.scenes.scene2d.ui.TextField: a one-line text box. The
// text is set and appended by the program; it shows its message text while empty.
// h0() = getText, g0() = getStyle, c(s) = appendText, e(s) = setText, d(s) = setMessageText,
// c(align) = setAlignment, g(b) = setDisabled.
package com.badlogic.gdx.scenes.scene2d.ui;

import b.a.a.q.a.j.f;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.utils.Align;

public class TextField extends Widget {
    public static class TextFieldStyle {
        public BitmapFont font;
        public Color fontColor;
        public f background;

        public TextFieldStyle() {
        }

        public TextFieldStyle(TextFieldStyle style) {
            font = style.font;
            fontColor = style.fontColor;
            background = style.background;
        }
    }

    private TextFieldStyle style;
    private String text = "";
    private String messageText;
    private boolean disabled;
    private int alignment = Align.left;

    public TextField(String text, TextFieldStyle style) {
        this.style = style;
        setText(text);
        d(w(), z());
    }

    /** getText */
    public String h0() {
        return getText();
    }

    public String getText() {
        return text;
    }

    /** setText */
    public void e(String text) {
        setText(text);
    }

    public void setText(String text) {
        // The text is stored as given, without the filtering libGDX applies when text is set, such
        // as dropping characters the font has no glyph for.
        this.text = text == null ? "" : text;
    }

    /** appendText */
    public void c(String text) {
        appendText(text);
    }

    public void appendText(String text) {
        if (text != null)
            this.text += text;
    }

    /** setAlignment */
    public void c(int alignment) {
        this.alignment = alignment;
    }

    /** setMessageText */
    public void d(String messageText) {
        this.messageText = messageText;
    }

    /** getStyle */
    public TextFieldStyle g0() {
        return style;
    }

    /** setDisabled */
    public void g(boolean disabled) {
        // Nothing reads this flag here, so unlike libGDX a disabled field keeps its normal
        // background and font colour.
        this.disabled = disabled;
    }

    @Override
    public float getPrefWidth() {
        return 150;
    }

    @Override
    public float getPrefHeight() {
        float h = style.font == null ? 0 : style.font.getLineHeight();
        return style.background == null ? h : Math.max(h, style.background.p());
    }

    @Override
    public void a(com.badlogic.gdx.graphics.g2d.a_2 batch, float parentAlpha) {
        y();
        Color color = getColor();
        if (style.background != null) {
            batch.a(color.r, color.g, color.b, color.a * parentAlpha);
            b.a.a.q.a.j.a_2.drawDrawable(style.background, batch, getX(), getY(), getWidth(), getHeight());
        }
        if (style.font == null)
            return;
        boolean empty = text.isEmpty();
        String shown = empty ? messageText : text;
        if (shown == null || shown.isEmpty())
            return;
        Color tint = empty ? new Color(color).a(1, 1, 1, 0.5f) : color;
        Label.drawText(batch, style.font, style.fontColor, shown, tint, parentAlpha, getX() + 4, getY(),
                getWidth() - 8, getHeight(), alignment);
    }
}
