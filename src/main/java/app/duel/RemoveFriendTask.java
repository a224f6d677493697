/*
 * Runnable that passes one nickname to the wrapped listener's removeFriend method when run.
 */
package app.duel;

class RemoveFriendTask implements Runnable {
	final MainThreadInviteListener outer;

	final String name;

	RemoveFriendTask(MainThreadInviteListener owner, String s) {
		outer = owner;
		name = s;
	}

	public void run() {
		outer.listener.removeFriend(name);
	}
}
