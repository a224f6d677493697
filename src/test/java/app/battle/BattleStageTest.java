package app.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import app.TestSupport;
import app.bitmap.Angle;
import app.bitmap.MethodSpec;
import app.bitmap.Position;
import app.util.StringCodec;
import app.command.CommandParser;
import app.command.ReflectionHelper;
import app.control.GameAssets;
import app.movement.MoveEvent;
import app.widget.NinePatchWidget;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import engine.runtime.core.resource.ResourceSource;
import game.unit.BattleController;
import game.unit.TankUnit;
import game.unit.WizardUnit;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The battle scene as the connection builds it ("scene 1 Battle1v1Scene|S:crossing"), fed notes,
 * on a stage the size of the game's. The map is 1280 by 800 scene units, walled 40 round but for
 * the gates at y 320..480 on both x edges; wall blocks stand at x 400..480 and 800..880, y
 * 160..280 and 520..640.
 */
@RunWith(RobolectricTestRunner.class)
public class BattleStageTest {
    private final List<String> sent = new ArrayList<>();
    private BattleStage scene;
    private b.a.a.q.a.h stage;
    private BattleController panel;

    @Before
    public void showTheBattle() throws Exception {
        TestSupport.loadPlatform();
        Skin skin = new Skin();
        for (String name : new String[] {"default-font", "outline3-font", "outline4-font", "outline5-font",
                "bigger-font", "biggest-font"})
            skin.add(name, new BitmapFont(), BitmapFont.class);
        GameAssets.skin = skin;
        GameAssets.internalGuides = new ResourceSource(new File("src/main/assets/guides"));

        MethodSpec type = new CommandParser("Battle1v1Scene|S:crossing").parseCommand();
        scene = (BattleStage) ReflectionHelper.createInstance(BattleStage.class, type.getArgs());
        stage = TestSupport.onStage(scene, sent, 1280, 720);

        // The player alice drives the tank (side 1); bob's wizard is on side 0. The server's
        // positions reach the tank's side turned half round: (x, y) shows at (1280 - x, 800 - y).
        note("init_move 1 " + at(640, 400));
        note("init_show 1 Player1v1|S:alice|S:alice|I:1");
        note("init_move 2 " + at(1280 - 240, 800 - 220));
        note("init_show 2 Tank|S:" + StringCodec.encode(" tank@alice")
                + "|I:1|F:100|F:0|I:0|F:0|B:0|I*|I:-1|F:0|I:-1|F:0|B:0|F:-10|F:-20|F:100|A:0|I:0|P:0,0|B:0");
        note("init_move 3 " + at(1280 - 1000, 800 - 600));
        note("init_show 3 Wizard|S:" + StringCodec.encode(" wizard@bob")
                + "|I:0|F:100|F:0|I:0|B:0|I*|I:0|F:0|I:-1|F:0|I:-1|F:10|A:0");
        note("sync_show 1 vehicle_state|S:tank|B:1|I:-1");
        frame(0.016f);
        panel = scene.getPrimaryPanel();
    }

    private static String at(float x, float y) {
        return new MoveEvent(0, 0, 0, new Position[] {new Position(x, y), new Position(x + 1, y)}, 0,
                Angle.ZERO, 0, 0, 0, 0).toString();
    }

    private void note(String line) throws Exception {
        scene.handleNote(line);
    }

    /** One frame as the session runs it: the stage acts, the scene ticks, the stage draws. */
    private void frame(float dt) {
        stage.a(dt);
        scene.tick(dt);
        stage.q();
    }

    /** A stage point as a screen touch (screen y runs down from the top row 719). */
    private void down(float x, float y) {
        stage.touchDown(Math.round(x), 719 - Math.round(y), 0, 0);
    }

    private void up(float x, float y) {
        stage.touchUp(Math.round(x), 719 - Math.round(y), 0, 0);
    }

    private void click(b.a.a.q.a.b_2 button) {
        down(button.R() + button.Q() / 2, button.S() + button.G() / 2);
        up(button.R() + button.Q() / 2, button.S() + button.G() / 2);
    }

    /** The content's origin on the stage: the view sits 100 up, over the bottom panel. */
    private float stageX(Position p) {
        return scene.getScrollX() + p.floatX;
    }

    private float stageY(Position p) {
        return scene.getScrollY() + p.floatY;
    }

    private void longPress(Position p) {
        down(stageX(p), stageY(p));
        for (int i = 0; i < 60; i++)
            frame(0.016f);
        up(stageX(p), stageY(p));
    }

