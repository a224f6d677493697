// Stand-in for libGDX: com.badlogic.gdx.graphics.g2d.TextureRegion, the real name of the
// obfuscated i (which holds the members).
package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.graphics.l;

public class TextureRegion extends i {
    public TextureRegion() {
    }

    public TextureRegion(l texture) {
        super(texture);
    }

    public TextureRegion(l texture, int x, int y, int width, int height) {
        super(texture, x, y, width, height);
    }

    public TextureRegion(l texture, float u, float v, float u2, float v2) {
        super(texture, u, v, u2, v2);
    }

    public TextureRegion(i region) {
        super(region);
    }

    public TextureRegion(i region, int x, int y, int width, int height) {
        super(region, x, y, width, height);
    }
}
