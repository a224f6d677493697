package app.effects;

import java.util.Random;

public class NoiseFactory {
    private static class SineNoise implements Noise {
        private final int period;
        private final float speed;
        private float phase;

        public SineNoise(Random random, int period, float speed) {
            this.period = period;
            this.speed = speed;
            // A random start phase makes noises built with the same parameters differ.
            this.phase = random.nextInt(10000);
        }

        public void advance(float elapsed) {
            phase += elapsed;
        }

        /**
         * Sum of two sine waves moving in opposite directions.
         */
        public float sample(float offset) {
            // Opposite directions and frequencies of 1.8 and 2.2 keep the sum from repeating
            // quickly. The result lies within -2 to 2.
            return
                (float)Math.sin((this.speed * phase + offset) / period * Math.PI * 1.8f) +
                (float)Math.sin((offset - this.speed * phase) / period * Math.PI * 2.2f);
        }
    }

    private static class TriangleWave {
        private final int width;
        // Half and quarter of the width.
        private final float half;
        private final float quarter;
        private final float scale;
        private final float offset;

        /**
         * @param width The length over which the pattern repeats.
         * @param speed How far the pattern moves per unit of time.
         * @param offset Shift added to the sample position.
         */
        public TriangleWave(int width, float speed, float offset) {
            this.width = width;
            this.half = width / 2f;
            this.quarter = width / 4f;
            this.scale = speed;
            this.offset = offset;
        }

        /**
         * Value in the range -1 to 1 at the given position and time.
         */
        public float value(float distance, float time) {
            float shifted = 
                Math.abs(distance + scale * time + offset);
            // A float modulo using integer truncation. For example, width 10 and 23.5 give 3.5.
            float remainder =
                shifted - (int)(shifted / width) * width;
            // For example, width 8 gives 1 at 0, 0 at 2, -1 at 4, 0 at 6, and back to 1 near 8, so
            // the wave is continuous.
            return
                (remainder < half) ?
                1 - remainder / quarter :
                remainder / quarter - 3;
        }
    }

    /**
     * As a quantity meant to impact other processes, this is essentially a function of parameter and time
     * with an underlying state.
     */
    public static interface Noise {
        /**
         * Advance the state by the given time.
         */
        public void advance(float elapsed);

        public float sample(float offset);
    }
    
    private static class CompositeNoise implements Noise {
        private final TriangleWave first;
        private final TriangleWave second;
        private final SineNoise sine;
        private final Random random;
        // Time step used instead when a jump happens.
        private final float rate;
        // Controls how often the time jumps; zero or less means never.
        private final float strength;
        private float time;

        /**
         * @param width The length over which the pattern repeats.
         * @param speed How far the pattern moves per unit of time.
         * @param strength Controls how often the time jumps ahead.
         */
        public CompositeNoise(Random random, int width, float speed, float strength) {
            this.first = new TriangleWave(Math.round(width * 0.9f), speed, 0);
            // The second wave is 20% longer, runs the opposite way, and is shifted by width / 3 in
            // integer division, such as 3 for width 10.
            this.second = new TriangleWave(Math.round(width * 1.1f), -speed, width / 3);
            this.strength = strength;
            // A jump equals half the time the pattern needs to move one width. For example, width
            // 100 at speed 50 gives 1.
            this.rate = width / speed / 2;
            this.random = random;
            this.time = random.nextInt(10000);
            this.sine = new SineNoise(random, width * 3, speed);
        }

        public void advance(float time) {
            float dt = time;
            if (this.strength > 0.0f && dt > 0.0f) {
                // The jump chance is about dt / strength per call. For example, strength 2 and dt
                // 0.02 give N = 1000 and a 1% chance. When dt exceeds twice the strength, N is 1
                // and every call jumps.
                int N = Math.max(1, Math.round(this.strength / dt) * 10);
                // Now and then, jump ahead by a fixed step.
                if (random.nextInt(N) < 10) {
                    // The jump replaces this step instead of adding to it.
                    dt = rate;
                }
            }
            this.time += dt;
            // The sine gets the same step, so a jump moves all three parts together.
            this.sine.advance(dt);
        }

        public float sample(float offset) {
            // The weights keep the sum within -2.3 to 2.3.
            return
                this.first.value(offset, this.time) * 0.8f +
                this.second.value(offset, this.time) * 0.7f +
                this.sine.sample(offset) * 0.4f;
        }
    }

    /**
     * Creates a stateful 1d noise made of two sine waves.
     *
     * @param width The length over which the pattern repeats.
     * @param speed How far the pattern moves per unit of time.
     */
    public static Noise create(Random random, int width, float speed) {
        return new SineNoise(random, width, speed);
    }

    /**
     * Creates a stateful 1d noise made of two triangle waves and a sine wave,
     * whose time now and then jumps ahead.
     */
    public static Noise create(Random random, int width, float speed, float strength) {
        return new CompositeNoise(random, width, speed, strength);
    }
}
