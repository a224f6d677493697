/*
 * Computes a visibility array for a fractional position by running VisionRays at the four integer
 * corners of the cell that contains it. setPosition caches the four corner results and the last
 * inputs, returns early when nothing changed, and reuses corners shared with the previous cell
 * after a one-step move. It then fills output either from the single corner the point sits on or
 * from the per-entry minimum of all four. setSource swaps the map and forces the next setPosition
 * to recompute.
 */
package app.track;

import app.bitmap.Grid;
import app.bitmap.VisionRays;

public class TerrainBlender {
    private final VisionRays source;

    /**
     * Inputs of the last computed call; lastX starts at Integer.MIN_VALUE so the first setPosition
     * sees a changed cell.
     */
    private int lastX, lastY, lastRange;
    /**
     * 一共有四个格子，按左下、左上、右下、右上排列
     */
    private final int[] corner00 = new int[800]; //left bottom
    private final int[] corner01 = new int[800]; //left top
    private final int[] corner10 = new int[800]; //right bottom
    private final int[] corner11 = new int[800]; //right top

    private int lastRoundX, lastRoundY;
    private boolean lastSnapped;
    /**
     * Callers read this after setPosition; it is left untouched when setPosition returns early.
     */
    public final float[] output = new float[800];

    public TerrainBlender(int maxRange) {
        source = new VisionRays(maxRange);
        lastX = Integer.MIN_VALUE;
    }

    public int getRange() {
        return source.getRange();
    }

    public void setPosition(float x, float y, float z) {
        // z is rounded to the view range, while x and y are both floored to the cell and rounded
        // to the nearest corner.
        int viewRange = Math.round(z);
        int cellX = (int) Math.floor(x);
        int cellY = (int) Math.floor(y);
        int roundX = Math.round(x);
        int roundY = Math.round(y);
        boolean snapToPoint = false;
        // Snaps only when both coordinates lie within 0.1 of an integer; for example (5.95, 3.02)
        // lies in cell (5, 3) and snaps to corner (6, 3).
        if (Math.abs(x - roundX) < 0.1f && Math.abs(y - roundY) < 0.1f) {
            snapToPoint = true;
        }

        if (viewRange != lastRange
                || cellX != lastX
                || cellY != lastY
                || roundX != lastRoundX
                || roundY != lastRoundY
                || snapToPoint != lastSnapped) {
            //需要重新计算
            boolean compute00 = true;
            boolean compute01 = true;
            boolean compute10 = true;
            boolean compute11 = true;
            // At the same range, a move of one cell shares corners with the old cell. For example,
            // going from cellX 5 to 4 makes the old left corners (x=5) the new right corners
            // (4+1=5). A larger jump or a range change recomputes all four.
            if (viewRange == lastRange) {
                if (cellX != lastX) {
                    if (cellY == lastY) {
                        if (cellX == lastX - 1) {
                            System.arraycopy(corner00, 0, corner10, 0, 800);
                            System.arraycopy(corner01, 0, corner11, 0, 800);
                            compute10 = compute11 = false;
                        } else if (cellX == lastX + 1) {
                            System.arraycopy(corner10, 0, corner00, 0, 800);
                            System.arraycopy(corner11, 0, corner01, 0, 800);
                            compute00 = compute01 = false;
                        }
                    } else {
                        // A diagonal step shares only one corner; moving down-left, the old
                        // left-bottom corner (lastX, lastY) is the new right-top (cellX+1,
                        // cellY+1).
                        if (cellX == lastX - 1) {
                            if (cellY == lastY - 1) {
                                System.arraycopy(corner00, 0, corner11, 0, 800);
                                compute11 = false;
                            } else if (cellY == lastY + 1) {
                                System.arraycopy(corner01, 0, corner10, 0, 800);
                                compute10 = false;
                            }
                        } else if (cellX == lastX + 1) {
                            if (cellY == lastY - 1) {
                                System.arraycopy(corner10, 0, corner01, 0, 800);
                                compute01 = false;
                            } else if (cellY == lastY + 1) {
                                System.arraycopy(corner11, 0, corner00, 0, 800);
                                compute00 = false;
                            }
                        }
                    }
                } else {
                    if (cellY != lastY) {
                        // Vertical counterpart of the horizontal case: moving down one cell, the
                        // old bottom corners become the new top corners.
                        if (cellY == lastY - 1) {
                            System.arraycopy(corner00, 0, corner01, 0, 800);
                            System.arraycopy(corner10, 0, corner11, 0, 800);
                            compute01 = compute11 = false;
                        } else if (cellY == lastY + 1) {
                            System.arraycopy(corner01, 0, corner00, 0, 800);
                            System.arraycopy(corner11, 0, corner10, 0, 800);
                            compute00 = compute10 = false;
                        }
                    } else {
                        // Same cell and range means only the rounding or snap state changed, so no
                        // corner is recomputed but output is rebuilt below.
                        compute00 = compute01 = compute10 = compute11 = false;
                    }
                }
            }
            // Stored before the computations, so the calls below use the new cell and range.
            lastRange = viewRange;
            lastX = cellX;
            lastY = cellY;
            lastRoundX = roundX;
            lastRoundY = roundY;
            lastSnapped = snapToPoint;
            if (compute00) {
                //left bottom
                source.computeVisibility(lastX, lastY, lastRange, corner00);
            }

            if (compute01) {
                //left top
                source.computeVisibility(lastX, lastY + 1, lastRange, corner01);
            }

            if (compute10) {
                //right bottom
                source.computeVisibility(lastX + 1, lastY, lastRange, corner10);
            }

            if (compute11) {
                //right top
                source.computeVisibility(lastX + 1, lastY + 1, lastRange, corner11);
            }
        } else {
            return;
        }

        if (snapToPoint) {
            //使用某个格子的结果
            int[] outArray;
            // Math.round of a value in [cellX, cellX+1) gives cellX or cellX+1, which selects the
            // left or right corners; y picks bottom or top the same way.
            if (lastRoundX == lastX) {
                if (lastRoundY == lastY) {
                    outArray = corner00;
                } else {
                    outArray = corner01;
                }
            } else {
                if (lastRoundY == lastY) {
                    outArray = corner10;
                } else {
                    outArray = corner11;
                }
            }
            for (int i = 0; i < 800; ++i) {
                output[i] = outArray[i];
            }
        } else {
            //取四个格子中的最小值
            for (int i = 0; i < 800; ++i) {
                // Each entry takes the lowest of the four corners, so corner values 3, 5, 2 and 4
                // give 2.
                output[i] = Math.min(
                        Math.min(corner00[i], corner01[i]),
                        Math.min(corner10[i], corner11[i])
                );
            }
        }
    }

    public void setSource(Grid g) {
        source.setMap(g);
        // The cached corners were computed on the old map, so the cell check must fail on the next
        // call.
        lastX = Integer.MIN_VALUE;//强制更新
    }

    public Grid getSource() {
        return source.getMap();
    }
}
