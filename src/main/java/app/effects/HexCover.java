/*
 * Draws a ring of sixteen copies of one atlas region, each given a rotation 22.5 degrees beyond
 * the last, spanning a full 360. setProgress scales size and offset linearly; the constructor
 * starts at 300, where the size matches the region's own values from b() and a().
 */
package app.effects;

import app.control.GameAssets;

public class HexCover {

    private final com.badlogic.gdx.graphics.g2d.i texture;
    private float progress = 0;
    private float sizeX;
    private float sizeY;
    private float offsetX;

    public HexCover() {
        texture = GameAssets.atlas.findRegion("cover-hexcircle-300");
        setProgress(300);
    }

    public void setProgress(float value) {
        if (progress != value) {
            progress = value;
            sizeX = texture.b() * progress / 300f;
            sizeY = texture.a() * progress / 300f;
            offsetX = (303 - texture.b()) * progress / 300f;
        }
    }

    public void draw(com.badlogic.gdx.graphics.g2d.a_2 spriteBatch, float x, float y) {
        for (int i = 0; i < 16; ++i) {
            spriteBatch.a(texture, x + offsetX, y, -offsetX, 0, sizeX, sizeY, 1, 1, 22.5f * i);
        }
    }

}
