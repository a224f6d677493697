/*
 * Checks two combat effects against a tiny texture atlas that is written to a temporary directory
 * before any test runs. A railgun impact built from a ShotPlan must not finish before the shot's
 * travel time. A tesla probe's bolt must draw wider while highlighted and go back once the
 * highlight is cleared. The atlas must be in GameAssets.atlas first, since the effects look up
 * their regions by name there.
 */
package app.effects;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.bitmap.Position;
import app.control.GameAssets;
import app.control.GameEffect;
import app.game.data.ProjectileType;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import game.unit.Highlightable;
import game.unit.ShotPlan;
import java.io.File;
import java.nio.file.Files;
import org.junit.BeforeClass;
import org.junit.Test;

public class EffectsTest {

    @BeforeClass
    public static void loadAtlas() throws Exception {
        File dir = Files.createTempDirectory("effects").toFile();
        // The atlas text names one 8 by 8 page, and each region below covers that whole page; only
        // the region names matter to the effects.
        StringBuilder pack = new StringBuilder("effects.png\nsize: 8,8\n");
        for (String name : new String[] {"railgun-trajec-8", "flash-segment-glow", "flash-segment-core"})
            pack.append(name).append("\n  xy: 0, 0\n  size: 8, 8\n");
        File file = new File(dir, "effects.atlas");
        Files.writeString(file.toPath(), pack);
        GameAssets.atlas = new TextureAtlas(new FileHandle(file));
    }

    @Test
    public void railgunHitOnShieldWaitsForTheShotThenFinishes() {
        ShotPlan shot = new ShotPlan(ProjectileType.railgun, 7, new Position(0, 0), new Position(400, 0), 20f);
        GameEffect impact = shot.createImpact();
        assertTrue(impact instanceof BeamEmitter);
        float travel = shot.getTravelTime();
        float time = 0;
        boolean finished = false;
        // Steps in 0.01 s frames for at most 5 s, so an effect that never finishes fails the
        // assertion instead of hanging the test.
        while (!finished && time < 5) {
            finished = impact.tick(0.01f);
            time += 0.01f;
        }
        assertTrue(finished);
        // The total time stepped must exceed the shot's travel time, so the impact waits for the
        // shot to arrive before it can end.
        assertTrue(time > travel);
    }

    @Test
    public void highlightedTeslaProbeIsDrawnWider() {
        GameEffect probe = new TeslaFlashSpawner().spawnProbe(0.5f, new Position(0, 0), new Position(300, 0));
        FlashBolt bolt = (FlashBolt) probe.getVisual();
        float normal = bolt.getScale();
        ((Highlightable) probe).setHighlighted(true);
        assertTrue(bolt.getScale() > normal);
        ((Highlightable) probe).setHighlighted(false);
        assertFalse(bolt.getScale() > normal);
    }
}
