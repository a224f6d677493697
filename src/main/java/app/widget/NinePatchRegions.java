/*
 * Draws a two-texture nine-patch as a fill gauge. Below a level set by setAlpha the primary
 * artwork shows, and above it the tint artwork shows. The constructors slice both regions into
 * matching 3x3 grids and record the edge sizes once through computeSizes. draw then turns the
 * single alpha into a fill fraction for each of the bottom, middle and top rows, and hands every
 * cell to drawPatch. drawPatch splits that cell's source rows between the two regions. After
 * construction only alpha and padding change; the grids and sizes stay fixed.
 */
package app.widget;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Nine-patch built from a primary and a tint region of the same size; the primary region fills
 * the patch from the bottom up to the alpha level, the tint region covers the rest.
 */
public class NinePatchRegions {
    /**
     * Taken from the primary region; the second constructor rejects a tint region whose texture is
     * a different object.
     */
    private final Texture texture;
    // regions: primary texture, tintRegions: tint texture.
    // Indices: 0 top left, 1 top center, 2 top right, 3 middle left, 4 center, 5 middle right,
    // 6 bottom left, 7 bottom center, 8 bottom right.

    private final TextureRegion[] regions;
    private final TextureRegion[] tintRegions;

    /**
     * Sizes in source pixels, taken from the sliced cells by computeSizes. draw uses left, right,
     * top and bottom as the fixed on-screen sizes of the outer columns and rows, and the middle
     * values only feed the totals.
     */
    private float left;
    private float right;
    private float middleWidth;

    private float middleHeight;
    private float top;
    private float bottom;

    /**
     * -1 means no explicit padding, and each padding getter then falls back to the matching edge
     * size.
     */
    private int paddingLeft = -1;
    private int paddingRight = -1;
    private int paddingTop = -1;
    private int paddingBottom = -1;

    /**
     * Fill level from 0 (all tint) to 1 (all primary), kept in that range by setAlpha.
     */
    private float alpha = 1f;

    /**
     * Splits are read from the primary region in left, right, top, bottom order and passed on
     * before the tint's splits are compared. So size and texture mismatches are reported first,
     * and a split mismatch throws only after slicing.
     */
    public NinePatchRegions(final TextureAtlas.AtlasRegion patch, final TextureAtlas.AtlasRegion tint) {
        this(patch, tint, patch.splits[0], patch.splits[1], patch.splits[2], patch.splits[3]);
        int[] splits1 = patch.splits;
        int[] splits2 = tint.splits;
        boolean same = splits1[0] == splits2[0] && splits1[1] == splits2[1] && splits1[2] == splits2[2] && splits1[3] == splits2[3];
        if(!same) throw new IllegalArgumentException("two AtlasRegion.splits must be same");
        // Pads are applied only when the atlas region has them; otherwise padding stays at -1 and
        // follows the edge sizes.
        int[] padding = patch.pads;
        if(padding != null) {
            setPadding(padding[0], padding[1], padding[2], padding[3]);
        }
    }

