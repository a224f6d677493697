// Stand-in for libGDX: b.a.a.q.a.j.n, the obfuscated TransformDrawable: a drawable that can be
// drawn scaled and rotated about an origin.
package b.a.a.q.a.j;

import com.badlogic.gdx.graphics.g2d.a_2;

public interface n extends f {
    /** draw(batch, x, y, originX, originY, width, height, scaleX, scaleY, rotation) */
    void a(a_2 batch, float x, float y, float originX, float originY, float width, float height,
            float scaleX, float scaleY, float rotation);
}
