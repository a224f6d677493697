// Stand-in for libGDX: com.badlogic.gdx.utils.c0, the obfuscated Scaling (a(...) = apply).
package com.badlogic.gdx.utils;

import com.badlogic.gdx.math.i;

public class c0 {
    public static final c0 none = new c0(0);
    public static final c0 stretch = new c0(1);

    final int mode;

    c0(int mode) {
        this.mode = mode;
    }

    /** apply: the size a source of sourceWidth x sourceHeight takes in the target. */
    public i a(float sourceWidth, float sourceHeight, float targetWidth, float targetHeight) {
        if (mode == 1)
            return new i(targetWidth, targetHeight);
        return new i(sourceWidth, sourceHeight);
    }
}
