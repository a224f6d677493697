/*
 * Moves a point toward a slot position looked up on each tick, steering it with a Follower and
 * feeding the result to a SegmentTrail, whose update result decides when the effect ends. Losing
 * the slot, the Follower reporting an end, or detach() all drop the guidance; after that the
 * position stays put while the trail keeps updating.
 */
package app.effects;

import app.bitmap.Angle;
import app.bitmap.Position;
import app.motion.Follower;
import app.control.EntityLookup;
import app.control.GameAssets;
import app.control.GameEffect;

public class ShortRangeMissile extends GameEffect {
	private final EntityLookup targetFinder;
	private int targetId;
	private SegmentTrail trail;
	private Position position;
	private Position target = null;
	private Follower guidance;

	public ShortRangeMissile(int sourceSlot, Position startingPoint, Position initialHeading, EntityLookup targetFinder, int targetSlot) {
		super("ShortRangeMissile", sourceSlot);
		this.targetFinder = targetFinder;
		this.targetId = targetSlot;
		this.guidance = new Follower(120, 180);
		this.guidance.moveTo(startingPoint, initialHeading);
		this.position = startingPoint;
		this.trail = new SegmentTrail(2, 0.05f, 4,
			startingPoint,
			GameAssets.atlas.findRegion("rocket-trail-particle-white-64"));
	}

	private void steer(float delta, Position target) {
		final Follower f1 = this.guidance;
		if (f1 == null) {
			return;
		}
		// This is a one-time speed-up: while still at the starting speed of 120 with no pending
		// target, coming within 10 degrees of the target's bearing raises the speed to 200.
		if (120 == f1.getSpeed() && !f1.hasPendingTarget()) {
			final Position p1 = this.position;
			final Angle targetBearing = Angle.bearingBetweenOr(p1, target, Angle.ZERO);
			final Angle angleOffset = targetBearing.minus(f1.getVelocity());
			if (Math.abs(angleOffset.degrees) < 10) {
				f1.setSpeed(200);
			}
		}
		final boolean end = f1.update(delta, target);
		// output to draw
		this.position = f1.getPosition();
		// Once update reports the end, guidance is dropped and later steer calls return at once.
		if (end) {
			this.guidance = null;
		}
	}

	@Override
	public b.a.a.q.a.b_2 getVisual() {
		return trail;
	}

	@Override
	public boolean tick(float delta) {
		if (this.target == null) {
			if (this.targetId != -1) {
				Position seen = this.targetFinder.getSlotAt(this.targetId);
				if (seen == null) {
					// Setting -1 stops further lookups, so a slot that disappears once is never
					// looked up again.
					this.targetId = -1;
					this.guidance = null;
				} else {
					steer(delta, seen);
				}
			}
		} else {
			steer(delta, this.target);
		}
		trail.setTarget(position);
		return trail.update(delta);
	}

	@Override
	public int getStacks() {
		return 0;
	}

	public void detach() {
		this.guidance = null;
	}
}
