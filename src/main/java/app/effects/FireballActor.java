/*
 * Shows a fireball inside a toggle button: a looping fireball animation from the atlas with a
 * yellow glow drawn over it, both centred in the cell. Each tick the button passes the elapsed
 * time to the sprite. The sprite wraps its clock on a cycle of about 2.93 seconds and maps the
 * clock to a frame index.
 */
package app.effects;

import app.control.GameAssets;

/**
 * Icon button showing an animated fireball under a yellow glow.
 */
public class FireballActor extends ToggleImageButton {
    /**
     * Field initializers run after super returns, so this holds the FireballSprite created in the
     * constructor call.
     */
    private FireballSprite sprite = (FireballSprite)getFrame().getIcon();

    public FireballActor() {
        super(new CountedIcon(new FireballSprite()));
    }

    @Override
    public void a(float elapsed) {
        super.a(elapsed);
        sprite.advanceTime(elapsed);
    }

    private static class FireballSprite extends b.a.a.q.a.j.a_2 {
        private final com.badlogic.gdx.graphics.g2d.i frames[];
        private final float frameScale;
        private final float glowScale;
        private com.badlogic.gdx.graphics.g2d.i glow;
        private float time = 0.0f;
        private int frameIndex = 0;

        public FireballSprite() {
            com.badlogic.gdx.utils.a_2 frames = GameAssets.atlas.c("fireball");
            this.frames = new com.badlogic.gdx.graphics.g2d.i[frames.b];
            for (int i = 0; i < this.frames.length; i++) {
                this.frames[i] = (com.badlogic.gdx.graphics.g2d.i) frames.b(i);
            }
            // Scales relative to the base size of 45, each image widened by one pixel.
            float width0 = this.frames[0].b();
            // For example, a 96 px wide frame gives frameScale 97 × 25 / 96 ≈ 25.26, which is the
            // drawn width when the cell is 45 wide.
            this.frameScale = (width0 + 1.0f) * 25 / width0;
            this.glow = GameAssets.atlas.b("semisphere-yellow-96");
            float width1 = this.glow.b();
            this.glowScale = (width1 + 1.0f) * 26 / width1;
            d(45);
            c(45);
        }

        @Override
        public void a(com.badlogic.gdx.graphics.g2d.a_2 batch, float x, float y, float width, float height) {
            float cellWidth = width * this.frameScale / 45f;
            float cellHeight = height * this.frameScale / 45f;
            x += width / 2;
            y += height / 2;
            batch.a(frames[frameIndex], x - cellWidth / 2, y - cellHeight / 2, cellWidth, cellHeight);
            cellWidth = width * this.glowScale / 45f;
            cellHeight = height * this.glowScale / 45f;
            batch.a(glow, x - cellWidth / 2, y - cellHeight / 2, cellWidth, cellHeight);
        }

        public void advanceTime(float elapsed) {
            final float duration = 2.9321532f;
            time += elapsed;
            while (time >= duration) {
                time -= duration;
            }
            // For example, with 8 frames and time 1.5, 1.5 / 2.932 × 8 ≈ 4.09 gives frame 4. Index
            // 7 falls back to 0, so frame 0 shows for two slots of each cycle.
            frameIndex = (int)Math.floor(time / duration * frames.length);
            // The last frame is skipped.
            if (frameIndex >= frames.length - 1) {
                frameIndex = 0;
            }
        }
    }
}
