// Stand-in for libGDX: b.a.a.q.a.j.a_2, the obfuscated BaseDrawable: a drawable with a minimum
// size and borders that paints nothing. d(w)/c(h) = setMinWidth/setMinHeight, q()/p() = the
// getters (they call getMinWidth/getMinHeight), r()/s()/t()/u() = left, right, bottom, top. The draw chain (see j.f) is entered at draw(Batch, ...); each
// link calls the next, and draw(a_2, ...) is the one that paints. The real name BaseDrawable
// extends it.
package b.a.a.q.a.j;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public class a_2 implements Drawable {
    private float minWidth, minHeight;
    private float leftWidth, rightWidth, topHeight, bottomHeight;

    public a_2() {
    }

    @Override
    public void draw(Batch batch, float x, float y, float width, float height) {
        a(batch, x, y, width, height);
    }

    @Override
    public void a(Batch batch, float x, float y, float width, float height) {
        a((com.badlogic.gdx.graphics.g2d.a_2) batch, x, y, width, height);
    }

    @Override
    public void a(com.badlogic.gdx.graphics.g2d.a_2 batch, float x, float y, float width, float height) {
        draw(batch, x, y, width, height);
    }

    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.a_2 batch, float x, float y, float width, float height) {
    }

    /** Enters the draw chain of a drawable with a batch of any of its names. */
    public static void drawDrawable(f drawable, com.badlogic.gdx.graphics.g2d.a_2 batch, float x, float y,
            float width, float height) {
        if (batch instanceof Batch)
            drawable.draw((Batch) batch, x, y, width, height);
        else
            drawable.a(batch, x, y, width, height);
    }

    /** getMinWidth */
    @Override
    public float q() {
        return getMinWidth();
    }

    @Override
    public float getMinWidth() {
        return minWidth;
    }

    /** getMinHeight */
    @Override
    public float p() {
        return getMinHeight();
    }

    @Override
    public float getMinHeight() {
        return minHeight;
    }

    /** getLeftWidth */
    @Override
    public float r() {
        return leftWidth;
    }

    /** getRightWidth */
    @Override
    public float s() {
        return rightWidth;
    }

    /** getBottomHeight */
    @Override
    public float t() {
        return bottomHeight;
    }

    /** getTopHeight */
    @Override
    public float u() {
        return topHeight;
    }

    public void setLeftWidth(float leftWidth) {
        this.leftWidth = leftWidth;
    }

    public void setRightWidth(float rightWidth) {
        this.rightWidth = rightWidth;
    }

    public void setBottomHeight(float bottomHeight) {
        this.bottomHeight = bottomHeight;
    }

    public void setTopHeight(float topHeight) {
        this.topHeight = topHeight;
    }

    /** setMinWidth */
    public void d(float minWidth) {
        setMinWidth(minWidth);
    }

    public void setMinWidth(float minWidth) {
        this.minWidth = minWidth;
    }

    /** setMinHeight */
    public void c(float minHeight) {
        setMinHeight(minHeight);
    }

    public void setMinHeight(float minHeight) {
        this.minHeight = minHeight;
    }
}
