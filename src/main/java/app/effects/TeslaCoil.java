/*
 * Animates a ring of electric arcs circling a core sprite. A FlashBolt gets the circle's
 * circumference as its length, and its transformPoint hook hands points to orbitPoint. orbitPoint
 * maps each point's x to an angle and its y to a radius offset, perturbs it with three noise
 * channels and turns it by a drifting phase. advance steps the noise, the phase and the bolt
 * together. Highlighting sets the bolt's scale, and isBoosted reads that scale back to widen the
 * orbit.
 */
package app.effects;

import app.control.GameAssets;
import game.unit.Highlightable;
import app.widget.SpriteImage;
import b.a.a.q.a.e;
import com.badlogic.gdx.graphics.g2d.h;
import com.badlogic.gdx.math.j;
import java.util.Random;

public class TeslaCoil extends e implements Highlightable {

    private final float radius;
    private final float orbitLength;

    private final NoiseFactory.Noise wobbleLarge;
    private final NoiseFactory.Noise wobbleMid;
    private final NoiseFactory.Noise wobbleSmall;

    private final FlashBolt arcs;

    private float phase;

    public TeslaCoil(float radius) {
        phase = 0;

        this.radius = radius;
        // With the circumference as length, x running from 0 to orbitLength maps to exactly one
        // full turn in orbitPoint.
        this.orbitLength = 2 * radius * (float) Math.PI;

        Random random = new Random();

        // All three noise channels draw from the same Random that is also handed to the bolt.
        wobbleLarge = NoiseFactory.create(random, 180, 30f, 0.5f);
        wobbleMid = NoiseFactory.create(random, 60, 20f, 0.5f);
        wobbleSmall = NoiseFactory.create(random, 20, 10f, 0.5f);

        arcs = new FlashBolt(random, true) {
            @Override
            public void transformPoint(j point) {
                orbitPoint(point);
            }
        };
        arcs.setLength(orbitLength);
        b(arcs);

        b(createCoreImage("teslacoil-core", radius));
    }

    private static SpriteImage createCoreImage(String name, float radius) {
        h.b_2 region = GameAssets.atlas.b(name);

        SpriteImage core = new SpriteImage(region);

        // For example, radius 13 gives a core 36 units wide.
        float size = radius * 36 / 13;

        // size, position and origin, centered on the coil
        core.d(size, size);
        core.c(-size / 2, -size / 2);
        core.b(size / 2, size / 2);
        return core;
    }

    // wraps a point of the straight bolt around the coil's circumference
    private void orbitPoint(j point) {
        float x = point.x;
        float y = point.y;

        // Example: x = orbitLength / 4 maps to an angle of pi/2.
        float angle = x * 2 * (float) Math.PI / orbitLength;
        // The cosine factor applies the full wobble at angle 0, none at quarter turns and the
        // negated wobble at half a turn.
        y += sampleWobble(0) * 0.5f * (float) Math.cos(angle);

        float r = radius + y;
        // While boosted, the whole radius including the wobble grows by half.
        if (isBoosted()) {
            r *= 1.5f;
        }

        angle += phase;
        point.x = (float) Math.cos(angle) * r;
        point.y = r * (float) Math.sin(angle);

        point.z *= 1.5f;
    }

    private float sampleWobble(float phase) {
        // Callers sample the same channels at different offsets: 0 for the radius wobble and 100
        // for the phase drift.
        return 1.5f * wobbleSmall.sample(phase) + 1.5f * wobbleMid.sample(phase) + 1.5f * wobbleLarge.sample(phase);
    }

    @Override
    public void setHighlighted(boolean enable) {
        arcs.setScale(enable ? 1.5f : 1.0f);
    }

    public boolean isBoosted() {
        // Boost is inferred from the exact scale value that setHighlighted writes, so any other
        // scale counts as not boosted.
        return arcs.getScale() == 1.5f;
    }

    public void advance(float dt) {
        wobbleLarge.advance(dt);
        wobbleMid.advance(dt);
        wobbleSmall.advance(dt);

        // The phase changes by 0.1 times the summed noise per second, so the ring's turning rate
        // follows the noise.
        phase += 0.1f * sampleWobble(100) * dt;

        arcs.advance(dt);
    }
}
