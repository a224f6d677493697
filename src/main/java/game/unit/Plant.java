/*
 * Client-side power plant fixture. The constructor builds its sprites from the shared atlas into
 * the passive, debuff and buff effect layers, and a WeaponController keeps the plant's hit points
 * as charge along with every incoming weapon effect. The rcv__ handlers feed bombs, shots,
 * missiles, jet guns, lasers, revenue, radar lock, building completion and death into that
 * controller and the sprites. update advances the controller, copies its charge into the health
 * bar, animates the blink and shine, fades priority after death, applies recoil and appends
 * drained weapon effects to its returned list. onEnter binds the controller to this plant and
 * reads the slot's zoom state before visuals are first set.
 */
package game.unit;

import app.bitmap.Position;
import app.control.GameAssets;
import app.control.GameEffect;
import app.game.data.BuildingType;
import app.game.data.GunType;
import app.game.data.ProjectileType;
import app.effects.ArrowIndicator;
import app.effects.ArrowRingDrawable;
import app.effects.BarStack;
import app.effects.CountLabel;
import app.effects.FlashSprite;
import app.effects.FlashingSprite;
import app.effects.GasCloud;
import app.effects.RevenueText;
import app.widget.SpriteImage;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.List;

/**
 * Power plant: yields revenue and can be bombed, shot and attacked by missiles.
 */
public class Plant extends Fixture implements Tag, Upgradable {
	/**
	 * Type code taken from BuildingType.plant's size and passed to onLevelChanged at the end of
	 * the constructor.
	 */
	public static final int TYPE = BuildingType.plant.size;

	/**
	 * Holds the charge that serves as hit points; getSpeed returns it, so the getSpeed() > 0
	 * checks in setHighlighted act as an alive test.
	 */
	private final WeaponController damage;
	private final BarStack healthBar;
	private ArrowIndicator indicator;
	/** Shows the result of a dispatch. */
	private ArrowRingDrawable resultIndicator;

	private FlashSprite shadeSprite;
	private FlashingSprite glowSprites;
	private SpriteImage greySprite;
	private SpriteImage plantSprite;
	private GasCloud smokeEffect;

	/** Shown while revenue is being yielded. */
	private SpriteImage shineSprite;
	private SpriteImage siloSprite;
	private SpriteImage siloPlainSprite;
	private CountLabel siloLight;
	/** Phase of the plant blink cycle; negative while not blinking. */
	private float blinkPhase = 0;
	/** Time left until the shine sprite is hidden. */
	private float flashTimer = 0;
	private boolean highlighted = false;
	/** Mirrors getSlot().isZoomedOut(); selects the shine frame. */
	private boolean shineOn;
	/**
	 * Set from the constructor's locked flag and by rcv__locked_by_radar, cleared by dimAndHide,
	 * and passed to the glow sprites in updateVisuals.
	 */
	private boolean radarLocked;

	/**
	 * Two frames in the level's colour: the plant sprite starts on index 0, and update alternates
	 * it with the "-l" variant at index 1.
	 */
	private TextureRegion[] plantPlainFrames;

