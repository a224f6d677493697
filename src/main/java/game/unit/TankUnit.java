/*
 * Draws and animates one tank and keeps its indicators in step with incoming events. The
 * constructor turns a state snapshot (charge, phase, shield state, gun counts, delays and turret
 * rotor) into sprite layers and counters placed in the passiveEffects, debuffEffects, auraEffects
 * and buffEffects groups. Each update(time) turns body and turret layers to the heading, steps the
 * rotor, shield and weapons, and advances the counters and meters only while the weapons' charge
 * is positive, which getSpeed also returns. The rcv__ handlers apply events and usually follow
 * with updateHitState or updateVisuals. For NPC units, shield, tesla, grenade, sprint and aim
 * changes are also reported through sendEvent.
 */
package game.unit;

import app.bitmap.Angle;
import app.bitmap.Argument;
import app.bitmap.MethodSpec;
import app.bitmap.Position;
import app.control.AnchorPair;
import app.control.GameAssets;
import app.control.GameEffect;
import app.command.Rotor;
import app.game.data.GunType;
import app.game.data.ProjectileType;
import app.game.data.VehicleType;
import app.effects.BarStack;
import app.effects.CountLabel;
import app.effects.FlashSprite;
import app.effects.FlashingSprite;
import app.effects.GrenadeIndicator;
import app.effects.RadioWaveDrawable;
import app.effects.RevenueText;
import app.effects.ShieldEffect;
import app.effects.SprintPrepareEffect;
import app.effects.SprintTrail;
import app.effects.TurretDisturbance;
import app.widget.SpriteImage;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector3;

import java.util.List;

public class TankUnit extends BuildingBase implements Highlightable {

    /**
     * Read once when the class loads, and passed to onLevelChanged by the constructor.
     */
    public static final int TANK_COST = VehicleType.tank.cost;
    protected static final Vector3 DEFAULT_TINT = BuildingBase.DEFAULT_TINT;

    /**
     * Non-null only while the mover speed is exactly 160. update builds and drops it, and hideAll
     * clears it.
     */
    private SprintTrail sprintTrail;
    /**
     * A value of -1 means idle. Any value of 0 or more counts down in update, and when it reaches
     * zero the shield drops to state -1. rcv__abort_shield arms it.
     */
    private float shieldTimer = -1;
    private boolean needGrenadeDest = false;
    private boolean highlighted = false;
    /**
     * Seconds left to show the shine sprites after rcv__get_trove. A value of 0 means no shine is
     * pending.
     */
    private float shineTimer = 0;
    /**
     * Grows by every update's time step and sets the phase of the tint pulse in getTint.
     */
    private float animTime = 0;
    /**
     * Copies DEFAULT_TINT into new vectors so that writing the tint never changes the shared constant.
     */
    private final AnchorPair tint = new AnchorPair(new Vector3(DEFAULT_TINT), new Vector3(DEFAULT_TINT), 0.0f);
    /**
     * Turret rotor. Its center angle is the aim relative to the body, and update adds the heading
     * to it.
     */
    private final Rotor aimer;
    private FlashSprite bodyShade, turretShade;
    private FlashingSprite bodyGlow, turretGlow;
    private SpriteImage bodySpark, bodyShine, bodyRed, bodyBlue, bodyTeamV;
    private CountLabel transformAnim;
    private SpriteImage turretShine;
    private SprintPrepareEffect boostFx;
    private GrenadeIndicator grenadeLoad;
    private SpriteImage turretRed, turretBlue, turretTeamV;
    private RadioWaveDrawable radarIcon;
    private TurretDisturbance turretFlash;
    private final ShieldEffect shield;
    private CountLabel sprintPrep, stunFx;
    private final BarStack energyBar;
    private final WeaponController weapons;
    /**
     * 2 while transforming, 3 while recycling and 0 after equipping. Phases 2 and 3 turn the hit
     * state off.
     */
    private int phase;
    private boolean lockedByRadar;

