/*
 * Shows a cross image centred on a point, sized to two scaled tiles, for about one second; showAt
 * arms remainingTime and the frame update counts it down by each delta.
 */
package app.track;

import app.bitmap.Position;
import app.control.GameAssets;
import app.widget.SpriteImage;

public class ForbidCrossSign extends SpriteImage {
    private float remainingTime = 0;

    public ForbidCrossSign() {
        super(GameAssets.atlas.b("forbid-cross-96"));
        c(false);
    }

    @Override
    public void a(float delta) {
        super.a(delta);
        if (remainingTime > 0) {
            remainingTime -= delta;
            if (remainingTime <= 0) {
                c(false);
            }
        }
    }

    public void showAt(Position midPoint, float scaledTileSize) {
        // Two tiles across, so a scaled tile of 32 gives a 64 by 64 sign.
        float sign_size = scaledTileSize * 2;
        d(sign_size, sign_size);
        c(midPoint.floatX - Q() / 2,
                midPoint.floatY - G() / 2);
        // Calling showAt again while visible restarts the full second.
        remainingTime = 1;//s
        c(true);
    }
}
