/*
 * Builds a laser shield fixture with two turrets, team-coloured base sprites, four rows of six
 * beam effects, six probes, a health and charge bar stack, a build-time label and a cooldown ring.
 * Each rcv__ handler hands its message either to a WeaponController (bombs, missiles, lasers, jet
 * guns) or to the left or right LaserTurret (rotation, firing). Handlers that change the
 * controller's charge then copy that charge into the red health level. Each frame, update advances
 * the controller and both turrets, aims every beam and probe along its turret's heading, fades
 * selection priority once the charge is gone, and collects the effects the controller drains.
 * updateVisuals picks one of three sprite sets and is rerun on entry, selection change, a flip of
 * the slot's zoomed-out flag, radar lock, build completion and death.
 */
package game.unit;

import app.bitmap.Angle;
import app.bitmap.Position;
import app.control.GameAssets;
import app.control.GameEffect;
import app.game.data.BuildingType;
import app.game.data.GunType;
import app.game.data.ProjectileType;
import app.effects.BarStack;
import app.effects.CooldownGauge;
import app.effects.CountLabel;
import app.effects.FlashSprite;
import app.effects.FlashingSprite;
import app.effects.LaserGun;
import app.effects.LaserProbe;
import app.widget.SpriteImage;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import java.util.List;

public class LaserShieldTower extends Fixture implements Highlightable
{
	/**
	 * Size taken from the building data and passed to onLevelChanged in the constructor.
	 */
	public static final int LASER_SHIELD_SIZE = (BuildingType.laserShield.size);

	private FlashSprite shadeSprite;
	private FlashingSprite glowSprite;
	private SpriteImage baseMain;
	private SpriteImage baseAlt;
	private SpriteImage baseVert;
	private SpriteImage basePlain;
	private CountLabel chargeBar;//remaining build time
	/**
	 * beamA and beamB make up the naked set, beamC the damaged set and beamD the deactivated set.
	 * Index i in every row is the same 60-degree slot around the base, so all rows share offsets
	 * and headings.
	 */
	private LaserGun[] beamA;
	private LaserGun[] beamB;
	private LaserGun[] beamC;
	private LaserGun[] beamD;
	/**
	 * One probe per slot. update sets its charged and damaged flags each frame, and onTick clears
	 * them.
	 */
	private LaserProbe[] flashes;
	private final BarStack healthBar;
	private CooldownGauge turretRing;

	/**
	 * Its charge acts as the tower's hit points: getSpeed returns it, and the red health level
	 * copies it after every change.
	 */
	private final WeaponController defense;
	/**
	 * True while highlighted. It sets the 2x draw factor and causes newly drained effects to be
	 * highlighted too.
	 */
	private boolean enlarged = false;

	/**
	 * Copy of the slot's zoomed-out flag, so that setMoveSpeed rebuilds visuals only when the flag
	 * flips.
	 */
	private boolean wasZoomedOut;

	private boolean lockedByRadar;
	private LaserTurret leftTurret;
	private LaserTurret rightTurret;

