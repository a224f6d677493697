/*
 * Drives a room scene from note lines and from stage touches. Each test gets a fresh Scene, built
 * the way a connection builds one, whose outgoing messages collect in sent and whose taps collect
 * in taps. Notes create, update, move and remove actors by id. A 400 by 300 stage showing 800 by
 * 600 of content lets a touch pan the view, reach onTap, or start a path drag on a unit when
 * filterItem allows it.
 */
package app.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.bitmap.Angle;
import app.bitmap.Argument;
import app.bitmap.MethodSpec;
import app.bitmap.Position;
import app.command.ReflectionHelper;
import app.movement.MoveEvent;
import app.room.RoomScreen;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class MapViewTest {
    /** The room scene, whose table maps "GameMaster" to Character, recording taps and letting units take touches. */
    public static class Scene extends RoomScreen {
        /**
         * Every message the filter receives, in order, whether it was passed with a name or
         * without one.
         */
        final List<MethodSpec> sent = new ArrayList<>();
        final List<Position> taps = new ArrayList<>();
        /**
         * Returned by filterItem for every Character; it stays false except in the drag-from-unit
         * test.
         */
        boolean unitsTakeTouches;

        @Override
        protected void onTap(Position touch) {
            taps.add(touch);
        }

        @Override
        protected boolean filterItem(Character item) {
            return unitsTakeTouches;
        }
    }

    private Scene scene;

    @BeforeClass
    public static void loadAtlas() throws Exception {
        // Loaded once for the whole class into the static GameAssets.atlas.
        GameAssets.atlas = new TextureAtlas(b.a.a.f.d.b("data/game.atlas"));
    }

    @Before
    public void initScene() throws Exception {
        // As the connection builds a scene.
        scene = (Scene) ReflectionHelper.createInstance(Scene.class, new Argument[0]);
        // Both filter methods record the message and return ArrayList.add's result, which is
        // always true.
        scene.init(0, new MessageFilter() {
            @Override
            public boolean handle(MethodSpec method) {
                return scene.sent.add(method);
            }

            @Override
            public boolean handleNamed(String name, MethodSpec method) {
                return scene.sent.add(method);
            }
        }, new SceneContext(), null);
    }

    /** A route from (0,0) to (100,0) run at 10 units a second. */
    private static String route() {
        // At 10 units a second, tick(1f) should bring the actor to about x 10 of this 100-long
        // route.
        return new MoveEvent(7, 0, 0, new Position[] {new Position(0f, 0f), new Position(100f, 0f)}, 0,
                new Angle(0), 10, 0, -1, 0).toString();
    }

    @Test
    public void notesShowAnActorApplyItsCommandsMoveAndHideIt() throws Exception {
        // The route for id 1 is given before the actor is shown; every test here follows that
        // order.
        scene.handleNote("init_move 1 " + route());
        scene.handleNote("init_show 1 GameMaster|S:alice");
        Character actor = scene.getActorById(1);
        assertEquals("alice", actor.key);
        // The GameMaster actor shown here is expected to be the scene's leader.
        assertSame(actor, scene.getLeader());

        // update_view gets the int list 3,5 and an empty int list; afterwards the actor answers
        // hasId for 3 and 5 but not for 4.
        scene.handleNote("sync_show 1 update_view|I*3\\5\\|I*");
        assertTrue(actor.hasId(3) && actor.hasId(5) && !actor.hasId(4));

        scene.tick(1f);
        assertEquals(10f, actor.getPosition().floatX, 0.5f);

        scene.handleNote("hide 1");
        assertNull(scene.getActorById(1));
        // Hiding removes the id lookup and also clears the actor's slot.
        assertNull(actor.getSlot());
    }

    @Test
    public void unknownNotesTypesAndCommandsAreRefused() throws Exception {
        try {
            // An unknown note type is refused with its name in the message.
            scene.handleNote("teleport 1");
            fail();
        } catch (Exception e) {
            assertEquals("unknown note-type: teleport", e.getMessage());
        }
        scene.handleNote("init_move 1 " + route());
        try {
            // A type missing from the scene's table throws, and no actor is left under id 1 even
            // though its route was given.
            scene.handleNote("init_show 1 Dragon|S:bob");
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Unknown gactor type: Dragon", e.getMessage());
        }
        assertNull(scene.getActorById(1));

        scene.handleNote("init_show 1 GameMaster|S:alice");
        try {
            // A command the actor has no method for surfaces as NoSuchMethodException.
            scene.handleNote("sync_show 1 fly|I:3");
            fail();
        } catch (NoSuchMethodException expected) {
        }
    }

    @Test
    public void dragOnEmptyGroundPansAndATapReachesTheScene() {
        b.a.a.q.a.h stage = new b.a.a.q.a.h(new com.badlogic.gdx.utils.n0.b_2(400, 300));
        stage.a(scene);
        // The view shows 400 by 300 of an 800 by 600 content area, which leaves room to pan.
        scene.setViewBoundsIfChanged(0, 0, 400, 300);
        scene.setVirtualSize(800, 600, 0);

        // A drag of 40 pixels left moves content x from 0 to -40 and is not counted as a tap.
        stage.touchDown(100, 150, 0, 0);
        stage.touchDragged(60, 150, 0);
        stage.touchUp(60, 150, 0, 0);
        assertEquals(-40f, scene.getContentX(), 0f);
        assertTrue(scene.taps.isEmpty());

        // A press and release without movement is a tap; with the content at -40, screen x 200
        // maps to content x 240.
        stage.touchDown(200, 149, 0, 0);
        stage.touchUp(200, 149, 0, 0);
        assertEquals(1, scene.taps.size());
        assertEquals(240f, scene.taps.get(0).floatX, 0.1f);
    }

    @Test
    public void dragFromTheOwnUnitSendsItsPath() throws Exception {
        b.a.a.q.a.h stage = new b.a.a.q.a.h(new com.badlogic.gdx.utils.n0.b_2(400, 300));
        stage.a(scene);
        scene.setViewBoundsIfChanged(0, 0, 400, 300);
        scene.setVirtualSize(800, 600, 0);
        // With units taking touches, a press on the unit starts a path instead of panning, so
        // content x stays 0.
        scene.unitsTakeTouches = true;
        // A speed of 0 keeps the unit at (50, 50), under the press below.
        scene.handleNote("init_move 1 " + new MoveEvent(7, 0, 0, new Position[] {new Position(50f, 50f), new Position(60f, 50f)}, 0,
                new Angle(0), 0, 0, -1, 0));
        scene.handleNote("init_show 1 GameMaster|S:alice");

        // Stage y runs up from the bottom row 299, so screen y 249 is content y 50.
        stage.touchDown(52, 249, 0, 0);
        stage.touchDragged(120, 249, 0);
        stage.touchDragged(200, 249, 0);
        stage.q(); // draws the pressed unit's path over the scene
        stage.touchUp(200, 249, 0, 0);
        assertEquals(0f, scene.getContentX(), 0f);
        // Exactly one message is expected once a 0.1 s tick has run.
        scene.tick(0.1f);

        assertEquals(1, scene.sent.size());
        MethodSpec path = scene.sent.get(0);
        assertEquals("direct_path", path.getName());
        // The third argument holds the drawn points; the last one sits where the drag ended, at x
        // 200, because the content never panned.
        Position[] points = path.getArgs()[2].asCoordinates();
        assertNotNull(points);
        assertEquals(200f, points[points.length - 1].floatX, 0.1f);
    }
}
