/*
 * Runs GameConnection against a loopback HttpServer that writes a body tag and then scripted
 * lines. The tests check scene creation, note delivery, commands sent back, session messages and
 * failures. serve sets up the reply, and connect builds a connection whose registry maps Hall to
 * TestSupport.Hall and whose listener calls are logged into calls. tickUntil keeps calling
 * updateScene until a condition holds, failing after 10 s. The tests wait for getState to reach
 * particular numbers after each scripted outcome.
 */
package app.update;

import static app.TestSupport.MOVE;
import static app.TestSupport.recorder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.TestSupport;
import app.TestSupport.Hall;
import app.bitmap.MethodSpec;
import app.control.Character;
import app.control.MapView;
import app.control.SceneContext;
import com.sun.net.httpserver.HttpServer;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class GameConnectionTest {
    /** The regions a scene's own widgets look up, over one page. */
    @BeforeClass
    public static void loadAtlas() throws Exception {
        TestSupport.loadAtlas();
    }

    private HttpServer server;
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    final List<String> calls = new ArrayList<>();
    private String tag = "TXT";

    /**
     * A game server on loopback that answers every session with the given parts of lines; after
     * each part but the last it waits for one line from the client.
     */
    private int serve(final int status, final String... parts) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler serves every session posted to GameConnection.PATH; reading lines from the
        // request body is how the test sees the commands the client sends.
        server.createContext(GameConnection.PATH, exchange -> {
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(exchange.getRequestBody(), StandardCharsets.ISO_8859_1));
            exchange.sendResponseHeaders(status, 0);
            OutputStream out = exchange.getResponseBody();
            // The tag is written before any line; a test changes the field to check that an
            // unknown tag fails the connect.
            out.write(tag.getBytes(StandardCharsets.ISO_8859_1));
            for (int i = 0; i < parts.length; i++) {
                out.write(parts[i].getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                // Between parts the handler blocks until one client line arrives and queues it in
                // received, so a later part is sent only after the client has sent a command.
                if (i < parts.length - 1)
                    received.add(in.readLine());
            }
            exchange.close();
        });
        server.start();
        return server.getAddress().getPort();
    }

    @After
    public void stop() {
        if (server != null)
            server.stop(0);
    }

    private GameConnection connect(int port) {
        Map<String, Class> registry = new HashMap<>();
        registry.put("Hall", Hall.class);
        // The registry maps the name in a "scene" line to the class that is built for it.
        return new GameConnection("127.0.0.1", port, "android", "1", "a.png:00", "token", registry,
                new SceneContext(), recorder(GameConnection.ConnectionListener.class, calls));
    }

    static void tickUntil(GameConnection connection, BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            // The message includes the connection state, so a timeout shows where the session
            // stopped.
            assertTrue("timed out in state " + connection.getState(), System.currentTimeMillis() < end);
            connection.updateScene(0.016f);
            Thread.sleep(5);
        }
    }

    private boolean called(String prefix) {
        synchronized (calls) {
            return calls.stream().anyMatch(c -> c.startsWith(prefix));
        }
    }

    @Test
    public void sceneBuiltFromALineIsFedItsNotesAndSendsItsCommands() throws Exception {
        GameConnection connection = connect(serve(200,
                "scene 1 Hall\r\ninit_move 0 " + MOVE + "\r\ninit_show 0 GameMaster|S:GM1\r\n"
                        + "sync_show 0 update_view|I*3\\|I*\r\n",
                "need_resources http://127.0.0.1/res S*a.png:11\\b.png:22\\\r\n"));
        // Waits for actor 0 as well as the scene, so the actor can be read right after.
        tickUntil(connection, () -> connection.getScene() != null && connection.getScene().getActorById(0) != null);
        MapView scene = connection.getScene();
        assertTrue(scene instanceof Hall);
        assertEquals(0, connection.getState());
        assertTrue(called("onSceneLoaded"));
        Character actor = scene.getActorById(0);
        assertEquals("GM1", actor.key);
        // The sync_show update_view note gives the actor id 3, so waiting for hasId(3) shows that
        // notes after the init lines reach the actor.
        tickUntil(connection, () -> actor.hasId(3));

        // The server sends its second part only after this command arrives as a line, so the
        // resource request depends on it.
        scene.handle(new MethodSpec("be_ready"));
        tickUntil(connection, () -> !received.isEmpty());
        assertEquals("be_ready", received.take());

        tickUntil(connection, () -> connection.getState() == 8);
        // The need_resources line reaches the listener as its URL followed by the list of both
        // entries.
        assertTrue(calls.contains("onResourcesNeeded[http://127.0.0.1/res, [a.png:11, b.png:22]]"));
        // The session is closed; the scene stays until the next one.
        assertEquals(scene, connection.getScene());
    }

    @Test
    public void badNotesAndBadAnswersEndTheSession() throws Exception {
        // A note before any scene is a session error.
        GameConnection connection = connect(serve(200, "sync_show 0 freeze\r\n"));
        tickUntil(connection, () -> connection.getState() == 9);
        assertTrue(called("onError"));
        stop();

        // A note the scene does not know is the scene's error.
        calls.clear();
        GameConnection second = connect(serve(200, "scene 2 Hall\r\nwarp 0\r\n"));
        tickUntil(second, () -> second.getState() == 9);
        // The error names the scene class and an Exception reporting the unknown note type.
        assertTrue(called("onScriptError[Hall, java.lang.Exception: unknown note-type: warp]"));
        stop();

        // A status other than 200 fails the connect and tells the session screen.
        calls.clear();
        GameConnection third = connect(serve(404, ""));
        tickUntil(third, () -> third.getState() == 3);
        assertTrue(called("onConnectionLost[true"));
        assertNull(third.getScene());
        stop();

        // So does a 200 answer whose body tag is neither TXT nor LZW.
        calls.clear();
        // An unknown three-letter tag must fail like a non-200 status, with the connection
        // reaching state 3 and onConnectionLost called.
        tag = "XYZ";
        GameConnection fourth = connect(serve(200, "scene 2 Hall\r\n"));
        tickUntil(fourth, () -> fourth.getState() == 3);
        assertTrue(called("onConnectionLost[true"));
    }

    @Test
    public void sessionMessagesReachTheListener() throws Exception {
        GameConnection connection = connect(serve(200,
                "error line_occupied\r\nreplay http://127.0.0.1/r/a.clog\r\nneed_upgrade http://up/x\r\n"));
        tickUntil(connection, () -> connection.getState() == 7);
        // The error message arrives with null as its second argument.
        assertTrue(calls.contains("onErrorMessage[line_occupied, null]"));
        assertTrue(calls.contains("onReplayRequested[http://127.0.0.1/r/a.clog]"));
        assertTrue(calls.contains("onUpgradeUrl[http://up/x]"));
    }
}
