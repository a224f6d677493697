// Stand-in for libGDX: com.badlogic.gdx.graphics.g2d.b_2, the obfuscated BitmapFontCache: c() =
// getFont, b(layout, x, y) = setText, a(Color) = setColor, a(x, y) = setPosition, a(batch) = draw.
// The real name BitmapFontCache extends it. It draws its text through the batch as plain text.
package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.graphics.Color;

public class b_2 {
    private final BitmapFont font;
    private final Color color;
    private String text;
    private float textX, textY, x, y;

    public b_2(BitmapFont font) {
        this.font = font;
        color = new Color(font.getColor());
    }

    /** getFont */
    public BitmapFont c() {
        return font;
    }

    /** setText(layout, x, y) */
    public void b(c_2 layout, float x, float y) {
        text = layout.text;
        textX = x;
        textY = y;
    }

    /** setColor */
    public void a(Color tint) {
        color.b(tint);
    }

    /** setPosition */
    public void a(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /** draw */
    public void a(Batch batch) {
        if (text == null)
            return;
        batch.drawText(font.getAwtFont(), text, x + textX, y + textY - font.getCapHeight(), color);
    }
}
