// Stand-in for libGDX: b.a.a.q.a.j.b_2, the obfuscated ChangeListener, and its nested a_2,
// the ChangeEvent that a button fires when it is checked or unchecked.
// a(event, actor) = changed, called with the actor that fired the event.
package b.a.a.q.a.j;

import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;

public abstract class b_2 implements EventListener {
    public static class a_2 extends Event {
    }

    @Override
    public boolean handle(Event event) {
        if (!(event instanceof a_2))
            return false;
        a((a_2) event, event.getTarget());
        return false;
    }

    /** changed */
    public abstract void a(a_2 event, b.a.a.q.a.b_2 actor);
}
