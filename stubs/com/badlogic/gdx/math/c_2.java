// Stand-in for libGDX: com.badlogic.gdx.math.c_2, the obfuscated MathUtils.
package com.badlogic.gdx.math;

public class c_2 {
    /** cosDeg */
    public static float a(float degrees) {
        return (float) Math.cos(Math.toRadians(degrees));
    }

    /** sinDeg */
    public static float b(float degrees) {
        return (float) Math.sin(Math.toRadians(degrees));
    }

    /** atan2 */
    public static float a(float y, float x) {
        return (float) Math.atan2(y, x);
    }
}
