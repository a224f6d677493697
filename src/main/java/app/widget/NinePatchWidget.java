/*
 * Exposes a NinePatchRegions gauge as a scene2d BaseDrawable. The constructor builds the patch
 * from two atlas regions. setPatch copies the patch's total size into the minimum width and
 * height, and its padding into the four border sizes. draw and setAlpha forward straight to the
 * current patch.
 */
package app.widget;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;

public class NinePatchWidget extends  BaseDrawable {

    private NinePatchRegions patch;

    public NinePatchWidget(TextureAtlas.AtlasRegion region0, TextureAtlas.AtlasRegion region1) {
        setPatch(new NinePatchRegions(region0, region1));
    }

    public void setPatch(NinePatchRegions patch) {
        this.patch = patch;
        setMinWidth(patch.getTotalWidth());
        setMinHeight(patch.getTotalHeight());
        setTopHeight(patch.getPaddingTop());
        setRightWidth(patch.getPaddingRight());
        setBottomHeight(patch.getPaddingBottom());
        setLeftWidth(patch.getPaddingLeft());
    }

    @Override
    public void draw(Batch batch, float x, float y, float width, float height) {
        patch.draw(batch, x, y, width, height);
    }

    public void setAlpha(float alpha) {
        patch.setAlpha(alpha);
    }
}
