/*
 * Renders a long-range rocket emplacement from layered sprites, turns its rocket toward a target
 * each frame, and feeds incoming rcv__ messages into a WeaponController whose charge drives the
 * health bar, selection priority and highlight state. The constructor builds every sprite, the
 * Rotor and the controller. onEnter binds the controller to this unit and, when charge is zero or
 * less, greys it through resetState. update then runs per frame, aiming the rocket, ticking the
 * controller and collecting its effects. The locked flag, the barrel count and wasZoomedOut are
 * shared by updateVisibility, which shows one of three sprite sets.
 */
package game.unit;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import app.control.GameEffect;
import app.command.Rotor;
import app.control.GameAssets;
import app.bitmap.Angle;
import app.bitmap.Position;
import app.game.data.BuildingType;
import app.game.data.GunType;
import app.game.data.ProjectileType;
import app.effects.AimLine;
import app.effects.BarStack;
import app.effects.CountLabel;
import app.effects.FlashSprite;
import app.effects.FlashingSprite;
import app.effects.TrailEmitter;
import app.widget.SpriteImage;

import java.util.List;

public class LongRangeRocket extends Fixture implements Upgradable {
    /**
     * Seeded from the constructor's stunned argument and changed by rcv__locked_by_radar; when
     * true it shows the glow sprites, and resetState clears it.
     */
    private boolean locked;
    private FlashSprite emplacementShade;
    private FlashSprite lrrocketShade;
    private SpriteImage emplacementGrey;
    private SpriteImage emplacementVariant;
    private SpriteImage emplacementPlain;
    private FlashingSprite emplacementGlow;
    private FlashingSprite lrrocketGlow;
    /**
     * While its count is not empty the rocket sprites stay hidden; update counts it down only
     * while the controller has charge.
     */
    private CountLabel barrel;
    /**
     * Five team-coloured rocket frames; frame 2 is the default and is restored by resetState and
     * rcv__beyond_firing_range.
     */
    private TextureRegion[] rocketFrames;
    private SpriteImage rocketSprite;
    private SpriteImage rocketSpriteBack;
    private TextureRegion[] rocketVerticalFrames;
    private SpriteImage verticalRocket;
    private TextureRegion[] rocketPlainFrames;
    private SpriteImage plainRocket;
    private AimLine shieldFx;
    private final BarStack healthBar;
    private final Rotor targeting;
    /**
     * Null until the first update, so turnToward snaps straight to the first computed offset.
     */
    private Angle aimDirection = null;
    private boolean highlighted = false;
    private final WeaponController hitHandler;
    private boolean outOfRange;
    /**
     * Last zoomed-out flag read from the slot; compared in setMoveSpeed so visibility is
     * recomputed only on a change.
     */
    private boolean wasZoomedOut;

    /**
     * Per frame: aim, rotate the rocket sprites, tick the weapon controller, update bars and
     * priority, then append the controller's drained effects to the base result.
     */
    @Override
    public List<GameEffect> update(float delta) {
        List<GameEffect> result = super.update(delta);

        int trgt = targeting.getTargetId();

        // A negative target id means no slot target, so the rotor's pivot is used; that can be
        // null, and the distance step below then assumes 400.
        Position aimTarget = trgt < 0 ? targeting.getPivot() : getSlot().getSlotAt(trgt);

        targeting.rotate(delta, getPosition(), getHeading(), aimTarget);

        // World bearing is the rotor's centre angle added to the unit's heading.
        Angle bearing = targeting.getCenter().plus(getHeading());

        shieldFx.setAimTarget(aimTarget);

        float dist = aimTarget == null ? 400 : aimTarget.distanceTo(getPosition());
        Angle trail = TrailEmitter.transformTrail(dist, bearing);
        // The offset eases toward the trail angle at 30 degrees per second; e.g. delta 0.1 gives a
        // 3 degree step, so 10 degrees aiming at 20 becomes 13.
        aimDirection = turnToward(aimDirection, trail, 30 * delta);

        // All six rocket sprites get the same rotation so their layers stay aligned.
        Angle trajectory = bearing.plus(aimDirection);
        lrrocketShade.setRotation(trajectory.degrees);
        lrrocketGlow.setRotation(trajectory.degrees);
        rocketSprite.setRotation(trajectory.degrees);
        rocketSpriteBack.setRotation(trajectory.degrees);
        verticalRocket.setRotation(trajectory.degrees);
        plainRocket.setRotation(trajectory.degrees);

        hitHandler.update(delta);
        healthBar.setRedLevel(hitHandler.getCharge());

        // With no charge, priority fades linearly over a 2 second cooldown: at cooldown 0.5 it is
        // (1 - 0.25) * 300 = 225, and from 2 on it is 0 and the unit is deselected.
        if (hitHandler.getCharge() <= 0) {
            float cooldown = hitHandler.getCooldownTimer();
            if (cooldown >= 2) {
                setPriority(0);
                setSelected(false);
            } else {
                setPriority((1 - cooldown / 2) * 300);
            }
        }

        if (hitHandler.getCharge() > 0) {
            barrel.decrease(delta);

            // The maroon reload bar refills at 1 per second up to the cap of 8 set in the
            // constructor; e.g. 7.5 plus delta 0.7 is clamped to 8.
            float reload = healthBar.getMaroonValue();
            if (reload < 8.0f) {
                float value = Math.min(8.0f, reload + delta);
                healthBar.setMaroonLevel(value);
            }
        }

        // A null offset leaves both layers where they were last placed.
        Position recoilFx = hitHandler.getRecoilOffset();
        if (recoilFx != null) {
            Position rearOffset = getPosition().plus(recoilFx);
            debuffEffects.setPosition(rearOffset.floatX, rearOffset.floatY);
            passiveEffects.setPosition(rearOffset.floatX, rearOffset.floatY);
        }

        // Only true is pushed, so new effects match a highlighted unit; nothing is reset when
        // highlighting is off.
        for (GameEffect fx : hitHandler.drainWeapons()) {
            if (highlighted && fx instanceof Upgradable) {
                ((Upgradable) fx).setHighlighted(true);
            }
            result.add(fx);
        }

        return result;
    }

