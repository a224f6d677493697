// Stand-in for libGDX: com.badlogic.gdx.scenes.scene2d.ui.ImageButton: a button with an image
// whose drawable follows the state (imageDown while pressed, imageChecked while checked, else
// imageUp). t0() = getStyle, s0() = getImage.
package com.badlogic.gdx.scenes.scene2d.ui;

import b.a.a.q.a.j.f;
import com.badlogic.gdx.utils.c0;

public class ImageButton extends Button {
    public static class ImageButtonStyle extends ButtonStyle {
        public f imageUp, imageDown, imageChecked;

        public ImageButtonStyle() {
        }

        public ImageButtonStyle(ButtonStyle style) {
            super(style);
        }

        public ImageButtonStyle(ImageButtonStyle style) {
            super(style);
            imageUp = style.imageUp;
            imageDown = style.imageDown;
            imageChecked = style.imageChecked;
        }
    }

    private final d image;

    public ImageButton(ImageButtonStyle style) {
        super(style);
        image = new d();
        image.a(c0.none);
        add(image);
        updateImage();
        d(w(), z());
    }

    public ImageButton(f imageUp, f imageDown) {
        this(styleOf(imageUp, imageDown));
    }

    private static ImageButtonStyle styleOf(f imageUp, f imageDown) {
        ImageButtonStyle style = new ImageButtonStyle();
        style.imageUp = imageUp;
        style.imageDown = imageDown;
        return style;
    }

    /** getStyle */
    public ImageButtonStyle t0() {
        return (ImageButtonStyle) getStyle();
    }

    /** getImage */
    public d s0() {
        return image;
    }

    protected void updateImage() {
        ImageButtonStyle style = t0();
        // This style has no imageDisabled or imageOver, so a disabled or hovered button keeps its
        // up, down or checked image rather than switching as in libGDX.
        image.a(imageFor(style.imageUp, style.imageDown, style.imageChecked));
    }

    @Override
    public void a(com.badlogic.gdx.graphics.g2d.a_2 batch, float parentAlpha) {
        updateImage();
        super.a(batch, parentAlpha);
    }
}
