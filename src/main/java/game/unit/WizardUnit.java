/*
 * Runs a wizard building unit. It draws a rotating stack of saucer and tesla-coil sprites and
 * routes incoming rcv__ messages into a WeaponController and a BarStack. The constructor builds
 * the sprites into the passive, debuff and buff effect groups and seeds the controller with
 * charge, gun counts and an optional queued tesla flash. Each update(delta) turns the plate,
 * rotates every sprite to match, runs the controller and counts down the charge and stun gauges.
 * It also moves the storm level, spawns probes, applies recoil and hands drained weapon effects to
 * the caller. Shared state drives the visuals: whether the charge gauge is empty, stormState (-1,
 * 0 or 1), equipPhase, and the charge itself, which getSpeed reports.
 */
package game.unit;

import app.bitmap.Angle;
import app.bitmap.Argument;
import app.bitmap.MethodSpec;
import app.bitmap.Position;
import app.control.AnchorPair;
import app.control.GameAssets;
import app.control.GameEffect;
import app.command.Stroker;
import app.game.data.GunType;
import app.game.data.ProjectileType;
import app.game.data.VehicleType;
import app.effects.BarStack;
import app.effects.CountLabel;
import app.effects.FlashSprite;
import app.effects.FlashingSprite;
import app.effects.OrbitEffect;
import app.effects.SaucerEnergyEffect;
import app.effects.TargetMarker;
import app.effects.TeslaCoil;
import app.effects.TeslaFlashSpawner;
import app.effects.TrailEffect;
import app.widget.SpriteImage;

import java.util.List;

public class WizardUnit extends BuildingBase implements Upgradable {
    public static final int WIZARD_COST = VehicleType.wizard.cost;
    protected static final com.badlogic.gdx.math.j DEFAULT_TINT = BuildingBase.DEFAULT_TINT;
    private final Stroker plateAnimator;
    private final AnchorPair glowTint;
    private final BarStack stormBar;
    /**
     * Holds the unit's charge, which serves as health and as its speed, plus the queued fire,
     * missiles and recoil. The rcv__ handlers and update feed it.
     */
    private final WeaponController combatState;
    private FlashSprite shadeSprite;
    private FlashingSprite glowSprites;
    private SpriteImage greyRing;
    private SpriteImage greyOverlay;
    private SpriteImage saucerVeil;
    private SaucerEnergyEffect shieldSprite;
    private SpriteImage particlesSprite;
    private SpriteImage particlesVeil;
    private SpriteImage coilSprite;
    private SpriteImage coilAltSprite;
    private SpriteImage coilVeil;
    private OrbitEffect flashSprite;
    private TeslaCoil flashRing;
    private TeslaFlashSpawner jetGunSprite;
    private CountLabel chargeGauge;
    private CountLabel stunGauge;
    private int aimId;
    /**
     * -1 means no storm. In state 0 the shield shows and the storm level rises, and in state 1 the
     * flash ring shows and the storm level falls.
     */
    private int stormState;
    /**
     * Phases 2 and 3 keep the unit disabled in updateStunState. rcv__start_transform sets 2 and
     * rcv__finish_equip sets 0.
     */
    private int equipPhase;
    private boolean lockedByRadar;
    private boolean jetGunActive;
    private boolean flashbangTargetNeeded;
    private boolean highlighted;
    /**
     * Advances only while the plate is turning and drives the tint pulse in getTint.
     */
    private float elapsedTime;

