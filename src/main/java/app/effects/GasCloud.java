/*
 * Plays the "gas" atlas frames once per two-second loop at 0.12 seconds per frame, then draws
 * nothing for the rest of the loop. This is because a `frameIndex` at or past the frame count is
 * skipped by the draw. Only `advanceFrame` moves the animation, and the draw reads just
 * `frameIndex`. The seed's checksum sets the starting time, so clouds with different seeds start
 * at different points of the loop. `setActive(false)` lets the current pass finish and then
 * freezes the cloud in the empty gap; `setActive(true)` restarts a frozen cloud at frame 0.
 */
package app.effects;

import app.control.GameAssets;
import app.util.Crc;
import b.a.a.q.a.b_2;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.a_2;
import com.badlogic.gdx.utils.Array;

public class GasCloud extends b_2 {

    // constants
    private final static float FRAME_PERIOD = 0.12f;    // seconds per frame
    private final static float LOOP_DURATION = 2;



    // fields
    private boolean active = true;  // if true the animation keeps looping
    private final TextureRegion[] frames;
    private float time = 100;
    /**
     * With fewer than 100 frames, nothing is drawn before the first `advanceFrame` call.
     */
    private int frameIndex = 100;

    private final float frameWidth, frameHeight;

    /** Constructor
     */
    public GasCloud(String seed) {
        // At least one "gas" region is required, since the first frame supplies the draw size.
        Array gasImages = GameAssets.atlas.c("gas");
        frames = new TextureRegion[gasImages.b];
        for (int i = 0; i < frames.length; i ++) {
            frames[i] = (TextureRegion) gasImages.b(i);
        }
        //
        frameWidth = frames[0].b();
        frameHeight = frames[0].a();
        float initialTime = frames.length * FRAME_PERIOD;
        // With 10 frames, `initialTime` is 1.2. A checksum ending in 50 then gives 0.5 × 0.8 + 1.2
        // = 1.6. For a non-negative checksum, the start lands in the empty gap after the last
        // frame.
        time = (Crc.checksum(seed) % 100) / 100.0f * (LOOP_DURATION - initialTime) + initialTime;
    }

    @Override
    public void a(a_2 batch, float parentAlpha) {
        if (frameIndex >= frames.length) {
            return;
        }
        Color tmp = k();
        batch.a(tmp.r, tmp.g, tmp.b, tmp.a * parentAlpha);
        // draw image
        float x = R();
        float y = S();
        float drawWidth = frameWidth * M();
        float drawHeight = frameHeight * N();
        batch.a(frames[frameIndex], x - drawWidth / 2, y - drawHeight / 2, drawWidth, drawHeight);
    }

    public void setActive(boolean active) {
        if (this.active == active) {
            return ;
        } else {
            this.active = active;
        }
        if (this.active && frameIndex >= frames.length) {
            this.frameIndex = 0;
            this.time = 0;
        }
    }

    public void advanceFrame(float deltaSeconds) {
        // Inactive and already past the last frame: the cloud stays frozen and hidden.
        if (!active && frameIndex >= frames.length) {
            return;
        }
        // Negative deltas are treated as zero.
        this.time += Math.max(0, deltaSeconds);
        if (time > LOOP_DURATION) {
            this.time -= LOOP_DURATION;
        }
        // For example, time 0.5 gives floor(4.17), which is frame 4.
        this.frameIndex = (int)Math.floor(this.time / FRAME_PERIOD);
    }
}
