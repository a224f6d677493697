// Stand-in for libGDX: com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton: a button with an image
// and a label in a row. u0() = getStyle, a(style) = setStyle, t0() = getImage, s0() = getLabel,
// a(text) = setText.
package com.badlogic.gdx.scenes.scene2d.ui;

import b.a.a.q.a.j.f;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.c0;

public class ImageTextButton extends Button {
    public static class ImageTextButtonStyle extends TextButton.TextButtonStyle {
        public f imageUp, imageDown, imageChecked;

        public ImageTextButtonStyle() {
        }

        public ImageTextButtonStyle(TextButton.TextButtonStyle style) {
            super(style);
        }

        public ImageTextButtonStyle(ImageTextButtonStyle style) {
            super(style);
            imageUp = style.imageUp;
            imageDown = style.imageDown;
            imageChecked = style.imageChecked;
        }
    }

    private final d image;
    private final Label label;

    public ImageTextButton(String text, ImageTextButtonStyle style) {
        super(style);
        image = new d();
        image.a(c0.none);
        label = new Label(text, new Label.LabelStyle(style.font, style.fontColor));
        label.a(Align.center, Align.center);
        add(image);
        add(label);
        a(style);
        d(w(), z());
    }

    /** setStyle */
    public void a(ImageTextButtonStyle style) {
        setStyle(style);
    }

    @Override
    public void setStyle(ButtonStyle style) {
        super.setStyle(style);
        if (label != null) {
            // A style of another class fails this cast with a ClassCastException, where libGDX's
            // setStyle rejects it with an IllegalArgumentException.
            ImageTextButtonStyle s = (ImageTextButtonStyle) style;
            label.setStyle(new Label.LabelStyle(s.font, s.fontColor));
        }
    }

    /** getStyle */
    public ImageTextButtonStyle u0() {
        return (ImageTextButtonStyle) getStyle();
    }

    /** getImage */
    public d t0() {
        return image;
    }

    /** getLabel */
    public Label s0() {
        return label;
    }

    /** setText */
    public void a(String text) {
        label.a(text);
    }

    protected void updateImage() {
        ImageTextButtonStyle style = u0();
        image.a(imageFor(style.imageUp, style.imageDown, style.imageChecked));
    }

    @Override
    public void a(com.badlogic.gdx.graphics.g2d.a_2 batch, float parentAlpha) {
        updateImage();
        super.a(batch, parentAlpha);
    }
}
