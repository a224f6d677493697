// Stand-in for libGDX: com.badlogic.gdx.graphics.Color, with the members the project uses.
// The obfuscated constants (e = WHITE, i = BLACK, s = GREEN, x = YELLOW, E = RED) sit beside
// the real names, following libGDX's declaration order.
package com.badlogic.gdx.graphics;

public class Color {
    public static final Color WHITE = new Color(1, 1, 1, 1);
    public static final Color GRAY = new Color(0.5f, 0.5f, 0.5f, 1);
    public static final Color e = WHITE;
    /** BLACK */
    public static final Color i = new Color(0, 0, 0, 1);
    /** GREEN */
    public static final Color s = new Color(0, 1, 0, 1);
    /** YELLOW */
    public static final Color x = new Color(1, 1, 0, 1);
    /** RED */
    public static final Color E = new Color(1, 0, 0, 1);

    public float r, g, b, a;

    public Color() {
    }

    public Color(float r, float g, float b, float a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
        clamp();
    }

    public Color(Color color) {
        set(color);
    }

    public Color set(Color color) {
        r = color.r;
        g = color.g;
        b = color.b;
        a = color.a;
        return this;
    }

    public Color set(float r, float g, float b, float a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
        return clamp();
    }

    /** set(Color) */
    public Color b(Color color) {
        return set(color);
    }

    /** set(r, g, b, a) */
    public Color b(float r, float g, float b, float a) {
        return set(r, g, b, a);
    }

    /** mul(Color) */
    public Color a(Color color) {
        r *= color.r;
        g *= color.g;
        b *= color.b;
        a *= color.a;
        return clamp();
    }

    /** mul(r, g, b, a) */
    public Color a(float r, float g, float b, float a) {
        this.r *= r;
        this.g *= g;
        this.b *= b;
        this.a *= a;
        return clamp();
    }

    private Color clamp() {
        r = Math.max(0, Math.min(1, r));
        g = Math.max(0, Math.min(1, g));
        b = Math.max(0, Math.min(1, b));
        a = Math.max(0, Math.min(1, a));
        return this;
    }

    /** toIntBits: ABGR, 8 bits each. */
    public int c() {
        return ((int) (255 * a) << 24) | ((int) (255 * b) << 16) | ((int) (255 * g) << 8) | ((int) (255 * r));
    }

    public float toFloatBits() {
        return com.badlogic.gdx.utils.NumberUtils.a(c() & 0xfeffffff);
    }

    /** ARGB for java.awt drawing. */
    public int toArgb() {
        return ((int) (255 * a) << 24) | ((int) (255 * r) << 16) | ((int) (255 * g) << 8) | ((int) (255 * b));
    }
}
