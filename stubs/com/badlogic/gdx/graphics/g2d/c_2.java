// Stand-in for libGDX: com.badlogic.gdx.graphics.g2d.c_2, the obfuscated GlyphLayout: a(font, text)
// = setText, fields b = width and c = height (the cap height of one line), measured from the font.
// The real name GlyphLayout extends it.
package com.badlogic.gdx.graphics.g2d;

public class c_2 {
    public float b, c;
    String text = "";

    /** setText */
    public void a(BitmapFont font, CharSequence text) {
        this.text = text == null ? "" : text.toString();
        b = font.measureWidth(this.text);
        c = font.getCapHeight();
    }
}
