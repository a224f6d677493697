// Stand-in for libGDX: b.a.a.q.a.f, the obfuscated scene2d InputEvent (c() = getListenerActor).
// The real name InputEvent extends it; the stage fires InputEvent objects, so both names reach
// the listeners.
package b.a.a.q.a;

import com.badlogic.gdx.scenes.scene2d.Event;

public class f extends Event {
    public enum Type {
        touchDown, touchUp, touchDragged, keyDown
    }

    private Type type;
    private float stageX, stageY;
    private int pointer, button, keyCode;

    /** getListenerActor */
    public b_2 c() {
        return getListenerActor();
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public float getStageX() {
        return stageX;
    }

    public float getStageY() {
        return stageY;
    }

    public void setStagePosition(float stageX, float stageY) {
        this.stageX = stageX;
        this.stageY = stageY;
    }

    public int getPointer() {
        return pointer;
    }

    public void setPointer(int pointer) {
        this.pointer = pointer;
    }

    public int getButton() {
        return button;
    }

    public void setButton(int button) {
        this.button = button;
    }

    public int getKeyCode() {
        return keyCode;
    }

    public void setKeyCode(int keyCode) {
        this.keyCode = keyCode;
    }
}
