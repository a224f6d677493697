// Stand-in for libGDX: com.badlogic.gdx.scenes.scene2d.ui.b_2, the obfuscated table Cell: one
// actor's place in a Table row. c(pad) = pad, d(w) = width, a(h) = height, a(int) = colspan,
// b() = uniform, a(boolean) = uniform(boolean): uniform cells all take the size of the largest.
// A width or height left unset is the actor's preferred one.
package com.badlogic.gdx.scenes.scene2d.ui;

public class b_2<T extends b.a.a.q.a.b_2> {
    T actor;
    float padTop, padLeft, padBottom, padRight;
    float width = -1, height = -1;
    int colspan = 1;
    boolean uniform;
    boolean endRow;

    /** pad */
    public b_2<T> c(float pad) {
        return pad(pad);
    }

    public b_2<T> pad(float pad) {
        padTop = padLeft = padBottom = padRight = pad;
        return this;
    }

    /** width */
    public b_2<T> d(float width) {
        return width(width);
    }

    public b_2<T> width(float width) {
        this.width = width;
        return this;
    }

    /** height */
    public b_2<T> a(float height) {
        return height(height);
    }

    public b_2<T> height(float height) {
        this.height = height;
        return this;
    }

    /** colspan */
    public b_2<T> a(int colspan) {
        return colspan(colspan);
    }

    public b_2<T> colspan(int colspan) {
        this.colspan = Math.max(1, colspan);
        return this;
    }

    /** uniform */
    public b_2<T> b() {
        return uniform(true);
    }

    /** uniform(boolean) */
    public b_2<T> a(boolean uniform) {
        return uniform(uniform);
    }

    public b_2<T> uniform(boolean uniform) {
        this.uniform = uniform;
        return this;
    }

    /** Copies the settings of the table's defaults. */
    void set(b_2<?> defaults) {
        padTop = defaults.padTop;
        padLeft = defaults.padLeft;
        padBottom = defaults.padBottom;
        padRight = defaults.padRight;
        width = defaults.width;
        height = defaults.height;
        uniform = defaults.uniform;
    }

    /** The preferred width or, with min, the minimum one; a set width is both. */
    float cellWidth(boolean min) {
        float w = actor == null ? 0 : width >= 0 ? width : min ? g.minWidth(actor) : g.prefWidth(actor);
        return w + padLeft + padRight;
    }

    float cellHeight(boolean min) {
        float h = actor == null ? 0 : height >= 0 ? height : min ? g.minHeight(actor) : g.prefHeight(actor);
        return h + padTop + padBottom;
    }
}
