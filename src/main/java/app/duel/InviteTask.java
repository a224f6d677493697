/*
 * Runnable that passes one nickname to the wrapped listener's invite method when run.
 */
package app.duel;

class InviteTask implements Runnable {
	final MainThreadInviteListener outer;

	final String name;

	InviteTask(MainThreadInviteListener owner, String s) {
		outer = owner;
		name = s;
	}

	public void run() {
		outer.listener.invite(name);
	}
}
