// Stand-in for the game's servers, which cannot be had: one plain process on loopback for runs and
// tests on this machine. It is not the real servers and holds none of their rules.
// - Sign-in: HTTPS POST /j_login_method, form j_username/j_password (form-encoded, as HttpLogin
//   sends them), checked against the accounts file (one "account password" a line, # comments):
//   200 with a token, or 403. Its certificate is made at start with the JDK's keytool (SAN
//   ip:127.0.0.1, dns:localhost) into a key store and a trust store in the given folder (one
//   already there is kept); a client trusts it through javax.net.ssl.trustStore.
// - Files (on the game port): HEAD and GET of the files folder, with Content-Length.
// - The game's server (on the game port): POST /game, the chunked session HttpLogSession opens
//   (README, "Line format"). A known token (or the JSESSIONID handed out for it) is answered 200,
//   body "TXT" then the script's lines; an unknown one gets need_login. Script lines: "#" a
//   comment, "> cmd" holds until the client sends the command cmd, "---" ends the part played
//   on one connection (the n-th connect of a session plays part n; the last part repeats),
//   "$FILES" stands for the files URL; any other line is sent as it is. After its part the
//   session stays open until the client ends it. Every line the client sends is logged.
// Usage: java standin.StandInServer accounts=FILE script=FILE files=DIR [dir=DIR] [auth=PORT]
//   [game=PORT] [watch-stdin=true]; port 0 (the default) takes a free port. The first line out is
//   "standin auth=PORT game=PORT truststore=FILE storepass=PASS"; with watch-stdin it exits when
//   its input ends.
package standin;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
    public static final String STOREPASS = "standin";
    private static final String END = "\u0000end";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Map<String, String> accounts = new HashMap<>();
    private final List<List<String>> parts = new ArrayList<>();
    private final File files;
    /** token or session id -> account */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** session id -> connections made so far */
    private final Map<String, Integer> connects = new ConcurrentHashMap<>();
    private HttpsServer auth;
    private ServerSocket game;

    public StandInServer(File accountsFile, File scriptFile, File files) throws IOException {
        for (String line : Files.readAllLines(accountsFile.toPath(), StandardCharsets.UTF_8)) {
            String[] words = line.trim().split("\\s+");
            if (words.length == 2 && !words[0].startsWith("#"))
                accounts.put(words[0], words[1]);
        }
        List<String> part = new ArrayList<>();
        parts.add(part);
        for (String line : Files.readAllLines(scriptFile.toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().equals("---"))
                parts.add(part = new ArrayList<>());
            else if (!line.trim().isEmpty() && !line.trim().startsWith("#"))
                part.add(line.trim());
        }
        this.files = files.getCanonicalFile();
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> opts = new HashMap<>();
        for (String arg : args)
            opts.put(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
        File dir = opts.containsKey("dir") ? new File(opts.get("dir"))
                : Files.createTempDirectory("standin").toFile();
        dir.mkdirs();
        StandInServer server = new StandInServer(new File(opts.get("accounts")), new File(opts.get("script")),
                new File(opts.get("files")));
        File trust = server.start(dir, Integer.parseInt(opts.getOrDefault("auth", "0")),
                Integer.parseInt(opts.getOrDefault("game", "0")));
        System.out.println("standin auth=" + server.auth.getAddress().getPort() + " game="
                + server.game.getLocalPort() + " truststore=" + trust + " storepass=" + STOREPASS);
        System.out.flush();
        if ("true".equals(opts.get("watch-stdin"))) {
            while (System.in.read() != -1) {
            }
            System.exit(0);
        }
    }

    /**
     * Makes the certificate (kept from an earlier start in the same folder), opens both ports;
     * returns the trust store file.
     */
    public File start(File dir, int authPort, int gamePort) throws Exception {
        File key = new File(dir, "standin-key.p12");
        File cer = new File(dir, "standin.cer");
        File trust = new File(dir, "standin-trust.p12");
        if (!key.exists() || !trust.exists())
            makeCertificate(key, cer, trust);

        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(key)) {
            store.load(in, STOREPASS.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, STOREPASS.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        InetAddress loopback = InetAddress.getLoopbackAddress();
        auth = HttpsServer.create(new InetSocketAddress(loopback, authPort), 0);
        auth.setHttpsConfigurator(new HttpsConfigurator(ssl));
        auth.createContext("/j_login_method", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(body, StandardCharsets.ISO_8859_1).split("&"))
                if (pair.indexOf('=') > 0)
                    form.put(pair.substring(0, pair.indexOf('=')),
                            URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), StandardCharsets.UTF_8));
            String account = form.get("j_username");
            String password = accounts.get(account);
            boolean ok = "POST".equals(exchange.getRequestMethod()) && password != null
                    && password.equals(form.get("j_password"));
            String answer = ok ? newId() : "refused";
            if (ok)
                tokens.put(answer, account);
            log("sign-in " + account + (ok ? ": token" : ": refused"));
            byte[] out = answer.getBytes(StandardCharsets.ISO_8859_1);
            exchange.sendResponseHeaders(ok ? 200 : 403, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        auth.start();

        game = new ServerSocket(gamePort, 50, loopback);
        Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    Socket socket = game.accept();
                    new Thread(() -> serve(socket)).start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "standin-game");
        acceptor.setDaemon(true);
        acceptor.start();
        return trust;
    }

    public int authPort() {
        return auth.getAddress().getPort();
    }

    public void stop() {
        auth.stop(0);
        try {
            game.close();
        } catch (IOException ignored) {
        }
    }

    private static void makeCertificate(File key, File cer, File trust) throws IOException, InterruptedException {
        key.delete();
        cer.delete();
        trust.delete();
        keytool("-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "7",
                "-dname", "CN=localhost", "-ext", "san=ip:127.0.0.1,dns:localhost", "-keystore", key.getPath(),
                "-storetype", "PKCS12", "-storepass", STOREPASS, "-keypass", STOREPASS);
        keytool("-exportcert", "-alias", "standin", "-keystore", key.getPath(), "-storepass", STOREPASS, "-rfc",
                "-file", cer.getPath());
        keytool("-importcert", "-noprompt", "-alias", "standin", "-file", cer.getPath(), "-keystore",
                trust.getPath(), "-storetype", "PKCS12", "-storepass", STOREPASS);
    }

    private static void keytool(String... args) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>();
        command.add(new File(System.getProperty("java.home"), "bin/keytool").getPath());
        for (String arg : args)
            command.add(arg);
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0)
            throw new IOException("keytool " + args[0] + ": " + out);
    }

    private static String newId() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes)
            sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }

    private static synchronized void log(String line) {
        System.out.println("standin: " + line);
        System.out.flush();
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            String[] request = readLine(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in))
                if (line.indexOf(':') > 0)
                    headers.put(line.substring(0, line.indexOf(':')).trim().toLowerCase(),
                            line.substring(line.indexOf(':') + 1).trim());
            if (request.length < 2)
                return;
            if ("POST".equals(request[0]) && "/game".equals(request[1]))
                session(headers, in, out);
            else if ("GET".equals(request[0]) || "HEAD".equals(request[0]))
                file(request[1], "HEAD".equals(request[0]), out);
            else
                out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
                        .getBytes(StandardCharsets.ISO_8859_1));
        } catch (IOException e) {
            log("connection: " + e);
        }
    }

    private void file(String target, boolean head, OutputStream out) throws IOException {
        String path = target.indexOf('?') >= 0 ? target.substring(0, target.indexOf('?')) : target;
        File file = new File(files, URLDecoder.decode(path, StandardCharsets.UTF_8)).getCanonicalFile();
        boolean found = file.isFile() && file.getPath().startsWith(files.getPath() + File.separator);
        log("file " + (head ? "HEAD " : "GET ") + path + (found ? "" : ": not found"));
        if (!found) {
            out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
                    .getBytes(StandardCharsets.ISO_8859_1));
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n")
                .getBytes(StandardCharsets.ISO_8859_1));
        if (!head)
            out.write(body);
        out.flush();
    }

    private void session(Map<String, String> headers, InputStream in, OutputStream out) throws IOException {
        String cookie = headers.getOrDefault("cookie", "");
        String value = cookie.substring(cookie.indexOf('=') + 1).trim();
        String id;
        if (cookie.startsWith("APP_AUTHE_TOKEN=") && tokens.containsKey(URLDecoder.decode(value, StandardCharsets.UTF_8))) {
            id = newId();
            tokens.put(id, tokens.remove(URLDecoder.decode(value, StandardCharsets.UTF_8)));
        } else if (cookie.startsWith("JSESSIONID=") && tokens.containsKey(value) && connects.containsKey(value))
            id = value;
        else
            id = null;
        out.write(("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n"
                + (id == null ? "" : "Set-Cookie: JSESSIONID=" + id + "; Path=/\r\n") + "\r\n")
                .getBytes(StandardCharsets.ISO_8859_1));
        chunk(out, "TXT");
        if (id == null) {
            log("game: unknown " + cookie + ": need_login");
            chunk(out, "need_login\r\n");
            out.write("0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            return;
        }
        int connect = connects.merge(id, 1, Integer::sum) - 1;
        log("game: " + tokens.get(id) + " connected (" + (connect + 1) + "), resources "
                + headers.getOrDefault("game-resources-md5", "none"));
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> readLines(in, received), "standin-client");
        reader.setDaemon(true);
        reader.start();
        String files = "http://127.0.0.1:" + game.getLocalPort();
        try {
            for (String line : parts.get(Math.min(connect, parts.size() - 1))) {
                if (line.startsWith(">")) {
                    String wanted = line.substring(1).trim();
                    log("game: holding for " + wanted);
                    while (true) {
                        String got = received.take();
                        if (got == END)
                            return;
                        if (got.equals(wanted) || got.startsWith(wanted + "|") || got.startsWith(wanted + " "))
                            break;
                    }
                    continue;
                }
                String sent = line.replace("$FILES", files);
                chunk(out, sent + "\r\n");
                log("game > " + sent);
            }
            while (received.take() != END) {
            }
        } catch (InterruptedException e) {
            return;
        }
        out.write("0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
        log("game: " + tokens.get(id) + " ended");
    }

    /** Reads the chunked request body, logging each line; END when it ends. */
    private static void readLines(InputStream in, BlockingQueue<String> received) {
        StringBuilder text = new StringBuilder();
        try {
            while (true) {
                int size = Integer.parseInt(readLine(in).trim(), 16);
                if (size == 0)
                    break;
                byte[] data = in.readNBytes(size);
                if (data.length < size)
                    break;
                readLine(in);
                text.append(new String(data, StandardCharsets.ISO_8859_1));
                for (int at = text.indexOf("\r\n"); at >= 0; at = text.indexOf("\r\n")) {
                    String line = text.substring(0, at);
                    text.delete(0, at + 2);
                    log("game < " + line);
                    received.add(line);
                }
            }
        } catch (IOException | NumberFormatException e) {
            log("game: client read: " + e);
        }
        received.add(END);
    }

    private static void chunk(OutputStream out, String text) throws IOException {
        byte[] data = text.getBytes(StandardCharsets.ISO_8859_1);
        out.write((Integer.toHexString(data.length) + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(data);
        out.write("\r\n".getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n')
            if (c != '\r')
                line.write(c);
        if (c == -1 && line.size() == 0)
            throw new IOException("connection closed");
        return line.toString(StandardCharsets.ISO_8859_1);
    }
}
