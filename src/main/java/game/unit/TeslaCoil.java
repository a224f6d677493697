/*
 * Tesla coil building that stacks its sprite layers into passive, debuff and buff effect groups.
 * It drives them from a WeaponController, a turret Stroker and a CountLabel countdown. Each update
 * turns the layers to turret angle plus heading, advances the weapon and mirrors its charge into
 * the red bar. It also fades priority once charge is gone, runs the countdown and the teal recoil
 * level, spawns spark probes, shifts layers by the recoil offset and returns drained weapon
 * effects. The rcv__ handlers feed weapon events and refresh the bar, and updateSprites reruns on
 * selection, zoom, lock, build completion and entry.
 */
package game.unit;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import app.bitmap.Angle;
import app.bitmap.Position;
import app.control.GameAssets;
import app.control.GameEffect;
import app.command.Stroker;
import app.game.data.BuildingType;
import app.game.data.GunType;
import app.game.data.ProjectileType;
import app.effects.BarStack;
import app.effects.CountLabel;
import app.effects.FlashSprite;
import app.effects.FlashingSprite;
import app.effects.OrbitEffect;
import app.effects.TeslaFlashSpawner;
import app.widget.SpriteImage;

import java.util.List;

public class TeslaCoil extends Fixture implements Upgradable {

    public TeslaCoil(final String display, final int side, final float charge, final float kick, final float recoil, final boolean ok, final int[] guns, final int shot_id, final float shot_timer, final int shot_degrees, final float turret_rate, final Angle turret_angle) {
        super(display);
        this.jetGunFiring = false;
        this.highlighted = false;
        this.setLevel(side);
        this.setName("TeslaCoil");
        // The turret starts from the given rate and angle, and rcv__sync_turret later resets it
        // with the same fixed extra arguments.
        this.turret = new Stroker(turret_rate, turret_angle, -1, null, true);
        final TextureAtlas atlas = GameAssets.atlas;
        this.baseShade = new FlashSprite(atlas.findRegion("teslabase-shade"));
        this.passiveEffects.b(this.baseShade);
        this.baseGlow = new FlashingSprite(atlas.findRegion("teslabase-glow1"), atlas.findRegion("teslabase-glow2"), atlas.findRegion("teslabase-glow3"));
        this.passiveEffects.b(this.baseGlow);
        this.baseGrey = createCenteredSprite("teslabase-grey");
        this.passiveEffects.b(this.baseGrey);
        // Side 0 takes the red assets and every other side takes the blue ones.
        this.baseRedVeins = createCenteredSprite((side == 0) ? "teslabase-red-v" : "teslabase-blue-v");
        this.passiveEffects.b(this.baseRedVeins);
        this.basePlain = createCenteredSprite((side == 0) ? "teslabase-red-plain" : "teslabase-blue-plain");
        this.passiveEffects.b(this.basePlain);
        this.coilSpring = new CountLabel(kick);
        this.passiveEffects.b(this.coilSpring);
        this.coilRed = createSprite((side == 0) ? "teslacoil-red" : "teslacoil-blue");
        this.coilRed.a(0.2f, 0.2f, 0.2f, 1.0f);
        this.debuffEffects.b(this.coilRed);
        this.coilBlue = createSprite((side == 0) ? "teslacoil-red" : "teslacoil-blue");
        this.coilBlue.a(-0.5f, 1.5f);
        this.debuffEffects.b(this.coilBlue);
        this.coilVeins = createSprite((side == 0) ? "teslacoil-red-v" : "teslacoil-blue-v");
        this.debuffEffects.b(this.coilVeins);
        this.coilPlain = createSprite((side == 0) ? "teslacoil-red-plain" : "teslacoil-blue-plain");
        this.debuffEffects.b(this.coilPlain);
        (this.flashEffect = new OrbitEffect(18.0f)).c(false);
        this.debuffEffects.b(this.flashEffect);
        this.sparkSpawner = new TeslaFlashSpawner();
        this.debuffEffects.b(this.sparkSpawner);
        (this.chargeEffect = new BarStack()).setRedFill(60.0f);
        this.chargeEffect.setTealFill(40.0f);
        this.chargeEffect.setMaroonVisible(false);
        this.chargeEffect.setRedLevel(charge);
        this.chargeEffect.setTealLevel(recoil);
        this.chargeEffect.setTealVisible(this.coilSpring.isEmpty());
        this.chargeEffect.c(-this.chargeEffect.Q() / 2.0f, 30.0f);
        this.buffEffects.b(this.chargeEffect);
        (this.weapon = new WeaponController(false)).setMaxCharge(60.0f);
        this.weapon.setResistance(0.65f);
        this.weapon.setCharge(charge);
        this.weapon.setGunCounts(guns);
        // A non-negative shot_id means a shot was already under way. It is requeued in mode 1 and
        // the firing flag is set, as rcv__jet_gun_fire does for mode 1.
        if (shot_id >= 0) {
            this.weapon.queueFire(1, GunType.teslaFlash, shot_id, shot_degrees, shot_timer);
            this.jetGunFiring = true;
        }
        this.aimId = shot_degrees;
        this.locked = ok;
        // TESLA_COIL_SIZE is static, so it is already set here.
        this.onLevelChanged(TeslaCoil.TESLA_COIL_SIZE);
        this.setEnabled(false);
        // Priority starts at 300 with charge and at 0 without, the two ends of the fade in update.
        this.setPriority((charge > 0.0f) ? 300.0f : 0.0f);
    }

