/*
 * Holds a HexCover and draws it: setCoverProgress forwards the progress, and the overridden
 * a(spriteBatch, parentAlpha) passes k()'s color with its alpha scaled by parentAlpha to the
 * batch, then draws the cover at R(), S().
 */
package app.effects;

import com.badlogic.gdx.graphics.Color;

public class CoverActor extends b.a.a.q.a.b_2 {

    private HexCover cover;

    public CoverActor() {
        a(b.a.a.q.a.i.disabled);
        cover = new HexCover();
    }

    @Override
    public void a(com.badlogic.gdx.graphics.g2d.a_2 spriteBatch, float parentAlpha) {
        Color color = k();
        spriteBatch.a(color.r, color.g, color.b, color.a * parentAlpha);
        float x = R();
        float y = S();
        cover.draw(spriteBatch, x, y);
    }

    public void setCoverProgress(float progress) {
        cover.setProgress(progress);
    }
}
