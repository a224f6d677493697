/*
 * Runnable that passes one nickname to the wrapped listener's addFriend method when run.
 */
package app.duel;

class AddFriendTask implements Runnable {
	final MainThreadInviteListener outer;

	final String name;

	AddFriendTask(MainThreadInviteListener owner, String s) {
		outer = owner;
		name = s;
	}

	public void run() {
		outer.listener.addFriend(name);
	}
}
