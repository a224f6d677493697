/*
 * Draws a time in minutes and seconds as four digit images and a colon from the texture atlas,
 * with the tens-of-minutes digit optionally hidden. The layout is stored as fractions of the total
 * width, so both draw methods can scale the pieces to any requested width. setSeconds rounds the
 * value up to whole seconds and rebuilds the digit indices only when that whole number changes.
 * setYellow swaps in the image set with a different colour suffix.
 */
package app.track;

import app.control.GameAssets;
import com.badlogic.gdx.graphics.g2d.i;

public class ClockDisplay extends b.a.a.q.a.j.a_2 implements b.a.a.q.a.j.n
{
    static private int STYLE_GREEN = 0;
    static private int STYLE_YELLOW = 1;
    static private int STYLE_RED = 2;

    private float seconds;
    private int wholeSeconds;

    /**
     * Indices into digitImages; firstDigit may be 10, which selects the "n" image.
     */
    private int firstDigit, secondDigit, thirdDigit, fourthDigit;
    /**
     * Left edges as fractions of the total width, each from 0 up to below 1.
     */
    private float secondDigitX;
    private float colonX;
    private float thirdDigitX;
    private float fourthDigitX;

    /**
     * Piece widths as fractions of the total width.
     */
    private float digitScale;
    private float colonScale;

    private final i[] digitImages;
    private i colonImage;

    private int style;

    private final boolean hideFirstDigit;

    public ClockDisplay (boolean hideFirstDigit)
    {
        this.hideFirstDigit = hideFirstDigit;

        digitImages = new i [11]; // index 10 holds the "n" digit
        style = STYLE_GREEN;
        loadImages();
        seconds = 0;
        wholeSeconds = 0;
        updateDigits();

        // Every digit slot uses the width of digit 0, so all digit regions are laid out as if they
        // were equally wide.
        float digitWidth = digitImages[0].b();
        float colonWidth = colonImage.b();

        float total_width;

        // For example, digitWidth 20 and colonWidth 10 with the first digit hidden give total 70,
        // secondDigitX 0, colonX 20/70, thirdDigitX 30/70 and fourthDigitX 50/70.
        if (hideFirstDigit) {
            total_width = digitWidth * 3 + colonWidth;

            secondDigitX = 0;
            colonX = digitWidth / total_width;
            thirdDigitX = (digitWidth + colonWidth) / total_width;
            fourthDigitX = (digitWidth * 2 + colonWidth) / total_width;
        } else {
            total_width = digitWidth * 4 + colonWidth;

            secondDigitX = digitWidth / total_width;
            colonX = (digitWidth * 2) / total_width;
            thirdDigitX = (digitWidth * 2 + colonWidth) / total_width;
            fourthDigitX = (digitWidth * 3 + colonWidth) / total_width;
        }

        digitScale = digitWidth / total_width;
        colonScale = colonWidth / total_width;

        d (total_width);
        c (digitImages[0].a());
    }

    private void updateDigits()
    {
        boolean under100Minutes = (wholeSeconds < 60 * 100);

        // Each digit is isolated by subtracting two remainders; e.g. 754 seconds gives 1, 2, 3 and
        // 4, drawn as 12:34. Minutes wrap modulo 100, so 6000 seconds shows a real leading 0
        // instead of the "n" digit.
        firstDigit = ((wholeSeconds % 6000) - (wholeSeconds % 600)) / 600;

        if (under100Minutes && firstDigit == 0)
            firstDigit = 10; // show the "n" digit instead of a leading zero

        secondDigit = ((wholeSeconds % 600) - (wholeSeconds % 60)) / 60;
        thirdDigit = ((wholeSeconds % 60) - (wholeSeconds % 10)) / 10;
        fourthDigit = wholeSeconds % 10;
    }