    /**
     * Sentinels in the snapshot: otherEnd equal to ORIGIN means no pivot, shieldState -1, 0 or 1
     * is none, charging or active, a negative currentGun means no shot in flight, grenadeTime -2
     * hides the grenade indicator, and a negative sprintDelay hides both sprint effects.
     */
    public TankUnit(
        String userName, int teamLevel, float chargeTime,
        float maxTransformTime, int phase, float transformAnimTime,
        boolean locked, int[] gunCounts,
        int shieldState, float shieldTime,
        int currentGun, float shotTime,
        boolean radarEnabled, float sprintDelay, float grenadeTime,
        float turretLength,
        Angle turretAim, int rotate, Position otherEnd,
        boolean cw
    ){
        super(userName);
        setLevel(teamLevel);
        setName("Tank");
        TextureAtlas sprites = GameAssets.atlas;

        // Passing null instead of ORIGIN lets the origin serve as a "no pivot" marker.
        // rcv__sync_turret applies the same rule.
        aimer = new Rotor(
            turretLength, turretAim, rotate,
            (Position.ORIGIN.equals(otherEnd) ? null : otherEnd),
            Angle.ZERO,
            cw
        );
        bodyShade = new FlashSprite(sprites.findRegion("body-shade"));
        passiveEffects.addActor(bodyShade);
        turretShade = new FlashSprite(
            sprites.findRegion("turret-shade")
        );
        passiveEffects.addActor(turretShade);
        bodyGlow = new FlashingSprite(
            sprites.findRegion("body-glow1"),
            sprites.findRegion("body-glow2"),
            sprites.findRegion("body-glow3")
        );
        passiveEffects.addActor(bodyGlow);
        turretGlow = new FlashingSprite(
            sprites.findRegion("turret-glow1"),
            sprites.findRegion("turret-glow2"),
            sprites.findRegion("turret-glow3")
        );
        passiveEffects.addActor(turretGlow);
        bodySpark = createSprite("body-spark");
        // The spark shows only during a transform (phase 2) with under 2 seconds left. update
        // applies the same test to the live countdown.
        bodySpark.setVisible(
            phase == 2 && maxTransformTime < 2
        );
        passiveEffects.addActor(bodySpark);
        bodyShine = createSprite("body-shine");
        bodyShine.setVisible(false);
        passiveEffects.addActor(bodyShine);
        // bodyRed and bodyBlue use the same region: red when teamLevel is 0, blue for any other
        // value. bodyRed is tinted 20% grey and stays centered. bodyBlue keeps its color and is
        // shifted by (-0.7, 2).
        bodyRed = createSprite(
            (teamLevel == 0 ? "body-red" : "body-blue")
        );
        bodyRed.setColor(0.2f, 0.2f, 0.2f, 1);
        passiveEffects.addActor(bodyRed);
        bodyBlue = createSprite(
            (teamLevel == 0 ? "body-red" : "body-blue")
        );
        bodyBlue.moveBy(-0.7f, 2.0f);
        passiveEffects.addActor(bodyBlue);
        bodyTeamV = createSprite(
            (teamLevel == 0 ? "body-red-v" : "body-blue-v")
        );
        passiveEffects.addActor(bodyTeamV);

        // Counts down from maxTransformTime. While it is non-empty, the turret layers and the
        // maroon bar are hidden.
        transformAnim = new CountLabel(maxTransformTime);
        transformAnim.moveBy(-0.7f, 2);
        passiveEffects.addActor(transformAnim);

        turretShine = createSprite("turret-shine");
        turretShine.setVisible(false);
        passiveEffects.addActor(turretShine);

        boostFx = new SprintPrepareEffect();
        boostFx.moveBy(-0.7f, 2);
        // Shown for any delay of 0 or more. sprintPrep below is shown only above 0, so at exactly
        // 0 the boost effect shows without a counter.
        boostFx.setVisible(sprintDelay >= 0);
        passiveEffects.addActor(
            boostFx
        );

        grenadeLoad = new GrenadeIndicator(3, grenadeTime);
        grenadeLoad.moveBy(-0.7f, 2);
        // -2 is the "no grenade" marker, the same one rcv__grenade_load_time uses.
        grenadeLoad.setVisible(grenadeTime != -2);
        passiveEffects.addActor(grenadeLoad);

        turretRed = createSprite(
            (teamLevel == 0 ? "turret-red" : "turret-blue")
        );
        turretRed.setColor(0.2f, 0.2f, 0.2f, 1);
        debuffEffects.addActor(turretRed);
        // The negated test picks the same region as turretRed: red for team 0, otherwise blue.
        turretBlue = createSprite(
            (teamLevel != 0 ? "turret-blue" : "turret-red")
        );
        turretBlue.moveBy(-0.7f, 2);
        debuffEffects.addActor(turretBlue);
        turretTeamV = createSprite(
            (teamLevel == 0 ? "turret-red-v" : "turret-blue-v")
        );
        debuffEffects.addActor(turretTeamV);

        radarIcon = new RadioWaveDrawable();
        radarIcon.setSecondary(false);
        radarIcon.setOffset(0);
        radarIcon.setWaveScale(1);
        // Direction 1 makes update draw the radar line to the aimer's target slot. Direction 0
        // leaves the line as it is.
        radarIcon.setDirection(radarEnabled ? 1 : 0);
        auraEffects.addActor(radarIcon);

        turretFlash = new TurretDisturbance();
        debuffEffects.addActor(turretFlash);

        shield = new ShieldEffect(26, this, 0.5f);
        shield.setState(shieldState);
        shield.setElapsed(shieldTime);
        debuffEffects.addActor(shield);

        // Clamped at zero, so the counter stops at 0 instead of going negative.
        sprintPrep = new CountLabel(sprintDelay);
        sprintPrep.setClampToZero(true);
        sprintPrep.setVisible(sprintDelay > 0);
        sprintPrep.moveBy(-0.7f, 2);
        debuffEffects.addActor(sprintPrep);

        // Starts at -1 (not stunned). update counts it down only while it is above 0.
        stunFx = new CountLabel(-1);
        stunFx.setClampToZero(true);
        stunFx.moveBy(-0.7f, 2);
        buffEffects.addActor(stunFx);

        // Red capacity 60 matches weapons.setMaxCharge(60). Maroon capacity 3 matches the 3-second
        // refill cap in update.
        energyBar = new BarStack();
        energyBar.setRedFill(60);
        energyBar.setMaroonFill(3);
        energyBar.setRedLevel(chargeTime);
        energyBar.setMaroonLevel(transformAnimTime);
        energyBar.setMaroonVisible(transformAnim.isEmpty());
        // Centers the bar horizontally at a height of 26.
        energyBar.setPosition(
            -energyBar.getWidth() / 2,
            26
        );
        buffEffects.addActor(energyBar);
        // The teal bar is set up only when a shield exists. Active shields (1) get a capacity of
        // 10 and charging shields (0) get 0.5, the same thresholds update's shield logic uses.
        if(shieldState >= 0){
            energyBar.setTealFill(shieldState != 0 ? 10 : 0.5f);
            energyBar.setTealLevel(shieldTime);
        }

        weapons = new WeaponController(true);
        weapons.setMaxCharge(60);
        weapons.setResistance(0.75f);
        weapons.setCharge(chargeTime);
        weapons.setGunCounts(gunCounts);
        weapons.setEffectListener(shield);
        // Weapons are locked while the shield is active, so hasTeslaGun returns false during that
        // time.
        weapons.setLocked(shieldState == 1);
        // A gun index of 0 or more re-queues the shot that was in flight when the snapshot was
        // taken.
        if(currentGun >= 0){
            weapons.queueFire(
                1, GunType.vehicleGun,
                currentGun, rotate, shotTime
            );
        }

        this.phase = phase;
        lockedByRadar = locked;
        onLevelChanged(TANK_COST);
        setDelay(18);
        updateHitState();
        // A charged tank starts at priority 500. update fades this to 0 after the charge runs out.
        setPriority(chargeTime > 0 ? 500 : 0);
    }

