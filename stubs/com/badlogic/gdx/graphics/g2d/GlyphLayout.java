// Stand-in for libGDX: com.badlogic.gdx.graphics.g2d.GlyphLayout, the real name of the obfuscated c_2.
package com.badlogic.gdx.graphics.g2d;

public class GlyphLayout extends c_2 {
}
