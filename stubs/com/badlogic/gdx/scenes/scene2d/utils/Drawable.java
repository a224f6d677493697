// Stand-in for libGDX: com.badlogic.gdx.scenes.scene2d.utils.Drawable, the real name of the
// obfuscated b.a.a.q.a.j.f; it adds the real-named size getters.
package com.badlogic.gdx.scenes.scene2d.utils;

public interface Drawable extends b.a.a.q.a.j.f {
    float getMinWidth();

    float getMinHeight();
}
