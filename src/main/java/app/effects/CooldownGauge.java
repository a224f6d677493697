/*
 * Keeps two charges that drop to zero when a queued delay expires and then refill with elapsed
 * time up to a limit; a(float) advances both and drives the display from whichever charge is
 * lower.
 */
package app.effects;

import java.util.LinkedList;
import java.util.Queue;

public class CooldownGauge extends CoverActor {
	private final Queue<float[]> primaryDelays = new LinkedList<>();
	private final Queue<float[]> secondaryDelays = new LinkedList<>();
	private float full = 1;
	private float primaryCharge = full;
	private float secondaryCharge = full;

	public CooldownGauge() {
		a(b.a.a.q.a.i.disabled);
	}

	private void updatePrimary(float delta) {
		// Every pending delay counts down, but only the head is consumed per call, so two delays
		// that expire together reset the charge on two successive calls.
		for (float[] f : primaryDelays) {
			f[0] -= delta;
		}
		float[] first = primaryDelays.peek();
		if (first != null && first[0] <= 0) {
			primaryCharge = 0f;
			primaryDelays.remove();
		} else if (primaryCharge < full) {
			// The charge can overshoot the limit by up to one delta; the >= check in a(float)
			// still treats that as full.
			primaryCharge += delta;
		}
	}

	private void updateSecondary(float delta) {
		for (float[] f : secondaryDelays) {
			f[0] -= delta;
		}
		float[] first = secondaryDelays.peek();
		if (first != null && first[0] <= 0) {
			secondaryCharge = 0f;
			secondaryDelays.remove();
		} else if (secondaryCharge < full) {
			secondaryCharge += delta;
		}
	}

	@Override
	public void a(float delta) {
		updatePrimary(delta);
		updateSecondary(delta);
		float min = Math.min(primaryCharge, secondaryCharge);
		if (min >= full) {
			c(false);
		} else {
			c(true);
			// Alpha grows as the lower charge empties: with a limit of 2 and a lowest charge of
			// 0.5, alpha is (1 - 0.25) * 0.5 = 0.375, and it peaks at 0.5 right after a reset.
			a(1, 1, 1, (1 - min / full) * 0.5f);
		}
	}

	public void setMax(float seconds) {
		if (seconds <= 0) {
			throw new IllegalArgumentException();
		}
		this.full = seconds;
	}

	public void addPrimaryDelay(float fadeTime) {
		this.primaryDelays.add(new float[] { fadeTime });
	}

	public void addSecondaryDelay(float fadeTime) {
		this.secondaryDelays.add(new float[] { fadeTime });
	}
}
