/*
 * Draws the digit image for a value clamped to 0..10, filled from the bottom by the high variant
 * up to a fraction of the digit's height, with the low variant for the rest. Padding read from the
 * atlas region is removed from the height before the fraction is applied, so the split moves
 * across the digit's visible pixels only. Fractions at or near 0 or 1 draw a single image;
 * anything in between draws two sub-regions, one per variant.
 */
package app.effects;

import app.control.GameAssets;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.a_2;

/** Number image split between a high and a low variant by a fraction.
 */
public class NumberDisplay extends b.a.a.q.a.j.a_2 {

    // fields
    private final TextureRegion highImage;
    private final TextureRegion lowImage;
    private final int digitWidth;
    private final int digitHeight;
    private final int bottomPad;
    private final int drawHeight;
    private float fraction;

    /** Constructor.
     * @param initialValue The number to show, clamped to 0 ... 10
     */
    public NumberDisplay(int initialValue) {
        if (initialValue > 10) {
            initialValue = 10;
        } else if (initialValue < 0) {
            initialValue = 0;
        }
        this.highImage = GameAssets.atlas.b("number-h-" + initialValue);
        this.lowImage = GameAssets.atlas.b("number-l-" + initialValue);
        this.digitWidth = highImage.b();
        this.digitHeight = highImage.a();
        int[] pad = ((TextureAtlas.AtlasRegion)highImage).r;
        this.bottomPad = pad[3];
        // `pad[2]` and `pad[3]` are both removed from the region height, leaving the rows that the
        // fraction is applied to.
        this.drawHeight = this.digitHeight - pad[2] - bottomPad;
        d(digitWidth);
        c(digitHeight);
        fraction = 1;
    }

    @Override
    public void a(a_2 batch, float x, float y, float width, float height) {
        // Rounded to whole pixels. For example, drawHeight 40 and fraction 0.5 give hiTop 20.
        int hiTop = Math.round(drawHeight * fraction);
        float fRatio = hiTop / (float)drawHeight;
        // The comparison uses the rounded ratio, so any fraction whose `hiTop` reaches
        // `drawHeight` draws only the high image.
        if (fRatio >= 0.999f) {
            // full
            batch.a(highImage, x, y, width, height);
        } else if (fRatio <= 0.001f) {
            // small
            batch.a(lowImage, x, y, width, height);
        } else {
            // divide
            int imgHeight = hiTop + bottomPad;   // height of the high image part
            // Example: `digitHeight` 48, `bottomPad` 4, `hiTop` 20 gives `imgHeight` 24. Drawn at
            // height 48, `splitHeight` is then 24.
            float splitHeight = imgHeight * height / digitHeight;	// height of split between
            // The high part is taken from the last `imgHeight` source rows and drawn at y. The low
            // part is the first remaining rows, drawn above it.
            TextureRegion highRegion = new TextureRegion(highImage, 0, digitHeight - imgHeight, digitWidth, imgHeight);
            batch.a(highRegion, x, y, width, splitHeight);
            TextureRegion lowRegion = new TextureRegion(lowImage, 0, 0, digitWidth, digitHeight - imgHeight);
            batch.a(lowRegion, x, y + splitHeight, width, height - splitHeight);
        }
    }

    /**
     * Values below 0 become 0 and values above 1 become 1.
     */
    public void setFraction(float fraction) {
        if (fraction < 0) {
            this.fraction = 0;
        } else if (fraction > 1) {
            this.fraction = 1;
        } else {
            this.fraction = fraction;
        }
    }

}
