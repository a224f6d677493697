package app.duel;

import static app.TestSupport.find;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import app.StandIn;
import app.control.MapView;
import app.update.GameConnection;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the launcher the way a run does: the stand-in servers, then GameActivity under
 * Robolectric, one frame at a time.
 */
final class Launch implements AutoCloseable {
    private final StandIn server;
    private Dialog answered;
    private ActivityController<GameActivity> controller;
    /** The account and password a sign-in dialog showed before it was answered. */
    String shown;

    Launch(String accounts, String script, String files) throws IOException {
        server = new StandIn(accounts, script, files);
    }

    GameActivity start() {
        quit();
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        return controller.get();
    }

    /** One frame: the main looper runs 16 ms on, while the network threads get that time too. */
    void frame() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        Thread.sleep(16);
    }

    /**
     * Types the account and password (null keeps the one shown) into a sign-in dialog not
     * answered yet; true if it did.
     */
    boolean signIn(String account, String password) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || dialog == answered || !dialog.isShowing())
            return false;
        List<EditText> fields = find(dialog.getWindow().getDecorView(), EditText.class);
        List<Button> buttons = find(dialog.getWindow().getDecorView(), Button.class);
        if (fields.size() != 2 || buttons.size() != 1)
            return false;
        answered = dialog;
        shown = fields.get(0).getText() + " " + fields.get(1).getText();
        fields.get(0).setText(account);
        if (password != null)
            fields.get(1).setText(password);
        buttons.get(0).performClick();
        return true;
    }

    /** The scene the game's connection shows, or null. */
    MapView scene() {
        b.a.a.q.a.h stage = (b.a.a.q.a.h) b.a.a.f.c.getInputProcessor();
        if (stage != null)
            for (b.a.a.q.a.b_2 actor : stage.w().childList())
                if (actor instanceof GameConnection)
                    return ((GameConnection) actor).getScene();
        return null;
    }

    boolean serverSaid(String text) {
        return server.said(text);
    }

    /** Quits the running activity, if any, as leaving the app does. */
    private void quit() {
        if (controller != null)
            controller.pause().stop().destroy();
    }

    @Override
    public void close() {
        try {
            quit();
        } finally {
            server.close();
        }
    }
}
