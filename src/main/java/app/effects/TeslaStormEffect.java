/*
 * A game effect that repeatedly fires lightning from a source position to a target position, and
 * follows both through an EntityLookup when ids are set. Each time its spawn timer reaches 0.1
 * seconds, tick adds a TeslaBolt and an ArcParticle running from the source's front point to the
 * impact point ShieldUtil finds around the target. It then advances all live bolts and arcs and
 * drops finished ones. A finite storm stops spawning once more than 0.5 seconds have passed and
 * reports done when every bolt and arc has finished. A constant storm never reports done.
 * mergeWith takes over another storm's target.
 */
package app.effects;

import app.bitmap.Angle;
import app.bitmap.Position;
import app.control.EntityLookup;
import app.control.GameEffect;
import app.game.data.ProjectileType;
import b.a.a.q.a.b_2;
import b.a.a.q.a.e;
import com.badlogic.gdx.graphics.g2d.a_2;
import com.badlogic.gdx.math.j;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class TeslaStormEffect extends GameEffect {

    private final e group;
    private final float boltSpeed;

    private final BoltBatch bolts;
    private final ArcGroup arcs;

    private float spawnTimer;
    private float totalTime;
    private Position sourceUnit;
    private EntityLookup source;
    private int sourceId;

    private Position targetUnit;
    private int targetId;

    private float impactRadius;

    private boolean finite;

    public TeslaStormEffect(int entityId, Position sourceUnit, Position targetUnit, float impactRadius) {
        this(entityId, sourceUnit, targetUnit, impactRadius, false);
    }

    public TeslaStormEffect(int entityId, Position sourceUnit, Position targetUnit, float impactRadius, boolean constant) {
        super("TeslaStormEffect", entityId);

        boltSpeed = ProjectileType.teslaStorm.hitPoints;

        // Starting at 0.1 makes the first tick spawn at once when both positions are set.
        spawnTimer = 0.1f;
        totalTime = 0;
        source = null;
        // -1 means no id is tracked, so the positions given to the constructor stay fixed.
        sourceId = -1;
        targetId = -1;

        bolts = new BoltBatch();
        arcs = new ArcGroup();

        this.sourceUnit = sourceUnit;
        this.targetUnit = targetUnit;

        this.impactRadius = impactRadius;

        group = new e();
        group.b(arcs);
        group.b(bolts);

        finite = !constant;
    }

    @Override
    public b_2 getVisual() {
        return group;
    }

    public void setSource(EntityLookup entities, int entityId) {
        source = entities;
        sourceId = entityId;
    }

    public void setTarget(EntityLookup entities, int entityId) {
        // Both setters write the same lookup field, so the one called last decides which lookup
        // both ids are resolved against.
        source = entities;
        targetId = entityId;
    }

    @Override
    public void mergeWith(GameEffect other) {
        super.mergeWith(other);
        // The cast throws if other is not a TeslaStormEffect. Only the target is taken over;
        // source, timers and impactRadius stay as they are.
        TeslaStormEffect teslaStormOther = (TeslaStormEffect) other;
        targetUnit = teslaStormOther.targetUnit;
        targetId = teslaStormOther.targetId;
    }

    @Override
    public int getStacks() {
        return 0;
    }

    @Override
    public boolean tick(float delta) {
        // done is decided before delta is added, so a finite storm keeps spawning on ticks until
        // totalTime has passed 0.5.
        boolean done = finite && totalTime > 0.5f;

        if (!done) {
            totalTime += delta;
            spawnTimer += delta;

            // every 0.1s refresh the tracked endpoints and spawn a new bolt
            if (spawnTimer >= 0.1f) {
                if (source != null) {
                    if (sourceId >= 0) {
                        Position newSourceUnit = source.getSlotAt(sourceId);
                        if (newSourceUnit != null) {
                            sourceUnit = newSourceUnit;
                        } else {
                            // A lookup miss stops tracking for good but keeps the last known
                            // position, so bolts continue from there.
                            sourceId = -1;
                        }
                    }
                    if (targetId >= 0) {
                        Position newTargetUnit = source.getSlotAt(targetId);
                        if (newTargetUnit != null) {
                            targetUnit = newTargetUnit;
                        } else {
                            targetId = -1;
                        }
                    }
                }

                // spawnTimer is reset only when a bolt is actually spawned, so while either
                // position is null a spawn is retried on every tick.
                if (sourceUnit != null && targetUnit != null) {
                    spawnTimer = 0;

                    ProjectileType teslaStorm = ProjectileType.teslaStorm;

                    Angle angle = Angle.bearingBetweenOr(sourceUnit, targetUnit, Angle.ZERO);
                    // The effect type's first front and rear offsets are rotated to the
                    // source-to-target bearing and added to the two positions.
                    Position startPos = teslaStorm.frontPoints[0].convert(angle).plus(sourceUnit);
                    Position endPos = teslaStorm.rearPoints[0].convert(angle).plus(targetUnit);

                    Position impact = ShieldUtil.findImpactPoint(startPos, endPos, targetUnit, impactRadius);

                    // boltSpeed is also used as the arc speed: the arc's visible window moves
                    // boltSpeed units per second.
                    arcs.addArc(boltSpeed, startPos, impact);

                    bolts.addBolt(boltSpeed, startPos, impact);
                }
            }
        }

        // The non-short-circuit & makes updateBolts run on every tick even when done is already
        // false; the same holds for updateArcs below.
        done = done & bolts.updateBolts(delta);

        return arcs.updateArcs(delta) & done;
    }

    private static class BoltBatch extends b_2 {

        private final List<TeslaBolt> bolts;

        public BoltBatch() {
            bolts = new LinkedList<TeslaBolt>();
            a(b.a.a.q.a.i.disabled);
        }

        public void addBolt(float speed, Position origin, Position target) {
            // Every bolt gets a fixed length of 80 units.
            float boltLength = 80f;

            TeslaBolt bolt = new TeslaBolt(speed, boltLength, origin, target);
            bolts.add(bolt);
        }

        @Override
        public void a(a_2 batch, float parentAlpha) {
            for (TeslaBolt bolt : bolts) {
                bolt.draw(batch, parentAlpha, R(), S());
            }
        }

        public boolean updateBolts(float delta) {
            int len = bolts.size();
            boolean done = true;

            // Walking backwards keeps remove(i) from shifting indices not yet visited. An empty
            // list returns true.
            for (int i = len - 1; i >= 0; --i) {
                TeslaBolt bolt = bolts.get(i);
                if (bolt.advance(delta)) {
                    bolts.remove(i);
                } else {
                    done = false;
                }
            }
            return done;
        }
    }

    private static class ArcGroup extends e {

        private Random random;
        private List<ArcParticle> particles;

        public ArcGroup() {
            random = new Random();
            particles = new LinkedList<ArcParticle>();
        }

        public void addArc(float strikeSpeed, Position origin, Position target) {
            a(b.a.a.q.a.i.disabled);

            ArcParticle particle = new ArcParticle(random, strikeSpeed, origin, target);
            particles.add(particle);
            b(particle);
        }

        public boolean updateArcs(float delta) {
            int len = particles.size();
            boolean done = true;

            // The same backward walk as updateBolts; a finished particle leaves both the list and
            // this group.
            for (int i = len - 1; i >= 0; --i) {
                ArcParticle particle = particles.get(i);
                if (particle.advanceAndCheckDone(delta)) {
                    particles.remove(i);
                    c(particle);
                } else {
                    done = false;
                }
            }

            return done;
        }
    }

    private static class ArcParticle extends FlashBolt {

        /**
         * The visible window starts 200 units behind the origin and ends at 0, so nothing shows at
         * first. At speed 400, after 0.25 s the window spans -100 to 100.
         */
        private float xMin = -200.0f;
        private float xMax = 0;
        private final float speed;

        public ArcParticle(Random random, float speed, Position origin, Position target) {
            super(random, false);

            this.speed = speed;

            setLength(origin.distanceTo(target));
            c(origin.floatX, origin.floatY);
            d(Angle.bearingBetweenOr(origin, target, Angle.ZERO).degrees);
        }

        @Override
        public void transformPoint(j point) {
            // distFade is 1 at x = 0 and about 0.37 at x = 50.
            float distFade = (float) Math.exp(-point.x / 50.0f);

            // The bound shrinks from 16 at x = 0 toward 4 far along the arc.
            float widthBounds = 12 * distFade + 2 + 2;
            point.y = Math.max(-widthBounds, Math.min(widthBounds, point.y * (2 * distFade + 0.5f)));

            // only the window between xMin and xMax is visible
            if (point.x < xMin || point.x > xMax) {
                point.z = 0;
            } else {
                point.z = Math.min(Math.max(8, (widthBounds - Math.abs(point.y)) * 2), point.z * (8 * distFade + 8));
            }
        }

        public boolean advanceAndCheckDone(float delta) {
            advance(delta);

            float dx = delta * speed;
            xMax += dx;
            xMin += dx;

            // The particle is done once the window's trailing edge passes the arc's end. A
            // 300-unit arc at speed 400 finishes after (300 + 200) / 400 = 1.25 s.
            return xMin > getLength();
        }
    }
}