    public WizardUnit(String name, int level, float charge, float gauge, int equipPhase, boolean locked, int[] gunCounts, int stormState, float maroonLevel, int teslaSlot, float teslaDelay, int aimId, float width, Angle angle) {
        super(name);
        this.stormState = -1;
        this.jetGunActive = false;
        this.flashbangTargetNeeded = false;
        this.highlighted = false;
        this.elapsedTime = 0.0f;
        this.glowTint = new AnchorPair(new com.badlogic.gdx.math.j(WizardUnit.DEFAULT_TINT), new com.badlogic.gdx.math.j(WizardUnit.DEFAULT_TINT), 0.0f);
        this.setLevel(level);
        this.setName("Wizard");
        // Animates the plate angle. rcv__sync_plate resets it, and update advances it and applies
        // its angle to every rotating sprite.
        this.plateAnimator = new Stroker(width, angle, -1, null, true);
        final com.badlogic.gdx.graphics.g2d.TextureAtlas atlas = GameAssets.atlas;
        this.shadeSprite = new FlashSprite(atlas.findRegion("saucer-shade"));
        this.passiveEffects.b(this.shadeSprite);
        this.glowSprites = new FlashingSprite(atlas.findRegion("saucer-glow1"), atlas.findRegion("saucer-glow2"), atlas.findRegion("saucer-glow3"));
        this.passiveEffects.b(this.glowSprites);
        scaleSprite(this.greyRing = loadSprite("saucer-grey"), 0.47619048f);
        this.greyRing.a(0.2f, 0.2f, 0.2f, 1.0f);
        this.passiveEffects.b(this.greyRing);
        scaleSprite(this.greyOverlay = loadSprite("saucer-grey"), 0.47619048f);
        this.greyOverlay.a(-0.7f, 2.0f);
        this.passiveEffects.b(this.greyOverlay);
        // Level 0 selects the red textures and any other level the blue ones, here and for every
        // tesla-coil sprite below.
        scaleSprite(this.saucerVeil = loadSprite((level == 0) ? "saucer-red-v" : "saucer-blue-v"), 0.47619048f);
        this.passiveEffects.b(this.saucerVeil);
        (this.shieldSprite = new SaucerEnergyEffect()).a(-0.7f, 2.0f);
        this.shieldSprite.c(false);
        this.passiveEffects.b(this.shieldSprite);
        (this.particlesSprite = loadCenteredSprite((level == 0) ? "teslacoil-particles-red" : "teslacoil-particles-blue")).a(-0.7f, 2.0f);
        this.debuffEffects.b(this.particlesSprite);
        this.particlesVeil = loadCenteredSprite((level == 0) ? "teslacoil-particles-red-v" : "teslacoil-particles-blue-v");
        this.debuffEffects.b(this.particlesVeil);
        (this.coilSprite = loadCenteredSprite((level == 0) ? "teslacoil-red" : "teslacoil-blue")).a(0.2f, 0.2f, 0.2f, 1.0f);
        this.debuffEffects.b(this.coilSprite);
        (this.coilAltSprite = loadCenteredSprite((level == 0) ? "teslacoil-red" : "teslacoil-blue")).a(-0.7f, 2.0f);
        this.debuffEffects.b(this.coilAltSprite);
        this.coilVeil = loadCenteredSprite((level == 0) ? "teslacoil-red-v" : "teslacoil-blue-v");
        this.debuffEffects.b(this.coilVeil);
        (this.flashSprite = new OrbitEffect(14.0f)).c(false);
        this.flashSprite.a(-0.7f, 2.0f);
        this.debuffEffects.b(this.flashSprite);
        (this.flashRing = new TeslaCoil(13.0f)).c(false);
        this.flashRing.a(1.0f, 1.0f, 1.0f, 0.8f);
        this.flashRing.a(-0.7f, 2.0f);
        this.debuffEffects.b(this.flashRing);
        (this.jetGunSprite = new TeslaFlashSpawner()).a(-0.7f, 2.0f);
        this.debuffEffects.b(this.jetGunSprite);
        (this.chargeGauge = new CountLabel(gauge)).a(-0.7f, 2.0f);
        this.chargeGauge.c(false);
        this.debuffEffects.b(this.chargeGauge);
        (this.stunGauge = new CountLabel(-1.0f)).setClampToZero(true);
        this.stunGauge.a(-0.7f, 2.0f);
        this.buffEffects.b(this.stunGauge);
        (this.stormBar = new BarStack()).setRedFill(240.0f);
        this.stormBar.setMaroonFill(0.5f);
        // The maroon part of the storm bar is shown only when a storm state is given.
        this.stormBar.setMaroonVisible(stormState != -1);
        this.stormBar.setRedLevel(charge);
        this.stormBar.setMaroonLevel(maroonLevel);
        // The bar is placed at minus half of its own Q() horizontally and 28 vertically.
        this.stormBar.c(-this.stormBar.Q() / 2.0f, 28.0f);
        this.buffEffects.b(this.stormBar);
        (this.combatState = new WeaponController(false)).setMaxCharge(240.0f);
        this.combatState.setResistance(0.65f);
        this.combatState.setCharge(charge);
        this.combatState.setGunCounts(gunCounts);
        // A non-negative teslaSlot resumes a tesla flash in progress. It is queued in mode 1 and
        // marks the jet gun active, as rcv__jet_gun_fire does for mode 1.
        if (teslaSlot >= 0) {
            this.combatState.queueFire(1, GunType.teslaFlash, teslaSlot, aimId, teslaDelay);
            this.jetGunActive = true;
        }
        this.aimId = aimId;
        this.stormState = stormState;
        this.equipPhase = equipPhase;
        this.lockedByRadar = locked;
        this.onLevelChanged(WizardUnit.WIZARD_COST);
        this.setDelay(18.0f);
        this.updateStunState();
        // A unit that starts with charge gets the full priority of 500. update lowers this once
        // the charge runs out.
        this.setPriority((charge > 0.0f) ? 500.0f : 0.0f);
    }

