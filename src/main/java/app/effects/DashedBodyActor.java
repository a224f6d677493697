/*
 * Stacks two dashed body images, red for colour index 0 and blue for any other index, each centred
 * on its own origin. update cross-fades them on a 0.2 second cycle, and setX and setY move both
 * images together so they stay overlaid.
 */
package app.effects;

import app.control.GameAssets;
import app.widget.SpriteImage;

public class DashedBodyActor extends b.a.a.q.a.e {
    private float offset = 0.0f;
    private float phase = 0.0f;
    private SpriteImage firstBody;
    private SpriteImage secondBody;

    static private SpriteImage createBody(String name) {
        SpriteImage drawable = new SpriteImage(GameAssets.atlas.b(name));
        float width = drawable.Q();
        float height = drawable.G();
        drawable.c(-width / 2, -height / 2);
        drawable.b(width / 2, height / 2);
        return drawable;
    }

    public DashedBodyActor(int colorIndex) {
        firstBody = createBody(colorIndex == 0 ? "body-red-dashed1" : "body-blue-dashed1");
        b(firstBody);
        secondBody = createBody(colorIndex == 0 ? "body-red-dashed2" : "body-blue-dashed2");
        b(secondBody);
    }

    public void update(float elapsed) {
        // Cross-fade the two dashed bodies.
        phase += elapsed;
        if (phase > 0.2f) {
            phase -= 0.2f;
        }
        // The cosine peaks at phase 0, giving the first body 1.0 and the second 0. At phase 0.1 it
        // gives 0.7 - 0.3 = 0.4, so the second body gets 0.6.
        float value = Math.max(0, Math.min(1, 0.7f + 0.3f * (float)Math.cos(phase * 2 * Math.PI / 0.2f)));
        firstBody.a(1, 1, 1, value);
        secondBody.a(1, 1, 1, 1 - value);
    }

    public void setX(float value) {
        this.offset = value;
        firstBody.d(offset);
        secondBody.d(offset);
    }

    public void setY(float value) {
        firstBody.e(value);
        secondBody.e(value);
    }
}
