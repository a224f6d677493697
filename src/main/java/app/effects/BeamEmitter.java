package app.effects;

import app.bitmap.Angle;
import app.bitmap.Position;
import app.control.EntityLookup;
import app.control.GameAssets;
import app.control.GameEffect;
import app.game.data.ProjectileType;
import game.unit.Highlightable;
import com.badlogic.gdx.graphics.Color;

/**
 * The impact of a railgun or tesla storm shot on a shield of the given radius. Once the shot's
 * travel time has passed, two beams glance off the shield from the point that faces the shooter,
 * one to each side. The beams are placed relative to the target, so after attach they follow the
 * shielded unit.
 */
public class BeamEmitter extends GameEffect implements Highlightable {
    private final b.a.a.q.a.b_2 drawable = new BeamDrawable();
    private final float range;
    private final Angle rotation;
    private float delay;
    private Position target;
    private EntityLookup entities;
    private int slotId = -1;
    private Beam[] beams;
    private boolean highlighted;

    public BeamEmitter(int owner, float delay, float range, Position target, Angle rotation) {
        super("BeamEmitter", owner);
        this.delay = delay;
        this.range = range;
        this.target = target;
        this.rotation = rotation;
    }

    /**
     * Follows the unit in the slot; once the slot is gone, the last known position is kept.
     */
    public void attach(EntityLookup entities, int slotId) {
        this.entities = entities;
        this.slotId = slotId;
    }

    @Override
    public b.a.a.q.a.b_2 getVisual() {
        return drawable;
    }

    @Override
    public boolean tick(float delta) {
        if (entities != null && slotId >= 0) {
            Position at = entities.getSlotAt(slotId);
            if (at != null) target = at;
        }
        if (beams == null) {
            delay -= delta;
            if (delay > 0) return false;
            emit();
        }
        boolean finished = true;
        for (Beam beam : beams) {
            if (!beam.advance(delta)) finished = false;
        }
        return finished;
    }

    private void emit() {
        ProjectileType type = ProjectileType.railgun;
        com.badlogic.gdx.graphics.g2d.i texture = GameAssets.atlas.findRegion("railgun-trajec-8");
        // The shot meets the shield range units short of the target, on the shooter's side; the
        // beams run from there along the shield's edge, each range units long.
        Position hit = new Position(-range, 0).convert(rotation);
        beams = new Beam[] {
            new Beam(texture, hit, new Position(-range, range).convert(rotation), type.hitPoints, range, type.damage, false),
            new Beam(texture, hit, new Position(-range, -range).convert(rotation), type.hitPoints, range, type.damage, false)
        };
        for (Beam beam : beams) beam.setActive(highlighted);
    }

    @Override
    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
        if (beams != null)
            for (Beam beam : beams) beam.setActive(highlighted);
    }

    private class BeamDrawable extends b.a.a.q.a.b_2 {
        public BeamDrawable() {
            a(b.a.a.q.a.i.disabled);
        }

        @Override
        public void a(com.badlogic.gdx.graphics.g2d.a_2 batch, float parentAlpha) {
            if (beams == null) return;
            Color c = k();
            batch.a(c.r, c.g, c.b, c.a * parentAlpha);
            for (Beam beam : beams) {
                beam.draw(batch, R() + target.floatX, S() + target.floatY);
            }
        }
    }
}
