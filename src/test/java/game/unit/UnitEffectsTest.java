/*
 * Checks the explosion a damage note leaves in a scene and how interception and highlighting
 * change its drawn size. `showAPlayer` loads a small texture atlas whose regions are all 8 x 8. It
 * then builds a `MapView` that resolves "Player1v1", whose filter accepts every command. Finally
 * it moves and shows one player, keyed "p1". `drawnExplosion` sends the hit, ticks the scene
 * twice, finds the effect by its shot id and captures what its visual passes to the callback.
 */
package game.unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import app.bitmap.Angle;
import app.bitmap.MethodSpec;
import app.bitmap.Position;
import app.control.GameAssets;
import app.control.GameEffect;
import app.control.MapView;
import app.control.MessageFilter;
import app.control.SceneContext;
import app.game.data.ProjectileType;
import app.movement.MoveEvent;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.a_2;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.i;
import java.io.File;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UnitEffectsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The explosion frame's width at the missile's size. */
    private static final float WIDTH = 8 * ProjectileType.longRangeMissile.mass;

    private MapView scene;

    @Before
    public void showAPlayer() throws Exception {
        // 8 by 8 regions: the ones the scene draws with, and one explosion frame.
        StringBuilder atlas = new StringBuilder("test.png\nsize: 8,8\n");
        for (String name : new String[] {"highway-segment-64", "path-segment-64", "click-point-16",
                "forbid-cross-96", "hor-dash-4", "ver-dash-4", "explode"})
            atlas.append(name).append("\n  xy: 0, 0\n  size: 8, 8\n  index: 0\n");
        File pack = folder.newFile("test.atlas");
        Files.write(pack.toPath(), atlas.toString().getBytes());
        GameAssets.atlas = new TextureAtlas(new FileHandle(pack));

        // Other type names fall through to the base lookup.
        scene = new MapView() {
            @Override
            public Class getClassByType(String type) {
                // The battle scene's table entry for the player (BattleScreen.unitClasses).
                return "Player1v1".equals(type) ? Player1v1.class : super.getClassByType(type);
            }
        };
        scene.init(0, new MessageFilter() {
            public boolean handle(MethodSpec command) {
                return true;
            }

            public boolean handleNamed(String prefix, MethodSpec command) {
                return true;
            }
        }, new SceneContext(), null);
        // The move runs from (100, 100) to (101, 100).
        scene.handleNote("init_move 0 " + new MoveEvent(0, 0, 0,
                new Position[] {new Position(100, 100), new Position(101, 100)}, 0, Angle.ZERO, 0, 0, 0, 0));
        // The show gives the unit the key "p1", which the highlight test looks up.
        scene.handleNote("init_show 0 Player1v1|S:p1|S:p1|I:0");
    }

    /** Hits the player with a long range missile at (500, 100) and draws what the scene shows. */
    private float[] drawnExplosion(int shot) throws Exception {
        // The hit carries its shot id, the number `findEffect` is later asked for.
        scene.handleNote("sync_show 0 be_shooted|S:LongRangeMissile|F:300|I:" + shot
                + "|P:1000,1000|P:5000,1000|F:-10");
        // No explosion exists right after the note; two ticks of 0.01 s bring it in.
        assertNull(scene.findEffect("Explode", shot));
        scene.tick(0.01f);
        scene.tick(0.01f);
        GameEffect explosion = scene.findEffect("Explode", shot);
        assertNotNull(explosion);
        final float[] drawn = new float[2];
        // The callback keeps x plus width / 1.9, which is compared with 500, and the width.
        explosion.getVisual().a(new a_2() {
            @Override
            public void a(i region, float x, float y, float width, float height) {
                drawn[0] = x + width / 1.9f;
                drawn[1] = width;
            }
        }, 1f);
        return drawn;
    }

    @Test
    public void aDamageNoteShowsItsExplosionAtTheTarget() throws Exception {
        float[] drawn = drawnExplosion(7);
        assertEquals(500f, drawn[0], 0.01f);
        assertEquals(WIDTH, drawn[1], 0.01f);
    }

    @Test
    public void anInterceptedHitShowsNoExplosion() throws Exception {
        scene.handleNote("sync_show 0 be_shooted|S:LongRangeMissile|F:300|I:9|P:1000,1000|P:5000,1000|F:-10");
        // The interception names the same shot id, 9, before any tick.
        scene.handleNote("sync_show 0 hit_is_intercepted|I:9");
        scene.tick(0.01f);
        scene.tick(0.01f);
        // Starting at -1 makes the check fail if the callback never runs; an intercepted hit draws
        // at width 0.
        final float[] width = {-1};
        scene.findEffect("Explode", 9).getVisual().a(new a_2() {
            @Override
            public void a(i region, float x, float y, float w, float h) {
                width[0] = w;
            }
        }, 1f);
        assertEquals(0f, width[0], 0f);
    }

    @Test
    public void highlightReachesTheEffectsOfAUnitThatTestsUpgradable() throws Exception {
        ((Player1v1) scene.findCharacter("p1")).setHighlighted(true);
        // With the player highlighted, the same hit draws 1.5 times as wide.
        assertEquals(WIDTH * 1.5f, drawnExplosion(8)[1], 0.01f);
    }
}
