// Stand-in for libGDX: com.badlogic.gdx.scenes.scene2d.ui.c_2, the obfuscated Container: a group
// of one actor. d(actor) = setActor, h0() = fill (the actor takes the container's whole area;
// otherwise it keeps its preferred size, centred).
package com.badlogic.gdx.scenes.scene2d.ui;

public class c_2<T extends b.a.a.q.a.b_2> extends h {
    private T actor;
    private boolean fill;

    public c_2() {
    }

    public c_2(T actor) {
        setActor(actor);
    }

    /** setActor */
    public void d(T actor) {
        setActor(actor);
    }

    public void setActor(T actor) {
        // Passing the container itself is not refused here, while libGDX's Container.setActor
        // throws an IllegalArgumentException for that.
        if (this.actor == actor)
            return;
        if (this.actor != null)
            super.removeActor(this.actor);
        this.actor = actor;
        if (actor != null)
            super.addActor(actor);
    }

    @Override
    public boolean removeActor(b.a.a.q.a.b_2 actor) {
        if (!super.removeActor(actor))
            return false;
        if (actor == this.actor)
            this.actor = null;
        return true;
    }

    /** fill */
    public c_2<T> h0() {
        return fill();
    }

    public c_2<T> fill() {
        fill = true;
        b();
        return this;
    }

    @Override
    public float getPrefWidth() {
        return actor == null ? 0 : g.prefWidth(actor);
    }

    @Override
    public float getPrefHeight() {
        return actor == null ? 0 : g.prefHeight(actor);
    }

    @Override
    public void layout() {
        if (actor == null)
            return;
        if (fill) {
            actor.setBounds(0, 0, getWidth(), getHeight());
        } else {
            float w = Math.min(getWidth(), g.prefWidth(actor));
            float h = Math.min(getHeight(), g.prefHeight(actor));
            actor.setBounds((getWidth() - w) / 2, (getHeight() - h) / 2, w, h);
        }
        g.validate(actor);
    }
}