    private static void scaleSprite(SpriteImage sprite, float scale) {
        // For a 100x60 sprite with scale 0.5, d receives 50x30, c receives (-25,-15) and b
        // receives (25,15).
        final float width = sprite.Q() * scale;
        final float height = sprite.G() * scale;
        sprite.d(width, height);
        final float halfWidth = width / 2.0f;
        final float halfHeight = height / 2.0f;
        sprite.c(-halfWidth, -halfHeight);
        sprite.b(halfWidth, halfHeight);
    }

    private static SpriteImage loadCenteredSprite(String name) {
        final com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion region = GameAssets.atlas.findRegion(name);
        final SpriteImage sprite = new SpriteImage(region);
        // Every centred sprite is given a fixed 36x36 size with ±18 half-extents, whatever the
        // region's own size.
        sprite.d(36.0f, 36.0f);
        sprite.c(-18.0f, -18.0f);
        sprite.b(18.0f, 18.0f);
        return sprite;
    }

    private static SpriteImage loadSprite(String name) {
        final com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion region = GameAssets.atlas.findRegion(name);
        return new SpriteImage(region);
    }

    @Override
    public AnchorPair getTint() {
        // A stopped plate turns the alarm off. While it turns, the alarm colour oscillates with a
        // 0.4 s period of elapsedTime.
        if (this.plateAnimator.getTurnRate() <= 0.0f) {
            this.glowTint.alarmRange = 0.0f;
        } else {
            this.glowTint.alarmRange = 300.0f;
            // The pulse amplitude is 0.03, so the red channel swings between about 0.259 and
            // 0.301.
            final float pulse = 0.03f * (float) Math.cos(2 * Math.PI * this.elapsedTime / 0.4f);
            this.glowTint.alarmColor.c(0.28f + 0.7f * pulse, 0.080000006f - 0.4f * pulse, 0.040000003f - 0.3f * pulse);
        }
        return this.glowTint;
    }

    public Angle getPlateAngle() {
        return this.plateAnimator.getAngle();
    }

    public boolean prepareFlashbang() {
        return this.checkTarget(new MethodSpec("prepare_flashbang"));
    }

    public boolean rechargeStorm() {
        return this.checkTarget(new MethodSpec("recharge_storm"));
    }

    public boolean transformToSpecter() {
        return this.checkTarget(new MethodSpec("transform_to_specter"));
    }

