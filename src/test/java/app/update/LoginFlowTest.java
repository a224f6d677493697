package app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.duel.Credentials;
import app.duel.LoginHandle;
import app.duel.ServerInfo;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LoginFlowTest {
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static SSLContext serverSsl;
    private static SSLSocketFactory previousFactory;
    private HttpsServer server;
    private final List<String> typed = new ArrayList<>();
    private final List<String> shown = new ArrayList<>();
    private Credentials saved = new Credentials("alice", "");

    /**
     * A certificate for loopback that the JVM trusts through its trust-store setting (read when
     * HttpLogin first sets up TLS) and, should that have happened already, through the default
     * factory.
     */
    @BeforeClass
    public static void makeCertificate() throws Exception {
        File store = new File(tmp.getRoot(), "login.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "login", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=127.0.0.1",
                "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", store.getPath(),
                "-storepass", "secret", "-keypass", "secret").start();
        assertEquals(0, keytool.waitFor());
        System.setProperty("javax.net.ssl.trustStore", store.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "secret");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            ks.load(in, "secret".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "secret".toCharArray());
        serverSsl = SSLContext.getInstance("TLS");
        serverSsl.init(kmf.getKeyManagers(), null, null);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        SSLContext clientSsl = SSLContext.getInstance("TLS");
        clientSsl.init(null, tmf.getTrustManagers(), null);
        previousFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(clientSsl.getSocketFactory());
    }

    @AfterClass
    public static void forgetCertificate() {
        HttpsURLConnection.setDefaultSSLSocketFactory(previousFactory);
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
        System.clearProperty("javax.net.ssl.trustStoreType");
    }

    /** The sign-in server: alice with the password "right" gets a token, anything else a 403. */
    @Before
    public void startServer() throws Exception {
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverSsl));
        server.createContext("/j_login_method", exchange -> {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            String user = null, password = null;
            for (String pair : form.split("&")) {
                String[] kv = pair.split("=", 2);
                String value = URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
                if (kv[0].equals("j_username")) user = value;
                if (kv[0].equals("j_password")) password = value;
            }
            typed.add(user + "/" + password);
            byte[] token = "token-1".getBytes(StandardCharsets.ISO_8859_1);
            if ("alice".equals(user) && "right".equals(password)) {
                exchange.sendResponseHeaders(200, token.length);
                exchange.getResponseBody().write(token);
            } else {
                exchange.sendResponseHeaders(403, -1);
            }
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** A dialog that the user at once confirms with the next of the given passwords. */
    private LoginHandle.Provider provider(int port, String... passwords) {
        return new LoginHandle.Provider() {
            int next = 0;

            @Override
            public LoginHandle createLogin(String account, String password) {
                shown.add(account + "/" + password);
                final String typedPassword = passwords[next++];
                return new LoginHandle() {
                    public boolean isConfirmed() { return true; }
                    public String getAccount() { return "alice"; }
                    public String getPassword() { return typedPassword; }
                    public void dismiss3() { }
                    public boolean isActive() { return false; }
                };
            }

            @Override
            public Credentials loadCredentials() {
                return saved;
            }

            @Override
            public void saveCredentials(Credentials credentials) {
                saved = credentials;
            }

            @Override
            public ServerInfo getServerInfo() {
                ServerInfo info = new ServerInfo();
                info.authHost = "127.0.0.1";
                info.authPort = port;
                return info;
            }
        };
    }

    private static int pollUntilDone(LoginFlow flow) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        int result;
        while ((result = flow.poll()) == 0 && System.currentTimeMillis() < end)
            Thread.sleep(20);
        return result;
    }

    @Test
    public void refusedSignInAsksAgainThenYieldsTheToken() throws Exception {
        LoginFlow flow = new LoginFlow(provider(server.getAddress().getPort(), "wrong", "right"));
        flow.reset();
        assertEquals(1, pollUntilDone(flow));
        assertEquals("token-1", flow.getCode());
        assertEquals(0, flow.getState());
        // The first dialog is filled from the saved credentials, the second with what was typed.
        assertEquals(List.of("alice/", "alice/wrong"), shown);
        assertEquals(List.of("alice/wrong", "alice/right"), typed);
        assertEquals("right", saved.password);
    }

    @Test
    public void dismissedDialogEndsTheFlowAndUnreachableServerThrows() throws Exception {
        LoginFlow flow = new LoginFlow(new LoginHandle.Provider() {
            public LoginHandle createLogin(String account, String password) {
                return new LoginHandle() {
                    public boolean isConfirmed() { return false; }
                    public String getAccount() { return account; }
                    public String getPassword() { return password; }
                    public void dismiss3() { }
                    public boolean isActive() { return false; }
                };
            }
            public Credentials loadCredentials() { return saved; }
            public void saveCredentials(Credentials credentials) { }
            public ServerInfo getServerInfo() { return null; }
        });
        flow.reset();
        assertEquals(-1, flow.poll());
        assertNull(flow.getCode());

        int closedPort;
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        LoginFlow failing = new LoginFlow(provider(closedPort, "right"));
        failing.reset();
        try {
            pollUntilDone(failing);
            throw new AssertionError("no IOException");
        } catch (IOException expected) {
            assertEquals(0, failing.getState());
        }
    }
}
