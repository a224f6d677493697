package app.effects;

import app.bitmap.Angle;
import app.bitmap.Position;
import app.control.GameEffect;
import java.util.Random;

/** Napalm bomb explosion effect, built from rings of explosions.
 */
public class NapalmBombExplosion extends GameEffect {

    // constants
    private static final float RING_SPACING = 10f;

    // fields
    private final b.a.a.q.a.e group;
    private final ExplosionEffect2[] bombs;
    private final boolean[] exploded;

    /**
     * Create a new battle event with ID, center and radius.
     * @param kind passed on to {@link GameEffect} as its kind
     * @param center The center position.
     * @param radius The radius of the explosion.
     */
    public NapalmBombExplosion(int kind, Position center, float radius) {
        super("NapalmBombExplode", kind);
        group = new b.a.a.q.a.e();
        // One ring per 10 px of radius, rounded. For example, radius 45 gives count 5, so each
        // wave has 6 rings with i running from 0 to 5.
        final int count = Math.round(radius / RING_SPACING);
        // There are five waves of count + 1 rings each, so the five loops below fill the array
        // exactly. Adding or removing a wave means changing the 5.
        bombs = new ExplosionEffect2[(count + 1) * 5];
        exploded = new boolean[bombs.length];    // filled with false
        final float radiusEach = radius / count;
        // The generator is seeded with kind, so the same kind gets the same layout.
        // Reordering the loops or the rnd calls changes every point.
        Random rnd = new Random(kind);
        {
            int bombIdx = 0;
            for (int i = 0; i <= count; i ++) {
                Position[] points = makeSegments(center, i * radiusEach, rnd);
                // Across the rings, the first argument rises from 0.0 at the centre to 0.30 at the
                // outer ring, and the third falls from 2.0 to 1.56. For example, with count 5 and
                // i 2, they are 0.12 and 1.824.
                ExplosionEffect2 bomb = new ExplosionEffect2(0.30f * i / count, 0.7f, 2.0f - 0.44f * i / count, points);
                bomb.a(1f, 1f, 1f, 0.1f);
                bomb.setRandomSpin(true);
                bombs[bombIdx++] = bomb;
                group.b(bomb);
            }
            for (int i = 0; i <= count; i ++) {
                Position[] points = makeSegments(center, i * radiusEach, rnd);
                // Each later wave starts 0.20 higher (0.20, 0.40, 0.60, 0.80), so its range
                // overlaps the 0.30 span of the wave before it.
                ExplosionEffect2 bomb = new ExplosionEffect2(0.20f + 0.30f * i / count, 0.6f, 2.0f - 0.44f * i / count, points);
                bomb.a(1f, 1f, 1f, 0.25f);
                bomb.setRandomSpin(true);
                bombs[bombIdx++] = bomb;
                group.b(bomb);
            }
            for (int i = 0; i <= count; i ++) {
                Position[] points = makeSegments(center, i * radiusEach, rnd);
                ExplosionEffect2 bomb = new ExplosionEffect2(0.40f + 0.30f * i / count, 0.5f, 2.0f - 0.44f * i / count, points);
                bomb.a(1f, 1f, 1f, 0.40f);
                bomb.setRandomSpin(true);
                bombs[bombIdx++] = bomb;
                group.b(bomb);
            }
            for (int i = 0; i <= count; i ++) {
                Position[] points = makeSegments(center, i * radiusEach, rnd);
                ExplosionEffect2 bomb = new ExplosionEffect2(0.60f + 0.30f * i / count, 0.6f, 2.0f - 0.44f * i / count, points);
                bomb.a(1f, 1f, 1f, 0.25f);
                bomb.setRandomSpin(true);
                bombs[bombIdx++] = bomb;
                group.b(bomb);
            }
            for (int i = 0; i <= count; i ++) {
                Position[] points = makeSegments(center, i * radiusEach, rnd);
                ExplosionEffect2 bomb = new ExplosionEffect2(0.80f + 0.30f * i / count, 0.7f, 2.0f - 0.44f * i / count, points);
                bomb.a(1f, 1f, 1f, 0.1f);
                bomb.setRandomSpin(true);
                bombs[bombIdx++] = bomb;
                group.b(bomb);
            }
        }
    }

    /** Create a random offset for explosion effect. The range is [-2, +2]. */
    private static Position randomOffset(Random rnd) {
        // nextInt(41) gives 0 to 40, which becomes -2.0 to +2.0 in steps of 0.1.
        return new Position(rnd.nextInt(41) / 10f - 2, rnd.nextInt(41) / 10f - 2);
    }

    /** Points spread on a circle of the given radius around the center. */
    private static Position[] makeSegments(Position centerPosition, float lengthInPx, Random rnd) {
        // Random ring rotation of 0.0 to 29.9 degrees.
        float offset = rnd.nextInt(300) / 10f;
        Position relativePos = new Position(0, lengthInPx);
        Position[] segments;
        // The centre ring (length 0) and any ring up to 5 px become a single jittered point.
        if (lengthInPx <= 5) {  // one segment
            segments = new Position[] {centerPosition.plus(randomOffset(rnd))};
        } else {
            // One point per 20 px of circumference (pi * r / 10 = 2 * pi * r / 20). For example, r
            // 30 gives 9 points 40 degrees apart.
            int segmentCount = Math.round(lengthInPx * (float)Math.PI / 10f);
            float angle = 360f / segmentCount;
            segments = new Position[segmentCount];
            for (int i = 0; i < segmentCount; i ++) {
                segments[i] = relativePos.convert(new Angle(angle * i + offset)).plus(centerPosition).plus(randomOffset(rnd));
            }
        }
        return segments;
    }

    @Override
    public b.a.a.q.a.b_2 getVisual() {
        return group;
    }

    @Override
    public boolean tick(float delta) {
        boolean finished = true;
        for (int i = 0; i < bombs.length; i++) {
            if (!exploded[i]) {
                // A bomb is updated only until it reports done. The effect finishes when every
                // bomb has.
                if (bombs[i].update(delta)) {   // explosion done
                    exploded[i] = true;
                } else {
                    finished = false;
                }
            }
        }
        return finished;
    }

    @Override
    public int getStacks() {
        return 0;
    }

}
