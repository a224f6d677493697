package game.unit;

import app.bitmap.Position;
import app.control.Character;
import app.control.GameEffect;
import app.game.data.ProjectileType;
import app.game.data.VehicleType;

import java.util.Arrays;
import java.util.List;

/**
 * Player in 1v1 mode.
 * <p>
 * Tracks card charge, rival vehicle alerts and vehicle state, and forwards
 * fire-support aims and flashbang explosions as events.
 * </p>
 */
public class Player1v1 extends Character implements Upgradable {
	/**
	 * Five card slots. A value in [0, 100) charges and 100 is full; values outside that range are
	 * left untouched.
	 */
	private float[] cardLives = new float[5];
	private VehicleType vehicle = null;
	private int rivalVehicleAlert = 0;

	/** Holds weapon effects for bombs, bullets, missiles, and laser sweeps. */
	private final WeaponController damage = new WeaponController(false);
	/** Whether weapon effects spawned by this player are highlighted. */
	private boolean highlighted = false;

	public Player1v1(String who, String codeName, int alliance) {
		super(who);
		setLevel(alliance);
		setName("Player1v1");
	}

	/** Returns a defensive copy of each card's charge. */
	public float[] getCardLives() {
		// A copy, so callers cannot change the stored charges.
		return Arrays.copyOf(cardLives, cardLives.length);
	}

	/** Returns the last rival vehicle alert level. */
	public int getRivalVehicleAlert() {
		return rivalVehicleAlert;
	}

	@Override
	public List<GameEffect> update(float delta) {
		List<GameEffect> effects = super.update(delta);

		// Advance each card's charge; announce when a card becomes full.
		for (int i = 0; i < cardLives.length; i++) {
			float life = cardLives[i];
			// The negated test also skips NaN.
			if (!(life >= 0 && life < 100)) continue;
			// Charges 50 per time unit, so an empty card fills in 2.
			life += delta * 100 / 2;
			if (life >= 100) {
				// This fires once per fill, since the value is clamped to 100 and skipped
				// afterwards.
				sendEvent("CardLife", i, 60.0f);
				life = 100;
			}
			cardLives[i] = life;
		}

		damage.update(delta);

		// Propagate highlight state to weapon effects
		for (GameEffect effect : damage.drainWeapons()) {
			if (highlighted && effect instanceof Upgradable) ((Upgradable) effect).setHighlighted(true);
			effects.add(effect);
		}
		return effects;
	}

	// --- Upgradable ---

	@Override
	public void setHighlighted(boolean highlighted) {
		// This only stores the flag; it affects effects drained from later updates.
		if (this.highlighted != highlighted) this.highlighted = highlighted;
	}

	// --- Server commands ---

	public void rcv__hit_to_be_intercepted(Position[] turretPositions, int weaponId, float targetTime, Position source) {
		damage.fireLaser(turretPositions, weaponId, targetTime, source);
	}

	public void rcv__hit_is_intercepted(int weaponId) {
		damage.stopEffects(weaponId);
	}

	public void rcv__be_shooted(String type, float power, int weaponId, Position source, Position dest, float finishTime) {
		damage.fireProjectile(ProjectileType.fromName(type), power, weaponId, source, dest, finishTime);
	}

	public void rcv__be_bombed(int weaponId, float[] signs) {
		damage.explode(weaponId, signs);
	}

	/** Stores the card states and forwards them as an event. */
	public void rcv__cards_state(float[] charges, float[] progress, float produceInterval, float elapsed) {
		// Copies charges.length entries. More than five throws ArrayIndexOutOfBoundsException; fewer
		// leaves the remaining slots unchanged.
		for (int i = 0; i < charges.length; i++) cardLives[i] = charges[i];
		sendEvent("CardsState", charges, progress, produceInterval, elapsed);
	}

	/** Forward the fire-support aim-preview marker to the UI layer. */
	public void rcv__fire_support_aim(int index, Position position) {
		// The origin means no marker and is forwarded as null.
		if (Position.ORIGIN.equals(position)) position = null;
		sendEvent("FireSupportAim", index, position);
	}

	/** Trigger the flashbang explosion effect at the given position. */
	public void rcv__flashbang_explode(Position position) {
		sendEvent("FlashbangExplode", position);
	}

	public void rcv__rival_vehicle_alert(int level) { rivalVehicleAlert = level; }

	/** Update the current vehicle and forward its state. */
	public void rcv__vehicle_state(String target, boolean index, int builtIn) {
		// An empty name clears the vehicle to null.
		vehicle = target.length() == 0 ? null : VehicleType.fromName(target);
		sendEvent("VehicleState", vehicle, index, builtIn);
	}

	@Override
	protected void onEnter() {
		super.onEnter();
		damage.setVehicle(this);
	}
}
