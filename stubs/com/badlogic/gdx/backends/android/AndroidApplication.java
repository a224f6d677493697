// Stand-in for libGDX: com.badlogic.gdx.backends.android.AndroidApplication. An Activity whose
// initialize(listener) fills the Gdx statics (b.a.a.f), calls create and resize, then renders
// once a frame on the main looper: it runs the posted runnables, clears the off-screen frame and
// calls render. Touches on its view and the back key go to the input processor. Loading it
// installs the host's "Crypto" provider stand-in, before the app's own code runs.
package com.badlogic.gdx.backends.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import org.apache.harmony.security.provider.crypto.CryptoProvider;

public class AndroidApplication extends Activity {
    private static final long FRAME_MILLIS = 16;
    private static final Color CLEAR = new Color(0, 0, 0, 1);

    static {
        // libGDX's AndroidApplication installs no security provider; this stub installs one when
        // the class loads.
        CryptoProvider.install();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ApplicationListener listener;
    private boolean running;

    /**
     * Frames run on the main looper every 16 ms here, where libGDX renders on its GLSurfaceView's
     * GL thread.
     */
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (!running)
                return;
            b.a.a.f.b.updateTime(System.nanoTime());
            b.a.a.f.a.runRunnables();
            // libGDX never clears the screen before render, so the app must; here each frame
            // starts black.
            Batch.clearFrame(CLEAR);
            listener.render();
            handler.postDelayed(this, FRAME_MILLIS);
        }
    };

    public void initialize(ApplicationListener listener) {
        this.listener = listener;
        b.a.a.f.a = new Application();
        b.a.a.f.b = new Graphics();
        b.a.a.f.c = new Input();
        b.a.a.f.d = new Files();
        b.a.a.f.e = new GL20();
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        b.a.a.f.b.setSize(width, height);
        View view = new View(this);
        view.setFocusable(true);
        view.setOnTouchListener((v, event) -> onTouch(event));
        setContentView(view);
        listener.create();
        listener.resize(width, height);
        running = true;
        handler.post(frame);
    }

    private boolean onTouch(MotionEvent event) {
        InputProcessor processor = b.a.a.f.c.getInputProcessor();
        if (processor == null)
            return false;
        int index = event.getActionIndex();
        int pointer = event.getPointerId(index);
        int x = (int) event.getX(index);
        int y = (int) event.getY(index);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                post(() -> processor.touchDown(x, y, pointer, 0));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                post(() -> processor.touchUp(x, y, pointer, 0));
                break;
            case MotionEvent.ACTION_MOVE:
                for (int k = 0; k < event.getPointerCount(); k++) {
                    int id = event.getPointerId(k);
                    int mx = (int) event.getX(k);
                    int my = (int) event.getY(k);
                    post(() -> processor.touchDragged(mx, my, id));
                }
                break;
            default:
                break;
        }
        return true;
    }

    /** Input reaches the game on its next frame, between the runnables and render. */
    private void post(Runnable event) {
        b.a.a.f.a.a(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        InputProcessor processor = b.a.a.f.c.getInputProcessor();
        // libGDX hands back to the system unless that key is caught; this stub always consumes it
        // once a processor is set.
        if (keyCode == KeyEvent.KEYCODE_BACK && processor != null) {
            post(() -> processor.keyDown(Input.Keys.BACK));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        InputProcessor processor = b.a.a.f.c.getInputProcessor();
        if (keyCode == KeyEvent.KEYCODE_BACK && processor != null) {
            post(() -> processor.keyUp(Input.Keys.BACK));
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (listener != null && running) {
            running = false;
            handler.removeCallbacks(frame);
            listener.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listener != null && !running) {
            running = true;
            listener.resume();
            handler.post(frame);
        }
    }

    @Override
    protected void onDestroy() {
        running = false;
        handler.removeCallbacks(frame);
        if (listener != null)
            listener.dispose();
        super.onDestroy();
    }
}