    @Override
    public List<GameEffect> update(float delta) {
        final List<GameEffect> result = super.update(delta);
        // Advancing the plate first lets every sprite below use this frame's angle.
        this.plateAnimator.advance(delta, Position.ORIGIN, Angle.ZERO, null);
        final Angle angle = this.plateAnimator.getAngle();
        this.shadeSprite.d(angle.degrees);
        this.glowSprites.d(angle.degrees);
        this.greyRing.d(angle.degrees);
        this.greyOverlay.d(angle.degrees);
        this.saucerVeil.d(angle.degrees);
        this.shieldSprite.d(angle.degrees);
        this.coilSprite.d(angle.degrees);
        this.coilAltSprite.d(angle.degrees);
        this.coilVeil.d(angle.degrees);
        this.particlesSprite.d(angle.degrees);
        this.particlesVeil.d(angle.degrees);
        this.flashSprite.d(angle.degrees);
        this.flashRing.d(angle.degrees);
        this.combatState.update(delta);
        this.stormBar.setRedLevel(this.combatState.getCharge());
        // elapsedTime freezes while the plate is still, so the tint pulse resumes where it
        // stopped.
        if (this.plateAnimator.getTurnRate() > 0.0f) {
            this.elapsedTime += delta;
        }
        // After the charge runs out, priority ramps from 500 down to 0 over a 2 s cooldown. A
        // cooldown of 0.5 gives (1 - 0.25) * 500 = 375, and at 2 or more the unit also loses
        // selection.
        if (this.combatState.getCharge() <= 0.0f) {
            final float recharge = this.combatState.getCooldownTimer();
            if (recharge >= 2.0f) {
                this.setPriority(0.0f);
                this.setSelected(false);
            } else {
                this.setPriority((1.0f - recharge / 2.0f) * 500.0f);
            }
        }
        if (this.combatState.getCharge() > 0.0f) {
            // The charge gauge counts down only while the unit has charge. While it still has
            // value, the overlay pulse and particle rotation keep running.
            this.chargeGauge.decrease(delta);
            if (!this.chargeGauge.isEmpty()) {
                this.updateRotation();
            }
        }
        // The stun gauge counts down only while charged. When it reaches zero, updateStunState may
        // re-enable the unit.
        if (this.combatState.getCharge() > 0.0f && this.stunGauge.getValue() > 0.0f) {
            this.stunGauge.decrease(delta);
            if (this.stunGauge.getValue() <= 0.0f) {
                this.updateStunState();
            }
        }
        if (this.combatState.getCharge() > 0.0f) {
            this.flashSprite.update(delta);
            this.flashRing.advance(delta);
        }
        if (this.combatState.getCharge() > 0.0f) {
            // Storm state 0 raises the maroon level by 1 per second up to 0.5. State 1 lowers it
            // by 0.05 per second, so emptying it from 0.5 takes 10 s.
            if (this.stormState == 0) {
                this.stormBar.setMaroonLevel(Math.min(0.5f, this.stormBar.getMaroonValue() + delta));
            } else if (this.stormState == 1) {
                this.stormBar.setMaroonLevel(Math.max(0.0f, this.stormBar.getMaroonValue() - 0.5f * delta / 10.0f));
            }
        }
        // A probe gets a target only when the jet gun is idle and an aim slot is set. Otherwise
        // spawnProbe receives null.
        final Position target = (!this.jetGunActive && this.aimId >= 0) ? this.getSlot().getSlotAt(this.aimId) : null;
        final GameEffect probe = this.jetGunSprite.spawnProbe(delta, this.getPosition(), target);
        if (probe != null) {
            this.combatState.addWeapon(probe);
        }
        // When the controller reports a recoil offset, the debuff and passive groups both receive
        // the unit position plus that offset.
        final Position offset = this.combatState.getRecoilOffset();
        if (offset != null) {
            final Position depict = this.getPosition().plus(offset);
            this.debuffEffects.c(depict.floatX, depict.floatY);
            this.passiveEffects.c(depict.floatX, depict.floatY);
        }
        for (final GameEffect pool : this.combatState.drainWeapons()) {
            // While highlighted, any Upgradable effect drained this frame is highlighted too, so
            // new effects match the unit.
            if (this.highlighted && pool instanceof Upgradable) {
                ((Upgradable) pool).setHighlighted(true);
            }
            result.add(pool);
        }
        return result;
    }

    @Override
    public void setHighlighted(boolean value) {
        // Runs only when the value changes. Every sprite then receives a boost of 2 when
        // highlighted and 1 otherwise.
        if (this.highlighted != value) {
            this.highlighted = value;
            final float boost = this.highlighted ? 2 : 1;
            this.shadeSprite.e(boost);
            this.glowSprites.e(boost);
            this.greyRing.e(boost);
            this.greyOverlay.e(boost);
            this.saucerVeil.e(boost);
            this.shieldSprite.e(boost);
            this.coilSprite.e(boost);
            this.coilAltSprite.e(boost);
            this.coilVeil.e(boost);
            this.particlesSprite.e(boost);
            this.particlesVeil.e(boost);
            this.chargeGauge.setHighlighted(this.highlighted);
            this.stunGauge.setHighlighted(this.highlighted);
            // This flag is true only when the unit still has charge and is not highlighted.
            this.stormBar.c(this.getSpeed() > 0.0f && !this.highlighted);
        }
    }

    public boolean throwFlashbangAt(Position target) {
        return this.checkTarget(new MethodSpec("flashbang_target", new Argument(target)));
    }

