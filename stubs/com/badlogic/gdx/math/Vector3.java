// Stand-in for libGDX: com.badlogic.gdx.math.Vector3, the real name of the obfuscated j.
package com.badlogic.gdx.math;

public class Vector3 extends j {
    public Vector3(float x, float y, float z) {
        super(x, y, z);
    }

    public Vector3(j vector) {
        super(vector);
    }
}
