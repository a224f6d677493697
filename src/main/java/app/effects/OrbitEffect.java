/*
 * Keeps two noisy arcs turning around this group while holding them at least 130 degrees apart.
 * The caller must call update each frame: it advances the three noises, moves each angle by half
 * the weighted noise sum, wraps the angles, pushes them apart, then adds L() and advances both
 * arcs. setHighlighted enlarges arc scale and length by half.
 */
package app.effects;

import game.unit.Highlightable;
import java.util.Random;

/**
 * Two arcs around a point, turning with noise while kept apart.
 */
public class OrbitEffect extends b.a.a.q.a.e implements Highlightable
{
	private final float baseScale;
	private final NoiseFactory.Noise noiseA, noiseB, noiseC;
	private final OrbitArc arcA, arcB;
	private float angleA, angleB;

	/**
	 * Create new orbit effect to be placed on Group.
	 * @param scale length of the arcs
	 */
	public OrbitEffect(float scale)
	{
		baseScale = scale;
		Random random = new Random();
		noiseA = NoiseFactory.create(random, 300, 30f, 1f);
		noiseB = NoiseFactory.create(random, 100, 20f, 0.7f);
		noiseC = NoiseFactory.create(random, 30, 10f, 0.5f);

		arcA = new OrbitArc(random);
		arcA.setLength(scale); arcA.setScale(0.7f); b(arcA);
		arcB = new OrbitArc(random);
		arcB.setLength(scale); arcB.setScale(0.7f); b(arcB);

		// angleB starts 180 to 239 degrees past angleA, e.g. 200, which update wraps to a
		// difference of -160.
		angleA = random.nextInt(360);
		angleB = angleA + 180 + random.nextInt(60);
	}

	private float sampleNoise(float x)
	{
		return 3f * noiseC.sample(x) + 2f * noiseB.sample(x)
			+ 2f * noiseA.sample(x);
	}

	/**
	 * Brings an angle into [-180, 180) by whole turns, e.g. 200 becomes -160 and -190 becomes 170.
	 */
	private static float wrapAngle(float angle)
	{
		while(angle >= 180f) angle -= 360f;
		while(angle < -180f) angle += 360f;

		return angle;
	}

	public void setHighlighted(boolean bright)
	{
		float mult = bright ? 1.5f : 1f;
		arcA.setScale(0.7f * mult);
		arcB.setScale(0.7f * mult);
		arcA.setLength(baseScale * mult);
		arcB.setLength(baseScale * mult);
	}

	public void update(float delta)
	{
		noiseA.advance(delta);
		noiseB.advance(delta);
		noiseC.advance(delta);

		angleA = wrapAngle(angleA + 0.5f * sampleNoise(0f));
		angleB = wrapAngle(angleB + 0.5f * sampleNoise(100f));

		//Force buffer space between arms
		float difference = wrapAngle(angleB - angleA);
		if(difference > 0f)
		{
			if(difference < 130f)
			{
				// Splits the shortfall evenly: a difference of 100 gives d = 15, leaving the arcs
				// exactly 130 apart.
				float d = (130f - difference) / 2f;
				angleA -= d;
				angleB += d;
			}
		}
		else
		{
			if(difference > -130f)
			{
				float d = (difference + 130f) / 2f;
				angleA += d;
				angleB -= d;
			}
		}

		float rotation = L();
		arcA.d(angleA + rotation);
		arcB.d(angleB + rotation);
		arcA.advance(delta);
		arcB.advance(delta);
	}

	private static class OrbitArc extends FlashBolt
	{
		public OrbitArc(Random random)
		{
			super(random, false);
			setTimeScale(2f);
			a(1f, 1f, 1f, 0.7f);
		}

		@Override
		public void transformPoint(com.badlogic.gdx.math.j point)
		{
			// Scales z from 0.5 at the arc's start to 1 at its far end, e.g. 0.75 halfway.
			point.z *= point.x * 0.5f / getLength() + 0.5f;
		}
	}
}
