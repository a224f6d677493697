// Stand-in for libGDX: com.badlogic.gdx.graphics.g2d.NinePatch, holding the members in both
// namings (a/b/g/h = bottom height, left width, right width, top height; a(batch, x, y, w, h) =
// draw); the obfuscated name d extends it, and the atlas makes d. Drawing paints the nine parts
// through the batch.
package com.badlogic.gdx.graphics.g2d;

public class NinePatch {
    /** Parts in the order top-left, top, top-right, left, centre, right, bottom-left, bottom, bottom-right. */
    private final i[] patches = new i[9];
    private float leftWidth, rightWidth, topHeight, bottomHeight, middleWidth, middleHeight;

    public NinePatch(i region, int left, int right, int top, int bottom) {
        int middleW = region.getRegionWidth() - left - right;
        int middleH = region.getRegionHeight() - top - bottom;
        int[] xs = {0, left, left + middleW};
        int[] ws = {left, middleW, right};
        int[] ys = {0, top, top + middleH};
        int[] hs = {top, middleH, bottom};
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 3; col++)
                if (ws[col] > 0 && hs[row] > 0)
                    patches[row * 3 + col] = new i(region, xs[col], ys[row], ws[col], hs[row]);
        leftWidth = left;
        rightWidth = right;
        topHeight = top;
        bottomHeight = bottom;
        middleWidth = middleW;
        middleHeight = middleH;
    }

    public NinePatch(NinePatch other) {
        System.arraycopy(other.patches, 0, patches, 0, 9);
        leftWidth = other.leftWidth;
        rightWidth = other.rightWidth;
        topHeight = other.topHeight;
        bottomHeight = other.bottomHeight;
        middleWidth = other.middleWidth;
        middleHeight = other.middleHeight;
    }

    public void draw(Batch batch, float x, float y, float width, float height) {
        float centreW = width - leftWidth - rightWidth;
        float centreH = height - topHeight - bottomHeight;
        float[] xs = {x, x + leftWidth, x + leftWidth + centreW};
        float[] ws = {leftWidth, centreW, rightWidth};
        // Rows run top to bottom in the region and bottom to top on screen.
        float[] ys = {y + bottomHeight + centreH, y + bottomHeight, y};
        float[] hs = {topHeight, centreH, bottomHeight};
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 3; col++)
                if (patches[row * 3 + col] != null && ws[col] > 0 && hs[row] > 0)
                    batch.a(patches[row * 3 + col], xs[col], ys[row], ws[col], hs[row]);
    }

    public float getTotalWidth() {
        return leftWidth + middleWidth + rightWidth;
    }

    public float getTotalHeight() {
        return topHeight + middleHeight + bottomHeight;
    }

    /** draw */
    public void a(Batch batch, float x, float y, float width, float height) {
        draw(batch, x, y, width, height);
    }

    /** getBottomHeight */
    public float a() {
        return bottomHeight;
    }

    /** getLeftWidth */
    public float b() {
        return leftWidth;
    }

    /** getRightWidth */
    public float g() {
        return rightWidth;
    }

    /** getTopHeight */
    public float h() {
        return topHeight;
    }
}
