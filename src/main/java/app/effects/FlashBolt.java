/*
 * Draws an animated bolt as three jagged paths, each stroked twice, glow then core. On each a()
 * call every path is built by sampling shared and per-path noise along the length, keeping only
 * points where the slope turns. The linear trend taken from path 2 is then removed, jitter and
 * widths are added, stretches of paths 0 and 1 that stray far from path 2 lose their width, and
 * every point passes through transformPoint. advance moves the noise and marks the strokes dirty,
 * as do setLength and setScale, and only while dirty does a() hand new points to the StrokePaths.
 */
package app.effects;

import app.control.GameAssets;
import app.widget.StrokePath;
import com.badlogic.gdx.math.j;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FlashBolt extends b.a.a.q.a.b_2 {

    private final NoiseFactory.Noise mainWave;
    private final NoiseFactory.Noise secondaryWave;
    /**
     * Index i of each of these three arrays belongs to path i; index 2 is the reference path that
     * sets the trend and that paths 0 and 1 are compared against.
     */
    private final NoiseFactory.Noise[] shapeWaves = new NoiseFactory.Noise[3];
    private final NoiseFactory.Noise[] jitterWaves = new NoiseFactory.Noise[3];
    private final NoiseFactory.Noise[] widthWaves = new NoiseFactory.Noise[3]; // modulate the stroke widths

    private final StrokePath[] glowLayers = new StrokePath[3];
    private final StrokePath[] coreLayers = new StrokePath[3];

    /**
     * Set when the noise, length or scale changes; a() passes freshly built points to the strokes
     * only while it is set, then clears it.
     */
    private boolean dirty = true;

    private float length = 100;
    private float scale = 1;
    /**
     * Divides delta for the shape noise only; see advance.
     */
    private float timeScale = 1;

    FlashBolt(Random random, boolean positive) {
        // This local only sets the noise jump strength. The timeScale field used by advance keeps
        // its own value, 1 until setTimeScale.
        float jumpStrength = positive
                ? 0.5f
                : -1f;
        // mainWave and secondaryWave are shared by all three paths, so the paths follow one common
        // outline and differ only by their own shapeWaves.
        mainWave = NoiseFactory.create(random, 180, 30, jumpStrength);
        secondaryWave = NoiseFactory.create(random, 60, 20, jumpStrength);
        com.badlogic.gdx.graphics.g2d.h.b_2 glow = GameAssets.atlas.findRegion("flash-segment-glow");
        com.badlogic.gdx.graphics.g2d.h.b_2 core = GameAssets.atlas.findRegion("flash-segment-core");
        for (int i = 0; i < 3; ++i) {
            shapeWaves[i] = NoiseFactory.create(random, 20, 10, jumpStrength);
            jitterWaves[i] = NoiseFactory.create(random, 50, 2000);
            // Path 2 gets a width wave built with 200 in place of 100.
            widthWaves[i] = NoiseFactory.create(random, (i < 2) ? 100 : 200, 100);
            glowLayers[i] = new StrokePath(glow);
            coreLayers[i] = new StrokePath(core);
        }
    }

    /**
     * The y of path i at x: its own shape wave plus the two shared waves, each weighted 1.5.
     */
    private float sampleWave(int i, float x) {
        return 1.5f * shapeWaves[i].sample(x)
                + 1.5f * secondaryWave.sample(x)
                + 1.5f * mainWave.sample(x);
    }

    /**
     * Linearly interpolates the y of polyline p at x. index[0] is a cursor kept between calls: the
     * scan starts there and stores the segment found, so queries with rising x walk p only once
     * overall. index[0] must be at least 1, because p[i - 1] is read. For x past the last point
     * the last y is returned and the cursor parks at the end.
     */
    private static float interpolateY(j[] p, float x, int[] index) {
        for (int i = index[0]; i < p.length; ++i) {
            float x1 = p[i].x;
            if (x1 >= x) {
                int h = i - 1;
                float x0 = p[h].x;
                float y0 = p[h].y;
                float y1 = p[i].y;
                index[0] = i;
                // Equals y0 + (y1 - y0) * (x - x0) / (x1 - x0); e.g. from (0,0) to (10,5) at x = 4
                // it gives (5 * 4 + 0 - 0) / 10 = 2.
                return ((y1 - y0) * x + y0 * x1 - y1 * x0) / (x1 - x0);
            }
        }
        index[0] = p.length - 1;
        return p[p.length - 1].y;
    }

    /**
     * Levels path i against the trend, adds jitter and stores a width in each point's z.
     */
    private void updatePoints(int i, j[] p, float trendSlope) {
        // Read before the loop because the first pass rewrites p[0].y; subtracting it puts the
        // start of every path at 0 before jitter, and for path 2, whose endpoints set trendSlope,
        // the end as well.
        float y0 = p[0].y;
        for (int j = 0; j < p.length; ++j) {
            float x = p[j].x;
            p[j].y -= trendSlope * x + y0; // remove the linear trend
            p[j].y += 0.5f * jitterWaves[i].sample(x);
            // Path 2 always gets a width of 10 plus twice the sample, times scale. For the others
            // 3 + 4 * sample is capped at 6 and dropped to 0 below 3, which leaves gaps: a sample
            // of 0.5 gives 5, so z = 5 / 1.5 * scale; a sample of 1 is capped to 6, giving 4 *
            // scale; a sample of -0.1 gives 2.6 and so 0.
            if (i == 2) {
                p[j].z = (10 + widthWaves[i].sample(x) * 2) * scale; // the thicker segment
            } else {
                float a = 3 + widthWaves[i].sample(x) * 4;
                if (a > 6) {
                    a = 6;
                }
                if (a < 3) {
                    a = 0;
                }
                p[j].z = a / 1.5f * scale;
            }
        }
    }

    /**
     * p[0] keeps dy = 0, so runs never span index 0. len2 at the last index stays 0, so the last
     * point's weight is always 0.
     */
    private static float[] computeWeights(j[] p, j[] q) {
        // for each point calculate how far it keeps from the corresponding interpolated point of the other path
        float[] dy = new float[p.length];
        int[] index = new int[1];
        index[0] = 1;
        // Points of p are visited with rising x, which lets interpolateY move its cursor forward
        // only.
        for (int i = 1; i < p.length; ++i) {
            float x1 = p[i].x;
            float y1 = interpolateY(q, x1, index);
            float y = p[i].y;
            dy[i] = y - y1;
        }
        // for each point find the length of the run up to it where the absolute difference stays at least 2
        float[] len1 = new float[p.length];
        for (int i = 1; i < p.length; ++i) {
            int h = i - 1;
            if (Math.abs(dy[i]) < 2f) {
                len1[i] = 0;
            } else {
                len1[i] = len1[h] + (p[i].x - p[h].x);
            }
        }
        // same as above but going backwards
        float[] len2 = new float[p.length];
        for (int i = p.length - 2; i >= 0; --i) {
            int h = i + 1;
            if (Math.abs(dy[i]) < 2f) {
                len2[i] = 0;
            } else {
                len2[i] = len2[h] + (p[h].x - p[i].x);
            }
        }
        // A point's weight is the x distance to the nearer end of the run of separated points it
        // sits in. E.g. x = 0,5,10,15,20 with dy = 0,3,3,3,1 gives len1 = 0,5,10,15,0, len2 =
        // 0,15,10,5,0 and w = 0,5,10,5,0.
        float[] w = new float[p.length];
        for (int i = 0; i < p.length; ++i) {
            w[i] = Math.min(len1[i], len2[i]);
        }
        return w;
    }

    /**
     * Zeroes the width of points of p lying more than 10 units inside such a run; in the example
     * above no weight exceeds 10, so nothing is cleared.
     */
    private void clearWeakPoints(j[] p, j[] q) {
        float[] w = computeWeights(p, q);
        for (int i = 1; i < p.length; ++i) {
            if (w[i] > 10) {
                p[i].z = 0;
            }
        }
    }

    /**
     * Samples path i at each integer x and keeps only points where the slope turns, plus endpoints
     * at 0 and length. Below length 1 no points are returned, which a() treats as nothing to draw;
     * otherwise there are at least two.
     */
    private j[] buildPoints(int i, float length) {
        if (length < 1) {
            return new j[0];
        }
        List<j> out = new ArrayList<>();
        float y = sampleWave(i, 0);
        float y1 = sampleWave(i, 1);
        out.add(new j(0, y, 0));
        float slope = y1 - y;
        int x = 1;
        while (true) {
            // steps taken since the last kept point
            int steps = 0;
            // For each segment the first step only records y1, the second sets the reference slope
            // y2 - y1, and each later step compares its slope with that reference; on a turn of
            // more than 0.2 the point at xf, whose y is y1, is kept and a new segment starts from
            // the current x.
            while (true) {
                float xf = x;
                // Sampling stops once xf exceeds length - 3, so the last kept interior point is at
                // most length - 3 and the final segment is at least 3 long; for length 10, xf runs
                // up to 7. For length under 4 only the two endpoints remain.
                if (!(xf <= length - 3)) {
                    y = sampleWave(i, length);
                    out.add(new j(length, y, 0));
                    return out.toArray(new j[out.size()]);
                }
                x++;
                float y2 = sampleWave(i, x);
                if (steps >= 1) {
                    float nextSlope = y2 - y1;
                    if (steps == 1) {
                        slope = nextSlope;
                    } else if (Math.abs(nextSlope - slope) > 0.2f) {
                        // keep a point where the slope changes
                        out.add(new j(xf, y1, 0));
                        break;
                    }
                }
                steps++;
                y1 = y2;
            }
        }
    }

    public float getLength() {
        return length;
    }

    @Override
    public void a(com.badlogic.gdx.graphics.g2d.a_2 spriteBatch, float alpha) {
        j[][] paths = new j[3][];
        for (int i = 0; i < 3; ++i) {
            paths[i] = buildPoints(i, length);
        }
        int n = paths[2].length;
        // For length below 1 path 2 is empty and nothing is drawn.
        if (n < 2) {
            return;
        }
        // Slope of the chord between path 2's endpoints, whose last x is length; it is applied to
        // all three paths so they share one baseline.
        float trendSlope = (paths[2][n - 1].y - paths[2][0].y) / length;
        // Widths are written here before clearWeakPoints zeroes some of them, and the comparison
        // with path 2 runs on the leveled, jittered y before transformPoint moves the points.
        for (int i = 0; i < 3; ++i) {
            updatePoints(i, paths[i], trendSlope);
        }
        clearWeakPoints(paths[0], paths[2]);
        clearWeakPoints(paths[1], paths[2]);
        for (j[] array : paths) {
            for (j p : array) {
                transformPoint(p);
            }
        }
        // All glow layers are drawn before any core layer, so every core lies on top of all three
        // glows.
        for (int i = 0; i < 3; ++i) {
            glowLayers[i].setColor(k());
            glowLayers[i].setPosition(R(), S());
            glowLayers[i].setOrigin(I(), J());
            glowLayers[i].setScale(M(), N());
            glowLayers[i].setRotation(L());
            // Points reach the strokes only when dirty; otherwise each keeps the points it was
            // last given, while color, position, origin, scale and rotation are refreshed on every
            // call.
            if (dirty) {
                glowLayers[i].setPath(paths[i]);
            }
            glowLayers[i].draw(spriteBatch, alpha);
        }
        for (int i = 0; i < 3; ++i) {
            coreLayers[i].setColor(k());
            coreLayers[i].setPosition(R(), S());
            coreLayers[i].setOrigin(I(), J());
            coreLayers[i].setScale(M(), N());
            coreLayers[i].setRotation(L());
            if (dirty) {
                coreLayers[i].setPath(paths[i]);
            }
            coreLayers[i].draw(spriteBatch, alpha);
        }
        dirty = false;
    }

    // applied to every path point before drawing; subclasses provide it
    public void transformPoint(j p) {
        throw null;
    }

    public float getScale() {
        return scale;
    }

    /**
     * Only the shape noise (main, secondary and shapeWaves) is divided by timeScale; jitter and
     * width noise advance by the raw delta. With timeScale 2 and delta 0.1 the shape moves by 0.05
     * while jitter moves by 0.1.
     */
    public void advance(float delta) {
        dirty = true;
        mainWave.advance(delta / timeScale);
        secondaryWave.advance(delta / timeScale);
        for (int i = 0; i < 3; ++i) {
            shapeWaves[i].advance(delta / timeScale);
            jitterWaves[i].advance(delta);
            widthWaves[i].advance(delta);
        }
    }

    public void setLength(float value) {
        if (value < 0) {
            value = 0;
        }
        if (length != value) {
            length = value;
            // At zero the strokes' stored points are also cleared; a() itself returns before
            // touching them for any length under 1.
            if (length == 0) {
                for (int i = 0; i < 3; ++i) {
                    glowLayers[i].clear();
                    coreLayers[i].clear();
                }
            }
            dirty = true;
        }
    }

    public void setTimeScale(float factor) {
        timeScale = factor;
    }

    /**
     * Widths in updatePoints are multiplied by scale, so a change must reach the strokes through
     * dirty.
     */
    public void setScale(float value) {
        if (scale != value) {
            scale = value;
            dirty = true;
        }
    }
}
