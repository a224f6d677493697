/*
 * Drives one RadioWaveDrawable as a game effect. setEndpoints places and rotates it from a towards
 * b, using the rounded distance as its length. tick reports the effect ended once stop() has set
 * the direction to 0.
 */
package app.effects;

import app.bitmap.Angle;
import app.bitmap.Position;
import app.control.GameEffect;
import game.unit.Highlightable;

public class RadioWaveWeapon extends GameEffect implements Highlightable
{
	private final RadioWaveDrawable radioWave;

	public RadioWaveWeapon()
	{
		super("RadioWave");

		radioWave = new RadioWaveDrawable();
		radioWave.setSecondary(false);
		radioWave.setOffset(0);
		radioWave.setLength(0);
		radioWave.setWaveScale(1f);
		radioWave.setDirection(1);
	}

	@Override
	public b.a.a.q.a.b_2 getVisual()
	{
		return radioWave;
	}

	public void setEndpoints(Position a, Position b)
	{
		// Missing or equal endpoints only shrink the wave to its clamped minimum of 6, keeping the
		// previous position and rotation.
		if(a == null || b == null || a.equals(b))
		{
			radioWave.setLength(0);
			return;
		}

		Angle bearing = Angle.bearingBetween(a, b);

		radioWave.c(a.floatX, a.floatY);
		radioWave.d(bearing.degrees);
		int length = Math.round(a.distanceTo(b));
		radioWave.setLength(length);
	}

	@Override
	public void setHighlighted(boolean bright)
	{
		radioWave.setHighlighted(bright);
	}

	@Override
	public boolean tick(float delta)
	{
		// Direction 1 is stored as 2 until first drawn, but its sign is still 1, so the effect
		// lasts until stop().
		return radioWave.getDirectionSign() == 0;
	}

	@Override
	public int getStacks()
	{
		return 1;
	}

	public void stop()
	{
		radioWave.setDirection(0);
	}

	public void setWaveWidth(float width)
	{
		radioWave.setWaveWidth(width);
	}
}
