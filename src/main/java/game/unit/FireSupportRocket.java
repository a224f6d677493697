/*
 * Fixed rocket unit that hands all combat to one WeaponController. Each rcv__ handler forwards its
 * message (fire at a point, bomb result, interception start or stop) to the controller. update
 * advances the controller and appends its drained effects to the base effects. onEnter binds the
 * controller to this unit through setVehicle.
 */
package game.unit;

import app.bitmap.Position;
import app.control.GameEffect;
import app.game.data.ProjectileType;

import java.util.List;

public class FireSupportRocket extends Fixture implements Upgradable {
    private final WeaponController rocketWeapon;
    private boolean highlighted;

    public FireSupportRocket(final String displayName, final int side) {
        super(displayName);
        this.rocketWeapon = new WeaponController(false);
        this.highlighted = false;
        this.setLevel(side);
        this.setName("FireSupportRocket");
        this.onLevelChanged(0);
        this.setEnabled(false);
        this.setPriority(0.0f);
    }

    @Override
    public List<GameEffect> update(final float delta) {
        final List<GameEffect> effects = super.update(delta);
        // The controller is advanced before draining, so effects produced this frame are returned
        // at once.
        this.rocketWeapon.update(delta);
        final GameEffect[] pending = this.rocketWeapon.drainWeapons();
        for (final GameEffect explosion : pending) {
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
            // Only stores the flag. It affects explosions drained later, not ones already handed
            // up.
            this.highlighted = highlighted;
        }
    }

    public void rcv__bomb_result(final int enemy_id, final int[] battery_keep_counts) {
        this.rocketWeapon.applyExplosion(enemy_id, battery_keep_counts);
    }

    public void rcv__gun_fire(final String type, final int enemy_id, final Position target, final float distance) {
        // The projectile type arrives as a name and is resolved through ProjectileType.fromName.
        this.rocketWeapon.fireAtPoint(ProjectileType.fromName(type), enemy_id, target, distance);
    }

    public void rcv__hit_is_intercepted(final int idx) {
        this.rocketWeapon.stopEffects(idx);
    }

    public void rcv__hit_to_be_intercepted(final Position[] targets, final int idx, final float timer, final Position source) {
        this.rocketWeapon.fireLaser(targets, idx, timer, source);
    }

    @Override
    protected void onEnter() {
        super.onEnter();
        this.rocketWeapon.setVehicle(this);
    }
}
