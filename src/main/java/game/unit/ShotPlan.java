/*
 * Holds one shot's weapon type, owner id, start and end points and range, and turns them into
 * visual effects. The constructor copies the weapon's rear points into waypoints. For the two
 * rocket types it also moves the first three waypoints by offsets taken from the owner id's
 * decimal digits, scaled by the shot distance. createImpact and createTrail then pick an effect
 * class by weapon type and range, and both use the waypoints and getTravelTime. Either one can
 * return null when the shot needs no effect of that kind.
 */
package game.unit;

import app.bitmap.Angle;
import app.bitmap.Position;
import app.control.GameEffect;
import app.game.data.ProjectileType;
import app.effects.BeamEmitter;
import app.effects.DirectBlastWeapon;
import app.effects.ExplosionEffect;
import app.effects.NapalmBombExplosion;
import app.effects.RocketTrail;
import app.effects.TeslaStormEffect;
import app.effects.Trajectory;

import java.util.Arrays;

public class ShotPlan {
    public final ProjectileType weapon;
    public final int ownerId;
    public final Position origin;
    public final Position target;
    public final float range;
    /**
     * A per-shot copy of weapon.rearPoints, so the rocket spread never changes the weapon's shared
     * array; createImpact rotates these points and RocketTrail and Trajectory receive them as they
     * are.
     */
    private final Position[] waypoints;

    public ShotPlan(ProjectileType weapon, int ownerId, Position origin, Position target, float range) {
        this.weapon = weapon;
        this.ownerId = ownerId;
        this.origin = origin;
        this.target = target;
        this.range = range;
        this.waypoints = this.buildWaypoints();
    }

    // Maps 0..99 onto a signed cosine-shaped offset.
    private static float easeCurve(int value) {
        // Value 0 gives an angle of -π/2 and returns -1, 99 gives π/2 and returns 1, and 49 gives
        // about -0.016 rad and returns about -0.0001, so middle inputs stay near zero and the ends
        // move fastest.
        final double angle = (value - 49.5f) / 99.0f * Math.PI;
        final float cosine = (float) Math.cos(angle);
        return (angle >= 0.0) ? (1.0f - cosine) : (cosine - 1.0f);
    }

    // Pairs the seed's lowest six decimal digits into six offsets.
    private static float[] spreadOffsets(int seed) {
        // Seed 123456 gives the digits u0..u5 = 6,5,4,3,2,1, so the inputs are 63, 52, 41, 36, 25
        // and 14. Java's % keeps the sign, so a negative seed gives digits of zero or less and
        // inputs below zero.
        int n = seed;
        final int u0 = n % 10;
        n /= 10;
        final int u1 = n % 10;
        n /= 10;
        final int u2 = n % 10;
        n /= 10;
        final int u3 = n % 10;
        n /= 10;
        final int u4 = n % 10;
        n /= 10;
        final int u5 = n % 10;
        return new float[]{easeCurve(u0 * 10 + u3), easeCurve(u1 * 10 + u4), easeCurve(u2 * 10 + u5),
                easeCurve(u3 * 10 + u0), easeCurve(u4 * 10 + u1), easeCurve(u5 * 10 + u2)};
    }

    private Position[] buildWaypoints() {
        final Position[] base = this.weapon.rearPoints;
        // The rocket branch reads and replaces points[0..2], so rocket rearPoints must hold at
        // least three entries.
        final Position[] points = Arrays.copyOf(base, base.length);
        if (this.weapon == ProjectileType.rocket || this.weapon == ProjectileType.longRangeRocket) {
            final float[] spread = spreadOffsets(this.ownerId);
            final double dx = this.target.distanceTo(this.origin);
            // A distance of 100 gives sqrt(100)/2.5 = 4, so each offset stays within ±4 units and
            // the spread grows with the square root of the distance.
            final float scale = (float) Math.sqrt(dx) / 2.5f;
            for (int i = 0; i < 3; ++i) {
                final float sx = spread[i * 2] * scale;
                final float sy = spread[i * 2 + 1] * scale;
                points[i] = points[i].plus(new Position(sx, sy));
            }
        }
        return points;
    }

