/*
 * Runs the whole app under Robolectric on a 1280 by 720 landscape screen through Launch, which
 * starts the servers from the accounts and script files and steps the app one 16 ms frame at a
 * time. Each loop answers a sign-in dialog whenever a new one shows. It stops after 600 frames or
 * once the connection's scene is a GameRouter. Each test then checks the server's log for the
 * lines it expects.
 */
package app.duel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.update.GameRouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class GameActivityTest {
    private static final String ACCOUNTS = "stubs/standin/accounts.txt";
    private static final String SCRIPT = "stubs/standin/lobby.script";
    private static final String FILES = "src/main/assets/guides";

    @Test
    public void signsInAndReachesTheLobbyThenTheSavedPasswordComesBack() throws Exception {
        try (Launch launch = new Launch(ACCOUNTS, SCRIPT, FILES)) {
            launch.start();
            // signIn returns false on frames with no unanswered dialog, so calling it every frame
            // answers each dialog exactly once.
            for (int frame = 0; frame < 600 && !(launch.scene() instanceof GameRouter); frame++) {
                launch.signIn("alice", "secret1");
                launch.frame();
            }
            assertTrue(launch.scene() instanceof GameRouter);
            assertTrue(launch.serverSaid("sign-in alice: token"));

            // Quit and start again in the same app data: the dialog shows the saved password.
            launch.start();
            // Cleared so that the assertion below sees only what the second start's dialog showed.
            launch.shown = null;
            for (int frame = 0; frame < 600 && !(launch.scene() instanceof GameRouter); frame++) {
                // Passing null keeps the password field as it was filled, so this sign-in succeeds
                // only if the saved password was put back.
                launch.signIn("alice", null);
                launch.frame();
            }
            assertEquals("alice secret1", launch.shown);
            assertTrue(launch.scene() instanceof GameRouter);
            assertFalse(launch.serverSaid("sign-in alice: refused"));
        }
    }

    @Test
    public void wrongPasswordIsRefusedAndAskedAgain() throws Exception {
        try (Launch launch = new Launch(ACCOUNTS, SCRIPT, FILES)) {
            launch.start();
            int answered = 0;
            // Counting answered dialogs shows that the dialog comes back after the wrong password
            // is refused.
            for (int frame = 0; frame < 600 && answered < 2; frame++) {
                if (launch.signIn("alice", "wrong"))
                    answered++;
                launch.frame();
            }
            assertTrue(launch.serverSaid("sign-in alice: refused"));
            assertEquals(2, answered);
            // A refused account never reaches the game server.
            assertFalse(launch.serverSaid("game: alice connected"));
        }
    }
}
