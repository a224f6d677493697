// Stand-in for libGDX: com.badlogic.gdx.utils.t, the obfuscated NumberUtils.
package com.badlogic.gdx.utils;

public class t {
    /** intToFloatColor */
    public static float a(int value) {
        return Float.intBitsToFloat(value & 0xfeffffff);
    }

    /** floatToRawIntBits */
    public static int b(float value) {
        return Float.floatToRawIntBits(value);
    }
}
