// Stand-in for libGDX: b.a.a.q.a.j.l, the obfuscated TextureRegionDrawable: draws one texture
// region stretched over the area, its minimum size the region's size.
package b.a.a.q.a.j;

import com.badlogic.gdx.graphics.g2d.i;

public class l extends a_2 implements n {
    private i region;

    public l(i region) {
        setRegion(region);
    }

    public void setRegion(i region) {
        this.region = region;
        if (region != null) {
            setMinWidth(region.getRegionWidth());
            setMinHeight(region.getRegionHeight());
        }
    }

    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.a_2 batch, float x, float y, float width, float height) {
        batch.a(region, x, y, width, height);
    }

    @Override
    public void a(com.badlogic.gdx.graphics.g2d.a_2 batch, float x, float y, float originX, float originY,
            float width, float height, float scaleX, float scaleY, float rotation) {
        batch.a(region, x, y, originX, originY, width, height, scaleX, scaleY, rotation);
    }
}