    /**
     * Edge sizes are pixels measured inward from each side of the region. A zero edge or a zero
     * middle leaves that whole row or column of cells null.
     */
    public NinePatchRegions(final TextureRegion region, final TextureRegion tint,
                            int left, int right, int top, int bottom) {
        if (region.getRegionWidth() != tint.getRegionWidth() || region.getRegionHeight() != tint.getRegionHeight()) {
            throw new IllegalArgumentException("two regions must have same size.");
        }
        texture = region.getTexture();
        if (texture != tint.getTexture()) {
            throw new IllegalArgumentException("two regions must be from the same texture.");
        }
        // Example: a 30x20 region with left 5, right 5, top 4 and bottom 6 gives a 20x10 middle,
        // so cell 4 is (5, 4, 20, 10) and cell 8 is (25, 14, 5, 6). Sub-region y counts down from
        // the region's top, which is why the top row starts at 0.
        int middleWidth = region.getRegionWidth() - left - right;
        int middleHeight = region.getRegionHeight() - top - bottom;
        regions = new TextureRegion[9];
        tintRegions = new TextureRegion[9];
        if (top > 0) {
            if (left > 0) {
                regions[0] = new TextureRegion(region, 0, 0, left, top);
                tintRegions[0] = new TextureRegion(tint, 0, 0, left, top);
            }
            if (middleWidth > 0) {
                regions[1] = new TextureRegion(region, left, 0, middleWidth, top);
                tintRegions[1] = new TextureRegion(tint, left, 0, middleWidth, top);
            }
            if (right > 0) {
                regions[2] = new TextureRegion(region, left + middleWidth, 0, right, top);
                tintRegions[2] = new TextureRegion(tint, left + middleWidth, 0, right, top);
            }
        }
        if (middleHeight > 0) {
            if (left > 0) {
                regions[3] = new TextureRegion(region, 0, top, left, middleHeight);
                tintRegions[3] = new TextureRegion(tint, 0, top, left, middleHeight);
            }
            if (middleWidth > 0) {
                regions[4] = new TextureRegion(region, left, top, middleWidth, middleHeight);
                tintRegions[4] = new TextureRegion(tint, left, top, middleWidth, middleHeight);
            }
            if (right > 0) {
                regions[5] = new TextureRegion(region, left + middleWidth, top, right, middleHeight);
                tintRegions[5] = new TextureRegion(tint, left + middleWidth, top, right, middleHeight);
            }
        }
        if (bottom > 0) {
            if (left > 0) {
                regions[6] = new TextureRegion(region, 0, top + middleHeight, left, bottom);
                tintRegions[6] = new TextureRegion(tint, 0, top + middleHeight, left, bottom);
            }
            if (middleWidth > 0) {
                regions[7] = new TextureRegion(region, left, top + middleHeight, middleWidth, bottom);
                tintRegions[7] = new TextureRegion(tint, left, top + middleHeight, middleWidth, bottom);
            }
            if (right > 0) {
                regions[8] = new TextureRegion(region, left + middleWidth, top + middleHeight, right,
                    bottom);
                tintRegions[8] = new TextureRegion(tint, left + middleWidth, top + middleHeight, right,
                    bottom);
            }
        }
        // If split only vertical, move splits from right to center.
        if (left == 0 && middleWidth == 0) {
            // Only the right column holds cells here, so it is moved into the center column. With
            // left and right both left at 0, draw then stretches it across the full width.
            regions[1] = regions[2];
            tintRegions[1] = tintRegions[2];
            regions[4] = regions[5];
            tintRegions[4] = tintRegions[5];
            regions[7] = regions[8];
            tintRegions[7] = tintRegions[8];
            regions[2] = null;
            tintRegions[2] = null;
            regions[5] = null;
            tintRegions[5] = null;
            regions[8] = null;
            tintRegions[8] = null;
        }
        // If split only horizontal, move splits from bottom to center.
        if (top == 0 && middleHeight == 0) {
            // Only the bottom row holds cells here; moved into the middle row, it fills the full
            // height because top and bottom both stay 0.
            regions[3] = regions[6];
            tintRegions[3] = tintRegions[6];
            regions[4] = regions[7];
            tintRegions[4] = tintRegions[7];
            regions[5] = regions[8];
            tintRegions[5] = tintRegions[8];
            regions[6] = null;
            tintRegions[6] = null;
            regions[7] = null;
            tintRegions[7] = null;
            regions[8] = null;
            tintRegions[8] = null;
        }
        // Runs after the moves so the recorded sizes describe the cells where draw will place
        // them.
        computeSizes();
    }

