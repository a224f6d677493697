/*
 * An ImageButton showing a flag that turns big when tapped while idle and shrinks back once a
 * 3-second countdown runs out. onTap starts or restarts the countdown, and act decrements it and
 * reverts the flag at zero; onActivated, onPressDuringCooldown and onFlagChanged are the hooks
 * those paths call. setActive swaps the up background between the style's original and a hollow
 * one loaded on first use.
 */
package app.ui.widget;

import app.control.GameAssets;

import b.a.a.q.a.j.a_2;
import b.a.a.q.a.j.c_2;
import b.a.a.q.a.j.f;
import b.a.a.q.a.j.i;
import b.a.a.q.a.j.l;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;

/*
旗帜按钮，点按后在一段时间内显示大旗
 */
public class TimedButton extends ImageButton {

    // 旗帜控件
    private FlagDrawable flagImage;

    /**
     * Kept so setActive(true) can restore the style's original up background.
     */
    private f upStyle;
    private f hollowUp;

    /**
     * Starts true, so setActive(true) before any setActive(false) changes nothing.
     */
    private boolean enabled;

    // 控制激活区间
    private boolean flagActive;
    // 递减计数
    private float cooldown;


    public TimedButton() {

        super(createStyle(new FlagDrawable()));

        enabled = true;

        flagActive = false;
        cooldown = 0.0F;

        // 标记图案备用
        flagImage = (FlagDrawable) t0().imageUp;

        // 原始底图
        upStyle = t0().up;

        hollowUp = null;

        // 接受点按操作，重置计时器
        a(new c_2() {
            @Override
            public void b(b.a.a.q.a.f event, float x, float y) {
                onTap(event);
            }
        });

        g(true);
        g0();

    }

    // 监听
    private void onTap(b.a.a.q.a.f event) {
        // 剩余 0 时设旗
        if (cooldown <= 0.0F) {
            // setBig comes before setSize so the button is resized after the flag has switched,
            // and flagActive is set before onFlagChanged reports it.
            flagImage.setBig(true);
            setSize(getPrefWidth(), getPrefHeight());
            onActivated();
            flagActive = true;
            onFlagChanged(flagActive);
        } else {
            // Taps here leave the flag big. The reset that follows applies on both branches, so
            // taps at 0 and 2 seconds keep the flag big until 5.
            onPressDuringCooldown();
        }
        // 重置
        cooldown = 3.0F;
    }


    private static ImageButtonStyle createStyle(f up) {
        ImageButtonStyle style = new ImageButtonStyle();
        style.imageUp = up;
        style.up = new i(GameAssets.atlas.a("tall-square-round"));
        style.down = new i(GameAssets.atlas.a("tall-square-round-down"));
        style.checked = style.down;
        return style;
    }


    /*
    提供底层方格
     */
    private f activeUp() {
        // When not enabled, returns the hollow drawable, which hollowUp creates only the first
        // time it is needed.
        return enabled ? upStyle : hollowUp();
    }

    private f hollowUp() {
        if (hollowUp == null) {
            hollowUp = new i(GameAssets.atlas.a("tall-square-round-hollow"));
        }
        return hollowUp;
    }


    /*
    使用的计时器，带有更新响应
     */
    @Override
    public void act(float delta) {
        // 递减
        if (cooldown > 0.0F) {
            // 每次减小一帧时长
            cooldown -= delta;
            // 耗尽
            if (cooldown <= 0.0F) {
                // Reached on the frame that takes cooldown to zero or below, e.g. 0.01 left minus
                // a 0.016 delta. Clamping keeps it at exactly zero, which the next tap reads as
                // idle.
                cooldown = 0.0F;
                flagImage.setBig(false);
                // 复原尺寸
                setSize(getPrefWidth(), getPrefHeight());
                flagActive = false;
                onFlagChanged(flagActive);
            }
        }
    }


    protected void onFlagChanged(boolean flagActive) {
        throw null;
    }

    /**
     * Repeated calls with the same value skip the background and tint updates.
     */
    public void setActive(boolean on) {
        if (enabled != on) {
            enabled = on;
            // 重置底层方框控件
            t0().up = activeUp();
            // plain follows enabled. True draws the flag as is, and false tints it with Color.GRAY.
            flagImage.setPlain(enabled);
        }
    }


    protected void onPressDuringCooldown() {
        throw null;
    }

    protected void onActivated() {
        throw null;
    }


    private static class FlagDrawable extends a_2 {

        // 记录两种尺寸
        private f smallFlag;
        private f bigFlag;

        /**
         * Width-to-height ratios of each image, so draw can scale either flag by height alone.
         */
        private float smallAspect;
        private float bigAspect;

        private boolean plain;
        private boolean big;

        // 临时调色板
        private static final Color tmpColor = new Color();


        public FlagDrawable() {

            big = false;
            plain = true;

            smallFlag = new l(GameAssets.atlas.b("white-flag-small"));
            float smallWidth = smallFlag.q();
            float smallHeight = smallFlag.p();
            smallAspect = smallWidth / smallHeight;
            d(smallWidth);
            c(smallHeight);

            bigFlag = new l(GameAssets.atlas.b("white-flag-big"));
            bigAspect = bigFlag.q() / bigFlag.p();

        }


        @Override
        public void draw(com.badlogic.gdx.graphics.g2d.a_2 batch, float x, float y, float width, float height) {

            // Height is capped at 48 for the big flag and 39 for the small one, or at the given
            // height if smaller. Width then follows the ratio: a ratio of 0.8 and a height of 30
            // give a 24 by 30 flag, centred in the area.
            float defHeight = big ? 48 : 39;
            // 高度限制
            float flagHeight = Math.min(defHeight, height);
            float flagWidth = flagHeight * (big ? bigAspect : smallAspect);

            // 区分尺寸精灵
            f d = big ? bigFlag : smallFlag;

            if (plain) {
                // 居中
                d.draw(
                        batch,
                        x + (width - flagWidth) / 2.0F,
                        y + (height - flagHeight) / 2.0F,
                        flagWidth,
                        flagHeight
                );
            } else {

                // 使用临时调色板保存当前颜色
                Color origin = batch.k();
                // The batch colour is held in tmpColor before the grey tint and passed back
                // afterwards, so later drawing keeps its colour.
                tmpColor.b(origin);

                batch.a(origin.a(Color.GRAY));

                d.draw(
                        batch,
                        x + (width - flagWidth) / 2.0F,
                        y + (height - flagHeight) / 2.0F,
                        flagWidth,
                        flagHeight
                );

                batch.a(tmpColor);
            }

        }


        public void setPlain(boolean usePlain) {
            plain = usePlain;
        }

        public void setBig(boolean useBig) {

            // A no-op when the size already matches; otherwise d() and c() receive the chosen
            // flag's q() and p().
            if (big != useBig) {

                // 刷新尺寸
                big = useBig;

                f drawable;

                if (big) {
                    drawable = bigFlag;
                    d(bigFlag.q());
                } else {
                    drawable = smallFlag;
                    d(smallFlag.q());
                }

                c(drawable.p());

            }

        }


    }

}
