/*
 * Shows a message dialog with an optional percent bar and an optional replay button, building and
 * changing it only through tasks posted to the given handler. setProgress turns a raw value into a
 * rounded percent of maxProgress. It posts a bar update only when that percent changes. Show,
 * dismiss and replay clicks post flag updates to the UiThread, and isShowing and isReplayRequested
 * read those flags. The constructor's build task runs before any later show, update, dismiss or
 * close, because the handler runs posts in order.
 */
package app.duel;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import engine.runtime.core.thread.UiThread;

public class ProgressController implements ProgressView {
	/**
	 * A value of zero or less hides the bar and keeps the percent at 0.
	 */
	private final float maxProgress;
	private final Handler handler;

	private ProgressDialog dialog;

	private float currentProgress;
	/**
	 * Last percent handed to the dialog. The bar reads this field when a posted update runs.
	 */
	private int shownPercent;
	private boolean shown;
	private boolean replayRequested;

	public ProgressController(Handler handler, final Context context, final String message,
			final float maxProgress, float progress, final boolean replayButton) {
		this.handler = handler;
		this.maxProgress = maxProgress;
		currentProgress = progress;
		shownPercent = computePercent();
		shown = false;
		replayRequested = false;

		handler.post(new Runnable() {
			public void run() {
				dialog = new ProgressDialog(context, message, maxProgress > 0, replayButton);
				dialog.updateProgress(shownPercent);
			}
		});
	}

	private int computePercent() {
		if (maxProgress <= 0) {
			return 0;
		}

		// Rounds to the nearest percent, then clamps to 0..100. For example, 2 of 3 gives 66.67 +
		// 0.5, which truncates to 67, and 12 of 10 gives 120, clamped to 100.
		int p = (int)(currentProgress / maxProgress * 100 + 0.5D);
		return Math.max(0, Math.min(100, p));
	}

	@Override
	public void close() {
		// Dismisses the dialog and drops it, while dismiss below keeps it for a later show.
		handler.post(new Runnable() {
			public void run() {
				dialog.dismiss();
				dialog = null;
			}
		});
	}

	@Override
	public void setProgress(float progress) {
		currentProgress = progress;
		int percentage = computePercent();
		// Unchanged percents post nothing, so frequent small updates cost no UI work.
		// currentProgress is still stored.
		if (percentage == shownPercent) {
			return;
		}

		shownPercent = percentage;
		handler.post(new Runnable() {
			public void run() {
				dialog.updateProgress(shownPercent);
			}
		});
	}

	@Override
	public boolean isShowing() {
		return shown;
	}

	@Override
	public void show() {
		handler.post(new Runnable() {
			public void run() {
				dialog.show();
			}
		});
	}

	@Override
	public boolean isReplayRequested() {
		return replayRequested;
	}

	@Override
	public void dismiss() {
		// Hides the dialog but keeps it, so show can bring it back.
		handler.post(new Runnable() {
			public void run() {
				dialog.dismiss();
			}
		});
	}

	private class ProgressDialog extends Dialog
			implements DialogInterface.OnDismissListener, DialogInterface.OnShowListener, View.OnClickListener {
		private final ProgressBar progressBar;
		private final Button replayButton;

		public ProgressDialog(Context context, String message, boolean showProgress, boolean showReplay) {
			super(context);
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			// Contents.
			final LinearLayout root = new LinearLayout(context);
			root.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			root.setOrientation(LinearLayout.VERTICAL);
			setContentView(root);

			// Text.
			TextView text = new TextView(context);
			int lr = dpToPx(24), b = dpToPx(8);
			text.setPadding(lr, b, lr, b);
			text.setText(Html.fromHtml(message));
			text.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			root.addView(text);

			// Progress.
			if (showProgress) {
				// A bar maximum of 100 lets it take percents straight from shownPercent.
				progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
				progressBar.setPadding(lr, b, lr, b);
				progressBar.setMax(100);
				root.addView(progressBar);
			} else {
				progressBar = null;
			}

			// Replay button.
			if (showReplay) {
				replayButton = new Button(context);
				replayButton.setPadding(lr, b, lr, b);
				// onClick checks this id to recognize the replay button.
				replayButton.setId(5000000);
				replayButton.setText("回放");
				replayButton.setOnClickListener(this);
				root.addView(replayButton);
			} else {
				replayButton = null;
			}

			setCancelable(true);
			setOnShowListener(this);
			setOnDismissListener(this);
		}

		private int dpToPx(float d) {
			return (int)(d * getContext().getResources().getDisplayMetrics().density + 0.5f);
		}

		/**
		 * Sets the bar from shownPercent. Without a bar, the call does nothing.
		 */
		public void updateProgress(int progress) {
			if (progressBar != null) {
				progressBar.setProgress(shownPercent);
			}
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == 5000000) {
				// Only records the request, on the UiThread. Nothing here clears it, so
				// isReplayRequested stays true after the first click.
				UiThread.post(new Runnable() {
					public void run() {
						replayRequested = true;
					}
				});
			}
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			// Posted to the UiThread, like the other flag changes.
			UiThread.post(new Runnable() {
				public void run() {
					shown = false;
				}
			});
		}

		@Override
		public void onShow(DialogInterface dialog) {
			UiThread.post(new Runnable() {
				public void run() {
					shown = true;
				}
			});
		}
	}
}
