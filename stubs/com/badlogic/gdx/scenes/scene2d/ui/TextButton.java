// Stand-in for libGDX: com.badlogic.gdx.scenes.scene2d.ui.TextButton: a button with a label in
// its style's font. c(text) = setText, t0() = getText, s0() = getStyle.
package com.badlogic.gdx.scenes.scene2d.ui;

import b.a.a.q.a.j.f;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.utils.Align;

public class TextButton extends Button {
    public static class TextButtonStyle extends ButtonStyle {
        public BitmapFont font;
        public Color fontColor;

        public TextButtonStyle() {
        }

        public TextButtonStyle(f up, f down, f checked, BitmapFont font) {
            super(up, down, checked);
            this.font = font;
        }

        public TextButtonStyle(TextButtonStyle style) {
            super(style);
            font = style.font;
            fontColor = style.fontColor;
        }
    }

    private final Label label;

    public TextButton(String text, TextButtonStyle style) {
        super(style);
        // The label keeps fontColor in every state: this style has no down, checked, over or
        // disabled font colours that libGDX's TextButton switches to.
        label = new Label(text, new Label.LabelStyle(style.font, style.fontColor));
        label.a(Align.center, Align.center);
        add(label);
        d(w(), z());
    }

    public TextButton(String text, Skin skin) {
        this(text, skin.a(TextButtonStyle.class));
    }

    /** setText */
    public void c(String text) {
        label.a(text);
    }

    /** getText */
    public CharSequence t0() {
        return label.getText();
    }

    /** getStyle */
    public TextButtonStyle s0() {
        return (TextButtonStyle) getStyle();
    }
}