    /**
     * weight becomes the level and picks red (0) or blue (any other value) sprites; hp seeds both
     * charge and the red bar; count, max and speed seed the barrel, maroon and teal bars; the
     * remaining aim arguments configure the Rotor.
     */
    public LongRangeRocket(String team, int weight, float hp, float count, float max, int speed, boolean stunned,
            int[] effects, boolean isIrrigated, float recoil, Angle bearing, int turningTurn, Position aimPoint,
            boolean aimAt) {
        super(team);

        setLevel(weight);
        setName("LongRangeRocket");

        // An aim point equal to the origin is treated as no pivot.
        targeting = new Rotor(recoil, bearing, turningTurn, Position.ORIGIN.equals(aimPoint) ? null : aimPoint,
                Angle.ZERO,
                aimAt);

        // passiveEffects holds the shades, glows, emplacement bodies and barrel; debuffEffects the
        // rocket sprites; buffEffects the aim line and health bar.
        emplacementShade = new FlashSprite(findRegion("emplacement-shade"));
        passiveEffects.addActor(emplacementShade);

        lrrocketShade = new FlashSprite(findRegion("lrrocket-shade"));
        passiveEffects.addActor(lrrocketShade);

        emplacementGlow = new FlashingSprite(
                findRegion("emplacement-glow1"),
                findRegion("emplacement-glow2"),
                findRegion("emplacement-glow3"));
        passiveEffects.addActor(emplacementGlow);

        lrrocketGlow = new FlashingSprite(
                findRegion("lrrocket-glow1"),
                findRegion("lrrocket-glow2"),
                findRegion("lrrocket-glow3"));
        passiveEffects.addActor(lrrocketGlow);

        emplacementGrey = createNamedSprite("emplacement-grey");
        passiveEffects.addActor(emplacementGrey);

        emplacementVariant = createNamedSprite(
                weight == 0 ? "emplacement-red-v" : "emplacement-blue-v");
        passiveEffects.addActor(emplacementVariant);

        emplacementPlain = createNamedSprite(
                weight == 0 ? "emplacement-red-plain" : "emplacement-blue-plain");
        passiveEffects.addActor(emplacementPlain);

        barrel = new CountLabel(count);
        passiveEffects.addActor(barrel);

        rocketFrames = new TextureRegion[5];

        for (int i = 0; i < rocketFrames.length; ++i) {
            rocketFrames[i] = findRegion(weight == 0 ? "lrrocket-red" + i : "lrrocket-blue" + i);
        }

        // The frame-2 copy tinted dark grey is added first, and the untinted copy shifted by
        // (-0.7, 2) is drawn above it.
        rocketSprite = createSprite(rocketFrames[2]);
        rocketSprite.setColor(0.2f, 0.2f, 0.2f, 1);
        debuffEffects.addActor(rocketSprite);

        rocketSpriteBack = createSprite(rocketFrames[2]);
        rocketSpriteBack.moveBy(-0.7f, 2);

        debuffEffects.addActor(rocketSpriteBack);

        rocketVerticalFrames = new TextureRegion[3];

        for (int i = 0; i < rocketVerticalFrames.length; ++i) {
            rocketVerticalFrames[i] = findRegion(weight == 0 ? "lrrocket-red-v" + i : "lrrocket-blue-v" + i);
        }

        verticalRocket = createSprite(rocketVerticalFrames[1]);
        debuffEffects.addActor(verticalRocket);

        rocketPlainFrames = new TextureRegion[3];

        for (int i = 0; i < rocketPlainFrames.length; ++i) {
            rocketPlainFrames[i] = findRegion(weight == 0 ? "lrrocket-red-plain" + i : "lrrocket-blue-plain" + i);
        }

        plainRocket = createSprite(rocketPlainFrames[1]);
        debuffEffects.addActor(plainRocket);

        shieldFx = new AimLine(this);
        shieldFx.setOffset(20);
        buffEffects.addActor(shieldFx);

        // Red capacity 48 equals the controller's max charge, maroon 8 equals the reload cap used
        // in update, and teal 12 equals the level restored by rcv__replenish_succeed.
        healthBar = new BarStack();
        healthBar.setRedFill(48);
        healthBar.setMaroonFill(8);
        healthBar.setTealFill(12);
        healthBar.setRedLevel(hp);
        healthBar.setMaroonLevel(max);
        // Maroon and teal show from the start only if the barrel begins empty; otherwise
        // rcv__finish_building reveals them.
        healthBar.setMaroonVisible(barrel.isEmpty());
        healthBar.setTealLevel(speed);
        healthBar.setTealVisible(barrel.isEmpty());
        // Centres the bar horizontally, 26 units above the unit's origin.
        healthBar.setPosition(-healthBar.getWidth() / 2, 26);
        buffEffects.addActor(healthBar);

        hitHandler = new WeaponController(false);
        hitHandler.setMaxCharge(48);
        hitHandler.setResistance(0.65f);
        hitHandler.setCharge(hp);

        hitHandler.setGunCounts(effects);

        this.locked = stunned;
        this.outOfRange = isIrrigated;

        onLevelChanged(LONG_RANGE_ROCKET_SIZE);

        setEnabled(false);
        // Alive units start at 300, the value update's priority fade begins from.
        setPriority(hp > 0 ? 300 : 0);
    }

