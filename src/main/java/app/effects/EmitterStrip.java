package app.effects;

import app.control.GameAssets;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

/** Cross-fades between five emitter frames as the remaining time runs down. */
public class EmitterStrip extends Actor {
    private final float spanLength;
    private final float frameLength;
    private final TextureRegion[] emitters;
    private final float frameWidth;
    private final float frameHeight;
    private int frameIndex = 0;
    private float elapsed = 0f;

    /** @param totalTime total duration of the emitters */
    public EmitterStrip(float totalTime) {
        spanLength = totalTime;
        // Each of the five frames covers a fifth of the total time.
        frameLength = totalTime / 5f;
        emitters = new TextureRegion[5];
        for (int i = 0; i < emitters.length; i++)
            emitters[i] = GameAssets.atlas.findRegion("emitter" + i);
        frameWidth = 10f;
        frameHeight = 10f;
    }

    @Override
    public void draw(Batch batch, float alpha) {
        Color c = getColor();
        // A progress of 0 puts frameIndex at 5, so nothing is drawn.
        if (frameIndex < 0 || frameIndex >= emitters.length) return;
        // This is the position within the current frame, from 0 to 1. For example, total 5 and
        // progress 3.5 give elapsed 1.5, frame 1 and time 0.5.
        float time = elapsed / frameLength - frameIndex;
        float x = getX(), y = getY();
        float w = frameWidth * getScaleX(), h = frameHeight * getScaleY();
        // Square-root weights are used, so at time 0.5 both frames are drawn at about 0.71 alpha.
        batch.setColor(c.r, c.g, c.b, c.a * alpha * (float) Math.sqrt(1 - time));
        TextureRegion r = emitters[frameIndex];
        batch.draw(r, x - w / 2, y - h / 2, w, h);
        // The last frame has no successor and only fades out.
        if (frameIndex < emitters.length - 1) {
            batch.setColor(c.r, c.g, c.b, c.a * alpha * (float) Math.sqrt(time));
            batch.draw(emitters[frameIndex + 1], x - w / 2, y - h / 2, w, h);
        }
    }

    /**
     * Sets the progress, measured as a time until the effect finishes.
     * Counting is performed from the total time down to zero.
     */
    public void setProgress(float progress) {
        elapsed = spanLength - progress;
        frameIndex = (int) Math.floor(elapsed / frameLength);
    }

}
