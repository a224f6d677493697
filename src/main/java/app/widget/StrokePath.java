/*
 * Builds and draws a textured strip along a polyline. setPath or setSegments stores one Bounds per
 * joint, whose left/top and right/bottom fields hold the strip's two edge points there.
 * rebuildVertices then joins each consecutive pair of joints into a quad, passing every point
 * through origin, scale, rotation and position. Geometry setters only mark the buffer dirty and
 * draw rebuilds it, translate shifts finished vertices in place, and color changes are written
 * into the existing buffer by fillColors on every draw.
 */
package app.widget;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.j;
import com.badlogic.gdx.utils.NumberUtils;
import app.bitmap.Bounds;

/**
 * Draws a textured strip along a path; every segment is a quad of four vertices
 * (x, y, packed color, u, v).
 */
public class StrokePath {
    private Texture texture;
    private float[] vertices;
    /**
     * Joint edges: entries 0 to segmentCount are used, and the array may be longer and hold reused
     * objects.
     */
    private Bounds[] segments;
    /**
     * While set, the vertex buffer lags behind the segments or the transform.
     */
    private boolean dirty;
    private float positionX;
    private float positionY;
    private float originX;
    private float originY;
    private float scaleX;
    private float scaleY;
    private float rotation;
    private int segmentCount;
    private float packedColor;
    /**
     * u1 is used at each quad's start joint and u2 at its end joint; v1 is used on the left/top
     * edge and v2 on the right/bottom edge.
     */
    private float u1, v1, u2, v2;

    public StrokePath(TextureRegion region) {
        segments = new Bounds[0];
        segmentCount = 0;
        scaleX = scaleY = 1;
        rotation = 0;
        packedColor = Color.e.toFloatBits();
        vertices = new float[0];
        dirty = false;
        texture = region.getTexture();
        u1 = region.f(); v1 = region.h();
        u2 = region.g(); v2 = region.i();
        setPackedColor(Color.e.toFloatBits());
    }

    private void rebuildVertices() {
        // Without geometry changes only the color slots are refreshed.
        if (!dirty) {
            fillColors();
            return;
        }
        dirty = false;
        // Growth leaves a quarter of slack, so 8 segments allocate 10 * 20 = 200 floats; integer
        // division gives no slack below 4 segments.
        if (vertices.length < segmentCount * 20)
            vertices = new float[segmentCount * 5 / 4 * 20];
        // Color slots are filled before the loop because the loop skips them with j++.
        fillColors();
        if (segmentCount == 0)
            return;
        // p1 and p2 carry the end points of one quad over as the start points of the next, so each
        // joint is transformed once; reading segments[i + 1] needs segmentCount + 1 joints.
        final Bounds b = segments[0];
        Vector2 p1 = transformPoint(b.right, b.bottom);
        Vector2 p2 = transformPoint(b.left, b.top);
        for (int i = 0, j = 0; i < segmentCount; i++) {
            vertices[j++] = p1.x;
            vertices[j++] = p1.y;
            j++;
            vertices[j++] = u1;
            vertices[j++] = v2;
            vertices[j++] = p2.x;
            vertices[j++] = p2.y;
            j++;
            vertices[j++] = u1;
            vertices[j++] = v1;
            final Bounds nb = segments[i + 1];
            p1 = transformPoint(nb.right, nb.bottom);
            p2 = transformPoint(nb.left, nb.top);
            vertices[j++] = p2.x;
            vertices[j++] = p2.y;
            j++;
            vertices[j++] = u2;
            vertices[j++] = v1;
            vertices[j++] = p1.x;
            vertices[j++] = p1.y;
            j++;
            vertices[j++] = u2;
            vertices[j++] = v2;
        }
    }

    private void setPackedColor(float color) {
        packedColor = color;
    }

    /**
     * Maps degrees into (-180, 180]. 730 becomes 10 and -400 becomes -40; -190 first stays -190
     * because 190 / 360 truncates to 0, and then the last check adds 360 to give 170.
     */
    private static float normalizeAngle(float currentAngle) {
        if (currentAngle > 180) {
            final int cycleSize = 360;
            currentAngle -= (int) currentAngle / cycleSize * cycleSize;
            if (currentAngle > 180)
                currentAngle -= cycleSize;
            else if (currentAngle <= -180)
                currentAngle += cycleSize;
        }
        else if (currentAngle <= -180) {
            final int cycleSize = 360;
            currentAngle += -(int) currentAngle / cycleSize * cycleSize;
            if (currentAngle > 180)
                currentAngle -= cycleSize;
            else if (currentAngle <= -180)
                currentAngle += cycleSize;
        }
        return currentAngle;
    }

