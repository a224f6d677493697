// Stand-in for libGDX: com.badlogic.gdx.utils.Disposable. It is the obfuscated h too: a() calls dispose().
package com.badlogic.gdx.utils;

public interface Disposable extends h {
    void dispose();

    @Override
    default void a() {
        dispose();
    }
}
