package app.effects;

import app.bitmap.Angle;
import app.bitmap.Position;
import app.control.EntityLookup;
import app.control.GameEffect;
import app.game.data.GunType;
import game.unit.Highlightable;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/**
 * Visual effect for {@link GunType#teslaFlash}.
 * <p>The effect fires randomized bolts with slightly varying spawn frequency.
 * <br></br>An impact radius can be applied.
 */
public class TeslaFlashWeapon extends GameEffect implements Highlightable
{
	private Position source, target;

	private float interval = 0.4f;
	/**
	 * Starting at the full interval makes the first tick with both endpoints known fire a bolt at
	 * once.
	 */
	private float timer = interval;
	private boolean finished = false;
	private float impactRadius = -1;

	private final Random random = new Random();
	private final TeslaBoltGroup bolts = new TeslaBoltGroup();

	private int layer = -1;
	private final int sourceId, targetId;
	private final EntityLookup locator;

	public TeslaFlashWeapon(int kind, int sourceId, int targetId,
		EntityLookup locator)
	{
		super("TeslaFlash", kind);

		this.sourceId = sourceId;
		this.targetId = targetId;
		this.locator = locator;
	}

	@Override
	public b.a.a.q.a.b_2 getVisual()
	{
		return bolts;
	}

	@Override
	public void setHighlighted(boolean bright)
	{
		bolts.setBright(bright);
	}

	@Override
	public boolean tick(float delta)
	{
		if(!finished)
		{
			timer += delta;
			if(timer >= interval)
			{
				Position a, b;
				if(source != null) {a = source; b = target;}
				else
				{
					a = locator.getSlotAt(sourceId);
					b = locator.getSlotAt(targetId);
				}

				// If either slot cannot be found, the timer keeps growing, so a bolt fires on the
				// first tick both are found again.
				if(a != null && b != null)
				{
					timer = 0f;
					GunType gun = GunType.teslaFlash;
					// The origin offset needs the shooter's bearing from the locator. A zero
					// origin skips that lookup.
					if(!gun.origin.equals(Position.ORIGIN))
					{
						Angle bearing = locator.getHeadingAt(sourceId);
						a = a.plus(gun.origin.convert(bearing));
					}
					// The bearing is taken after the origin shift, so the muzzle and pivot offsets
					// turn with the shifted line.
					Angle bearing = Angle.bearingBetweenOr(a, b, Angle.ZERO);
					a = gun.muzzle.convert(bearing).plus(a);
					b = ShieldUtil.findImpactPoint(a, gun.pivot.convert(bearing)
						.plus(b), b, impactRadius);

					// Durations run from 200 to 300, and the next gap is 0.2 to 0.6 seconds: 250
					// and a draw of 0.5 give 0.25 + 0.15 = 0.4.
					float boltDuration = 200f + 100f * random.nextFloat();
					interval = boltDuration / 1000f + 0.3f * random.nextFloat();
					bolts.addBolt(random, 1000f, a, b, boltDuration);
				}
			}
		}
		// The non-short-circuit & keeps bolts advancing while still firing. The effect ends only
		// after finish() and once every bolt is gone.
		return finished & bolts.updateBolts(delta);
	}

	@Override
	public int getStacks()
	{
		return layer;
	}

	/**
	 * Stops shooting.
	 * The effect will disappear when all bolts have faded out.
	 */
	public void finish()
	{
		finished = true;
	}

	/**
	 * Sets the shield radius used when finding the impact point on the target.
	 */
	public void setImpactRadius(float radius)
	{
		impactRadius = radius;
	}

	/**
	 * A random bolt of a set duration.
	 */
	private static class TeslaBolt extends FlashBolt
	{
		private final float length;
		private final float speed;
		private final float duration;
		private float elapsed;
		public TeslaBolt(Random random, float speed, Position a, Position b,
			float duration)
		{
			super(random, true);
			length = a.distanceTo(b);
			this.speed = speed;
			this.duration = duration;
			elapsed = 0f;
			setLength(a.distanceTo(b));
			c(a.floatX, a.floatY);
			d(Angle.bearingBetweenOr(a, b, Angle.ZERO).degrees);
		}

		@Override
		public void transformPoint(com.badlogic.gdx.math.j point)
		{
			// Only points with a between elapsed - duration and elapsed lie in the moving pulse.
			// The sine lifts them from 0.4 at its edges to 1.4 at its centre.
			float x = point.x - elapsed + duration;
			if(x < 0 || x > duration) point.z = 0;
			else
			{
				point.z *= 0.4f + 1f * (float)Math.sin(Math.PI * (x / duration));
				point.y *= 1.5f;
			}
			// c fades to zero over the last 5 units at each end. At 10 or below the two ramps
			// would meet, so no taper is applied.
			if(length > 10)
			{
				if(point.x < 5f) point.z *= point.x / 5f;
				else if(point.x > length - 5f)
					point.z *= (length - point.x) / 5f;
			}
		}

		public boolean advanceBolt(float delta)
		{
			advance(delta);
			elapsed += speed * delta;
			// Done once the pulse's trailing edge passes the end: length 100 and duration 250 at
			// speed 1000 finish after 0.35 s.
			return elapsed - duration > getLength();
		}
	}

	/**
	 * A collection of managed {@code TeslaBolt}s.
	 */
	private static class TeslaBoltGroup extends b.a.a.q.a.e
	{
		private final List<TeslaBolt> bolts = new LinkedList<TeslaBolt>();
		private boolean bright = false;

		/**
		 * Creates and describes a new bolt.
		 */
		public void addBolt(Random random, float speed, Position start,
			Position end, float duration)
		{
			a(b.a.a.q.a.i.disabled);
			TeslaBolt bolt = new TeslaBolt(random, speed, start, end, duration);
			bolt.setScale(bright ? 1.5f : 1f);
			bolt.setTimeScale(2f);
			bolts.add(bolt);
			b(bolt);
		}

		/**
		 * Makes this group stand out from background.
		 * @param bright {@code false} for medium brightness,
		 * {@code true} for highlight
		 */
		public void setBright(boolean bright)
		{
			for(TeslaBolt bolt: bolts) bolt.setScale(bright ? 1.5f : 1f);
			// Kept so addBolt gives new bolts the same scale.
			this.bright = bright;
		}

		/**
		 * Updates the bolts.
		 * Bolts pass when {@code TeslaBolt.advanceBolt} returns {@code true}, and
		 * are then removed from the group.
		 *
		 * @return {@code true} when all bolts have been removed,
		 * <br></br>{@code false} if there is at least one remaining bolt
		 */
		public boolean updateBolts(float delta)
		{
			boolean finished = true;
			// Walks backwards so remove(i) never shifts an entry still to be visited. An empty
			// group reports finished.
			for(int i = bolts.size() - 1; i >= 0; i--)
			{
				TeslaBolt bolt = bolts.get(i);
				if(bolt.advanceBolt(delta))
				{
					bolts.remove(i);
					c(bolt);
				}
				else finished = false;
			}

			return finished;
		}
	}
}
