/*
 * Builds libGDX button styles from named atlas regions. The round and square styles each pair a
 * hollow region as the up drawable with a down region as the pressed drawable. Each call wraps new
 * drawable objects, so no two styles share a wrapper.
 */
package app.track;

import com.badlogic.gdx.scenes.scene2d.ui.Button;

import app.control.GameAssets;

/**
 * 获取按钮样式
 */
public class ButtonStyles {
    /**
     * 圆形按下效果
     */
    private static b.a.a.q.a.j.i roundDownDrawable() {
        return new b.a.a.q.a.j.i(GameAssets.atlas.a("default-round-down"));
    }

    /**
     * 圆形正常效果
     */
    private static b.a.a.q.a.j.i roundHollowDrawable() {
        return new b.a.a.q.a.j.i(GameAssets.atlas.a("default-round-hollow"));
    }

    /**
     * 圆形样式
     */
    public static Button.ButtonStyle roundButtonStyle() {
        // The third ButtonStyle argument is the checked drawable; null gives the style no separate
        // checked look.
        return new Button.ButtonStyle(roundHollowDrawable(), roundDownDrawable(), null);
    }

    /**
     * 方形样式
     */
    public static Button.ButtonStyle squareButtonStyle() {
        return new Button.ButtonStyle(squareHollowDrawable(), squareDownDrawable(), null);
    }

    private static b.a.a.q.a.j.i squareDownDrawable() {
        return new b.a.a.q.a.j.i(GameAssets.atlas.a("square-round-down"));
    }

    private static b.a.a.q.a.j.i squareHollowDrawable() {
        return new b.a.a.q.a.j.i(GameAssets.atlas.a("square-round-hollow"));
    }

}
