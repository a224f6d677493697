package app.duel;

import android.os.Bundle;
import android.view.KeyEvent;

import app.update.GameStart;
import com.badlogic.gdx.backends.android.AndroidApplication;

import java.io.File;

/**
 * The launcher: the platform services over this Activity, and the game started on them. The
 * resources the server hands out are kept in the app's files folder.
 */
public class GameActivity extends AndroidApplication {
    private GameStart game;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File dataDir = new File(getFilesDir(), "resources");
        dataDir.mkdirs();
        game = new GameStart(new PlatformService(this, false), dataDir);
        initialize(game);
    }

    /**
     * The back key goes to the game on its next frame; when the game does not take it, the
     * Activity closes.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK)
            return super.onKeyDown(keyCode, event);
        b.a.a.f.a.a(new Runnable() {
            @Override
            public void run() {
                if (!game.onBackPressed())
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
            }
        });
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return true;
        return super.onKeyUp(keyCode, event);
    }
}
