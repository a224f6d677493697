package app.duel;

import com.badlogic.gdx.graphics.g2d.Batch;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The README's start command (not a test: surefire runs it only when named with -Dtest): the
 * stand-in servers, then the launcher for start.frames frames, signing in with start.account and
 * start.password when the sign-in dialog shows, then the last frame saved as start.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class StartRun {
    @Test
    public void run() throws Exception {
        int frames = Integer.getInteger("start.frames", 300);
        String account = System.getProperty("start.account", "alice");
        String password = System.getProperty("start.password", "secret1");
        File png = new File(System.getProperty("start.png", "target/start-frame.png"));
        try (Launch launch = new Launch(
                System.getProperty("start.accounts", "stubs/standin/accounts.txt"),
                System.getProperty("start.script", "stubs/standin/lobby.script"),
                System.getProperty("start.files", "src/main/assets/guides"))) {
            launch.start();
            for (int frame = 0; frame < frames; frame++) {
                if (launch.signIn(account, password))
                    System.out.println("start: signing in as " + account);
                launch.frame();
            }
            png.getAbsoluteFile().getParentFile().mkdirs();
            Batch.saveFrame(png);
            System.out.println("start: " + frames + " frames, scene " + launch.scene() + ", last frame saved as "
                    + png);
        }
    }
}
