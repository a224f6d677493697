/*
 * Friend list panel: a ListView fed by FriendAdapter, which keeps names and statuses in two
 * parallel lists sorted by String.compareTo, over a bottom bar with a count summary and an add
 * button. A status below 0 shows as offline, 0 as idle and above 0 as in battle; setFriendStatus
 * with a status below -1 deletes the entry. Taps open dialogs that pass add, invite and remove
 * requests to the PermissionCallback listener. The view holds at most one of its own dialogs at a
 * time in dialog.
 */
package app.duel;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

class FriendView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	private final PermissionRequester.PermissionCallback listener;
	private final FriendAdapter adapter;
	private final ListView list;
	private final TextView summaryView;
	private final Button addButton;
	
	/**
	 * The dialog this view last opened; each new one dismisses the previous one before taking its
	 * place.
	 */
	private Dialog dialog;
	
	public FriendView(Context context, PermissionRequester.PermissionCallback listener) {
		super(context);
		
		this.listener = listener;
		
		this.setOrientation(LinearLayout.VERTICAL);
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		this.adapter = new FriendAdapter(context);
		this.list = new ListView(context);
		// Height 0 with weight 1 gives the list all the height the bottom bar leaves over.
		this.list.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		this.list.setAdapter(adapter);
		this.list.setOnItemClickListener(this);
		this.addView(list);
		
		LinearLayout lower = new LinearLayout(context);
		lower.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
		lower.setOrientation(LinearLayout.HORIZONTAL);
		this.addView(lower);
		
		int vpad = dpToPx(3);
		int hpad = dpToPx(6);
		this.summaryView = new TextView(context);
		summaryView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
		summaryView.setPadding(hpad, vpad, hpad, vpad);
		summaryView.setGravity(Gravity.LEFT);
		lower.addView(summaryView);
		
		this.addButton = new Button(context);
		addButton.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
		addButton.setText("添加");
		addButton.setOnClickListener(this);
		// getTextSize reports pixels but setTextSize takes sp, so the size is converted back to
		// match the summary text.
		addButton.setTextSize(this.pxToSp(summaryView.getTextSize()));
		addButton.setPadding(hpad, 0, hpad, 0);
		lower.addView(addButton);
		
		this.summaryView.setText(adapter.summaryText());
	}
	
	private int dpToPx(float dp) {
		// Rounds to the nearest pixel: 3 dp at density 2.0 gives (int)(6.0 + 0.5) = 6.
		return (int)(dp * this.getContext().getResources().getDisplayMetrics().density + 0.5f);
	}
	
	public float pxToSp(float px) {
		return px / this.getContext().getResources().getDisplayMetrics().scaledDensity;
	}
	
	public void dismissDialog() {
		if(dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
	
	public void setFriendStatus(String friendID, int status) {
		// Removal never returns below -1 except for an absent name, so a negative index with
		// status >= -1 means a fresh insert at -index - 1: an index of -3 selects row 2.
		int index = adapter.updateFriend(friendID, status);
		if(index < 0 && status >= -1)
			list.setSelection(-index - 1);
		summaryView.setText(adapter.summaryText());
	}
	
	public void setFriends(String[] friends, int[] statuses) {
		adapter.replaceAll(friends, statuses);
		summaryView.setText(adapter.summaryText());
	}
	
	public void closeDialog() {
		dismissDialog();
	}
	
	@Override
	public void onClick(View v) {
		if(v == addButton) {
			AlertDialog.Builder b = new AlertDialog.Builder(getContext());
			final EditText input = new EditText(getContext());
			input.setSingleLine();
			input.setHint("添加友人");
			b.setView(input);
			b.setPositiveButton("提交", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface di, int which) {
					// Blank or whitespace-only input is ignored and the listener is not called.
					String name = input.getText().toString().trim();
					if(name.length() == 0)
						return;
					input.setText("");
					listener.addFriend(name);
				}
			});
			if(dialog != null)
				dialog.dismiss();
			dialog = b.create();
			dialog.show();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final String name = adapter.names.get(position);
		
		AlertDialog.Builder b = new AlertDialog.Builder(getContext());
		b.setMessage("对“" + name + "”操作");
		// Invite is offered only for status 0 (idle); delete is offered for every status.
		if(adapter.statuses.get(position) == 0) {
			b.setPositiveButton("邀战", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface di, int which) {
					listener.invite(name);
				}
			});
		}
		b.setNegativeButton("删除", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface di, int which) {
				listener.removeFriend(name);
			}
		});
		if(dialog != null)
			dialog.dismiss();
		dialog = b.create();
		dialog.show();
	}
	
	public static class FriendAdapter extends BaseAdapter {
		
		private final Context context;
		private final List<String> names;
		private final List<Integer> statuses;
		
		public FriendAdapter(Context context) {
			this.context = context;
			this.names = new ArrayList<String>();
			this.statuses = new ArrayList<Integer>();
		}
		
		// a status below -1 removes the friend; a newly added friend yields -(index + 1)
		public int updateFriend(String name, int status) {
			// The list is sorted, so the scan stops at the first greater name, where the target
			// can no longer appear; an absent name gives -1, a removed one its former index.
			if(status < -1) {
				for(int i = 0;; i += 1) {
					if(i == names.size())
						return -1;
					int c = names.get(i).compareTo(name);
					if(c > 0)
						return -1;
					if(c == 0) {
						names.remove(i);
						statuses.remove(i);
						this.notifyDataSetChanged();
						return i;
					}
				}
			} else {
				// Stops at the first greater name or at the end and inserts there, keeping the
				// order: adding "c" to ["a", "d"] passes "a", stops at i = 1 and returns -2. An
				// equal name only has its status replaced and returns its index.
				for(int i = 0;; i += 1) {
					if(i != names.size()) {
						String t = names.get(i);
						int c = t.compareTo(name);
						if(c == 0) {
							statuses.set(i, status);
							this.notifyDataSetChanged();
							return i;
						}
						if(c <= 0)
							continue;
					}
					names.add(i, name);
					statuses.add(i, status);
					this.notifyDataSetChanged();
					return -i - 1;
				}
			}
		}
		
		public Spanned summaryText() {
			int online = 0;
			int free = 0;
			// Online counts every status 0 or above and free only status 0, so free never exceeds
			// online.
			for(int s : statuses) {
				if(s >= 0) {
					online += 1;
					if(s == 0)
						free += 1;
				}
			}
			// Rendered through Html.fromHtml so the three counts show in yellow.
			return Html.fromHtml("友人:<font color=yellow>" + statuses.size() + "</font>&nbsp;在线:<font color=yellow>" + online + "</font>&nbsp;空闲:<font color=yellow>" + free + "</font>");
		}
		
		/**
		 * Insertion sort into the cleared lists: each incoming name goes before the first stored
		 * name that compares greater, else at the end, so equal names keep input order. For ["b",
		 * "a"], "b" is appended, then "a" goes in at 0. statuses needs at least as many entries as
		 * names.
		 */
		public void replaceAll(String[] names, int[] statuses) {
			this.names.clear();
			this.statuses.clear();
			
			for(int i = 0; i < names.length; i += 1) {
				String name = names[i];
				int status = statuses[i];
				boolean inserted = false;
				// After i insertions the lists hold exactly i entries, so j != i bounds the scan.
				for(int j = 0; j != i; j += 1) {
					if(this.names.get(j).compareTo(name) > 0) {
						this.names.add(j, name);
						this.statuses.add(j, status);
						inserted = true;
						break;
					}
				}
				if(!inserted) {
					this.names.add(name);
					this.statuses.add(status);
				}
			}
			
			this.notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return names.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// This adapter creates every row, so a recycled view can be cast to FriendRow.
			FriendRow row = convertView == null ? new FriendRow(context) : (FriendRow)convertView;
			String name = names.get(position);
			int status = statuses.get(position);
			row.nameView.setText(name);
			// Any negative status reads as offline, 0 as idle, and anything higher as in battle.
			String statusText = status < 0 ? "下线" : status == 0 ? "空闲" : "作战";
			row.statusView.setText(statusText);
			return row;
		}
		
	}
	
	/**
	 * Horizontal row: the name takes the spare width through weight 1, and the status sits in a 30
	 * dp column.
	 */
	private static class FriendRow extends LinearLayout {
		
		private final float density;
		
		public final TextView nameView;
		public final TextView statusView;
		
		public FriendRow(Context context) {
			super(context);
			
			// Read first because dpToPx, used just below, depends on it.
			this.density = context.getResources().getDisplayMetrics().density;
			this.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			int pad = dpToPx(8);
			this.setPadding(pad, pad, pad, pad);
			
			this.nameView = new TextView(context);
			nameView.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1));
			nameView.setGravity(Gravity.LEFT);
			this.addView(nameView);
			
			this.statusView = new TextView(context);
			statusView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
			statusView.setWidth(dpToPx(30));
			statusView.setGravity(Gravity.LEFT);
			this.addView(statusView);
		}
		
		private int dpToPx(float dp) {
			return (int)(dp * this.density + 0.5f);
		}
		
	}
	
}
