// Stand-in for libGDX: b.a.a.q.a.b_2, the obfuscated scene2d Actor. It holds the members in both
// namings; the real name Actor extends it. Overridable members form one chain that the engine
// enters at its head, so an override in either naming is reached:
//   act:     a(float) -> act(float)
//   draw:    a(g2d.a, float) -> draw(Batch, float) -> a(Batch, float) -> draw(a_2, float)
//            -> a(a_2, float), which does the drawing
//   hit:     a(x, y, touchable) -> hit(x, y, touchable)
//   visible: c(boolean) -> setVisible(boolean); size: d(w, h) -> setSize(w, h); clear: B() -> clear()
// The other setters and getters are no hooks: both names set or read the state directly.
package b.a.a.q.a;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import java.util.ArrayList;
import java.util.List;

public class b_2 {
    float x, y, width, height;
    float originX, originY;
    float scaleX = 1, scaleY = 1;
    float rotation;
    final Color color = new Color(1, 1, 1, 1);
    boolean visible = true;
    i touchable = i.enabled;
    String name;
    e parent;
    h stage;
    final List<EventListener> listeners = new ArrayList<EventListener>();

    // ---- frame: act and draw ----

    /** act */
    public void a(float delta) {
        act(delta);
    }

    public void act(float delta) {
    }

    /** Head of the draw chain: the engine calls this with the batch it made. */
    public void a(com.badlogic.gdx.graphics.g2d.a batch, float parentAlpha) {
        draw((Batch) batch, parentAlpha);
    }

    public void draw(Batch batch, float parentAlpha) {
        a(batch, parentAlpha);
    }

    public void a(Batch batch, float parentAlpha) {
        draw((com.badlogic.gdx.graphics.g2d.a_2) batch, parentAlpha);
    }

    public void draw(com.badlogic.gdx.graphics.g2d.a_2 batch, float parentAlpha) {
        a(batch, parentAlpha);
    }

    /** The end of the draw chain: a plain actor draws nothing. */
    public void a(com.badlogic.gdx.graphics.g2d.a_2 batch, float parentAlpha) {
    }

    /** Enters the draw chain of an actor with a batch of any of its names. */
    public static void drawActor(b_2 actor, com.badlogic.gdx.graphics.g2d.a_2 batch, float parentAlpha) {
        if (batch instanceof com.badlogic.gdx.graphics.g2d.a)
            actor.a((com.badlogic.gdx.graphics.g2d.a) batch, parentAlpha);
        else if (batch instanceof Batch)
            actor.draw((Batch) batch, parentAlpha);
        else
            actor.draw(batch, parentAlpha);
    }

    // ---- hit-testing ----

    /** hit */
    public b_2 a(float x, float y, boolean touchable) {
        return hit(x, y, touchable);
    }

    public b_2 hit(float x, float y, boolean touchable) {
        if (touchable && this.touchable != i.enabled)
            return null;
        if (!visible)
            return null;
        return x >= 0 && x < width && y >= 0 && y < height ? this : null;
    }

    /** Turns a point of the parent's space into this actor's space (origin, scale, rotation). */
    float[] parentToLocal(float px, float py) {
        if (rotation == 0) {
            if (scaleX == 1 && scaleY == 1)
                return new float[] {px - x, py - y};
            return new float[] {(px - x - originX) / scaleX + originX, (py - y - originY) / scaleY + originY};
        }
        double rad = Math.toRadians(rotation);
        float cos = (float) Math.cos(rad), sin = (float) Math.sin(rad);
        float tox = px - x - originX, toy = py - y - originY;
        return new float[] {(tox * cos + toy * sin) / scaleX + originX, (tox * -sin + toy * cos) / scaleY + originY};
    }

    /** A stage point in this actor's space. */
    public float[] stageToLocal(float sx, float sy) {
        if (parent != null) {
            float[] p = parent.stageToLocal(sx, sy);
            sx = p[0];
            sy = p[1];
        }
        return parentToLocal(sx, sy);
    }

    // ---- listeners and events ----

    /** addListener */
    public boolean a(EventListener listener) {
        return listen(listener);
    }

    public boolean addListener(EventListener listener) {
        return listen(listener);
    }

    private boolean listen(EventListener listener) {
        if (listener == null || listeners.contains(listener))
            return false;
        listeners.add(listener);
        return true;
    }

    /** Sends the event to this actor's listeners, then up through its parents. */
    public void fire(Event event) {
        if (event.getStage() == null)
            event.setStage(stage);
        event.setTarget(this);
        for (b_2 a = this; a != null; a = a.parent)
            a.notify(event);
    }

    void notify(Event event) {
        if (listeners.isEmpty())
            return;
        event.setListenerActor(this);
        for (EventListener listener : new ArrayList<EventListener>(listeners)) {
            if (listener.handle(event))
                event.handle();
        }
    }

