/*
 * Checks a resource folder's manifest, its pruning against a server list, and the address a size
 * check requests. Each test writes its files into a fresh temporary folder through `write` and
 * builds a `ResourceDir` over that root. Expected digests come from `md5`, so the manifest lines
 * read "path:hex-digest". The last test runs `UrlSizeChecker` against a loopback HTTP server that
 * records each request's method and raw path.
 */
package app.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ResourceDirTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static String md5(String text) throws Exception {
        // The digest is made from the text's UTF-8 bytes, the same bytes `write` puts on disk, so
        // both hashes agree.
        byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        // A positive `BigInteger` printed with `%032x` keeps leading zeros, giving 32 lowercase
        // hex digits.
        return String.format("%032x", new BigInteger(1, d));
    }

    private File write(String name, String text) throws Exception {
        File f = new File(tmp.getRoot(), name);
        // Creates the folders a nested name such as "a/c.txt" needs before the write.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    @Test
    public void manifestListsEveryFileSortedWithItsMd5() throws Exception {
        write("b.png", "two");
        write("a/c.txt", "one");
        // Entries are sorted by path with '/' separators ("a/c.txt" before "b.png") and joined by
        // "\n", with no trailing newline.
        assertEquals("a/c.txt:" + md5("one") + "\nb.png:" + md5("two"),
                new ResourceDir(tmp.getRoot()).listEntries());
    }

    @Test
    public void pruneKeepsMissingAndChangedFilesAndDeletesTheChanged() throws Exception {
        write("same.png", "same");
        File changed = write("maps/changed.bmp", "old");
        File packed = write("packed.dat", "unpacked");
        File unlisted = write("other.txt", "mine");
        // `same.png` is listed with an uppercase digest yet counts as present. `packed.dat` is
        // satisfied by a ".gzip" entry that carries the unpacked content's digest. Only the
        // changed and absent files come back, in list order.
        String[] missing = new ResourceDir(tmp.getRoot()).pruneFiles(new String[] {
                "same.png:" + md5("same").toUpperCase(),
                "maps/changed.bmp:" + md5("new"),
                "packed.dat.gzip:" + md5("unpacked"),
                "new.png:" + md5("x")});
        assertArrayEquals(new String[] {"maps/changed.bmp", "new.png"}, missing);
        assertFalse(changed.exists());
        assertTrue(packed.exists());
        assertTrue(unlisted.exists());
    }

    @Test
    public void theSizeCheckAsksForTheUrlTheDownloadGets() throws Exception {
        List<String> asked = new ArrayList<>();
        // Port 0 lets the system pick a free port, which the checker's URL reads back.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            asked.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawPath());
            // Length -1 sends the 200 with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            new UrlSizeChecker("http://127.0.0.1:" + server.getAddress().getPort() + "/res", new String[] {"maps/a b.bmp"}).run();
        } finally {
            server.stop(0);
        }
        // ResourceDownloader's GET form: the folder's '/' kept, the space as %20.
        assertEquals("[HEAD /res/maps/a%20b.bmp]", asked.toString());
    }
}
