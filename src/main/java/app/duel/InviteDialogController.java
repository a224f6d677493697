/*
 * Drives a two-page invite dialog, with a friends page and a battle page. Creating it and every
 * later update run as tasks posted to the given handler, so callers only queue work, which runs in
 * post order. onInvite maps each InviteType to one battle-page call, while friend status and tab
 * requests go to the friend page or the pager in the same way. Clicks inside the pages reach the
 * caller's PermissionCallback through MainThreadInviteListener, which reposts them to the
 * UiThread. While the dialog shows, a 300 ms task toggles the battle page's blink and can flash
 * the battle tab after an incoming challenge.
 */
package app.duel;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.invite.InviteType;
import engine.runtime.core.thread.UiThread;

public class InviteDialogController implements PermissionRequester {
	private final Handler handler;
	/**
	 * Written only on the UiThread, by the dialog's show and dismiss callbacks.
	 */
	private boolean showing;
	/**
	 * Set by the constructor's posted task and cleared by close. Tasks posted later find it
	 * created, because the handler runs posts in order.
	 */
	private InviteDialog dialog;

	public InviteDialogController(Handler handler, final Context context, PermissionCallback listener) {
		this.handler = handler;
		// Wrapping the listener here sends every page click to the UiThread before the caller sees
		// it.
		final PermissionCallback wrapped = new MainThreadInviteListener(this, listener);
		handler.post(new Runnable() {
			public void run() {
				dialog = new InviteDialog(context, wrapped);
			}
		});
	}

	private void ackAccept(final String nickname) {
		handler.post(new Runnable() {
			public void run() {
				dialog.battlePage.acceptChallenge(nickname);
			}
		});
	}

	private void ackInvite(final String nickname) {
		handler.post(new Runnable() {
			public void run() {
				dialog.battlePage.inviteChallenge(nickname);
			}
		});
	}

	private void ackRefuse(final String nickname) {
		handler.post(new Runnable() {
			public void run() {
				dialog.battlePage.avoidChallenge(nickname);
			}
		});
	}

	private void acceptedBy(final String nickname) {
		handler.post(new Runnable() {
			public void run() {
				dialog.battlePage.markAccepted(nickname);
			}
		});
	}

	private void absent(final String nickname) {
		handler.post(new Runnable() {
			public void run() {
				dialog.battlePage.opponentLeft(nickname);
			}
		});
	}

	private void antiHarass(final String nickname) {
		handler.post(new Runnable() {
			public void run() {
				dialog.battlePage.challengeRefused(nickname);
			}
		});
	}

	private void invitedBy(final String nickname) {
		handler.post(new Runnable() {
			public void run() {
				// An incoming challenge while the dialog is open on another page starts the battle
				// tab flashing. The first color follows the current blink phase, so it matches
				// blinkTask's next toggles.
				if (dialog.isShowing() && dialog.pager.getCurrentItem() != 1) {
					dialog.highlighted = true;
					dialog.battleTab.setTextColor(dialog.blinkOn ? 0xffffd000 : 0xffff0000);
				}
				dialog.battlePage.challengeSent(nickname);
			}
		});
	}

	private void refusedBy(final String nickname) {
		handler.post(new Runnable() {
			public void run() {
				dialog.battlePage.challengeAvoided(nickname);
			}
		});
	}

	private void noRoom(final String nickname) {
		handler.post(new Runnable() {
			public void run() {
				dialog.battlePage.roomFull(nickname);
			}
		});
	}

	@Override
	public void close() {
		// Unlike dismiss, this tears down both pages and drops the dialog. The null check makes a
		// second close do nothing.
		handler.post(new Runnable() {
			public void run() {
				if (dialog != null) {
					dialog.destroy();
					dialog = null;
				}
			}
		});
	}

	@Override
	public void onInvite(final InviteType type, final String nickname) {
		// Each type maps to one private method that posts the matching battle-page call. A value
		// with no case throws Error on the caller's thread, not on the handler.
		switch (type) {
		case ack_invite:
			ackInvite(nickname);
			break;
		case ack_refuse:
			ackRefuse(nickname);
			break;
		case ack_accept:
			ackAccept(nickname);
			break;
		case invited_by:
			invitedBy(nickname);
			break;
		case refused_by:
			refusedBy(nickname);
			break;
		case accepted_by:
			acceptedBy(nickname);
			break;
		case absent:
			absent(nickname);
			break;
		case no_room:
			noRoom(nickname);
			break;
		case anti_harass:
			antiHarass(nickname);
			break;
		default:
			throw new Error();
		}
	}

