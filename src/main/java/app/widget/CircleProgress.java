/*
 * Draws a progress texture, then a mask texture over it, handing the mask an angle range derived
 * from value out of maxValue. layout fits the progress texture into the widget with scaling and
 * align, then sizes the mask in the same proportion and centres it on that box. draw places both
 * parts using those boxes along with the actor's colour, scale and rotation. setValue and
 * setMaxValue recompute the angle range at once.
 */
package app.widget;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

public class CircleProgress extends Widget {
    private float offsetX;
    private float offsetY;
    private float drawWidth;
    private float drawHeight;
    private float originX;
    private float originY;
    private float scaledWidth;
    private float scaledHeight;

    private Scaling scaling = Scaling.stretch;
    private int align = Align.center;
    private Sprite batchBuffer;
    private final RotatedSprite circleShape;

    private float maxValue;
    private float value;
    private float prefWidth, prefHeight;
    private float sourceWidth;
    private float sourceHeight;

    public CircleProgress(TextureRegion progress, TextureRegion mask) {
        batchBuffer = new Sprite(progress);
        circleShape = new RotatedSprite(mask);
        // The range starts at 0 to 100 with the progress empty.
        this.maxValue = 100;
        this.value = 0;
        updateAngle();

        // The floor of 1 keeps prefWidth and prefHeight safe as divisors in layout.
        this.prefWidth = Math.max(1, progress.getRegionWidth());
        this.prefHeight = Math.max(1, progress.getRegionHeight());
        setSize(prefWidth, prefHeight);
        v();
        this.sourceWidth = mask.getRegionWidth();
        this.sourceHeight = mask.getRegionHeight();
    }

    // The mask covers the share of a full turn that value takes of maxValue, ending at 90 degrees.
    private void updateAngle() {
        // The floor avoids division by zero, and value is clamped to [0, maxValue] and rounded to
        // whole degrees: 25 of 100 gives end 0, 100 gives -270, and 0 gives 90, equal to the other
        // end.
        float maxValue = Math.max(0.00001f, this.maxValue);
        int end = 90 - Math.round(Math.max(0, Math.min(maxValue, value)) * 360f / maxValue);
        circleShape.setAngleRange(end, 90);
    }

    @Override
    public void layout() {
        float regionWidth = getWidth(), regionHeight = getHeight();

        // Scaling fits the preferred size into the widget's current size.
        Vector2 size = this.scaling.apply(prefWidth, prefHeight, regionWidth, regionHeight);
        drawWidth = size.x;
        drawHeight = size.y;

        // Left is checked before right and top before bottom; with neither bit set the box is
        // centred, and the offsets are truncated to whole units.
        if ((this.align & Align.left) != 0)
            offsetX = 0;
        else if ((this.align & Align.right) != 0)
            offsetX = (int) (regionWidth - drawWidth);
        else
            offsetX = (int) ((regionWidth / 2) - (drawWidth / 2));

        if ((this.align & Align.top) != 0)
            offsetY = (int) (regionHeight - drawHeight);
        else if ((this.align & Align.bottom) != 0)
            offsetY = 0;
        else
            offsetY = (int) ((regionHeight / 2) - (drawHeight / 2));

        // The mask keeps its size relative to the progress texture: a 100x100 progress with an
        // 80x80 mask drawn at 200x200 gives a 160x160 mask inset by 20 on each side.
        if (prefWidth != sourceWidth || prefHeight != sourceHeight) {
            scaledWidth = sourceWidth * drawWidth / prefWidth;
            scaledHeight = sourceHeight * drawHeight / prefHeight;
            originX = this.offsetX + (drawWidth - scaledWidth) / 2;
            originY = this.offsetY + (drawHeight - scaledHeight) / 2;
        } else {
            scaledWidth = drawWidth;
            scaledHeight = drawHeight;
            originX = this.offsetX;
            originY = this.offsetY;
        }
    }

    @Override
    public Actor hit(float x, float y, boolean touchable) {
        // Hits only inside the circle inscribed in the drawn box, in local coordinates, so touches
        // on the widget's corners pass through.
        if (touchable && getTouchable() == Touchable.disabled) return null;
        if (!isVisible()) return null;
        float radius = Math.min(drawWidth, drawHeight) / 2;
        float centerX = offsetX + drawWidth / 2;
        float centerY = offsetY + drawHeight / 2;
        float dx = x - centerX;
        float dy = y - centerY;
        return (dx * dx + dy * dy <= radius * radius) ? this : null;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        validate();
        Color color = getColor();
        float x = this.getX();
        float y = this.getY();
        // These are the actor's origin, separate from the mask fields of the same name read
        // through this.
        float originX = this.getOriginX();
        float originY = this.getOriginY();
        float scaleX = this.getScaleX();
        float scaleY = this.getScaleY();
        float rotation = this.getRotation();

        batchBuffer.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        // A sprite's origin is relative to its own position, so subtracting the offset makes both
        // parts scale and rotate about the actor's origin.
        batchBuffer.setOrigin(originX - offsetX, originY - offsetY);
        batchBuffer.setScale(scaleX, scaleY);
        batchBuffer.setRotation(rotation);
        batchBuffer.setSize(drawWidth, drawHeight);
        batchBuffer.setPosition(offsetX + x, offsetY + y);
        batchBuffer.draw(batch);

        circleShape.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        circleShape.setOrigin(originX - this.originX, originY - this.originY);
        circleShape.setScale(scaleX, scaleY);
        circleShape.setRotation(rotation);
        circleShape.setSize(scaledWidth, scaledHeight);
        circleShape.setPosition(x + this.originX, y + this.originY);
        circleShape.draw(batch);
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        updateAngle();
    }

    public void setValue(float value) {
        this.value = value;
        updateAngle();
    }

    @Override
    public float getMinWidth() {
        return 0;
    }

    @Override
    public float getMinHeight() {
        return 0;
    }

    @Override
    public float getPrefWidth() {
        return prefWidth;
    }

    @Override
    public float getPrefHeight() {
        return prefHeight;
    }
}