    /**
     * Splits one cell at its fill level: the bottom share of the cell's source rows comes from the
     * primary region and the rest from the tint, each stretched over its part of the target
     * height.
     */
    private void drawPatch(Batch batch, int patchIdx, float x, float y, float width, float height, float alpha) {
        if (regions[patchIdx] == null) return;
        TextureRegion region = regions[patchIdx];
        TextureRegion tint = tintRegions[patchIdx];
        int regionWidth = region.getRegionWidth();
        int regionHeight = region.getRegionHeight();
        // Rounding to whole source rows quantises the fill, and the on-screen split uses the
        // rounded rate so it matches the rows drawn. Example: a 10 px cell at alpha 0.34 keeps 3
        // primary rows (7 to 9) and 7 tint rows. Drawn 50 high, the primary part covers y to y +
        // 15 and the tint part covers the 35 above it.
        int dividedHeight = Math.round(regionHeight * alpha);
        int upperHeight = regionHeight - dividedHeight;
        float rate = dividedHeight / (float) regionHeight;
        // These thresholds catch a rate of 1 or 0, where one part would have zero rows, and draw
        // the whole cell from a single region instead.
        if (rate >= 0.999f) {
            tint = region;//alpha 1, only primary texture.
        } else if (rate <= 0.001f) {
            //alpha 0, only tint texture.
            batch.draw(tint, x, y, width, height);
            return;
        } else {
            float adjustHeight = rate * height;
            // Source y counts down from the cell's top, so the primary slice starting at
            // upperHeight is the cell's bottom, and it is drawn at the bottom of the target.
            batch.draw(new TextureRegion(region, 0, upperHeight, regionWidth, dividedHeight), x, y, width,
                adjustHeight);
            batch.draw(new TextureRegion(tint, 0, 0, regionWidth, upperHeight), x, y + adjustHeight, width,
                height - adjustHeight);
            return;
        }
        batch.draw(tint, x, y, width, height);
    }

    /**
     * Each size is the largest cell dimension in its column or row, ignoring missing cells. The
     * fields start at 0, so the plain assignment from cell 6 gives the same result as Math.max
     * would, and a column or row with no cells keeps size 0.
     */
    private void computeSizes() {
        if (regions[6] != null) {
            left = regions[6].getRegionWidth();
            bottom = regions[6].getRegionHeight();
        }
        if (regions[7] != null) {
            middleWidth = Math.max(middleWidth, regions[7].getRegionWidth());
            bottom = Math.max(bottom, regions[7].getRegionHeight());
        }
        if (regions[8] != null) {
            right = Math.max(right, regions[8].getRegionWidth());
            bottom = Math.max(bottom, regions[8].getRegionHeight());
        }
        if (regions[3] != null) {
            left = Math.max(left, regions[3].getRegionWidth());
            middleHeight = Math.max(middleHeight, regions[3].getRegionHeight());
        }
        if (regions[4] != null) {
            middleWidth = Math.max(middleWidth, regions[4].getRegionWidth());
            middleHeight = Math.max(middleHeight, regions[4].getRegionHeight());
        }
        if (regions[5] != null) {
            right = Math.max(right, regions[5].getRegionWidth());
            middleHeight = Math.max(middleHeight, regions[5].getRegionHeight());
        }
        if (regions[0] != null) {
            left = Math.max(left, regions[0].getRegionWidth());
            top = Math.max(top, regions[0].getRegionHeight());
        }
        if (regions[1] != null) {
            middleWidth = Math.max(middleWidth, regions[1].getRegionWidth());
            top = Math.max(top, regions[1].getRegionHeight());
        }
        if (regions[2] != null) {
            right = Math.max(right, regions[2].getRegionWidth());
            top = Math.max(top, regions[2].getRegionHeight());
        }
    }

    /**
     * bottom edge height.
     */
    public float getBottom() {
        return bottom;
    }

    /**
     * Out-of-range values are clamped, so 1.5 draws fully primary and -0.2 fully tint.
     */
    public void setAlpha(float alpha) {
        if (alpha < 0) {
            alpha = 0;
        } else if (alpha > 1) {
            alpha = 1;
        }
        this.alpha = alpha;
    }

