package app.effects;

import app.control.GameAssets;
import app.widget.SpriteImage;

/**
 * This represents a star that twinkles continuously in a cyclic motion.
 */
public class TwinkleStar extends SpriteImage {
    private final com.badlogic.gdx.graphics.g2d.TextureRegion frames[];
    private float time;
    // Decreases by the game's time-step each frame until transparent.
    // A negative value means it twinkles and never vanishes.
    private float brightness;

    /**
     * @param brightness A positive value controls how many seconds the star will last.
     *                   A negative value means it lasts forever.
     */
    public TwinkleStar(float brightness) {
        super(GameAssets.atlas.b("star1"));
        d(42.0f, 42.0f);
        c(-21.0f, -21.0f);
        b(21.0f, 21.0f);
        frames = new com.badlogic.gdx.graphics.g2d.TextureRegion[] {
            GameAssets.atlas.b("star0"),
            GameAssets.atlas.b("star1"),
            GameAssets.atlas.b("star2"),
            GameAssets.atlas.b("star3"),
            GameAssets.atlas.b("star4"),
            GameAssets.atlas.b("star5")
        };
        time = 0f;
        this.brightness = brightness;
    }

    @Override
    public void a(float elapsed) {
        if (brightness < 0.0f) {
            time += elapsed;
            if (time > 0.8f) {
                time -= 0.8f;
            }
            // The closer to the middle of the 0.8 second cycle, the smaller the frame index.
            float distance = Math.abs(time - 0.4f);
            int frame;
            // For example, time 0.52 gives a distance of 0.12 and frame 2. The ends of the cycle
            // get frame 5, and frame 0 only appears while fading.
            if (distance < 0.05f) {
                frame = 1;
            } else if (distance < 0.15f) {
                frame = 2;
            } else if (distance < 0.25f) {
                frame = 3;
            } else if (distance < 0.35f) {
                frame = 4;
            } else {
                frame = 5;
            }
            setRegion(frames[frame]);
        } else {
            setRegion(frames[0]);
            // Clamped at zero so the star stays transparent. A brightness above 1 stays fully
            // opaque until it drops under 1, so 3 gives 2 s solid and then a 1 s fade.
            brightness = Math.max(0.0f, brightness - elapsed);
            a(1, 1, 1, Math.min(1.0f, brightness));
        }
    }

    /**
     * A negative value switches to twinkling, and a positive one starts a fade of that many
     * seconds.
     */
    public void setBrightness(float value) {
        brightness = value;
    }
}