    /**
     * The flag v is true for NPC, targeted or active tanks. When v is true, the red and blue
     * overlays show and the counters sit at (-0.7, 2). Otherwise the "-v" overlays show and the
     * counters sit at the origin. Turret layers also require an empty transform countdown. The
     * teal and red bars are kept mutually exclusive: teal shows only in shield state 1.
     */
    private void updateVisuals(){
        boolean v = isNpc() || isTargeted() || isActive();
        bodyRed.setVisible(v);
        bodyBlue.setVisible(v);
        turretRed.setVisible(v && transformAnim.isEmpty());
        turretBlue.setVisible(v && transformAnim.isEmpty());
        bodyTeamV.setVisible(!v);
        turretTeamV.setVisible(!v && transformAnim.isEmpty());
        turretGlow.setVisible(
            lockedByRadar && transformAnim.isEmpty()
        );
        turretShade.setVisible(transformAnim.isEmpty());
        turretFlash.setVisible(
            v && hasTeslaGun() && getSpeed() > 0
            && transformAnim.isEmpty()
        );
        bodyGlow.setVisible(lockedByRadar);
        energyBar.setMode(v ? 2 : 1);
        energyBar.setMaroonVisible(transformAnim.isEmpty());
        if(v){
            boostFx.setPosition(-0.7f, 2);
            grenadeLoad.setPosition(-0.7f, 2);
            turretFlash.setPosition(-0.7f, 2);
            transformAnim.setPosition(-0.7f, 2);
            sprintPrep.setPosition(-0.7f, 2);
            stunFx.setPosition(-0.7f, 2);
        } else {
            boostFx.setPosition(0, 0);
            grenadeLoad.setPosition(0, 0);
            turretFlash.setPosition(0, 0);
            transformAnim.setPosition(0, 0);
            sprintPrep.setPosition(0, 0);
            stunFx.setPosition(0, 0);
        }
        int state = shield.getState();
        energyBar.setTealVisible(state == 1);
        energyBar.setRedVisible(state != 1);
    }

