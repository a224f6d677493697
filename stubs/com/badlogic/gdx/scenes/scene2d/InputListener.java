// Stand-in for libGDX: com.badlogic.gdx.scenes.scene2d.InputListener. It turns the stage's input
// events into touchDown/touchUp/touchDragged/keyDown calls with the point in the listener actor's
// space. A listener whose touchDown returns true gets the touch's later drags and its touch up,
// wherever they happen.
package com.badlogic.gdx.scenes.scene2d;

import b.a.a.q.a.b_2;
import b.a.a.q.a.f;

public class InputListener implements EventListener {
    @Override
    public boolean handle(Event e) {
        if (!(e instanceof InputEvent))
            return false;
        InputEvent event = (InputEvent) e;
        if (event.getType() == f.Type.keyDown)
            return keyDown(event, event.getKeyCode());
        b_2 actor = event.getListenerActor();
        float[] p = actor == null ? new float[] {event.getStageX(), event.getStageY()}
                : actor.stageToLocal(event.getStageX(), event.getStageY());
        switch (event.getType()) {
        case touchDown:
            boolean handled = touchDown(event, p[0], p[1], event.getPointer(), event.getButton());
            if (handled && event.getStage() != null)
                event.getStage().addTouchFocus(this, actor, event.getTarget(), event.getPointer(),
                        event.getButton());
            return handled;
        case touchUp:
            touchUp(event, p[0], p[1], event.getPointer(), event.getButton());
            return true;
        case touchDragged:
            touchDragged(event, p[0], p[1], event.getPointer());
            return true;
        default:
            return false;
        }
    }

    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        return false;
    }

    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
    }

    public void touchDragged(InputEvent event, float x, float y, int pointer) {
    }

    public boolean keyDown(InputEvent event, int keycode) {
        return false;
    }
}
