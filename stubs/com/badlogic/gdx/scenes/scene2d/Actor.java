// Stand-in for libGDX: com.badlogic.gdx.scenes.scene2d.Actor, the real name of the obfuscated
// b.a.a.q.a.b_2, which holds the members in both namings.
package com.badlogic.gdx.scenes.scene2d;

public class Actor extends b.a.a.q.a.b_2 {
}
