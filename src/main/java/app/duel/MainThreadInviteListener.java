/*
 * Wraps a PermissionCallback so that each of its five calls becomes a small task posted to the
 * UiThread. Each task calls the same method on the wrapped listener with the same nickname. Dialog
 * clicks therefore reach the listener on the UiThread and not on the dialog's own thread.
 */
package app.duel;

import engine.runtime.core.thread.UiThread;

class MainThreadInviteListener implements PermissionRequester.PermissionCallback {
	final PermissionRequester.PermissionCallback listener;

	MainThreadInviteListener(InviteDialogController owner, PermissionRequester.PermissionCallback listener) {
		this.listener = listener;
	}

	public void accept(final String nickname) {
		UiThread.post(new AcceptTask(this, nickname));
	}

	public void invite(final String nickname) {
		UiThread.post(new InviteTask(this, nickname));
	}

	public void refuse(final String nickname) {
		UiThread.post(new RefuseTask(this, nickname));
	}

	public void addFriend(final String nickname) {
		UiThread.post(new AddFriendTask(this, nickname));
	}

	public void removeFriend(final String nickname) {
		UiThread.post(new RemoveFriendTask(this, nickname));
	}
}
