// Stand-in for libGDX: com.badlogic.gdx.scenes.scene2d.EventListener, what an actor's
// addListener takes. handle returns true when the listener handled the event.
package com.badlogic.gdx.scenes.scene2d;

public interface EventListener {
    boolean handle(Event event);
}
