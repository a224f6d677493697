/*
 * Draws a ghost unit with a body shade, a dashed glow and a countdown label, and supplies a tint
 * that pulses while the owning character has rival vehicle alerts. update turns the shade to the
 * heading, feeds the heading to the glow, counts the label down and adds to the time that drives
 * the pulse. Changes to selection, drawability, zoom and entering all go through notifyHostIfIdle,
 * which notifies only for ghosts that are neither NPC nor targeted.
 */
package game.unit;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import app.bitmap.Angle;
import app.control.AnchorPair;
import app.control.GameAssets;
import app.control.GameEffect;
import app.game.data.VehicleType;
import app.effects.CountLabel;
import app.effects.DashedBodyActor;
import app.effects.FlashSprite;

import java.util.List;

public class Ghost extends BuildingBase implements Upgradable {
    public static final int GHOST_COST = VehicleType.ghost.cost;
    protected static final com.badlogic.gdx.math.j DEFAULT_TINT = BuildingBase.DEFAULT_TINT;
    private final AnchorPair tint;
    private FlashSprite bodyShade;
    private DashedBodyActor ghostGlow;
    private CountLabel aura;
    /**
     * Adds alpha each update and sets the pulse phase in getTint.
     */
    private float time;
    private boolean highlighted;
    private boolean wasZoomedOut;

    public Ghost(String baseName, int level, float value) {
        super(baseName);
        this.time = 0;
        this.highlighted = false;
        this.tint = new AnchorPair(new com.badlogic.gdx.math.j(DEFAULT_TINT), new com.badlogic.gdx.math.j(DEFAULT_TINT), 0f);
        this.setLevel(level);
        this.setName("Ghost");

        TextureAtlas atlas = GameAssets.atlas;
        buffEffects.addActor(bodyShade = new FlashSprite(atlas.b("body-shade")));
        buffEffects.addActor(ghostGlow = new DashedBodyActor(level));
        buffEffects.addActor(aura = new CountLabel(value));
        onLevelChanged(GHOST_COST);
        // Fixed delay of 18 and priority of 500 for every ghost.
        this.setDelay(18);
        this.setPriority(500);
    }

    private void notifyHostIfIdle() {
        if (!this.isNpc() && !this.isTargeted()) {
            notifyHost();
        }
    }

    @Override
    public AnchorPair getTint() {
        // Casts the found character to Player1v1, so a character of any other type throws
        // ClassCastException.
        int rivalVehicle = ((Player1v1) this.getSlot().findCharacter(this.baseName)).getRivalVehicleAlert();

        // With no rival alert, the tint returns to DEFAULT_TINT.
        if (rivalVehicle == 0) {
            tint.darkColor.d(DEFAULT_TINT);
        } else {
            // pulse the tint with a period of 0.4 time units, stronger with more alerts
            float pulse = (float) Math.cos(Math.PI * 2 * time / .4f) * 0.03f;
            // Nine or more alerts give factor 1, and then with zero pulse the colour is (0.25,
            // 0.09, 0.06).
            float factor = Math.min(1, rivalVehicle / 9f);
            pulse *= 0.3f + 0.7f * factor;
            tint.darkColor.c(0.13f + 0.12f * factor + 0.7f * pulse, 0.12f - 0.03f * factor - 0.4f * pulse, 0.12f - 0.06f * factor - 0.3f * pulse);
        }
        return tint;
    }

    @Override
    public List<GameEffect> update(float alpha) {
        List<GameEffect> effects = super.update(alpha);
        Angle curAngle = this.getHeading();
        bodyShade.setRotation(curAngle.degrees);
        // The glow gets the heading in degrees through setX, and setHighlighted gives it the scale
        // through setY.
        ghostGlow.setX(curAngle.degrees);
        ghostGlow.update(alpha);
        aura.decrease(alpha);
        time += alpha;
        return effects;
    }

    @Override
    public void setHighlighted(boolean value) {
        if (highlighted != value) {
            float scale = (highlighted = value) ? 2 : 1;
            bodyShade.setScale(scale);
            ghostGlow.setY(scale);
            aura.setHighlighted(highlighted);
        }
    }

    @Override
    protected void setMoveSpeed(float value) {
        super.setMoveSpeed(value);
        aura.setScale(!(value >= 1) ? (float) Math.sqrt(1 / value) : 1);

        // notifyHostIfIdle runs before the flag flips, and only when the zoomed-out state changed.
        if (wasZoomedOut != this.getSlot().isZoomedOut()) {
            notifyHostIfIdle();
            wasZoomedOut = !wasZoomedOut;
        }
    }

    @Override
    protected void onSelectedChanged(boolean value) {
        super.onSelectedChanged(value);
        notifyHostIfIdle();
    }

    @Override
    protected void onDrawableChanged(boolean value) {
        super.onDrawableChanged(value);
        notifyHostIfIdle();
    }

    @Override
    protected void onHiddenChanged(boolean value) {
        super.onHiddenChanged(value);
        bodyShade.setForceVisible(value);
    }

    @Override
    protected void onReset() {
        super.onReset();
        bodyShade.flash();
    }

    @Override
    protected void onEnter() {
        super.onEnter();
        // Records the current zoomed-out state so later speed changes detect flips.
        wasZoomedOut = this.getSlot().isZoomedOut();
        notifyHostIfIdle();
    }
}