    // Dims the tank and hides its indicators once it is destroyed
    private void hideAll(){
        // Disables the unit and clears its delay. It re-adds the red and "-v" overlays to
        // auraEffects at 50% grey with 0.7 alpha, and removes the lit copies from their groups.
        setEnabled(false);
        setDelay(0);
        bodyRed.setColor(0.5f, 0.5f, 0.5f, 0.7f);
        bodyTeamV.setColor(0.5f, 0.5f, 0.5f, 0.7f);
        auraEffects.addActor(bodyRed);
        passiveEffects.removeActor(bodyBlue);
        auraEffects.addActor(bodyTeamV);
        turretRed.setColor(0.5f, 0.5f, 0.5f, 0.7f);
        turretTeamV.setColor(0.5f, 0.5f, 0.5f, 0.7f);
        boostFx.setVisible(false);
        grenadeLoad.setVisible(false);
        turretFlash.setVisible(false);
        auraEffects.addActor(turretRed);
        debuffEffects.removeActor(turretBlue);
        auraEffects.addActor(turretTeamV);
        energyBar.setVisible(false);
        transformAnim.setVisible(false);
        sprintPrep.setVisible(false);
        stunFx.setVisible(false);
        // Dropping the trail lets update build a new one only if the mover speed is 160 again.
        sprintTrail = null;
        bodySpark.setVisible(false);

        // Direction 0 stops update from redrawing the radar line.
        radarIcon.setDirection(0);
        lockedByRadar = false;
    }

    /**
     * Hits are enabled only when all of these hold: the sprint delay is negative, the stun is 0 or
     * below, the grenade is not loading, the charge is positive, and the phase is neither 2 nor 3.
     * For example, a sprint delay of exactly 0 still keeps the tank disabled.
     */
    private void updateHitState(){
        setEnabled(
            sprintPrep.getValue() < 0
            && stunFx.getValue() <= 0
            && !grenadeLoad.isLoading()
            && getSpeed() > 0
            && (phase != 2 && phase != 3)
        );
    }

    /**
     * Centers the sprite on the local origin and puts its origin at its middle, so setRotation and
     * setScale pivot it around the tank's center.
     */
    private static SpriteImage createSprite(String name){
        AtlasRegion r = GameAssets.atlas.findRegion(name);
        SpriteImage out = new SpriteImage(r);
        float w = out.getWidth();
        float h = out.getHeight();
        float hw = w / 2, hh = h / 2;
        out.setPosition(-hw, -hh);
        out.setOrigin(hw, hh);
        return out;
    }

    @Override
    public AnchorPair getTint(){
        int count = ((Player1v1)getSlot().findCharacter(baseName)).getRivalVehicleAlert();
        if(count == 0){
            tint.darkColor.d(DEFAULT_TINT);
        } else {
            float offset = (float)Math.cos(Math.PI * 2 * animTime / 0.4f);
            offset *= 0.03f;
            float mult = Math.min(1, count / 9.f);
            offset *= 0.3f + 0.7f * mult;
            tint.darkColor.c(
                0.13f + 0.12f * mult + 0.7f * offset,
                0.12f - 0.03f * mult - 0.4f * offset,
                0.12f - 0.06f * mult - 0.3f * offset
            );
        }
        return tint;
    }

    /**
     * Requires at least one tesla gun and unlocked weapons, so an active shield makes this false.
     */
    public boolean hasTeslaGun(){
        return weapons.getTeslaCount() > 0 && !weapons.isLocked();
    }

    /**
     * Each request method wraps a named MethodSpec and returns the result of checkTarget.
     * prepareGrenade, prepareSprint, rechargeShield, rollGrenade and sprintTo follow the same
     * pattern.
     */
    public boolean launchMissile(){
        return checkTarget(new MethodSpec("launch_missile"));
    }

    public boolean prepareGrenade(){
        return checkTarget(new MethodSpec("prepare_grenade"));
    }

    public boolean prepareSprint(){
        return checkTarget(new MethodSpec("prepare_sprint"));
    }

    public boolean rechargeShield(){
        return checkTarget(new MethodSpec("recharge_shield"));
    }

    /**
     * The angle is relative to the body. update adds the heading to it to draw the turret.
     */
    public Angle getTurretAim(){
        return aimer.getCenter();
    }