    public static final int LONG_RANGE_ROCKET_SIZE = BuildingType.longRangeRocket.size;

    // State 0 shows the grey sprites, 1 the team-coloured variant, 2 the plain ones.
    private void updateVisibility() {
        // Zoomed out always selects the plain set (2); otherwise being targeted or grey mode
        // selects grey (0), else the team variant (1).
        int state = wasZoomedOut ? 2 : (isTargeted() || getSlot().getLeader().isNumbered ? 0 : 1);

        emplacementGrey.setVisible(state == 0);
        // Rocket sprites need an empty barrel, which rcv__finish_building guarantees by setting it
        // to 0.
        rocketSprite.setVisible(state == 0 && barrel.isEmpty());
        rocketSpriteBack.setVisible(state == 0 && barrel.isEmpty());

        emplacementVariant.setVisible(state == 1);
        verticalRocket.setVisible(state == 1 && barrel.isEmpty());

        emplacementPlain.setVisible(state == 2);
        plainRocket.setVisible(state == 2 && barrel.isEmpty());
        // Mode 3 is used only with the zoomed-out set, mode 2 otherwise.
        healthBar.setMode(state == 2 ? 3 : 2);

        lrrocketGlow.setVisible(locked && barrel.isEmpty());
        lrrocketShade.setVisible(barrel.isEmpty());
        emplacementGlow.setVisible(locked);
    }

    /**
     * Switches to a greyed, translucent display: bodies and rockets move to auraEffects at 0.5
     * grey and 0.7 alpha, frames return to defaults, the back rocket copy is dropped, the bars are
     * hidden and both flags are cleared.
     */
    private void resetState() {
        setDelay(0);

        emplacementGrey.setColor(0.5f, 0.5f, 0.5f, 0.7f);
        emplacementVariant.setColor(0.5f, 0.5f, 0.5f, 0.7f);
        emplacementPlain.setColor(0.5f, 0.5f, 0.5f, 0.7f);

        auraEffects.addActor(emplacementGrey);
        auraEffects.addActor(emplacementVariant);
        auraEffects.addActor(emplacementPlain);

        rocketSprite.setRegion(rocketFrames[2]);
        verticalRocket.setRegion(rocketVerticalFrames[1]);
        plainRocket.setRegion(rocketPlainFrames[1]);

        rocketSprite.setColor(0.5f, 0.5f, 0.5f, 0.7f);
        rocketSpriteBack.setVisible(false);
        verticalRocket.setColor(0.5f, 0.5f, 0.5f, 0.7f);
        plainRocket.setColor(0.5f, 0.5f, 0.5f, 0.7f);

        auraEffects.addActor(rocketSprite);
        // The back copy is removed here and not re-added to any layer.
        debuffEffects.removeActor(rocketSpriteBack);
        auraEffects.addActor(verticalRocket);
        auraEffects.addActor(plainRocket);

        healthBar.setVisible(false);
        barrel.setVisible(false);

        locked = false;
        outOfRange = false;
    }

