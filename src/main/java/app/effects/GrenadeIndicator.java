/*
 * Draws a twelve-frame animation whose frame follows progress relative to range, with a small
 * oscillation that cross-fades between neighbouring frames. addProgress and setProgress drive it,
 * and a progress of -2 marks the idle case.
 */
package app.effects;

import app.control.GameAssets;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.a_2;

public class GrenadeIndicator extends b.a.a.q.a.b_2 {
	private final float range;
	private final TextureRegion[] frames = new TextureRegion[12];
	private float progress;
	private float time;

	public GrenadeIndicator(float range, float initialProgress) {
		for (int i = 0; i < frames.length; i++) {
			frames[i] = GameAssets.atlas.findRegion("grenade-prepare-" + i);
		}
		this.range = range;
		this.progress = initialProgress;
		this.time = 0;
	}

	@Override
	public void a(float delta) {
		time += delta;
	}

	@Override
	public void a(a_2 batch, float parentAlpha) {
		float x = R(), y = S();
		float scaleX = M(), scaleY = N();
		float rot = L();

		float progress = Math.max(0, Math.min(range, this.progress));
		// Clamped progress maps onto 0..10, and the 0.5 plus the sine (amplitude 0.5, period 0.4
		// s) keep f within 0..11, so frames[i] stays in bounds; half the range with the sine at
		// zero gives f = 5.5.
		float f = (progress * (frames.length - 2)) / range;
		f += 0.5f;
		f += (float) Math.sin(time * Math.PI / 0.2f) * 0.5f;

		int i = (int) f;
		// The fraction blends two frames with sqrt weights; at f = 5.5, frames 5 and 6 each get
		// alpha of about 0.71, and at f = 11 only the last frame is drawn.
		f -= i;
		Color c = k();
		TextureRegion frame = frames[i];
		float w = frame.getRegionWidth(), h = frame.getRegionHeight();
		batch.a(c.r, c.g, c.b, c.a * parentAlpha * (float) Math.sqrt(1 - f));
		float hw = w / 2, hh = h / 2;
		batch.a(frame, x - hw, y - hh, hw, hh, w, h, scaleX, scaleY, rot);
		if (i < frames.length - 1) {
			frame = frames[i + 1];
			batch.a(c.r, c.g, c.b, c.a * parentAlpha * (float) Math.sqrt(f));
			batch.a(frame, x - hw, y - hh, hw, hh, w, h, scaleX, scaleY, rot);
		}
	}

	public void addProgress(float inc) {
		// Negative progress, such as the -2 marker, is left unchanged, so increments apply only
		// after setProgress has set a non-negative value.
		if (this.progress >= 0) {
			this.progress += inc;
		}
	}

	public void setProgress(float progress) {
		this.progress = progress;
	}

	/** A progress of -2 means no grenade; any other value means one is being loaded. */
	public boolean isLoading() {
		return progress != -2;
	}
}
