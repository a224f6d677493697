// Stand-in for libGDX: com.badlogic.gdx.utils.n0.b_2, the obfuscated Viewport. g()/f() =
// getWorldWidth/getWorldHeight, a(w, h, centerCamera) = update (the screen size). Made with a
// world size, it stretches that world over the screen; made without, the world is the screen.
package com.badlogic.gdx.utils.n0;

public class b_2 {
    private final boolean screenSized;
    private float worldWidth, worldHeight;
    private int screenWidth, screenHeight;

    /** A viewport whose world is the screen, one unit a pixel. */
    public b_2() {
        screenSized = true;
    }

    /** A viewport showing a world of the given size over the whole screen. */
    public b_2(float worldWidth, float worldHeight) {
        screenSized = false;
        this.worldWidth = worldWidth;
        this.worldHeight = worldHeight;
    }

    /** getWorldWidth */
    public float g() {
        return worldWidth;
    }

    /** getWorldHeight */
    public float f() {
        return worldHeight;
    }

    /** update */
    public void a(int screenWidth, int screenHeight, boolean centerCamera) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        if (screenSized) {
            worldWidth = screenWidth;
            worldHeight = screenHeight;
        }
    }

    /** A screen point (y down) in world units (y up). */
    public float[] unproject(float screenX, float screenY) {
        if (screenWidth <= 0 || screenHeight <= 0)
            return new float[] {screenX, worldHeight - 1 - screenY};
        return new float[] {screenX * worldWidth / screenWidth,
                (screenHeight - 1 - screenY) * worldHeight / screenHeight};
    }
}
