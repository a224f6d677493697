package app.duel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import app.control.MapView;
import app.update.GameConnection;
import app.update.GameRouter;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class GameActivityTest {
    private static final String ACCOUNTS = "stubs/standin/accounts.txt";
    private static final String SCRIPT = "stubs/standin/lobby.script";
    private static final String FILES = "src/main/assets/guides";

    @Test
    public void signsInAndReachesTheLobby() throws Exception {
        try (Launch launch = new Launch(ACCOUNTS, SCRIPT, FILES)) {
            launch.start();
            for (int frame = 0; frame < 600 && !(launch.scene() instanceof GameRouter); frame++) {
                launch.signIn("alice", "secret1");
                launch.frame();
            }
            assertTrue(launch.scene() instanceof GameRouter);
            assertTrue(launch.serverSaid("sign-in alice: token"));
        }
    }

    @Test
    public void wrongPasswordIsRefusedAndAskedAgain() throws Exception {
        try (Launch launch = new Launch(ACCOUNTS, SCRIPT, FILES)) {
            launch.start();
            int answered = 0;
            for (int frame = 0; frame < 600 && answered < 2; frame++) {
                if (launch.signIn("alice", "wrong"))
                    answered++;
                launch.frame();
            }
            assertTrue(launch.serverSaid("sign-in alice: refused"));
            assertEquals(2, answered);
            assertFalse(launch.serverSaid("game: alice connected"));
        }
    }

    /**
     * Starts the launcher the way a run does: the stand-in servers (stubs/standin) as a child
     * process on free ports, trusted through the JVM's trust-store setting, the app pointed at them
     * through test-server-info.txt, then GameActivity under Robolectric, one frame at a time.
     */
    static final class Launch implements AutoCloseable {
        /** What the stand-in printed after its first line. */
        final List<String> serverLog = Collections.synchronizedList(new ArrayList<String>());
        private final Process server;
        private Dialog answered;
        private ActivityController<GameActivity> controller;

        Launch(String accounts, String script, String files) throws IOException {
            // One certificate a JVM: the program sets up its TLS once.
            File dir = new File(System.getProperty("java.io.tmpdir"), "standin-" + ProcessHandle.current().pid());
            String java = new File(System.getProperty("java.home"), "bin/java").getPath();
            server = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "standin.StandInServer",
                    "accounts=" + accounts, "script=" + script, "files=" + files, "dir=" + dir, "watch-stdin=true")
                    .redirectErrorStream(true).start();
            final BufferedReader out = new BufferedReader(
                    new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
            String first = out.readLine();
            if (first == null || !first.startsWith("standin "))
                throw new IOException("stand-in did not start: " + first);
            String[] fields = first.split(" ");
            Thread relay = new Thread(() -> {
                try {
                    for (String line = out.readLine(); line != null; line = out.readLine()) {
                        serverLog.add(line);
                        System.out.println(line);
                    }
                } catch (IOException ignored) {
                }
            });
            relay.setDaemon(true);
            relay.start();
            System.setProperty("javax.net.ssl.trustStore", value(fields, "truststore"));
            System.setProperty("javax.net.ssl.trustStorePassword", value(fields, "storepass"));
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            String override = "AutheHost=127.0.0.1\nAuthePort=" + value(fields, "auth")
                    + "\nGameHost=127.0.0.1\nGamePort=" + value(fields, "game") + "\n";
            File external = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
            external.mkdirs();
            Files.write(new File(external, "test-server-info.txt").toPath(),
                    override.getBytes(StandardCharsets.ISO_8859_1));
        }

        private static String value(String[] fields, String key) {
            for (String field : fields)
                if (field.startsWith(key + "="))
                    return field.substring(key.length() + 1);
            throw new IllegalArgumentException(key);
        }

        GameActivity start() {
            controller = Robolectric.buildActivity(GameActivity.class).setup();
            return controller.get();
        }

        /** One frame: the main looper runs 16 ms on, while the network threads get that time too. */
        void frame() throws InterruptedException {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(16);
        }

        /** Types the account and password into a sign-in dialog not answered yet; true if it did. */
        boolean signIn(String account, String password) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog == null || dialog == answered || !dialog.isShowing())
                return false;
            List<EditText> fields = find(dialog.getWindow().getDecorView(), EditText.class);
            List<Button> buttons = find(dialog.getWindow().getDecorView(), Button.class);
            if (fields.size() != 2 || buttons.size() != 1)
                return false;
            answered = dialog;
            fields.get(0).setText(account);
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
            synchronized (serverLog) {
                for (String line : serverLog)
                    if (line.contains(text))
                        return true;
            }
            return false;
        }

        private static <T extends View> List<T> find(View root, Class<T> type) {
            List<T> found = new ArrayList<>();
            if (type.isInstance(root))
                found.add(type.cast(root));
            if (root instanceof ViewGroup)
                for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                    found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            return found;
        }

        @Override
        public void close() {
            try {
                if (controller != null)
                    controller.pause().stop().destroy();
            } finally {
                try {
                    server.getOutputStream().close();
                } catch (IOException ignored) {
                }
                server.destroy();
            }
        }
    }
}
