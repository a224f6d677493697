// Stand-in for libGDX: com.badlogic.gdx.math.i, the obfuscated Vector2 (fields a, b = x, y).
package com.badlogic.gdx.math;

public class i {
    public float a, b;

    public i(float x, float y) {
        a = x;
        b = y;
    }
}
