// Stand-in for libGDX: com.badlogic.gdx.utils.Scaling, the real name of the obfuscated c0.
package com.badlogic.gdx.utils;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.i;

public class Scaling extends c0 {
    public static final Scaling stretch = new Scaling(1);

    Scaling(int mode) {
        super(mode);
    }

    public Vector2 apply(float sourceWidth, float sourceHeight, float targetWidth, float targetHeight) {
        i size = a(sourceWidth, sourceHeight, targetWidth, targetHeight);
        return new Vector2(size.a, size.b);
    }
}
