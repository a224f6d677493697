/*
 * Draws a single sprite centred on the actor's point that spins continuously with accumulated
 * time.
 */
package app.effects;

import app.control.GameAssets;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.a_2;

public class SaucerEnergyEffect extends b.a.a.q.a.b_2 {
	private final TextureRegion energyFrame = GameAssets.atlas.findRegion("saucer-energy");
	private float spin = 0;

	public SaucerEnergyEffect() {
	}

	@Override
	public void a(float delta) {
		spin += delta;
	}

	@Override
	public void a(a_2 batch, float parentAlpha) {
		Color c = k();
		batch.a(c.r, c.g, c.b, c.a * parentAlpha);
		// Subtracting spin / 3.6 * 360 lowers the angle by 100 degrees per second, one full turn
		// every 3.6 seconds.
		float rot = L() - spin / 3.6f * 360;
		float x = R(), y = S();
		float scaleX = M(), scaleY = N();
		float w = energyFrame.getRegionWidth(), h = energyFrame.getRegionHeight();
		float hw = w / 2, hh = h / 2;
		batch.a(energyFrame, x - hw, y - hh, hw, hh, w, h, scaleX, scaleY, rot);
	}
}