    private void updateSprites() {
        // State 2 means zoomed out. Otherwise it is 0 when targeted or showAll is set, and 1 in all
        // other cases. In each state the base variant is chosen while the countdown has time left,
        // and the coil variant once it is empty.
        final int state = this.wasZoomedOut ? 2 : ((this.isTargeted() || this.getSlot().getLeader().isNumbered) ? 0 : 1);
        // For example, when targeted with countdown left only baseGrey gets true. When targeted
        // after the countdown, coilRed and coilBlue get true.
        this.baseGrey.c(state == 0 && !this.coilSpring.isEmpty());
        this.coilRed.c(state == 0 && this.coilSpring.isEmpty());
        this.coilBlue.c(state == 0 && this.coilSpring.isEmpty());
        this.baseRedVeins.c(state == 1 && !this.coilSpring.isEmpty());
        this.coilVeins.c(state == 1 && this.coilSpring.isEmpty());
        this.basePlain.c(state == 2 && !this.coilSpring.isEmpty());
        this.coilPlain.c(state == 2 && this.coilSpring.isEmpty());
        // The bar mode is 3 when zoomed out and 2 otherwise. baseGlow follows only the radar lock,
        // whatever the state.
        this.chargeEffect.setMode((state == 2) ? 3 : 2);
        this.baseGlow.c(this.locked);
    }

    /**
     * Applies the dead look. It sets delay 0 and tints every base and coil layer except coilBlue
     * to 0.5 grey at 0.7 alpha, adding each to auraEffects. coilBlue goes to debuffEffects.c
     * instead. It also clears lock and aim. Callers then run updateSprites so the cleared lock
     * reaches baseGlow.
     */
    private void resetAfterDeath() {
        this.setDelay(0.0f);
        this.getLevel();
        this.baseGrey.a(0.5f, 0.5f, 0.5f, 0.7f);
        this.baseRedVeins.a(0.5f, 0.5f, 0.5f, 0.7f);
        this.basePlain.a(0.5f, 0.5f, 0.5f, 0.7f);
        this.auraEffects.b(this.baseGrey);
        this.auraEffects.b(this.baseRedVeins);
        this.auraEffects.b(this.basePlain);
        this.coilRed.a(0.5f, 0.5f, 0.5f, 0.7f);
        this.coilVeins.a(0.5f, 0.5f, 0.5f, 0.7f);
        this.coilPlain.a(0.5f, 0.5f, 0.5f, 0.7f);
        this.auraEffects.b(this.coilRed);
        this.debuffEffects.c(this.coilBlue);
        this.auraEffects.b(this.coilVeins);
        this.auraEffects.b(this.coilPlain);
        this.chargeEffect.c(false);
        this.coilSpring.c(false);
        this.locked = false;
        this.aimId = -1;
        this.flashEffect.c(false);
    }

