/*
 * Client-side roadblock fixture: three scaled sprites sit in the passive layer, a health bar sits
 * in the buff layer, and a WeaponController's charge serves as hit points. The rcv__ handlers
 * route bombs, shots, missiles, jet guns and lasers into the controller, and most of them resync
 * the bar. update advances the controller, refreshes the bar, fades the sprite while dead, applies
 * recoil and appends drained weapon effects to the returned list. Death, either on entering with
 * no charge or from rcv__be_killed, goes through onDeath, and updateGlow passes radarLocked to the
 * glow sprites.
 */
package game.unit;

import app.bitmap.Position;
import app.control.GameAssets;
import app.control.GameEffect;
import app.game.data.BuildingType;
import app.game.data.GunType;
import app.game.data.ProjectileType;
import app.effects.BarStack;
import app.effects.FlashSprite;
import app.effects.FlashingSprite;
import app.widget.SpriteImage;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.List;

/**
 * Roadblock fixture.
 */
public class Roadblock extends Fixture implements Upgradable {
	/**
	 * Type code from BuildingType.roadblock's size, passed to onLevelChanged at the end of the
	 * constructor.
	 */
	public static final int TYPE = BuildingType.roadblock.size;

	private final BarStack healthBar;
	private final WeaponController damage;

	private FlashSprite shadeSprite;
	private FlashingSprite glowSprites;
	private SpriteImage sprite;

	private boolean radarLocked;
	private boolean wasZoomedOut;
	private boolean highlighted = false;

	public Roadblock(String name, int level, float charge, boolean locked, int[] assets) {
		super(name);
		setLevel(level);
		setName("Roadblock");

		shadeSprite = new FlashSprite(loadRegion("roadblock-shade"));
		// Shade and glow share the scale 0.8095238, while the main sprite uses 0.56666666.
		scaleSprite(shadeSprite, 0.8095238f);
		passiveEffects.b(shadeSprite);

		glowSprites = new FlashingSprite(loadRegion("roadblock-glow1"), loadRegion("roadblock-glow2"), loadRegion("roadblock-glow3"));
		scaleSprite(glowSprites, 0.8095238f);
		passiveEffects.b(glowSprites);

		sprite = createNamedSprite("roadblock");
		scaleSprite(sprite, 0.56666666f);
		passiveEffects.b(sprite);

		// Health bar over roadblock
		healthBar = new BarStack();
		healthBar.setMaroonVisible(false);
		healthBar.setRedFill(96);
		healthBar.setRedLevel(charge);
		healthBar.c(-healthBar.Q() / 2, 24);
		buffEffects.b(healthBar);

		// Base setup
		damage = new WeaponController(false);
		// Same 96 as the health bar's red fill above; resistance is 0.65.
		damage.setMaxCharge(96);
		damage.setResistance(0.65f);
		damage.setCharge(charge);
		damage.setGunCounts(assets);
		radarLocked = locked;

		onLevelChanged(TYPE);
		setEnabled(false);
		// Living roadblocks start at priority 300, dead ones at 0.
		setPriority(charge > 0 ? 300 : 0);
	}

	private void updateSprite() {
		// Alpha falls by 0.2 per unit of cooldown from 0.7: timer 0 gives 0.7, timer 1 gives 0.5,
		// and from 3.5 on it is clamped to 0.
		float alpha = Math.max(0, 0.7f - damage.getCooldownTimer() * 0.2f);
		sprite.a(0.7058824f, 0.4627451f, 0.05490196f, alpha);
	}

	private void updateGlow() {
		glowSprites.c(radarLocked);
	}

	private void onDeath() {
		// Delay drops to 0, the sprite gets its current fade tint and joins auraEffects, and
		// radarLocked is cleared so the following updateGlow passes false.
		setDelay(0);
		updateSprite();
		auraEffects.b(sprite);
		healthBar.c(false);
		radarLocked = false;
	}

	// --- Sprite helpers ---

	private static void scaleSprite(SpriteImage sprite, float scale) {
		// Unlike createNamedSprite, the scaled sizes are also passed to d; e.g. a Q value of 42 at
		// scale 0.8095238 gives 34.
		float w = sprite.Q() * scale;
		float h = sprite.G() * scale;
		sprite.d(w, h);
		float hw = w / 2;
		float hh = h / 2;
		sprite.c(-hw, -hh);
		sprite.b(hw, hh);
	}

	private static TextureRegion loadRegion(String file) {
		return GameAssets.atlas.findRegion(file);
	}

