/*
 * Draws and drives a fixed gun emplacement: a base, a twin turret that turns toward a target slot,
 * a countdown label and a two-bar gauge. Incoming rcv__ messages are forwarded to a
 * WeaponController for charge, projectiles, lasers and missiles, or to a Rotor for turret state,
 * and most of them push the new charge into the red bar at once. Each update turns the turret,
 * fades the unit's priority once charge is gone, runs the countdown, refills the maroon bar,
 * applies recoil and collects the weapon's effects. onEnter must run before setHighlighted,
 * because it sets rotatedOffset, which setHighlighted reads. updateState recomputes layer
 * visibility and runs on zoom, selection, lock, build and death changes.
 */
package game.unit;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import app.control.GameAssets;
import app.control.GameEffect;
import app.command.Rotor;
import app.widget.SpriteImage;
import app.bitmap.Angle;
import app.bitmap.Position;
import app.game.data.BuildingType;
import app.game.data.GunType;
import app.game.data.ProjectileType;
import app.effects.BarStack;
import app.effects.CountLabel;
import app.effects.FlashSprite;
import app.effects.FlashingSprite;

import java.util.List;

public class CannonUnit extends Fixture implements Highlightable {
	
	public static final int TYPE = BuildingType.fortress.size;
	/**
	 * Offset in the unit's own frame; onEnter turns it by the heading to place the turret layers
	 * and the firing origin.
	 */
	private static final Position MUZZLE_OFFSET = new Position(-4, 0);
	
	/**
	 * wasZoomedOut holds the last seen isZoomedOut value; highlighted is the highlight state.
	 */
	private boolean highlighted = false, wasZoomedOut;
	/**
	 * Both are null until onEnter: rotatedOffset is MUZZLE_OFFSET turned by the heading, and
	 * screenOffset is the world position plus that offset.
	 */
	private Position rotatedOffset, screenOffset;
	/**
	 * Set from the constructor and rcv__locked_by_radar, and cleared by showWreck; it drives both
	 * glow layers in updateState.
	 */
	private boolean locked;
	
	private final Rotor turret;
	private FlashSprite baseShade, turretShade;
	private FlashingSprite baseGlow, turretGlow;
	private SpriteImage baseGrey, basePlain;
	private CountLabel barrel;
	private SpriteImage turretRed, turretPlain;
	/**
	 * The red bar mirrors weapon charge on a 240 scale; the maroon bar runs from 0 to 8, drops to
	 * 0 on gun fire and refills while charged.
	 */
	private final BarStack beam;
	
	private final WeaponController weapon;
	
	/**
	 * Level 0 picks red sprites and any other level blue ones; a positive charge starts the
	 * priority at 300, the same peak that update decays from.
	 */
	public CannonUnit(String target, int level, float charge, float duration, float refill, boolean locked, int[] guns, float radius, Angle angle, int chasing, boolean clockwise) {
		super(target);
		setLevel(level);
		setName("Cannon");
		
		turret = new Rotor(radius, angle, chasing, Angle.ZERO, clockwise);
		
		TextureAtlas atlas = GameAssets.atlas;
		
		baseShade = new FlashSprite(atlas.findRegion("cannonbase-shade"));
		passiveEffects.addActor(baseShade);
		
		turretShade = new FlashSprite(atlas.findRegion("dualturret-shade"));
		passiveEffects.addActor(turretShade);
		
		baseGlow = new FlashingSprite(atlas.findRegion("cannonbase-glow1"), atlas.findRegion("cannonbase-glow2"), atlas.findRegion("cannonbase-glow3"));
		passiveEffects.addActor(baseGlow);
		
		turretGlow = new FlashingSprite(atlas.findRegion("dualturret-glow1"), atlas.findRegion("dualturret-glow2"), atlas.findRegion("dualturret-glow3"));
		passiveEffects.addActor(turretGlow);
		
		baseGrey = loadCenteredSprite("cannonbase-grey");
		passiveEffects.addActor(baseGrey);
		
		basePlain = loadSprite(level == 0 ? "cannonbase-red-plain" : "cannonbase-blue-plain");
		passiveEffects.addActor(basePlain);
		
		barrel = new CountLabel(duration);
		passiveEffects.addActor(barrel);
		
		turretRed = loadSprite(level == 0 ? "dualturret-red" : "dualturret-blue");
		debuffEffects.addActor(turretRed);
		
		turretPlain = loadSprite(level == 0 ? "dualturret-red-plain" : "dualturret-blue-plain");
		debuffEffects.addActor(turretPlain);
		
		beam = new BarStack();
		beam.setRedFill(240);
		beam.setMaroonFill(8);
		beam.setRedLevel(charge);
		beam.setMaroonLevel(refill);
		// Centres the gauge horizontally, 30 units above the unit origin.
		beam.setPosition(-beam.getWidth() / 2, 30 + 0);
		// The maroon bar starts visible only if the countdown is already empty.
		beam.setMaroonVisible(barrel.isEmpty());
		buffEffects.addActor(beam);
		
		weapon = new WeaponController(false);
		weapon.setMaxCharge(240);
		weapon.setResistance(0.75f);
		weapon.setCharge(charge);
		weapon.setGunCounts(guns);
		this.locked = locked;
		
		onLevelChanged(TYPE);
		
		setEnabled(false);
		setPriority(charge > 0 ? 300 : 0);
	}
	
