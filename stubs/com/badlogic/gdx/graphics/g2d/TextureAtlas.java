// Stand-in for libGDX: com.badlogic.gdx.graphics.g2d.TextureAtlas, the real name of the
// obfuscated h (which holds the members and the reader).
package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;

public class TextureAtlas extends h {
    /** The atlas region under its real name, holding the fields; h.b and h.b_2 extend it. */
    public static class AtlasRegion extends TextureRegion {
        public String name;
        public int index = -1;
        public int[] splits;
        public int[] pads;
        /** pads, under its obfuscated name */
        public int[] r;

        public AtlasRegion(Texture texture, int x, int y, int width, int height) {
            super(texture, x, y, width, height);
        }
    }

    public TextureAtlas() {
    }

    public TextureAtlas(FileHandle packFile) {
        super(packFile);
    }
}