    /**
     * Centres the sprite on the unit's origin and pivots rotation and scale at its middle; a 40x20
     * region sits at (-20, -10) with origin (20, 10).
     */
    private static SpriteImage createSprite(TextureRegion region) {
        SpriteImage sprite = new SpriteImage(region);

        float w = sprite.getWidth();
        float h = sprite.getHeight();
        float hw = w / 2;
        float hh = h / 2;

        sprite.setPosition(-hw, -hh);
        sprite.setOrigin(hw, hh);

        return sprite;
    }

    // Rotates `current` toward `target` by at most `step`.
    private static Angle turnToward(Angle current, Angle target, float step) {
        // A null current angle, or one already within the step, snaps to the target so the turn
        // never overshoots.
        if (current == null || current.isWithinDegrees(target, step)) {
            return target;
        }

        // The comparison's sign picks the turn direction; zero counts as positive.
        int signedAngle = target.compareSign(current);

        return signedAngle >= 0 ? current.plusDegrees(step) : current.plusDegrees(-step);
    }

    /**
     * Same centring as createSprite, but the region is looked up in the shared atlas by name.
     */
    private static SpriteImage createNamedSprite(String name) {
        TextureAtlas.AtlasRegion region = GameAssets.atlas.findRegion(name);
        SpriteImage sprite = new SpriteImage(region);

        float w = sprite.getWidth();
        float h = sprite.getHeight();
        float hw = w / 2;
        float hh = h / 2;

        sprite.setPosition(-hw, -hh);
        sprite.setOrigin(hw, hh);

        return sprite;
    }

    private static TextureRegion findRegion(String name) {
        return GameAssets.atlas.findRegion(name);
    }

    /**
     * Doubles or restores the scale of every sprite and the aim line; the health bar shows only
     * with positive charge while not highlighted.
     */
    @Override
    public void setHighlighted(boolean flag) {
        if (highlighted != flag) {
            highlighted = flag;
            float scale = highlighted ? 2 : 1;
            emplacementShade.setScale(scale);
            lrrocketShade.setScale(scale);
            emplacementGlow.setScale(scale);
            lrrocketGlow.setScale(scale);
            emplacementGrey.setScale(scale);
            emplacementVariant.setScale(scale);
            emplacementPlain.setScale(scale);
            rocketSprite.setScale(scale);
            rocketSpriteBack.setScale(scale);
            verticalRocket.setScale(scale);
            plainRocket.setScale(scale);

            shieldFx.setScale(scale);
            barrel.setHighlighted(highlighted);
            healthBar.setVisible(getSpeed() > 0 && !highlighted);
        }
    }

    @Override
    protected void setMoveSpeed(float speed) {
        super.setMoveSpeed(speed);
        // Below 1 the barrel label grows by sqrt(1 / speed), so 0.25 gives scale 2; 1 or more
        // keeps scale 1.
        float scale = speed >= 1.0f ? 1 : (float) Math.sqrt(1 / speed);
        barrel.setScale(scale);

        boolean active = getSlot().isZoomedOut();
        // Redraws only when the slot's zoomed-out state has flipped since the last check.
        if (wasZoomedOut != active) {
            wasZoomedOut = !wasZoomedOut;
            updateVisibility();
        }
    }

    @Override
    protected void onSelectedChanged(boolean y) {
        super.onSelectedChanged(y);
        updateVisibility();
    }

    /**
     * Reports the controller's charge, which setHighlighted uses to decide whether the health bar
     * shows.
     */
    @Override
    public float getSpeed() {
        return hitHandler.getCharge();
    }

    public void rcv__be_bombed(int weaponId, float[] signs) {
        hitHandler.explode(weaponId, signs);
        healthBar.setRedLevel(hitHandler.getCharge());
    }

    /**
     * Clears recoil and refreshes the bar, then resetState greys the sprites before
     * updateVisibility recomputes which set shows, and finally the host is notified.
     */
    public void rcv__be_killed() {
        hitHandler.clearRecoil();
        healthBar.setRedLevel(hitHandler.getCharge());
        resetState();
        updateVisibility();
        notifyHost();
    }

