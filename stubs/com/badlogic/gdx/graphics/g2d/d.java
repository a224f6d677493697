// Stand-in for libGDX: com.badlogic.gdx.graphics.g2d.d, the obfuscated NinePatch. NinePatch holds
// the members in both namings.
package com.badlogic.gdx.graphics.g2d;

public class d extends NinePatch {
    public d(i region, int left, int right, int top, int bottom) {
        super(region, left, right, top, bottom);
    }

    public d(NinePatch other) {
        super(other);
    }
}