    private void updateSparkVisibility() {
        // True only when the countdown is empty, recoil is above zero and aimId is below zero. A
        // finished coil with recoil 0.5 and aimId -1 qualifies, but any aimId of 0 or more does
        // not.
        this.flashEffect.c(this.coilSpring.isEmpty() && this.chargeEffect.getTealValue() > 0.0f && this.aimId < 0);
    }

    private static SpriteImage createSprite(final String name) {
        final TextureAtlas.AtlasRegion frame = GameAssets.atlas.findRegion(name);
        final SpriteImage sprite = new SpriteImage(frame);
        // Uses a fixed size of 42 with offsets of 21, half of it, whatever the region's own size.
        final float size = 42.0f;
        sprite.d(size, size);
        sprite.c(-21.0f, -21.0f);
        sprite.b(21.0f, 21.0f);
        return sprite;
    }

    private static SpriteImage createCenteredSprite(final String name) {
        final TextureAtlas.AtlasRegion frame = GameAssets.atlas.findRegion(name);
        final SpriteImage sprite = new SpriteImage(frame);
        final float width = sprite.Q();
        final float height = sprite.G();
        // Offsets are half the sprite's Q and G values, so 60 and 40 give -30 and -20 on one side
        // and 30 and 20 on the other.
        final float offsetX = width / 2.0f;
        final float offsetY = height / 2.0f;
        sprite.c(-offsetX, -offsetY);
        sprite.b(offsetX, offsetY);
        return sprite;
    }

    @Override
    public List<GameEffect> update(final float delta) {
        final List<GameEffect> effects = super.update(delta);
        this.turret.advance(delta, Position.ORIGIN, this.getHeading(), null);
        // The combined angle is passed to every rotating layer. A turret angle of 30 plus a
        // heading of 90 gives 120.
        final Angle angle = this.turret.getAngle().plus(this.getHeading());
        this.baseShade.d(angle.degrees);
        this.baseGlow.d(angle.degrees);
        this.baseGrey.d(angle.degrees);
        this.baseRedVeins.d(angle.degrees);
        this.basePlain.d(angle.degrees);
        this.coilRed.d(angle.degrees);
        this.coilBlue.d(angle.degrees);
        this.coilVeins.d(angle.degrees);
        this.coilPlain.d(angle.degrees);
        this.flashEffect.d(angle.degrees);
        this.weapon.update(delta);
        this.chargeEffect.setRedLevel(this.weapon.getCharge());
        if (this.weapon.getCharge() <= 0.0f) {
            final float countdown = this.weapon.getCooldownTimer();
            // With no charge, priority fades over the first 2 seconds of cooldown: 0 gives 300, 1
            // gives 150 and 1.5 gives 75. From 2 on it is 0 and the coil is deselected.
            if (countdown >= 2.0f) {
                this.setPriority(0.0f);
                this.setSelected(false);
            }
            else {
                this.setPriority((1.0f - countdown / 2.0f) * 300.0f);
            }
        }
        if (this.weapon.getCharge() > 0.0f) {
            this.coilSpring.decrease(delta);
        }
        float recoil = this.chargeEffect.getTealValue();
        // Recoil drains at 1 per second while the jet gun fires. Otherwise it drains at 0.2 per
        // second once the countdown is empty, so a level of 1 lasts 1 or 5 seconds. It never drops
        // below 0.
        if (this.jetGunFiring) {
            recoil = Math.max(0.0f, recoil - delta);
        }
        else if (this.coilSpring.isEmpty() && recoil > 0.0f) {
            recoil = Math.max(0.0f, recoil - delta * 0.2f);
        }
        this.chargeEffect.setTealLevel(recoil);
        if (this.weapon.getCharge() > 0.0f) {
            this.updateSparkVisibility();
            this.flashEffect.update(delta);
        }
        Position teslaFocus = null;
        // A spark focus is used only when not jet-firing and an aim id is set. It is the slot
        // position for that id.
        if (!this.jetGunFiring && this.aimId >= 0) {
            teslaFocus = this.getSlot().getSlotAt(this.aimId);
        }
        final GameEffect probe = this.sparkSpawner.spawnProbe(delta, this.getPosition(), teslaFocus);
        if (probe != null) {
            // The probe reaches the weapon before the drain below, so it is returned in the same
            // frame.
            this.weapon.addWeapon(probe);
        }
        final Position remain = this.weapon.getRecoilOffset();
        // A null offset leaves both groups where they are.
        if (remain != null) {
            final Position offset = this.getPosition().plus(remain);
            this.debuffEffects.c(offset.floatX, offset.floatY);
            this.passiveEffects.c(offset.floatX, offset.floatY);
        }
        final GameEffect[] explosions = this.weapon.drainWeapons();
        for (final GameEffect explosion : explosions) {
            // While highlighted, new explosions are highlighted as they are handed up.
            if (this.highlighted && explosion instanceof Upgradable) {
                ((Upgradable) explosion).setHighlighted(true);
            }
            effects.add(explosion);
        }
        return effects;
    }

