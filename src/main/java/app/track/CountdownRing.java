/*
 * Shows a countdown as a ring that fills with elapsed time and, when clicked, reopens a progress
 * dialog created through GameAssets.game. The constructor builds the dialog first, then builds the
 * ring only when totalSeconds is positive. Each frame update adds that frame's delta to
 * elapsedSeconds and passes the new value to both the dialog and the ring. getResultText returns
 * resultText only after the dialog reports a replay request.
 */
package app.track;

import app.control.GameAssets;
import app.duel.ProgressView;
import app.widget.CircleProgress;

public class CountdownRing extends com.badlogic.gdx.scenes.scene2d.ui.c_2<com.badlogic.gdx.scenes.scene2d.ui.g> {
    private final CircleProgress ring;
    private final ProgressView countdown;
    private final float totalSeconds;
    /**
     * Starts from the caller's value and grows by each frame's delta; nothing here resets it.
     */
    private float elapsedSeconds;
    private final String resultText;

    public CountdownRing(String countString,
                         float totalSeconds,
                         float elapsedSeconds,
                         String resultText) {
        d(false);
        e(true);
        a(b.a.a.q.a.i.childrenOnly);
        h0();

        this.totalSeconds = totalSeconds;
        this.elapsedSeconds = elapsedSeconds;
        this.resultText = resultText;
        // The last argument is true whenever resultText is non-empty, so resultText must not be
        // null or isEmpty throws here.
        countdown = GameAssets.game.createProgressView(
                countString,
                totalSeconds,
                elapsedSeconds,
                !resultText.isEmpty()
        );
        // With a zero or negative total there is no ring and the field stays null; the frame
        // update checks the same condition, so the two checks must stay in step.
        if (totalSeconds > 0) {
            com.badlogic.gdx.graphics.g2d.h atlas = GameAssets.atlas;
            com.badlogic.gdx.graphics.g2d.h.b_2 greenRing = atlas.b("green-ring-80");
            com.badlogic.gdx.graphics.g2d.h.b_2 greyRing = atlas.b("grey-ring-80");
            ring = new CircleProgress(
                    greyRing,
                    greenRing
            );
            // Max is the total and value the elapsed time, so 60 s total with 15 s already elapsed
            // starts the ring a quarter of the way.
            ring.setMaxValue(totalSeconds);
            ring.setValue(elapsedSeconds);
            // Clicking the ring shows the countdown dialog again.
            ring.a(new b.a.a.q.a.j.c_2() {
                @Override
                public void b(b.a.a.q.a.f event, float x, float y) {
                    countdown.show();
                }
            });
            super.d(ring);
        } else {
            ring = null;
        }
    }

    public void close() {
        countdown.close();
    }

    @Override
    public void a(float delta) {
        super.a(delta);
        // Same guard as the constructor; without it ring would be null here.
        if(this.totalSeconds > 0) {
            this.elapsedSeconds += delta;
            countdown.setProgress(this.elapsedSeconds);
            this.ring.setValue(this.elapsedSeconds);
            // The ring receives the inverse of whether the dialog is currently showing.
            ring.c(!countdown.isShowing());
        }
    }

    public void dismissCountdown() {
        countdown.dismiss();
    }

    public void showCountdown() {
        countdown.show();
    }

    public String getResultText() {
        // Returns null until the dialog's replay button was pressed.
        return countdown.isReplayRequested() ? resultText : null;
    }
}
