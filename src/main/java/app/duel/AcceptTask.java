/*
 * Runnable that passes one nickname to the wrapped listener's accept method when run.
 */
package app.duel;

class AcceptTask implements Runnable {
	final MainThreadInviteListener outer;

	final String name;

	AcceptTask(MainThreadInviteListener owner, String s) {
		outer = owner;
		name = s;
	}

	public void run() {
		outer.listener.accept(name);
	}
}
