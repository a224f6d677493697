// Stand-in for libGDX: com.badlogic.gdx.scenes.scene2d.InputEvent, the real name of the
// obfuscated b.a.a.q.a.f, which holds the members. The stage fires objects of this class.
package com.badlogic.gdx.scenes.scene2d;

public class InputEvent extends b.a.a.q.a.f {
}