    public void rcv__be_shooted(String type, float power, int weaponId, Position source, Position dest,
            float finishTime) {
        hitHandler.fireProjectile(ProjectileType.fromName(type), power, weaponId, source, dest, finishTime);
        healthBar.setRedLevel(hitHandler.getCharge());
    }

    /**
     * Back in range, every rocket sprite returns to its default frame; going out of range leaves
     * frames unchanged.
     */
    public void rcv__beyond_firing_range(boolean y) {
        outOfRange = y;
        if (!outOfRange) {
            plainRocket.setRegion(rocketPlainFrames[1]);
            verticalRocket.setRegion(rocketVerticalFrames[1]);
            rocketSprite.setRegion(rocketFrames[2]);
            rocketSpriteBack.setRegion(rocketFrames[2]);
        }
    }

    public void rcv__bomb_result(int weaponIndex, int[] hits) {
        hitHandler.applyExplosion(weaponIndex, hits);
    }

    /**
     * Emptying the barrel makes isEmpty true, so updateVisibility can now show the rocket sprites
     * alongside the revealed bars.
     */
    public void rcv__finish_building() {
        barrel.setValue(0);
        healthBar.setMaroonVisible(true);
        healthBar.setTealVisible(true);
        updateVisibility();
        notifyHost();
    }

    /**
     * Firing empties the reload bar, which update refills, and spends one teal unit, e.g. 12
     * becomes 11.
     */
    public void rcv__gun_fire(String type, int weaponId, Position dest, float fireDuration) {
        healthBar.setMaroonLevel(0);
        healthBar.setTealLevel(healthBar.getTealValue() - 1);
        hitHandler.fireAtPoint(ProjectileType.fromName(type), weaponId, dest, fireDuration);
    }

    public void rcv__hit_is_intercepted(int weaponIndex) {
        hitHandler.stopEffects(weaponIndex);
    }

    public void rcv__hit_to_be_intercepted(Position[] turretPositions, int weaponId, float targetTime, Position source) {
        hitHandler.fireLaser(turretPositions, weaponId, targetTime, source);
    }

    public void rcv__hurt_by_jet_gun(int mode, String gunTypeName, int weaponId, int slot, float damage) {
        hitHandler.fire(mode, GunType.fromName(gunTypeName), weaponId, slot, damage);
    }

    public void rcv__locked_by_radar(boolean y) {
        locked = y;
        updateVisibility();
    }

    public void rcv__replenish_refused(boolean insufficientBullets) {
        // A reminder event is sent only when the refusal was not caused by insufficient bullets.
        if (!insufficientBullets) {
            sendEvent("Reminder", "弹药尚足");
        }
    }

    public void rcv__replenish_succeed() {
        // Restores the teal bar to its full capacity of 12.
        healthBar.setTealLevel(12);
        if (isNpc()) {
            getPosition().plus(new Position(0, 20));
        }
    }

    public void rcv__set_jet_gun_count(String type, int count) {
        hitHandler.setGunCount(GunType.fromName(type), count);
    }

    public void rcv__sr_missile_attack_me(int weaponId, Position source, Position dest) {
        hitHandler.addMissile(weaponId, source, dest);
    }

    public void rcv__sr_missile_miss_me(int effectId) {
        hitHandler.stopMissile(effectId);
    }

    public void rcv__sync_turret(float recoil, Angle bearing, int options, Position aimPoint, boolean wasShot) {
        // Uses the same origin-means-no-pivot rule as the constructor.
        Position aimAt = Position.ORIGIN.equals(aimPoint) ? null : aimPoint;
        targeting.reset(recoil, bearing, options, aimAt, Angle.ZERO, wasShot);
    }

    @Override
    protected void onEnter() {
        super.onEnter();

        // Sets delay 21 on entry, inverts the bar for NPCs and binds the controller to this unit
        // before the charge check.
        setDelay(21);
        healthBar.setInverted(isNpc());

        hitHandler.setVehicle(this);

        if (hitHandler.getCharge() <= 0) {
            resetState();
        }

        // isZoomedOut is read here so the first setMoveSpeed call only redraws on a real change.
        wasZoomedOut = getSlot().isZoomedOut();
        updateVisibility();
    }

    /**
     * The emplacement shade flashes on every reset; the rocket shade flashes only while the rocket
     * is shown.
     */
    @Override
    protected void onReset() {
        super.onReset();
        emplacementShade.flash();

        if (barrel.isEmpty()) {
            lrrocketShade.flash();
        }
    }
}
