/*
 * Drives the lobby scene that the GameRouter stage builds, starting from a HallPlayer actor named
 * alice. The tests check which commands its buttons send and how it reacts to server answers fed
 * in as notes. answer delivers one note and runs a frame. prompt waits for the Android room-number
 * dialog, reads its message, types into its first EditText, presses its first button and runs two
 * frames. The tests read the commands from sent in the order they were sent.
 */
package app.track;

import static app.TestSupport.MOVE;
import static app.TestSupport.click;
import static app.TestSupport.find;
import static app.TestSupport.frame;
import static app.TestSupport.idle;
import static app.TestSupport.label;
import static app.TestSupport.loadAssets;
import static app.TestSupport.stage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import app.control.MapView;
import app.update.GameRouter;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The lobby ("HallScene") as the connection builds it, fed the server's answers as notes. */
@RunWith(RobolectricTestRunner.class)
public class LobbyTest {
    private Activity activity;
    private final List<String> sent = new ArrayList<>();
    private b.a.a.q.a.h stage;

    @Before
    public void hall() throws Exception {
        activity = loadAssets();
        stage = stage(GameRouter.class, sent);
        MapView scene = (MapView) stage.w().childList().get(0);
        scene.handleNote("init_move 0 " + MOVE);
        scene.handleNote("init_show 0 HallPlayer|S:alice");
    }

    private void answer(String note) throws Exception {
        ((MapView) stage.w().childList().get(0)).handleNote(note);
        frame(stage, 0.016f);
    }

    /** The room number prompt: its message, and the number typed and submitted. */
    private String prompt(String typed) {
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View content = dialog.getWindow().getDecorView();
        String message = null;
        // Only an exact TextView counts as the message, because EditText and Button are TextView
        // subclasses and would overwrite it; the last plain one found wins.
        for (TextView view : find(content, TextView.class))
            if (view.getClass() == TextView.class)
                message = view.getText().toString();
        find(content, EditText.class).get(0).setText(typed);
        find(content, Button.class).get(0).performClick();
        idle();
        frame(stage, 0.016f);
        frame(stage, 0.016f);
        return message;
    }

    @Test
    public void createdRoomShowsItsNumberCopiesItAndExits() throws Exception {
        click(stage, "创建房间");
        assertEquals("[create_room]", sent.toString());
        answer("sync_show 0 room_created|I:123456|F:1800");
        assertNull(label(stage.w(), "创建房间"));
        click(stage, "复制房间号");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("123456", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The number is shown in two groups of three, 123 456, while the clipboard gets the plain
        // 123456.
        assertNotNull(label(stage.w(), "123 456"));

        click(stage, "退出");
        frame(stage, 0.016f);
        // Leaving a created room sends cancel_room with that room's number as the second command.
        assertEquals("cancel_room|I:123456", sent.get(1));
        assertNotNull(label(stage.w(), "创建房间"));

        // Unanswered for its 180 s, the number goes away without a command.
        answer("sync_show 0 room_created|I:654321|F:1800");
        frame(stage, 180f);
        assertNull(label(stage.w(), "654 321"));
        assertNotNull(label(stage.w(), "创建房间"));
        assertEquals(2, sent.size());
    }

    @Test
    public void roomNumberMustHaveSixDigitsAndAnUnknownOneAsksAgain() throws Exception {
        click(stage, "加入房间");
        // A five-digit entry is refused: the prompt comes back with the six-digit rule as its
        // message, and no join_room is sent.
        assertEquals("请输入房间号", prompt("12345"));
        assertEquals("房间号为6位数字", prompt("12345"));
        // Cancelled after a refused number, the prompt closes for good and the lobby goes on.
        idle();
        ShadowDialog.getLatestDialog().cancel();
        // Ten rounds of idle and frame let the cancellation reach the scene before the dialog is
        // checked as closed.
        for (int i = 0; i < 10; i++) {
            idle();
            frame(stage, 0.016f);
        }
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        click(stage, "加入房间");
        assertEquals("请输入房间号", prompt("654321"));
        // Only the six-digit entry reached the server; both refused attempts sent nothing.
        assertEquals("[join_room|I:654321]", sent.toString());

        answer("sync_show 0 room_not_found|I:654321");
        idle();
        // After room_not_found the prompt reopens with the number typed last still in its field.
        EditText typed = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).get(0);
        assertEquals("654321", typed.getText().toString());
        // An empty entry closes the prompt and sends nothing.
        assertEquals("未找到房间号", prompt(""));
        frame(stage, 0.016f);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, sent.size());
    }

    @Test
    public void lobbyButtonsAndAnswers() throws Exception {
        click(stage, "随机配对");
        answer("sync_show 0 random_waiting");
        // Once random_waiting arrives, the button carries the waiting label; the list checked
        // below holds only random_match and practice, so clicking it here sends nothing.
        click(stage, "随机配对(等待中)");
        click(stage, "新手练习");
        answer("sync_show 0 practice_full");
        assertNotNull(label(stage.w(), "新手练习(已满)"));
        // A single 10 s frame is enough for the full mark to clear and the label to go back to
        // plain.
        frame(stage, 10f);
        assertNotNull(label(stage.w(), "新手练习"));
        assertEquals("[random_match, practice]", sent.toString());

        // Two friends with the values 0 and -1 give a count of one on the friends label.
        answer("sync_show 0 friends|S*amy\\bob\\|I*0\\-1\\");
        assertNotNull(label(stage.w(), "在线好友:1"));
        answer("sync_show 0 invite|S:invited_by|S:amy");
        click(stage, "有人邀战");
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aGameMasterGetsTheKeypadAndTheReplayPrompt() throws Exception {
        // A fresh stage lets the hall player be GM1; the new stage records into the same sent
        // list, which is still empty.
        stage = stage(GameRouter.class, sent);
        answer("init_move 0 " + MOVE);
        answer("init_show 0 HallPlayer|S:GM1");
        // GM1 gets no create-room button; the digit keys and Enter Room send join_room with the
        // typed 12.
        assertNull(label(stage.w(), "创建房间"));
        click(stage, "1");
        click(stage, "2");
        click(stage, "Enter Room");
        click(stage, "Replay Video");
        assertEquals("请输入战局记录文件名", prompt("game1.clog"));
        assertEquals("[join_room|I:12, load_replay|S:game1.clog]", sent.toString());

        answer("sync_show 0 replay_not_found");
        // After replay_not_found the prompt reopens with a retry message, and the next file name
        // is sent as the third command.
        assertEquals("未找到战局记录文件，请重新输入", prompt("game2.clog"));
        assertEquals("load_replay|S:game2.clog", sent.get(2));
    }
}
