/*
 * Holds the inputs for placing wall gaps on a track and turns the two gap lists into paired
 * rectangles on demand. The first call to either getter builds both arrays together from leftGaps
 * and rightGaps, and later calls return the same arrays.
 */
package app.track;

import app.bitmap.Grid;
import app.bitmap.Position;

public class WallLayout {
    public final com.badlogic.gdx.graphics.g2d.h atlas;
    public final Grid track;
    public final int margin;
    public final Position origin;
    /**
     * Each entry is read as a two-value range {first, second}; null is treated as no gaps.
     */
    public final int[][] leftGaps;
    public final int[][] rightGaps;
    /**
     * {startX, startY, endX, endY}
     */
    private int[][] leftRects = null;
    /**
     * {startX, startY, endX, endY}
     */
    private int[][] rightRects = null;

    public WallLayout(com.badlogic.gdx.graphics.g2d.h atlas,
                      Grid track,
                      int margin,
                      Position origin,
                      int[][] leftGaps,
                      int[][] rightGaps) {
        this.atlas = atlas;
        this.track = track;
        this.margin = margin;
        this.origin = origin;
        this.leftGaps = leftGaps;
        this.rightGaps = rightGaps;
    }

    private void buildRects(int[][] leftGaps, int[][] rightGaps) {
        final int wallThickness = 20;

        if (leftGaps == null) {
            leftGaps = new int[0][];
        }
        if (rightGaps == null) {
            rightGaps = new int[0][];
        }
        // Both result arrays have one slot per gap from either list, left gaps first, so index i
        // in leftRects and rightRects describes the same gap.
        int count = leftGaps.length + rightGaps.length;
        leftRects = new int[count][];
        rightRects = new int[count][];

        int halfRows = track.rows() * 2;
        int halfColumns = track.columns() * 2;
        int index = 0;
        //left gaps
        for (int[] gap : leftGaps) {
            // Left gap ranges are mirrored against halfColumns: with 10 columns (halfColumns 20) a
            // gap {4, 8} spans Y 12 to 16, in strips 20 wide at X 0 and at X halfRows-20.
            int startY = halfColumns - gap[1];
            int endY = halfColumns - gap[0];
            leftRects[index] = new int[]{0, startY, wallThickness, endY};
            rightRects[index] = new int[]{halfRows - wallThickness, startY, halfRows, endY};
            index++;
        }

        //right gaps
        for (int[] gap : rightGaps) {
            int startX = gap[0];
            int endX = gap[1];
            // Right gaps keep their X range and give a strip at Y halfColumns-20..halfColumns in
            // leftRects and one at Y 0..20 in rightRects.
            leftRects[index] = new int[]{startX, halfColumns - wallThickness, endX, halfColumns};
            rightRects[index] = new int[]{startX, 0, endX, wallThickness};
            index++;
        }
    }

    public int[][] getLeftRects() {
        // Either getter builds both arrays at once on first access.
        if (leftRects == null) {
            buildRects(leftGaps, rightGaps);
        }
        return leftRects;
    }

    public int[][] getRightRects() {
        if (rightRects == null) {
            buildRects(leftGaps, rightGaps);
        }
        return rightRects;
    }
}
