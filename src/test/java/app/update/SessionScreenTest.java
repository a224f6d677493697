package app.update;

import static app.TestSupport.MOVE;
import static app.TestSupport.drag;
import static app.TestSupport.find;
import static app.TestSupport.loadAssets;
import static app.TestSupport.lzw;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import app.StandIn;
import app.battle.BattleStage;
import app.control.GameAssets;
import app.control.MapView;
import app.control.SceneContext;
import app.room.RoomScreen;
import app.track.BackButton;
import app.track.CountdownRing;
import engine.runtime.core.resource.ResourceSource;
import game.unit.Player1v1;
import game.unit.TankUnit;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The session screen against the stand-in servers (stubs/standin) on loopback: the game over with
 * its replay, the replays the server asks for, and the back key.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionScreenTest {
    /** The record of a battle on the map "crossing": alice at once, bob and his tank 2 s in. */
    private static final String RECORD = "scene 1 Battle1v1Scene|S:crossing\r\ninit_move 0 " + MOVE
            + "\r\ninit_show 0 Player1v1|S:alice|S:alice|I:0\r\ntime 2\r\ninit_move 1 " + MOVE
            + "\r\ninit_show 1 Player1v1|S:bob|S:bob|I:1\r\ninit_move 2 " + MOVE
            + "\r\ninit_show 2 Tank|S:bob|I:1|F:0|F:0|I:0|F:0|B:0|I*|I:0|F:0|I:0|F:0|B:0|F:0|F:0|F:100|A:0|I:0|P:0,0|B:0\r\n";
    /** Connect 1: the battle, alice's charged tank (sight 500) and her NPC, which freezes it; 2: two replays. */
    private static final String GAME_OVER = "scene 1 Battle1v1Scene|S:crossing\ninit_move 0 " + MOVE
            + "\ninit_show 0 Player1v1|S:alice|S:alice|I:0\ninit_move 2 " + MOVE
            + "\ninit_show 2 Tank|S:+tank@alice|I:0|F:100|F:0|I:0|F:0|B:0|I*|I:-1|F:0|I:-1|F:0|B:0|F:0|F:0|F:100|A:0|I:0|P:0,0|B:0"
            + "\ninit_move 1 " + MOVE
            + "\ninit_show 1 GameMaster|S:+npc@alice\nsync_show 1 freeze|S:Blue+wins|S:blue|F:300|F:0|S:$FILES/r/game.clog\n"
            + "---\nreplay $FILES/r/game.txt\nreplay $FILES/r/game.log\n";
    /** Connect 1: a room that the server closes once it is left; 2: a log line. */
    private static final String ROOM = "scene 1 Prepare1v1Scene\ninit_move 0 " + MOVE
            + "\ninit_show 0 Prepare1v1Player|S:alice|S:alice\n> quit_room\nclose system_stop\n---\nlog again\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StandIn server;
    private SessionScreen screen;
    private long now = System.nanoTime();

    /** The stand-in as a child process on free ports, trusted and pointed at as a run does. */
    private void startServer(String lines) throws Exception {
        File files = folder.newFolder("files", "r");
        Files.write(new File(files, "game.clog").toPath(), lzw(RECORD));
        Files.write(new File(files, "game.log").toPath(), RECORD.getBytes(StandardCharsets.ISO_8859_1));
        File accounts = folder.newFile("accounts.txt");
        Files.write(accounts.toPath(), "alice secret1\n".getBytes(StandardCharsets.UTF_8));
        File script = folder.newFile("game.script");
        Files.write(script.toPath(), lines.getBytes(StandardCharsets.UTF_8));
        server = new StandIn(accounts.getPath(), script.getPath(), files.getParent());
    }

    @After
    public void stop() throws Exception {
        if (screen != null)
            screen.dispose();
        if (server != null)
            server.close();
    }

    /** One frame of 16 ms: the dialogs' posts on both sides, then the screen's render. */
    private void frame() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        b.a.a.f.a.runRunnables();
        b.a.a.f.b.updateTime(now += 16_000_000L);
        screen.render();
        Thread.sleep(16);
    }

    private int framesUntil(BooleanSupplier done) throws InterruptedException {
        for (int frame = 1; frame < 1000; frame++) {
            frame();
            if (done.getAsBoolean())
                return frame;
        }
        throw new AssertionError("timed out " + server.log);
    }

    private static b.a.a.q.a.h stage() {
        return (b.a.a.q.a.h) b.a.a.f.c.getInputProcessor();
    }

    /** The stage's top-level actor of the type, or null. */
    private static <T> T top(Class<T> type) {
        for (b.a.a.q.a.b_2 actor : stage().w().childList())
            if (type.isInstance(actor))
                return type.cast(actor);
        return null;
    }

    private boolean serverSaid(String text) {
        return server.said(text);
    }

    /** Whether the connection's scene shows its actor 0. */
    private boolean connectionShowsItsFirstActor() {
        GameConnection connection = top(GameConnection.class);
        return connection != null && connection.getScene() != null && connection.getScene().getActorById(0) != null;
    }

    /** The base map (margin included) that the screen's lighting renderer holds, or null for none. */
    private String rendererMap() {
        Object renderer = ReflectionHelpers.getField(screen, "renderer");
        if (ReflectionHelpers.getField(renderer, "texture") == null)
            return null;
        return ReflectionHelpers.getField(renderer, "mapWidth") + " x " + ReflectionHelpers.getField(renderer, "mapHeight");
    }

    /** The session screen as the start builds it, signed in as alice against the stand-in playing the lines. */
    private Activity signIn(String lines) throws Exception {
        startServer(lines);
        Activity activity = loadAssets();
        GameAssets.internalGuides = new ResourceSource(new File("src/main/assets/guides"));
        SessionScreen.Config config = new SessionScreen.Config();
        config.classRegistry = new HashMap<String, Class>();
        config.classRegistry.put("Prepare1v1Scene", RoomScreen.class);
        config.classRegistry.put("Battle1v1Scene", BattleStage.class);
        config.viewRange = GameStart.VIEW_RANGE;
        config.assets = new com.badlogic.gdx.utils.n0.b_2(1280, 720);
        config.sceneContext = new SceneContext();
        config.loginProvider = GameAssets.game;
        screen = new SessionScreen(config);
        screen.create();
        framesUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        View login = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        find(login, EditText.class).get(0).setText("alice");
        find(login, EditText.class).get(1).setText("secret1");
        find(login, Button.class).get(0).performClick();
        return activity;
    }

    @Test
    public void gameOverOffersTheReplayAndTheBackButtonOrKeyEndsAReplay() throws Exception {
        signIn(GAME_OVER);
        Dialog login = ShadowDialog.getLatestDialog();
        // The first unit shown hands the battle's map (track 640 x 400) to the renderer.
        framesUntil(this::connectionShowsItsFirstActor);
        assertEquals("1280 x 800", rendererMap());
        // The battle ends in a freeze: the overlay's dialog offers the replay.
        framesUntil(() -> top(CountdownRing.class) != null && ShadowDialog.getLatestDialog() != login
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog over = ShadowDialog.getLatestDialog();
        assertEquals("Blue wins", find(over.getWindow().getDecorView(), TextView.class).get(0).getText().toString());
        Button replay = find(over.getWindow().getDecorView(), Button.class).get(0);
        assertEquals("回放", replay.getText().toString());

        // Closed, the dialog leaves the ring, which opens it again.
        over.cancel();
        CountdownRing ring = top(CountdownRing.class);
        b.a.a.q.a.b_2 circle = ring.childList().get(0);
        framesUntil(() -> circle.U());
        drag(stage(), circle, 0);
        framesUntil(() -> over.isShowing());

        // The replay: the record from the file server, at twice real time (bob is 2 s in).
        replay.performClick();
        framesUntil(() -> top(ScriptPlayer.class) != null);
        ScriptPlayer player = top(ScriptPlayer.class);
        assertNull(top(CountdownRing.class));
        assertFalse(top(GameConnection.class).U());
        int frames = framesUntil(() -> player.getScene() != null && player.getScene().getActorById(2) != null);
        assertTrue(frames + " frames", frames >= 63 && frames < 120);
        assertFalse(over.isShowing());
        assertEquals("1280 x 800", rendererMap());
        MapView scene = player.getScene();
        assertTrue(scene instanceof BattleStage);
        assertTrue(scene.getActorById(0) instanceof Player1v1);
        assertEquals("bob", scene.getActorById(1).key);
        assertTrue(scene.getActorById(2) instanceof TankUnit);
        assertTrue(serverSaid("file GET /r/game.clog"));

        // The back button ends it and the session connects again: a replay that cannot load
        // shows its error, then a plain record plays until the back key.
        drag(stage(), top(BackButton.class), 0);
        assertNull(top(ScriptPlayer.class));
        assertTrue(top(GameConnection.class).U());
        framesUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("回放失败\r\njava.io.IOException: url path must end with '.clog' or '.log'",
                shadowOf(failed).getMessage().toString());
        ScriptPlayer second = top(ScriptPlayer.class);
        failed.cancel();
        framesUntil(() -> second.getScene() != null && second.getScene().getActorById(2) != null);
        assertTrue(screen.onBackPressed());
        assertNull(top(ScriptPlayer.class));
        assertTrue(top(GameConnection.class).U());
        // The battle is drawn again, lit around the focused tank, which sees 500.
        MapView battle = top(GameConnection.class).getScene();
        assertEquals(500f, battle.getSelectedItem().getPriority(), 0f);
        for (int i = 0; i < 10; i++)
            frame();
    }

    @Test
    public void theBackKeyGoesToTheSceneAndAClosedOrPausedSessionConnectsAgain() throws Exception {
        Activity activity = signIn(ROOM);
        framesUntil(this::connectionShowsItsFirstActor);
        assertTrue(screen.onBackPressed());

        // The server closes the session: its reason is shown; back in the game, it connects again.
        framesUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("系统停止，连接断开", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        for (int i = 0; i < 20; i++)
            frame();
        assertFalse(serverSaid("connected (2)"));
        screen.onResume();
        framesUntil(() -> serverSaid("game > log again"));

        // The line breaks while the network is gone: the session waits, and tries again (and fails
        // again) when the network is back.
        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo up = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        server.destroy();
        framesUntil(() -> top(GameConnection.class).getState() == 2 && "连接中断，稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        for (int i = 0; i < 20; i++)
            frame();
        assertNull(ShadowToast.getTextOfLatestToast());
        shadowOf(network).setActiveNetworkInfo(up);
        framesUntil(() -> "连接中断，稍后重试".equals(ShadowToast.getTextOfLatestToast()));
    }
}
