/*
 * Draws a back sprite fitted into the actor by a scaling rule and alignment, with a front sprite
 * on top that spins with elapsed time. Layout in Z computes the scaled back rectangle and its
 * offsets, then sizes the front sprite with the same ratio and centers it in that rectangle. The
 * draw method reads those cached values, the hit test treats the circle inscribed in the back
 * rectangle as the only hit area, and the per-frame update advances elapsed unless paused.
 */
package app.widget;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.c0;

/**
 * Actor that draws a back sprite scaled inside the actor rectangle and a front sprite
 * spinning on top of it.
 */
public class ScaledSpriteActor extends com.badlogic.gdx.scenes.scene2d.ui.g {

	private com.badlogic.gdx.graphics.g2d.f frontSprite;
	private com.badlogic.gdx.graphics.g2d.f backSprite;
	private float scaledWidth;
	private float scaledHeight;
	private float offsetX;
	private float offsetY;
	private float renderX;
	private float renderY;
	private float renderWidth;
	private float renderHeight;
	private float sourceWidth;
	private float sourceHeight;
	private float frontWidth;
	private float frontHeight;
	/**
	 * Seconds accumulated while not paused; it drives the front sprite's spin.
	 */
	private float elapsed;

	private boolean paused;
	private c0 scaling = c0.stretch;
	// Alignment bits: 8 = left, 16 = right, 2 = top, 4 = bottom; otherwise centered.
	private int align = Align.center;

	public ScaledSpriteActor (com.badlogic.gdx.graphics.g2d.i frontRegion, com.badlogic.gdx.graphics.g2d.i backRegion) {
		frontSprite = new com.badlogic.gdx.graphics.g2d.f(frontRegion);
		backSprite = new com.badlogic.gdx.graphics.g2d.f(backRegion);
		elapsed = 0;

		// Clamped to at least 1 so the ratios in Z never divide by zero.
		sourceWidth = Math.max(1, backRegion.b());
		sourceHeight = Math.max(1, backRegion.a());


		d(sourceWidth, sourceHeight);
		v();

		// Front size is taken unclamped from the front region and compared against the back source
		// size in Z.
		frontWidth = frontRegion.b();
		frontHeight = frontRegion.a();
	}

	@Override
	public void Z () {
		float regionWidth = sourceWidth, regionHeight = sourceHeight;
		float width = Q();
		float height = G();

		// Calculate scale.
		com.badlogic.gdx.math.i size = scaling.a(regionWidth, regionHeight, width, height);
		scaledWidth = size.a;
		scaledHeight = size.b;

		// Align.
		if ((align & Align.left) != 0)
			offsetX = 0;
		else if ((align & Align.right) != 0)
			offsetX = (int)(width - scaledWidth);
		else
			offsetX = (int)((width - scaledWidth) / 2);
		// Offsets are truncated to whole units: width 100 centering 61 gives (int)19.5 = 19.
		if ((align & Align.top) != 0)
			offsetY = (int)(height - scaledHeight);
		else if ((align & Align.bottom) != 0)
			offsetY = 0;
		else
			offsetY = (int)((height - scaledHeight) / 2);

		// With source 64 wide, front 32 wide and scaled width 128, the front gets 64 wide and
		// renderX = offsetX + 32.
		if (sourceWidth != this.frontWidth || sourceHeight != this.frontHeight) {
			renderWidth = scaledWidth * frontWidth / sourceWidth;
			renderHeight = scaledHeight * frontHeight / sourceHeight;
			renderX = offsetX + (scaledWidth - renderWidth) / 2;
			renderY = offsetY + (scaledHeight - renderHeight) / 2;
		}
		else {
			renderX = offsetX;
			renderY = offsetY;
			renderWidth = scaledWidth;
			renderHeight = scaledHeight;
		}
	}

	// Only the circle inscribed in the scaled back sprite is hittable.
	@Override
	public b.a.a.q.a.b_2 a (float x, float y, boolean touchable) {
		if (touchable && P() == b.a.a.q.a.i.disabled) return null;
		if (!U()) return null;
		// The center is in actor-local coordinates, matching the x and y passed in.
		float centerX = offsetX + scaledWidth / 2;
		float dx = x - centerX;
		float centerY = offsetY + scaledHeight / 2;
		float dy = y - centerY;
		// The radius is squared in the comparison below. Points exactly on the circle count as
		// hits.
		float radius = Math.min(scaledWidth, scaledHeight) / 2;
		return dx * dx + dy * dy <= radius * radius ? this : null;
	}

	@Override
	public void a (float delta) {
		super.a(delta);
		// Paused stops the spin while the update still runs.
		if(!paused) {
			elapsed += delta;
		}
	}

	@Override
	public void a (com.badlogic.gdx.graphics.g2d.a_2 batch, float parentAlpha) {
		y();
		Color color = k();
		float x = R();
		float y = S();
		float scaleX = M();
		float scaleY = N();
		float rotation = L();

		backSprite.c(color.r, color.g, color.b, color.a);
		// Origins at the sprite centers make scale and rotation pivot around each rectangle's
		// middle.
		backSprite.a(scaledWidth / 2, scaledHeight / 2);
		backSprite.c(scaleX, scaleY);
		backSprite.d(rotation);
		backSprite.d(scaledWidth, scaledHeight);
		backSprite.b(x + offsetX, y + offsetY);
		backSprite.a(batch, parentAlpha);

		// The front sprite spins at 120 degrees per second.
		frontSprite.c(color.r, color.g, color.b, color.a);
		frontSprite.a(renderWidth / 2, renderHeight / 2);
		frontSprite.c(scaleX, scaleY);
		// After 1.5 seconds unpaused, the front is turned 180 degrees clockwise relative to the
		// actor.
		frontSprite.d(rotation - elapsed * 120);
		frontSprite.d(renderWidth, renderHeight);
		frontSprite.b(renderX + x, renderY + y);
		frontSprite.a(batch, parentAlpha);
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	@Override
	public float p () {
		return 0;
	}

	@Override
	public float q () {
		return 0;
	}

	@Override
	public float w () {
		// Returns the clamped back region size fixed at construction, whatever the layout result.
		return sourceWidth;
	}

	@Override
	public float z () {
		return sourceHeight;
	}
}
