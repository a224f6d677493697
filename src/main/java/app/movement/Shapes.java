/*
 * Supplies fixed offset shapes as Position arrays scaled by a size given by the caller.
 */
package app.movement;

import app.bitmap.Position;

public class Shapes {
    /**
     * Eleven points at distance size on the half with x >= 0, at 0, ±30, ±60, ±15, ±75 and ±45
     * degrees in that order; ±90 is not included.
     */
    public static Position[] circlePoints(float size) {
        return new Position[] {
                new Position(size, 0.0f),
                new Position(size * 0.866f, size * 0.5f),
                new Position(size * 0.5f, size * 0.866f),
                new Position(size * 0.5f, size * -0.866f),
                new Position(size * 0.866f, size * -0.5f),
                new Position(size * 0.966f, size * 0.259f),
                new Position(size * 0.259f, size * 0.966f),
                new Position(size * 0.259f, size * -0.966f),
                new Position(size * 0.966f, size * -0.259f),
                new Position(size * 0.707f, size * -0.707f),
                new Position(size * 0.707f, size * 0.707f)
        };
    }

    /**
     * Five points on the vertical line x = halfSize.floatX / 2, spaced by quarters from +y/2 to
     * -y/2: halfSize (8, 4) gives x 4 and y 2, 1, 0, -1, -2.
     */
    public static Position[] edgePoints(Position halfSize) {
        float half = halfSize.floatX / 2.0f;
        return new Position[]{
                new Position(half, halfSize.floatY / 2.0f),
                new Position(half, halfSize.floatY / 4.0f),
                new Position(half, 0.0f),
                new Position(half, -halfSize.floatY / 4.0f),
                new Position(half, -halfSize.floatY / 2.0f)
        };
    }
}