    @Override
    public List<GameEffect> update(float time){
        List<GameEffect> out = super.update(time);
        Angle facing = getHeading();
        bodySpark.setRotation(facing.degrees);
        bodyShine.setRotation(facing.degrees);
        bodyShade.setRotation(facing.degrees);
        bodyGlow.setRotation(facing.degrees);
        bodyRed.setRotation(facing.degrees);
        bodyBlue.setRotation(facing.degrees);
        bodyTeamV.setRotation(facing.degrees);
        boostFx.setRotation(facing.degrees);
        grenadeLoad.setRotation(facing.degrees);
        // World angle of the turret: the aim plus the heading. The sprites use the aim from before
        // this step's rotate call.
        Angle tf = aimer.getCenter().plus(facing);
        turretShade.setRotation(tf.degrees);
        turretGlow.setRotation(tf.degrees);
        turretShine.setRotation(tf.degrees);
        turretRed.setRotation(tf.degrees);
        turretBlue.setRotation(tf.degrees);
        turretTeamV.setRotation(tf.degrees);
        turretFlash.setRotation(tf.degrees);
        // A negative target id means the rotor turns toward its pivot. Otherwise it turns toward
        // the position of that slot.
        int dir = aimer.getTargetId();
        Position otherEnd;
        if(dir < 0){
            otherEnd = aimer.getPivot();
        } else {
            otherEnd = getSlot().getSlotAt(dir);
        }
        aimer.rotate(time, getPosition(), facing, otherEnd);
        shield.updateTimers(time);
        weapons.update(time);
        energyBar.setRedLevel(weapons.getCharge());
        // With direction 1, the radar line is turned toward the target slot and stretched to the
        // rounded distance. Its length is 0 when the slot is missing or sits at the tank's own
        // position.
        if(radarIcon.getDirectionSign() == 1){
            Position pos = getPosition();
            otherEnd = getSlot().getSlotAt(aimer.getTargetId());
            if(otherEnd == null || otherEnd.equals(pos)){
                radarIcon.setLength(0);
            } else {
                Angle bearing = Angle.bearingBetween(pos, otherEnd);
                radarIcon.setRotation(bearing.degrees);
                radarIcon.setLength(Math.round(pos.distanceTo(otherEnd)));
            }
        }
        // When the timer crosses zero, both shine sprites are hidden, and the timer is left at or
        // below zero.
        if(shineTimer > 0){
            shineTimer -= time;
            if(shineTimer <= 0){
                turretShine.setVisible(false);
                bodyShine.setVisible(false);
            }
        }
        animTime += time;
        // Once the charge is gone, priority fades linearly with cooldown time. At 0 seconds it is
        // 500, at 1 second 250, and at 2 seconds or more it is 0 and the tank is deselected.
        if(weapons.getCharge() <= 0){
            float cdTime = weapons.getCooldownTimer();
            if(cdTime >= 2){
                setPriority(0);
                setSelected(false);
            } else {
                setPriority(500 * (1 - cdTime / 2));
            }
        }
        // The counters below advance only while the tank is charged, so a tank with no charge
        // keeps its countdowns frozen.
        if(weapons.getCharge() > 0){
            transformAnim.decrease(time);
            grenadeLoad.addProgress(time);
            bodySpark.setVisible(phase == 2 && transformAnim.getValue() < 2);
        }
        if(weapons.getCharge() > 0){
            sprintPrep.decrease(time);
            float t = sprintPrep.getValue();
            sprintPrep.setVisible(t > 0);
            boostFx.setVisible(t >= 0);
        }
        // When the stun runs out, the hit state is re-evaluated so the tank can be enabled again.
        if(weapons.getCharge() > 0 && stunFx.getValue() > 0){
            stunFx.decrease(time);
            if(stunFx.getValue() <= 0){
                updateHitState();
            }
        }
        // A mover speed of exactly 160 starts a trail with two edge points at (-11, ±11). Its
        // width comes from image.a(), and it is handed to weapons through addWeapon. Any other
        // speed drops the trail.
        if(sprintTrail == null){
            if(getMoverSpeed() == 160){
                TextureRegion image = GameAssets.atlas.findRegion("sprint-trail");
                Position[] edge = new Position[] {
                    new Position(-11, -11),
                    new Position(-11, 11)
                };
                float width = image.a();
                sprintTrail = new SprintTrail(
                    image, width,
                    edge, getPosition(), getHeading()
                );
                weapons.addWeapon(sprintTrail);
            }
        } else {
            if(getMoverSpeed() != 160){
                sprintTrail = null;
            } else {
                sprintTrail.updatePositions(
                    getPosition(), getHeading()
                );
            }
        }
        // shield state 0 charges up, state 1 runs down
        if(weapons.getCharge() > 0){
            // In state 0, the teal meter climbs by time. At 0.5 it switches to state 1: the
            // capacity becomes 10, the weapons lock and the meter is set to 10. For example, 0.45
            // + 0.1 gives 0.55, which switches the state. In state 1, the meter falls, and at 0
            // the shield goes to -1, the weapons unlock and any abort timer is cancelled.
            int state = shield.getState();
            if(state == 0){
                float meterValue = energyBar.getTealValue();
                meterValue += time;
                if(meterValue >= 0.5f){
                    energyBar.setTealFill(10);
                    weapons.setLocked(true);
                    shield.setState(1);
                    updateVisuals();
                    if(isNpc()){
                        sendEvent("ShieldState", shield.getState());
                    }
                    meterValue = 10;
                }
                energyBar.setTealLevel(meterValue);
            } else if(state == 1){
                float meterValue = energyBar.getTealValue();
                meterValue -= time;
                if(meterValue <= 0){
                    weapons.setLocked(false);
                    shield.setState(-1);
                    updateVisuals();
                    shieldTimer = -1;
                    if(isNpc()){
                        sendEvent("ShieldState", shield.getState());
                    }
                    meterValue = 0;
                }
                energyBar.setTealLevel(meterValue);
            }
        }
        // The maroon meter drains at 3 per second while tesla guns exist and the shield is not
        // active. Otherwise it refills at 1 per second up to 3. A full meter empties in 1 second
        // and refills from empty in 3 seconds.
        if(weapons.getCharge() > 0){
            float meterValue = energyBar.getMaroonValue();
            if(weapons.getTeslaCount() > 0 && shield.getState() != 1){
                meterValue = Math.max(0, meterValue - 3 * time);
            } else if(meterValue < 3){
                meterValue = Math.min(3, meterValue + time);
            }
            energyBar.setMaroonLevel(meterValue);
        }
        // The abort timer from rcv__abort_shield runs even when there is no charge. At zero it
        // drops the shield just as the state-1 path does.
        if(shieldTimer >= 0){
            shieldTimer -= time;
            if(shieldTimer <= 0){
                shieldTimer = -1;
                weapons.setLocked(false);
                shield.setState(-1);
                updateVisuals();
                if(isNpc()){
                    sendEvent("ShieldState", shield.getState());
                }
            }
        }
        // This block overrides the turret rotations set earlier in update, so it must run after
        // them.
        if(weapons.getCharge() > 0 && hasTeslaGun()){
            // Turret shake is a sine with a period of 0.15 and an amplitude of 3 degrees about tf.
            float offset = (float)Math.sin(
                Math.PI * 2 * turretFlash.getTime()
                / 0.15f
            ) * 3;
            turretShade.setRotation(tf.degrees + offset);
            turretGlow.setRotation(tf.degrees + offset);
            turretShine.setRotation(tf.degrees + offset);
            turretRed.setRotation(tf.degrees + offset);
            turretBlue.setRotation(tf.degrees + offset);
            turretTeamV.setRotation(tf.degrees + offset);
            turretFlash.setRotation(tf.degrees + offset);
        }
        // Recoil moves the debuff and passive groups to the tank's position plus the offset. When
        // the offset is null, the groups stay where they were last placed.
        Position recoil = weapons.getRecoilOffset();
        if(recoil != null){
            Position where = getPosition().plus(recoil);
            debuffEffects.setPosition(where.floatX, where.floatY);
            passiveEffects.setPosition(where.floatX, where.floatY);
        }
        // New effects take on the tank's highlight before they are returned.
        for(GameEffect x : weapons.drainWeapons()){
            if(highlighted && x instanceof Highlightable){
                ((Highlightable)x).setHighlighted(true);
            }
            out.add(x);
        }
        return out;
    }

