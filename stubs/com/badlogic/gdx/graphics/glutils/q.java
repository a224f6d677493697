// Stand-in for libGDX: com.badlogic.gdx.graphics.glutils.q, the obfuscated ShaderProgram.
// GL calls do nothing: begin, end, the uniforms and dispose are no-ops.
package com.badlogic.gdx.graphics.glutils;

import com.badlogic.gdx.math.j;

public class q implements com.badlogic.gdx.utils.h {
    public q(String vertexShader, String fragmentShader) {
    }

    /** begin */
    public void m() {
    }

    /** end */
    public void h() {
    }

    /** setUniformi */
    public void a(String name, int value) {
    }

    /** setUniformf */
    public void a(String name, float value) {
    }

    public void a(String name, float x, float y) {
    }

    public void a(String name, float x, float y, float z) {
    }

    public void a(String name, float x, float y, float z, float w) {
    }

    public void a(String name, j value) {
    }

    /** setUniform4fv */
    public void a(String name, float[] values, int offset, int length) {
    }

    /** dispose */
    @Override
    public void a() {
    }
}