    // ---- tree ----

    public e getParent() {
        return parent;
    }

    public h getStage() {
        return stage;
    }

    void setStage(h stage) {
        this.stage = stage;
    }

    public boolean isDescendantOf(b_2 actor) {
        for (b_2 a = this; a != null; a = a.parent)
            if (a == actor)
                return true;
        return false;
    }

    /** clear: drops the listeners. */
    public void B() {
        clear();
    }

    public void clear() {
        listeners.clear();
    }

    /** setName */
    public void b(String name) {
        this.name = name;
    }

    // ---- visibility and touch ----

    /** isVisible */
    public boolean U() {
        return visible;
    }

    public boolean isVisible() {
        return visible;
    }

    /** setVisible */
    public void c(boolean visible) {
        setVisible(visible);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** getTouchable */
    public i P() {
        return touchable;
    }

    public i getTouchable() {
        return touchable;
    }

    /** setTouchable */
    public void a(i touchable) {
        this.touchable = touchable;
    }

    public void setTouchable(i touchable) {
        this.touchable = touchable;
    }

    // ---- position and size ----

    /** getX */
    public float R() {
        return x;
    }

    public float getX() {
        return x;
    }

    /** getY */
    public float S() {
        return y;
    }

    public float getY() {
        return y;
    }

    /** getWidth */
    public float Q() {
        return width;
    }

    public float getWidth() {
        return width;
    }

    /** getHeight */
    public float G() {
        return height;
    }

    public float getHeight() {
        return height;
    }

    /** setX */
    public void g(float x) {
        moveTo(x, y);
    }

    public void setX(float x) {
        moveTo(x, y);
    }

    /** setY */
    public void h(float y) {
        moveTo(x, y);
    }

    public void setY(float y) {
        moveTo(x, y);
    }

    /** setPosition */
    public void c(float x, float y) {
        moveTo(x, y);
    }

    public void setPosition(float x, float y) {
        moveTo(x, y);
    }

    private void moveTo(float x, float y) {
        if (this.x != x || this.y != y) {
            this.x = x;
            this.y = y;
            positionChanged();
        }
    }

    /** moveBy */
    public void a(float dx, float dy) {
        moveTo(x + dx, y + dy);
    }

    public void moveBy(float dx, float dy) {
        moveTo(x + dx, y + dy);
    }

    /** setWidth */
    public void f(float width) {
        d(width, height);
    }

    /** setHeight */
    public void c(float height) {
        d(width, height);
    }

    /** setSize */
    public void d(float width, float height) {
        setSize(width, height);
    }

    public void setSize(float width, float height) {
        if (this.width != width || this.height != height) {
            this.width = width;
            this.height = height;
            sizeChanged();
        }
    }

    /** setBounds */
    public void c(float x, float y, float width, float height) {
        moveTo(x, y);
        d(width, height);
    }

    public void setBounds(float x, float y, float width, float height) {
        moveTo(x, y);
        d(width, height);
    }

    protected void positionChanged() {
    }

    protected void sizeChanged() {
    }

    // ---- origin, scale, rotation ----

    /** getOriginX */
    public float I() {
        return originX;
    }

    public float getOriginX() {
        return originX;
    }

    /** getOriginY */
    public float J() {
        return originY;
    }

    public float getOriginY() {
        return originY;
    }

    /** setOrigin */
    public void b(float originX, float originY) {
        this.originX = originX;
        this.originY = originY;
    }

    public void setOrigin(float originX, float originY) {
        this.originX = originX;
        this.originY = originY;
    }

    /** getScaleX */
    public float M() {
        return scaleX;
    }

    public float getScaleX() {
        return scaleX;
    }

    /** getScaleY */
    public float N() {
        return scaleY;
    }

    public float getScaleY() {
        return scaleY;
    }

    /** setScale */
    public void e(float scale) {
        scaleX = scaleY = scale;
    }

    public void setScale(float scale) {
        scaleX = scaleY = scale;
    }

    /** getRotation */
    public float L() {
        return rotation;
    }

    public float getRotation() {
        return rotation;
    }

    /** setRotation */
    public void d(float degrees) {
        rotation = degrees;
    }

    public void setRotation(float degrees) {
        this.rotation = degrees;
    }

    // ---- colour ----

    /** getColor */
    public Color k() {
        return color;
    }

    public Color getColor() {
        return color;
    }

    /** setColor */
    public void a(Color color) {
        this.color.set(color);
    }

    /** setColor */
    public void a(float r, float g, float b, float a) {
        color.set(r, g, b, a);
    }

    public void setColor(float r, float g, float b, float a) {
        color.set(r, g, b, a);
    }
}