	/**
	 * The turret glow needs both the lock and an empty countdown, while the base glow needs only
	 * the lock.
	 */
	private void updateState() {
		// Grey layers show only when not zoomed out and either targeted or grey mode is set.
		// Turret layers show only once the barrel count is empty.
		if (!wasZoomedOut && (isTargeted() || getSlot().getLeader().isNumbered)) {
			baseGrey.setVisible(true);
			turretRed.setVisible(barrel.isEmpty());
			
			basePlain.setVisible(false);
			turretPlain.setVisible(false);
			beam.setMode(2);
		} else {
			baseGrey.setVisible(false);
			turretRed.setVisible(false);
			
			basePlain.setVisible(true);
			turretPlain.setVisible(barrel.isEmpty());
			beam.setMode(3);
		}
		
		turretGlow.setVisible(locked && barrel.isEmpty());
		turretShade.setVisible(barrel.isEmpty());
		baseGlow.setVisible(locked);
	}
	
	/**
	 * Dims all four base and turret layers to half grey at 70% alpha and adds them to auraEffects.
	 * It hides the gauge and label and clears locked, so a later updateState shows no glow. It
	 * runs from onEnter when charge is already zero or less, and from rcv__be_killed.
	 */
	private void showWreck() {
		setDelay(0);
		getLevel();
		baseGrey.setColor(0.5f, 0.5f, 0.5f, 0.7f);
		basePlain.setColor(0.5f, 0.5f, 0.5f, 0.7f);
		auraEffects.addActor(baseGrey);
		auraEffects.addActor(basePlain);
		turretRed.setColor(0.5f, 0.5f, 0.5f, 0.7f);
		turretPlain.setColor(0.5f, 0.5f, 0.5f, 0.7f);
		auraEffects.addActor(turretRed);
		auraEffects.addActor(turretPlain);
		beam.setVisible(false);
		barrel.setVisible(false);
		locked = false;
	}
	
	/**
	 * Shows the region at half size, centred on the origin: a 64x64 region becomes 32x32 at
	 * position (-16,-16) with origin (16,16).
	 */
	private static SpriteImage loadCenteredSprite(String name) {
		TextureAtlas.AtlasRegion region = GameAssets.atlas.findRegion(name);
		SpriteImage sprite = new SpriteImage(region);
		
		float w = sprite.getWidth() / 2;
		float h = sprite.getHeight() / 2;
		float w2 = w / 2;
		float h2 = h / 2;
		
		sprite.setSize(w, h);
		sprite.setPosition(-w2, -h2);
		sprite.setOrigin(w2, h2);
		
		return sprite;
	}
	
	/**
	 * Keeps full size and centres on the origin, so rotation and scale pivot at the middle: a
	 * 64x48 region gets position (-32,-24) and origin (32,24).
	 */
	private static SpriteImage loadSprite(String name) {
		TextureAtlas.AtlasRegion region = GameAssets.atlas.findRegion(name);
		SpriteImage sprite = new SpriteImage(region);
		
		float w = sprite.getWidth();
		float h = sprite.getHeight();
		
		w /= 2;
		h /= 2;
		
		sprite.setPosition(-w, -h);
		sprite.setOrigin(w, h);
		
		return sprite;
	}
	
