package app.widget;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.t;

/**
 * A SpriteBatch-based sprite that can be rotated or batched with other SpriteBatch rendering.
 *
 */
public class RotatedSprite {

    private static class Vertex {

        public final float x;   // x position
        public final float y;   // y position
        public final float u;   // u coordinate
        public final float v;   // v coordinate

        public Vertex(float x, float y, float u, float v) {
            this.x = x;
            this.y = y;
            this.u = u;
            this.v = v;
        }
    }

    private Texture texture;
    private float minU, minV, maxU, maxV;
    private float width, height;
    private float originX, originY;
    /**
     * Origin of the visible angle range, as a fraction of the size so it follows setSize. The
     * constructor's origin arguments set only these; the rotation and scale origin in originX and
     * originY starts at the center.
     */
    private float originRatioX, originRatioY;
    private float positionX, positionY;
    private float scaleX = 1f, scaleY = 1f;
    private float rotation = 0f;
    private float startAngle = 0f;
    private float endAngle = 360f;

    /**
     * 3 quads × 4 vertices × 5 floats = 60. Color slots sit at every fifth float from index 2 and
     * are written only by fillColor.
     */
    private final float[] vertices = new float[60]; // [X, Y, C, U, V] per vertex, 4 vertices per quad, up to 3 quads
    /**
     * Counts quads, not vertices: draw and translate use quadCount * 20 floats.
     */
    private int quadCount = 0;

    /**
     * Set by every setter except position changes; the vertices are rebuilt on the next draw.
     */
    private boolean dirty = true;

    public RotatedSprite(final TextureRegion gdxRegion) {
        this(gdxRegion, gdxRegion.getRegionWidth() / 2f, gdxRegion.getRegionHeight() / 2f);
    }

    public RotatedSprite(final TextureRegion gdxRegion, float originX, float originY) {
        this.texture = gdxRegion.getTexture();
        this.minU = gdxRegion.getU();
        this.minV = gdxRegion.getV();
        this.maxU = gdxRegion.getU2();
        this.maxV = gdxRegion.getV2();
        this.originRatioX = originX / gdxRegion.getRegionWidth();
        this.originRatioY = originY / gdxRegion.getRegionHeight();

        this.width = gdxRegion.getRegionWidth();
        this.height = gdxRegion.getRegionHeight();
        this.originX = this.width / 2f;
        this.originY = this.height / 2f;

        fillColor(Color.e.toFloatBits());
    }

    /**
     * Normalizes angle in degrees to -180-180.
     */
    private static float normalizeAngle(float angle) {
        if (angle > 180f) {
            angle -= (int) angle / 360 * 360;
            if (angle > 180f) {
                angle -= 360f;
            } else {
                if (angle <= -180f) {
                    angle += 360f;
                }
            }
        } else {
            if (angle <= -180f) {
                angle += -(int) angle / 360 * 360;
                if (angle > 180f) {
                    angle -= 360f;
                } else {
                    if (angle <= -180f) {
                        angle += 360f;
                    }
                }
            }
        }
        return angle;
    }

    /**
     * Avoids 0 and near 0 values that cause NaNs.
     */
    private static float nonZero(float value) {
        // Keeps the sign and raises the magnitude to at least 1e-7, because these values become
        // divisors in the edge intersections.
        if (value > -0.0000001f && value < 0.0000001f) {
            return value < 0f ? -0.0000001f : 0.0000001f;
        }
        return value;
    }

