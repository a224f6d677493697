/*
 * Shows a confirm/cancel message box whose Android dialog is built and shown on the supplied
 * handler's thread, while its showing and confirmed flags are written back through UiThread.post.
 * The constructor posts the build and then sets showing to true and confirmed to false, so a
 * caller polling isShowing sees true before the dialog is on screen. A positive click posts
 * confirmed = true before it dismisses. Any dismissal, including the negative button, posts
 * showing = false.
 */
package app.duel;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import engine.runtime.core.thread.UiThread;

public class ConfirmDialog implements Loader {
	
	private final Handler handler;
	
	private Dialog dialog;
	private boolean showing;
	private boolean confirmed;
	
	private ConfirmDialog(Handler handler, final Context context, final String message) {
		this.handler = handler;
		
		handler.post(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder b = new AlertDialog.Builder(context);
				b.setMessage(message);
				b.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface di, int which) {
						UiThread.post(new Runnable() {
							@Override
							public void run() {
								confirmed = true;
							}
						});
						di.dismiss();
					}
				});
				b.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface di, int which) {
						di.dismiss();
					}
				});
				// Built and shown here on the handler's thread; the dismiss listener is attached
				// after show, and dismiss() below relies on this field having been set.
				dialog = b.create();
				dialog.show();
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
		// Written on the calling thread right after posting, so both flags hold from construction
		// on.
		this.showing = true;
		this.confirmed = false;
	}
	
	public static ConfirmDialog show(Handler handler, Context context, String message) {
		return new ConfirmDialog(handler, context, message);
	}
	
	@Override
	public void dismiss() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Posted to the same handler as the build, so it queues behind it; the field is
				// cleared once the dialog is closed.
				dialog.dismiss();
				dialog = null;
			}
		});
	}
	
	@Override
	public boolean isShowing() {
		return showing;
	}
	
	@Override
	public boolean isConfirmed() {
		return confirmed;
	}
	
}
