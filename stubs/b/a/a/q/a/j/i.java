// Stand-in for libGDX: b.a.a.q.a.j.i, the obfuscated NinePatchDrawable: draws a nine-patch over
// the area, its minimum size the patch's fixed borders.
package b.a.a.q.a.j;

import com.badlogic.gdx.graphics.g2d.d;

public class i extends a_2 {
    private d patch;

    public i(d patch) {
        setPatch(patch);
    }

    public void setPatch(d patch) {
        this.patch = patch;
        setMinWidth(patch.getTotalWidth());
        setMinHeight(patch.getTotalHeight());
    }

    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.a_2 batch, float x, float y, float width, float height) {
        patch.a(batch, x, y, width, height);
    }
}