    @Test
    public void theMapUnitsAndTankPanelComeFromNotesAndAButtonSendsItsCommand() throws Exception {
        // The map fills the view's width and is taller than the view.
        assertEquals(1280f, scene.getContentWidth(), 0f);
        assertEquals(800f, scene.getContentHeight(), 0f);
        assertNotNull(scene.getRenderModel());
        TankUnit tank = (TankUnit) scene.findCharacter(" tank@alice");
        WizardUnit wizard = (WizardUnit) scene.findCharacter(" wizard@bob");
        assertEquals(240f, tank.getPosition().floatX, 0.5f);
        assertEquals(220f, tank.getPosition().floatY, 0.5f);
        assertEquals(1000f, wizard.getPosition().floatX, 0.5f);
        assertEquals(600f, wizard.getPosition().floatY, 0.5f);
        // A route at 10 a second: one second on, the wizard is 10 along it.
        note("sync_move 3 " + new MoveEvent(0, 0, 0, new Position[] {new Position(280, 200), new Position(280, 100)}, 0,
                Angle.ZERO, 10, 0, -1, 0));
        frame(1f);
        assertEquals(1000f, wizard.getPosition().floatX, 0.5f);
        assertEquals(610f, wizard.getPosition().floatY, 0.5f);
        // The own tank is the focus, and its row of the panel is on the stage, laid out.
        assertSame(tank, scene.getOwner());
        assertTrue(panel.landmineButton.U());
        assertFalse(panel.flashbangButton.U());
        assertSame(scene, panel.landmineButton.getParent().getParent());
        assertEquals(4 + panel.shieldCoverButton.Q(), panel.landmineButton.R(), 0.01f);

        click(panel.landmineButton);
        assertEquals("[lay_landmine tank]", sent.toString());

        // A sprint being prepared locks the sprint button, not the grenade's.
        note("sync_show 2 sprint_delay|F:20");
        assertFalse(panel.sprintButton.isSelectable());
        assertTrue(panel.rollingGrenadeButton.isSelectable());
    }

    @Test
    public void aCardUpdateMovesTheButtonsProgress() throws Exception {
        note("sync_show 1 cards_state|F*0\\400\\0\\0\\0\\|F*0\\0\\0\\0\\0\\|F:250|F:0");
        frame(0.016f);
        assertTrue(panel.landmineButton.t0().up instanceof NinePatchWidget);
        // The card fills at 50 a second; full, the button is square again.
        for (int i = 0; i < 80; i++)
            frame(0.016f);
        assertFalse(panel.landmineButton.t0().up instanceof NinePatchWidget);
    }

    @Test
    public void aSprintPressBesideAWallIsPlannedRoundItInsideTheMapAndSent() throws Exception {
        // A sprint card over 100 is ready: the route starts at the tank.
        note("sync_show 1 cards_state|F*0\\0\\0\\1010\\0\\|F*0\\0\\0\\0\\0\\|F:250|F:0");
        frame(0.016f);
        assertTrue(panel.sprintButton.o0());

        // A press 20 right of the block at x 400..480 is too close for the tank: the site moves to
        // the nearest spot where it fits.
        longPress(new Position(500, 220));
        assertTrue(panel.moveCursor.U());
        final List<float[]> drawn = new ArrayList<>();
        panel.trajectory.a(new com.badlogic.gdx.graphics.g2d.a() {
            @Override
            public void a(com.badlogic.gdx.graphics.l texture, float[] vertices, int offset, int count) {
                for (int i = offset; i < offset + count; i += 5)
                    drawn.add(new float[] {vertices[i], vertices[i + 1]});
            }
        }, 1f);
        // From the tank at (240, 220) the way goes round the block's top or bottom (y 160..280),
        // inside the map.
        float top = 0, bottom = 800;
        for (float[] p : drawn) {
            assertTrue(p[0] + "," + p[1], p[0] > 0 && p[0] < 1280 && p[1] > 0 && p[1] < 800);
            top = Math.max(top, p[1]);
            bottom = Math.min(bottom, p[1]);
        }
        assertTrue("route " + bottom + ".." + top, top > 280 || bottom < 160);

        // A second long press on the last site sends the sites, turned back to the server's side.
        longPress(new Position(panel.moveCursor.R(), panel.moveCursor.S()));
        assertEquals(1, sent.size());
        MethodSpec sprint = new CommandParser(sent.get(0)).parseCommand();
        assertEquals("sprint_to", sprint.getName());
        Position[] sites = sprint.getArgs()[0].asCoordinates();
        assertEquals(1, sites.length);
        assertEquals(1280 - 503, sites[0].floatX, 2f);
        assertEquals(800 - 220, sites[0].floatY, 2f);
    }

