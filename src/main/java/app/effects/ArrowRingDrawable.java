package app.effects;

import app.control.GameAssets;
import com.badlogic.gdx.graphics.Color;

/**
 * A ring of eight arrow positions around a point, one of which may be shown
 * at a time.
 */
public class ArrowRingDrawable extends b.a.a.q.a.b_2
{
	private final com.badlogic.gdx.graphics.g2d.i[] arrowSprites;
	private final com.badlogic.gdx.graphics.g2d.i[] translucentSprites;
	private final float[] cosTable, sinTable;

	/**
	 * Selected arrow index, from 0 to 7.
	 * <br></br>When below zero, there is no active arrow.
	 */
	private int index;
	/**
	 * Time left to disappear.
	 * <br></br>It is measured down to zero within {@link #a(float)}.
	 * Once decreased to value less than or equal to zero, will set index to -1.
	 * <br></br>{@link Float#MAX_VALUE} is a special value,
	 * indicating eternally persistent arrow.
	 */
	private float lifetime;

	/**
	 * Time passed between the sets of arrow textures, for flickering effect.
	 */
	private float spin;

	/**
	 * Creates a new Arrow Ring drawable.
	 * @param scale spread from center to farther end of arrows
	 */
	public ArrowRingDrawable(float scale)
	{
		a(b.a.a.q.a.i.disabled);
		com.badlogic.gdx.graphics.g2d.h atlas = GameAssets.atlas;
		arrowSprites = new com.badlogic.gdx.graphics.g2d.i[2];
		arrowSprites[0] = atlas.b("arrow-white-e");
		arrowSprites[1] = atlas.b("arrow-white-n-e");
		translucentSprites = new com.badlogic.gdx.graphics.g2d.i[2];
		translucentSprites[0] = atlas.b("arrow-translucent-e");
		translucentSprites[1] = atlas.b("arrow-translucent-n-e");

		cosTable = new float[8]; sinTable = new float[8];
		for(int i = 0; i < 8; i ++)
		{
			// Eight directions 45 degrees apart, at radius scale.
			cosTable[i] = (float)Math.cos(Math.PI * i / 4) * scale;
			sinTable[i] = (float)Math.sin(Math.PI * i / 4) * scale;
		}
		index = -1;
		this.lifetime = 0f;
	}

	/**
	 * Updates age and existence of the drawing effect.
	 */
	@Override
	public void a(float delta)
	{
		if(index >= 0)
		{
			// Timed arrows count down and vanish. Persistent ones only advance the flicker cycle.
			if(lifetime < Float.MAX_VALUE)
			{
				lifetime -= delta;
				if(lifetime <= 0f) index = -1;
			}
			else
			{
				spin += delta;
				// spin cycles over 0.6 seconds.
				if(spin > 0.6f) spin -= 0.6f;
			}
		}
	}

	@Override
	public void a(com.badlogic.gdx.graphics.g2d.a_2 b, float parentAlpha)
	{
		// Only L() at zero and equal M() and N() are supported.
		if(L() != 0f) throw new IllegalStateException("rotation changed");
		if(M() != N()) throw new IllegalStateException("scaleX != scaleY");
		if(index >= 0)
		{
			Color col = k();
			b.a(col.r, col.g, col.b, col.a * parentAlpha);
			float x = R(), y = S();
			float scale = M();
			float sqrt = (float)Math.sqrt(scale);

			com.badlogic.gdx.graphics.g2d.i sprite;
			// Only persistent arrows flicker: opaque for the first 0.3 s of each cycle,
			// translucent for the rest. Timed arrows stay translucent.
			if(lifetime == Float.MAX_VALUE & spin < 0.3f)
				sprite = arrowSprites[index % 2];
			else sprite = translucentSprites[index % 2];
			// Width and height shrink by sqrt(scale), while the table radius grows by sqrt + 0.1.
			// An M() of 4 halves them and puts the arrow at 2.1 times the table radius.
			float width = sprite.b() / sqrt;
			float height = sprite.a() / sqrt;
			// Odd indices use the diagonal sprite, and each pair turns a further 90 degrees, so
			// index 5 is the diagonal sprite turned 180.
			float rotation = (index / 2) * 90;

			b.a(sprite,
					  x + cosTable[index] * (sqrt + 0.1f) - width / 2f,
					  y + sinTable[index] * (sqrt + 0.1f) - height / 2f,
					  width / 2f, height / 2f,
					  width, height,
					  scale, scale, rotation);
		}
	}

	/**
	 * Removes the arrow activation if a given index is currently on display,
	 * ignoring any duration remaining.
	 * <br></br>Any index passed in excess of the array will simply have no effect.
	 *
	 * @param stoppedIndex index of arrow in array
	 */
	public void stopIndex(int stoppedIndex)
	{
		// Indices outside 0 to 7 never match, so nothing changes.
		if(index == stoppedIndex)
		{
			index = -1;
			lifetime = 0f;
		}
	}
}