	public LaserShieldTower(String name, int team, float hp, float buildTime, int storedCharges, boolean locked, int[] waitingHits, float degreesPerSecond, Angle left, Angle right)
	{
		super(name);

		setLevel(team);
		setName("LaserShield");

		// Side 1 puts the turret's guns at 0, 120 and 240 degrees, and side 2 shifts them by 60.
		// Each turret therefore covers alternate hexagon slots.
		leftTurret = new LaserTurret(1, degreesPerSecond, left);
		rightTurret = new LaserTurret(2, degreesPerSecond, right);

		TextureAtlas atlas = GameAssets.atlas;

		shadeSprite = new FlashSprite(atlas.findRegion("laserbase-shade"));
		passiveEffects.b(shadeSprite);

		glowSprite = new FlashingSprite(atlas.findRegion("laserbase-glow1"), atlas.findRegion("laserbase-glow2"), atlas.findRegion("laserbase-glow3"));
		passiveEffects.b(glowSprite);

		// Team 0 takes the red regions, and every other team value takes the blue ones.
		baseMain = createSprite(team == 0 ? "laserbase-red" : "laserbase-blue");
		baseMain.a(0.2f, 0.2f, 0.2f, 1.0f);
		passiveEffects.b(baseMain);

		baseAlt = createSprite(team == 0 ? "laserbase-red" : "laserbase-blue");
		baseAlt.a(-0.5f, 1.5f);
		passiveEffects.b(baseAlt);

		baseVert = createSprite(team == 0 ? "laserbase-red-v" : "laserbase-blue-v");
		passiveEffects.b(baseVert);

		basePlain = createSprite(team == 0 ? "laserbase-red-plain" : "laserbase-blue-plain");
		passiveEffects.b(basePlain);

		chargeBar = new CountLabel(buildTime);
		passiveEffects.b(chargeBar);

		beamA = new LaserGun[6];
		beamB = new LaserGun[6];
		beamC = new LaserGun[6];
		beamD = new LaserGun[6];
		flashes = new LaserProbe[6];

		for(int i = 0; i < 6; ++i)
		{
			beamA[i] = createBeam(0, team);
			beamA[i].a(0.2f, 0.2f, 0.2f, 1.0f);
			debuffEffects.b(beamA[i]);

			beamB[i] = createBeam(0, team);
			debuffEffects.b(beamB[i]);

			beamC[i] = createBeam(1, team);
			debuffEffects.b(beamC[i]);

			beamD[i] = createBeam(2, team);
			debuffEffects.b(beamD[i]);

			flashes[i] = new LaserProbe();
			debuffEffects.b(flashes[i]);
		}

		// The red fill of 60 matches the controller's max charge of 60 set below. The teal level
		// holds the stored charges.
		healthBar = new BarStack();
		healthBar.setRedFill(60f);
		healthBar.setTealFill(48f);
		healthBar.setMaroonVisible(false);
		healthBar.setRedLevel(hp);
		healthBar.setTealLevel(storedCharges);
		// The teal bar starts visible only when the build label is already empty; otherwise
		// rcv__finish_building turns it on.
		healthBar.setTealVisible(chargeBar.isEmpty());
		healthBar.c(-healthBar.Q() * 0.5f, 30f);
		buffEffects.b(healthBar);

		turretRing = new CooldownGauge();
		turretRing.setCoverProgress(300f);
		turretRing.setMax(1f);
		buffEffects.b(turretRing);

		// The charge starts at hp, so a tower created with zero hp starts with no charge and gets
		// the wrecked look in onEnter.
		defense = new WeaponController(false);
		defense.setMaxCharge(60f);
		defense.setResistance(0.65f);
		defense.setCharge(hp);
		defense.setGunCounts(waitingHits);
		lockedByRadar = locked;

		onLevelChanged(LASER_SHIELD_SIZE);
		setEnabled(false);
		// 300 is the same ceiling that update fades from once the charge runs out.
		setPriority(hp > 0 ? 300f : 0f);
	}

	/**
	 * Exactly one sprite set is shown. deactivated wins when wasZoomedOut is set; damaged is for
	 * non-allied units unless team colours only is on; otherwise naked. Beams show only once the
	 * charge bar is empty.
	 */
	private void updateVisuals()
	{
		final int naked = 0;
		final int damaged = 1;
		final int deactivated = 2;
		int state;
		int i;

		// Deactivated overrides the rest. If the tower is not targeted and the slot leader's
		// isNumbered is false, the state is damaged; if either is true, it is naked.
		if(wasZoomedOut)
			state = deactivated;
		else if(!isTargeted() && !getSlot().getLeader().isNumbered)
			state = damaged;
		else
			state = naked;

		baseMain.c(state == naked);
		baseAlt.c(state == naked);

		for(i = 0; i < 6; ++i)
			beamA[i].c(state == naked && chargeBar.isEmpty());

		for(i = 0; i < 6; ++i)
			beamB[i].c(state == naked && chargeBar.isEmpty());

		baseVert.c(state == damaged);

		for(i = 0; i < 6; ++i)
			beamC[i].c(state == damaged && chargeBar.isEmpty());

		basePlain.c(state == deactivated);

		for(i = 0; i < 6; ++i)
			beamD[i].c(state == deactivated && chargeBar.isEmpty());

		healthBar.setMode(state == deactivated ? 3 : 2);

		// The getSpeed test stops the loop outright when no charge is left, so the probes keep
		// whatever value they were last given.
		for(i = 0; i < 6 && getSpeed() > 0; ++i)
			flashes[i].c(chargeBar.isEmpty());

		// The glow follows the radar lock whatever the sprite state is.
		glowSprite.c(lockedByRadar);
	}

