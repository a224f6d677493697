// Stand-in for libGDX: com.badlogic.gdx.math.j, the obfuscated Vector3. Its fields carry the
// real names x, y, z, so that the real Vector3 (a subclass) and j are one type.
package com.badlogic.gdx.math;

public class j {
    public float x, y, z;

    public j(float x, float y, float z) {
        c(x, y, z);
    }

    public j(j vector) {
        d(vector);
    }

    /** set(x, y, z) */
    public j c(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    /** set(vector) */
    public j d(j vector) {
        return c(vector.x, vector.y, vector.z);
    }
}