    @Override
    public void setHighlighted(boolean b){
        if(highlighted != b){
            highlighted = b;
            float mult = (highlighted ? 2 : 1);
            bodyShade.setScale(mult);
            turretShade.setScale(mult);
            bodyGlow.setScale(mult);
            turretGlow.setScale(mult);
            bodySpark.setScale(mult);
            bodyShine.setScale(mult);
            bodyRed.setScale(mult);
            bodyBlue.setScale(mult);
            bodyTeamV.setScale(mult);
            turretShine.setScale(mult);
            turretRed.setScale(mult);
            boostFx.setScale(mult);
            grenadeLoad.setScale(mult);
            turretBlue.setScale(mult);
            turretTeamV.setScale(mult);
            turretFlash.setScale(mult);
            transformAnim.setHighlighted(highlighted);
            sprintPrep.setHighlighted(highlighted);
            stunFx.setHighlighted(highlighted);
            energyBar.setVisible(getSpeed() > 0 && !highlighted);
        }
    }

    public boolean rollGrenade(Position where){
        return checkTarget(new MethodSpec(
            "roll_grenade", new Argument(where)
        ));
    }

    public boolean sprintTo(Position[] path){
        return checkTarget(new MethodSpec(
            "sprint_to", Argument.ofCoordinates(path)
        ));
    }

