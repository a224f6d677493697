/*
 * Cycles a sprite through three texture regions on a 0.8-second loop while `U()` returns true. The
 * frame is picked by distance from the loop's midpoint, so the order runs third, second, first,
 * second, third. `setRegion` is called only when the frame actually changes. Calling `c(true)`
 * while `U()` is false restarts the loop on the first frame. The constructor and `d` both
 * re-center the drawing offset on half the current size.
 */
package app.effects;

import app.widget.SpriteImage;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/** Image cycling through 3 frames.
 */
public class FlashingSprite extends SpriteImage {

    // fields
    private TextureRegion firstFrame;
    private TextureRegion secondFrame;
    private TextureRegion thirdFrame;
    private TextureRegion currentFrame;
    private float time = 0;

    /** Constructor with 3 textures.
     */
    public FlashingSprite(TextureRegion first, TextureRegion second, TextureRegion third) {
        super(first);
        // shift drawing position
        float width = Q(), height = G();
        float originX = width / 2, originY = height / 2;
        c(-originX, -originY);
        b(originX, originY);
        // set textures
        firstFrame = first;
        secondFrame = second;
        thirdFrame = third;
        currentFrame = firstFrame;
        time = 0;
    }

    @Override
    public void a(float delta) {
        if (U()) {
            // cycle length: 0.8sec
            this.time += delta;
            if (time > 0.8f) {
                // Only one loop length is subtracted per call. For example, time 0.75 plus delta
                // 0.1 gives 0.85, which becomes 0.05.
                time -= 0.8f;
            }
            // With time 0.35, diff is 0.05, which selects the first frame. With time 0.2, diff is
            // 0.2, which selects the second. With time 0.05, diff is 0.35, which selects the
            // third.
            float diff = Math.abs(time - 0.4f);
            TextureRegion frame;
            if (diff < 0.1f) {
                frame = firstFrame;
            } else if (diff < 0.3f) {
                frame = secondFrame;
            } else {
                frame = thirdFrame;
            }
            if (currentFrame != frame) {
                currentFrame = frame;
                setRegion(currentFrame);
            }
        }
    }

    @Override
    public void c(boolean visible) {
        // Time is reset to 0 but the first frame is set explicitly. At time 0 the selection would
        // give the third frame, so the first frame shows until the next `a(delta)` call.
        if (visible && !U()) {
            time = 0.0f;
            currentFrame = firstFrame;
            setRegion(firstFrame);
        }
        super.c(visible);
    }



    @Override
    public void d(float width, float height) {
        // The centering offset is recomputed from the new width and height after each resize.
        super.d(width, height);
        // shift drawing position
        float originX = width / 2, originY = height / 2;
        c(-originX, -originY);
        b(originX, originY);
    }
}
