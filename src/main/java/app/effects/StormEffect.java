/*
 * A toggle button whose icon crossfades between two storm frames. Each `a(delta)` call runs the
 * button's own update, then advances the inner `StormFrames` by the same delta, so the crossfade
 * follows the button's updates. `StormFrames` loops over 0.6 seconds. In each half it draws one
 * frame fully and fades the other in on top, then swaps roles.
 */
package app.effects;

import app.control.GameAssets;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.a_2;

public class StormEffect extends ToggleImageButton {

    // fields
    private StormFrames stormImage;

    public StormEffect() {
        super(new CountedIcon(new StormFrames()));
        // The cast relies on `getFrame().getIcon()` returning the `StormFrames` that was wrapped
        // in the constructor.
        stormImage = (StormFrames)getFrame().getIcon();
    }

    @Override
    public void a(float delta) {
        super.a(delta);
        stormImage.advance(delta);
    }



    // StormFrame class ///////////////////////////////////////////////////////////////

    private static class StormFrames extends b.a.a.q.a.j.a_2 {

        // constants
        private static final Color tint = new Color();
        private static final float FRAME_PERIOD = 0.6f;
        private static final float HALF_PERIOD = FRAME_PERIOD / 2;

        // fields
        private float time;
        private final TextureRegion[] frames;

        StormFrames() {
            time = 0;
            frames = new TextureRegion[2];
            frames[0] = GameAssets.atlas.b("storm-99-0");
            frames[1] = GameAssets.atlas.b("storm-99-1");
            d(45);  // minWidth
            c(45);  // minHeight
        }

        @Override
        public void a(a_2 batch, float x, float y, float width, float height) {
            int startIdx, endIdx;
            float alpha;
            if (time < HALF_PERIOD) {
                // For example, time 0.15 puts frame 1 at alpha 0.5 over frame 0. Time 0.45 puts
                // frame 0 at alpha 0.5 over frame 1, and alpha stays within 0 to 1.
                alpha = time / HALF_PERIOD;
                startIdx = 0;
                endIdx = 1;
            } else {
                alpha = (time / HALF_PERIOD) - 1;
                startIdx = 1;
                endIdx = 0;
            }
            batch.a(frames[startIdx], x, y, width, height);
            Color tmp = batch.k();
            // `tint.b(tmp)` runs before `tmp` is changed to white with the crossfade alpha. `tint`
            // is handed back to the batch after the second frame is drawn. Because it is static,
            // all instances share it.
            tint.b(tmp);
            batch.a(tmp.a(1, 1, 1, alpha));
            batch.a(frames[endIdx], x, y, width, height);
            batch.a(tint);
        }

        public void advance(float deltaSeconds) {
            time += deltaSeconds;
            // A loop rather than one subtraction keeps time within 0 to 0.6 even when a delta
            // spans several periods.
            while (time >= FRAME_PERIOD) {
                time -= FRAME_PERIOD;
            }
        }
    }

}