    @Override
    public void setHighlighted(final boolean highlighted) {
        if (this.highlighted != highlighted) {
            this.highlighted = highlighted;
            // Emphasis 2 or 1 goes to all nine layers and to the countdown label.
            final float emphasis = this.highlighted ? 2 : 1;
            this.baseShade.e(emphasis);
            this.baseGlow.e(emphasis);
            this.baseGrey.e(emphasis);
            this.baseRedVeins.e(emphasis);
            this.basePlain.e(emphasis);
            this.coilRed.e(emphasis);
            this.coilBlue.e(emphasis);
            this.coilVeins.e(emphasis);
            this.coilPlain.e(emphasis);
            this.coilSpring.setHighlighted(this.highlighted);
            // The bar is shown only while charge remains and the coil is not highlighted.
            this.chargeEffect.c(this.getSpeed() > 0.0f && !this.highlighted);
        }
    }

    @Override
    protected void setMoveSpeed(final float moveSpeed) {
        super.setMoveSpeed(moveSpeed);
        // Speeds of 1 or more give 1, and lower speeds give the inverse square root, so 0.25 gives
        // 2.
        final float flow = (moveSpeed >= 1.0f) ? 1.0f : ((float)Math.sqrt(1.0f / moveSpeed));
        this.coilSpring.e(flow);
        if (this.wasZoomedOut != this.getSlot().isZoomedOut()) {
            this.wasZoomedOut = !this.wasZoomedOut;
            this.updateSprites();
        }
    }

    @Override
    protected void onSelectedChanged(final boolean selected) {
        super.onSelectedChanged(selected);
        this.updateSprites();
    }

    @Override
    public float getSpeed() {
        // Charge doubles as speed, so a coil without charge reports 0 and setHighlighted keeps its
        // bar off.
        return this.weapon.getCharge();
    }

    public void rcv__be_bombed(final int weaponId, final float[] signs) {
        this.weapon.explode(weaponId, signs);
        // The bar is refreshed at once instead of waiting for the next update.
        this.chargeEffect.setRedLevel(this.weapon.getCharge());
    }

    public void rcv__be_killed() {
        // Killed clears recoil while suicide disables the weapon. Both then apply the dead look
        // before updateSprites, so the cleared lock is drawn, and notify the host last.
        this.weapon.clearRecoil();
        this.chargeEffect.setRedLevel(this.weapon.getCharge());
        this.resetAfterDeath();
        this.updateSprites();
        this.notifyHost();
    }

    public void rcv__be_shooted(final String type, final float power, final int weaponId, final Position source, final Position dest, final float finishTime) {
        this.weapon.fireProjectile(ProjectileType.fromName(type), power, weaponId, source, dest, finishTime);
        this.chargeEffect.setRedLevel(this.weapon.getCharge());
    }

    public void rcv__finish_building() {
        // Zeroing the countdown switches on the empty-countdown layers, reveals the teal bar and
        // lets sparks show.
        this.coilSpring.setValue(0.0f);
        this.chargeEffect.setTealVisible(true);
        this.updateSparkVisibility();
        this.updateSprites();
        this.notifyHost();
    }

    public void rcv__hit_is_intercepted(final int weaponId) {
        this.weapon.stopEffects(weaponId);
    }