    @Override
    protected void onDrawableChanged(boolean drawable) {
        super.onDrawableChanged(drawable);
        this.updateVisibility();
    }

    @Override
    protected void setMoveSpeed(float speed) {
        super.setMoveSpeed(speed);
        // A speed of 1 or more gives a factor of 1. Slower speeds give sqrt(1/speed), so 0.25
        // gives 2.
        this.chargeGauge.e((speed >= 1.0f) ? 1.0f : ((float) Math.sqrt(1.0f / speed)));
        this.stunGauge.e((speed >= 1.0f) ? 1.0f : ((float) Math.sqrt(1.0f / speed)));
    }

    @Override
    protected void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.shadeSprite.setForceVisible(hidden);
    }

    @Override
    protected void onSelectedChanged(boolean selected) {
        super.onSelectedChanged(selected);
        this.updateVisibility();
    }

    @Override
    public float getSpeed() {
        return this.combatState.getCharge();
    }

    public void rcv__be_bombed(int weaponId, float[] signs) {
        // After every handler that changes charge, the storm bar's red level is synced at once
        // instead of waiting for the next update.
        this.combatState.explode(weaponId, signs);
        this.stormBar.setRedLevel(this.combatState.getCharge());
    }

    public void rcv__be_killed() {
        // Both death paths clear recoil (this one) or disable the controller (rcv__suicide), then
        // share resetState, refresh visibility and notify the host.
        this.combatState.clearRecoil();
        this.stormBar.setRedLevel(this.combatState.getCharge());
        this.resetState();
        this.updateVisibility();
        this.notifyHost();
    }

    public void rcv__be_shooted(String weaponType, float power, int weaponId, Position source, Position dest, float finishTime) {
        this.combatState.fireProjectile(ProjectileType.fromName(weaponType), power, weaponId, source, dest, finishTime);
        this.stormBar.setRedLevel(this.combatState.getCharge());
    }

    public void rcv__be_stunned(float duration) {
        this.stunGauge.setValue(duration);
        this.updateStunState();
    }

    public void rcv__finish_equip() {
        // Ending the equip empties the charge gauge and returns equipPhase to 0. The unit is
        // re-enabled only if it is unstunned and charged.
        this.chargeGauge.setValue(0.0f);
        this.equipPhase = 0;
        this.updateStunState();
        this.updateVisibility();
        this.updateFlashVisibility();
        this.notifyHost();
    }

    public void rcv__gun_fire(String weaponType, int weaponId, Position dest, float fireDuration) {
        this.combatState.fireAtPoint(ProjectileType.fromName(weaponType), weaponId, dest, fireDuration);
    }

    public void rcv__hit_is_intercepted(int weaponId) {
        this.combatState.stopEffects(weaponId);
    }

    public void rcv__hit_to_be_intercepted(Position[] turretPositions, int weaponId, float targetTime, Position source) {
        this.combatState.fireLaser(turretPositions, weaponId, targetTime, source);
    }

    public void rcv__hurt_by_jet_gun(int mode, String gunTypeName, int weaponId, int slot, float damage) {
        this.combatState.fire(mode, GunType.fromName(gunTypeName), weaponId, slot, damage);
    }

    /**
     * Mode 1 marks the jet gun active and -1 clears it. Any other mode leaves the flag
     * unchanged.
     */
    public void rcv__jet_gun_fire(int mode, String gunTypeName, int weaponId, int slot, float damage) {
        // mode, slot and damage pass through to queueFire unchanged.
        this.combatState.queueFire(mode, GunType.fromName(gunTypeName), weaponId, slot, damage);
        if (mode == 1) {
            this.jetGunActive = true;
        } else if (mode == -1) {
            this.jetGunActive = false;
        }
    }

    public void rcv__locked_by_radar(boolean locked) {
        this.lockedByRadar = locked;
        this.updateVisibility();
    }

    public void rcv__need_flashbang_target(boolean value) {
        this.flashbangTargetNeeded = value;
        // Only NPC units forward the flag as an event.
        if (this.isNpc()) {
            this.sendEvent("NeedFlashbangTarget", this.flashbangTargetNeeded);
        }
    }

    public void rcv__set_aim_id(int term) {
        this.aimId = term;
        this.updateFlashVisibility();
    }

    public void rcv__set_jet_gun_count(String gunTypeName, int count) {
        this.combatState.setGunCount(GunType.fromName(gunTypeName), count);
    }

    public void rcv__sr_missile_attack_me(int weaponId, Position source, Position dest) {
        this.combatState.addMissile(weaponId, source, dest);
    }

    public void rcv__sr_missile_miss_me(int weaponId) {
        this.combatState.stopMissile(weaponId);
    }

    public void rcv__start_transform(float charge) {
        // Starting a transform fills the charge gauge and sets phase 2, which disables the unit
        // until rcv__finish_equip.
        this.chargeGauge.setValue(charge);
        this.equipPhase = 2;
        this.updateStunState();
        this.updateVisibility();
        this.updateFlashVisibility();
        this.notifyHost();
    }

    public void rcv__suicide() {
        this.combatState.disable();
        this.stormBar.setRedLevel(this.combatState.getCharge());
        this.resetState();
        this.updateVisibility();
        this.notifyHost();
    }

    public void rcv__sync_plate(float turnRate, Angle angle) {
        this.plateAnimator.reset(turnRate, angle, -1, null, true);
    }

    public void rcv__throw_flashbang(int term, Position target) {
        final TrailEffect trail = new TrailEffect(term, this.getPosition(), target);
        this.combatState.addWeapon(trail);
        // The marker is given the trail's lifetime, so both effects end together.
        final TargetMarker marker = new TargetMarker(term, target, trail.getLifetime());
        this.combatState.addWeapon(marker);
    }

    public void rcv__update_storm_state(int stormState) {
        this.stormState = stormState;
        // Entering state 0 starts the maroon level at 0 to rise, and state 1 starts it at 0.5 to
        // fall. Any other value keeps the current level.
        if (this.stormState == 0) {
            this.stormBar.setMaroonLevel(0.0f);
        } else if (this.stormState == 1) {
            this.stormBar.setMaroonLevel(0.5f);
        }
        if (this.isNpc()) {
            this.sendEvent("StormState", this.stormState);
        }
        this.updateStormVisuals();
        this.updateFlashVisibility();
    }

    @Override
    protected void onEnter() {
        super.onEnter();
        // Storm visuals and flash visibility are applied again on entry, because the constructor
        // set the state without them.
        this.updateStormVisuals();
        this.updateFlashVisibility();
        this.combatState.setVehicle(this);
        // A unit that enters with no charge is shown in its dead, greyed state at once.
        if (this.combatState.getCharge() <= 0.0f) {
            this.resetState();
        }
        if (this.isNpc()) {
            this.sendEvent("StormState", this.stormState);
        }
        this.updateVisibility();
    }

    @Override
    protected void onReset() {
        super.onReset();
        this.shadeSprite.flash();
    }

    private void updateVisibility() {
        // show chooses between the normal sprites and the -v variants. Whether the charge gauge is
        // empty chooses between the coil sprites and the particle sprites.
        final boolean show = this.isNpc() || this.isTargeted() || this.isActive();
        this.greyRing.c(show && this.chargeGauge.isEmpty());
        this.greyOverlay.c(show);
        this.coilSprite.c(show && this.chargeGauge.isEmpty());
        this.coilAltSprite.c(show && this.chargeGauge.isEmpty());
        this.particlesSprite.c(show && !this.chargeGauge.isEmpty());
        this.saucerVeil.c(!show);
        this.coilVeil.c(!show && this.chargeGauge.isEmpty());
        this.particlesVeil.c(!show && !this.chargeGauge.isEmpty());
        this.glowSprites.setVisible(this.lockedByRadar);
        this.stormBar.setMode(show ? 2 : 1);
        // With an empty gauge the overlay stays fully opaque. Otherwise updateRotation sets its
        // pulsing alpha straight away.
        if (this.chargeGauge.isEmpty()) {
            this.greyOverlay.a(1.0f, 1.0f, 1.0f, 1.0f);
        } else {
            this.updateRotation();
        }
        if (show) {
            // Shown units pass (-0.7, 2.0) to every gauge and effect, and the particle sprite gets
            // (-18.7, -16.0). Hidden units pass zeros and (-18, -18).
            this.shieldSprite.c(-0.7f, 2.0f);
            this.chargeGauge.c(-0.7f, 2.0f);
            this.stunGauge.c(-0.7f, 2.0f);
            this.flashSprite.c(-0.7f, 2.0f);
            this.flashRing.c(-0.7f, 2.0f);
            this.jetGunSprite.c(-0.7f, 2.0f);
            this.particlesSprite.c(-18.7f, -16.0f);
        } else {
            this.shieldSprite.c(0.0f, 0.0f);
            this.chargeGauge.c(0.0f, 0.0f);
            this.stunGauge.c(0.0f, 0.0f);
            this.flashSprite.c(0.0f, 0.0f);
            this.flashRing.c(0.0f, 0.0f);
            this.jetGunSprite.c(0.0f, 0.0f);
            this.particlesSprite.c(-18.0f, -18.0f);
        }
    }

    // Pulses the overlay alpha and steps the particle sprites in quarter turns while charging.
    private void updateRotation() {
        // Alpha is 0.8 - 0.2·cos(π·value/0.4), so it swings between 0.6 and 1.0 and completes a
        // cycle every 0.8 of gauge value.
        final double angle = this.chargeGauge.getValue() / 0.4f;
        final float alpha = 0.8f - 0.2f * (float) Math.cos(angle * Math.PI);
        this.greyOverlay.a(1.0f, 1.0f, 1.0f, alpha);
        this.saucerVeil.a(1.0f, 1.0f, 1.0f, alpha);
        // The quarter turn changes every 0.1 of gauge value. A value of 5 gives floor(995 / 0.1) =
        // 9950, and 9950 % 4 = 2, so the sprite is turned 180°.
        final int rotCycle = (int) Math.floor((1000.0f - this.chargeGauge.getValue()) / 0.1f) % 4;
        this.particlesSprite.d(this.plateAnimator.getAngle().degrees + 90 * rotCycle);
        this.particlesVeil.d(this.plateAnimator.getAngle().degrees + 90 * rotCycle);
    }

    private void resetState() {
        // Greys the dead unit and moves greyRing, saucerVeil, coilSprite and coilVeil into
        // auraEffects. greyOverlay and coilAltSprite go through c on their original groups.
        this.setEnabled(false);
        this.setDelay(0.0f);
        this.greyRing.a(0.5f, 0.5f, 0.5f, 0.7f);
        this.saucerVeil.a(0.5f, 0.5f, 0.5f, 0.7f);
        this.shieldSprite.c(false);
        this.auraEffects.b(this.greyRing);
        this.passiveEffects.c(this.greyOverlay);
        this.auraEffects.b(this.saucerVeil);
        this.coilSprite.a(0.5f, 0.5f, 0.5f, 0.7f);
        this.coilVeil.a(0.5f, 0.5f, 0.5f, 0.7f);
        this.particlesSprite.c(false);
        this.particlesVeil.c(false);
        this.auraEffects.b(this.coilSprite);
        this.debuffEffects.c(this.coilAltSprite);
        this.auraEffects.b(this.coilVeil);
        this.stormBar.c(false);
        this.chargeGauge.c(false);
        this.stunGauge.c(false);
        this.lockedByRadar = false;
        // Clearing aimId stops probes from targeting anything and lets updateFlashVisibility show
        // the flash again.
        this.aimId = -1;
        this.flashSprite.c(false);
        this.flashRing.c(false);
    }

    private void updateFlashVisibility() {
        // The flash sprite needs an empty charge gauge, no aim slot and no storm all at once.
        this.flashSprite.c(this.chargeGauge.isEmpty() && this.aimId < 0 && this.stormState == -1);
    }

    private void updateStunState() {
        // The unit is enabled only when unstunned, charged and not in equip phase 2 or 3.
        final boolean enabled = this.stunGauge.getValue() <= 0.0f && this.getSpeed() > 0.0f && this.equipPhase != 2 && this.equipPhase != 3;
        this.setEnabled(enabled);
    }

    private void updateStormVisuals() {
        this.stormBar.setMaroonVisible(this.stormState != -1);
        this.shieldSprite.c(this.stormState == 0);
        this.flashRing.c(this.stormState == 1);
        // Storm state 0 narrows the jet gun range to 70, and every other state, including -1, uses
        // 200.
        this.jetGunSprite.setRange((this.stormState == 0) ? 70.0f : 200.0f);
    }

    static {
        new Position(14, 0);
        new Position(-3, 0);
    }
}
