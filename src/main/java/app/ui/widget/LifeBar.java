/*
 * Draws a three-segment life bar in which segments beyond the current life count use the dark
 * image. setLives restarts a 3-second timer, during which segments lost since the previous count
 * get a fading white overlay. act advances that timer, and Z() sets each segment to a third of the
 * width.
 */
package app.ui.widget;

import app.control.GameAssets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.i;
import com.badlogic.gdx.scenes.scene2d.ui.g;

public class LifeBar extends g {

    private final i lightBarImage;
    private final i darkBarImage;
    private final i flashImage;

    private int lives;
    private int previousLives;

    private float segmentWidth;
    // 动画计时
    private float animationProgress;


    public LifeBar(int lives) {

        lightBarImage = GameAssets.atlas.b("life-bar-light-blue");
        darkBarImage = GameAssets.atlas.b("life-bar-dark-blue");
        flashImage = GameAssets.atlas.b("life-bar-white-blue");

        setSize(getPrefWidth(), getPrefHeight());
        this.lives = lives;
        this.previousLives = lives;
        // Starting at 100, past the 3-second window, keeps the flash off until setLives changes
        // the count.
        this.animationProgress = 100.0F;

    }


    @Override
    public void Z() {
        segmentWidth = Q() / 3.0F;
    }


    // 计时
    @Override
    public void act(float delta) {
        this.animationProgress += delta;
    }


    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.a_2 batch, float parentAlpha) {

        y();
        Color color = k();

        // 按父级透明度设置颜色
        batch.a(color.r, color.g, color.b, color.a * parentAlpha);

        // Segment i is dark when 3 - i > lives, so lives drain from the left; with lives = 1,
        // segments 0 and 1 are dark and segment 2 is light.
        float segmentX = R();
        float segmentY = S();
        float segmentHeight = G();

        // 依次绘制三格
        for(int i = 0; i < 3; ++i) {
            // 已失去的格子用深色绘制
            i image = 3 - i > this.lives ? this.darkBarImage : this.lightBarImage;
            // 绘制
            batch.a(image, segmentX, segmentY, this.segmentWidth, segmentHeight);
            // 步进间距段宽
            segmentX += this.segmentWidth;
        }

        // 失去生命后的闪烁动画，持续 3 秒
        if (this.animationProgress < 3.0F) {

            // f falls from 1 to 0 along a sine curve; at 1.5 seconds it is 1 - sin(π/4), about
            // 0.29.
            float f = 1.0F - (float)Math.sin((this.animationProgress / 3.0F) * Math.PI / 2.0);

            // 同样处理每段
            for(int i = 0; i < 3; ++i) {
                // Going from 3 lives to 1 flashes bars 3 and 2 (segments 0 and 1); gaining lives
                // flashes nothing.
                int bar = 3 - i;
                // 只闪烁刚失去的格子
                if (bar > this.lives && bar <= this.previousLives) {

                    // 渐隐
                    batch.a(color.r, color.g, color.b, color.a * parentAlpha * f);
                    // Reset because the first loop left segmentX at the right edge; each flash is
                    // placed from the left edge by i segment widths.
                    segmentX = this.R();

                    float flashWidth = this.segmentWidth;

                    batch.a(this.flashImage, segmentX + i * flashWidth, segmentY, flashWidth, segmentHeight);
                }
            }
        }

    }


    public void setLives(int lives) {
        if (this.lives != lives) {
            previousLives = this.lives;
            this.lives = lives;
            this.animationProgress = 0.0F;
        }
    }

    @Override
    public float getMinHeight() {
        return 0.0F;
    }

    @Override
    public float getMinWidth() {
        return 0.0F;
    }


    @Override
    public float getPrefWidth() {
        return 57.0F;
    }

    @Override
    public float getPrefHeight() {
        return 21.0F;
    }

}