    public void rcv__hit_to_be_intercepted(final Position[] turretPositions, final int weaponId, final float targetTime, final Position source) {
        this.weapon.fireLaser(turretPositions, weaponId, targetTime, source);
    }

    public void rcv__hurt_by_jet_gun(final int mode, final String gunTypeName, final int weaponId, final int slot, final float damage) {
        // Unlike rcv__jet_gun_fire, this calls fire directly and leaves the firing flag unchanged.
        this.weapon.fire(mode, GunType.fromName(gunTypeName), weaponId, slot, damage);
    }

    public void rcv__jet_gun_fire(final int mode, final String gunTypeName, final int weaponId, final int slot, final float damage) {
        this.weapon.queueFire(mode, GunType.fromName(gunTypeName), weaponId, slot, damage);
        // Mode 1 starts firing and -1 stops it. Any other mode leaves the flag unchanged.
        if (mode == 1) {
            this.jetGunFiring = true;
        }
        else if (mode == -1) {
            this.jetGunFiring = false;
        }
    }

    public void rcv__locked_by_radar(final boolean locked) {
        this.locked = locked;
        this.updateSprites();
    }

    public void rcv__set_aim_id(final int enemy_id) {
        // A non-negative id hides the flash and gives update a spark focus.
        this.aimId = enemy_id;
        this.updateSparkVisibility();
    }

    public void rcv__set_jet_gun_count(final String gunTypeName, final int count) {
        this.weapon.setGunCount(GunType.fromName(gunTypeName), count);
    }

    public void rcv__sr_missile_attack_me(final int weaponId, final Position source, final Position dest) {
        this.weapon.addMissile(weaponId, source, dest);
    }

    public void rcv__sr_missile_miss_me(final int weaponId) {
        this.weapon.stopMissile(weaponId);
    }

    public void rcv__suicide() {
        this.weapon.disable();
        this.chargeEffect.setRedLevel(this.weapon.getCharge());
        this.resetAfterDeath();
        this.updateSprites();
        this.notifyHost();
    }

    public void rcv__sync_turret(final float rate, final Angle direction) {
        this.turret.reset(rate, direction, -1, null, true);
    }

    @Override
    protected void onEnter() {
        super.onEnter();
        // If the coil has no charge, resetAfterDeath below sets the delay back to 0.
        this.setDelay(21.0f);
        this.updateSparkVisibility();
        this.chargeEffect.setInverted(this.isNpc());
        this.weapon.setVehicle(this);
        // A coil that enters with no charge takes the dead look at once.
        if (this.weapon.getCharge() <= 0.0f) {
            this.resetAfterDeath();
        }
        // The zoom flag must be synced before updateSprites, which reads it.
        this.wasZoomedOut = this.getSlot().isZoomedOut();
        this.updateSprites();
    }

    @Override
    protected void onReset() {
        super.onReset();
        this.baseShade.flash();
    }

    static {
        new Position(14, 0);
        new Position(-3, 0);
    }

    public static final int TESLA_COIL_SIZE = BuildingType.teslaCoil.size;

    private FlashSprite baseShade;
    private FlashingSprite baseGlow;
    private SpriteImage baseGrey;
    private SpriteImage baseRedVeins;
    private SpriteImage basePlain;
    /**
     * The countdown's emptiness selects base or coil layers, allows slow recoil draining and gates
     * spark visibility.
     */
    private CountLabel coilSpring;
    private SpriteImage coilRed;
    private SpriteImage coilBlue;
    private SpriteImage coilVeins;
    private SpriteImage coilPlain;
    private BarStack chargeEffect;
    private OrbitEffect flashEffect;
    private TeslaFlashSpawner sparkSpawner;
    private final Stroker turret;
    private final WeaponController weapon;
    /**
     * Set by mode 1 and cleared by mode -1. While set, recoil drains faster and no spark focus is
     * used.
     */
    private boolean jetGunFiring;
    private boolean wasZoomedOut;
    private boolean highlighted;
    private boolean locked;
    /**
     * Target slot id, where a negative value means none. resetAfterDeath sets it to -1.
     */
    private int aimId;
}
