/*
 * Builds and draws a strip of textured quads along a horizontal line from startPos to startPos +
 * length, with each edge's thickness and alpha taken from the abstract thicknessAt and alphaAt.
 * Setters store changes and set dirty. draw calls updateMesh, which rebuilds the whole vertex
 * array only when dirty and otherwise just rewrites the colors, then submits segmentCount * 20
 * floats. translate shifts already-built vertices in place, and transformPoint maps each edge
 * point through pivot, scale, rotation and origin.
 */
package app.widget;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.t;

/**
 * Textured strip drawn as a row of quads along a line, whose thickness and alpha
 * are given by subclasses for each position along the line.
 */
public abstract class CurvedStroke {

	private float originX;
	private float originY;
	private float startPos = 0;
	private float length = 0;
	private float pivotX;
	private float pivotY;
	private float stepSize = 20;
	private int segmentCount = 0;
	private float scaleX = 1;
	private float scaleY = 1;
	private float rotation = 0;
	private int color = Color.e.c();
	/**
	 * Holds 20 floats per segment: four vertices of x, y, packed color, u and v. It may be longer
	 * than segmentCount needs.
	 */
	private float[] vertices = new float[0];
	/**
	 * When false, the vertex positions match the current settings, so only colors or a translation
	 * need updating.
	 */
	private boolean dirty = false;
	private com.badlogic.gdx.graphics.g2d.i region;

	public CurvedStroke(com.badlogic.gdx.graphics.g2d.i region) {
		this.region = new com.badlogic.gdx.graphics.g2d.i(region);
	}

	/**
	 * Called with positions from startPos to startPos + length; the result is scaled by
	 * parentAlpha and 255 into the top byte of the packed color.
	 */
	public abstract float alphaAt(float commonPos);
	/**
	 * The edge is placed at y = -thickness/2 and +thickness/2, so the result is the full width.
	 */
	public abstract float thicknessAt(float commonPos);

	/**
	 * Scales around the pivot first, then rotates, then shifts by origin plus pivot; the identity
	 * steps are skipped.
	 */
	private com.badlogic.gdx.math.i transformPoint(float x, float y) {
		x -= pivotX;
		y -= pivotY;

		if (scaleX != 1 || scaleY != 1) {
			x *= scaleX;
			y *= scaleY;
		}
		if (rotation != 0) {
			float cosDeg = com.badlogic.gdx.math.c_2.a(rotation);
			float sinDeg = com.badlogic.gdx.math.c_2.b(rotation);
			float rotatedX = x * cosDeg - y * sinDeg;
			float rotatedY = x * sinDeg + y * cosDeg;
			x = rotatedX;
			y = rotatedY;
		}
		x += originX + pivotX;
		y += originY + pivotY;

		return new com.badlogic.gdx.math.i(x, y);
	}

	private void updateMesh(float parentAlpha) {
		if(!dirty) {
			updateColors(parentAlpha);
			return;
		}
		dirty = false;

		// No segments are built for zero or negative length or when region.b() is not positive,
		// so draw submits no vertices.
		if(length <= 0 || region.b() <= 0) {
			segmentCount = 0;
			return;
		}

		int texelX = region.c();
		final int regionWidth = region.b();
		// Example: 10 texels over length 100 gives round(5) = 5, so texelStep 2, stepSize 20 and 5
		// segments. Math.max guards lengths below 10, where round gives 0.
		final int texelStep = (int)Math.ceil((float)regionWidth / Math.max(1, Math.round(length / 20)));
		stepSize = ((length * texelStep) / regionWidth);
		// Ceiling division: width 11 with step 3 gives 4 segments, and the last, shorter one is
		// closed by the end case below.
		segmentCount = (regionWidth + texelStep - 1) / texelStep;

		if(vertices.length < 4 * 5 * segmentCount) {
			// Grows with a quarter of spare room: 5 segments get (25 / 4) * 20 = 120 floats.
			vertices = new float[segmentCount * 5 / 4 * 20];
		}

		int vi = 0;

		float v = region.i();
		float v2 = region.h();
		float u = region.f();

		float startX = startPos;
		float hor = -thicknessAt(startX) / 2;
		com.badlogic.gdx.math.i tl = transformPoint(startX, hor);
		com.badlogic.gdx.math.i bl = transformPoint(startX, -hor);

		final int baseColor = color & 0x00FFFFFF;
		// Color of the first edge; each later edge's color is computed after stepping.
		float c2 = t.a(baseColor | ((int)(alphaAt(startX) * parentAlpha * 0xFF) << 24));

		for (int i = 0; i < segmentCount; i++) {
			vertices[vi++] = tl.a;
			vertices[vi++] = tl.b;
			vertices[vi++] = c2;
			vertices[vi++] = u;
			vertices[vi++] = v;

			vertices[vi++] = bl.a;
			vertices[vi++] = bl.b;
			vertices[vi++] = c2;
			vertices[vi++] = u;
			vertices[vi++] = v2;

			// The last segment ends exactly at startPos + length and takes u from region.g(), so
			// stepping cannot under- or overshoot the end.
			if (i == segmentCount - 1) {
				startX = startPos + length;
				u = region.g();
			} else {
				startX += stepSize;
				texelX += texelStep;
				// Interior edges take u from the running texel counter divided by region.e().u().
				u = texelX / (float)region.e().u();
			}

			hor = -thicknessAt(startX) / 2;
			tl = transformPoint(startX, hor);
			bl = transformPoint(startX, -hor);
			c2 = t.a(baseColor | ((int)(alphaAt(startX) * parentAlpha * 0xFF) << 24));

			// The quad's far edge is written bottom then top, giving the order tl, bl, bl', tl'.
			vertices[vi++] = bl.a;
			vertices[vi++] = bl.b;
			vertices[vi++] = c2;
			vertices[vi++] = u;
			vertices[vi++] = v2;

			vertices[vi++] = tl.a;
			vertices[vi++] = tl.b;
			vertices[vi++] = c2;
			vertices[vi++] = u;
			vertices[vi++] = v;
		}
	}

