/*
 * Builds a four-way target-site image from one quadrant region. The region is drawn as is, plus
 * three copies with swapped texture coordinates, so that the four pieces meet at the point given
 * by `R()` and `S()`. The constructor prepares the mirrored regions once, and each draw only
 * places them. Drawing requires equal values from `M()` and `N()`.
 */
package app.effects;

import app.control.GameAssets;
import b.a.a.q.a.b_2;
import b.a.a.q.a.i;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.a_2;

public class SiteQuadrants extends b_2 {

    // fields
    private final TextureRegion siteImage;
    private final TextureRegion quadrantA, quadrantB, quadrantC;

    public SiteQuadrants() {
        a(i.disabled);
        siteImage = GameAssets.atlas.b("site-white-quadrant-148");
        // The four texture coordinates are read once and reused in swapped order for the mirrored
        // copies.
        Texture site = siteImage.e();
        float u2 = siteImage.g();
        float v1 = siteImage.h();
        float u1 = siteImage.f();
        float v2 = siteImage.i();
        // A swaps u and so flips horizontally. B swaps both u and v. C swaps v and so flips
        // vertically.
        quadrantA = new TextureRegion(site, u2, v1, u1, v2);
        quadrantB = new TextureRegion(site, u2, v2, u1, v1);
        quadrantC = new TextureRegion(site, u1, v2, u2, v1);
        // Twice the region in each direction, since the four pieces tile a 2×2 square.
        d(siteImage.b() * 2, siteImage.a() * 2);
    }

    @Override
    public void a(float delta) {
        super.a(delta);
    }

    @Override
    public void a(a_2 batch, float parentAlpha) {
        Color tmp = k();
        batch.a(tmp.r, tmp.g, tmp.b, tmp.a * parentAlpha);
        // draw image
        float x = R();
        float y = S();
        float scale = M();
        if (scale != N()) {
            // One scale value sizes all four pieces, so unequal values are rejected rather than
            // drawn.
            throw new IllegalStateException("scaleX != scaleY");
        }
        // Each piece gets half the scaled size. For example, `Q()` 296 at scale 0.5 gives 74.
        float originX = Q() / 2 * scale;
        float originY = G() / 2 * scale;
        batch.a(siteImage, x, y, originX, originY);  // every corner(scaled)
        batch.a(quadrantA, x - originX, y, originX, originY);
        batch.a(quadrantB, x - originX, y - originY, originX, originY);
        batch.a(quadrantC, x, y - originY, originX, originY);
    }

}
