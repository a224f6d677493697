// Stand-in for libGDX: com.badlogic.gdx.graphics.g2d.Sprite, the real name of the obfuscated f
// (which holds the members).
package com.badlogic.gdx.graphics.g2d;

public class Sprite extends f {
    public Sprite() {
    }

    public Sprite(i region) {
        super(region);
    }
}
