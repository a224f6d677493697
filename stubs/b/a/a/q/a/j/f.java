// Stand-in for libGDX: b.a.a.q.a.j.f, the obfuscated scene2d Drawable (q()/p() = getMinWidth/
// getMinHeight, r()/s()/t()/u() = the left, right, bottom and top borders). Its draw has four names that form one chain, entered at its head:
//   draw(Batch, x, y, w, h) -> a(Batch, x, y, w, h) -> a(a_2, x, y, w, h) -> draw(a_2, x, y, w, h)
// (j.a_2 holds the chain; the last link paints). The real name Drawable extends it.
package b.a.a.q.a.j;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.a_2;

public interface f {
    void draw(Batch batch, float x, float y, float width, float height);

    void a(Batch batch, float x, float y, float width, float height);

    void a(a_2 batch, float x, float y, float width, float height);

    void draw(a_2 batch, float x, float y, float width, float height);

    /** getMinWidth */
    float q();

    /** getMinHeight */
    float p();

    /** getLeftWidth */
    float r();

    /** getRightWidth */
    float s();

    /** getBottomHeight */
    float t();

    /** getTopHeight */
    float u();
}
