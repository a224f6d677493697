package engine.runtime.core.thread;

/**
 * Runs work on the game's thread: the runnable is queued and run before the next frame.
 */
public class UiThread {
	public static void post(Runnable runnable) {
		b.a.a.f.a.a(runnable);
	}
}
