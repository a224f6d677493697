/*
 * Text button that shows a countdown clock as its image in both the up and down states and passes
 * time changes straight to that clock.
 */
package app.track;

import app.control.GameAssets;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

/**
 * Text button whose image is a ClockDisplay. hideFirstDigit is passed through, and it drops the
 * leading minutes digit.
 */
public class CountdownButton extends ImageTextButton
{
    /**
     * The same ClockDisplay serves as both the up and down image, so one setSeconds call updates
     * both looks.
     */
    private final ClockDisplay timerDisplay;

    public CountdownButton (String text, boolean hideFirstDigit) {
        super (text, new ImageTextButtonStyle(GameAssets.skin.a(TextButton.TextButtonStyle.class)));

        ImageTextButtonStyle style = CountdownButton.this.u0();
        timerDisplay = new ClockDisplay(hideFirstDigit);
        style.imageDown = style.imageUp = timerDisplay;

        CountdownButton.this.a(style);

        CountdownButton.this.i0().c(8);
        CountdownButton.this.a0();
        CountdownButton.this.d (CountdownButton.this.t0());
        CountdownButton.this.d (CountdownButton.this.s0());
        CountdownButton.this.g0();
    }

    public void reduceTime(float seconds)
    {
        // The subtraction goes through setSeconds, so the time never drops below zero; e.g. 3
        // seconds left minus 5 leaves 0.
        timerDisplay.setSeconds(timerDisplay.getSeconds() - seconds);
    }

    public void setTime(float seconds)
    {
        timerDisplay.setSeconds (seconds);
    }

    public float getTime()
    {
        return timerDisplay.getSeconds();
    }
}
