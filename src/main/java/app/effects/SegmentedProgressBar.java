package app.effects;

import app.control.GameAssets;
import com.badlogic.gdx.graphics.Color;

/**
 * This is a progress bar with visible, equally sized segments.
 */
public class SegmentedProgressBar extends com.badlogic.gdx.scenes.scene2d.ui.g {
    private com.badlogic.gdx.graphics.g2d.d segment;
    private final com.badlogic.gdx.graphics.g2d.d frame;
    private final com.badlogic.gdx.graphics.g2d.d segmentBg;
    private int segmentCount = 10;
    private float progress = 0.0f;
    /**
     * These are not final but are used only as fixed colour codes.
     */
    private static int GREEN = 0;
    private static int YELLOW = 1;
    private static int RED = 2;
    private int color = GREEN;
    // Border sizes of the frame image.
    private final float frameLeft;
    private final float frameRight;
    private final float frameBottom;
    private final float frameTop;
    private final float bottomInset;
    private final float topInset;
    // Differences between the borders of the segment background and the filled segment.
    private final float leftInset;
    private final float rightInset;
    private final float segmentGap;
    // Computed in layout.
    private float segmentWidth;
    private float fillWidth;
    private float fillHeight;

    @Override
    public float p() {
        return 0f;
    }

    @Override
    public float q() { return 0f; }

    @Override
    public float w() { return 200f; }

    @Override
    public float z() {
        return 21;
    }

    public SegmentedProgressBar() {
        this.frame = GameAssets.atlas.a("progress-frame");
        this.frameBottom = frame.a();
        this.frameTop = frame.h();
        this.frameLeft = frame.b();
        this.frameRight = frame.g();
        this.segmentBg = GameAssets.atlas.a("progress-segment-bg");
        this.segmentGap = segmentBg.g();
        loadSegment();
        this.bottomInset = segmentBg.a() - segment.a();
        this.topInset = segmentBg.h() - segment.h();
        this.leftInset = segmentBg.b() - segment.b();
        this.rightInset = segmentBg.g() - segment.g();
        progress = 0.0f;
        d(w(), z());
    }

    private void loadSegment() {
        segment =
            color == GREEN ? GameAssets.atlas.a("progress-segment-green") :
            color == YELLOW ? GameAssets.atlas.a("progress-segment-yellow") :
            GameAssets.atlas.a("progress-segment-red");
    }

    /**
     * Computes the segment dimensions from the current size of the bar.
     */
    @Override
    public void Z() {
        // The horizontal room subtracts frameLeft and frameRight, and draw starts the first segment
        // at frameLeft. Keep the two in step.
        float total = Q() - frameLeft - frameRight;
        float vertical = G() - frameTop - frameBottom;
        // Neighbouring segments overlap by the gap.
        segmentWidth = (total + (segmentCount - 1) * segmentGap) / segmentCount;
        // For example, room 180, 10 segments and a gap of 2 give segments of 19.8 spaced 17.8
        // apart, covering exactly 180. The clamp keeps widths from going negative on a tiny bar.
        fillWidth = Math.max(0, segmentWidth - leftInset - rightInset);
        fillHeight = Math.max(0, vertical - topInset - bottomInset);
    }

    @Override
    public void a(com.badlogic.gdx.graphics.g2d.a_2 batch, float parentAlpha) {
        y();
        Color color = k();
        batch.a(
            color.r, color.g, color.b,
            color.a * parentAlpha);
        float x = R();
        float y = S();
        float w = Q();
        float h = G();
        frame.a(batch, x, y, w, h);
        // Backgrounds of all segments.
        float i = x + frameLeft;
        float j = y + frameBottom;
        h = G() - frameTop - frameBottom;
        for (int index = 0; index < segmentCount; index++) {
            segmentBg.a(batch, i, j, segmentWidth, h);
            i += segmentWidth - segmentGap;
        }
        // Filled segments, then the one in progress at half opacity.
        float x0 = x + frameLeft;
        float y0 = j + bottomInset;
        // For example, 10 segments at progress 0.45 give 4 full segments and a half-width fifth at
        // half opacity.
        int filled = (int)(segmentCount * progress);
        float x1 = x0;
        for (int index = 0; index < filled; index++) {
            float dx = x1 + leftInset;
            segment.a(batch, dx, y0, fillWidth, fillHeight);
            x1 += segmentWidth - segmentGap;
        }
        float modified = fillWidth * (segmentCount * progress - filled);
        // The threshold skips slivers left by float error, such as 2.9999 filled segments for
        // progress 0.3.
        if (modified > 0.001f) {
            batch.a(color.r, color.g, color.b,
                    color.a * parentAlpha * 0.5f);
            segment.a(batch, x1 + leftInset, y0, modified, fillHeight);
        }
    }

    public void setSegmentCount(int n) {
        // The count stays between 1 and 32, which also keeps the layout from dividing by zero.
        if (n < 1 || n > 32) {
            throw new IllegalArgumentException("n < 1 || n > 32" + " : " + n);
        }
        // Only an actual change triggers the call below.
        if (segmentCount != n) {
            segmentCount = n;
            b();
        }
    }

    public void setGreen() {
        if (color != GREEN) {
            color = GREEN;
            loadSegment();
        }
    }

    public void setRed() {
        if (color != RED) {
            color = RED;
            loadSegment();
        }
    }

    public void setYellow() {
        if (color != YELLOW) {
            color = YELLOW;
            loadSegment();
        }
    }

    /**
     * @param value The portion of the bar to display, as a number
     *              from 0 to 1.
     */
    public void setProgress(float value) {
        progress = Math.max(0, Math.min(1, value));
    }
}
