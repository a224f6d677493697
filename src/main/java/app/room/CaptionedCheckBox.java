/*
 * Lays out a UnitPreview and a text label side by side, two pixels apart, with the pair centred
 * both ways inside this widget. setChecked drives the preview's active state and b(String)
 * replaces the caption. The size queries report the pair's combined footprint, so a parent can
 * make room for both.
 */
package app.room;

import b.a.a.q.a.i;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.h;

/*
带文字说明的勾选框，方框在左，文字在右，整体居中。
 */
public class CaptionedCheckBox extends h {

    private final UnitPreview preview;
    private final Label label;


    public CaptionedCheckBox(boolean facingRight, BitmapFont bitmapFont) {

        d(false);
        a(i.disabled);

        preview = new UnitPreview(facingRight);
        b(preview);

        Label.LabelStyle style = new Label.LabelStyle(bitmapFont, Color.e);

        label = new Label("", style);

        // horizontal | vertical 居中
        label.a(1, 1);
        label.d(false);
        b(label);


        g0();
    }


    @Override
    public void b(String newText) {
        // The label is created with empty text, so the caption stays blank until this override is
        // called.
        label.a(newText);
        label.b();
    }

    public void setChecked(boolean isChecked) {
        preview.setActive(isChecked);
    }

    @Override
    public void f0() {

        float width = this.Q();
        float height = this.G();


        float checkboxWidth = this.preview.getPrefWidth();
        float checkboxHeight = this.preview.getPrefHeight();

        this.preview.setSize(checkboxWidth, checkboxHeight);


        float labelWidth = this.label.getPrefWidth();
        float labelHeight = this.label.getPrefHeight();


        this.label.setSize(labelWidth, labelHeight);
        this.label.y();

        // 开始横放
        float startX = width / 2.0F - (checkboxWidth + 2.0F + labelWidth) / 2.0F;

        // The group is preview width + 2 + label width. With width 100, a preview of 20 and a
        // label of 40 it spans 62, so startX = 19 and the label starts at 41. Each child is
        // centred vertically on its own height.
        this.preview.c(startX, height / 2.0F - checkboxHeight / 2.0F);

        // preview 右边 +2
        this.label.c(startX + checkboxWidth + 2.0F, height / 2.0F - labelHeight / 2.0F);
    }


    @Override
    public float getMinHeight() {
        return Math.max(this.preview.getMinHeight(), this.label.getMinHeight());
    }

    @Override
    public float getMinWidth() {
        // Widths add with the same 2-pixel gap the layout uses, while the height queries take the
        // taller child.
        return this.preview.getMinWidth() + 2.0F + this.label.getMinWidth();
    }

    @Override
    public float getPrefWidth() {
        return this.preview.getPrefWidth() + 2.0F + this.label.getPrefWidth();
    }


    @Override
    public float getPrefHeight() {
        return Math.max(this.preview.getPrefHeight(), this.label.getPrefHeight());
    }

}
