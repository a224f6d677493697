package app.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import app.bitmap.Argument;
import app.bitmap.MethodSpec;
import app.command.ReflectionHelper;
import app.control.GameAssets;
import app.control.MapView;
import app.control.MessageFilter;
import app.control.SceneContext;
import app.duel.PlatformService;
import app.update.GameRouter;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The lobby ("HallScene") as the connection builds it, fed the server's answers as notes. */
@RunWith(RobolectricTestRunner.class)
public class LobbyTest {
    public static final String MOVE = "0_0_0_[10,10_20,10]_0_0_0_0_0_0";

    /** What the start fills: the platform, the bundled atlas and font, and a skin of the named fonts and styles. */
    public static Activity loadAssets() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameAssets.game = new PlatformService(activity, false);
        GameAssets.atlas = new TextureAtlas(b.a.a.f.d.b("data/game.atlas"));
        GameAssets.externalGuides = b.a.a.f.d.b("data");
        BitmapFont font = new BitmapFont();
        Skin skin = new Skin();
        for (String name : new String[] {"default-font", "outline3-font", "bigger-font", "biggest-font"})
            skin.add(name, font, BitmapFont.class);
        b.a.a.q.a.j.i patch = new b.a.a.q.a.j.i(GameAssets.atlas.a("button-up"));
        skin.add("default", new TextButton.TextButtonStyle(patch, patch, patch, font), TextButton.TextButtonStyle.class);
        skin.add("default", new Label.LabelStyle(font, Color.WHITE), Label.LabelStyle.class);
        TextField.TextFieldStyle field = new TextField.TextFieldStyle();
        field.font = font;
        skin.add("default", field, TextField.TextFieldStyle.class);
        GameAssets.skin = skin;
        return activity;
    }

    /** The scene built as "scene 1 <type>" builds it, on a stage; its commands are kept as lines. */
    public static b.a.a.q.a.h stage(Class type, final List<String> sent) throws Exception {
        MapView scene = (MapView) ReflectionHelper.createInstance(type, new Argument[0]);
        scene.init(1, new MessageFilter() {
            @Override
            public boolean handle(MethodSpec method) {
                return sent.add(method.toString());
            }

            @Override
            public boolean handleNamed(String name, MethodSpec method) {
                return sent.add(method + name);
            }
        }, new SceneContext(), null);
        b.a.a.q.a.h stage = new b.a.a.q.a.h(new com.badlogic.gdx.utils.n0.b_2(800, 480));
        stage.a(scene);
        frame(stage, 0.016f);
        return stage;
    }

    /** One frame of the game's thread: what the dialogs posted, then act and draw. */
    public static void frame(b.a.a.q.a.h stage, float dt) {
        b.a.a.f.a.runRunnables();
        stage.a(dt);
        stage.q();
    }

    /** The Android side: the dialogs' posts run and their windows lay out. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The shown label with the text, or null. */
    public static Label label(b.a.a.q.a.b_2 root, String text) {
        if (!root.U())
            return null;
        if (root instanceof Label && text.equals(((Label) root).getText().toString()))
            return (Label) root;
        if (root instanceof b.a.a.q.a.e)
            for (b.a.a.q.a.b_2 child : ((b.a.a.q.a.e) root).childList()) {
                Label found = label(child, text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** A touch down and up on the middle of the shown text, through the stage. */
    public static void click(b.a.a.q.a.h stage, String text) {
        Label label = label(stage.w(), text);
        assertNotNull(text, label);
        drag(stage, label, 0);
    }

    /** A touch on the middle of the actor, moved by dx, through the stage. */
    public static void drag(b.a.a.q.a.h stage, b.a.a.q.a.b_2 actor, float dx) {
        float x = actor.Q() / 2, y = actor.G() / 2;
        for (b.a.a.q.a.b_2 a = actor; a != null; a = a.getParent()) {
            x += a.R();
            y += a.S();
        }
        int sx = Math.round(x), sy = Math.round(stage.getHeight() - 1 - y);
        stage.touchDown(sx, sy, 0, 0);
        if (dx != 0)
            stage.touchDragged(Math.round(sx + dx), sy, 0);
        stage.touchUp(Math.round(sx + dx), sy, 0, 0);
    }

    private static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root))
            found.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
        return found;
    }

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
        assertNotNull(label(stage.w(), "123 456"));

        click(stage, "退出");
        frame(stage, 0.016f);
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
        assertEquals("请输入房间号", prompt("12345"));
        assertEquals("房间号为6位数字", prompt("654321"));
        assertEquals("[join_room|I:654321]", sent.toString());

        answer("sync_show 0 room_not_found|I:654321");
        idle();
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
        click(stage, "随机配对(等待中)");
        click(stage, "新手练习");
        answer("sync_show 0 practice_full");
        assertNotNull(label(stage.w(), "新手练习(已满)"));
        frame(stage, 10f);
        assertNotNull(label(stage.w(), "新手练习"));
        assertEquals("[random_match, practice]", sent.toString());

        answer("sync_show 0 friends|S*amy\\bob\\|I*0\\-1\\");
        assertNotNull(label(stage.w(), "在线好友:1"));
        answer("sync_show 0 invite|S:invited_by|S:amy");
        click(stage, "有人邀战");
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aGameMasterGetsTheKeypadAndTheReplayPrompt() throws Exception {
        stage = stage(GameRouter.class, sent);
        answer("init_move 0 " + MOVE);
        answer("init_show 0 HallPlayer|S:GM1");
        assertNull(label(stage.w(), "创建房间"));
        click(stage, "1");
        click(stage, "2");
        click(stage, "Enter Room");
        click(stage, "Replay Video");
        assertEquals("请输入战局记录文件名", prompt("game1.clog"));
        assertEquals("[join_room|I:12, load_replay|S:game1.clog]", sent.toString());

        answer("sync_show 0 replay_not_found");
        assertEquals("未找到战局记录文件，请重新输入", prompt("game2.clog"));
        assertEquals("load_replay|S:game2.clog", sent.get(2));
    }
}
