/*
 * Holds a match countdown and a lives display for the battle screen, lowering the countdown on
 * each update and accepting absolute time and lives values through the rcv__ methods; its two
 * flags are fixed at construction.
 */
package app.battle;

import app.ui.widget.LifeBar;
import app.control.Character;
import app.control.GameEffect;
import app.track.CountdownBar;

import java.util.List;

/**
 * 裁判单位，持有倒计时和坦克剩余生命的显示
 */
public class Referee extends Character {

    // 时钟
    public final CountdownBar timer;

    // 坦克剩余生命
    public final LifeBar livesLabel;
    public final boolean swapSides;
    public final boolean trainingMode;

    public Referee(String grid, float waitSec, int leftChance,
                   boolean reverse, boolean guiding) {
        super(grid);
        setName("Refree");

        timer = new CountdownBar(true);
        timer.setValue(waitSec);
        timer.pause();
        timer.reset();
        livesLabel = new LifeBar(leftChance);
        swapSides = reverse;
        trainingMode = guiding;
    }

    @Override
    public List<GameEffect> update(float delta) {
        List<GameEffect> effects = super.update(delta);

        // Every update lowers the countdown by delta; rcv__left_time overwrites it with an
        // absolute value, and counting continues from there.
        timer.decrease(delta);
        return effects;
    }

    public void rcv__left_time(float value) {
        timer.setValue(value);
    }

    public void rcv__tank_left_lives(int value) {
        livesLabel.setLives(value);
    }

}