	/**
	 * hp seeds both the controller charge and the health bar and sets the starting priority (300
	 * alive, 0 dead); store seeds the silo counter and activates smoke only when it is zero or
	 * below; level 0 picks red art and any other level blue.
	 */
	public Plant(String name, int level, float hp, float store, boolean locked, int[] assets) {
		super(name);
		setLevel(level);
		setName("Plant");

		TextureAtlas atlas = GameAssets.atlas;
		passiveEffects.b(shadeSprite = new FlashSprite(atlas.findRegion("plant-shade")));
		passiveEffects.b(glowSprites = new FlashingSprite(atlas.findRegion("plant-glow1"), atlas.findRegion("plant-glow2"), atlas.findRegion("plant-glow3")));
		passiveEffects.b(greySprite = createNamedSprite("plant-grey"));
		plantPlainFrames = new TextureRegion[]{
				atlas.findRegion( level == 0 ? "plant-red-plain" : "plant-blue-plain"),
				atlas.findRegion( level == 0 ? "plant-red-plain-l" : "plant-blue-plain-l")
		};
		passiveEffects.b(plantSprite = centeredSprite(plantPlainFrames[0]));
		passiveEffects.b(siloLight = new CountLabel(store));
		shineSprite = createNamedSprite("silo-shine1");
		shineSprite.c(false);
		debuffEffects.b(shineSprite);
		shineSprite.c(true);
		// The shine starts with a flashTimer of 1000, so update's countdown must consume deltas
		// summing to 1000 before it passes false to the shine sprite.
		flashTimer = 1000;
		debuffEffects.b(siloSprite = createNamedSprite(level == 0 ? "silo-red" : "silo-blue"));
		debuffEffects.b(siloPlainSprite = createNamedSprite(level == 0 ? "silo-red-plain" : "silo-blue-plain"));
		smokeEffect = new GasCloud(name);
		smokeEffect.setActive(store <= 0);
		buffEffects.b(smokeEffect);

		// Health bar
		healthBar = new BarStack();
		healthBar.setRedFill(240);
		healthBar.setMaroonVisible(false);
		healthBar.setRedLevel(hp);
		healthBar.c(-healthBar.Q() / 2, 30);
		buffEffects.b(healthBar);

		// Indicators
		indicator = new ArrowIndicator(45);
		indicator.setActive(false);
		// True only for a living plant with an empty store: hp 10 and store 0 gives true, while
		// store 5 or hp 0 gives false.
		indicator.c(hp > 0 && store <= 0);
		buffEffects.b(indicator);
		buffEffects.b(resultIndicator = new ArrowRingDrawable(45));

		// Base setup
		damage = new WeaponController(false);
		// Same 240 as the health bar's red fill set above.
		damage.setMaxCharge(240);
		damage.setResistance(0.75f);
		damage.setCharge(hp);
		// assets becomes the initial gun counts; rcv__set_jet_gun_count later changes single
		// entries by GunType.
		damage.setGunCounts(assets);
		radarLocked = locked;

		onLevelChanged(TYPE);
		setEnabled(false);
		// Living plants start at 300, the value that update's post-death fade scales down from.
		setPriority(hp > 0 ? 300 : 0);
	}

	/**
	 * Same setup as createNamedSprite, but it takes an already resolved region so the plant sprite
	 * can later swap between plantPlainFrames.
	 */
	private static SpriteImage centeredSprite(TextureRegion region) {
		SpriteImage sprite = new SpriteImage(region);
		float w = sprite.Q();
		float h = sprite.G();
		float hw = w / 2;
		float hh = h / 2;
		sprite.c(-hw, -hh);
		sprite.b(hw, hh);
		return sprite;
	}

	private static SpriteImage createNamedSprite(String file) {
		TextureAtlas.AtlasRegion region = GameAssets.atlas.findRegion(file);
		SpriteImage sprite = new SpriteImage(region);
		float w = sprite.Q();
		float h = sprite.G();
		float hw = w / 2;
		float hh = h / 2;
		sprite.c(-hw, -hh);
		sprite.b(hw, hh);
		return sprite;
	}

