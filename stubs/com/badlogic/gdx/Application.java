// Stand-in for libGDX: com.badlogic.gdx.Application (a(runnable) = postRunnable). The posted
// runnables are run once a frame by runRunnables, which the backend's loop calls.
package com.badlogic.gdx;

import java.util.ArrayList;
import java.util.List;

public class Application {
    private final List<Runnable> runnables = new ArrayList<>();

    /** postRunnable */
    public void a(Runnable runnable) {
        synchronized (runnables) {
            runnables.add(runnable);
        }
    }

    /** Runs the runnables posted before this call; those they post wait for the next frame. */
    public void runRunnables() {
        List<Runnable> now;
        synchronized (runnables) {
            now = new ArrayList<>(runnables);
            runnables.clear();
        }
        for (Runnable r : now)
            r.run();
    }
}
