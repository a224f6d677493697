/*
 * Cuts a texture atlas region into a 3x3 grid of sub-regions using its split values, and draws
 * them stretched to any box: corners keep their size, edges stretch along one axis and the centre
 * along both. The constructor splits the region and optionally mirrors the grid. It then measures
 * border sizes from the resulting patches and takes padding from the region's pads, so the flips
 * must come before computeSizes. Indices 0-2 are the top row, 3-5 the middle and 6-8 the bottom,
 * left to right; a patch with zero width or height stays null and is not drawn.
 */
package app.widget;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class PatchRegions {
    /**
     * Sizes are measured by computeSizes, and each stays 0 when its row or column has no patch.
     */
    private float leftWidth, rightWidth, topHeight, bottomHeight, middleWidth, middleHeight;
    /**
     * -1 means no padding is set, and the pad getters then fall back to the border size.
     */
    private int padLeft = -1, padRight = -1, padTop = -1, padBottom = -1;
    private final TextureRegion[] patches;

    public PatchRegions(TextureAtlas.AtlasRegion ninePatch, boolean flipX, boolean flipY) {
        ninePatch.e();
        patches = split(ninePatch);
        if (flipX) {
            flipPatchesX(patches);
        }
        if (flipY) {
            flipPatchesY(patches);
        }
        computeSizes();
        // pads are ordered left, right, top, bottom; mirroring swaps them like the patches so the
        // padding follows the image.
        int[] pad = ninePatch.pads;
        if (pad != null) {
            int left = pad[0];
            int right = pad[1];
            int top = pad[2];
            int bottom = pad[3];
            if (flipX) {
                int temp = left;
                left = right;
                right = temp;
            }
            if (flipY) {
                int temp = top;
                top = bottom;
                bottom = temp;
            }
            setPadding(left, right, top, bottom);
        }
    }

    private void drawPatch(Batch batch, int index, float x, float y, float width, float height) {
        TextureRegion patch = patches[index];
        // Zero-sized parts of the grid are null and skipped.
        if (patch == null) return;
        batch.draw(patch, x, y, width, height);
    }

    /**
     * Mirrors each patch's texture coordinates and swaps the left and right columns, so the patch
     * drawn leftmost is the mirrored right one.
     */
    private static void flipPatchesX(TextureRegion[] patches) {
        for (TextureRegion patch : patches) {
            if (patch == null) continue;
            patch.flip(true, false);
        }
        swapPatches(patches, 0, 2);
        swapPatches(patches, 3, 5);
        swapPatches(patches, 6, 8);
    }

    private static void swapPatches(TextureRegion[] patches, int first, int second) {
        TextureRegion p1 = patches[first];
        TextureRegion p2 = patches[second];
        patches[first] = p2;
        patches[second] = p1;
    }

    /**
     * Example: a 30x20 region with splits 5, 5, 4, 4 has a 20x12 middle; patch 0 is (0, 0, 5, 4),
     * patch 4 is (5, 4, 20, 12) and patch 8 is (25, 16, 5, 4), with y counted down from the
     * region's top.
     */
    private static TextureRegion[] split(TextureAtlas.AtlasRegion ninePatch) {
        int[] splits = ninePatch.splits;
        int leftWidth = splits[0];
        int rightWidth = splits[1];
        int topHeight = splits[2];
        int bottomHeight = splits[3];
        int middleWidth = ninePatch.getRegionWidth() - leftWidth - rightWidth;
        int middleHeight = ninePatch.getRegionHeight() - topHeight - bottomHeight;

        TextureRegion[] patches = new TextureRegion[9];
        if (topHeight > 0) {
            if (leftWidth > 0) patches[0] = new TextureRegion(ninePatch, 0, 0, leftWidth, topHeight);
            if (middleWidth > 0) patches[1] = new TextureRegion(ninePatch, leftWidth, 0, middleWidth, topHeight);
            if (rightWidth > 0)
                patches[2] = new TextureRegion(ninePatch, leftWidth + middleWidth, 0, rightWidth, topHeight);
        }

        if (middleHeight > 0) {
            if (leftWidth > 0)
                patches[3] = new TextureRegion(ninePatch, 0, topHeight, leftWidth, middleHeight);
            if (middleWidth > 0)
                patches[4] = new TextureRegion(ninePatch, leftWidth, topHeight, middleWidth, middleHeight);
            if (rightWidth > 0) {
                patches[5] = new TextureRegion(ninePatch, leftWidth + middleWidth, topHeight, rightWidth, middleHeight);
            }
        }

        if (bottomHeight > 0) {
            if (leftWidth > 0) {
                patches[6] = new TextureRegion(ninePatch, 0, topHeight + middleHeight, leftWidth, bottomHeight);
            }
            if (middleWidth > 0) {
                patches[7] = new TextureRegion(ninePatch, leftWidth, topHeight + middleHeight, middleWidth, bottomHeight);
            }
            if (rightWidth > 0) {
                patches[8] = new TextureRegion(ninePatch, leftWidth + middleWidth, topHeight + middleHeight, rightWidth, bottomHeight);
            }
        }

        // If split only vertical, move splits from right to center.
        if (leftWidth == 0 && middleWidth == 0) {
            // With the left and middle columns empty, the right column spans the whole width; in
            // the centre column it stretches to the draw width instead of keeping a fixed right
            // width.
            patches[1] = patches[2];
            patches[4] = patches[5];
            patches[7] = patches[8];
            patches[2] = null;
            patches[5] = null;
            patches[8] = null;
        }
        // If split only horizontal, move splits from bottom to center.
        if (topHeight == 0 && middleHeight == 0) {
            // Likewise, the bottom row moved into the middle row stretches to the draw height.
            patches[3] = patches[6];
            patches[4] = patches[7];
            patches[5] = patches[8];
            patches[6] = null;
            patches[7] = null;
            patches[8] = null;
        }

        return patches;
    }

    private static final void flipPatchesY(TextureRegion[] patches) {
        for (TextureRegion patch : patches) {
            if (patch == null) continue;
            patch.flip(false, true);
        }
        // Flipping vertically swaps the top and bottom rows in the same way.
        swapPatches(patches, 0, 6);
        swapPatches(patches, 1, 7);
        swapPatches(patches, 2, 8);
    }

    private void computeSizes() {
        // Each size is the largest patch in its row or column, read after any flip, so leftWidth
        // is the left column as it will be drawn.
        if (patches[6] != null) {
            leftWidth = patches[6].getRegionWidth();
            bottomHeight = patches[6].getRegionHeight();
        }
        if (patches[7] != null) {
            middleWidth = Math.max(middleWidth, patches[7].getRegionWidth());
            bottomHeight = Math.max(bottomHeight, patches[7].getRegionHeight());
        }
        if (patches[8] != null) {
            rightWidth = Math.max(rightWidth, patches[8].getRegionWidth());
            bottomHeight = Math.max(bottomHeight, patches[8].getRegionHeight());
        }

        if (patches[3] != null) {
            leftWidth = Math.max(leftWidth, patches[3].getRegionWidth());
            middleHeight = Math.max(middleHeight, patches[3].getRegionHeight());
        }
        if (patches[4] != null) {
            middleWidth = Math.max(middleWidth, patches[4].getRegionWidth());
            middleHeight = Math.max(middleHeight, patches[4].getRegionHeight());
        }
        if (patches[5] != null) {
            rightWidth = Math.max(rightWidth, patches[5].getRegionWidth());
            middleHeight = Math.max(middleHeight, patches[5].getRegionHeight());
        }

        if (patches[0] != null) {
            leftWidth = Math.max(leftWidth, patches[0].getRegionWidth());
            topHeight = Math.max(topHeight, patches[0].getRegionHeight());
        }
        if (patches[1] != null) {
            middleWidth = Math.max(middleWidth, patches[1].getRegionWidth());
            topHeight = Math.max(topHeight, patches[1].getRegionHeight());
        }
        if (patches[2] != null) {
            rightWidth = Math.max(rightWidth, patches[2].getRegionWidth());
            topHeight = Math.max(topHeight, patches[2].getRegionHeight());
        }
    }

    /**
     * Passing -1 for a side restores the fallback to its border size.
     */
    public void setPadding(int left, int right, int top, int bottom) {
        padLeft = left;
        padRight = right;
        padTop = top;
        padBottom = bottom;
    }

    public float getBottomHeight() {
        return bottomHeight;
    }

    public float getLeftWidth() {
        return leftWidth;
    }

    public float getPadBottom() {
        return padBottom == -1 ? getBottomHeight() : padBottom;
    }

    public float getPadLeft() {
        return padLeft == -1 ? getLeftWidth() : padLeft;
    }

    public float getPadRight() {
        return padRight == -1 ? getRightWidth() : padRight;
    }

    public float getPadTop() {
        return padTop == -1 ? getTopHeight() : padTop;
    }

    public float getRightWidth() {
        return rightWidth;
    }

    public float getTopHeight() {
        return topHeight;
    }

    public float getMinHeight() {
        // The smallest box that shows every border at full size with an empty centre.
        return topHeight + middleHeight + bottomHeight;
    }

    public float getMinWidth() {
        return leftWidth + middleWidth + rightWidth;
    }

    public void draw(Batch batch, float x, float y, float width, float height) {
        // Edges and centre take whatever space the fixed borders leave: the 30x20 example with
        // borders 5, 5, 4, 4 drawn at 100x40 gets a centre 90 wide from x + 5 and 32 high from y +
        // 4, with the top row at y + 36.
        float centerWidth = width - leftWidth - rightWidth;
        float centerHeight = height - topHeight - bottomHeight;
        float centerX = x + leftWidth;
        float centerY = y + bottomHeight;
        float rightX = x + width - rightWidth;
        float topY = y + height - topHeight;

        // Draw bottom
        drawPatch(batch, 6, x, y, leftWidth, bottomHeight);
        drawPatch(batch, 7, centerX, y, centerWidth, bottomHeight);
        drawPatch(batch, 8, rightX, y, rightWidth, bottomHeight);

        // Draw center
        drawPatch(batch, 3, x, centerY, leftWidth, centerHeight);
        drawPatch(batch, 4, centerX, centerY, centerWidth, centerHeight);
        drawPatch(batch, 5, rightX, centerY, rightWidth, centerHeight);

        // Draw top
        drawPatch(batch, 0, x, topY, leftWidth, topHeight);
        drawPatch(batch, 1, centerX, topY, centerWidth, topHeight);
        drawPatch(batch, 2, rightX, topY, rightWidth, topHeight);
    }
}
