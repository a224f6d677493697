/*
 * Streams bullets between two slot indices resolved through an `EntityLookup` on every tick.
 * `tick` fires one `Beam` at most every `INTERVAL` seconds while both slot positions exist. It
 * then advances every beam in flight and drops those that report completion. The effect reports
 * finished only once the `finished` flag is set and no beams remain. The flag is set by
 * `finish()`, or when both slots resolve to null. The highlight state set through `setHighlighted`
 * is copied to existing beams and to each new one. `FlowDrawer` is the visual that paints the
 * current beams.
 */
package app.effects;

import app.bitmap.Angle;
import app.bitmap.Position;
import app.control.EntityLookup;
import app.control.GameAssets;
import app.control.GameEffect;
import game.unit.Highlightable;
import app.game.data.GunType;
import b.a.a.q.a.b_2;
import b.a.a.q.a.i;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.a_2;
import java.util.LinkedList;
import java.util.List;

/**
 * Bullet flow effect.
 */
public class BulletFlow extends GameEffect implements Highlightable {

    // constants
    private static final float INTERVAL = 0.20f;

    // fields
    private final GunType config;
    private final int fromIndex;
    private final int toIndex;
    private final EntityLookup pointSource;
    private final TextureRegion trajectoryImage;
    /**
     * Stays -1 unless `setImpactRadius` is called, and is passed straight to
     * `ShieldUtil.findImpactPoint` for every new bullet.
     */
    private float impactRadius = -1;
    private final List<Beam> bullets;
    private final b_2 drawer;
    /**
     * Starting at `INTERVAL` makes the first tick with both endpoints present fire immediately
     * instead of waiting 0.2 seconds.
     */
    private float spawnTimer = INTERVAL;
    private Position fromPoint;
    private Position toPoint;

    private boolean finished = false;
    private boolean highlighted = false;

    /**
     * Create a new bullet flow between two slots.
     *
     * @param kind passed on to {@link GameEffect} as its kind
     */
    public BulletFlow(final int kind, final GunType gc, final int from, final int to, final EntityLookup source) {
        super("BulletsFlow", kind);
        this.config = gc;
        this.fromIndex = from;
        this.toIndex = to;
        this.pointSource = source;
        // If `GameAssets.atlas` is null, the trajectory image stays null instead of failing here.
        this.trajectoryImage = GameAssets.atlas == null ? null : GameAssets.atlas.b("trajectory-8");
        this.bullets = new LinkedList<>();
        this.drawer = new FlowDrawer();
    }

    @Override
    public b_2 getVisual() {
        return drawer;
    }

    @Override
    public void setHighlighted(final boolean highlighted) {
        this.highlighted = highlighted;
        for (Beam bullet : bullets) {
            bullet.setActive(this.highlighted);
        }
    }

    @Override
    public boolean tick(final float delta) {
        if (!finished) {
            spawnTimer += delta;
            Position from, to;
            if (this.fromPoint != null) {
                from = this.fromPoint;
                to = this.toPoint;
            } else {
                from = pointSource.getSlotAt(fromIndex);
                to = pointSource.getSlotAt(toIndex);
            }
            // Only when both slots are gone does the flow stop spawning. If just one is null, no
            // bullet is fired but the flow keeps running.
            if (from == null && to == null) {
                finished = true;
            } else if (spawnTimer >= INTERVAL && from != null && to != null) {
                // The timer resets to zero rather than subtracting `INTERVAL`, so leftover time is
                // dropped and at most one bullet spawns per tick. For example, a delta of 0.5
                // still yields one bullet.
                spawnTimer = 0.0f;
                // A non-zero gun origin is rotated by the heading at `fromIndex` and added to the
                // start slot.
                if (!config.origin.equals(Position.ORIGIN)) {
                    Angle rotation = pointSource.getHeadingAt(fromIndex);
                    from = from.plus(config.origin.convert(rotation));
                }
                // Muzzle and pivot offsets are rotated by the bearing from start to end and added
                // to the start and end points respectively.
                Angle orientation = Angle.bearingBetweenOr(from, to, Angle.ZERO);
                Position firePoint = config.muzzle.convert(orientation).plus(from);
                Position target = config.pivot.convert(orientation).plus(to);
                // The aimed point becomes the impact point for the current impactRadius, which is
                // -1 unless setImpactRadius was called.
                target = ShieldUtil.findImpactPoint(firePoint, target, to, impactRadius);
                Beam bullet = new Beam(trajectoryImage, firePoint, target, 1500.0f, 150.0f, 3.0f, false);
                bullet.setActive(highlighted);
                bullets.add(bullet);
            }
        }
        // This local shadows the field. It starts from the field's value, and any beam still in
        // flight forces it back to false.
        boolean finished = this.finished;
        // Walking backwards keeps index-based removal from skipping the element that shifts into
        // the removed slot.
        for (int i = bullets.size() - 1; i >= 0; i -= 1) {
            Beam bullet = bullets.get(i);
            if (bullet.advance(delta)) {
                bullets.remove(i);
            } else {
                finished = false;
            }
        }
        return finished;
    }

    /**
     * Finishes the flow effect.
     */
    public void finish() {
        // Stops new spawns only. `tick` returns true once the remaining beams have all completed.
        this.finished = true;
    }

    @Override
    public int getStacks() {
        return 0;
    }

    /** Change the shield radius used to find the impact point. */
    public void setImpactRadius(float radius) {
        this.impactRadius = radius;
    }

    // FlowDrawer class ///////////////////////////////////////////////////////////////
    private class FlowDrawer extends b_2 {

        public FlowDrawer() {
            a(i.disabled);
        }

        @Override
        public void a(a_2 batch, float parentAlpha) {
            Color tmp = k();
            batch.a(tmp.r, tmp.g, tmp.b, tmp.a * parentAlpha);
            // Each beam is drawn relative to the values from `R()` and `S()`.
            for (Beam bullet : bullets) {
                bullet.draw(batch, R(), S());
            }
        }
    }
}
