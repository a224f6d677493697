/*
 * Times probe bolts for the tesla flash gun. Each spawnProbe call advances this group; once the
 * random interval has passed and a distinct target exists, it returns a new FlashProbe, otherwise
 * null. Each probe's bolt sweeps a visible window along its length, and the probe's tick ends once
 * that window passes the end.
 */
package app.effects;

import app.bitmap.Angle;
import app.bitmap.Position;
import app.control.GameEffect;
import app.game.data.GunType;
import game.unit.Highlightable;
import java.util.Random;

/**
 * Visual effect for probes of {@code GunType teslaFlash}.
 */
public class TeslaFlashSpawner extends b.a.a.q.a.e implements Highlightable
{
	private float interval = 0.4f;
	/**
	 * Starting at the interval lets the first valid call fire at once.
	 */
	private float timer = interval;
	private float range = 200f;
	private float jitter = 0f;
	private Random random = new Random();
	private boolean bright = false;
	private int layer = -1;

	public GameEffect spawnProbe(float delta, Position a, Position b)
	{
		super.a(delta);
		timer += delta;
		if(timer >= interval && b != null && !b.equals(a))
		{
			timer = 0f;
			GunType gun = GunType.teslaFlash;
			Angle bearing = Angle.bearingBetweenOr(a, b, Angle.ZERO);
			Position start = gun.muzzle.convert(bearing).plus(a);
			jitter += random.nextFloat() * 30 - 15;
			// Random walk in steps below 15, held within ±30.
			jitter = Math.max(-30, Math.min(30, jitter));
			// With range 200, jitter -30 puts the end 160 from a, jitter 0 at 180 and jitter 30 at
			// the full 200.
			float offset = (1f - jitter / 30f) * range / 10f;
			// Only the direction to b survives; the distance comes from range.
			b = b.minus(a).withLength(range - offset).plus(a);
			b = gun.pivot.convert(bearing).plus(b);

			float boltDuration = 500f + 10f * random.nextFloat();
			// Durations of 500 to 510 give intervals of about 0.33 to 0.84 seconds.
			interval = boltDuration / 1500f + 0.5f * random.nextFloat();
			FlashProbe probe = new FlashProbe(random, 1500f, start, b,
				boltDuration);
			probe.setHighlighted(bright);
			probe.setLayer(layer);
			return probe;
		}

		return null;
	}

	@Override
	public void setHighlighted(boolean bright)
	{
		this.bright = bright;
	}

	public void setRange(float range)
	{
		this.range = range;
	}

	/**
	 * A random bolt of a set duration, fading along its length.
	 */
	private static class ProbeBolt extends FlashBolt
	{
		private float elapsed = 0f;
		private final float speed;
		private final float duration;

		public ProbeBolt(Random random, float speed, Position start,
			Position end, float duration)
		{
			super(random, false);
			a(b.a.a.q.a.i.disabled);
			this.speed = speed;
			this.duration = duration;
			elapsed = 0f;
			setLength(start.distanceTo(end));
			c(start.floatX, start.floatY);
			d(Angle.bearingBetweenOr(start, end, Angle.ZERO).degrees);
			a(1f, 1f, 1f, 0.5f);
		}

		@Override
		public void transformPoint(com.badlogic.gdx.math.j point)
		{
			// Only points with x between elapsed - duration and elapsed pass; the rest get z = 0.
			float x = point.x - elapsed + duration;
			if(x < 0 || x > duration) point.z = 0;
			else
			{
				// Intensity rises from 0.4 at the window edges to 1.4 mid-window; the distance
				// factor stays 0.5 up to about 56% of the length, then falls to 0.1 at the end.
				float intensity = 0.4f + 1f * (float)Math.sin(Math.PI * (x / duration));
				float distance = Math.min(0.5f,  1f - 0.9f * point.x / getLength());
				point.z *= intensity * distance;
				point.y *= 1.5f;
			}
		}

		public boolean advanceBolt(float delta)
		{
			advance(delta);
			elapsed += speed * delta;
			// E.g. speed 1500, duration 500 and length 180 end after elapsed exceeds 680, about
			// 0.45 seconds.
			return elapsed - duration > getLength();
		}
	}

	private static class FlashProbe extends GameEffect implements Highlightable
	{
		private ProbeBolt bolt;
		private boolean bright = false;
		private int layer = -1;

		public FlashProbe(Random random, float speed, Position a, Position b,
		float duration)
		{
			super("FlashProbe", -1);
			this.bolt = new ProbeBolt(random, speed, a, b, duration);
			bolt.setTimeScale(2f);
			bolt.setScale(0.3f);
		}

		@Override
		public b.a.a.q.a.b_2 getVisual()
		{
			return bolt;
		}

		public void setLayer(int layer)
		{
			this.layer = layer;
		}

		@Override
		public void setHighlighted(boolean bright)
		{
			if(this.bright != bright)
			{
				this.bright = bright;
				bolt.setScale(bright ? 1.5f * 0.3f : 0.3f);
			}
		}

		@Override
		public boolean tick(float delta)
		{
			return bolt.advanceBolt(delta);
		}

		@Override
		public int getStacks()
		{
			return layer;
		}
	}
}