    @Override
    protected void onDrawableChanged(boolean b){
        super.onDrawableChanged(b);
        updateVisuals();
    }

    @Override
    protected void setMoveSpeed(float f){
        super.setMoveSpeed(f);
        transformAnim.setScale(
            f >= 1 ? 1 : (float)Math.sqrt(1 / f)
        );
        sprintPrep.setScale(
            f >= 1 ? 1 : (float)Math.sqrt(1 / f)
        );
        stunFx.setScale(
            f >= 1 ? 1 : (float)Math.sqrt(1 / f)
        );
        radarIcon.setWaveWidth(
            f >= 1 ? 1 : (float)Math.sqrt(1 / f)
        );
    }

    @Override
    protected void onHiddenChanged(boolean b){
        // While hidden, the two shade sprites are forced visible.
        super.onHiddenChanged(b);
        bodyShade.setForceVisible(b);
        turretShade.setForceVisible(b);
    }

    @Override
    protected void onSelectedChanged(boolean b){
        super.onSelectedChanged(b);
        updateVisuals();
    }

    @Override
    public float getSpeed(){
        return weapons.getCharge();
    }

    /**
     * The stored value becomes the countdown that update uses to drop the shield.
     */
    public void rcv__abort_shield(float chargeTime){
        shieldTimer = chargeTime;
    }

    public void rcv__be_bombed(
        int weaponId, float[] signs
    ){
        // The red bar is refreshed right away because the explosion changes the charge.
        weapons.explode(weaponId, signs);
        energyBar.setRedLevel(weapons.getCharge());
    }

    /**
     * Recoil is cleared and the shield is dropped before hideAll. updateVisuals then runs, and
     * notifyHost comes last.
     */
    public void rcv__be_killed(){
        weapons.clearRecoil();
        energyBar.setRedLevel(weapons.getCharge());
        weapons.setLocked(false);
        shieldTimer = -1;
        if(shield.getState() != -1){
            shield.setState(-1);
            if(isNpc()){
                sendEvent("ShieldState", shield.getState());
            }
        }
        hideAll();
        updateVisuals();
        notifyHost();
    }

    public void rcv__be_shooted(
        String bulletType, float power, int weaponId, Position source, Position dest, float finishTime
    ){
        weapons.fireProjectile(
            ProjectileType.fromName(bulletType),
            power, weaponId, source, dest, finishTime
        );
        energyBar.setRedLevel(weapons.getCharge());
    }
    
    /**
     * A positive duration disables hits until update counts the stun back down to zero.
     */
    public void rcv__be_stunned(float duration){
        stunFx.setValue(duration);
        updateHitState();
    }
    
    /**
     * Ends the transform: the countdown is cleared, the phase returns to 0, hits can resume and
     * the maroon bar shows again.
     */
    public void rcv__finish_equip(){
        transformAnim.setValue(0);
        phase = 0;
        updateHitState();
        energyBar.setMaroonVisible(true);
        updateVisuals();
        notifyHost();
    }
    
    /**
     * The revenue text appears 20 units above the tank.
     */
    public void rcv__finish_recycle(int revenue){
        Position pos = getPosition().plus(new Position(0, 20));
        weapons.addWeapon(new RevenueText(pos, revenue));
    }
    
    /**
     * The turret shine shows only when no transform countdown is running. Both shines last 2
     * seconds unless onTick cancels them sooner.
     */
    public void rcv__get_trove(int revenue){
        turretShine.setVisible(transformAnim.isEmpty());
        bodyShine.setVisible(true);
        shineTimer = 2;
        Position pos = getPosition().plus(new Position(0, 20));
        weapons.addWeapon(new RevenueText(pos, revenue));
    }
    
    /**
     * A load time of -2 hides the indicator and is reported to NPC logic as false. Any other value
     * counts as preparing.
     */
    public void rcv__grenade_load_time(float loadTime){
        grenadeLoad.setProgress(loadTime);
        grenadeLoad.setVisible(loadTime != -2);
        updateHitState();
        if(isNpc()){
            sendEvent("PrepareGrenade", loadTime != -2);
        }
    }
    
    public void rcv__gun_fire(
        String projectile, int gunLoc, Position dest, float duration
    ){
        // Firing empties the maroon meter, which update then refills over up to 3 seconds.
        ProjectileType type = ProjectileType.fromName(projectile);
        energyBar.setMaroonLevel(0);
        weapons.fireAtPoint(type, gunLoc, dest, duration
        );
    }
    
