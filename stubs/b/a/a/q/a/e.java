// Stand-in for libGDX: b.a.a.q.a.e, the obfuscated scene2d Group, holding the members in both
// namings (b(actor) = addActor, c(actor) = removeActor, a(index, actor) = addActorAt,
// b(before, actor) = addActorBefore, a(after, actor) = addActorAfter, d(boolean) = setTransform).
// The real name Group extends it. Children act in order, are drawn in order (offset by the
// group's position, or through the batch's transform when the group is scaled or rotated) and
// hit-tested last first.
package b.a.a.q.a;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps ordered children that act and draw first to last and are hit-tested last to first; adding
 * or removing one reparents it, sets its subtree's stage and calls childrenChanged.
 */
public class e extends com.badlogic.gdx.scenes.scene2d.Actor {
    final List<b_2> children = new ArrayList<b_2>();
    boolean transform = true;

    /** addActor */
    public void b(b_2 actor) {
        addActor(actor);
    }

    public void addActor(b_2 actor) {
        addActorAt(children.size(), actor);
    }

    /** addActorAt */
    public void a(int index, b_2 actor) {
        addActorAt(index, actor);
    }

    public void addActorAt(int index, b_2 actor) {
        if (actor.parent != null) {
            if (actor.parent == this && index >= children.size())
                index = children.size() - 1;
            actor.parent.removeActor(actor);
        }
        children.add(Math.max(0, Math.min(index, children.size())), actor);
        actor.parent = this;
        setStageTree(actor, ((b_2) this).stage);
        childrenChanged();
    }

    /** addActorBefore */
    public void b(b_2 actorBefore, b_2 actor) {
        addActorBefore(actorBefore, actor);
    }

    public void addActorBefore(b_2 actorBefore, b_2 actor) {
        if (actor.parent == this)
            removeActor(actor);
        int index = children.indexOf(actorBefore);
        addActorAt(index < 0 ? children.size() : index, actor);
    }

    /** addActorAfter */
    public void a(b_2 actorAfter, b_2 actor) {
        addActorAfter(actorAfter, actor);
    }

    public void addActorAfter(b_2 actorAfter, b_2 actor) {
        if (actor.parent == this)
            removeActor(actor);
        int index = children.indexOf(actorAfter);
        addActorAt(index < 0 ? children.size() : index + 1, actor);
    }

    /** removeActor */
    public boolean c(b_2 actor) {
        return removeActor(actor);
    }

    public boolean removeActor(b_2 actor) {
        if (!children.remove(actor))
            return false;
        h stage = ((b_2) this).stage;
        if (stage != null)
            stage.forget(actor);
        actor.parent = null;
        setStageTree(actor, null);
        childrenChanged();
        return true;
    }

    /**
     * Calls childrenChanged once per removed child, and never for an empty group; libGDX calls it
     * once.
     */
    public void clearChildren() {
        for (b_2 child : new ArrayList<b_2>(children))
            removeActor(child);
    }

    @Override
    public void clear() {
        super.clear();
        clearChildren();
    }

    /** The children in drawing order (the list itself). */
    public List<b_2> childList() {
        return children;
    }

    protected void childrenChanged() {
    }

    static void setStageTree(b_2 actor, h stage) {
        actor.setStage(stage);
        if (actor instanceof e)
            for (b_2 child : ((e) actor).children)
                setStageTree(child, stage);
    }

    /** setTransform */
    public void d(boolean transform) {
        setTransform(transform);
    }

    public void setTransform(boolean transform) {
        this.transform = transform;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        for (b_2 child : new ArrayList<b_2>(children))
            child.a(delta);
    }

    @Override
    public void a(com.badlogic.gdx.graphics.g2d.a_2 batch, float parentAlpha) {
        drawChildren(batch, parentAlpha);
    }

    /**
     * Draws the visible children in order. A transform group that is scaled or rotated draws them
     * through the batch's transform; otherwise each is offset by this group's position.
     */
    protected void drawChildren(com.badlogic.gdx.graphics.g2d.a_2 batch, float parentAlpha) {
        b_2 self = this;
        parentAlpha *= self.color.a;
        // Only a scaled or rotated group draws through the batch transform; otherwise children
        // draw with x and y briefly shifted by the group's position, whereas libGDX applies the
        // transform whenever transform is true.
        if (transform && (self.scaleX != 1 || self.scaleY != 1 || self.rotation != 0)) {
            java.awt.geom.AffineTransform old = batch.getTransform();
            java.awt.geom.AffineTransform t = new java.awt.geom.AffineTransform(old);
            t.translate(self.x + self.originX, self.y + self.originY);
            t.rotate(Math.toRadians(self.rotation));
            t.scale(self.scaleX, self.scaleY);
            t.translate(-self.originX, -self.originY);
            batch.setTransform(t);
            try {
                for (b_2 child : new ArrayList<b_2>(children))
                    if (child.visible)
                        drawActor(child, batch, parentAlpha);
            } finally {
                batch.setTransform(old);
            }
            return;
        }
        float offsetX = self.x, offsetY = self.y;
        for (b_2 child : new ArrayList<b_2>(children)) {
            if (!child.visible)
                continue;
            float cx = child.x, cy = child.y;
            child.x = cx + offsetX;
            child.y = cy + offsetY;
            try {
                drawActor(child, batch, parentAlpha);
            } finally {
                child.x = cx;
                child.y = cy;
            }
        }
    }

    @Override
    public b_2 hit(float x, float y, boolean touchable) {
        b_2 self = this;
        if (touchable && self.touchable == i.disabled)
            return null;
        if (!self.visible)
            return null;
        for (int n = children.size() - 1; n >= 0; n--) {
            b_2 child = children.get(n);
            float[] p = child.parentToLocal(x, y);
            b_2 hit = child.a(p[0], p[1], touchable);
            if (hit != null)
                return hit;
        }
        return super.hit(x, y, touchable);
    }
}