    /**
     * Updates the rotated sprites vertices
     */
    private void updateVertices() {
        // Edges are numbered 1 left, 2 bottom, 3 right, 4 top, in the counterclockwise order in
        // which the range is swept.
        float rangeStart = normalizeAngle(startAngle);
        float rangeEnd = normalizeAngle(endAngle);

        // Origin of the angle range in local coordinates.
        float ox = width * originRatioX;
        float oy = height * (1 - originRatioY); // Y is inverted.

        // Angles from the origin to each corner of the rectangle.
        float t1 = angleOf(-ox, height - oy);
        float t2 = angleOf(width - ox, height - oy);
        float t3 = angleOf(width - ox, -oy);
        float t4 = angleOf(-ox, -oy);
        // normalizeAngle turns -180 into 180, but the bottom-left corner must stay the smallest
        // angle so that the edge tests below see t4 < t3 < t2 < t1.
        if (t4 == 180f) t4 = -180f;

        // Find which sector and point the range's start and end angles intersect.
        float startX = 0, startY = 0;
        float endX = 0, endY = 0;
        int startSector = 0, endSector = 0;

        float cos = MathUtils.a(rangeStart);
        float sin = MathUtils.b(rangeStart);
        cos = nonZero(cos);
        sin = nonZero(sin);
        // The left edge covers both ends of the angle range: from t1 up to 180 and from -180 up to
        // t4.
        if (rangeStart < t4 || rangeStart >= t1) {
            // Left edge.
            startX = 0;
            startY = oy - ox / cos * sin;
            startSector = 1;
        } else if (rangeStart < t3) {
            // Bottom edge.
            startY = 0;
            startX = ox - oy / sin * cos;
            startSector = 2;
        } else if (rangeStart < t2) {
            // Right edge.
            startX = width;
            startY = oy + (startX - ox) / cos * sin;
            startSector = 3;
        } else {
            // Top edge.
            startY = height;
            startX = ox + (startY - oy) / sin * cos;
            startSector = 4;
        }

        cos = MathUtils.a(rangeEnd);
        sin = MathUtils.b(rangeEnd);
        cos = nonZero(cos);
        sin = nonZero(sin);
        if (rangeEnd < t4 || rangeEnd >= t1) {
            // Left edge.
            endX = 0;
            endY = oy - ox / cos * sin;
            endSector = 1;
        } else if (rangeEnd < t3) {
            // Bottom edge.
            endY = 0;
            endX = ox - oy / sin * cos;
            endSector = 2;
        } else if (rangeEnd < t2) {
            // Right edge.
            endX = width;
            endY = oy + (endX - ox) / cos * sin;
            endSector = 3;
        } else {
            // Top edge.
            endY = height;
            endX = ox + (endY - oy) / sin * cos;
            endSector = 4;
        }

        // Vertices at the start and end of the range.
        Vertex[] tempVertices = new Vertex[6];
        int pointIndex = 0;
        tempVertices[pointIndex++] = createVertex(startX, startY);

        // Otherwise the sweep walks the corners counterclockwise until it reaches the end edge.
        // When both ends lie on one edge but the range is not ascending, this is a full lap:
        // start, four corners and end, which is why tempVertices holds six points. The default
        // range 0 to 360 normalizes to 0 and 0 and takes this path, covering the whole rectangle.
        if (startSector == endSector && normalizeAngle(rangeEnd - rangeStart) > 0) {
            // Start and end on same edge and ascending range.
            tempVertices[pointIndex++] = createVertex(endX, endY);
        } else {
            // Move along rectangle corners to intersection with end point.
            while (true) {
                if (startSector == 1) {
                    tempVertices[pointIndex++] = createVertex(0, 0);
                    startSector = 2;
                } else if (startSector == 2) {
                    tempVertices[pointIndex++] = createVertex(width, 0);
                    startSector = 3;
                } else if (startSector == 3) {
                    tempVertices[pointIndex++] = createVertex(width, height);
                    startSector = 4;
                } else if (startSector == 4) {
                    tempVertices[pointIndex++] = createVertex(0, height);
                    startSector = 1;
                }
                if (startSector == endSector)
                    break;
            }
            tempVertices[pointIndex++] = createVertex(endX, endY);
        }

        // Vertex at the origin, shared by every quad.
        Vertex originVertex = createVertex(ox, oy);
        float middleVerticesX = originVertex.x, middleVerticesY = originVertex.y;
        float middleVerticesU = originVertex.u, middleVerticesV = originVertex.v;

        // Fan out from the origin: each quad is the origin and the next three points along the
        // rectangle, or the origin repeated when only two points are left.
        int lastIndex = pointIndex - 1;
        // The field counts finished quads; the local pointIndex is reused below as an index into
        // tempVertices.
        this.quadCount = 1;

        int offset = 0;
        pointIndex = 0;
        // Each pass writes one quad, and consecutive quads share their boundary point. Four points
        // give (O, p0, p1, p2) and (O, p2, p3, O); two points give (O, p0, p1, O), a triangle. Six
        // points give three quads, the most the buffer holds.
        while (true) {
            vertices[offset++] = middleVerticesX;
            vertices[offset++] = middleVerticesY;
            offset++; // color, set by fillColor
            vertices[offset++] = middleVerticesU;
            vertices[offset++] = middleVerticesV;
            vertices[offset++] = tempVertices[pointIndex].x;
            vertices[offset++] = tempVertices[pointIndex].y;
            offset++; // color, set by fillColor
            vertices[offset++] = tempVertices[pointIndex].u;
            vertices[offset++] = tempVertices[pointIndex].v;
            pointIndex++;
            vertices[offset++] = tempVertices[pointIndex].x;
            vertices[offset++] = tempVertices[pointIndex].y;
            offset++; // color, set by fillColor
            vertices[offset++] = tempVertices[pointIndex].u;
            vertices[offset++] = tempVertices[pointIndex].v;
            if (pointIndex == lastIndex) {
                vertices[offset++] = middleVerticesX;
                vertices[offset++] = middleVerticesY;
                offset++; // color, set by fillColor
                vertices[offset++] = middleVerticesU;
                vertices[offset++] = middleVerticesV;
                return;
            }
            pointIndex++;
            vertices[offset++] = tempVertices[pointIndex].x;
            vertices[offset++] = tempVertices[pointIndex].y;
            offset++; // color, set by fillColor
            vertices[offset++] = tempVertices[pointIndex].u;
            vertices[offset++] = tempVertices[pointIndex].v;
            if (pointIndex == lastIndex)
                break;
            this.quadCount++;
        }
    }

