// Stand-in for libGDX: com.badlogic.gdx.graphics.g2d.BitmapFontCache, the real name of the obfuscated b_2.
package com.badlogic.gdx.graphics.g2d;

public class BitmapFontCache extends b_2 {
    public BitmapFontCache(BitmapFont font) {
        super(font);
    }
}
