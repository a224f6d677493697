package app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.control.SceneContext;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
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
    static final String RECORD = "scene 1 Hall\r\ninit_move 0 " + GameConnectionTest.MOVE + "\r\n"
            + "time 1.5\r\ninit_show 0 GameMaster|S:GM1\r\n";

    private HttpServer server;
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<String> calls = new ArrayList<>();

    /** A file server on loopback for the records. */
    @Before
    public void start() throws Exception {
        GameConnectionTest.loadAtlas();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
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

    /**
     * LZW as the record reader decodes it: 97 symbols, clear 97, end 98, codes from 99 written
     * most significant bit first, 7 bits wide until the reader's table reaches 128, and so on; the
     * end code closes the message and the bits are padded to a byte.
     */
    static byte[] lzw(String text) {
        StringBuilder alphabet = new StringBuilder("\n\r");
        for (char c = 32; c < 127; c++)
            alphabet.append(c);
        Map<String, Integer> dict = new HashMap<>();
        for (int i = 0; i < alphabet.length(); i++)
            dict.put("" + alphabet.charAt(i), i);
        List<Integer> codes = new ArrayList<>();
        int next = 99;
        String w = "";
        for (char c : text.toCharArray()) {
            if (dict.containsKey(w + c)) {
                w = w + c;
            } else {
                codes.add(dict.get(w));
                dict.put(w + c, next++);
                w = "" + c;
            }
        }
        codes.add(dict.get(w));
        codes.add(98);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        long bits = 0;
        int count = 0;
        for (int i = 0; i < codes.size(); i++) {
            int width = i == 0 ? 7 : Math.max(7, 32 - Integer.numberOfLeadingZeros(99 + i - 1));
            bits = bits << width | codes.get(i);
            count += width;
            while (count >= 8) {
                out.write((int) (bits >>> (count - 8)) & 0xff);
                count -= 8;
            }
        }
        if (count > 0)
            out.write((int) (bits << (8 - count)) & 0xff);
        return out.toByteArray();
    }

    private ScriptPlayer play(String path) throws Exception {
        Map<String, Class> registry = new HashMap<>();
        registry.put("Hall", GameConnectionTest.Hall.class);
        return new ScriptPlayer("http://127.0.0.1:" + server.getAddress().getPort() + path, registry,
                new SceneContext(), GameConnectionTest.recorder(ScriptPlayer.ScriptListener.class, calls));
    }

    private static void updateUntil(ScriptPlayer player, BooleanSupplier done) throws Exception {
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
        assertTrue(player.getScene() instanceof GameConnectionTest.Hall);
        // The actor's line waits for the replay clock to reach 1.5 s.
        for (int i = 0; i < 20; i++)
            player.update(0);
        assertNull(player.getScene().getActorById(0));
        player.update(1.0f);
        player.update(0.6f);
        updateUntil(player, () -> player.getScene().getActorById(0) != null);
        assertEquals("GM1", player.getScene().getActorById(0).key);
        player.dispose();
        assertNull(player.getScene());
    }

    @Test
    public void plainAndLzwRecordsPlayIntoAScene() throws Exception {
        files.put("/r/game.log", RECORD.getBytes(StandardCharsets.ISO_8859_1));
        files.put("/r/game.clog", lzw(RECORD));
        playsIntoAScene("/r/game.log");
        playsIntoAScene("/r/game.clog");
        assertTrue(calls.isEmpty());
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
        files.put("/r/bad.log", "scene 1 Hall\r\nwarp 0\r\ninit_move 0 x\r\n".getBytes(StandardCharsets.ISO_8859_1));
        ScriptPlayer bad = play("/r/bad.log");
        updateUntil(bad, () -> !calls.isEmpty());
        assertEquals("onScriptError[Hall, java.lang.Exception: unknown note-type: warp]", calls.get(0));
        for (int i = 0; i < 10; i++)
            bad.update(0);
        assertEquals(1, calls.size());
    }
}
