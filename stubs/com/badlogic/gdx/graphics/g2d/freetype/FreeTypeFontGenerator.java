// Stand-in for libGDX: com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator. It loads the
// TTF file as a java.awt.Font (a plain default font when it cannot) and a(parameter) =
// generateFont gives a BitmapFont of the parameter's size and colour; a() = dispose.
package com.badlogic.gdx.graphics.g2d.freetype;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import java.awt.Font;
import java.io.InputStream;

public class FreeTypeFontGenerator implements com.badlogic.gdx.utils.h {
    /** a = size in pixels, d_3 = colour, h = border colour, g = border width, t = characters. */
    public static class FreeTypeFontParameter {
        public int a = 16;
        public Color d_3 = Color.e;
        public Color h = Color.i;
        public float g;
        public String t;
    }

    private final Font font;

    public FreeTypeFontGenerator(FileHandle fontFile) {
        Font loaded = null;
        if (fontFile != null && fontFile.exists()) {
            try (InputStream in = fontFile.j()) {
                loaded = Font.createFont(Font.TRUETYPE_FONT, in);
            } catch (Exception e) {
                loaded = null;
            }
        }
        font = loaded != null ? loaded : new Font(Font.SANS_SERIF, Font.PLAIN, 1);
    }

    /** generateFont */
    public BitmapFont a(FreeTypeFontParameter parameter) {
        BitmapFont bitmapFont = new BitmapFont(font.deriveFont((float) parameter.a));
        bitmapFont.setColor(parameter.d_3);
        return bitmapFont;
    }

    /** dispose */
    @Override
    public void a() {
    }
}
