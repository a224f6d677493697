package app.effects;

import app.control.GameAssets;
import game.unit.Highlightable;
import com.badlogic.gdx.graphics.Color;

/**
 * Visual effect of radio waves.
 * <p>The effect draws a scrolling wave texture stretched from its position
 * along its rotation, finished with an antenna at its start while moving
 * towards the tip without an offset.
 *
 * @see RadioWaveWeapon
 */
public class RadioWaveDrawable extends b.a.a.q.a.b_2
	implements Highlightable
{
	private boolean secondary = false;
	private int offset = 0;
	private int length = 40;
	private float waveScale = 3f, waveWidth = 1f;
	private boolean bright = false;
	private int direction = 0;
	private float phase = 0f;

	private final com.badlogic.gdx.graphics.g2d.i upSprite;
	private final com.badlogic.gdx.graphics.g2d.i downSprite;
	private final com.badlogic.gdx.graphics.g2d.i antennaSprite;

	/**
	 * Create a new Radio Wave visual effect with default values:
	 * <ul>
	 * <li>Primary wave texture</li>
	 * <li>No offset</li>
	 * <li>40 px length (not counting antenna)</li>
	 * <li>Wave scale factor of 3</li>
	 * <li>Deactivated</li>
	 * <li>Normal brightness</li>
	 * </ul>
	 */
	public RadioWaveDrawable()
	{
		a(b.a.a.q.a.i.disabled);
		com.badlogic.gdx.graphics.g2d.h atlas = GameAssets.atlas;
		this.upSprite = atlas.b("radio-wave-green-6");
		this.downSprite = atlas.b("radio-wave-white-6");
		this.antennaSprite = atlas.b("radio-antenna-16");
	}

	/**
	 * Returned direction sign is set by {@link #setDirection(int)}.
	 * @return -1 if moving towards tip, +1 if relaxing from tip, 0 if stopped
	 */
	public int getDirectionSign()
	{
		// The pending values -2 and +2 report the same sign as -1 and +1.
		return direction < 0 ? -1 : direction > 0 ? 1 : 0;
	}

	@Override
	public void a(float delta)
	{
		super.a(delta);
		phase += delta;
		while(phase > 0.4f) phase -= 0.4f;
	}

	/**
	 * Draw the visual directly.
	 */
	@Override
	public void a(com.badlogic.gdx.graphics.g2d.a_2 b, float parentAlpha)
	{
		// Drawing supports only I() and J() at zero and fails at once otherwise.
		if(I() != 0 || J() != 0) throw new IllegalStateException(
			"origin changed");

		if(direction == -1 | direction == 1)
		{
			Color col = k();
			b.a(col.r, col.g, col.b, col.a * parentAlpha);
			float rotation = L();
			float x = R(), y = S();
			float offset = this.offset;
			// The offset eats into the length, never below zero.
			int length = Math.max(0, this.length - this.offset);
			float height = waveScale * waveWidth;

			if(bright)
			{
				offset *= 1.5f;
				// Compound assignment truncates back to int: 41 * 1.5 gives 61.
				length *= 1.5f;
				height *= 1.5f;
			}
			int partWidth = upSprite.b() - 12;
			int partHeight = upSprite.a();
			int spriteOffset = Math.round(phase * 12f / 0.4f);
			com.badlogic.gdx.graphics.g2d.i wave = secondary ? upSprite :
				downSprite;
			com.badlogic.gdx.graphics.g2d.i part;
			// The window start moves in opposite ways for -1 and +1, so the waves scroll in
			// opposite directions.
			if(direction == -1)
				part = new com.badlogic.gdx.graphics.g2d.i(wave,
												 spriteOffset, 0,
												 partWidth, partHeight);
			else
				part = new com.badlogic.gdx.graphics.g2d.i(wave,
												 12 - spriteOffset, 0,
												 partWidth, partHeight);

			float offsetWidth = waveWidth / 2f;
			float mainWidth = offsetWidth * partWidth;
			float position = 0f;
			// Draws full pieces of mainWidth until the rest fits, then one piece cut to finalWidth
			// texels. With waveWidth 1 and partWidth 12, a length of 40 gives six pieces and a
			// final 8 texels. The loop ends because mainWidth grows position each pass, and
			// setWaveWidth keeps waveWidth positive.
			while(true)
			{
				float leftToDraw = length - position;
				if(leftToDraw <= mainWidth)
				{
					int finalWidth = Math.round(leftToDraw / offsetWidth);
					part.a(finalWidth);
					b.a(part, x + offset + position, y - height / 2f,
							 -offset - position, height / 2f,
							 offsetWidth * finalWidth, height,
							 1f, 1f, rotation);

					// The antenna shows only while shooting with no offset. It is 6 times
					// waveWidth across, 1.5 times more when bright, and centred on the start.
					if(direction == -1 & this.offset == 0)
					{
						height = waveWidth * 3f;
						if(bright) height *= 1.5f;
						height *= 2f;
						b.a(antennaSprite, x - height/2f, y - height/2f,
									height, height);
					}

					return;
				}
				else
				{
					b.a(part, x + offset + position, y - height / 2f,
							 -offset - position, height / 2f,
							 mainWidth, height,
							 1f, 1f, rotation);
					position += mainWidth;
				}
			}
		}
		else if(direction == -2) direction = -1;
		else if(direction == +2) direction = +1;
	}

	/**
	 * Enlarges the whole effect by half for highlighting.
	 * @param bright {@code false} for the base size, {@code true} for the
	 * enlarged one
	 */
	@Override
	public void setHighlighted(boolean bright)
	{
		this.bright = bright;
	}

	/**
	 * Offsets the start of the wave from the source position, shortening
	 * the drawn wave by as much.
	 */
	public void setOffset(int offset)
	{
		this.offset = offset < 0 ? 0 : offset;
	}

	/**
	 * Sets the length this effect is stretched over, at least 6.
	 * <p>An offset shortens the drawn part of it.
	 */
	public void setLength(int length)
	{
		this.length = length < 6 ? 6 : length;
	}

	/**
	 * Sets the wave texture in use.
	 * @param secondary {@code false} for the white waves,
	 * {@code true} for green
	 */
	public void setSecondary(boolean secondary)
	{
		this.secondary = secondary;
	}

	/**
	 * Tells the effect to either stay hidden, or be played moving forward or
	 * relaxing backwards.
	 * @param direction -1 to shoot towards tip, +1 to relax from tip,
	 * <br></br>0 to hide it
	 */
	public void setDirection(int direction)
	{
		// Stores ±2 as a pending start that the next draw settles to ±1.
		this.direction = direction < 0 ? -2 : direction > 0 ? 2 : 0;
	}

	/**
	 * Multiplies the wave height by a set scale factor.
	 * @param scale scale of wave height, not below 0
	 */
	public void setWaveScale(float scale)
	{
		this.waveScale = scale < 0f ? 0f : scale;
	}

	/**
	 * Sets the wave width factor, stretching the wave along and across.
	 * @param width width factor, must be > 0
	 */
	public void setWaveWidth(float width)
	{
		if(width <= 0f) throw new IllegalArgumentException();
		this.waveWidth = width;
	}
}
