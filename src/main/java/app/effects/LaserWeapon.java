/*
 * Runs a timed beam effect: after an initial delay it advances one Beam per segment pair and
 * reports end of life once every beam has finished, or right after the delay if it is inactive.
 * The inner actor draws all beams at its own location, and merging with another laser leaves it
 * active if either one was.
 */
package app.effects;

import app.bitmap.Position;
import app.control.GameAssets;
import app.control.GameEffect;
import game.unit.Highlightable;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.a_2;

/**
 * Describes a beam
 */
public class LaserWeapon extends GameEffect implements Highlightable {
	private float timer;
	private final Beam beams[];
	private final b.a.a.q.a.b_2 beamActor;
	private boolean active = true;

	private class LaserBeamActor extends b.a.a.q.a.b_2 {
		public LaserBeamActor() {
			a(b.a.a.q.a.i.disabled);
		}

		@Override
		public void a(a_2 batch, float parentAlpha) {
			Color c = k();
			batch.a(c.r, c.g, c.b, c.a * parentAlpha);
			for (Beam b : beams) {
				b.draw(batch, R(), S());
			}
		}
	}

	public LaserWeapon(int sourceSlot, float timeout, float startInset, Position[] segAs, Position[] segBs, float speed, float segmentLength, float width) {
		super("Laser", sourceSlot);
		TextureAtlas atlas = GameAssets.atlas;
		TextureAtlas.AtlasRegion beamTexture = atlas == null ? null : atlas.findRegion("laser-8");
		this.timer = timeout;
		beams = new Beam[segAs.length];
		for (int i = 0; i < beams.length; i++) {
			Position ptA = segAs[i], ptB = segBs[i];
			// The start is moved startInset toward the end; 10 cuts off the first 10 units of the
			// beam. Equal points are left as they are, and segBs needs at least as many entries
			// as segAs.
			if (!ptA.equals(ptB)) {
				ptA = ptB.minus(ptA).withLength(startInset).plus(ptA);
			}
			this.beams[i] = new Beam(beamTexture, ptA, ptB, speed, segmentLength, width, true);
		}
		this.beamActor = new LaserBeamActor();
	}

	@Override
	public b.a.a.q.a.b_2 getVisual() {
		return beamActor;
	}

	@Override
	public void mergeWith(GameEffect other) {
		super.mergeWith(other);
		// The cast expects other to be a LaserWeapon; any other type throws ClassCastException.
		LaserWeapon test = (LaserWeapon)other;
		active |= test.active;
	}

	@Override
	public void setHighlighted(boolean highlighted) {
		for (Beam b : beams) {
			b.setActive(highlighted);
		}
	}

	/**
	 * @return true when end of life reached
	 */
	@Override
	public boolean tick(float delta) {
		if (this.timer > 0) {
			this.timer -= delta;
			if (this.timer > 0) {
				return false;
			} else if (!active) {
				// A tiny positive timer sends the next tick back through this branch, where the
				// timer drops to zero again and the tick keeps returning true instead of advancing
				// the beams.
				this.timer = 1e-06f;
				return true;
			}
		}
		// Once the delay is spent, the timer stays at or below zero, so later ticks come straight
		// here and deactivate() no longer has any effect; every beam advances on each tick, with
		// no early exit.
		boolean end = true;
		for (Beam b : beams) {
			if (!b.advance(delta)) {
				end = false;
			}
		}
		return end;
	}

	@Override
	public int getStacks() {
		return 0;
	}

	public void activate() {
		active = true;
	}

	public void deactivate() {
		active = false;
	}

}
