// Stand-in for libGDX: com.badlogic.gdx.graphics.GL20 under the obfuscated member names the
// project calls. Every call does nothing.
package com.badlogic.gdx.graphics;

public class GL20 {
    /** glClearColor */
    public void a(float r, float g, float b, float a) {
    }

    /** glClear */
    public void o(int mask) {
    }

    /** glBlendFunc */
    public void d(int sfactor, int dfactor) {
    }

    /** glEnable */
    public void h(int cap) {
    }
}