	private static SpriteImage createNamedSprite(String file) {
		TextureAtlas.AtlasRegion region = GameAssets.atlas.findRegion(file);
		SpriteImage s = new SpriteImage(region);
		float w = s.Q(), h = s.G();
		float hw = w / 2, hh = h / 2;
		s.c(-hw, -hh);
		s.b(hw, hh);
		return s;
	}

	// --- UPDATE ---

	@Override
	public List<GameEffect> update(float delta) {
		List<GameEffect> effects = super.update(delta);
		damage.update(delta);

		// Health bar tracks charge
		healthBar.setRedLevel(damage.getCharge());

		// Dead sprite fades with cooldown
		if (damage.getCharge() <= 0) {
			// Recomputed every frame while dead, so the alpha follows the controller's cooldown
			// timer.
			updateSprite();
		}

		// Recoil
		Position offset = damage.getRecoilOffset();
		if (offset != null) {
			Position adjusted = getPosition().plus(offset);
			debuffEffects.c(adjusted.floatX, adjusted.floatY);
			passiveEffects.c(adjusted.floatX, adjusted.floatY);
		}

		// Drain weapons
		for (GameEffect effect : damage.drainWeapons()) {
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
		float scale = this.highlighted ? 2 : 1;
		shadeSprite.e(scale);
		glowSprites.e(scale);
		sprite.e(scale);
		// Only the health bar depends on being alive and unhighlighted, since the roadblock has no
		// indicators.
		healthBar.c(getSpeed() > 0 && !this.highlighted);
	}

	// --- Vehicle overrides ---

	@Override
	protected void setMoveSpeed(float speed) {
		super.setMoveSpeed(speed);
		// wasZoomedOut only tracks the slot state; the glow itself depends only on radarLocked.
		if (wasZoomedOut != getSlot().isZoomedOut()) {
			wasZoomedOut = !wasZoomedOut;
			updateGlow();
		}
	}

	@Override
	protected void onSelectedChanged(boolean selected) {
		super.onSelectedChanged(selected);
		updateGlow();
	}

	@Override
	public float getSpeed() { return damage.getCharge(); }

	@Override protected void onEnter() {
		super.onEnter();
		// Unlike the plant, the delay is 21 regardless of NPC status; onDeath resets it to 0.
		setDelay(21);
		damage.setVehicle(this);
		// A roadblock entering with no charge is set up as dead before the zoom state is recorded.
		if (damage.getCharge() <= 0) onDeath();
		wasZoomedOut = getSlot().isZoomedOut();
		updateGlow();
	}

	@Override protected void onReset() {
		super.onReset();
		shadeSprite.flash();
	}

	// --- Server commands ---

	public void rcv__bomb_result(int weaponId, int[] signs) { damage.applyExplosion(weaponId, signs); }

	public void rcv__be_bombed(int weaponId, float[] signs) {
		damage.explode(weaponId, signs);
		healthBar.setRedLevel(damage.getCharge());
	}

	public void rcv__be_shooted(String type, float power, int weaponId, Position source, Position dest, float finishTime) {
		damage.fireProjectile(ProjectileType.fromName(type), power, weaponId, source, dest, finishTime);
		healthBar.setRedLevel(damage.getCharge());
	}

	public void rcv__sr_missile_attack_me(int weaponId, Position source, Position dest) { damage.addMissile(weaponId, source, dest); }
	public void rcv__sr_missile_miss_me(int weaponId) { damage.stopMissile(weaponId); }

	public void rcv__locked_by_radar(boolean locked) {
		radarLocked = locked;
		updateGlow();
	}

	public void rcv__set_jet_gun_count(String name, int counts) { damage.setGunCount(GunType.fromName(name), counts); }

	public void rcv__hurt_by_jet_gun(int mode, String gunTypeName, int weaponId, int slot, float damageTo) {
		damage.fire(mode, GunType.fromName(gunTypeName), weaponId, slot, damageTo);
	}

	public void rcv__be_killed() {
		damage.clearRecoil();
		healthBar.setRedLevel(damage.getCharge());
		// onDeath clears radarLocked before updateGlow reads it, and notifyHost runs last.
		onDeath();
		updateGlow();
		notifyHost();
	}

	public void rcv__hit_to_be_intercepted(Position[] turretPositions, int weaponId, float targetTime, Position source) {
		damage.fireLaser(turretPositions, weaponId, targetTime, source);
	}

	public void rcv__hit_is_intercepted(int weaponId) {
		damage.stopEffects(weaponId);
	}
}
