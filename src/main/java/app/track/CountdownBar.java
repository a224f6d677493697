/*
 * Runs a ClockDisplay down: a(delta) subtracts each frame's delta from its seconds unless pause()
 * has been called. decrease and setValue change the time directly. The display starts at zero
 * seconds.
 */
package app.track;

/**
 * 倒计时
 */
public class CountdownBar extends com.badlogic.gdx.scenes.scene2d.ui.d {
    private ClockDisplay bar;
    //是否暂停
    private boolean paused = false;

    public CountdownBar(boolean hideFirstDigit) {
        bar = new ClockDisplay(hideFirstDigit);
        bar.setSeconds(0.0F);
        a(bar);
        super.b0();
    }


    @Override
    public void a(float delta) {
        if (!paused) {
            bar.setSeconds(bar.getSeconds() - delta);
        }
    }

    public void reset() {
        bar.setYellow();
    }

    /**
     * 扣除剩余时间
     */
    public void decrease(float delta) {
        // Unlike a(delta), this applies even while paused.
        bar.setSeconds(bar.getSeconds() - delta);
    }

    /**
     * 暂停更新数值
     */
    public void pause() {
        paused = true;
    }

    /**
     * 设置剩余时间
     */
    public void setValue(float seconds) {
        bar.setSeconds(seconds);
    }
}