	@Override
	public List<GameEffect> update(float delta) {
		// The list from super.update is the one returned, with this plant's drained weapon effects
		// appended at the end.
		List<GameEffect> effects = super.update(delta);
		damage.update(delta);
		// Resynced every frame, so charge changes made inside damage.update reach the bar without
		// a server command.
		healthBar.setRedLevel(damage.getCharge());
		smokeEffect.advanceFrame(delta);

		// Alternate the plant sprite between its two plain frames
		if (blinkPhase >= 0) {
			// Example with delta 0.5: phase 0.5 shows frame 0, then 1.0 wraps to 0.2 and shows
			// frame 1; a full cycle is 0.8, with frame 1 for its first 0.4.
			blinkPhase += delta;
			if (blinkPhase > 0.8f) blinkPhase -= 0.8f;
			// Frames change only while the plant has charge and siloLight reports empty; otherwise
			// the sprite keeps its last frame.
			if (damage.getCharge() > 0 && siloLight.isEmpty()) {
				plantSprite.setRegion(blinkPhase < 0.4f ? plantPlainFrames[1] : plantPlainFrames[0]);
			}
		}

		// Hide the shine once its timer runs out
		if (flashTimer > 0) {
			flashTimer -= delta;
			if (flashTimer <= 0) shineSprite.c(false);
		}

		// Priority fades out while dead
		if (damage.getCharge() <= 0) {
			// The cooldown timer drives a two-unit fade: timer 0.5 gives priority 225, 1 gives
			// 150, and from 2 onward priority is 0 and the plant is deselected.
			float timer = damage.getCooldownTimer();
			if (timer >= 2) {
				setPriority(0);
				setSelected(false);
			} else {
				float ratio = timer / 2;
				setPriority((1 - ratio) * 300);
			}
		}

		if (damage.getCharge() > 0) {
			// The silo counter only counts down while the plant has charge.
			siloLight.decrease(delta);
		}

		// Push recoil offset to both layers
		Position offset = damage.getRecoilOffset();
		// A null offset leaves both layers untouched this frame.
		if (offset != null) {
			Position adjusted = getPosition().plus(offset);
			debuffEffects.c(adjusted.floatX, adjusted.floatY);
			passiveEffects.c(adjusted.floatX, adjusted.floatY);
		}

		for (GameEffect effect : damage.drainWeapons()) {
			// Effects are only ever set highlighted here, never unhighlighted, and only those
			// implementing Upgradable.
			if (highlighted && effect instanceof Upgradable) ((Upgradable) effect).setHighlighted(true);
			effects.add(effect);
		}

		return effects;
	}

	// --- drawer ---

	/**
	 * Shows the plain plant when the shine is on or the plant is neither targeted nor on a numbered tile,
	 * otherwise the grey plant; also sets the health bar mode and the radar glow.
	 */
	private void updateVisuals() {
		// Dereferences getSlot() and its leader, so a slot must be present whenever this runs: on
		// enter, on selection or zoom change, on radar lock, on death and when building finishes.
		if (shineOn || (!isTargeted() && !getSlot().getLeader().isNumbered)) {
			greySprite.c(false);
			siloSprite.c(false);
			plantSprite.c(true);
			siloPlainSprite.c(siloLight.isEmpty());
			healthBar.setMode(3);
		} else {
			greySprite.c(true);
			siloSprite.c(siloLight.isEmpty());
			plantSprite.c(false);
			siloPlainSprite.c(false);
			healthBar.setMode(2);
		}
		glowSprites.c(radarLocked);
	}

	@Override
	public void setHighlighted(boolean highlighted) {
		// Repeat calls with the same value return early, so each change applies scaling once.
		if (this.highlighted == highlighted) return;
		this.highlighted = highlighted;

		float scale = this.highlighted ? 2 : 1;
		shadeSprite.e(scale);
		glowSprites.e(scale);
		greySprite.e(scale);
		plantSprite.e(scale);
		shineSprite.e(scale);
		siloSprite.e(scale);
		siloPlainSprite.e(scale);
		smokeEffect.e(scale);
		siloLight.setHighlighted(this.highlighted);
		// Indicator, result ring and health bar get true only for a plant with charge above zero
		// that is not highlighted.
		indicator.c(getSpeed() > 0 && !this.highlighted);
		resultIndicator.c(getSpeed() > 0 && !this.highlighted);
		healthBar.c(getSpeed() > 0 && !this.highlighted);
	}

	// --- events ---

	@Override
	protected void setMoveSpeed(float speed) {
		super.setMoveSpeed(speed);
		// Both indicators get the reciprocal of speed, e.g. 0.5 for speed 2; siloLight gets 1 at
		// speed 1 or above and the square root of the reciprocal below that, e.g. 2 for speed
		// 0.25.
		indicator.e(1 / speed);
		resultIndicator.e(1 / speed);
		siloLight.e(speed >= 1 ? 1 : (float) Math.sqrt(1 / speed));

		// shineOn flips only when it differs from the slot's zoom state, then the shine frame is
		// swapped and updateVisuals reruns, because the plain-versus-grey choice reads shineOn.
		if (shineOn != getSlot().isZoomedOut()) {
			shineOn = !shineOn;
			shineSprite.setRegion(GameAssets.atlas.findRegion(shineOn ? "silo-shine2" : "silo-shine1"));
			updateVisuals();
		}
	}

