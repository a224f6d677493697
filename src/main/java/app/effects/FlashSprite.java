/*
 * Keeps an image hidden except for 0.3 seconds after each flash, or while forced visible, and act
 * counts that window down. Its position stays at minus half its size with the origin at its
 * centre, so it sits centred on its parent's origin and rotates and scales about its own centre.
 */
package app.effects;

import app.widget.SpriteImage;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/** Image that is drawn only briefly after a flash, or while forced visible. */
public class FlashSprite extends SpriteImage {
    private float flashTime = 0f;
    private boolean forceVisible = false;

    public FlashSprite(TextureRegion region) {
        super(region);
        float w = getWidth(), h = getHeight();
        setPosition(-w / 2, -h / 2);
        setOrigin(w / 2, h / 2);
    }

    @Override
    public void act(float delta) {
        if (flashTime > 0) flashTime -= delta;
    }

    @Override
    public void draw(Batch batch, float alpha) {
        if (flashTime > 0 || forceVisible)
            super.draw(batch, alpha);
    }

    public void flash() {
        flashTime = 0.3f;
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        // Hiding cancels a pending flash, so a later show does not replay the rest of the window.
        if (!visible) flashTime = 0;
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        setPosition(-width / 2, -height / 2);
        setOrigin(width / 2, height / 2);
    }

    public void setForceVisible(boolean forceVisible) {
        this.forceVisible = forceVisible;
    }
}
