/*
 * Draws a straight lane from a start point toward an end point, white up to the first obstacle and
 * black beyond it, edged by one-texel borders whose pattern scrolls with time. setPath fixes the
 * start, and each end given to it or to updateEnd is probed by computeClearance, which steps along
 * the line testing the footprint corners against the grid and caps the reach at maxLength.
 * takeResult hands out the point reached and resets the path; the lane is drawn only while a start
 * is set.
 */
package app.effects;

import app.bitmap.Angle;
import app.bitmap.Grid;
import app.bitmap.Position;
import app.control.GameAssets;
import com.badlogic.gdx.graphics.Color;

public class RacewayActor extends b.a.a.q.a.b_2 {

    private final Grid map;
    /**
     * Footprint offsets in the unrotated frame; the constructor derives maxOffset from their
     * largest x and halfWidth from their largest absolute y.
     */
    private final Position[] corners;
    private final float maxLength;

    private Position start;
    private Position end;
    private float length;
    private float angle;
    private float clearLength;
    /**
     * Animation time kept within 0 to 0.8, one scroll cycle of the border.
     */
    private float phase;
    private float maxOffset;
    private float halfWidth;
    private final com.badlogic.gdx.graphics.g2d.i laneWhite = GameAssets.atlas.findRegion("raceway-lane-white-64");
    private final com.badlogic.gdx.graphics.g2d.i laneBlack = GameAssets.atlas.findRegion("raceway-lane-black-64");
    private final com.badlogic.gdx.graphics.g2d.i borderWhite = GameAssets.atlas.findRegion("raceway-border-white-126");
    private final com.badlogic.gdx.graphics.g2d.i borderBlack = GameAssets.atlas.findRegion("raceway-border-black-126");

    public RacewayActor(Grid map, Position[] corners, float maxLength) {
        a(b.a.a.q.a.i.disabled);
        this.map = map;
        this.corners = corners;
        this.maxLength = maxLength;
        maxOffset = 0;
        halfWidth = 0;
        for (Position p : corners) {
            if (maxOffset < p.floatX) {
                maxOffset = p.floatX;
            }
            if (halfWidth < Math.abs(p.floatY)) {
                halfWidth = Math.abs(p.floatY);
            }
        }
    }

    /**
     * Anything outside the grid counts as blocked, so the lane stops at the map edge.
     */
    private boolean isBlocked(int row, int column) {
        return row < 0
                || column < 0
                || row >= map.rows()
                || column >= map.columns()
                || map.contains(row, column);
    }

    /**
     * Returns the point clearLength along the start-to-end direction and resets start and end, so
     * the lane vanishes and a second call returns null. Nothing is reset when there is no path or
     * when the clear length is under 10.
     */
    public Position takeResult() {
        if (start == null) {
            return null;
        }
        if (clearLength < 10) {
            return null;
        }
        Position result = end.minus(start).withLength(clearLength).plus(start);
        start = null;
        end = null;
        return result;
    }

    @Override
    public void a(float delta) {
        super.a(delta);
        phase += delta;
        // A loop rather than one subtraction, so a delta over 0.8 still lands in range; e.g. 0.75
        // + 0.1 = 0.85 becomes 0.05.
        while (phase > 0.8f) {
            phase -= 0.8f;
        }
    }
    
    /**
     * Needs start to be set: setPath sets it first and updateEnd checks it.
     */
    public void computeClearance(Position end) {
        this.end = end;
        Position relative = end.minus(start);
        length = relative.length();
        // A zero-length path has no direction, so it gets angle 0 and no clear length.
        if (length == 0) {
            angle = 0;
            clearLength = 0;
            return;
        }
        angle = (float) Math.atan2(relative.floatY, relative.floatX) * 180 / (float) Math.PI;
        Angle cellBearing = relative.bearing();
        Position[] real = new Position[corners.length];
        for (int i = 0; i < real.length; ++i) {
            // Corners are turned to the path's bearing so the footprint follows the line.
            real[i] = corners[i].convert(cellBearing);
        }
        // Probes every whole unit L from 0 while below length; clearLength becomes the first
        // blocked L, maxLength once L passes it, or else the full length. E.g. length 150 with
        // maxLength 100 and no obstacle stops at L = 101 with 100; length 5.5 checks L = 0 to 5
        // and yields 5.5; a corner blocked at L = 0 yields 0, which draws nothing.
        for (float L = 0; L < length; L += 1) {
            if (L > maxLength) {
                clearLength = maxLength;
                return;
            }
            Position center = relative.withLength(L).plus(start);
            for (Position r : real) {
                Position c = r.plus(center);
                if (isBlocked(c.floorX(), c.floorY())) {
                    clearLength = L; // first obstacle hit
                    return;
                }
            }
        }
        clearLength = Math.min(length, maxLength); // no obstacle within reach
    }

