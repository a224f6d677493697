package app.effects;

import app.bitmap.Angle;
import app.bitmap.Position;
import app.control.GameAssets;
import app.control.GameEffect;
import app.widget.RotatedSprite;
import com.badlogic.gdx.graphics.Color;

public class DirectBlastWeapon extends GameEffect
{
	private int layer = -1;

	private final b.a.a.q.a.b_2 drawable;
	private final RotatedSprite blastSprite;
	private float offsetX, offsetY;
	private float duration, elapsed;

	/**
	 * Create a new blast weapon effect.
	 *
	 * @param kind passed on to {@link GameEffect}
	 * @param origin the center of the blast circle
	 * @param target the point setting the radius and direction of blast
	 * @param spread the width of blast at its rim
	 * @param duration effect duration
	 */
	public DirectBlastWeapon(int kind, Position origin, Position target,
		float spread, float duration)
	{
		super("DirectBlast", kind);

		com.badlogic.gdx.graphics.g2d.h.b_2 blast =
			GameAssets.atlas.b("scatter-circle");
		blastSprite = new RotatedSprite(blast);
		float distance = origin.distanceTo(target);
		// Sized to a circle of radius distance, with its corner offset so that it centres on
		// origin.
		blastSprite.setSize(distance * 2f, distance * 2f);
		offsetX = origin.floatX - distance;
		offsetY = origin.floatY - distance;
		Angle bearing = Angle.bearingBetweenOr(origin, target, Angle.ZERO);
		// This is the half-angle of a chord of width spread at that radius: spread 20 at distance
		// 20 gives 30 degrees. A spread above twice the distance makes asin return NaN.
		float angle = (float)Math.asin(spread / 2f / distance);
		Angle halfAngle = new Angle(angle * 180f / (float)Math.PI);
		float maxAngle = bearing.plus(halfAngle).degrees;
		// The range runs from bearing minus to bearing plus the half-angle.
		blastSprite.setAngleRange(maxAngle - halfAngle.degrees * 2f, maxAngle);

		this.duration = duration;
		elapsed = 0f;
		drawable = new BlastDrawable();
	}

	@Override
	public b.a.a.q.a.b_2 getVisual()
	{
		return drawable;
	}

	@Override
	public boolean tick(float delta)
	{
		elapsed += delta;
		return elapsed >= duration;
	}

	@Override
	public int getStacks()
	{
		return layer;
	}

	private class BlastDrawable extends b.a.a.q.a.b_2
	{
		public BlastDrawable()
		{
			a(b.a.a.q.a.i.disabled);
		}

		@Override
		public void a(com.badlogic.gdx.graphics.g2d.a_2 batch, float parentAlpha)
		{
			if(elapsed >= duration) return;
			Color color = k();
			// Fades linearly from full alpha at the start to zero at duration.
			float opacity = (duration - elapsed) / duration;

			blastSprite.setColor(color.r, color.g, color.b,
				color.a * parentAlpha * opacity);
			blastSprite.setPosition(offsetX + R(), offsetY + S());
			blastSprite.draw(batch);
		}
	}
}
