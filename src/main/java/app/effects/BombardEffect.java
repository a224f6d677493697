/*
 * Shows a bombard icon inside a toggle button and animates it by cross-fading two atlas frames on
 * a 1.4 second cycle. Each tick the button passes the elapsed time to the sprite. The sprite wraps
 * its clock, and the clock picks which frame lies underneath and how opaque the other frame drawn
 * over it is.
 */
package app.effects;

import app.control.GameAssets;
import com.badlogic.gdx.graphics.Color;

/**
 * Icon button whose bombard image cross-fades between two frames.
 */
public class BombardEffect extends ToggleImageButton {
    /**
     * Field initializers run after the superclass constructor returns, so this picks up the
     * BombardSprite handed to super.
     */
    private BombardSprite sprite = (BombardSprite)getFrame().getIcon();

    public BombardEffect() {
        super(new CountedIcon(new BombardSprite()));
    }

    @Override
    public void a(float elapsed) {
        super.a(elapsed);
        sprite.advanceTime(elapsed);
    }

    private static class BombardSprite extends b.a.a.q.a.j.a_2 {
        private static final Color tint = new Color();
        private final com.badlogic.gdx.graphics.g2d.i frames[];
        private float time = 0.0f;

        public BombardSprite() {
            frames = new com.badlogic.gdx.graphics.g2d.i[2];
            frames[0] = GameAssets.atlas.b("bombard-94-0");
            frames[1] = GameAssets.atlas.b("bombard-94-1");
            d(45);
            c(45);
        }

        @Override
        public void a(com.badlogic.gdx.graphics.g2d.a_2 batch, float x, float y, float width, float height) {
            int upper;
            int lower;
            float opacity;
            // For example, time 1.05 falls in the second half: frame 1 lies below and frame 0 is
            // drawn over it at opacity 1.05 / 0.7 - 1 = 0.5.
            if (time < 0.7f) {
                upper = 1;
                lower = 0;
                opacity = time / 0.7f;
            } else {
                upper = 0;
                lower = 1;
                opacity = time / 0.7f - 1.0f;
            }
            batch.a(frames[lower], x, y, width, height);
            Color color = batch.k();
            tint.b(color);
            batch.a(color.a(1, 1, 1, opacity));
            batch.a(frames[upper], x, y, width, height);
            batch.a(tint);
        }

        public void advanceTime(float elapsed) {
            time += elapsed;
            while (time >= 1.4f) {
                time -= 1.4f;
            }
        }
    }
}