    private void fillColors() {
        // Only the first color slot is compared, so all slots are assumed to hold the same value;
        // slots start at index 2 and repeat every 5 floats.
        if (vertices.length > 2 && vertices[2] != packedColor)
            for (int i = 2; i < vertices.length; i += 5)
                vertices[i] = packedColor;
    }

    /**
     * The point is shifted to the origin, scaled, rotated, shifted back by the origin and then
     * moved by the position. Scaling and rotation are skipped at identity, and each call returns a
     * new Vector2.
     */
    private Vector2 transformPoint(float x, float y) {
        x -= originX;
        y -= originY;
        if (scaleX != 1 || scaleY != 1) {
            x *= scaleX;
            y *= scaleY;
        }
        if (rotation != 0) {
            final float cos = MathUtils.a(rotation);
            final float sin = MathUtils.b(rotation);
            final float localTemp = x * cos - y * sin;
            y = x * sin + y * cos;
            x = localTemp;
        }
        return new Vector2(positionX + originX + x,
            positionY + originY + y);
    }

    public void clear() {
        dirty = false;
        segmentCount = 0;
        segments = new Bounds[0];
        vertices = new float[0];
    }

    public void setAlpha(float alpha) {
        // Alpha is scaled to 0-255 and truncated (0.5 gives 127), placed in the top byte and
        // combined with the low 24 bits of the current color's int form.
        int intBits = (int) (alpha * 255) << 24 | (NumberUtils.b(packedColor) & 0xffffff);
        packedColor = NumberUtils.a(intBits);
    }

    public void setOrigin(float originX, float originY) {
        if (this.originX == originX && this.originY == originY)
            return;
        this.originX = originX;
        this.originY = originY;
        dirty = true;
    }

    public void setColor(Color color) {
        setPackedColor(color.toFloatBits());
    }

    public void draw(com.badlogic.gdx.graphics.g2d.a_2 batch) {
        rebuildVertices();
        batch.draw(texture, vertices, 0, 4 * 5 * segmentCount);
    }

    public void draw(com.badlogic.gdx.graphics.g2d.a_2 batch, float parentAlpha) {
        if (parentAlpha == 1) {
            draw(batch);
            return;
        }
        // Alpha is changed only for this draw and then restored from the value read back through
        // getColor, which is limited to 1/255 steps.
        final float actualAlpha = getColor().a;
        setAlpha(actualAlpha * parentAlpha);
        draw(batch);
        setAlpha(actualAlpha);
    }

    public void setSegments(Bounds[] segments) {
        // Fewer than two joints give an empty strip; otherwise the caller's array is kept, not
        // copied, and n joints give n - 1 quads.
        if (segments == null || segments.length < 2) {
            this.segments = new Bounds[0];
            dirty = false;
            segmentCount = 0;
        }
        else {
            this.segments = segments;
            dirty = true;
            segmentCount = segments.length - 1;
        }
    }

