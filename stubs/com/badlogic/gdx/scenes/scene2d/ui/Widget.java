// Stand-in for libGDX: com.badlogic.gdx.scenes.scene2d.ui.Widget, the real name of the
// obfuscated ui.g, which holds the members.
package com.badlogic.gdx.scenes.scene2d.ui;

public class Widget extends g {
}
