/*
 * Runnable that passes one nickname to the wrapped listener's refuse method when run.
 */
package app.duel;

class RefuseTask implements Runnable {
	final MainThreadInviteListener outer;

	final String name;

	RefuseTask(MainThreadInviteListener owner, String s) {
		outer = owner;
		name = s;
	}

	public void run() {
		outer.listener.refuse(name);
	}
}