    private void loadImages ()
    {
        if (style == STYLE_GREEN)
        {
            // Any style value other than green, yellow or red loads the "-b" set.
            for (int i = 0; i < 10; ++i)
                digitImages[i] = GameAssets.atlas.b ("digit-" + i + "-g");
            digitImages[10] = GameAssets.atlas.b ("digit-n-g");
            colonImage = GameAssets.atlas.b ("colon-g");
        }
        else if (style == STYLE_YELLOW)
        {
            for (int i = 0; i < 10; ++i)
                digitImages[i] = GameAssets.atlas.b("digit-" + i + "-y");
            digitImages[10] = GameAssets.atlas.b ("digit-n-y");
            colonImage = GameAssets.atlas.b ("colon-y");
        }
        else if (style == STYLE_RED)
        {
            for (int i = 0; i < 10; ++i)
                digitImages[i] = GameAssets.atlas.b("digit-" + i + "-r");
            digitImages[10] = GameAssets.atlas.b ("digit-n-r");
            colonImage = GameAssets.atlas.b ("colon-r");
        }
        else
        {
            for (int i = 0; i < 10; ++i)
                digitImages[i] = GameAssets.atlas.b("digit-" + i + "-b");
            digitImages[10] = GameAssets.atlas.b ("digit-n-b");
            colonImage = GameAssets.atlas.b ("colon-b");
        }
    }

    @Override
    public void a (com.badlogic.gdx.graphics.g2d.a_2 batch, float x, float y, float width, float height) {
        if (!hideFirstDigit)
            batch.a (digitImages[firstDigit], x, y, width * digitScale, height);
        // When the first digit is hidden, secondDigitX is 0, so the second digit starts right at
        // x.
        batch.a (digitImages[secondDigit], x + secondDigitX * width, y, width * digitScale, height);
        batch.a (colonImage, x + colonX * width, y, width * colonScale, height);
        batch.a (digitImages[thirdDigit], x + thirdDigitX * width, y, width * digitScale, height);
        batch.a (digitImages[fourthDigit], x + fourthDigitX * width, y, width * digitScale, height);
    }

    @Override
    public void a (com.badlogic.gdx.graphics.g2d.a_2 batch, float x, float y, float originX, float originY, float width,
                      float height, float scaleX, float scaleY, float rotation) {
        if (!hideFirstDigit)
            batch.a (digitImages[firstDigit], x, y, originX, originY, width * digitScale, height,
                    scaleX, scaleY, rotation);

        // Each piece moves right by its offset and moves its origin left by the same amount, so
        // all five pieces scale and rotate about one shared point, like a single image.
        float offset = secondDigitX * width;
        batch.a (digitImages[secondDigit], x + offset, y, originX - offset, originY,
                width * digitScale, height, scaleX, scaleY, rotation);

        offset = colonX * width;
        batch.a (colonImage, x + offset, y, originX - offset, originY, width * colonScale,
                height, scaleX, scaleY, rotation);

        offset = thirdDigitX * width;
        batch.a (digitImages[thirdDigit], x + offset, y, originX - offset, originY,
                width * digitScale, height, scaleX, scaleY, rotation);

        offset = fourthDigitX * width;
        batch.a (digitImages[fourthDigit], x + offset, y, originX - offset, originY,
                width * digitScale, height, scaleX, scaleY, rotation);
    }

    public float getSeconds()
    {
        return seconds;
    }

    public void setYellow()
    {
        // Images are reloaded only on an actual style change; the digit indices stay as they were
        // computed.
        if (style != STYLE_YELLOW)
        {
            style = STYLE_YELLOW;
            loadImages();
        }
    }

    public void setSeconds (float set)
    {
        // Negative input is clamped to 0, and the ceiling means 0.2 seconds still shows one second
        // and 59.3 shows one minute.
        seconds = Math.max (set, 0.0f);
        int wholeCeiling = (int) Math.ceil (seconds);
        if (wholeSeconds != wholeCeiling)
        {
            wholeSeconds = wholeCeiling;
            updateDigits();
        }
    }
}