	/**
	 * Gives the wrecked look and runs on death and when a tower enters with no charge. It greys
	 * the three base sprites to 0.5 with 0.7 as the last value, resets beam rows A, C and D, and
	 * moves them and the base sprites to auraEffects. It also clears the radar lock.
	 */
	private void resetVisuals()
	{
		setDelay(0f);
		getLevel();
		baseMain.a(0.5f, 0.5f, 0.5f, 0.7f);
		baseVert.a(0.5f, 0.5f, 0.5f, 0.7f);
		basePlain.a(0.5f, 0.5f, 0.5f, 0.7f);
		auraEffects.b(baseMain);
		passiveEffects.c(baseAlt);
		auraEffects.b(baseVert);
		auraEffects.b(basePlain);

		for(int i = 0; i < 6; ++i)
		{
			beamA[i].reset();
			beamC[i].reset();
			beamD[i].reset();
			auraEffects.b(beamA[i]);
			debuffEffects.c(beamB[i]);
			auraEffects.b(beamC[i]);
			auraEffects.b(beamD[i]);
			flashes[i].c(false);
		}

		healthBar.c(false);
		chargeBar.c(false);

		lockedByRadar = false;
	}

	@Override
	public List<GameEffect> update(float num)
	{
		List<GameEffect> list = super.update(num);
		float angle;

		// Even slots follow the left turret and odd slots the right. The world angle is the turret
		// heading plus the tower heading: a turret at 30 degrees on a tower at 90 degrees aims
		// that slot at 120.
		for(int i = 0; i < 6; ++i)
		{
			int side = i % 2;
			LaserTurret any = side == 0 ? leftTurret : rightTurret;
			Angle a = any.getHeading().plus(getHeading());

			beamA[i].d(angle = a.degrees);
			beamB[i].d(angle);
			beamC[i].d(angle);
			beamD[i].d(angle);

			flashes[i].d(angle);
			// True once the turret's front queued shot has used up its delay.
			flashes[i].charged = (side == 0 ? leftTurret : rightTurret).hasExpired();
			flashes[i].damaged = beamA[i].isCharging();
		}

		defense.update(num);
		healthBar.setRedLevel(defense.getCharge());

		// After the charge is gone, priority fades linearly over 2 s of cooldown. At 0.5 s it is
		// 300 * (1 - 0.25) = 225; from 2 s on it is 0 and the tower is deselected.
		if(defense.getCharge() <= 0f)
		{
			float seconds = defense.getCooldownTimer();

			if(seconds >= 2.0f)
			{
				setPriority(0f);
				setSelected(false);
			}
			else
			{
				setPriority(300f * (1 - seconds / 2.0f));
			}
		}

		// The build label counts down only while the tower still has charge.
		if(defense.getCharge() > 0f)
			chargeBar.decrease(num);

		// A null recoil offset means no recoil. Otherwise the offset is added to the tower
		// position and the result is passed to both effect lists.
		Position rOrigin = defense.getRecoilOffset();

		if(rOrigin != null)
		{
			rOrigin = getPosition().plus(rOrigin);
			debuffEffects.c(rOrigin.floatX, rOrigin.floatY);
			passiveEffects.c(rOrigin.floatX, rOrigin.floatY);
		}

		leftTurret.update(num);
		rightTurret.update(num);
		GameEffect[] events = defense.drainWeapons();

		// Effects drained while enlarged are highlighted so they match the tower's doubled scale.
		for(GameEffect one : events)
		{
			if(enlarged && one instanceof Highlightable)
				((Highlightable) one).setHighlighted(true);

			list.add(one);
		}

		return list;
	}

	/**
	 * Scales up a bitmap image in a recognizable way.
	 */
	@Override
	public void setHighlighted(boolean selected)
	{
		// Acts only on a change, so repeated calls with the same value never compound the factor.
		if(enlarged != selected)
		{
			enlarged = selected;
			float factor = enlarged ? 2 : 1;

			shadeSprite.e(factor);
			glowSprite.e(factor);
			baseMain.e(factor);
			baseAlt.e(factor);
			baseVert.e(factor);
			basePlain.e(factor);

			for(int i = 0; i < 6; ++i)
			{
				beamA[i].e(factor);
				beamB[i].e(factor);
				beamC[i].e(factor);
				beamD[i].e(factor);
				flashes[i].e(factor);

				// Each slot offset lies 16 units out at i * 60 degrees plus the tower heading;
				// slot 1 on a heading of 0 sits at 60 degrees.
				Position r = new Position(16, 0).convert(new Angle(i * 60).plus(getHeading()));
				float offsetX = r.floatX;
				float offsetY = r.floatY;

				if(!enlarged)
				{
					offsetX = -offsetX;
					offsetY = -offsetY;
				}

				beamA[i].a(offsetX, offsetY);
				beamB[i].a(offsetX, offsetY);
				beamC[i].a(offsetX, offsetY);
				beamD[i].a(offsetX, offsetY);
				flashes[i].a(offsetX, offsetY);
			}

			chargeBar.setHighlighted(enlarged);
			// The health bar shows only while charge remains and the tower is not enlarged.
			healthBar.c(getSpeed() > 0 && !enlarged);
		}
	}

