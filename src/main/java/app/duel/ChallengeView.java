package app.duel;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * List of recent duel events, one row per opponent with the newest at the top. The PermissionCallback
 * receives the user's choices.
 */
class ChallengeView extends LinearLayout implements AdapterView.OnItemClickListener {
	
	private final PermissionRequester.PermissionCallback listener;
	private final ChallengeAdapter adapter;
	private final ListView list;
	
	private Dialog dialog;
	
	public ChallengeView(Context context, PermissionRequester.PermissionCallback listener) {
		super(context);
		
		this.listener = listener;
		
		this.setOrientation(LinearLayout.VERTICAL);
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		this.adapter = new ChallengeAdapter(context);
		this.list = new ListView(context);
		this.list.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		this.list.setAdapter(adapter);
		this.list.setOnItemClickListener(this);
		this.addView(list);
	}
	
	public void toggleBlink() {
		adapter.toggleBlink();
	}
	
	public void acceptChallenge(String name) {
		adapter.addEntry(name, "我应战");
	}
	
	public void dismissDialog() {
		if(dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
	
	public void inviteChallenge(String name) {
		adapter.addEntry(name, "我邀战");
	}
	
	public void close() {
		dismissDialog();
	}
	
	public void avoidChallenge(String name) {
		adapter.addEntry(name, "我避战");
	}
	
	public void opponentLeft(String name) {
		Toast.makeText(getContext(), name + "离开", Toast.LENGTH_SHORT).show();
		adapter.addEntry(name, "离去");
	}
	
	public void markAccepted(String name) {
		adapter.addEntry(name, "应战");
	}
	
	public void challengeRefused(String name) {
		Toast.makeText(getContext(), "你刚被" + name + "拒绝，稍后才可再次邀战", Toast.LENGTH_SHORT).show();
		adapter.addEntry(name, "避战");
	}
	
	public void challengeSent(String name) {
		Toast.makeText(getContext(), name + "邀战", Toast.LENGTH_SHORT).show();
		adapter.addEntry(name, "邀战");
		// addEntry inserts at index 0, so this scrolls to the entry just added.
		list.setSelection(0);
	}
	
	public void roomFull(String name) {
		Toast.makeText(getContext(), "1v1房间满，未能与" + name + "开战", Toast.LENGTH_SHORT).show();
		adapter.addEntry(name, "系统忙");
	}
	
	public void challengeAvoided(String name) {
		Toast.makeText(getContext(), name + "避战", Toast.LENGTH_SHORT).show();
		adapter.addEntry(name, "避战");
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows are looked up by position, because the adapter's getItem returns null and getItemId
		// returns 0.
		final String name = adapter.names.get(position);
		String status = adapter.statuses.get(position);
		
		AlertDialog.Builder b = new AlertDialog.Builder(getContext());
		b.setMessage("对“" + name + "”操作");
		// A pending incoming challenge offers accept or avoid. Every other status offers only a
		// new invite.
		if(status == "邀战") {
			b.setPositiveButton("应战", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface di, int which) {
					listener.accept(name);
				}
			});
			b.setNegativeButton("避战", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface di, int which) {
					listener.refuse(name);
				}
			});
		} else {
			b.setNeutralButton("邀战", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface di, int which) {
					listener.invite(name);
				}
			});
		}
		// Only one dialog is kept, so the one it replaces is closed first and dismissDialog can
		// still reach the current one.
		if(dialog != null)
			dialog.dismiss();
		dialog = b.create();
		dialog.show();
	}
	
	/**
	 * Parallel lists indexed by row position. challengeCount tracks how many rows hold the status
	 * "邀战".
	 */
	public static class ChallengeAdapter extends BaseAdapter {
		
		private final Context context;
		private final List<String> names;
		private final List<String> statuses;
		private final List<Long> times;
		private int challengeCount;
		private boolean blinkOn;
		private int defaultTextColor = Integer.MIN_VALUE;
		
		public ChallengeAdapter(Context context) {
			this.context = context;
			this.names = new ArrayList<String>();
			this.statuses = new ArrayList<String>();
			this.times = new ArrayList<Long>();
			this.challengeCount = 0;
		}
		
		// moves the entry to the top and keeps count of pending incoming challenges
		private void addEntry(String name, String status) {
			// Each name keeps at most one row; an old row is dropped, and the count is adjusted,
			// before the new one goes on top.
			for(int i = 0; i < names.size(); i += 1) {
				if(name.equals(names.get(i))) {
					if(statuses.get(i) == "邀战")
						this.challengeCount -= 1;
					names.remove(i);
					statuses.remove(i);
					break;
				}
			}
			if(status == "邀战")
				this.challengeCount += 1;
			names.add(0, name);
			statuses.add(0, status);
			times.add(0, System.currentTimeMillis());
			this.notifyDataSetChanged();
		}
		
		public void toggleBlink() {
			// With no pending challenges, blinkOn and the display stay as they are.
			if(challengeCount > 0) {
				blinkOn = !blinkOn;
				notifyDataSetChanged();
			}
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
			ChallengeRow row = convertView == null ? new ChallengeRow(context) : (ChallengeRow)convertView;
			String name = names.get(position);
			String status = statuses.get(position);
			long time = times.get(position);
			row.nameView.setText(name);
			row.statusView.setText(status);
			
			// The first row's own colour is captured before any colour is set on it.
			// Integer.MIN_VALUE marks "not yet read".
			if(defaultTextColor == Integer.MIN_VALUE)
				defaultTextColor = row.statusView.getCurrentTextColor();
			// Pending challenges alternate between yellow and red on each toggleBlink, and other
			// rows return to the captured default.
			if(status == "邀战")
				row.statusView.setTextColor(this.blinkOn ? 0xffffd000 : 0xffff0000);
			else
				row.statusView.setTextColor(this.defaultTextColor);
			
			return row;
		}
		
	}
	
	private static class ChallengeRow extends LinearLayout {
		
		private final float density;
		
		public final TextView nameView;
		public final TextView statusView;
		
		public ChallengeRow(Context context) {
			super(context);
			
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
			statusView.setWidth(dpToPx(50));
			statusView.setGravity(Gravity.LEFT);
			this.addView(statusView);
		}
		
		private int dpToPx(float dp) {
			// Rounds to the nearest pixel, e.g. 50dp at density 1.5 gives 75.5, which becomes 75.
			return (int)(dp * this.density + 0.5f);
		}
		
	}
	
}