    /**
     * Passing -1 for a side makes that side follow its edge size again.
     */
    public void setPadding(int left, int right, int top, int bottom) {
        paddingLeft = left;
        paddingRight = right;
        paddingTop = top;
        paddingBottom = bottom;
    }

    /**
     * Treats alpha as a fill line across the whole target height and converts it to one fraction
     * per row. The line therefore stays level across all three columns, and the rows fill from
     * bottom to top.
     */
    public void draw(Batch batch, float x, float y, float width, float height) {
        float centerColumnX = x + left;
        float rightColumnX = x + width - right;

        float middleRowY = y + bottom;
        float centerRowY = y + height - top;

        float centerColumnWidth = rightColumnX - centerColumnX;
        float centerRowHeight = centerRowY - middleRowY;

        // bottomRate is where the middle row begins and centerRate is where the top row begins,
        // both as fractions of height. Example: height 100, bottom 10 and top 20 give 0.1 and 0.8.
        // Alpha 0.05 half fills the bottom row. Alpha 0.5 gives centerAlpha 0.4 / 0.7, putting the
        // line at 10 + 0.571 * 70 = 50. Alpha 0.9 half fills the top row.
        float bottomRate = bottom / height;
        float centerRate = 1f - top / height;
        float topAlpha = 0;
        float centerAlpha = 0;
        float bottomAlpha = 0;
        if (alpha < bottomRate) {
            bottomAlpha = alpha / bottomRate;
            centerAlpha = 0;
            topAlpha = 0;
        } else if (!(alpha <= centerRate)) {
            bottomAlpha = 1;
            centerAlpha = 1;
            topAlpha = (alpha - centerRate) / (1 - centerRate);
        } else {
            bottomAlpha = 1;
            centerAlpha = (alpha - bottomRate) / (centerRate - bottomRate);
            topAlpha = 0;
        }

        // Bottom left.
        drawPatch(batch, 6, x, y, left, bottom, bottomAlpha);
        drawPatch(batch, 7, centerColumnX, y, centerColumnWidth, bottom, bottomAlpha);
        // Bottom right.
        drawPatch(batch, 8, rightColumnX, y, right, bottom, bottomAlpha);

        // Middle left.
        drawPatch(batch, 3, x, middleRowY, left, centerRowHeight, centerAlpha);
        drawPatch(batch, 4, centerColumnX, middleRowY, centerColumnWidth, centerRowHeight, centerAlpha);
        // Middle right.
        drawPatch(batch, 5, rightColumnX, middleRowY, right, centerRowHeight, centerAlpha);


        drawPatch(batch, 0, x, centerRowY, left, top, topAlpha);
        drawPatch(batch, 1, centerColumnX, centerRowY, centerColumnWidth, top, topAlpha);
        drawPatch(batch, 2, rightColumnX, centerRowY, right, top, topAlpha);
    }

    public float getLeft() {
        return left;
    }

    /**
     * An explicit padding of 0 is kept; only -1 falls back to the edge size.
     */
    public float getPaddingBottom() {
        return paddingBottom == -1 ? getBottom() : paddingBottom;
    }

    public float getPaddingLeft() {
        return paddingLeft == -1 ? getLeft() : paddingLeft;
    }

    public float getPaddingRight() {
        return paddingRight == -1 ? getRight() : paddingRight;
    }

    public float getPaddingTop() {
        return paddingTop == -1 ? getTop() : paddingTop;
    }

    /**
     * right edge width.
     */
    public float getRight() {
        return right;
    }

    /**
     * top edge height.
     */
    public float getTop() {
        return top;
    }

    /**
     * three horizontal edge heights.
     */
    public float getTotalHeight() {
        // Example: the 30x20 region sliced above gives 20 here and 30 from getTotalWidth.
        return top + middleHeight + bottom;
    }

    /**
     * three vertical edge widths.
     */
    public float getTotalWidth() {
        return left + middleWidth + right;
    }
}
