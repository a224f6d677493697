/*
 * Grenade character drawn as a FireballEffect. While moving, its moving time accumulates and sets
 * the sprite's alpha; otherwise the effect is advanced by delta. A WeaponController carries shots
 * and the self-destruct impact, and update drains them into the returned list. onEnter binds the
 * controller and hands the mover's speed and heading to the fireball.
 */
package game.unit;

import app.bitmap.Position;
import app.control.Character;
import app.control.GameEffect;
import app.game.data.ProjectileType;
import app.effects.FireballEffect;

import java.util.List;

/**
 * Rolling grenade unit.
 */
public class RollingGrenade extends Character implements Upgradable {
	private boolean highlighted = false;
	/** Holds weapon effects for bombs, bullets, missiles, and laser sweeps. */
	private final WeaponController damage = new WeaponController(false);

	private FireballEffect grenadeSprite;
	/** Time spent moving; fades the grenade sprite out. */
	private float age = 0;

	public RollingGrenade(String name) {
		super(name);
		setName("RollingGrenade");

		grenadeSprite = new FireballEffect(14);
		passiveEffects.b(grenadeSprite);
	}

	@Override
	public List<GameEffect> update(float delta) {
		List<GameEffect> effects = super.update(delta);

		if (isMoving()) {
			age += delta;
			// Example: after 0.25 of moving time alpha is 0.75, and from 1 onward it stays 0.
			float fade = Math.max(0, 1 - age);
			grenadeSprite.a(1, 1, 1, fade);
		} else {
			grenadeSprite.update(delta);
		}
		damage.update(delta);

		for(GameEffect effect : damage.drainWeapons()) {
			if (highlighted && effect instanceof Upgradable) ((Upgradable) effect).setHighlighted(true);
			effects.add(effect);
		}
		return effects;
	}

	// --- Upgradable ---

	@Override
	public void setHighlighted(boolean highlighted) {
		if (this.highlighted == highlighted) return;
		this.highlighted = highlighted;
		grenadeSprite.setHighlighted(this.highlighted);
	}

	// --- Vehicle overrides ---

	@Override
	protected void onEnter() {
		super.onEnter();
		damage.setVehicle(this);
		// Speed and heading are read once on entering.
		grenadeSprite.setSpeed(getMoverSpeed());
		grenadeSprite.setFireballAngle(getHeading());
	}

	// --- Server commands ---

	public void rcv__gun_fire(String name, int hitIndex, Position source, float dr) { damage.fireAtPoint(ProjectileType.fromName(name), hitIndex, source, dr); }

	public void rcv__be_shooted(String type, float override, int weaponType, Position from, Position to, float scalarTo) {
		damage.fireProjectile(ProjectileType.fromName(type), override, weaponType, from, to, scalarTo);
	}

	public void rcv__be_killed() { damage.clearRecoil(); }

	/** Self destruction */
	public void rcv__suicide() {
		damage.disable();
		// Use ShotPlan to create the impact at the current position.
		ShotPlan plan = new ShotPlan(ProjectileType.rollingGrenade, -1, getPosition(), getPosition(), -1);
		// Added after damage.disable(); update then returns the impact through drainWeapons.
		damage.addWeapon(plan.createImpact());
	}
}