    @Test
    public void aGrenadeIsAimedByTheDragAndRolledOnReleaseUpToTheWall() throws Exception {
        note("sync_show 1 cards_state|F*0\\0\\0\\0\\1010\\|F*0\\0\\0\\0\\0\\|F:250|F:0");
        frame(0.016f);
        Position from = new Position(260, 220), to = new Position(560, 220);
        down(stageX(from), stageY(from));
        assertTrue(panel.aimLine.U());
        stage.touchDragged(Math.round(stageX(to)), 719 - Math.round(stageY(to)), 0);
        up(stageX(to), stageY(to));
        assertFalse(panel.aimLine.U());

        MethodSpec roll = new CommandParser(sent.get(0)).parseCommand();
        assertEquals("roll_grenade", roll.getName());
        // The lane from the tank at (240, 220) stops short of the block at x 400.
        float x = 1280 - roll.getArgs()[0].asCoordinate().floatX;
        assertTrue("rolled to " + x, x > 385 && x < 400);
    }

    @Test
    public void aTankIsHittableAgainOnceItsTransformEnds() throws Exception {
        TankUnit tank = (TankUnit) scene.findCharacter(" tank@alice");
        assertTrue(tank.isEnabled());
        note("sync_show 2 start_transform|F:3");
        assertFalse(tank.isEnabled());
        note("sync_show 2 finish_equip");
        assertTrue(tank.isEnabled());
    }

    @Test
    public void aBombLandingOnAKilledTankLeavesItDown() throws Exception {
        TankUnit tank = (TankUnit) scene.findCharacter(" tank@alice");
        note("sync_show 2 be_killed");
        note("sync_show 2 be_bombed|I:1|F*5\\");
        assertEquals(0f, tank.getSpeed(), 0f);
    }

    @Test
    public void aFlashbangThrownAtTheWizardsOwnSpotIsShown() throws Exception {
        WizardUnit wizard = (WizardUnit) scene.findCharacter(" wizard@bob");
        // The note's point is on the server's side: the wizard's own spot turned half round.
        Position own = wizard.getPosition();
        note("sync_show 3 throw_flashbang|I:1|P:" + new Position(1280 - own.floatX, 800 - own.floatY));
        frame(0.016f);
    }

    /** Taps the scene point; returns the title of the guide page then showing. */
    private String pageAt(Position p) {
        down(stageX(p), stageY(p));
        up(stageX(p), stageY(p));
        frame(0.016f);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog page = ShadowDialog.getLatestDialog();
        assertTrue(page.isShowing());
        return TestSupport.pageText(page).trim().split("\n")[0];
    }

    @Test
    public void inTrainingTheHelpButtonsOverTheTankTheWizardAndThePortOpenTheirOwnPages() throws Exception {
        note("init_move 5 " + at(0, 0));
        note("init_show 5 Refree|S:ref|F:6000|I:3|B:1|B:1");
        frame(0.016f);
        assertEquals("坦克", pageAt(new Position(240, 220)));
        assertEquals("法师", pageAt(new Position(1000, 600)));
        // The port's button sits on the west gate, 15 in.
        assertEquals("出入口", pageAt(new Position(15, 400)));
    }

    @Test
    public void givingUpTakesASecondPressWithinThreeSeconds() throws Exception {
        note("init_move 5 " + at(0, 0));
        note("init_show 5 Refree|S:ref|F:6000|I:3|B:0|B:0");
        frame(0.016f);
        b.a.a.q.a.b_2 giveUp = null;
        for (b.a.a.q.a.b_2 child : scene.childList())
            if (child instanceof app.ui.widget.TimedButton)
                giveUp = child;
        assertNotNull(giveUp);

        click(giveUp);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("再按一次放弃战斗", ShadowToast.getTextOfLatestToast());
        assertTrue(sent.isEmpty());
        click(giveUp);
        assertEquals("[give_up]", sent.toString());

        for (int i = 0; i < 200; i++)
            frame(0.016f);
        click(giveUp);
        assertEquals(1, sent.size());
    }

    /** The frame's colour at the scene point: the frame shows the 1280 by 720 stage at the graphics size. */
    private java.awt.Color shown(Position p) {
        int width = b.a.a.f.b.getWidth(), height = b.a.a.f.b.getHeight();
        return new java.awt.Color(com.badlogic.gdx.graphics.g2d.Batch.getFrame().getRGB(
                Math.round(stageX(p) * width / 1280), height - Math.round(stageY(p) * height / 720)));
    }

    @Test
    public void anActiveShieldShadesItsTankWhichStillShowsInItsTeamsColour() throws Exception {
        Position tank = new Position(240, 220);
        frame(0.016f);
        java.awt.Color bare = shown(tank);
        assertTrue(bare.toString(), bare.getBlue() > 2 * bare.getRed());
        // The shield charges for half a second, then turns active over the tank.
        note("sync_show 2 recharge_shield");
        for (int i = 0; i < 60; i++)
            frame(0.016f);
        java.awt.Color shielded = shown(tank);
        assertTrue(shielded.toString(), shielded.getBlue() > 2 * shielded.getRed() && shielded.getBlue() < bare.getBlue());
    }
}
