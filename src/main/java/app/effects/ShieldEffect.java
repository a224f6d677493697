/*
 * Draws layered sprites around an owner character: a pulsing ring in state 1, six rotating green
 * wedges that widen over duration in state 0, and flares for tracked hits and for ripples.
 * updateHit keeps one marker per source and sourceId, and turns it into a ripple when given a
 * negative strength. The a(float) override advances only the state-1 pulse; updateTimers must be
 * called separately to age ripples, markers and the state-0 glow. Flares come from a 10 by 8 grid,
 * with the row chosen by distance relative to size and the column by time.
 */
package app.effects;

import app.bitmap.Angle;
import app.bitmap.Position;
import app.control.Character;
import app.control.GameAssets;
import game.unit.Highlightable;
import app.game.data.GunType;
import app.widget.RotatedSprite;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.a_2;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ShieldEffect extends b.a.a.q.a.b_2 implements Highlightable {
	private final List<Ripple> ripples = new LinkedList<>();
	private final List<HitMarker> hits = new LinkedList<>();
	private final float size;
	private final Character owner;
	private final TextureRegion outerFrames[];
	private final TextureRegion flares[][];
	private final float duration;
	private final RotatedSprite centerGlow;
	private Position centerOffset;
	private float phase = -1;
	private int state = -1;
	private float stateTime = 0;
	private boolean active = false;
	private float elapsed;

	public ShieldEffect(float size, Character owner, float duration) {
		a(b.a.a.q.a.i.disabled);
		TextureRegion semisphere0 = GameAssets.atlas.findRegion("quadrant-white-96");
		this.centerGlow =
		 new RotatedSprite(semisphere0, 0, semisphere0.getRegionHeight());
		centerGlow.setOrigin(0, 0);
		this.outerFrames = new TextureRegion[3];
		for (int i = 0; i < outerFrames.length; i++) {
			outerFrames[i] = GameAssets.atlas.findRegion("semisphere-white-96-" + i);
		}
		this.flares = new TextureRegion[10][8];
		for (int i = 0; i < 10; i++) {
			for (int c = 0; c < 8; c++) {
				flares[i][c] = GameAssets.atlas.findRegion("sphereflare-white-48-" + i + "-" + c);

			}
		}
		this.size = size;
		this.owner = owner;
		this.duration = duration;
		this.elapsed = 0;
	}

	/**
	 * Maps a ripple's age to a flare column: below 0.16 s it steps down from 7 to 0 every 20 ms,
	 * then it climbs from 0 back to 7 every 100 ms. For example, age 0.05 gives 5 and age 0.5
	 * gives 3.
	 */
	private static int indexFor(float f) {
		if (f < 0.16f) {
			// f < 160ms
			return 7 - Math.min(7, (int) Math.floor(f / 0.02f));
		} else {
			// 160ms <= f < 960ms
			return Math.min(7, (int) Math.floor((f - 0.16f) / 0.1f));
		}
	}

	/**
	 * Returns columns 2 to 5 by distance from the middle of a 0.8 s cycle: 2 within about 0.067 s
	 * of 0.4, rising to 5 near the ends. For example, 0.35 gives 2 and 0 gives 5.
	 */
	private static int rindexFor(float f) {
		float off = Math.abs(f - 0.4f);
		return off < 0.06666667f ? 2 : off < 0.2f ? 3 : off < 0.33333334f ? 4 : 5;
	}

	public int getState() {
		return state;
	}

	@Override
	public void a(float delta) {
		if (state == 1) {
			stateTime += delta;
			if (stateTime > 0.8f) {
				stateTime -= 0.8f;
			}
		}
	}

	public void updateHit(GunType source, int sourceId, int slot, float strength) {
		// Only the first marker that matches both source (by reference) and sourceId is changed
		// before the method returns; a negative strength with no match adds nothing.
		for (Iterator<HitMarker> it = hits.iterator(); it.hasNext();) {
			HitMarker hit = it.next();
			if (hit.source == source && hit.sourceId == sourceId) {
				if (strength >= 0) {
					hit.strength = strength;
				} else {
					// transform into ripple
					float age = rindexFor(hit.timer) * 0.1f + 0.16f;
					ripples.add(new Ripple(hit.strength, hit.lastBearing, age));
					it.remove();
				}
				return;
			}
		}
		if (strength >= 0) {
			hits.add(new HitMarker(source, sourceId, slot, strength));
		}
	}

	public void addRipple(Position obstacle, float normalizedOffset) {
		// Negating the offset turns a positive offset into a negative age, which delays the
		// ripple: with an offset of 0.2 it stays hidden until updateTimers has added 0.2 s.
		ripples.add(new Ripple(obstacle, -normalizedOffset));
	}

	@Override
	public void a(a_2 batch, float parentAlpha) {
		Color c = k();
		float x = R(), y = S();
		float radius = active ? size * 1.5f : size;
		float d = radius * 2;
		if (state == 1) {
			float delta = Math.abs(stateTime - 0.4f);
			// Frame 0 shows while stateTime is within 0.1 of the cycle midpoint 0.4, frame 1
			// within 0.3, and frame 2 near the ends.
			final TextureRegion frame = outerFrames[delta < 0.1f ? 0 : delta < 0.3f ? 1 : 2];
			batch.a(0, 0, 0, c.a * parentAlpha);
			batch.a(frame, x - radius, y - radius, d, d);
			batch.a(c.r, c.g, c.b, c.a * parentAlpha);
		} else if (state == 0) {
			centerGlow.setSize(radius, radius);
			centerGlow.setColor(0, 1, 0, c.a * parentAlpha);
			centerGlow.setPosition(x, y);
			// The angle range spans 45 plus or minus range degrees, where range grows from 10 at
			// elapsed 0 to 30 once elapsed equals duration; the six copies turn at 50 degrees per
			// second.
			float range = Math.min(30f, elapsed * 20f / duration + 10);
			centerGlow.setAngleRange(45 - range, 45 + range);
			float base = elapsed * 50;
			for (int i = 0; i < 6; i++) {
				centerGlow.setRotation(base + 60 * i);
				centerGlow.draw(batch);
			}
			batch.a(c.r, c.g, c.b, c.a * parentAlpha);
		}
		float flareRadius = 20 * radius / 24;
		float fx = x - flareRadius, fy = y - flareRadius;
		// flareRadius is 20/24 of radius. With origin (flareRadius, flareRadius), each flare
		// pivots on the actor point and reaches from flareRadius behind it to radius in front,
		// along its angle.
		final float fw = radius + flareRadius, fh = flareRadius * 2;
		if (centerOffset != null) {
			float r = centerOffset.length();
			float angle = centerOffset.bearing().degrees;
			int flareRow = Math.min(9, Math.round(10 * r / size));
			int flareColumn = rindexFor(phase);
			batch.a(flares[flareRow][flareColumn], fx, fy, flareRadius, flareRadius, fw, fh, 1, 1, angle);
		}
		for (HitMarker h : hits) {
			// A hit whose slot the owner lacks is skipped. Unlike the ripple loop, this loop reads
			// owner with no null check, so hits require an owner.
			Position slotPosition = owner.getSlot().getSlotAt(h.slot);
			if (slotPosition == null) {
				continue;
			}
			final GunType gun = h.source;
			Position characterPos = owner.getPosition();
			Position mount = slotPosition.plus(gun.origin);
			Angle direction = Angle.bearingBetweenOr(mount, characterPos, Angle.ZERO);
			Position muzzle = gun.muzzle.convert(direction).plus(mount);
			Position target = gun.pivot.convert(direction).plus(characterPos);
			// The marker's strength is the radius passed to findImpactPoint and also sets the
			// flare row. The bearing to the impact point is stored so that a later negative
			// updateHit can place its ripple at the same angle.
			Position impact = ShieldUtil.findImpactPoint(muzzle, target, characterPos, h.strength);
			h.lastBearing = Angle.bearingBetweenOr(characterPos, impact, Angle.ZERO).degrees;
			int flareRow = Math.min(9, Math.round(10 * h.strength / size));
			int flareColumn = rindexFor(h.timer);
			batch.a(flares[flareRow][flareColumn], fx, fy, flareRadius, flareRadius, fw, fh, 1, 1, h.lastBearing);
		}
		for (Ripple m : ripples) {
			// note: negative ages denote ripples that don't start instantly
			if (m.age < 0) {
				continue;
			}
			// Distance and angle are computed once, on the first draw after the ripple's age
			// reaches zero, from the owner's position at that moment, or from the origin when
			// there is no owner.
			if (m.distance == -1) {
				Position characterPos = owner == null ? Position.ORIGIN : owner.getPosition();
				m.distance = characterPos.distanceTo(m.position);
				m.angle = Angle.bearingBetweenOr(characterPos, m.position, Angle.ZERO).degrees;
			}
			int flareRow = Math.min(9, Math.round(10 * m.distance / size));
			int flareColumn = indexFor(m.age);
			batch.a(flares[flareRow][flareColumn], fx, fy, flareRadius, flareRadius, fw, fh, 1, 1, m.angle);
		}
	}

	@Override
	public void setHighlighted(boolean highlighted) {
		active = highlighted;
	}

	public void setState(int state) {
		this.state = state;
		if (state == 0) {
			elapsed = 0;
		}
	}

	public void updateTimers(float delta) {
		for (Iterator<Ripple> it = ripples.iterator(); it.hasNext();) {
			Ripple m = it.next();
			// At 0.96 s indexFor reaches column 7 at the end of its second phase, so a ripple is
			// dropped after its last frame.
			if ((m.age += delta) >= 0.96000004f) {
				it.remove();
			}
		}
		for (HitMarker h : this.hits) {
			h.timer += delta;
			if (h.timer >= 0.8f) {
				h.timer -= 0.8f;
			}
		}
		if (this.phase >= 0) {
			this.phase += delta;
			if (this.phase >= 0.8f) {
				this.phase -= 0.8f;
			}
		}

		if (state == 0) {
			elapsed += delta;
		}
	}

	public void setElapsed(float elapsed) {
		this.elapsed = elapsed;
	}

	private static class HitMarker {
		GunType source;
		int sourceId;
		int slot;
		float strength;
		/**
		 * Float.MIN_VALUE is the smallest positive float, so a hit converted before it is ever
		 * drawn yields a ripple at about 0 degrees.
		 */
		float lastBearing = Float.MIN_VALUE;
		float timer = 0;

		public HitMarker(GunType source, int sourceId, int slot, float strength) {
			this.source = source;
			this.sourceId = sourceId;
			this.slot = slot;
			this.strength = strength;
		}
	}

	private static class Ripple {
		Position position;
		float distance = -1;
		float angle;
		float age;

		public Ripple(Position position, float age) {
			this.position = position;
			this.age = age;
		}

		public Ripple(float distance, float angle, float age) {
			this.distance = distance;
			this.angle = angle;
			this.age = age;
		}
	}
}
