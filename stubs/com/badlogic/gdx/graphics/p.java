// Stand-in for libGDX: com.badlogic.gdx.graphics.p, the obfuscated VertexAttribute (usage, count, alias).
package com.badlogic.gdx.graphics;

public class p {
    public p(int usage, int numComponents, String alias) {
    }
}