	@Override
	protected void onSelectedChanged(boolean selected) {
		super.onSelectedChanged(selected);
		updateVisuals();
	}

	@Override
	public float getSpeed() { return damage.getCharge(); }

	@Override
	protected void onEnter() {
		super.onEnter();

		// Non-NPC plants get delay 21 and NPC plants 0; dimAndHide later resets it to 0.
		setDelay(isNpc() ? 0 : 21);
		damage.setVehicle(this);
		// A plant entering with no charge is dimmed before shineOn is read and visuals are set.
		if (damage.getCharge() <= 0) dimAndHide();
		shineOn = getSlot().isZoomedOut();
		updateVisuals();
	}

	@Override
	protected void onReset() {
		super.onReset();
		shadeSprite.flash();
	}

	@Override
	public void onTick() {
		shineSprite.c(false);
	}

	// --- Server commands ---

	/** Fades every plant sprite to translucent gray and hides the bars and indicators. */
	private void dimAndHide() {
		setDelay(0);
		getLevel();
		// Each of the four plant and silo sprites gets the same grey tint at alpha 0.7 and is also
		// added to auraEffects.
		greySprite.a(0.5f, 0.5f, 0.5f, 0.7f);
		plantSprite.a(0.5f, 0.5f, 0.5f, 0.7f);
		auraEffects.b(greySprite);
		auraEffects.b(plantSprite);

		siloSprite.a(0.5f, 0.5f, 0.5f, 0.7f);
		siloPlainSprite.a(0.5f, 0.5f, 0.5f, 0.7f);
		auraEffects.b(siloSprite);
		auraEffects.b(siloPlainSprite);

		healthBar.c(false);
		siloLight.c(false);

		indicator.c(false);
		resultIndicator.c(false);

		smokeEffect.setActive(false);

		// Cleared here so the next updateVisuals passes false to the glow sprites.
		radarLocked = false;
	}

	public void rcv__locked_by_radar(boolean locked) {
		radarLocked = locked;
		updateVisuals();
	}

	public void rcv__dispatch_result(int speed, Position target, int result) {
		// speed is forwarded as the ring's stop index; only a positive result raises a ShowRefuse
		// event carrying the target and result.
		resultIndicator.stopIndex(speed);
		if (result > 0) sendEvent("ShowRefuse", target, result);
	}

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

	/** Detach from the field */
	public void rcv__be_killed() {
		// Order matters: dimAndHide clears radarLocked before updateVisuals reads it, and
		// notifyHost runs last.
		damage.clearRecoil();
		healthBar.setRedLevel(damage.getCharge());
		dimAndHide();
		updateVisuals();
		notifyHost();
	}

	/** Revenue production: shows the shine and the revenue text */
	public void rcv__yield_revenue(int amount) {
		shineSprite.c(true);
		// update's countdown reaches zero after deltas summing to 2.
		flashTimer = 2;
		Position offset = getPosition().plus(new Position(0, 20));
		// The revenue text goes into the controller's weapon list 20 units above the plant, so it
		// reaches the caller through drainWeapons in the next update.
		damage.addWeapon(new RevenueText(offset, amount));
	}

	/** Light up / power up after construction */
	public void rcv__finish_building() {
		siloLight.setValue(0);
		// Smoke becomes active only if the plant still has charge, after the silo counter has been
		// set to 0.
		smokeEffect.setActive(damage.getCharge() > 0);

		indicator.c(damage.getCharge() > 0);
		updateVisuals();
		notifyHost();
	}

	public void rcv__set_jet_gun_count(String name, int counts) { damage.setGunCount(GunType.fromName(name), counts); }

	public void rcv__hurt_by_jet_gun(int mode, String gunTypeName, int weaponId, int slot, float damageTo) {
		damage.fire(mode, GunType.fromName(gunTypeName), weaponId, slot, damageTo);
	}

	public void rcv__hit_to_be_intercepted(Position[] turretPositions, int weaponId, float targetTime, Position source) {
		damage.fireLaser(turretPositions, weaponId, targetTime, source);
	}

	public void rcv__hit_is_intercepted(int weaponId) {
		damage.stopEffects(weaponId);
	}
}