	// Brings an angle in degrees into the range (-180, 180].
	private static float normalizeAngle(float deg) {
		if(deg > 180) {
			// Removes whole turns: 725.5 becomes 725.5 - 720 = 5.5, and 540 becomes 180.
			deg += (-1 * (int)deg / 360 * 360);
			if(deg > 180) {
				deg -= 360;
			}
			else if(deg <= -180) {
				deg += 360;
			}
		}
		else if(deg <= -180) {
			deg += (-1 * (int)deg / 360 * 360);
			if(deg > 180) {
				deg -= 360;
			}
			else if(deg <= -180) {
				deg += 360;
			}
		}

		return deg;
	}

	private void updateColors(float parentAlpha) {
		float startX = startPos;
		final int baseColor = color & 0x00FFFFFF;
		float c2 = t.a(baseColor | ((int)(alphaAt(startX) * parentAlpha * 0xFF) << 24));

		for (int i = 0; i < segmentCount; i++) {
			// Offsets 2 and 7 are the colors of the near edge, 12 and 17 those of the far edge.
			int vi = i * 20;

			vertices[vi + 2] = c2;
			vertices[vi + 7] = c2;

			if(i == segmentCount - 1) {
				startX = startPos + length;
			}
			else {
				startX += stepSize;
			}

			c2 = t.a(baseColor | ((int) (alphaAt(startX) * parentAlpha * 0xFF) << 24));

			vertices[vi + 12] = c2;
			vertices[vi + 17] = c2;
		}
	}

	public void setPosition(float x, float y) {
		if(originX == x && originY == y) {
			return;
		}

		// Goes through translate so an existing mesh is shifted rather than rebuilt.
		translate(x - originX, y - originY);
	}

	public void draw(com.badlogic.gdx.graphics.g2d.a_2 batcher, float parentAlpha) {
		updateMesh(parentAlpha);

		batcher.a(region.e(), vertices, 0, segmentCount * 20);
	}

	public void setRegion(com.badlogic.gdx.graphics.g2d.i region) {
		com.badlogic.gdx.graphics.g2d.i fi = this.region;

		// A region equal in texture and all four compared values keeps the current mesh.
		if(fi.e() == region.e() && fi.b() == region.b() && fi.a() == region.a() && fi.c() == region.c() && fi.d() == region.d()) {
			return;
		}

		this.region = new com.badlogic.gdx.graphics.g2d.i(region);
		dirty = true;
	}

	public void translate(float x, float y) {
		originX += x;
		originY += y;

		// A dirty mesh is rebuilt from the new origin anyway, so shifting it here would be wasted.
		if(!dirty) {
			float[] vertices = this.vertices;
			for (int v = 0, n = segmentCount * 20; v < n; v += 5) {
				vertices[v] += x;
				vertices[v + 1] += y;
			}
		}
	}

	public void setLength(float length) {
		if(this.length == length) {
			return;
		}

		this.length = length;
		dirty = true;
	}

	public void setRotation(float degrees) {
		// Normalizing first means 370 and 10 compare equal and do not set dirty.
		degrees = normalizeAngle(degrees);

		if(rotation == degrees) {
			return;
		}

		rotation = degrees;
		dirty = true;
	}

	public void setStartPos(float startPos) {
		if(this.startPos == startPos) {
			return;
		}

		this.startPos = startPos;
		dirty = true;
	}
}
