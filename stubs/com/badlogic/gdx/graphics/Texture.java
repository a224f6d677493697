// Stand-in for libGDX: com.badlogic.gdx.graphics.Texture, the real name of the obfuscated l.
package com.badlogic.gdx.graphics;

import com.badlogic.gdx.files.FileHandle;

public class Texture extends l {
    public Texture(FileHandle file) {
        super(file);
    }
}
