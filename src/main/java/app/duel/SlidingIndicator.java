/*
 * Draws a tab indicator: a one-dp divider along the bottom plus a solid block one tab wide that
 * slides sideways. Each size change posts redraw to the main looper, which rebuilds the block
 * bitmap at width / tabCount and reapplies the current offset. setOffset only moves the block
 * through the image matrix, with the offset counted in tab widths: 1.5 with 3 tabs over 300 px
 * puts the block at 150 px. Until the first redraw tabWidth is 0, so offsets only take effect once
 * a size is known.
 */
package app.duel;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

class SlidingIndicator extends FrameLayout {
	
	private final int tabCount;
	private final int tabColor;
	private final ImageView indicatorView;
	private final Handler handler;
	private final Matrix matrix = new Matrix();
	
	private float offset;
	private int tabWidth;
	
	public SlidingIndicator(Context context, int numTabs, int tabColor) {
		super(context);
		
		if(numTabs <= 0)
			throw new IllegalArgumentException("numTabs < 0");
		
		this.tabCount = numTabs;
		this.tabColor = tabColor;
		this.offset = 0;
		this.tabWidth = 0;
		
		View hLine = new View(context);
		hLine.setLayoutParams(new FrameLayout.LayoutParams(-1, dpToPx(1), Gravity.BOTTOM));
		// Takes the theme's listDivider drawable so the line looks like the platform divider.
		TypedArray ta = context.getTheme().obtainStyledAttributes(new int[] { android.R.attr.listDivider });
		Drawable lineColor = ta.getDrawable(0);
		ta.recycle();
		hLine.setBackgroundDrawable(lineColor);
		this.addView(hLine);
		
		this.indicatorView = new ImageView(context);
		indicatorView.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
		// MATRIX scale type lets the image matrix translate the bitmap without scaling it.
		indicatorView.setScaleType(ImageView.ScaleType.MATRIX);
		this.addView(indicatorView);
		
		this.handler = new Handler(Looper.getMainLooper());
	}
	
	private void redraw(int width, int height) {
		// Integer division: 301 px over 3 tabs gives 100, leaving 1 px at the right that the block
		// never covers.
		tabWidth = width / tabCount;
		
		Bitmap bmp = Bitmap.createBitmap(tabWidth, height, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(tabColor);
		indicatorView.setImageBitmap(bmp);
		matrix.setTranslate(tabWidth * offset, 0);
		indicatorView.setImageMatrix(matrix);
	}
	
	private int dpToPx(float dp) {
		return (int)(dp * this.getContext().getResources().getDisplayMetrics().density + 0.5f);
	}
	
	public void setOffset(float offset) {
		// The offset is stored so a later redraw at a new size keeps the block in place.
		this.offset = offset;
		matrix.setTranslate(tabWidth * offset, 0);
		indicatorView.setImageMatrix(matrix);
	}
	
	@Override
	protected void onSizeChanged(final int width, final int height, int oldw, int oldh) {
		super.onSizeChanged(width, height, oldw, oldh);
		
		handler.post(new Runnable() {
			@Override
			public void run() {
				redraw(width, height);
			}
		});
	}
	
}
