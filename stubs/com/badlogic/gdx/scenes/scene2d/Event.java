// Stand-in for libGDX: com.badlogic.gdx.scenes.scene2d.Event, the base of the events that actors
// fire to their listeners (input events and change events).
package com.badlogic.gdx.scenes.scene2d;

import b.a.a.q.a.b_2;
import b.a.a.q.a.h;

public class Event {
    private h stage;
    private b_2 target, listenerActor;
    private boolean handled;

    public h getStage() {
        return stage;
    }

    public void setStage(h stage) {
        this.stage = stage;
    }

    public b_2 getTarget() {
        return target;
    }

    public void setTarget(b_2 target) {
        this.target = target;
    }

    public b_2 getListenerActor() {
        return listenerActor;
    }

    public void setListenerActor(b_2 listenerActor) {
        this.listenerActor = listenerActor;
    }

    public void handle() {
        handled = true;
    }

    public boolean isHandled() {
        return handled;
    }
}