    public void setPath(Position start, Position end) {
        this.start = start;
        computeClearance(end);
    }

    public void updateEnd(Position end) {
        if (start == null) {
            throw new IllegalStateException();
        }
        computeClearance(end);
    }

    @Override
    public void a(com.badlogic.gdx.graphics.g2d.a_2 spriteBatch, float parentAlpha) {
        if (start == null) {
            return;
        }
        if (clearLength <= 0) {
            return;
        }
        Color c = k();
        spriteBatch.a(c.r, c.g, c.b, c.a * parentAlpha);
        float x = R() + start.floatX;
        float y = S() + start.floatY;
        float width = 2 * halfWidth;
        // The white part runs maxOffset past the clear length, the reach of the footprint's front
        // corner.
        float l = clearLength + maxOffset;
        com.badlogic.gdx.graphics.g2d.i region;
        // draw solid white lane
        spriteBatch.a(laneWhite, x, y - halfWidth, 0, halfWidth, l, width, 1, 1, angle);
        if (length > clearLength) {
            // The black lane covers the blocked remainder, length - clearLength, starting at x +
            // l; its origin arguments are offset by -l, matching the white lane's pivot at x, y,
            // so both turn by angle together.
            spriteBatch.a(laneBlack, x + l, y - halfWidth, -l, halfWidth, length - clearLength, width, 1, 1, angle);
        }

        float p1 = 2f / 3f; // on-screen length of one texel column
        int tileWidth = borderWhite.b() - 12;
        int tileHeight = borderWhite.a();
        final float cycle = 0.8f;
        // Column shift of the border pattern, 0 to 12 over one 0.8 cycle; phase 0.4 gives round(12
        // * 0.4 / 0.8) = 6, so the source starts at column 6. The tile is 12 columns narrower than
        // the source, so any shift stays inside it.
        int a = Math.round(12 * phase / cycle);
        float tileLength = tileWidth * p1;
        region = new com.badlogic.gdx.graphics.g2d.i(borderWhite, 12 - a, 0, tileWidth, tileHeight);
        float xOffset = 0;
        // Full tiles along both long edges, one texel high, the top at y - halfWidth and the
        // bottom at y + halfWidth - 1; each origin is shifted back by xOffset to keep the same
        // pivot.
        while (l - xOffset > tileLength) {
            spriteBatch.a(region, x + xOffset, y - halfWidth, -xOffset, halfWidth, tileLength, 1, 1, 1, angle);
            spriteBatch.a(region, x + xOffset, y + halfWidth - 1, -xOffset, -halfWidth + 1, tileLength, 1, 1, 1, angle);
            xOffset += tileLength;
        }
        // The leftover length in whole texel columns, each 2/3 long; e.g. a leftover of 10 gives r
        // = 15.
        int r = Math.round((l - xOffset) / p1);
        // Carries the pattern phase past the r columns just used, so the black border continues
        // it: with a = 3 and r = 15, (3 + 15) % 12 = 6.
        a = (a + r) % 12;
        region.a(r);
        float d = r * p1;
        spriteBatch.a(region, x + xOffset, y - halfWidth, -xOffset, halfWidth, d, 1, 1, 1, angle);
        spriteBatch.a(region, x + xOffset, y + halfWidth - 1, -xOffset, -halfWidth + 1, d, 1, 1, 1, angle);
        if (length > clearLength) {
            // The black border runs on from l, the white lane's end, to length + maxOffset, tiled
            // the same way.
            float total = length + maxOffset;
            region = new com.badlogic.gdx.graphics.g2d.i(borderBlack, 12 - a, 0, tileWidth, tileHeight);
            while (total - l > tileLength) {
                spriteBatch.a(region, x + l, y - halfWidth, -l, halfWidth, tileLength, 1, 1, 1, angle);
                spriteBatch.a(region, x + l, y + halfWidth - 1, -l, -halfWidth + 1, tileLength, 1, 1, 1, angle);
                l += tileLength;
            }
            r = Math.round((total - l) / p1);
            region.a(r);
            d = r * p1;
            spriteBatch.a(region, x + l, y - halfWidth, -l, halfWidth, d, 1, 1, 1, angle);
            spriteBatch.a(region, x + l, y + halfWidth - 1, -l, -halfWidth + 1, d, 1, 1, 1, angle);
        }
    }

}
