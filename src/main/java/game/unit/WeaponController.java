/*
 * Turns weapon events for one vehicle into GameEffect objects and collects them in a buffer that
 * drainWeapons hands out and empties. It also keeps a charge value: active guns wear it down over
 * time in update, and explosions and projectile power take it down in steps. Recoil is either
 * applied at once or deferred until a shot's travel time runs out. Most methods read the vehicle,
 * so setVehicle must come first; the exception is queueFire in mode 1, which queues guns until a
 * vehicle arrives. A charge at or below zero means the controller is down: consumption and recoil
 * stop, and only cooldownTimer keeps counting.
 */
package game.unit;

import app.bitmap.Angle;
import app.bitmap.Position;
import app.control.Character;
import app.control.EntityLookup;
import app.control.GameEffect;
import app.effects.BeamEmitter;
import app.effects.BulletFlow;
import app.effects.ExplosionEffect;
import app.effects.LaserWeapon;
import app.effects.RocketTrail;
import app.effects.ShieldEffect;
import app.effects.ShortRangeMissile;
import app.effects.SparkEmitter;
import app.effects.TeslaFlashWeapon;
import app.effects.TeslaStormEffect;
import app.effects.Trajectory;
import app.game.data.GunType;
import app.game.data.ProjectileType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class WeaponController {
    /**
     * The order of this array fixes the index of each gun type in gunCounts, so arrays passed to
     * setGunCounts must follow the same order.
     */
    public static final GunType[] GUN_TYPES = {
            GunType.teslaFlash,
            GunType.vehicleGun, GunType.aircraftGun,
            GunType.sentryGun1, GunType.sentryGun2, GunType.sentryGun3
    };
    /**
     * One shared, empty result that drainWeapons returns whenever nothing is buffered.
     */
    private static GameEffect[] emptyWeapons = {};

    /**
     * Holds a mode-1 queueFire call made before any vehicle was attached; setVehicle replays it
     * through addGun.
     */
    private static class PendingShot {
        public GunType gunType;
        public int weaponId;
        public int slot;
        public float damage;

        public PendingShot(GunType gunType, int weaponId, int slot, float damage) {
            this.gunType = gunType;
            this.weaponId = weaponId;
            this.slot = slot;
            this.damage = damage;
        }
    }

    /**
     * A recoil that is deferred until a projectile lands; update counts timeLeft down and then
     * removes kick from the charge and points the shake along angle.
     */
    private static class RecoilEffect {
        public float timeLeft;
        public float kick;
        public Angle angle;

        public RecoilEffect(float timeLeft, float kick, Angle angle) {
            this.timeLeft = timeLeft;
            this.kick = kick;
            this.angle = angle;
        }
    }

    private final boolean autoRecharge;
    private Character vehicle;
    private float resistance;

    private ShieldEffect effectListener;
    private Angle recoilAngle;
    /**
     * Set to null by setVehicle once the queued shots are replayed, so it only holds entries
     * before a vehicle exists.
     */
    private List<PendingShot> pendingShots = new LinkedList<>();
    private final List<GameEffect> newWeapons = new ArrayList<>();
    private float maxCharge = 100f;
    private float charge = 0f;
    /**
     * While the controller is down, update adds elapsed time here; setCharge with a positive value
     * sets it to -1.
     */
    private float cooldownTimer = 100f;
    private boolean locked = false;
    private final List<RecoilEffect> recoilEffects = new ArrayList<>();
    private final SparkEmitter weaponSelector = new SparkEmitter();
    /**
     * A value of -1 means no recoil shake is running; from 0 it counts up, and update resets it to
     * -1 once it passes 0.2.
     */
    private float recoveryTimer = -1f;
    private int[] gunCounts = new int[GUN_TYPES.length];
    /**
     * teslaCount and otherGunCount are running totals of gunCounts, split by whether the entry is
     * teslaFlash; setGunCount and setGunCounts keep them in step.
     */
    private int teslaCount = 0;
    private int otherGunCount = 0;

    public WeaponController(boolean autoRecharge) {
        this.autoRecharge = autoRecharge;
    }

    /**
     * Looks in the vehicle slot's effects first, then among effects still waiting in the buffer,
     * so an effect created earlier in the same frame can still be found before it is drained.
     */
    private GameEffect findWeapon(String className, int weaponId) {
        GameEffect result = vehicle.getSlot().findEffect(className, weaponId);
        if (result != null) return result;
        for (GameEffect w : newWeapons) {
            if (w.kind == weaponId && className.equals(w.name)) return w;
        }
        return null;
    }

    /**
     * Builds a tesla weapon or a bullet flow for a gun and buffers it, with damage used as its
     * impact radius.
     */
    private void addGun(GunType gunType, int weaponId, int slotId, float damage) {
        EntityLookup entities = vehicle.getSlot();
        GameEffect gf = null;
        if (gunType == GunType.teslaFlash) {
            var e = new TeslaFlashWeapon(weaponId, vehicle.getSlotId(), slotId, entities);
            e.setImpactRadius(damage);
            gf = e;
        } else {
            var e = new BulletFlow(weaponId, gunType, vehicle.getSlotId(), slotId, entities);
            e.setImpactRadius(damage);
            gf = e;
        }
        newWeapons.add(gf);
    }

    /**
     * Zeroes the charge without setting cooldownTimer to -1, so the next update treats the
     * controller as down and starts counting cooldown from 0.
     */
    public void clearRecoil() {
        charge = 0;
        cooldownTimer = 0;
        recoilEffects.clear();
    }

    public void update(float delta) {
        // The spark emitter only runs when at least one non-tesla gun is mounted and the
        // controller is unlocked.
        weaponSelector.setEnabled(otherGunCount > 0 && !locked);
        var spark = weaponSelector.spawnSpark(delta, vehicle.getPosition());
        if (spark != null) newWeapons.add(spark);
        // A controller that is down skips consumption, recharge and the recoil timers entirely.
        if (charge <= 0) {
            cooldownTimer += delta;
            return;
        }

        float chargeConsumed = 0;
        // Drain per second for each gun type is its count times its fire interval; non-tesla guns
        // are scaled by (1 - resistance). For example, 2 vehicle guns with an interval of 0.5 at
        // resistance 0.25 give 2 × 0.5 × 0.75 = 0.75 per second.
        if (!locked) {
            for (int i = 0; i < gunCounts.length; i++) {
                if (gunCounts[i] > 0) {
                    float r = gunCounts[i] * GUN_TYPES[i].fireInterval;
                    if (GUN_TYPES[i] != GunType.teslaFlash) {
                        r *= (1 - resistance);
                    }
                    chargeConsumed += r;
                }
            }
        }

        if (chargeConsumed > 0) {
            // Clamping to 0.0001 keeps a live controller above zero, so steady fire alone never
            // switches it to the down state.
            charge = Math.max(0.0001f, charge - chargeConsumed * delta);
        } else if (autoRecharge) {
            if (charge < maxCharge) charge = Math.min(maxCharge, charge + delta);
        }

        // Iterating backwards means removing index i does not shift the entries still to be
        // visited.
        for (int i = recoilEffects.size() - 1; i >= 0; --i) {
            var effect = recoilEffects.get(i);
            effect.timeLeft -= delta;
            if (effect.timeLeft <= 0f) {
                recoilEffects.remove(i);
                // A landed shot takes its kick off the charge with the same 0.0001 floor, and it
                // restarts the shake along its own angle.
                charge = Math.max(0.0001f, charge - effect.kick);
                recoveryTimer = 0f;
                recoilAngle = effect.angle;
            }
        }
        if (recoveryTimer >= 0f) {
            recoveryTimer += delta;
            if (recoveryTimer > 0.2) {
                recoveryTimer = -1f;
                recoilAngle = null;
            }
        }
    }

    /**
     * Undoes the weapon's effects. The rocket trail is reset and the explosion gets all-negative
     * signs. The laser and the explosion with id weaponId × 10 that fireLaser created switched off
     * are then activated.
     */
    public void stopEffects(int weaponId) {
        var rocketTrail = (RocketTrail) findWeapon("RocketTrail", weaponId);
        if (rocketTrail != null) rocketTrail.reset();
        var explode = (ExplosionEffect) findWeapon("Explode", weaponId);
        if (explode != null) {
            explode.setSignsFromFloats(new float[]{-1, -1, -1});
        }
        var laser = (LaserWeapon) findWeapon("Laser", weaponId);
        if (laser != null) {
            laser.activate();
        }
        explode = (ExplosionEffect) findWeapon("Explode", weaponId * 10);
        if (explode != null) {
            explode.activate();
        }
    }

    /**
     * Mode 1 creates a new gun effect, mode 0 updates the existing effect's impact radius, and any
     * other mode finishes it. A positive damage is scaled first: 10 becomes 6 for aircraftGun and
     * 9 for the others.
     */
    public void fire(int mode, GunType gunType, int weaponId, int slot, float damageTo) {
        if (damageTo > 0) {
            damageTo *= gunType == GunType.aircraftGun ? 0.6f : 0.9f;
        }
        GameEffect gf = null;
        if (mode == 1) {
            EntityLookup entities = vehicle.getSlot();
            if (gunType == GunType.teslaFlash) {
                var e = new TeslaFlashWeapon(weaponId, slot, vehicle.getSlotId(), entities);
                gf = e;
                e.setImpactRadius(damageTo);
            } else {
                var e = new BulletFlow(weaponId, gunType, slot, vehicle.getSlotId(), entities);
                gf = e;
                e.setImpactRadius(damageTo);
            }
            newWeapons.add(gf);
        } else {
            if (gunType == GunType.teslaFlash) {
                var tesla = (TeslaFlashWeapon) findWeapon("TeslaFlash", weaponId);
                if (tesla != null) {
                    if (mode == 0) tesla.setImpactRadius(damageTo);
                    else tesla.finish();
                }
            } else {
                var flow = (BulletFlow) findWeapon("BulletsFlow", weaponId);
                if (flow != null) {
                    if (mode == 0) flow.setImpactRadius(damageTo);
                    else flow.finish();
                }
            }
        }

        if (effectListener != null) {
            // Mode -1 reports a hit of -1. Other modes report only when the mode is 0 or the
            // scaled damage is non-negative, so a negative damage in mode 1 reports nothing.
            if (mode == -1) {
                effectListener.updateHit(gunType, weaponId, slot, -1);
            } else {
                if (mode == 0 || damageTo >= 0) {
                    effectListener.updateHit(gunType, weaponId, slot, damageTo);
                }
            }
        }
    }

    public void explode(int weaponId, float[] signs) {
        var explode = (ExplosionEffect) findWeapon("Explode", weaponId);
        if (explode != null) {
            explode.setSignsFromFloats(signs);
        }
        // Only positive signs count toward the cost. For signs {2, -1, 0.5}, tot is 2.5, and a
        // ripple is added only at position 1.
        float tot = 0;
        for (int i = 0; i < signs.length; ++i) {
            if (signs[i] > 0) tot += signs[i];
        }
        // As in fireProjectile, only a charged controller pays: a killed or disabled one stays down.
        if (tot > 0 && charge > 0) {
            // Goes through setCharge, which sets cooldownTimer to -1 because the clamped value
            // stays positive.
            setCharge(Math.max(0.0001f, charge - tot));
            if (explode != null) {
                recoveryTimer = 0f;
                recoilAngle = explode.transform;
            }
        }
        // Each negative sign places a ripple at that index of the explosion, with no delay.
        if (effectListener != null && explode != null) {
            for (int i = 0; i < signs.length; ++i) {
                if (signs[i] < 0) {
                    effectListener.addRipple(explode.getPosition(i), 0f);
                }
            }
        }
    }

    /**
     * Applies integer signs to an existing explosion without touching charge, recoil or ripples.
     */
    public void applyExplosion(int weaponId, int[] signs) {
        var explode = (ExplosionEffect) findWeapon("Explode", weaponId);
        if (explode != null) {
            explode.setSigns(signs);
        }
    }

    /**
     * Rejects a vehicle without a slot because every effect is built from the slot's entity
     * lookup.
     */
    public void setVehicle(Character vehicle) {
        if (vehicle == null || vehicle.getSlot() == null) {
            throw new IllegalArgumentException();
        }
        this.vehicle = vehicle;
        // Group vehicles put the spark emitter on layer 1 and all others on layer 0.
        weaponSelector.setLayer(vehicle.isGroup() ? 1 : 0);
        // guns queued before a vehicle was attached are created now
        if (pendingShots != null) {
            for (PendingShot shot : pendingShots) {
                addGun(shot.gunType, shot.weaponId, shot.slot, shot.damage);
            }
        }
        pendingShots = null;
    }

    /**
     * Missiles are buffered as non-refreshable and take no charge.
     */
    public void addMissile(int weaponId, Position source, Position dest) {
        var effect = new ShortRangeMissile(weaponId, source, dest, vehicle.getSlot(),
                vehicle.getSlotId());
        effect.refreshable = false;
        newWeapons.add(effect);
    }

    public void addWeapon(GameEffect effect) {
        newWeapons.add(effect);
    }

    /**
     * Air-targeting projectiles are aimed at the vehicle's own position. The bearing from source
     * to dest is computed with -135 degrees passed as the alternative angle, and it drives both
     * the recoil direction and guided explosions.
     */
    public void fireProjectile(ProjectileType weapon, float powerRequired,
                               int weaponId, Position source, Position dest, float finishTime) {
        if (weapon.targetsAir) {
            dest = vehicle.getPosition();
        }
        var entry = new ShotPlan(weapon, weaponId, source, dest, finishTime);
        Angle angle = Angle.bearingBetweenOr(source, dest, new Angle(-135));
        float fireDuration = entry.getTravelTime();
        // Costs apply only to a charged controller. A shot with no travel time pays at once and
        // starts the shake. Otherwise a RecoilEffect defers both the cost and the shake until
        // update has counted down the travel time.
        if (charge > 0 && powerRequired > 0) {
            if (fireDuration <= 0) {
                setCharge(Math.max(0.0001f, charge - powerRequired));
                recoveryTimer = 0f;
                recoilAngle = angle;
            } else {
                recoilEffects.add(new RecoilEffect(fireDuration, powerRequired, angle));
            }
        }

        // In this path the trail is non-refreshable and the impact is refreshable; fireDirected
        // sets the two the other way round.
        GameEffect we = entry.createTrail();
        if (we != null) {
            we.refreshable = false;
            if (weapon == ProjectileType.longRangeRocket) {
                we.harmful = true;
            }
            if (we instanceof TeslaStormEffect) {
                EntityLookup entities = vehicle.getSlot();
                var tse = (TeslaStormEffect) we;
                tse.setTarget(entities, vehicle.getSlotId());
            }

            newWeapons.add(we);
        }
        GameEffect impact = entry.createImpact();
        if (impact != null) {
            impact.refreshable = true;
            if (impact instanceof ExplosionEffect) {
                var expl = (ExplosionEffect) impact;
                // Group vehicles give the explosion priority 1.
                if (vehicle.isGroup()) {
                    expl.setPriority(1);
                }
                // Guided projectiles get a reset explosion turned to the firing bearing.
                if (weapon.guided) {
                    expl.reset();
                    expl.transform = angle;
                }
                if (weapon == ProjectileType.longRangeRocket) {
                    expl.harmful = true;
                }
            }
            if (impact instanceof BeamEmitter) {
                EntityLookup entities = vehicle.getSlot();
                var value = (BeamEmitter) impact;
                value.attach(entities, vehicle.getSlotId());
            }
            newWeapons.add(impact);
        }

        // A trail that is a Trajectory puts a ripple at each of its points, except for railgun
        // shots, which add none. Any other trail, or no trail, puts one ripple at dest. All of
        // these ripples are delayed by the travel time.
        if (finishTime >= 0 && effectListener != null) {
            if (we != null && we instanceof Trajectory) {
                if (weapon != ProjectileType.railgun) {
                    for (var o : ((Trajectory) we).getPoints()) {
                        effectListener.addRipple(o, fireDuration);
                    }
                }
            } else {
                effectListener.addRipple(dest, fireDuration);
            }
        }
    }

    /**
     * Same as fireDirected with the vehicle's current position as the source.
     */
    public void fireAtPoint(ProjectileType projectileType, int weaponId,
                            Position dest, float fireDuration) {
        fireDirected(projectileType, weaponId, dest, fireDuration, vehicle.getPosition());
    }

    /**
     * Builds the same trail and impact as fireProjectile but takes no charge and adds no ripples.
     */
    public void fireDirected(ProjectileType weapon, int weaponId, Position dest, float finishTime,
                             Position source) {
        var entry = new ShotPlan(weapon, weaponId, source, dest, finishTime);
        GameEffect we = entry.createTrail();
        if (we != null) {
            we.refreshable = true;
            if (vehicle.isGroup() && we instanceof Trajectory) {
                ((Trajectory) we).setPriority(0);
            }
            if (weapon == ProjectileType.longRangeRocket) {
                we.harmful = true;
            }
            if (we instanceof TeslaStormEffect) {
                EntityLookup entities = vehicle.getSlot();
                var value = (TeslaStormEffect) we;
                value.setSource(entities, vehicle.getSlotId());
            }

            newWeapons.add(we);
        }
        we = entry.createImpact();
        if (we != null) {
            we.refreshable = false;
            if (we instanceof ExplosionEffect) {
                var expl = (ExplosionEffect) we;
                if (vehicle.isGroup()) {
                    expl.setPriority(1);
                }
                if (weapon.guided) {
                    expl.reset();
                    expl.transform = Angle.bearingBetweenOr(source, dest, new Angle(-135));
                }
                if (weapon == ProjectileType.longRangeRocket) {
                    expl.harmful = true;
                }
            }
            newWeapons.add(we);
        }
        // Ground-targeting shots start the shake at once, along the bearing from dest back to
        // source, with 45 degrees as the alternative angle.
        if (entry.weapon.targetsGround) {
            recoveryTimer = 0f;
            recoilAngle = Angle.bearingBetweenOr(dest, source, new Angle(45));
        }
    }

    /**
     * Finds the index of the gun type in GUN_TYPES and adjusts the matching total by the
     * difference. Moving vehicleGun from 3 to 1, for example, takes 2 off otherGunCount.
     */
    public void setGunCount(GunType gunType, int value) {
        int i = 0;
        for (; i < gunCounts.length; ++i) {
            if (GUN_TYPES[i] == gunType) {
                break;
            }
        }
        // unknown gun types are ignored
        if (i >= gunCounts.length) {
            return;
        }
        if (gunType == GunType.teslaFlash) {
            teslaCount += value - gunCounts[i];
        } else {
            otherGunCount += value - gunCounts[i];
        }
        gunCounts[i] = value;
    }

    public void setEffectListener(ShieldEffect value) {
        effectListener = value;
    }

    public void setLocked(boolean value) {
        locked = value;
    }

    /**
     * A non-empty array must match GUN_TYPES in length and order; both totals are rebuilt from
     * scratch.
     */
    public void setGunCounts(int[] value) {
        // an empty array clears all counts
        if (value.length == 0) {
            Arrays.fill(gunCounts, 0);
            teslaCount = otherGunCount = 0;
        } else if (value.length != gunCounts.length) {
            throw new IllegalArgumentException("jetGunCounts.length unmatch");
        } else {
            teslaCount = 0;
            otherGunCount = 0;
            for (int i = 0; i < value.length; ++i) {
                gunCounts[i] = value[i];
                if (GUN_TYPES[i] == GunType.teslaFlash) {
                    teslaCount += value[i];
                } else {
                    otherGunCount += value[i];
                }
            }
        }
    }

    /**
     * Does nothing unless a rocket trail with this id exists, since that trail places the turrets.
     * The laser time is targetTime minus the distance from the turrets' average position to source
     * divided by laser.hitPoints, floored at 0.0001. With targetTime 2, distance 30 and hitPoints
     * 20, it comes to 2 − 1.5 = 0.5.
     */
    public void fireLaser(Position[] turretPositions,
                          int weaponId, float targetTime, Position source) {
        var trail = (RocketTrail) findWeapon("RocketTrail", weaponId);
        if (trail == null) return;
        Position[] placed = trail.placeTurrets(turretPositions, source);
        float laserTime = Math.max(0.0001f, targetTime - Position.average(turretPositions).distanceTo(source) / ProjectileType.laser.hitPoints);
        LaserWeapon laser = new LaserWeapon(weaponId, laserTime, 10f, turretPositions, placed,
                ProjectileType.laser.hitPoints, ProjectileType.laser.maxRange,
                ProjectileType.laser.damage);
        // Created switched off; stopEffects activates it.
        laser.deactivate();
        laser.refreshable = false;
        laser.harmful = true;
        newWeapons.add(laser);
        // The id weaponId × 10 keeps this explosion apart from an explosion that uses weaponId
        // itself, and it is the id stopEffects looks up.
        ExplosionEffect explosion = new ExplosionEffect(weaponId * 10, Math.max(0.0001f, targetTime),
                ProjectileType.laser.mass, ProjectileType.laser.scale, placed);
        explosion.deactivate();
        explosion.refreshable = false;
        explosion.harmful = true;
        newWeapons.add(explosion);
    }

    public float getCooldownTimer() {
        return cooldownTimer;
    }

    /**
     * Scales only non-tesla gun drain in update; a value of 1 makes those guns free.
     */
    public void setResistance(float value) {
        resistance = value;
    }

    public void stopMissile(int weaponId) {
        var effect = (ShortRangeMissile) findWeapon("ShortRangeMissile", weaponId);
        if (effect != null) {
            effect.detach();
        }
    }

    /**
     * Same modes and damage scaling as fire, but it reports nothing to the listener. With no
     * vehicle attached, a mode-1 call is queued for setVehicle instead of being built.
     */
    public void queueFire(int mode, GunType gunType, int weaponId, int slot, float damageTo) {
        if (damageTo > 0) {
            damageTo *= gunType == GunType.aircraftGun ? 0.6f : 0.9f;
        }
        if (mode == 1) {
            if (vehicle == null) {
                var p = new PendingShot(gunType, weaponId, slot, damageTo);
                pendingShots.add(p);
            } else {
                addGun(gunType, weaponId, slot, damageTo);
            }
        } else {
            if (gunType == GunType.teslaFlash) {
                var tesla = (TeslaFlashWeapon) findWeapon("TeslaFlash", weaponId);
                if (tesla != null) {
                    if (mode == 0) tesla.setImpactRadius(damageTo);
                    else tesla.finish();
                }
            } else {
                var flow = (BulletFlow) findWeapon("BulletsFlow", weaponId);
                if (flow != null) {
                    if (mode == 0) flow.setImpactRadius(damageTo);
                    else flow.finish();
                }
            }
        }
    }

    public float getCharge() {
        return charge;
    }

    public void setMaxCharge(float value) {
        if (value <= 0) throw new IllegalArgumentException();
        maxCharge = value;
    }

    public int getTeslaCount() {
        return teslaCount;
    }

    /**
     * A value at or below zero puts the controller down and drops the deferred recoils. A positive
     * value marks it live by setting cooldownTimer to -1.
     */
    public void setCharge(float value) {
        charge = value;
        if (charge <= 0) {
            recoilEffects.clear();
        } else {
            cooldownTimer = -1f;
        }
    }

    // damped shake along the last recoil direction
    public Position getRecoilOffset() {
        // Amplitude falls from 0.6 at t = 0 to 0.44 at t = 0.2, and the sine runs at 7.5 cycles
        // per second. At t = 0.2, sin(3π) brings the offset back to zero just before update ends
        // the shake.
        if (recoveryTimer < 0) return null;
        float kickback = 0.6f - 0.8f * recoveryTimer;
        float offset = (float) Math.sin(recoveryTimer * Math.PI * 15) * kickback;
        return Position.fromPolar(offset, recoilAngle);
    }

    /**
     * Copies the buffer into a new array and clears it, so each effect is handed out once.
     */
    public GameEffect[] drainWeapons() {
        int count = newWeapons.size();
        if (count == 0) return emptyWeapons;
        var output = new GameEffect[count];
        for (int i = 0; i < count; ++i) {
            output[i] = newWeapons.get(i);
        }
        newWeapons.clear();
        return output;
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * Sets charge to -1 without going through setCharge, so cooldownTimer restarts from 0 and
     * update counts it while the controller stays down.
     */
    public void disable() {
        charge = -1;
        cooldownTimer = 0;
        recoilEffects.clear();
    }
}