    private void rebuildIfDirty() {
        if (!dirty)
            return;
        // Cleared first, so an empty range or size still counts as built.
        dirty = false;
        // Compares the raw angles, so 0 and 360 still draw the full rectangle.
        if (startAngle == endAngle || width == 0 || height == 0) {
            quadCount = 0;
            return;
        }
        // Handle width and height being negative.
        boolean flipX = false;
        // updateVertices needs positive sizes. The sign moves into the scale for the build and is
        // restored afterwards, so the vertices come out mirrored.
        if (width < 0) {
            flipX = true;
            this.scaleX = -this.scaleX;
            this.width = -this.width;
        }
        boolean flipY = false;
        if (height < 0) {
            flipY = true;
            this.scaleY = -this.scaleY;
            this.height = -this.height;
        }

        updateVertices();

        // Unflip.
        if (flipX) {
            this.scaleX = -this.scaleX;
            this.width = -this.width;
        }
        if (flipY) {
            this.scaleY = -this.scaleY;
            this.height = -this.height;
        }
    }

    private void fillColor(float color) {
        // All color slots always hold the same value, so checking the first is enough. Slots past
        // the current quad count are filled too, so quads added by a later rebuild already carry
        // the color.
        if (vertices[2] == color)
            return;
        for (int i = 2; i < vertices.length; i += 5)
            vertices[i] = color;
    }

