// Stand-in for libGDX: com.badlogic.gdx.scenes.scene2d.ui.Button: a table with a background
// drawable from its style (up, down while pressed, checked while checked, disabled while disabled). A click that is not
// disabled toggles the checked state and fires a change event (b.a.a.q.a.j.b_2.a_2) to the
// button's listeners. f(b) -> setChecked(b),
// o0() = isChecked, g(b) = setDisabled, p0() = isDisabled.
package com.badlogic.gdx.scenes.scene2d.ui;

import b.a.a.q.a.j.f;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

public class Button extends e {
    public static class ButtonStyle {
        public f up, down, checked, disabled;

        public ButtonStyle() {
        }

        public ButtonStyle(f up, f down, f checked) {
            this.up = up;
            this.down = down;
            this.checked = checked;
        }

        public ButtonStyle(ButtonStyle style) {
            this(style.up, style.down, style.checked);
            disabled = style.disabled;
        }
    }

    private ButtonStyle style;
    private boolean checked, disabled;
    private final b.a.a.q.a.j.c_2 clickListener;

    public Button(ButtonStyle style) {
        a(b.a.a.q.a.i.enabled);
        clickListener = new b.a.a.q.a.j.c_2() {
            @Override
            public void b(InputEvent event, float x, float y) {
                if (isDisabled())
                    return;
                setChecked(!checked, true);
            }
        };
        a(clickListener);
        setStyle(style);
        d(w(), z());
    }

    public void setStyle(ButtonStyle style) {
        // A null style is accepted here, while libGDX's Button.setStyle throws an
        // IllegalArgumentException.
        this.style = style;
        v();
    }

    public ButtonStyle getStyle() {
        return style;
    }

    /** setChecked */
    public void f(boolean checked) {
        setChecked(checked);
    }

    public void setChecked(boolean checked) {
        setChecked(checked, true);
    }

    void setChecked(boolean checked, boolean fireEvent) {
        // Unlike libGDX, no button group can veto the change, and a listener cancelling the change
        // event does not put the old checked state back.
        if (this.checked == checked)
            return;
        this.checked = checked;
        if (fireEvent)
            fire(new b.a.a.q.a.j.b_2.a_2());
    }

    /** isChecked */
    public boolean o0() {
        return isChecked();
    }

    public boolean isChecked() {
        return checked;
    }

    /** setDisabled */
    public void g(boolean disabled) {
        setDisabled(disabled);
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    /** isDisabled */
    public boolean p0() {
        return isDisabled();
    }

    public boolean isDisabled() {
        return disabled;
    }

    public boolean isPressed() {
        return clickListener.isPressed();
    }

    /** The background for the current state. */
    protected f getBackgroundDrawable() {
        // The style has no over or checkedDown drawables, so hovering never changes the background
        // here as it can in libGDX.
        if (style == null)
            return null;
        if (disabled && style.disabled != null)
            return style.disabled;
        if (isPressed() && !disabled && style.down != null)
            return style.down;
        if (checked && style.checked != null)
            return style.checked;
        return style.up;
    }

    /** An image for the current state: down while pressed, checked while checked, else up. */
    f imageFor(f up, f down, f checked) {
        if (isPressed() && down != null)
            return down;
        if (isChecked() && checked != null)
            return checked;
        return up;
    }

    @Override
    public float getPrefWidth() {
        f background = style == null ? null : style.up;
        return Math.max(super.getPrefWidth(), background == null ? 0 : background.q());
    }

    @Override
    public float getPrefHeight() {
        f background = style == null ? null : style.up;
        return Math.max(super.getPrefHeight(), background == null ? 0 : background.p());
    }

    @Override
    public void a(com.badlogic.gdx.graphics.g2d.a_2 batch, float parentAlpha) {
        y();
        f background = getBackgroundDrawable();
        if (background != null) {
            Color color = getColor();
            batch.a(color.r, color.g, color.b, color.a * parentAlpha);
            b.a.a.q.a.j.a_2.drawDrawable(background, batch, getX(), getY(), getWidth(), getHeight());
        }
        drawChildren(batch, parentAlpha);
    }
}
