/*
 * Draws a gun sprite that switches to a charged image when a queued wave delay expires, then wipes
 * back to the normal image from left to right as charge refills. Charge is -1 after reset() and is
 * drawn dimmed, lies in [0, maxCharge) while charging, and equals maxCharge when full, which is
 * how the constructor starts it.
 */
package app.effects;

import app.control.GameAssets;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.a_2;

import java.util.LinkedList;
import java.util.Queue;

public class LaserGun extends b.a.a.q.a.b_2 {
	private final float maxCharge;
	private final int frameWidth;
	private final int frameHeight;
	private final Queue<float[]> pendingWaves = new LinkedList<>();
	private TextureRegion normalFrame;
	private TextureRegion chargedFrame;
	private float charge;

	public LaserGun(int preset, int color, float chargeTime) {
		String plain, charged;
		if (preset == 0) {
			plain = "lasergun-grey";
			charged = "lasergun-green";
		} else if (preset == 1) {
			// Only preset 1 reads color: 0 picks red, and any other value picks blue.
			plain = color == 0 ? "lasergun-red-v" : "lasergun-blue-v";
			charged = "lasergun-green-v";
		} else {
			plain = "lasergun-grey-plain";
			charged = "lasergun-green-plain";
		}
		this.normalFrame = GameAssets.atlas.findRegion(plain);
		this.chargedFrame = GameAssets.atlas.findRegion(charged);
		this.frameWidth = normalFrame.getRegionWidth();
		this.frameHeight = normalFrame.getRegionHeight();
		d(frameWidth, frameHeight);
		this.maxCharge = chargeTime;
		this.charge = chargeTime;
	}

	public boolean isCharging() {
		return charge >= 0 && charge < maxCharge;
	}

	@Override
	public void a(float delta) {
		// All delays count down together, but a single expired head is consumed per call; its
		// expiry restarts charging from 0 even after reset() set -1.
		for (float[] f : pendingWaves) {
			f[0] -= delta;
		}
		float[] first = pendingWaves.peek();
		if (first != null && first[0] <= 0) {
			charge = 0;
			pendingWaves.remove();
		} else if (charge >= 0 && charge < maxCharge) {
			// Clamping makes charge settle exactly on maxCharge, so isCharging turns false.
			charge = Math.min(charge + delta, maxCharge);
		}
	}

	@Override
	public void a(a_2 batch, float parentAlpha) {
		Color c = k();
		if (charge != -1) {
			batch.a(c.r, c.g, c.b, c.a * parentAlpha);
		} else {
			batch.a(c.r * 0.5f, c.g * 0.5f, c.b * 0.5f, c.a * parentAlpha * 0.7f);
		}
		drawLaser(batch, R(), S(), I(), J(), Q(), G(), M(), N(), L());
	}

	public void drawLaser(a_2 batch, float x, float y, float originX, float originY, float width, float height, float scaleX,
		float scaleY, float rotation) {
		// The -1 and full cases both draw the whole normal frame; only the colour chosen in the
		// other draw method tells them apart.
		if (charge < 0 || charge >= maxCharge) {
			batch.a(normalFrame, x, y, originX, originY,
				width, height, scaleX, scaleY, rotation);
			return;
		}
		// The frame is split at pixel splitColumn: the left part uses the normal frame and the right
		// part the charged one. For example, a 64-pixel frame at half charge splits at 32.
		int splitColumn = Math.round(frameWidth * charge / maxCharge);
		float u = (float) splitColumn / frameWidth;
		// splitColumn is a whole pixel count, so u is either 0 or at least 1/frameWidth. These
		// bounds catch the ends, where one piece would be zero pixels wide, and draw a single
		// frame instead; charge 0 therefore shows only the charged frame.
		if (u >= 0.999) {
			batch.a(normalFrame, x, y, originX, originY,
				width, height, scaleX, scaleY, rotation);
			return;
		} else if (u <= 0.001) {
			batch.a(chargedFrame, x, y, originX, originY,
				width, height, scaleX, scaleY, rotation);
			return;
		}
		float normalWidth = width * u;
		// The left piece covers width * u of the drawn width: a 64-pixel frame at a quarter charge
		// puts 16 source pixels into the first quarter.
		batch.a(new TextureRegion(normalFrame, 0, 0, splitColumn, frameHeight), x, y, originX, originY,
			normalWidth, height, scaleX, scaleY, rotation);
		// Moving the origin left by normalWidth keeps both pieces rotating and scaling about the
		// same point, so the seam stays joined.
		batch.a(new TextureRegion(chargedFrame, splitColumn, 0, frameWidth - splitColumn, frameHeight),
			x + normalWidth, y,
			originX - normalWidth, originY,
			width - normalWidth, height,
			scaleX, scaleY, rotation);
	}

	public void reset() {
		this.pendingWaves.clear();
		this.charge = -1;
	}

	public void addWave(float delay) {
		this.pendingWaves.add(new float[] { delay });
	}
}