	@Override
	public List<GameEffect> update(float delta) {
		List<GameEffect> all = super.update(delta);
		
		int target = turret.getTargetId();
		// A negative target id means no target, so the Rotor receives null.
		Position enemy = (target < 0 ? null : getSlot().getSlotAt(target));
		turret.rotate(delta, screenOffset, getHeading(), enemy);
		// The Rotor's angle is relative to the hull, so the heading is added to get the absolute
		// angle that all four turret layers share.
		Angle angle = turret.getCenter().plus(getHeading());
		
		turretRed.setRotation(angle.degrees);
		turretPlain.setRotation(angle.degrees);
		turretShade.setRotation(angle.degrees);
		turretGlow.setRotation(angle.degrees);
		
		weapon.update(delta);
		beam.setRedLevel(weapon.getCharge());
		
		// After charge runs out, priority falls linearly over 2 seconds of cooldown: at 0.5 s it
		// is (1 - 0.25) * 300 = 225, and from 2 s on it is 0 and the unit is deselected.
		if (weapon.getCharge() <= 0) {
			float time = weapon.getCooldownTimer();
			if (time >= 2) {
				setPriority(0);
				setSelected(false);
			} else {
				setPriority((1 - time / 2) * 300);
			}
		}
		
		// The countdown only runs while the cannon has charge.
		if (weapon.getCharge() > 0) {
			barrel.decrease(delta);
		}
		
		if (weapon.getCharge() > 0) {
			float level = beam.getMaroonValue();
			// Refills by delta per update, capped at 8: 7.99 plus 0.016 gives 8, not 8.006.
			if (level < 8) {
				level = Math.min(8, level + delta);
				beam.setMaroonLevel(level);
			}
		}
		
		// Recoil shifts the base and turret groups away from the unit position; with no recoil
		// they are left where they are.
		Position recoil = weapon.getRecoilOffset();
		if (recoil != null) {
			Position pos = getPosition().plus(recoil);
			debuffEffects.setPosition(pos.floatX, pos.floatY);
			passiveEffects.setPosition(pos.floatX, pos.floatY);
		}
		
		// Effects drained from the weapon take on this cannon's highlight, so its shots draw
		// highlighted too.
		for (GameEffect e : weapon.drainWeapons()) {
			if (highlighted && e instanceof Highlightable) {
				((Highlightable) e).setHighlighted(true);
			}
			all.add(e);
		}
		
		return all;
	}
	
	@Override
	public void setHighlighted(boolean on) {
		// The guard matters because moveBy is relative, and a repeated call would shift the turret
		// twice. Turning on adds rotatedOffset once more and turning off removes it, so at scale 2
		// the turret sits at twice its offset: (-4,0) at heading 0 becomes (-8,0).
		if (highlighted != on) {
			highlighted = on;
			float z = (highlighted ? 2 : 1);
			
			baseShade.setScale(z);
			turretShade.setScale(z);
			baseGlow.setScale(z);
			turretGlow.setScale(z);
			baseGrey.setScale(z);
			basePlain.setScale(z);
			turretRed.setScale(z);
			turretPlain.setScale(z);
			
			float x = rotatedOffset.floatX;
			float y = rotatedOffset.floatY;
			if (!highlighted) {
				x = -x;
				y = -y;
			}
			
			turretShade.moveBy(x, y);
			turretGlow.moveBy(x, y);
			turretRed.moveBy(x, y);
			turretPlain.moveBy(x, y);
			
			barrel.setHighlighted(highlighted);
			// The gauge shows only while getSpeed, which is the charge, is positive and the unit
			// is not highlighted.
			beam.setVisible(getSpeed() > 0 && !highlighted);
		}
	}
	
	@Override
	protected void setMoveSpeed(float f) {
		super.setMoveSpeed(f);
		
		// Below a factor of 1 the label grows as the inverse square root: f = 0.25 gives scale 2.
		barrel.setScale((f >= 1 ? 1 : (float) Math.sqrt(1 / f)));
		
		// updateState runs only when the slot's zoom state really changes, not on every speed
		// update.
		if (wasZoomedOut != getSlot().isZoomedOut()) {
			wasZoomedOut = !wasZoomedOut;
			updateState();
		}
	}
	
	@Override
	protected void onSelectedChanged(boolean on) {
		super.onSelectedChanged(on);
		updateState();
	}
	
	@Override
	public float getSpeed() {
		// Returns weapon charge, which setHighlighted uses to decide whether the gauge shows.
		return weapon.getCharge();
	}
	
