// Stand-in for libGDX: com.badlogic.gdx.Graphics (f() = getDeltaTime), with the screen size.
package com.badlogic.gdx;

public class Graphics {
    private float deltaTime;
    private long lastFrameNanos = -1;
    private int width = 800, height = 480;

    /** getDeltaTime */
    public float f() {
        return deltaTime;
    }

    /** Called once a frame by the backend: the time since the previous frame. */
    public void updateTime(long nowNanos) {
        deltaTime = lastFrameNanos < 0 ? 0 : (nowNanos - lastFrameNanos) / 1e9f;
        lastFrameNanos = nowNanos;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
