// Stand-in for libGDX: com.badlogic.gdx.Input (a(processor) = setInputProcessor).
package com.badlogic.gdx;

public class Input {
    /**
     * Only BACK is defined; libGDX's Keys lists every key code.
     */
    public static class Keys {
        public static final int BACK = 4;
    }

    private InputProcessor processor;

    /** setInputProcessor */
    public void a(InputProcessor processor) {
        this.processor = processor;
    }

    public InputProcessor getInputProcessor() {
        return processor;
    }
}