    private Vertex createVertex(float x, float y) {
        // Scale, then rotate around originX/originY, then move by the position. Texture
        // coordinates come from the untransformed point: u grows with x, and v is flipped because
        // local y grows upward.
        float localX = x - originX;
        float localY = y - originY;
        float worldOriginX = positionX + originX;
        float worldOriginY = positionY + originY;
        float fx2, fy2;

        // Scale
        if (scaleX != 1 || scaleY != 1) {
            localX *= scaleX;
            localY *= scaleY;
        }

        // Rotate
        if (rotation != 0) {
            float cos = MathUtils.a(rotation), sin = MathUtils.b(rotation);
            fx2 = cos * localX - sin * localY;
            fy2 = sin * localX + cos * localY;
            localX = fx2;
            localY = fy2;
        }

        // Translate
        float vertexX = localX + worldOriginX;
        float vertexY = localY + worldOriginY;
        float p = 1f - y / this.height;
        float vertexU = minU + (maxU - minU) * (x / this.width);
        float vertexV = minV + (maxV - minV) * p;

        return new Vertex(vertexX, vertexY, vertexU, vertexV);
    }

    private float angleOf(float x, float y) {
        float angle = MathUtils.a(y, x) * 57.295776f; // radians to degrees
        return normalizeAngle(angle);
    }

    /**
     * Sets the rotation
     *
     * @param rotation Rotation, in degrees
     */
    public void setRotation(float rotation) {
        // Normalized so that 0 and 360 compare equal and no rebuild is triggered.
        rotation = normalizeAngle(rotation);

        if (this.rotation == rotation)
            return;
        this.rotation = rotation;
        dirty = true;
    }

    /**
     * Sets the start/end angles to slice the sprite and display only the angle range.
     *
     * @param startAngle Start angle of the range
     * @param endAngle   End angle of the range
     */
    public void setAngleRange(float startAngle, float endAngle) {
        if (this.startAngle == startAngle && this.endAngle == endAngle)
            return;
        this.startAngle = startAngle;
        this.endAngle = endAngle;
        dirty = true;
    }

    public void setColor(float r, float g, float b, float a) {
        // Packs the channels with alpha in the top byte and red in the lowest: opaque red is
        // 0xFF0000FF.
        int intBits = (int) (255 * a) << 24 | (int) (255 * b) << 16 | (int) (255 * g) << 8 | (int) (255 * r);
        fillColor(t.a(intBits));
    }

    public void draw(Batch batch) {
        rebuildIfDirty();
        // quadCount quads of 4 vertices × 5 floats each.
        batch.draw(texture, vertices, 0, quadCount * 5 * 4);
    }

    /**
     * Sets the origin used for scaling and rotation
     *
     * @param originX Origin x coordinate
     * @param originY Origin y coordinate
     */
    public void setOrigin(float originX, float originY) {
        if (this.originX == originX && this.originY == originY)
            return;
        this.originX = originX;
        this.originY = originY;
        dirty = true;
    }

    /**
     * Set the position of the sprite in world coordinates
     *
     * @param x World x coordinate
     * @param y World y coordinate
     */
    public void setPosition(float x, float y) {
        if (positionX == x && positionY == y)
            return;
        // Goes through translate so built vertices are shifted in place instead of rebuilt.
        translate(x - positionX, y - positionY);
    }

    /**
     * Sets the scale of the sprite
     *
     * @param scaleX Scale x
     * @param scaleY Scale y
     */
    public void setScale(float scaleX, float scaleY) {
        if (this.scaleX == scaleX && this.scaleY == scaleY)
            return;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        dirty = true;
    }

    /**
     * Sets the size of the sprite
     *
     * @param width  Width
     * @param height Height
     */
    public void setSize(float width, float height) {
        if (this.width == width && this.height == height)
            return;
        this.width = width;
        this.height = height;
        dirty = true;
    }

    /**
     * Translates the sprite
     *
     * @param x X axis delta
     * @param y Y axis delta
     */
    public void translate(float x, float y) {
        positionX += x;
        positionY += y;

        // A pending rebuild reads the new position, so only already built vertices need shifting.
        if (dirty)
            return;

        // Steps five floats at a time, moving only X and Y of each vertex.
        for (int i = 0; i < quadCount * 20; i += 5) {
            vertices[i] += x;
            vertices[i + 1] += y;
        }
    }
}
