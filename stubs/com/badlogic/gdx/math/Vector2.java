// Stand-in for libGDX: com.badlogic.gdx.math.Vector2.
package com.badlogic.gdx.math;

public class Vector2 {
    public float x, y;

    public Vector2(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
