// Stand-in for libGDX: com.badlogic.gdx.scenes.scene2d.ui.g, the obfuscated Widget: an actor with
// a preferred and minimum size that lays itself out when invalid. The real name Widget extends it.
// Each obfuscated member calls the real one, and the engine calls the obfuscated ones:
// Z() -> layout(), a0() = needsLayout, b0() = pack; the rest as in Layout. Drawing validates (the
// last link of the draw chain).
package com.badlogic.gdx.scenes.scene2d.ui;

import b.a.a.q.a.b_2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.Layout;

public class g extends Actor implements Layout {
    private boolean needsLayout = true;

    /** layout */
    public void Z() {
        layout();
    }

    public void layout() {
    }

    public void validate() {
        if (!needsLayout)
            return;
        needsLayout = false;
        Z();
    }

    public void invalidate() {
        needsLayout = true;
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
        return actor instanceof Layout ? ((Layout) actor).w() : actor.getWidth();
    }

    static float prefHeight(b_2 actor) {
        return actor instanceof Layout ? ((Layout) actor).z() : actor.getHeight();
    }

    static float minWidth(b_2 actor) {
        return actor instanceof Layout ? ((Layout) actor).q() : actor.getWidth();
    }

    static float minHeight(b_2 actor) {
        return actor instanceof Layout ? ((Layout) actor).p() : actor.getHeight();
    }

    /** Lays out a widget or widget group that needs it. */
    static void validate(b_2 actor) {
        if (actor instanceof Layout)
            ((Layout) actor).y();
    }
}
