/*
 * Shows a message box with no buttons, with the text taken as plain or as HTML, behind the Prompt
 * interface so callers can poll isShowing and close it with dismiss. The constructor posts the
 * build, then sets showing to true, so polling reports true before the dialog appears.
 */
package app.duel;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Html;

import engine.runtime.core.thread.UiThread;

/**
 * Message box built and closed on the given handler's thread; showing is cleared through
 * UiThread.post.
 */
public class MessageDialog implements Prompt {
	
	private final Handler handler;
	
	private Dialog dialog;
	private boolean showing;
	
	private MessageDialog(Handler handler, final Context context, final String message, final boolean html) {
		this.handler = handler;
		
		handler.post(new Runnable() {
			@Override
			public void run() {
				// With html true, tags are rendered as styling by Html.fromHtml instead of shown
				// literally.
				CharSequence text = html ? Html.fromHtml(message) : message;
				dialog = new AlertDialog.Builder(context).setMessage(text).show();
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						UiThread.post(new Runnable() {
							@Override
							public void run() {
								showing = false;
							}
						});
					}
				});
			}
		});
		// Set on the calling thread after the build is posted.
		this.showing = true;
	}
	
	public static MessageDialog show(Handler handler, Context context, String message) {
		return show(handler, context, message, false);
	}
	
	public static MessageDialog show(Handler handler, Context context, String message, boolean html) {
		return new MessageDialog(handler, context, message, html);
	}
	
	@Override
	public void dismiss() {
		this.handler.post(new Runnable() {
			@Override
			public void run() {
				// Queued on the same handler as the build, so it runs after the dialog was
				// assigned.
				dialog.dismiss();
				dialog = null;
			}
		});
	}

	@Override
	public boolean isShowing() {
		return showing;
	}
	
}
