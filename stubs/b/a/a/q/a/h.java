// Stand-in for libGDX: b.a.a.q.a.h, the obfuscated scene2d Stage: a root group, a viewport and a
// batch. a(actor) = addActor, a(delta) = act, q() = draw, a() = dispose, w() = getRoot,
// x() = getViewport, u() = getHeight. It is the input processor: a touch down goes to the hit
// actor's listeners (bubbling up to its parents), and the listeners that take it get the drags
// and the touch up of that pointer; a key down goes to the root's listeners.
package b.a.a.q.a;

import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import java.util.ArrayList;
import java.util.List;

public class h implements InputProcessor {
    private static class TouchFocus {
        EventListener listener;
        b_2 listenerActor, target;
        int pointer, button;
    }

    private final com.badlogic.gdx.utils.n0.b_2 viewport;
    private final com.badlogic.gdx.graphics.g2d.a batch = new com.badlogic.gdx.graphics.g2d.a();
    private final e root = new e();
    private final List<TouchFocus> touchFocuses = new ArrayList<TouchFocus>();

    public h(com.badlogic.gdx.utils.n0.b_2 viewport) {
        this.viewport = viewport;
        ((b_2) root).setStage(this);
        root.a(i.childrenOnly);
    }

    /** getRoot */
    public e w() {
        return root;
    }

    /** getViewport */
    public com.badlogic.gdx.utils.n0.b_2 x() {
        return viewport;
    }

    /** getHeight */
    public float u() {
        return viewport.f();
    }

    /** The height of the stage, for layout. */
    public float getHeight() {
        return viewport.f();
    }

    public float getWidth() {
        return viewport.g();
    }

    /** addActor */
    public void a(b_2 actor) {
        root.b(actor);
    }

    /** act */
    public void a(float delta) {
        root.a(delta);
    }

    /** draw: the root and its tree, into the batch. */
    public void q() {
        if (!root.isVisible())
            return;
        batch.setWorldSize(viewport.g(), viewport.f());
        batch.begin();
        b_2.drawActor(root, batch, 1);
        batch.end();
    }

    /** dispose */
    public void a() {
        touchFocuses.clear();
        root.B();
    }

    public b_2 hit(float stageX, float stageY, boolean touchable) {
        return root.a(stageX, stageY, touchable);
    }

    /** Called by InputListener when its touchDown took the touch. */
    public void addTouchFocus(EventListener listener, b_2 listenerActor, b_2 target, int pointer, int button) {
        TouchFocus focus = new TouchFocus();
        focus.listener = listener;
        focus.listenerActor = listenerActor;
        focus.target = target;
        focus.pointer = pointer;
        focus.button = button;
        touchFocuses.add(focus);
    }

    /** Drops the focus that an actor leaving the stage held. */
    void forget(b_2 actor) {
        for (TouchFocus focus : new ArrayList<TouchFocus>(touchFocuses))
            if (focus.listenerActor != null && focus.listenerActor.isDescendantOf(actor))
                touchFocuses.remove(focus);
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        float[] p = viewport.unproject(screenX, screenY);
        b_2 target = hit(p[0], p[1], true);
        if (target == null) {
            if (root.getTouchable() != i.enabled)
                return false;
            target = root;
        }
        InputEvent event = inputEvent(f.Type.touchDown, p, pointer, button);
        target.fire(event);
        return event.isHandled();
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return toFocus(f.Type.touchDragged, screenX, screenY, pointer, 0, false);
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return toFocus(f.Type.touchUp, screenX, screenY, pointer, button, true);
    }

    private boolean toFocus(f.Type type, int screenX, int screenY, int pointer, int button, boolean release) {
        float[] p = viewport.unproject(screenX, screenY);
        boolean handled = false;
        for (TouchFocus focus : new ArrayList<TouchFocus>(touchFocuses)) {
            if (focus.pointer != pointer || !touchFocuses.contains(focus))
                continue;
            if (release)
                touchFocuses.remove(focus);
            InputEvent event = inputEvent(type, p, pointer, release ? focus.button : button);
            event.setTarget(focus.target);
            event.setListenerActor(focus.listenerActor);
            if (focus.listener.handle(event))
                event.handle();
            handled |= event.isHandled();
        }
        return handled;
    }

    @Override
    public boolean keyDown(int keyCode) {
        InputEvent event = new InputEvent();
        event.setStage(this);
        event.setType(f.Type.keyDown);
        event.setKeyCode(keyCode);
        root.fire(event);
        return event.isHandled();
    }

    private InputEvent inputEvent(f.Type type, float[] stagePoint, int pointer, int button) {
        InputEvent event = new InputEvent();
        event.setStage(this);
        event.setType(type);
        event.setStagePosition(stagePoint[0], stagePoint[1]);
        event.setPointer(pointer);
        event.setButton(button);
        return event;
    }
}
