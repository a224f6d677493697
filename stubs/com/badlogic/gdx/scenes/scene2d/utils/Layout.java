// Stand-in for libGDX: com.badlogic.gdx.scenes.scene2d.utils.Layout, what the obfuscated Widget
// (ui.g) and WidgetGroup (ui.h) share: each obfuscated member calls the real one, y() -> validate(),
// b() -> invalidate(), v() -> invalidateHierarchy(), w()/z() -> getPrefWidth/getPrefHeight (0 unless
// overridden), q()/p() -> getMinWidth/getMinHeight (the preferred size unless overridden).
package com.badlogic.gdx.scenes.scene2d.utils;

public interface Layout {
    void validate();

    void invalidate();

    void invalidateHierarchy();

    /** validate */
    default void y() {
        validate();
    }

    /** invalidate */
    default void b() {
        invalidate();
    }

    /** invalidateHierarchy */
    default void v() {
        invalidateHierarchy();
    }

    /** getPrefWidth */
    default float w() {
        return getPrefWidth();
    }

    default float getPrefWidth() {
        return 0;
    }

    /** getPrefHeight */
    default float z() {
        return getPrefHeight();
    }

    default float getPrefHeight() {
        return 0;
    }

    /** getMinWidth */
    default float q() {
        return getMinWidth();
    }

    default float getMinWidth() {
        return w();
    }

    /** getMinHeight */
    default float p() {
        return getMinHeight();
    }

    default float getMinHeight() {
        return z();
    }
}
