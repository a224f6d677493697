// Stand-in for libGDX: com.badlogic.gdx.scenes.scene2d.Touchable, the real name of the obfuscated
// b.a.a.q.a.i, whose constants (enabled, disabled, childrenOnly) it inherits.
package com.badlogic.gdx.scenes.scene2d;

public final class Touchable extends b.a.a.q.a.i {
    private Touchable() {
        super(null);
    }
}
