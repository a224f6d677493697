/*
 * Exposes a PatchRegions as a scene2d Drawable: setPatch copies its minimum size and padding into
 * the BaseDrawable fields that layouts read, and draw passes the box straight to the patch.
 */
package app.widget;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;

public class PatchWidget extends BaseDrawable {
    private PatchRegions patch;

    public PatchWidget(TextureAtlas.AtlasRegion ninePatch, boolean flipX, boolean flipY) {
        setPatch(new PatchRegions(ninePatch, flipX, flipY));
    }

    public void setPatch(PatchRegions patch) {
        this.patch = patch;
        setMinWidth(patch.getMinWidth());
        setMinHeight(patch.getMinHeight());
        setTopHeight(patch.getPadTop());
        setRightWidth(patch.getPadRight());
        setBottomHeight(patch.getPadBottom());
        // The values are copied here, so padding changed on the patch afterwards has no effect
        // until setPatch is called again.
        setLeftWidth(patch.getPadLeft());
    }

    @Override
    public void draw(Batch batch, float x, float y, float width, float height) {
        patch.draw(batch, x, y, width, height);
    }
}