    public void rcv__hit_is_intercepted(int id){
        weapons.stopEffects(id);
    }
    
    public void rcv__hit_to_be_intercepted(
        Position[] turretPositions, int weaponId, float targetTime, Position source
    ){
        weapons.fireLaser(turretPositions, weaponId, targetTime, source);
    }
    
    public void rcv__hurt_by_jet_gun(
        int mode, String gunTypeName, int weaponId, int slot, float damage
    ){
        weapons.fire(
            mode, GunType.fromName(gunTypeName),
            weaponId, slot, damage
        );
    }
    
    public void rcv__jet_gun_fire(
        int mode, String gunTypeName, int weaponId, int slot, float damage
    ){
        weapons.queueFire(
            mode, GunType.fromName(gunTypeName),
            weaponId, slot, damage
        );
    }
    
    public void rcv__locked_by_radar(boolean has){
        lockedByRadar = has;
        updateVisuals();
    }
    
    public void rcv__need_grenade_dest(boolean need){
        needGrenadeDest = need;
        if(isNpc()){
            sendEvent("NeedGrenadeDest", needGrenadeDest);
        }
    }
    
    public void rcv__radar_lock_target(boolean isReveal){
        radarIcon.setDirection(isReveal ? 1 : 0);
    }
    
    public void rcv__recharge_shield(){
        energyBar.setTealLevel(0);
        energyBar.setTealFill(0.5f);
        weapons.setLocked(false);
        shield.setState(0);
        updateVisuals();
        shieldTimer = -1;
        if(isNpc()){
            sendEvent("ShieldState", shield.getState());
        }
    }
    
    /**
     * Only tesla count changes are reported and trigger a visual refresh, because tesla guns
     * control the turret shake and the disturbance layer.
     */
    public void rcv__set_jet_gun_count(String gunType, int count){
        GunType type = GunType.fromName(gunType);
        weapons.setGunCount(type, count);
        if(type == GunType.teslaFlash){
            if(isNpc()){
                sendEvent("TeslaGunCount", weapons.getTeslaCount());
            }
            updateVisuals();
        }
    }
    
    /**
     * Uses the same thresholds as the constructor: above 0 shows the counter, and 0 or more shows
     * the boost effect and counts as preparing.
     */
    public void rcv__sprint_delay(float time){
        sprintPrep.setValue(time);
        sprintPrep.setVisible(time > 0);
        boostFx.setVisible(time >= 0);
        updateHitState();
        if(isNpc()){
            sendEvent("PrepareSprint", time >= 0);
        }
    }
    
    public void rcv__sr_missile_attack_me(
        int id, Position source, Position target
    ){
        weapons.addMissile(id, source, target);
    }
    
    public void rcv__sr_missile_miss_me(int id){
        weapons.stopMissile(id);
    }
    
    /**
     * Phase 3 disables hits and hides the maroon bar until rcv__finish_equip resets the phase.
     */
    public void rcv__start_recycle(float time){
        transformAnim.setValue(time);
        phase = 3;
        updateHitState();
        energyBar.setMaroonVisible(false);
        updateVisuals();
        notifyHost();
    }
    
    /**
     * Phase 2 disables hits. update shows the spark once fewer than 2 seconds remain.
     */
    public void rcv__start_transform(float time){
        transformAnim.setValue(time);
        phase = 2;
        updateHitState();
        energyBar.setMaroonVisible(false);
        updateVisuals();
        notifyHost();
    }
    
    public void rcv__sync_turret(
        float time, Angle facing, int dir, Position rotor,
        boolean isClockwise
    ){
        // A rotor position equal to ORIGIN becomes null, meaning no pivot, matching the
        // constructor.
        aimer.reset(
            time, facing, dir,
            Position.ORIGIN.equals(rotor) ? null : rotor,
            Angle.ZERO, isClockwise
        );
        if(isNpc()){
            sendEvent("AimAt", aimer.getPivot());
        }
    }

    @Override
    public void onTick(){
        turretShine.setVisible(false);
        bodyShine.setVisible(false);
        shineTimer = 0;
    }
    
    @Override
    protected void onEnter(){
        super.onEnter();
        weapons.setVehicle(this);
        if(weapons.getCharge() <= 0){
            hideAll();
        }
        if(isNpc()){
            sendEvent(
                "ShieldState", shield.getState()
            );
            sendEvent(
                "TeslaGunCount", weapons.getTeslaCount()
            );
            sendEvent(
                "AimAt", aimer.getPivot()
            );
        }
        updateVisuals();
    }
    
    @Override
    protected void onReset(){
        super.onReset();
        bodyShade.flash();
        if(transformAnim.isEmpty()){
            turretShade.flash();
        }
    }

}
