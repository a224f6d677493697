package app.widget;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

/**
 * Drawable that renders a text scaled to fill the area it is drawn in.
 * The text is laid out again into a font cache whenever the drawn size changes.
 */
public class WrappedLabel extends b.a.a.q.a.j.a_2 {
	private static final Color tempColor = new Color();

	private final com.badlogic.gdx.graphics.g2d.c_2 layout = new com.badlogic.gdx.graphics.g2d.c_2();
	private final com.badlogic.gdx.graphics.g2d.b_2 cache;
	private final String text;
	private final Color tint;

	/**
	 * The -1 starting size never equals a drawn size, so the first draw always lays the text out.
	 */
	private float cachedWidth = -1;
	private float cachedHeight = -1;

	public WrappedLabel(BitmapFont font, String text) {
		this(font, text, Color.e);
	}

	public WrappedLabel(BitmapFont font, String text, Color tint) {
		this.tint = new Color(Color.e);
		this.text = text;

		cache = new com.badlogic.gdx.graphics.g2d.b_2(font);
		layout.a(font, text);

		this.tint.b(tint);
		d(layout.b);
		c(layout.c - font.q() * 2);
	}

	private void updateLayout(float w, float h) {
		if(cachedWidth == w && cachedHeight == h) {
			return;
		}
		cachedWidth = w;
		cachedHeight = h;

		float scaleX = w / q();
		float scaleY = h / p();

		BitmapFont font = cache.c();
		float oldScaleX = font.s();
		float oldScaleY = font.t();

		if (scaleX != 1 || scaleY != 1)
			font.p().a(scaleX, scaleY);

		layout.a(font, text);
		// Worked example: h = 40 and layout.c = 10 give a y of 25.
		cache.b(layout, 0, h / 2 + layout.c / 2);

		// Puts back the scale read before layout, so the font leaves this method as it entered.
		if (scaleX != 1 || scaleY != 1)
			font.p().a(oldScaleX, oldScaleY);
	}

	/**
	 * Set label color
	 */
	public void setTint(Color tint) {
		this.tint.b(tint);
	}
	@Override
	public void a(com.badlogic.gdx.graphics.g2d.a_2 batch, float x, float y, float w, float h) {
		// Empty text draws nothing and leaves the cached layout untouched.
		if(text.length() == 0)
			return;

		// tempColor is static and shared by every label; it is overwritten on each draw.
		tempColor.b(tint).a(batch.k());
		cache.a(tempColor);

		// Update render settings
		updateLayout(w, h);

		// Translate and draw
		cache.a(x, y);
		cache.a(batch);
	}
}
