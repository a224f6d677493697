/*
 * Shows two stacked frame images, one per half of its height, chosen from red and blue sets by
 * four pieces of state. setSelected and setFlags store their inputs and call refreshFrames.
 * refreshFrames picks the colour of each half from selected and swapped, and the light or deep
 * variant from the two flags.
 */
package app.room;

import app.control.GameAssets;
import app.widget.PatchWidget;

import b.a.a.q.a.i;
import b.a.a.q.a.j.f;

import com.badlogic.gdx.scenes.scene2d.ui.h;
import com.badlogic.gdx.utils.c0;

public class TeamColorTable extends h {

    /**
     * Index order is light-light, light-deep, deep-light, deep-deep: the first word follows the
     * panel's own flag, the second the other panel's flag.
     */
    private final f[] redFrames;
    private final f[] blueFrames;


    private final f[] redAltFrames;
    private final f[] blueAltFrames;


    private final com.badlogic.gdx.scenes.scene2d.ui.d leftPanel;
    private final com.badlogic.gdx.scenes.scene2d.ui.d rightPanel;


    private boolean swapped;
    private boolean leftOn;
    private boolean rightOn;

    private boolean selected;


    public TeamColorTable() {

        d(false);
        a(i.disabled);

        // 装配各颜色精灵
        redFrames = new f[4];
        redFrames[0] = createFrame("red-light-light", false);
        redFrames[1] = createFrame("red-light-deep", false);
        redFrames[2] = createFrame("red-deep-light", false);
        redFrames[3] = createFrame("red-deep-deep", false);

        blueFrames = new f[4];
        blueFrames[0] = createFrame("blue-light-light", false);
        blueFrames[1] = createFrame("blue-light-deep", false);
        blueFrames[2] = createFrame("blue-deep-light", false);
        blueFrames[3] = createFrame("blue-deep-deep", false);

        redAltFrames = new f[4];
        redAltFrames[0] = createFrame("red-light-light", true);
        redAltFrames[1] = createFrame("red-light-deep", true);
        redAltFrames[2] = createFrame("red-deep-light", true);
        redAltFrames[3] = createFrame("red-deep-deep", true);

        blueAltFrames = new f[4];
        blueAltFrames[0] = createFrame("blue-light-light", true);
        blueAltFrames[1] = createFrame("blue-light-deep", true);
        blueAltFrames[2] = createFrame("blue-deep-light", true);
        blueAltFrames[3] = createFrame("blue-deep-deep", true);


        leftPanel = new com.badlogic.gdx.scenes.scene2d.ui.d();
        leftPanel.a(c0.stretch);
        b(leftPanel);

        rightPanel = new com.badlogic.gdx.scenes.scene2d.ui.d();
        rightPanel.a(c0.stretch);
        b(rightPanel);


    }

    /**
     * flipY goes straight to PatchWidget. Only the alt arrays pass true.
     */
    private static f createFrame(String itemId, boolean flipY) {
        com.badlogic.gdx.graphics.g2d.h.b_2 image = GameAssets.atlas.b(itemId);
        return new PatchWidget(image, false, flipY);
    }


    private void refreshFrames() {

        // The bottom panel is red when exactly one of selected and swapped is true, and the top
        // panel takes the other colour; selected true with swapped false gives red below and blue
        // above.
        f[] frames = (selected != swapped) ? redFrames : blueFrames;

        f[] altFrames = (selected != swapped) ? blueAltFrames : redAltFrames;


        // With selected false the two flags trade places, so rightOn decides the bottom panel's
        // own shade.
        boolean left = selected ? leftOn : rightOn;
        boolean alt = selected ? rightOn : leftOn;


        // Example: left true and alt false give frames[1] (light-deep) below and altFrames[2]
        // (deep-light) above, each name listing its own panel's shade first.
        if (left) {

            if (alt) {
                leftPanel.a(frames[0]);
                rightPanel.a(altFrames[0]);
            } else {
                leftPanel.a(frames[1]);
                rightPanel.a(altFrames[2]);
            }

        } else {

            if (alt) {
                leftPanel.a(frames[2]);
                rightPanel.a(altFrames[1]);
            } else {
                leftPanel.a(frames[3]);
                rightPanel.a(altFrames[3]);
            }

        }

    }


    public void setSelected(Boolean isRedTeam) {
        // Both TRUE and null leave selected true; only FALSE clears it.
        selected = isRedTeam != Boolean.FALSE;
        refreshFrames();
    }


    public void setFlags(boolean leftOn, boolean rightOn, boolean swapped) {
        this.leftOn = leftOn;
        this.rightOn = rightOn;
        this.swapped = swapped;
        refreshFrames();
    }


    @Override
    public void f0() {
        float width = this.Q();
        float height = this.G();

        // 上下两块各占一半高度
        this.leftPanel.setSize(width, height / 2.0F);
        // leftPanel takes the lower half at y = 0 and rightPanel the upper half.
        this.leftPanel.c(0.0F, 0.0F);

        this.rightPanel.setSize(width, height / 2.0F);
        this.rightPanel.c(0.0F, height / 2.0F);
    }

}
