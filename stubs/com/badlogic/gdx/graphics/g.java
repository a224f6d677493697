// Stand-in for libGDX: com.badlogic.gdx.graphics.g, the obfuscated GLTexture. Binding does nothing.
package com.badlogic.gdx.graphics;

import java.awt.image.BufferedImage;

public abstract class g {
    /** The pixels the stand-in renderer samples; null when the image file is missing. */
    protected BufferedImage image;
    protected int width, height;

    /** bind */
    public void f() {
    }
}
