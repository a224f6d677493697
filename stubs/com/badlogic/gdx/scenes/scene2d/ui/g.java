// Stand-in for libGDX: com.badlogic.gdx.scenes.scene2d.ui.g, the obfuscated Widget: an actor with
// a preferred and minimum size that lays itself out when invalid. The real name Widget extends it.
// Each obfuscated member calls the real one, and the engine calls the obfuscated ones:
// Z() -> layout(), y() -> validate(), b() -> invalidate(), v() -> invalidateHierarchy(),
// a0() = needsLayout, b0() = pack, w()/z() -> getPrefWidth/getPrefHeight,
// q()/p() -> getMinWidth/getMinHeight. Drawing validates (the last link of the draw chain).
package com.badlogic.gdx.scenes.scene2d.ui;

import b.a.a.q.a.b_2;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class g extends Actor {
    private boolean needsLayout = true;

    /** layout */
    public void Z() {
        layout();
    }

    public void layout() {
    }

    /** validate */
    public void y() {
        validate();
    }

    public void validate() {
        if (!needsLayout)
            return;
        needsLayout = false;
        Z();
    }

    /** invalidate */
    public void b() {
        invalidate();
    }

    public void invalidate() {
        needsLayout = true;
    }

    /** invalidateHierarchy */
    public void v() {
        invalidateHierarchy();
    }

    public void invalidateHierarchy() {
        b();
        if (getParent() instanceof h)
            ((h) getParent()).v();
    }

    /** needsLayout */
    public boolean a0() {
        return needsLayout();
    }

    public boolean needsLayout() {
        return needsLayout;
    }

    /** pack */
    public void b0() {
        pack();
    }

    public void pack() {
        d(w(), z());
        y();
    }

    /** getPrefWidth */
    public float w() {
        return getPrefWidth();
    }

    public float getPrefWidth() {
        return 0;
    }

    /** getPrefHeight */
    public float z() {
        return getPrefHeight();
    }

    public float getPrefHeight() {
        return 0;
    }

    /** getMinWidth */
    public float q() {
        return getMinWidth();
    }

    public float getMinWidth() {
        return w();
    }

    /** getMinHeight */
    public float p() {
        return getMinHeight();
    }

    public float getMinHeight() {
        return z();
    }

    @Override
    protected void sizeChanged() {
        b();
    }

    @Override
    public void a(com.badlogic.gdx.graphics.g2d.a_2 batch, float parentAlpha) {
        y();
    }

    /** The preferred size of any actor: a widget's or group's own, else its current size. */
    static float prefWidth(b_2 actor) {
        if (actor instanceof g)
            return ((g) actor).w();
        if (actor instanceof h)
            return ((h) actor).w();
        return actor.getWidth();
    }

    static float prefHeight(b_2 actor) {
        if (actor instanceof g)
            return ((g) actor).z();
        if (actor instanceof h)
            return ((h) actor).z();
        return actor.getHeight();
    }

    /** Lays out a widget or widget group that needs it. */
    static void validate(b_2 actor) {
        if (actor instanceof g)
            ((g) actor).y();
        else if (actor instanceof h)
            ((h) actor).y();
    }
}
