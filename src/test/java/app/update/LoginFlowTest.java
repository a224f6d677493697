/*
 * Runs LoginFlow against a StandInServer that is started once for the whole class. Its PKCS12
 * trust store is set in the JVM's SSL properties, so the sign-in connection accepts its
 * certificate. provider builds a LoginHandle.Provider whose dialogs are confirmed at once with the
 * next scripted password. It records each dialog's prefilled account and password in shown and
 * keeps saved credentials in the saved field. pollUntilDone polls every 20 ms for up to 20 s until
 * poll returns nonzero.
 */
package app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import app.duel.Credentials;
import app.duel.LoginHandle;
import app.duel.ServerInfo;
import standin.StandInServer;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class LoginFlowTest {
    private static StandInServer server;
    private static int port;
    private final List<String> shown = new ArrayList<>();
    private Credentials saved = new Credentials("alice", "");

    /**
     * The stand-in's sign-in (accounts: alice secret1), with the JVM's one stand-in certificate
     * trusted through the trust-store setting, as the launcher's test does.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        // The directory name includes the process id, so JVMs running at the same time keep
        // separate files.
        File dir = new File(System.getProperty("java.io.tmpdir"), "standin-" + ProcessHandle.current().pid());
        dir.mkdirs();
        server = new StandInServer(new File("stubs/standin/accounts.txt"), new File("stubs/standin/lobby.script"),
                new File("src/main/assets/guides"));
        File trust = server.start(dir, 0, 0);
        // The properties must be set before the first TLS connection, because the JDK's default
        // SSL context reads them when it is first built.
        System.setProperty("javax.net.ssl.trustStore", trust.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", StandInServer.STOREPASS);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        port = server.authPort();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** A dialog that the user at once confirms with the next of the given passwords. */
    private LoginHandle.Provider provider(int port, String... passwords) {
        return new LoginHandle.Provider() {
            int next = 0;

            @Override
            public LoginHandle createLogin(String account, String password) {
                shown.add(account + "/" + password);
                // Each dialog takes the next password in order: "wrong" for the first dialog and
                // "secret1" for the second in the refusal test.
                final String typedPassword = passwords[next++];
                return new LoginHandle() {
                    public boolean isConfirmed() { return true; }
                    // The account is always alice, whatever the dialog was prefilled with.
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
        // A result of 0 means the flow is still running; at the deadline the loop stops and
        // returns that 0.
        while ((result = flow.poll()) == 0 && System.currentTimeMillis() < end)
            Thread.sleep(20);
        return result;
    }

    @Test
    public void refusedSignInAsksAgainThenYieldsTheToken() throws Exception {
        LoginFlow flow = new LoginFlow(provider(port, "wrong", "secret1"));
        flow.reset();
        // A result of 1 comes with a code and state 0 after the second, accepted password.
        assertEquals(1, pollUntilDone(flow));
        assertNotNull(flow.getCode());
        assertEquals(0, flow.getState());
        // The first dialog is filled from the saved credentials, the second with what was typed.
        assertEquals(List.of("alice/", "alice/wrong"), shown);
        // The accepted password went through saveCredentials and replaced the empty one the flow
        // started with.
        assertEquals("secret1", saved.password);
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
        // A dialog that is not confirmed ends the flow on the first poll, with -1 and no code.
        assertEquals(-1, flow.poll());
        assertNull(flow.getCode());

        int closedPort;
        // Binding port 0 and closing the socket right away gives a local port that is most likely
        // no longer listening.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        LoginFlow failing = new LoginFlow(provider(closedPort, "secret1"));
        failing.reset();
        try {
            pollUntilDone(failing);
            // Reaching this line means polling ended without the IOException the refused
            // connection should cause.
            throw new AssertionError("no IOException");
        } catch (IOException expected) {
            // After the failed connection the flow's state is 0.
            assertEquals(0, failing.getState());
        }
    }
}
