/*
 * An Actor that draws a Sprite for a TextureRegion, with an optional shake offset added to its
 * drawn position. The no-argument constructor leaves the region null, and draw does nothing until
 * setRegion supplies a region.
 */
package app.widget;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class SpriteImage extends Actor {
    private final Sprite sprite;
    private TextureRegion region;
    private float shakeOffset;

    public SpriteImage() {
        sprite = new Sprite();
        region = null;
    }

    public SpriteImage (TextureRegion region) {
        sprite = new Sprite(region);
        super.d(sprite.s(), sprite.l());
        super.b(sprite.m(), sprite.n());
        this.region = region;
    }

    public TextureRegion getRegion() {
        return region;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (region == null)
            return;

        // Copy the actor's state to the sprite, touching only what changed.
        sprite.a(k());

        // A shake offset moves the image along its own rotation.
        float x = R() + shakeOffset * (float) Math.cos(Math.toRadians(L()));
        float y = S() + shakeOffset * (float) Math.sin(Math.toRadians(L()));
        // The shake is a distance rather than an axis offset. With shakeOffset 4 and an angle of
        // 0, the sprite moves 4 along x; at 90 degrees it moves 4 along y.
        if (sprite.t() != x || sprite.u() != y)
            sprite.b(x, y);

        if (sprite.s() != Q() || sprite.l() != G())
            sprite.d(Q(), G());

        if (sprite.m() != I() || sprite.n() != J())
            sprite.a(I(), J());

        if (sprite.p() != M() || sprite.q() != N())
            sprite.c(M(), N());

        if (sprite.o() != L())
            sprite.d(L());

        sprite.draw(batch, parentAlpha);
    }

    public void setShakeOffset(float offset) {
        shakeOffset = offset;
    }

    /**
     * The reference check skips re-setting the same region. Unlike the region constructor, this
     * method makes no calls on the actor itself.
     */
    public void setRegion(TextureRegion region) {
        if (this.region != region) {
            this.region = region;
            sprite.setRegion(region);
        }
    }
}