	@Override
	public void setFriendStatus(final String nickname, final int status) {
		handler.post(new Runnable() {
			public void run() {
				dialog.friendPage.setFriendStatus(nickname, status);
			}
		});
	}

	@Override
	public void setFriends(final String[] nicknames, final int[] statuses) {
		handler.post(new Runnable() {
			public void run() {
				dialog.friendPage.setFriends(nicknames, statuses);
			}
		});
	}

	@Override
	public void showBattle() {
		handler.post(new Runnable() {
			public void run() {
				// Index 1 is the battle page and 0 the friend page, following the order of the
				// panels array.
				dialog.showTab(1);
			}
		});
	}

	@Override
	public void showFriends() {
		handler.post(new Runnable() {
			public void run() {
				dialog.showTab(0);
			}
		});
	}

	@Override
	public void dismiss() {
		// Hides the dialog but keeps it, so showBattle or showFriends can show it again.
		handler.post(new Runnable() {
			public void run() {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Holds a tab row, a sliding indicator under it and a pager with the friend and battle pages,
	 * plus its own Handler for the blink task.
	 */
	private class InviteDialog extends Dialog
			implements View.OnClickListener, DialogInterface.OnDismissListener, a.a.a.d.f.j,
			DialogInterface.OnShowListener {
		private final TextView friendTab;
		private final TextView battleTab;
		private final SlidingIndicator indicator;
		/**
		 * The battle tab's color when it was created, restored on whichever tab is not selected.
		 */
		private final int defaultTextColor;
		private final a.a.a.d.f pager;

		private final Runnable blinkTask;

		final FriendView friendPage;
		final ChallengeView battlePage;

		private final Handler handler;

		/**
		 * Set by invitedBy and cleared when any page is selected. While it is true, blinkTask
		 * recolors the battle tab.
		 */
		private boolean highlighted = false;
		/**
		 * Flips on every blinkTask run, which sets the two alternating tab colors.
		 */
		private boolean blinkOn = false;

		public InviteDialog(final Context context, PermissionCallback listener) {
			super(context);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setOnShowListener(this);
			setOnDismissListener(this);

			// Contents.
			final LinearLayout root = new LinearLayout(context);
			root.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			root.setOrientation(LinearLayout.VERTICAL);
			setContentView(root);

			// Tabs.
			final LinearLayout tabs = new LinearLayout(context);
			tabs.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			tabs.setOrientation(LinearLayout.HORIZONTAL);
			root.addView(tabs);

			int padding = dpToPx(3);

			friendTab = new TextView(context);
			// Zero width with weight 1 splits the row evenly between the two tabs.
			friendTab.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			friendTab.setText("友人");
			friendTab.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
			friendTab.setPadding(0, padding, 0, padding);
			friendTab.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			friendTab.setTextColor(0xff10d010);
			friendTab.setOnClickListener(this);
			tabs.addView(friendTab);

			battleTab = new TextView(context);
			battleTab.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			battleTab.setText("约战");
			battleTab.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
			battleTab.setPadding(0, padding, 0, padding);
			battleTab.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			battleTab.setOnClickListener(this);
			tabs.addView(battleTab);
			defaultTextColor = battleTab.getCurrentTextColor();

			// Two segments in the accent color. Page scrolling sets its offset.
			indicator = new SlidingIndicator(context, 2, 0xff10d010);
			indicator.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(3)));
			root.addView(indicator);

			// Pager.
			pager = new a.a.a.d.f(context);
			// Zero height with weight 1 lets the pager fill the dialog's height below the tabs.
			pager.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

			friendPage = new FriendView(context, listener);
			battlePage = new ChallengeView(context, listener);
			// Page 0 is the friend page and page 1 the battle page. Tab clicks, showTab and
			// invitedBy rely on this order.
			View[] panels = { friendPage, battlePage };

			pager.setAdapter(new InvitePagerAdapter(panels));
			pager.setCurrentItem(0);
			pager.a(this);
			root.addView(pager);

			// Highlight handlers.
			handler = new Handler();
			// Reposts itself every 300 ms until onDismiss removes it.
			blinkTask = new Runnable() {
				public void run() {
					battlePage.toggleBlink();
					blinkOn = !blinkOn;
					if (highlighted) {
						battleTab.setTextColor(blinkOn ? 0xffffd000 : 0xffff0000);
					}
					handler.postDelayed(this, 300);
				}
			};
		}

		private int dpToPx(float d) {
			return (int) (d * getContext().getResources().getDisplayMetrics().density + 0.5f);
		}

		/**
		 * Closes both pages and then calls Dialog's own dismiss, which skips the override below
		 * and its dismissDialog calls.
		 */
		public void destroy() {
			friendPage.closeDialog();
			battlePage.close();
			super.dismiss();
		}

		// Page selected: accent its tab and stop the highlight.
		@Override
		public void a(int position) {
			if (position == 0) {
				friendTab.setTextColor(0xff10d010);
				battleTab.setTextColor(defaultTextColor);
			} else {
				friendTab.setTextColor(defaultTextColor);
				battleTab.setTextColor(0xff10d010);
			}
			// blinkTask keeps running, but once this is false it no longer recolors the tab.
			highlighted = false;
		}

		// Page scrolled: move the indicator along.
		@Override
		public void a(int position, float offset, int offsetPixels) {
			// position + offset moves smoothly between pages: halfway from page 0 to page 1 gives
			// 0.5.
			indicator.setOffset(position + offset);
		}

		@Override
		public void b(int state) {}

		public void showTab(int i) {
			show();
			// A negative index only shows the dialog and keeps the current page.
			if (i >= 0) {
				pager.setCurrentItem(i);
			}
		}

		@Override
		public void dismiss() {
			// Both pages dismiss their own dialogs before this one hides. The object stays
			// reusable.
			friendPage.dismissDialog();
			battlePage.dismissDialog();
			super.dismiss();
		}

		@Override
		public void onClick(View v) {
			// Only the two tabs use this listener, so any view that is not friendTab is the battle
			// tab.
			pager.setCurrentItem(v == friendTab ? 0 : 1);
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Point size = new Point();
			WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			windowManager.getDefaultDisplay().getSize(size);
			Window window = getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			// Width is 90% of the shorter screen side, capped at 400 dp, and height is 90% of the
			// screen height. On 1080x1920 at density 3 this gives min(972, 1200) = 972 wide and
			// 1728 tall.
			lp.width = Math.min(Math.min(size.x, size.y) * 9 / 10, dpToPx(400));
			lp.height = size.y * 9 / 10;
			window.setAttributes(lp);
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			// Stops the loop that onShow started, so a dialog shown again never runs two blink
			// loops.
			handler.removeCallbacks(blinkTask);
			// showing is written only on the UiThread. It is true between show and
			// dismiss.
			UiThread.post(new Runnable() {
				public void run() {
					showing = false;
				}
			});
		}

		@Override
		public void onShow(DialogInterface dialog) {
			// Blinking starts 300 ms after the dialog appears.
			handler.postDelayed(blinkTask, 300);
			UiThread.post(new Runnable() {
				public void run() {
					showing = true;
				}
			});
		}
	}

	/**
	 * Gives the pager a fixed array of pages, where each page's key object is its own view.
	 */
	private static class InvitePagerAdapter extends a.a.a.d.d {
		private View[] pages;

		public InvitePagerAdapter(View[] panes) {
			this.pages = panes;
		}

		// Number of pages.
		@Override
		public int a() {
			return pages.length;
		}

		// Adds the page to the pager.
		@Override
		public Object a(View collection, int position) {
			a.a.a.d.f pager = (a.a.a.d.f) collection;
			// Returning the view itself as the key lets the identity check below match each page
			// to its view.
			pager.addView(pages[position], 0);
			return pages[position];
		}

		// Removes the page from the pager.
		@Override
		public void a(View collection, int position, Object view) {
			a.a.a.d.f pager = (a.a.a.d.f) collection;
			pager.removeView(pages[position]);
		}

		// Whether the page view belongs to the given object.
		@Override
		public boolean a(View view, Object object) {
			return view == object;
		}
	}
}
