/*
 * Starts a child JVM running standin.StandInServer on this test's class path and reads its first
 * output line as space-separated key=value fields. From those fields the constructor sets the
 * JVM-wide trust-store properties and writes the auth and game ports into test-server-info.txt in
 * the app's external files directory. Every later output line is kept in log and echoed by a
 * daemon thread, and said searches those lines. close shuts the child's standard input before
 * destroying the process, while destroy only destroys it.
 */
package app;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.robolectric.RuntimeEnvironment;

/**
 * The stand-in servers (stubs/standin) as a child process on free ports, trusted through the JVM's
 * trust-store setting, the app pointed at them through test-server-info.txt, as a run does.
 */
public final class StandIn implements AutoCloseable {
    /** What the stand-in printed after its first line. */
    public final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    private final Process server;

    public StandIn(String accounts, String script, String files) throws IOException {
        // One certificate a JVM: the program sets up its TLS once.
        File dir = new File(System.getProperty("java.io.tmpdir"), "standin-" + ProcessHandle.current().pid());
        String java = new File(System.getProperty("java.home"), "bin/java").getPath();
        // Standard error is merged into the same stream, so an early error message becomes the
        // first line and ends up in the exception below.
        server = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "standin.StandInServer",
                "accounts=" + accounts, "script=" + script, "files=" + files, "dir=" + dir, "watch-stdin=true")
                .redirectErrorStream(true).start();
        final BufferedReader out = new BufferedReader(
                new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
        // Blocks until the child prints a line; null means its output closed before any line was
        // printed.
        String first = out.readLine();
        if (first == null || !first.startsWith("standin "))
            throw new IOException("stand-in did not start: " + first);
        String[] fields = first.split(" ");
        // Draining the pipe keeps the child from stalling once the pipe's buffer is full; as a
        // daemon thread it does not keep the test JVM alive.
        Thread relay = new Thread(() -> {
            try {
                for (String line = out.readLine(); line != null; line = out.readLine()) {
                    log.add(line);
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

    /**
     * The first field that starts with "key=" wins; a key that is missing throws, naming the key.
     */
    private static String value(String[] fields, String key) {
        for (String field : fields)
            if (field.startsWith(key + "="))
                return field.substring(key.length() + 1);
        throw new IllegalArgumentException(key);
    }

    /** Whether a line the stand-in printed holds the text. */
    public boolean said(String text) {
        // Iterating a Collections.synchronizedList needs its own lock, because the relay thread
        // may add lines at the same time.
        synchronized (log) {
            for (String line : log)
                if (line.contains(text))
                    return true;
        }
        return false;
    }

    /** Ends the process, as a server that goes away. */
    public void destroy() {
        server.destroy();
    }

    @Override
    public void close() {
        try {
            server.getOutputStream().close();
        } catch (IOException ignored) {
        }
        server.destroy();
    }
}
