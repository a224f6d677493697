// Stand-in for libGDX: b.a.a.q.a.j.c_2, the obfuscated ClickListener. A touch down on the actor
// presses it; the touch up of that pointer, still over the actor, is a click: the engine calls
// b(InputEvent as f, x, y) (clicked), whose body calls b(InputEvent, x, y), the name the real
// ClickListener is overridden under. The real name ClickListener extends it.
package b.a.a.q.a.j;

import b.a.a.q.a.b_2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

public class c_2 extends InputListener {
    private boolean pressed;
    private int pressedPointer = -1;

    @Override
    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        if (pressed)
            return false;
        pressed = true;
        pressedPointer = pointer;
        return true;
    }

    @Override
    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        if (pointer != pressedPointer)
            return;
        boolean click = isOver(event.getListenerActor(), x, y);
        pressed = false;
        pressedPointer = -1;
        if (click)
            b((b.a.a.q.a.f) event, x, y);
    }

    /** Whether x, y in the actor's space falls on the actor or one of its children. */
    public boolean isOver(b_2 actor, float x, float y) {
        if (actor == null)
            return false;
        b_2 hit = actor.a(x, y, true);
        return hit != null && hit.isDescendantOf(actor);
    }

    public boolean isPressed() {
        return pressed;
    }

    /** clicked */
    public void b(b.a.a.q.a.f event, float x, float y) {
        if (event instanceof InputEvent)
            b((InputEvent) event, x, y);
    }

    /** clicked, under the real event name */
    public void b(InputEvent event, float x, float y) {
    }
}
