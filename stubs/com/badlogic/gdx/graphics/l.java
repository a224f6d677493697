// Stand-in for libGDX: com.badlogic.gdx.graphics.l, the obfuscated Texture (u() = getWidth).
// The real name Texture extends it.
package com.badlogic.gdx.graphics;

import com.badlogic.gdx.files.FileHandle;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import javax.imageio.ImageIO;

public abstract class l extends g {
    public l(FileHandle file) {
        if (file != null && file.exists()) {
            try (InputStream in = file.j()) {
                image = ImageIO.read(in);
            } catch (Exception e) {
                image = null;
            }
        }
        if (image != null) {
            width = image.getWidth();
            height = image.getHeight();
        } else {
            width = height = 1;
        }
    }

    /** getWidth */
    public int u() {
        return width;
    }

    /** getHeight */
    public int v() {
        return height;
    }

    /** ARGB of the pixel at x, y (clamped), or opaque white without an image. */
    public int getPixel(int x, int y) {
        if (image == null)
            return 0xffffffff;
        x = Math.max(0, Math.min(width - 1, x));
        y = Math.max(0, Math.min(height - 1, y));
        return image.getRGB(x, y);
    }
}
