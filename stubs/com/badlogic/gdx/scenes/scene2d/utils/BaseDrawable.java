// Stand-in for libGDX: com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable, the real name of the
// obfuscated b.a.a.q.a.j.a_2, which holds the members.
package com.badlogic.gdx.scenes.scene2d.utils;

public class BaseDrawable extends b.a.a.q.a.j.a_2 {
}
