/*
 * Draws a probe sprite using either a normal or a charged image, and tints the normal one so that
 * only its green channel remains when damaged is set.
 */
package app.effects;

import app.control.GameAssets;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.a_2;

public class LaserProbe extends b.a.a.q.a.b_2 {
	private final TextureRegion normalFrame;
	private final TextureRegion chargedFrame;
	public boolean charged = false;
	public boolean damaged = false;

	public LaserProbe() {
		normalFrame = GameAssets.atlas.findRegion("laserprobe1");
		chargedFrame = GameAssets.atlas.findRegion("laserprobe2");
	}

	@Override
	public void a(a_2 batch, float parentAlpha) {
		Color c = k();
		float x = R(), y = S(), rot = L(), scale = M();
		float w, h;
		TextureRegion frame;
		// Both the 8-pixel offset and the size are multiplied by scale here, so the batch is given
		// a scale of 1 and does not apply it twice.
		float xoffset = 8 * scale;
		if (charged) {
			w = chargedFrame.getRegionWidth() * scale;
			h = chargedFrame.getRegionHeight() * scale;
			frame = chargedFrame;
			batch.a(c.r, c.g, c.b, c.a * parentAlpha);
		} else {
			w = normalFrame.getRegionWidth() * scale;
			h = normalFrame.getRegionHeight() * scale;
			frame = normalFrame;
			if (damaged) {
				batch.a(0, c.g, 0, c.a * parentAlpha);
			} else {
				batch.a(c.r, c.g, c.b, c.a * parentAlpha);
			}
		}
		float hh = h / 2;
		// Drawing at x + xoffset with origin -xoffset puts the rotation pivot on (x, y): the
		// sprite sits to the right of that point and is centred vertically.
		batch.a(frame, x + xoffset, y - hh, -xoffset, hh, w, h, 1, 1, rot);
	}
}
