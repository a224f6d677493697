// Stand-in for libGDX: com.badlogic.gdx.graphics.h, the obfuscated Mesh. GL calls do nothing in
// the stand-in: setting vertices and indices, rendering and dispose are no-ops.
package com.badlogic.gdx.graphics;

import com.badlogic.gdx.graphics.glutils.q;

public class h implements com.badlogic.gdx.utils.h {
    public h(boolean isStatic, int maxVertices, int maxIndices, p... attributes) {
    }

    /** setVertices */
    public h a(float[] vertices) {
        return this;
    }

    /** setIndices */
    public h a(short[] indices) {
        return this;
    }

    /** render(shader, primitiveType) */
    public void a(q shader, int primitiveType) {
    }

    /** dispose */
    @Override
    public void a() {
    }
}