	@Override
	protected void setMoveSpeed(float speed)
	{
		super.setMoveSpeed(speed);

		// Below speed 1 the label is scaled by sqrt(1 / speed), so speed 0.25 gives 2. At 1 or
		// above the scale stays 1.
		chargeBar.e(speed >= 1f ? 1f : (float) Math.sqrt(1f / speed));

		// wasZoomedOut tracks the slot's zoomed-out flag; visuals rebuild only when it flips.
		if(wasZoomedOut != getSlot().isZoomedOut())
		{
			wasZoomedOut = !wasZoomedOut;
			updateVisuals();
		}
	}

	@Override
	protected void onSelectedChanged(boolean selected)
	{
		super.onSelectedChanged(selected);

		updateVisuals();
	}

	@Override
	public float getSpeed()
	{
		// Returns the controller's charge, so every speed check in this class is really a check
		// that the tower still has charge.
		return defense.getCharge();
	}

	public void rcv__be_bombed(int weaponId, float[] signs)
	{
		// Like the other damage handlers, this refreshes the red level after the controller
		// changes the charge.
		defense.explode(weaponId, signs);
		healthBar.setRedLevel(defense.getCharge());
	}

	public void rcv__be_killed()
	{
		// Death order: clear recoil, sync health, apply the wrecked look, then pick the new sprite
		// state. It then notifies the host and drops turret shots already confirmed through
		// rcv__confirm_task.
		defense.clearRecoil();
		healthBar.setRedLevel(defense.getCharge());

		resetVisuals();
		updateVisuals();
		notifyHost();

		leftTurret.removeFinished();
		rightTurret.removeFinished();
	}

	public void rcv__be_shooted(String type, float power, int weaponId, Position source, Position dest, float finishTime)
	{
		ProjectileType ptype = ProjectileType.fromName(type);

		defense.fireProjectile(ptype, power, weaponId, source, dest, finishTime);
		healthBar.setRedLevel(defense.getCharge());
	}

	public void rcv__confirm_task(int id, int side)
	{
		if(id >= 0)//not just turning
		{
			defense.stopEffects(id);
		}

		// Side 1 is the left turret; any other value is the right one.
		LaserTurret turret = side == 1 ? leftTurret : rightTurret;

		turret.markDone(id);

		// Each confirmation takes one stored charge off the teal level.
		healthBar.setTealLevel(healthBar.getTealValue() - 1f);
	}

	public void rcv__finish_building()
	{
		// Emptying the build label is what lets updateVisuals show the beams.
		chargeBar.setValue(0f);
		healthBar.setTealVisible(true);
		updateVisuals();
		notifyHost();
	}

	public void rcv__hit_is_intercepted(int id)
	{
		defense.stopEffects(id);
	}

	public void rcv__hit_to_be_intercepted(Position[] turretPositions, int weaponId, float targetTime, Position source)
	{
		defense.fireLaser(turretPositions, weaponId, targetTime, source);
	}

	public void rcv__hurt_by_jet_gun(int mode, String gunTypeName, int weaponId, int slot, float damage)
	{
		defense.fire(mode, GunType.fromName(gunTypeName), weaponId, slot, damage);
	}

	public void rcv__intercept(String type, int id, Position origin, Position target, int turret, float delay, float duration, Position survivor)
	{
		// Turret 1 is the left turret, otherwise the right. The turret's effects go to the
		// controller, which later hands them back through drainWeapons in update.
		LaserTurret any = turret == 1 ? leftTurret : rightTurret;
		GameEffect[] result = any.fire(type, id, origin, target, delay, duration, survivor);

		for(GameEffect fx : result)
		{
			defense.addWeapon(fx);
		}

		for(int i = 0; i < 6; ++i)
		{
			// Turret 1 matches even slots 0, 2 and 4, and turret 2 matches odd slots 1, 3 and 5,
			// the same split update uses for headings.
			if(i % 2 == turret - 1)
			{
				beamA[i].addWave(duration);
				beamB[i].addWave(duration);
				beamC[i].addWave(duration);
				beamD[i].addWave(duration);
			}
		}

		// Only NPC towers feed delays into the cooldown ring.
		if (isNpc())
		{
			if (turret == 1)
				turretRing.addPrimaryDelay(delay);
			else
				turretRing.addSecondaryDelay(delay);
		}
	}

