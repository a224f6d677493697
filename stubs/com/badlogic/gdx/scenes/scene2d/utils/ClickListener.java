// Stand-in for libGDX: com.badlogic.gdx.scenes.scene2d.utils.ClickListener, the real name of the
// obfuscated b.a.a.q.a.j.c_2, which holds the members.
package com.badlogic.gdx.scenes.scene2d.utils;

public class ClickListener extends b.a.a.q.a.j.c_2 {
}
