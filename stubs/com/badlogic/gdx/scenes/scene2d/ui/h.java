// Stand-in for libGDX: com.badlogic.gdx.scenes.scene2d.ui.h, the obfuscated WidgetGroup: a group
// that lays out its children when invalid. f0() -> layout(), g0() = pack,
// e(boolean) = setFillParent (the size follows the parent's, or the stage's for the root); the
// rest as in Layout. Drawing validates, then draws the children.
package com.badlogic.gdx.scenes.scene2d.ui;

import b.a.a.q.a.b_2;
import b.a.a.q.a.e;
import com.badlogic.gdx.scenes.scene2d.utils.Layout;

public class h extends e implements Layout {
    private boolean needsLayout = true;
    private boolean fillParent;

    public h() {
    }

    /** layout */
    public void f0() {
        layout();
    }

    public void layout() {
    }

    public void validate() {
        if (fillParent && getParent() != null) {
            float[] size = parentSize(this);
            if (getWidth() != size[0] || getHeight() != size[1])
                d(size[0], size[1]);
        }
        if (needsLayout) {
            needsLayout = false;
            f0();
        }
        for (b_2 child : childList())
            g.validate(child);
    }

    /** The size of the actor's parent, or the stage's when the parent is the stage's root. */
    static float[] parentSize(b_2 actor) {
        e parent = actor.getParent();
        if (actor.getStage() != null && parent == actor.getStage().w())
            return new float[] {actor.getStage().getWidth(), actor.getStage().getHeight()};
        return new float[] {parent.getWidth(), parent.getHeight()};
    }

    public void invalidate() {
        needsLayout = true;
    }

    public void invalidateHierarchy() {
        b();
        if (getParent() instanceof h)
            ((h) getParent()).v();
    }

    /** pack */
    public void g0() {
        pack();
    }

    public void pack() {
        d(w(), z());
        y();
    }

    /** setFillParent */
    public void e(boolean fillParent) {
        setFillParent(fillParent);
    }

    public void setFillParent(boolean fillParent) {
        this.fillParent = fillParent;
    }

    @Override
    protected void sizeChanged() {
        b();
    }

    @Override
    protected void childrenChanged() {
        v();
    }

    @Override
    public void a(com.badlogic.gdx.graphics.g2d.a_2 batch, float parentAlpha) {
        y();
        super.a(batch, parentAlpha);
    }
}