	public void rcv__locked_by_radar(boolean set)
	{
		lockedByRadar = set;
		updateVisuals();
	}

	public void rcv__rotate_turret(int turret, float delay, Angle direction)
	{
		LaserTurret any = (turret == 1 ? leftTurret : rightTurret);

		// Queues a rotate-only entry, which carries id -1.
		any.queueShot(delay, direction);

		if (isNpc())
		{
			if (turret == 1)
				turretRing.addPrimaryDelay(delay);
			else
				turretRing.addSecondaryDelay(delay);
		}
	}

	public void rcv__set_jet_gun_count(String type, int count)
	{
		defense.setGunCount(GunType.fromName(type), count);
	}

	public void rcv__sr_missile_attack_me(int sId, Position from, Position to)
	{
		defense.addMissile(sId, from, to);
	}

	public void rcv__sr_missile_miss_me(int sr)
	{
		defense.stopMissile(sr);
	}

	public void rcv__suicide()
	{
		rcv__be_killed();
	}

	@Override
	protected void onTick()
	{
		super.onTick();

		// Clears the probe flags each tick, so they hold only what update set for the current
		// frame.
		for(int i = 0; i < 6; ++i)
		{
			flashes[i].charged = false;
			flashes[i].damaged = false;
		}
	}

	@Override
	protected void onEnter()
	{
		super.onEnter();

		// Entry sets a delay of 21, and resetVisuals later sets it to 0.
		setDelay(21f);

		healthBar.setInverted(isNpc());
		Angle pan = getHeading();

		for(int i = 0; i < 6; ++i)
		{
			Position r = new Position(16, 0).convert(new Angle(i * 60).plus(pan));
			// Both axes get a 0.1 nudge. beamB also gets the same -0.5, 1.5 pair that baseAlt
			// received in the constructor.
			float offsetX = r.floatX + 0.1f;
			float offsetY = r.floatY + 0.1f;

			beamA[i].a(offsetX, offsetY);
			beamB[i].a(offsetX - 0.5f, 1.5f + offsetY);
			beamC[i].a(offsetX, offsetY);
			beamD[i].a(offsetX, offsetY);

			flashes[i].a(offsetX, offsetY);
		}

		// Both turrets share the tower position and base heading, and LaserTurret.fire reads both
		// values.
		leftTurret.setOrigin(getPosition());
		rightTurret.setOrigin(getPosition());
		leftTurret.setAngle(getHeading());
		rightTurret.setAngle(getHeading());

		defense.setVehicle(this);

		// A tower that enters with no charge gets the wrecked look at once.
		if(defense.getCharge() <= 0)
			resetVisuals();

		// Seeded here so setMoveSpeed reacts only to later flips.
		wasZoomedOut = getSlot().isZoomedOut();
		updateVisuals();
	}

	@Override
    protected void onReset()
    {
		super.onReset();

		shadeSprite.flash();
    }

    /**
     * Scales the beam's natural width and height by one fixed factor, then uses the same
     * half-extent pattern as createSprite.
     */
    private static LaserGun createBeam(int mode, int team)
    {
    	LaserGun result = new LaserGun(mode, team, 0.7f);

    	float width = result.Q() * 0.36585367f;
		float height = result.G() * 0.36585367f;
		float halfX;
		float halfY;

		result.d(width, height);
		halfX = width * 0.5f;
		halfY = height * 0.5f;
		result.c(-halfX, -halfY);
		result.b(halfX, halfY);

    	return result;
    }

    /**
     * Looks up the region by name in the shared atlas, then passes the sprite's negative and
     * positive half-extents.
     */
    private static SpriteImage createSprite(String name)
    {
    	TextureAtlas.AtlasRegion region;
    	SpriteImage result;
    	float halfX;
    	float halfY;

    	region = GameAssets.atlas.findRegion(name);
    	result = new SpriteImage(region);

    	halfX = result.Q() * 0.5f;
    	halfY = result.G() * 0.5f;
    	result.c(-halfX, -halfY);
		result.b(halfX, halfY);

    	return result;
    }
}
