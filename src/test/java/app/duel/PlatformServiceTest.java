/*
 * Checks PlatformService's Android side: server info read from files, saved credentials, and the
 * dialogs for sign-in, text prompts, confirmation, and friends and invites. Each dialog is shown
 * on the UI looper and answered by clicking its views. Its result reaches the handle or listener
 * only after frame runs the game thread's queued runnables. So tests idle, click, idle again, and
 * only then call frame. Assets resolve under a fresh temporary folder, which tearDown points back
 * at src/main/assets.
 */
package app.duel;

import static app.TestSupport.find;
import static app.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.invite.InviteType;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.backends.android.AndroidApplication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlatformServiceTest {
    @Rule
    public TemporaryFolder assets = new TemporaryFolder();

    private Activity activity;
    private PlatformService platform;

    @Before
    public void setUp() {
        // Internal files resolve under the temporary folder, so each test writes the asset files
        // it needs.
        Files.setInternalRoot(assets.getRoot());
        activity = Robolectric.buildActivity(AndroidApplication.class).setup().get();
        platform = new PlatformService(activity, false);
    }

    @After
    public void tearDown() {
        // Restores the real asset root for later tests that read it.
        Files.setInternalRoot(new File("src/main/assets"));
    }

    /** The game's side: what the dialogs posted to the game's thread runs, as once a frame. */
    private static void frame() {
        // The dialogs' answers wait in this queue; until it runs, the handles keep their earlier
        // state.
        b.a.a.f.a.runRunnables();
    }

    private static View content(Dialog dialog) {
        return dialog.getWindow().getDecorView();
    }

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        // ISO-8859-1 writes each char as one byte; the texts written here are ASCII.
        java.nio.file.Files.write(file.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
    }

    @Test
    public void serverInfoFromAssetsUnlessOverridden() throws Exception {
        // The keys are read as written, including AutheHost and AuthePort.
        write(new File(assets.getRoot(), "data/ServerInfo.txt"),
                "AutheHost=auth.example\nAuthePort=8443\nGameHost=game.example\nGamePort=8080\n");
        ServerInfo info = platform.getServerInfo();
        assertEquals("auth.example", info.authHost);
        assertEquals(8443, info.authPort);
        assertEquals("game.example", info.gameHost);
        assertEquals(8080, info.gamePort);

        // A file in the app's external files directory takes precedence over the asset file, and a
        // toast names it once it has been read.
        write(new File(activity.getExternalFilesDir(null), "test-server-info.txt"),
                "AutheHost=127.0.0.1\nAuthePort=9443\nGameHost=127.0.0.1\nGamePort=9080\n");
        info = platform.getServerInfo();
        assertEquals("127.0.0.1", info.authHost);
        assertEquals(9443, info.authPort);
        assertEquals("127.0.0.1", info.gameHost);
        assertEquals(9080, info.gamePort);
        // The toast is posted, so the looper is idled before its text is read.
        idle();
        assertEquals("read test-server-info.txt", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginDialogFilledFromSavedCredentialsAndTyped() {
        // Credentials are saved and loaded back, and the loaded values fill the dialog.
        platform.saveCredentials(new Credentials("alice", "secret"));
        Credentials saved = platform.loadCredentials();
        assertEquals("alice", saved.account);
        LoginHandle login = platform.createLogin(saved.account, saved.password);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<EditText> fields = find(content(dialog), EditText.class);
        assertEquals("alice", fields.get(0).getText().toString());
        assertEquals("secret", fields.get(1).getText().toString());

        fields.get(0).setText("bob");
        fields.get(1).setText("pw2");
        find(content(dialog), Button.class).get(0).performClick();
        idle();
        // Clicking alone does not finish the handle; it stays active until frame delivers the
        // result.
        assertTrue(login.isActive());
        frame();
        assertFalse(login.isActive());
        assertTrue(login.isConfirmed());
        assertEquals("bob", login.getAccount());
        assertEquals("pw2", login.getPassword());
    }

    @Test
    public void dismissedLoginIsNotConfirmed() {
        LoginHandle login = platform.createLogin("alice", "");
        idle();
        List<EditText> fields = find(content(ShadowDialog.getLatestDialog()), EditText.class);
        fields.get(0).setText("mallory");
        // Cancelling discards the typed account, so the handle keeps the account it was created
        // with.
        ShadowDialog.getLatestDialog().cancel();
        idle();
        frame();
        assertFalse(login.isActive());
        assertFalse(login.isConfirmed());
        assertEquals("alice", login.getAccount());
    }

    @Test
    public void textPromptReturnsInput() {
        PromptHandle prompt = platform.createPrompt("", "room number", 6);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = find(content(dialog), EditText.class).get(0);
        // The prompt was created with a limit of 6, so the seventh character is dropped from the
        // field itself.
        input.setText("1234567");
        assertEquals("123456", input.getText().toString());
        find(content(dialog), Button.class).get(0).performClick();
        idle();
        frame();
        assertFalse(prompt.isActive());
        assertTrue(prompt.isConfirmed());
        assertEquals("123456", prompt.getText());
    }

    @Test
    public void confirmAnsweredYesAndNo() {
        Loader yes = platform.createLoader("download?");
        idle();
        // Answering yes leaves the loader showing until frame runs, after which it is confirmed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(yes.isShowing());
        frame();
        assertFalse(yes.isShowing());
        assertTrue(yes.isConfirmed());

        Loader no = platform.createLoader("download?");
        idle();
        // Answering no closes the loader without confirming it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        frame();
        assertFalse(no.isShowing());
        assertFalse(no.isConfirmed());
    }

    @Test
    public void friendsAndInvitesDialogSendsActionsToListener() {
        final List<String> calls = new ArrayList<>();
        PermissionRequester invites = platform.createPermissionRequester(new PermissionRequester.PermissionCallback() {
            public void accept(String n) { calls.add("accept " + n); }
            public void invite(String n) { calls.add("invite " + n); }
            public void refuse(String n) { calls.add("refuse " + n); }
            public void addFriend(String n) { calls.add("addFriend " + n); }
            public void removeFriend(String n) { calls.add("removeFriend " + n); }
        });
        // The friends come with states 2, -1 and 0 and are listed sorted by name, each row giving
        // a name and then that friend's state label.
        invites.setFriends(new String[] {"cid", "amy", "bob"}, new int[] {2, -1, 0});
        invites.showFriends();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView friends = find(find(content(dialog), FriendView.class).get(0), ListView.class).get(0);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < friends.getAdapter().getCount(); i++) {
            View row = friends.getAdapter().getView(i, null, friends);
            for (TextView t : find(row, TextView.class))
                rows.add(t.getText().toString());
        }
        assertEquals(Arrays.asList("amy", "下线", "bob", "空闲", "cid", "作战"), rows);

        // Row 1 is bob after sorting; the positive answer records invite bob, and the negative
        // answer on the same row records removeFriend bob.
        friends.performItemClick(null, 1, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        friends.performItemClick(null, 1, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The button found by its label opens a dialog that asks for a friend's name.
        for (Button b : find(content(dialog), Button.class))
            if (b.getText().toString().equals("添加"))
                b.performClick();
        AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
        // The spaces around dan are trimmed before addFriend receives it.
        find(content(add), EditText.class).get(0).setText(" dan ");
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // eve's invite is clicked at row 0 and accepted; fay's invite, added afterwards, is also
        // clicked at row 0 and refused.
        invites.onInvite(InviteType.invited_by, "eve");
        invites.showBattle();
        idle();
        ListView challenges = find(find(content(dialog), ChallengeView.class).get(0), ListView.class).get(0);
        challenges.performItemClick(null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        invites.onInvite(InviteType.invited_by, "fay");
        idle();
        challenges.performItemClick(null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();

        // Nothing reaches the listener until frame runs; then all five actions arrive in the order
        // they were clicked.
        assertTrue(calls.isEmpty());
        frame();
        assertEquals(Arrays.asList("invite bob", "removeFriend bob", "addFriend dan", "accept eve", "refuse fay"), calls);
        // Closing hides the shared dialog once the looper has idled.
        invites.close();
        idle();
        assertFalse(dialog.isShowing());
    }
}