	public void rcv__be_bombed(int weaponId, float[] signs) {
		weapon.explode(weaponId, signs);
		beam.setRedLevel(weapon.getCharge());
	}
	
	public void rcv__be_killed() {
		weapon.clearRecoil();
		beam.setRedLevel(weapon.getCharge());
		// showWreck runs before updateState so visibility is recomputed on the dimmed layers.
		showWreck();
		updateState();
		notifyHost();
	}
	
	public void rcv__be_shooted(String weaponType, float power, int weaponId, Position source, Position dest, float finishTime) {
		ProjectileType wp = ProjectileType.fromName(weaponType);
		weapon.fireProjectile(wp, power, weaponId, source, dest, finishTime);
		beam.setRedLevel(weapon.getCharge());
	}
	
	public void rcv__finish_building() {
		// Zeroing the countdown and then calling updateState lets the turret layers tied to
		// barrel.isEmpty() appear.
		barrel.setValue(0);
		beam.setMaroonVisible(true);
		updateState();
		notifyHost();
	}
	
	public void rcv__gun_fire(String weaponType, int weaponId, Position dest, float finishTime) {
		// Firing empties the maroon bar, and update refills it; the shot starts from screenOffset.
		beam.setMaroonLevel(0);
		ProjectileType pt = ProjectileType.fromName(weaponType);
		weapon.fireDirected(pt, weaponId, dest, finishTime, screenOffset);
	}
	
	public void rcv__hit_is_intercepted(int weaponId) {
		weapon.stopEffects(weaponId);
	}
	
	public void rcv__hit_to_be_intercepted(Position[] turretPositions, int weaponId, float targetTime, Position source) {
		weapon.fireLaser(turretPositions, weaponId, targetTime, source);
	}
	
	public void rcv__hurt_by_jet_gun(int mode, String gunTypeName, int weaponId, int slot, float damage) {
		GunType gt = GunType.fromName(gunTypeName);
		weapon.fire(mode, gt, weaponId, slot, damage);
	}
	
	public void rcv__locked_by_radar(boolean on) {
		locked = on;
		updateState();
	}
	
	public void rcv__set_jet_gun_count(String weaponType, int times) {
		weapon.setGunCount(GunType.fromName(weaponType), times);
	}
	
	public void rcv__sr_missile_attack_me(int id, Position from, Position to) {
		weapon.addMissile(id, from, to);
	}
	
	public void rcv__sr_missile_miss_me(int id) {
		weapon.stopMissile(id);
	}
	
	public void rcv__sync_turret(float time, Angle dir, int chasing, boolean clockwise) {
		// Replaces the turret's timing, direction, chasing id and spin direction all at once.
		turret.reset(time, dir, chasing, Angle.ZERO, clockwise);
	}
	
	@Override
	protected void onEnter() {
		super.onEnter();
		
		// NPC units get no delay; others get 21.
		setDelay(isNpc() ? 0 : 21);
		
		weapon.setVehicle(this);
		
		// A cannon that enters with no charge is shown as a wreck at once.
		if (weapon.getCharge() <= 0) {
			showWreck();
		}
		
		// Base layers are rotated only here, from the heading at entry; turret layers are rotated
		// every update.
		Angle angle = getHeading();
		baseShade.setRotation(angle.degrees);
		baseGlow.setRotation(angle.degrees);
		baseGrey.setRotation(angle.degrees);
		basePlain.setRotation(angle.degrees);
		
		rotatedOffset = MUZZLE_OFFSET.convert(angle);
		screenOffset = getPosition().plus(rotatedOffset);
		
		float x = rotatedOffset.floatX;
		float y = rotatedOffset.floatY;
		
		// Places the turret layers at the turned offset; setHighlighted later adds or removes this
		// same shift.
		turretShade.moveBy(x, y);
		turretGlow.moveBy(x, y);
		turretRed.moveBy(x, y);
		turretPlain.moveBy(x, y);
		
		// Seeds the zoom state so setMoveSpeed only calls updateState on a real change.
		wasZoomedOut = getSlot().isZoomedOut();
		updateState();
	}
	
	@Override
	protected void onReset() {
		super.onReset();
		baseShade.flash();
		// Flashes the turret shade under the same empty-countdown condition that updateState uses
		// for its visibility.
		if (barrel.isEmpty()) {
			turretShade.flash();
		}
	}
}
