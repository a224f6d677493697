/*
 * Text button that shows a NumberDisplay, built with the given digit count, as its image and
 * forwards value and colour-mode calls to it.
 */
package app.track;

import app.control.GameAssets;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

public class NumberButton extends ImageTextButton
{
    private final NumberDisplay icon;

    public NumberButton (String text, int digitCount) {
        super (text, new ImageTextButtonStyle(GameAssets.skin.a(TextButton.TextButtonStyle.class)));

        ImageTextButtonStyle style = NumberButton.this.u0();
        icon = new NumberDisplay (digitCount);
        // The one icon serves as both the up and down image, so a value change shows in either
        // state.
        style.imageDown = style.imageUp = icon;

        NumberButton.this.a(style);

        NumberButton.this.i0().c(8);
        NumberButton.this.a0();
        NumberButton.this.d (NumberButton.this.t0());
        NumberButton.this.d (NumberButton.this.s0());
        NumberButton.this.g0();
    }

    public void setValue (int newValue)
    {
        icon.setValue (newValue);
    }

    public int getValue()
    {
        return icon.getValue();
    }

    /**
     * Colour changes are passed unchanged to the icon's mode setters.
     */
    public void setGreen()
    {
        icon.setModeGreen();
    }

    public void setYellow()
    {
        icon.setModeYellow();
    }
}