    /** Builds the strip edges from path points; z of each point is the stroke width there. */
    public void setPath(j[] path) {
        // path must not be null. Fewer than two points leave segmentCount at 0 but keep the old
        // segments array for reuse.
        final int pathLength = path.length;
        if (pathLength < 2) {
            dirty = false;
            segmentCount = 0;
        }
        else {
            dirty = true;
            segmentCount = pathLength - 1;
            if (segments.length < pathLength)
                segments = new Bounds[Math.max(16, pathLength * 5 / 4)];
            int vertexIndex = 0;
            // Starting with the first segment's direction gives both end points a zero turn, so
            // their edges lie perpendicular to their segment.
            float lastAngle = (float) Math.atan2(path[1].y - path[0].y, path[1].x - path[0].x);
            for (int i = 0; i < pathLength; i++) {
                final j p = path[i];
                final float x = p.x;
                final float y = p.y;
                final float halfWidth = p.z / 2;
                float nextAngle;
                if (i == 0 || i == pathLength - 1)
                    nextAngle = lastAngle;
                else {
                    final j next = path[i + 1];
                    nextAngle = (float) Math.atan2(next.y - y, next.x - x);
                }
                // The turn between the incoming and outgoing direction is wrapped into (-π, π].
                final float segmentAngle = nextAngle - lastAngle;
                float dot;
                if (segmentAngle <= -Math.PI)
                    dot = segmentAngle + 6.2831855f;
                else if (segmentAngle > Math.PI)
                    dot = segmentAngle - 6.2831855f;
                else
                    dot = segmentAngle;
                final float limit = 101222.12f;
                if (dot < -limit)
                    dot = -limit;
                else if (dot > limit)
                    dot = limit;
                float scale = dot / 2;
                float outerX, outerY, innerX, innerY;
                // Edge points lie on the bisector at angle lastAngle + π/2 + turn/2, at distance
                // halfWidth / sin(π/2 - turn/2). Going straight the distance is halfWidth, and at
                // a 90° turn it is about 1.414 × halfWidth.
                final double miterAngle = 1.5707964f - scale;
                final float miterSin = (float) Math.sin(miterAngle);
                final float miterLength = halfWidth / miterSin;
                final double miterAngleSum = lastAngle + 1.5707964f + scale;
                final float miterSinX = (float) Math.cos(miterAngleSum);
                final float miterSinY = (float) Math.sin(miterAngleSum);
                if (segments[vertexIndex] == null)
                    segments[vertexIndex] = new Bounds();
                Bounds localTemp = segments[vertexIndex++];
                // The test passes for turns below about 151°, where the miter stays shorter than 4
                // × halfWidth.
                if (Math.abs(miterSin) > 0.25f) {
                    outerX = miterLength * miterSinX;
                    outerY = miterLength * miterSinY;
                    localTemp.left = x + outerX;
                    localTemp.top = y + outerY;
                    localTemp.right = x - outerX;
                    localTemp.bottom = y - outerY;
                } else {
                    // sharp turn: the miter would get too long, so the corner is split into two edges
                    segmentCount++;
                    // Growing copies only the vertexIndex joints written so far.
                    if (segments.length <= segmentCount) {
                        final Bounds[] grown = new Bounds[(segmentCount + 1) * 5 / 4];
                        System.arraycopy(segments, 0, grown, 0, vertexIndex);
                        segments = grown;
                    }
                    if (segments[vertexIndex] == null)
                        segments[vertexIndex] = new Bounds();
                    final Bounds extra = segments[vertexIndex++];
                    // In the split case the shared point sits at plain halfWidth on the bisector.
                    // The other side gets two points, offset from there by ±outerWidth
                    // perpendicular to the bisector.
                    outerX = halfWidth * miterSinX;
                    outerY = halfWidth * miterSinY;
                    final float outerWidth = (miterLength - halfWidth) * 2 * (float) Math.tan(miterAngle);
                    innerX = outerWidth * miterSinY;
                    innerY = outerWidth * miterSinX;
                    final float outer2X = outerX - innerX;
                    final float outer2Y = outerY + innerY;
                    final float inner2X = outerX + innerX;
                    final float inner2Y = outerY - innerY;
                    // For a positive turn both joints share the left/top point and differ on
                    // right/bottom; otherwise they share right/bottom.
                    if (dot > 0) {
                        localTemp.left = x + outerX;
                        localTemp.top = y + outerY;
                        localTemp.right = x - inner2X;
                        localTemp.bottom = y - inner2Y;
                        extra.left = localTemp.left;
                        extra.top = localTemp.top;
                        extra.right = x - outer2X;
                        extra.bottom = y - outer2Y;
                    } else {
                        localTemp.left = x + inner2X;
                        localTemp.top = y + inner2Y;
                        localTemp.right = x - outerX;
                        localTemp.bottom = y - outerY;
                        extra.left = x + outer2X;
                        extra.top = y + outer2Y;
                        extra.right = localTemp.right;
                        extra.bottom = localTemp.bottom;
                    }
                }
                lastAngle = nextAngle;
            }
        }
    }

    public Color getColor() {
        // Bytes are unpacked from low to high as red, green, blue and alpha, and each call
        // allocates a new Color.
        final int intBits = NumberUtils.b(packedColor);
        final Color color = new Color((intBits & 0xff) / 255f, ((intBits >>> 8) & 0xff) / 255f,
            ((intBits >>> 16) & 0xff) / 255f, ((intBits >>> 24) & 0xff) / 255f);
        return color;
    }

    public void setRotation(float degrees) {
        // The comparison uses the normalized angle, so setting 370 after 10 changes nothing.
        final float angle = normalizeAngle(degrees);
        if (rotation == angle)
            return;
        rotation = angle;
        dirty = true;
    }

    public void setPosition(float x, float y) {
        // Delegates to translate with the difference, so built vertices are shifted rather than
        // rebuilt.
        if (positionX != x || positionY != y)
            translate(x - positionX, y - positionY);
    }

    public void setScale(float scaleX, float scaleY) {
        if (this.scaleX == scaleX && this.scaleY == scaleY) {
            return;
        }
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        dirty = true;
    }

    public void translate(float xAmount, float yAmount) {
        positionX += xAmount;
        positionY += yAmount;
        // While dirty, the next rebuild applies the new position, so shifting the vertices now
        // would count it twice.
        if (dirty)
            return;
        final float[] vertices = this.vertices;
        // Moves x and y of each of the 4 × segmentCount vertices, stepping 5 floats at a time.
        for (int i = 0, n = segmentCount * 20; i < n; i += 5) {
            vertices[i] += xAmount;
            vertices[i + 1] += yAmount;
        }
    }
}
