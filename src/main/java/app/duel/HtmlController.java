/*
 * Shows an HTML document from a resource source in a cancelable dialog. The dialog is built, shown
 * and dismissed only by tasks posted to the given handler. The constructor posts the build, so
 * show and close must come after it, and they run in post order on that handler's thread. The text
 * is read as UTF-8 and parsed by Html.fromHtml, and inline images are loaded from the document's
 * own folder through the same resource lookup. Show and dismiss events post updates of the showing
 * flag to the UiThread.
 */
package app.duel;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.JarUrls;
import engine.runtime.core.resource.ResourceSource;
import engine.runtime.core.thread.UiThread;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class HtmlController implements Ticker {
	private boolean showing;
	private final Handler handler;
	/**
	 * Created, shown and cleared only on the handler's thread. It is null until the constructor's
	 * task runs, and again after close.
	 */
	private HtmlDialog dialog;

	public HtmlController(
			Handler handler, final Context context, final ResourceSource source, final String path,
			final float height) {
		this.handler = handler;
		handler.post(new Runnable() {
			public void run() {
				dialog = new HtmlDialog(context, source, path, height);
			}
		});
	}

	/**
	 * Entries of .jar or .tar sources open through a URL that JarUrls builds from the source
	 * location. Any other source opens the file by path.
	 */
	private static InputStream openResource(ResourceSource source, String path) throws IOException {
		String c = source.getName();
		if (c.endsWith(".jar") || c.endsWith(".tar")) {
			String url = JarUrls.jarEntryUrl(source.getLocation(), path);
			return new URL(url).openStream();
		}
		return source.getFile(path).openStream();
	}

	/**
	 * Copies the stream in 1024-byte chunks until read returns -1, then decodes the bytes as
	 * UTF-8. The stream is closed even if a read fails.
	 */
	private static String readText(InputStream in) throws IOException {
		byte[] buffer = new byte[1024];
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			while (true) {
				int p = in.read(buffer);
				if (p == -1) {
					break;
				}
				bytes.write(buffer, 0, p);
			}
		} finally {
			in.close();
			bytes.close();
		}
		return new String(bytes.toByteArray(), "utf-8");
	}

	/**
	 * Dismisses the dialog and drops it, so close ends this controller's use of it.
	 */
	@Override
	public void close() {
		handler.post(new Runnable() {
			public void run() {
				dialog.dismiss();
				dialog = null;
			}
		});
	}

	@Override
	public void show() {
		handler.post(new Runnable() {
			public void run() {
				dialog.show();
			}
		});
	}

	/**
	 * Scrollable HTML text in a window sized in onCreate, with show and dismiss reported through
	 * the listeners set at the end of the constructor.
	 */
	private class HtmlDialog extends Dialog implements DialogInterface.OnDismissListener, DialogInterface.OnShowListener {
		private float height;

		public HtmlDialog(
				Context context, final ResourceSource source, final String path, float height) {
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

			Html.ImageGetter imageGetter = new Html.ImageGetter() {
				public Drawable getDrawable(String source0) {
					// Image paths resolve against the HTML file's folder. For path "help/a.html"
					// and image "b.png" the prefix is "help/", so the image opens from
					// "help/b.png". A path with no slash gives an empty prefix.
					String parentFolder = path.substring(0, path.lastIndexOf('/') + 1);
					Drawable image;
					try {
						image = Drawable.createFromStream(
								openResource(source, parentFolder + source0), "");
					} catch (Exception e) {
						return null;
					}
					// Images are drawn at eight times their intrinsic size, so a 16x16 image takes
					// 128x128.
					image.setBounds(
							0, 0, image.getIntrinsicWidth() * 8, image.getIntrinsicHeight() * 8);
					return image;
				}
			};

			// If reading or parsing fails, the exception text is shown in place of the document,
			// so the dialog still opens.
			try {
				text.setText(Html.fromHtml(
						readText(openResource(source, path)), imageGetter, null));
			} catch (Exception e) {
				text.setText(e.toString());
			}

			text.setMovementMethod(ScrollingMovementMethod.getInstance());
			text.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			root.addView(text);

			// Fraction of the screen height that onCreate gives the window.
			this.height = height;
			setCancelable(true);
			setOnShowListener(this);
			setOnDismissListener(this);
		}

		/**
		 * Converts dp to pixels, rounding to the nearest pixel: 24 dp at density 1.5 gives 36 +
		 * 0.5, which truncates to 36.
		 */
		private int dpToPx(float d) {
			return (int)(d * getContext().getResources().getDisplayMetrics().density + 0.5f);
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Point size = new Point();
			WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			windowManager.getDefaultDisplay().getSize(size);
			Window window = getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = size.x;
			// The window takes the full screen width and the given fraction of the height. For
			// example, 0.8 on a 1920-pixel-tall screen gives 1536.
			lp.height = Math.round(size.y * height);
			window.setAttributes(lp);
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			// The flag change is posted to the UiThread, so showing is written only on that
			// thread.
			UiThread.post(new Runnable() {
				public void run() {
					showing = false;
				}
			});
		}

		@Override
		public void onShow(DialogInterface dialog) {
			UiThread.post(new Runnable() {
				public void run() {
					showing = true;
				}
			});
		}
	}
}
