// Stand-in for libGDX: com.badlogic.gdx.scenes.scene2d.Group, the real name of the obfuscated
// b.a.a.q.a.e, which holds the members in both namings.
package com.badlogic.gdx.scenes.scene2d;

public class Group extends b.a.a.q.a.e {
}
