/*
 * Plays game records fetched over HTTP into a scene and checks what the player reports. `start`
 * serves the bytes in `files` by request path from a loopback server, answering 404 for anything
 * else. `play` builds a `ScriptPlayer` whose registry maps "Hall" to the test scene class, and
 * whose listener appends each call to `calls`. `updateUntil` keeps calling `update(0)` until a
 * condition holds.
 */
package app.update;

import static app.TestSupport.MOVE;
import static app.TestSupport.lzw;
import static app.TestSupport.recorder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.TestSupport;
import app.TestSupport.Hall;
import app.control.SceneContext;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ScriptPlayerTest {
    /**
     * The record's lines end in CRLF: a scene, a move for actor 0, a clock mark at 1.5 s, then the
     * actor's show.
     */
    static final String RECORD = "scene 1 Hall\r\ninit_move 0 " + MOVE + "\r\n"
            + "time 1.5\r\ninit_show 0 GameMaster|S:GM1\r\n";

    private HttpServer server;
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<String> calls = new ArrayList<>();

    /** A file server on loopback for the records. */
    @Before
    public void start() throws Exception {
        TestSupport.loadAtlas();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The key is the decoded request path, such as "/r/game.log".
            byte[] body = files.get(exchange.getRequestURI().getPath());
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private ScriptPlayer play(String path) throws Exception {
        // A raw `Class` map, as the `ScriptPlayer` constructor takes it.
        Map<String, Class> registry = new HashMap<>();
        registry.put("Hall", Hall.class);
        return new ScriptPlayer("http://127.0.0.1:" + server.getAddress().getPort() + path, registry,
                new SceneContext(), recorder(ScriptPlayer.ScriptListener.class, calls));
    }

    private static void updateUntil(ScriptPlayer player, BooleanSupplier done) throws Exception {
        // Ten seconds of wall time at most; each pass sleeps 5 ms so the fetch can progress
        // between updates.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            player.update(0);
            Thread.sleep(5);
        }
    }

    private void playsIntoAScene(String path) throws Exception {
        ScriptPlayer player = play(path);
        updateUntil(player, () -> player.getScene() != null);
        assertTrue(player.getScene() instanceof Hall);
        // The actor's line waits for the replay clock to reach 1.5 s.
        for (int i = 0; i < 20; i++)
            player.update(0);
        // Twenty updates of zero seconds leave the clock at 0, short of the 1.5 s mark.
        assertNull(player.getScene().getActorById(0));
        // With the next step the clock reaches 1.0 + 0.6 = 1.6 s, past the mark.
        player.update(1.0f);
        player.update(0.6f);
        // The show may still need further updates after the clock passes the mark, so this polls.
        updateUntil(player, () -> player.getScene().getActorById(0) != null);
        assertEquals("GM1", player.getScene().getActorById(0).key);
        player.dispose();
        // Disposing drops the scene, so each record starts from a fresh player.
        assertNull(player.getScene());
    }

    @Test
    public void plainAndLzwRecordsPlayIntoAScene() throws Exception {
        // The same text is served plain under ".log" and LZW-packed under ".clog".
        files.put("/r/game.log", RECORD.getBytes(StandardCharsets.ISO_8859_1));
        files.put("/r/game.clog", lzw(RECORD));
        playsIntoAScene("/r/game.log");
        playsIntoAScene("/r/game.clog");
        // Only each record's first shown actor is reported, handing its scene on to be drawn.
        assertEquals(2, calls.size());
        for (String call : calls)
            assertTrue(call, call.startsWith("onEntityEvent[") && call.endsWith(", GM1]"));
    }

    @Test
    public void aMissingRecordOrABadNoteStopsThePlayer() throws Exception {
        // Refused at once when the answer is already there, else on a later update.
        try {
            ScriptPlayer missing = play("/r/none.log");
            updateUntil(missing, () -> !calls.isEmpty());
            assertTrue(calls.get(0), calls.get(0).startsWith("onIoError[java.io.IOException: http-status-code: 404"));
        } catch (IOException e) {
            assertEquals("http-status-code: 404", e.getMessage());
        }

        calls.clear();
        // "warp" is not a known note type, so playback fails at the second line.
        files.put("/r/bad.log", "scene 1 Hall\r\nwarp 0\r\ninit_move 0 x\r\n".getBytes(StandardCharsets.ISO_8859_1));
        ScriptPlayer bad = play("/r/bad.log");
        updateUntil(bad, () -> !calls.isEmpty());
        // The error report names the scene class and the exception's message.
        assertEquals("onScriptError[Hall, java.lang.Exception: unknown note-type: warp]", calls.get(0));
        // Ten more updates add no report, because the player stops after its first error.
        for (int i = 0; i < 10; i++)
            bad.update(0);
        assertEquals(1, calls.size());
    }
}