    public float getTravelTime() {
        // weapon.hitPoints serves as the travel speed here: a distance of 300 with hitPoints 150
        // gives a travel time of 2.
        return this.target.distanceTo(this.origin) / this.weapon.hitPoints;
    }

    public GameEffect createImpact() {
        // The checks run in order: no mass means no impact, and a non-negative range means no
        // impact except for railgun and teslaStorm.
        if (this.weapon.mass <= 0.0f) {
            return null;
        }
        if (this.range >= 0.0f && this.weapon != ProjectileType.railgun && this.weapon != ProjectileType.teslaStorm) {
            return null;
        }
        final float duration = this.getTravelTime();
        // A rolling grenade with a negative owner id explodes with a quarter of the weapon's mass.
        final float mass = (this.weapon == ProjectileType.rollingGrenade && this.ownerId < 0) ? (this.weapon.mass / 4.0f) : this.weapon.mass;
        final float scale = this.weapon.scale;
        if (this.weapon == ProjectileType.napalmBomb) {
            // Napalm passes the owner id negated and explodes only at the target, ignoring the
            // waypoints.
            return new ExplosionEffect(-this.ownerId, duration, mass, scale, new Position[]{this.target});
        }
        // When there are no waypoints, or the shot has zero length and so no bearing, the
        // explosion falls back to the target point alone.
        if (this.waypoints.length == 0 || this.origin.equals(this.target)) {
            return new ExplosionEffect(this.ownerId, duration, mass, scale, new Position[]{this.target});
        }
        final Angle rotation = Angle.bearingBetweenOr(this.origin, this.target, Angle.ZERO);
        if (this.range >= 0.0f && (this.weapon == ProjectileType.railgun || this.weapon == ProjectileType.teslaStorm)) {
            return new BeamEmitter(this.ownerId, duration, this.range, this.target, rotation);
        }
        final Position[] rotatedPoints = new Position[this.waypoints.length];
        for (int i = 0; i < rotatedPoints.length; ++i) {
            // Each waypoint is rotated into the shot's bearing and then moved to the target, so
            // the pattern lines up with the direction of flight.
            rotatedPoints[i] = this.waypoints[i].convert(rotation).plus(this.target);
        }
        return new ExplosionEffect(this.ownerId, duration, mass, scale, rotatedPoints);
    }

    public GameEffect createTrail() {
        // A zero-length shot gets no trail, and this check runs before every weapon-specific case.
        if (this.origin.equals(this.target)) {
            return null;
        }
        if (this.weapon == ProjectileType.jumpMine) {
            return new DirectBlastWeapon(this.ownerId, this.origin, this.target, 30.0f, 0.5f);
        }
        if (this.weapon == ProjectileType.rocket || this.weapon == ProjectileType.longRangeRocket) {
            return new RocketTrail(this.ownerId, this.weapon.frontPoints, this.waypoints, this.origin, this.target, this.weapon.hitPoints);
        }
        if (this.weapon == ProjectileType.teslaStorm) {
            return new TeslaStormEffect(this.ownerId, this.origin, this.target, this.range);
        }
        if (this.weapon == ProjectileType.napalmBomb) {
            return new NapalmBombExplosion(this.ownerId, this.origin, 100.0f);
        }
        if (this.weapon.maxRange <= 0.0f) {
            return null;
        }
        // A positive range is shortened to 90% (200 becomes 180), while a zero or negative range
        // is passed on unchanged. The last Trajectory argument is true only for the railgun.
        final float range = (this.range > 0.0f) ? (this.range * 0.9f) : this.range;
        return new Trajectory(this.ownerId, this.weapon.frontPoints, this.waypoints, this.origin, this.target, range, this.weapon.hitPoints, this.weapon.maxRange, this.weapon.damage, this.weapon == ProjectileType.railgun);
    }
}
