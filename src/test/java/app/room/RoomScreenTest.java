/*
 * Drives the room screen that TestSupport.stage builds, feeding it server notes through note and
 * collecting the commands it sends in sent. The setup adds actors 0, 1 and 2: alice, bob and the
 * registry that lists the maps. Each note is followed by one 16 ms frame, so the scene has acted
 * on it before the next check. find walks the actor tree depth first and returns the first actor
 * of the wanted type, or null if there is none.
 */
package app.room;

import static app.TestSupport.MOVE;
import static app.TestSupport.click;
import static app.TestSupport.drag;
import static app.TestSupport.frame;
import static app.TestSupport.label;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.control.MapView;
import app.track.BackButton;
import app.TestSupport;
import app.widget.Carousel;
import app.widget.ScaledSpriteActor;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The 1v1 room as the connection builds it, with alice (this player) and bob, fed the server's notes. */
@RunWith(RobolectricTestRunner.class)
public class RoomScreenTest {
    private final List<String> sent = new ArrayList<>();
    private b.a.a.q.a.h stage;
    private MapView room;

    @Before
    public void room() throws Exception {
        TestSupport.loadAssets();
        stage = TestSupport.stage(RoomScreen.class, sent);
        room = (MapView) stage.w().childList().get(0);
        note("init_move 0 " + MOVE);
        note("init_show 0 Prepare1v1Player|S:alice|S:alice");
        note("init_move 1 " + MOVE);
        note("init_show 1 Prepare1v1Player|S:bob|S:bob");
        note("init_move 2 " + MOVE);
        note("init_show 2 Prepare1v1Registry|S:R1|S:alice|S:bob|B:0|B:0|B:0|S*crossing\\lakes\\|I:0|F:30");
    }

    /**
     * The frame after each note lets changes made by the note show in the actor tree before a test
     * looks at it.
     */
    private void note(String note) throws Exception {
        room.handleNote(note);
        frame(stage, 0.016f);
    }

    private static <T> T find(b.a.a.q.a.b_2 root, Class<T> type) {
        if (type.isInstance(root))
            return type.cast(root);
        if (root instanceof b.a.a.q.a.e)
            for (b.a.a.q.a.b_2 child : ((b.a.a.q.a.e) root).childList()) {
                T found = find(child, type);
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void readySwapAndMapPickSendTheirCommands() throws Exception {
        assertFalse(find(room, ScaledSpriteActor.class).U());
        click(stage, "确认开战");
        click(stage, "交换场地");
        assertEquals("[be_ready, change_courts]", sent.toString());

        // A drag to the left brings the next map to the middle of the carousel.
        Carousel maps = find(room, Carousel.class);
        drag(stage, maps, -150);
        // Forty 0.05 s frames give the carousel 2 s to settle on the next map, which is when it
        // sends select_map.
        for (int i = 0; i < 40; i++)
            frame(stage, 0.05f);
        // Index 2, because be_ready and change_courts were already sent.
        assertEquals("select_map|I:1", sent.get(2));

        note("sync_show 2 update_1v1|B:1|B:0|B:0|I:1");
        assertNotNull(label(stage.w(), "等待对方"));
    }

    @Test
    public void opponentLeavingBringsBackTheWaitingRing() throws Exception {
        note("hide 1");
        // Hiding actor 1 (bob) and actor 2 (the registry) removes the duel panel and raises an
        // alert with the leave message.
        note("hide 2");
        assertTrue(find(room, ScaledSpriteActor.class).U());
        assertNull(find(room, DuelPanel.class));
        TestSupport.idle();
        assertEquals("对方离开", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // A drag of zero distance on the back button is enough to send quit_room, and it is the
        // only command sent.
        drag(stage, find(room, BackButton.class), 0);
        assertEquals("[quit_room]", sent.toString());
    }
}
