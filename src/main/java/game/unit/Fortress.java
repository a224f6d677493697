/*
 * Draws and drives a fortress unit. It stacks emplacement, dual-turret, shade and glow sprites, a
 * charge label and a two-bar health stack, and runs them from a WeaponController and a Rotor
 * turret aimer. The rcv__ callbacks pass game events to the weapon controller and keep the red bar
 * or sprite visibility in step with them. Each update moves the aimer, turns the four turret
 * sprites to the aimed angle, ticks the weaponry and hands back the effects it drained. The
 * weaponry charge is also getSpeed and the red bar level, and when it runs out the priority fades
 * to zero. updateVisuals picks grey or plain sprites and runs again whenever lock, selection,
 * zoom, finishing or death changes.
 */
package game.unit;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import app.bitmap.Angle;
import app.bitmap.Position;
import app.control.GameAssets;
import app.control.GameEffect;
import app.command.Rotor;
import app.game.data.BuildingType;
import app.game.data.GunType;
import app.game.data.ProjectileType;
import app.effects.BarStack;
import app.effects.CountLabel;
import app.effects.FlashSprite;
import app.effects.FlashingSprite;
import app.widget.SpriteImage;

import java.util.List;

public class Fortress extends Fixture implements Upgradable {
    /**
     * Passed to onLevelChanged in the constructor.
     */
    public static final int FORTRESS_SIZE = BuildingType.fortress.size;
    private FlashSprite bodyShade;
    private SpriteImage greyEmplacement;
    private SpriteImage redBluePlainEmplacement;
    private FlashSprite dualturretShade;
    private SpriteImage dualturretColored;
    private SpriteImage dualturretPlain;
    private FlashingSprite emplacementGlow;
    private FlashingSprite dualturretGlow;
    private CountLabel chargeEffect;
    private final BarStack healthBar;
    private final WeaponController weaponry;
    private final Rotor targeter;
    /**
     * Kept so that setHighlighted rescales only when the value changes, and so that update can
     * pass the highlight on to new effects.
     */
    private boolean highlighted = false;
    /**
     * Radar lock flag, which starts from the constructor's selected argument. It turns on the
     * glows and is cleared by showWreck.
     */
    private boolean locked;
    /**
     * Last zoomed-out state of the slot that this unit has seen. onEnter sets it, and setMoveSpeed
     * compares against it to find flips.
     */
    private boolean wasZoomedOut;

    /**
     * A level of 0 picks red sprites and any other level picks blue ones. cost seeds both the red
     * bar and the weapon charge, and a positive cost gives priority 300. The four turret values
     * seed the Rotor, with Angle.ZERO as its fourth argument.
     */
    public Fortress(String baseName, int level, float cost, float percent, float speed,
                    boolean selected, int[] gunSetup, float turret0,
                    Angle turret1, int turret2, boolean turret3) {
        super(baseName);
        this.setLevel(level);

        this.setName("Fortress");
        targeter = new Rotor(turret0, turret1, turret2, Angle.ZERO, turret3);

        TextureAtlas atlas = GameAssets.atlas;
        passiveEffects.addActor(bodyShade = new FlashSprite(atlas.b("emplacement-shade")));
        passiveEffects.addActor(dualturretShade = new FlashSprite(atlas.b("dualturret-shade")));
        passiveEffects.addActor(emplacementGlow = new FlashingSprite(atlas.b("emplacement-glow1"),
                atlas.b("emplacement-glow2"), atlas.b("emplacement-glow3")));
        passiveEffects.addActor(dualturretGlow = new FlashingSprite(atlas.b("dualturret-glow1"),
                atlas.b("dualturret-glow2"), atlas.b("dualturret-glow3")));
        passiveEffects.addActor(greyEmplacement = createSprite("emplacement-grey"));
        passiveEffects.addActor(redBluePlainEmplacement = createSprite(level == 0 ? "emplacement-red-plain" : "emplacement-blue-plain"));
        passiveEffects.addActor(chargeEffect = new CountLabel(percent));
        debuffEffects.addActor(dualturretColored = createSprite(level == 0 ? "dualturret-red" : "dualturret-blue"));
        debuffEffects.addActor(dualturretPlain = createSprite(level == 0 ? "dualturret-red-plain" : "dualturret-blue-plain"));
        healthBar = new BarStack();
        // The red fill of 240 matches the weaponry max charge set below. The maroon fill of 8
        // matches the reload cap used in update.
        healthBar.setRedFill(240f);
        healthBar.setMaroonFill(8f);
        healthBar.setRedLevel(cost);
        healthBar.setMaroonLevel(speed);
        // Centres the bar horizontally over the unit, 30 units above it.
        healthBar.setPosition(-healthBar.getWidth() / 2, 30f);
        // The maroon reload bar shows only once the charge label is empty.
        healthBar.setMaroonVisible(chargeEffect.isEmpty());
        buffEffects.addActor(healthBar);

        weaponry = new WeaponController(false);
        weaponry.setMaxCharge(240f);
        weaponry.setResistance(0.75f);
        weaponry.setCharge(cost);
        weaponry.setGunCounts(gunSetup);

        locked = selected;
        onLevelChanged(FORTRESS_SIZE);
        setEnabled(false);
        this.setPriority(cost > 0 ? 300 : 0);
    }

    /**
     * For a 64x32 region this gives position (-32,-16) and origin (32,16), so rotate and scale act
     * about the centre.
     */
    private static SpriteImage createSprite(String regionName) {
        TextureAtlas.b_2 region = GameAssets.atlas.b(regionName);
        SpriteImage sprite = new SpriteImage(region);
        float width = sprite.getWidth();
        float height = sprite.getHeight();
        float left = width / 2;
        float top = height / 2;
        // centre the sprite on its origin
        sprite.setPosition(-left, -top);
        sprite.setOrigin(left, top);
        return sprite;
    }

    /**
     * rcv__be_killed and onEnter call this. It does not refresh visibility itself, so both callers
     * run updateVisuals afterwards, and clearing locked there hides both glows.
     */
    private void showWreck() {
        this.setDelay(0);
        this.getLevel();
        // Dims each sprite to half grey at 70% alpha and moves it to auraEffects, so the wreck
        // keeps showing after the unit is down.
        greyEmplacement.setColor(0.5f, 0.5f, 0.5f, 0.7f);
        redBluePlainEmplacement.setColor(0.5f, 0.5f, 0.5f, 0.7f);
        auraEffects.addActor(greyEmplacement);
        auraEffects.addActor(redBluePlainEmplacement);
        dualturretColored.setColor(0.5f, 0.5f, 0.5f, 0.7f);
        dualturretPlain.setColor(0.5f, 0.5f, 0.5f, 0.7f);
        auraEffects.addActor(dualturretColored);
        auraEffects.addActor(dualturretPlain);
        healthBar.setVisible(false);
        chargeEffect.setVisible(false);
        locked = false;
    }

    /**
     * Exactly one of the grey and plain emplacement sprites is visible. The turret sprites and the
     * turret shade also need an empty charge label.
     */
    private void updateVisuals() {
        // The grey look applies only while not zoomed out and either targeted or grayed out in the
        // slot view. Otherwise the coloured plain sprites show.
        if (!wasZoomedOut && (this.isTargeted() || this.getSlot().getLeader().isNumbered)) {
            greyEmplacement.setVisible(true);
            dualturretColored.setVisible(chargeEffect.isEmpty());
            redBluePlainEmplacement.setVisible(false);
            dualturretPlain.setVisible(false);
            healthBar.setMode(2);
        } else {
            greyEmplacement.setVisible(false);
            dualturretColored.setVisible(false);
            redBluePlainEmplacement.setVisible(true);
            dualturretPlain.setVisible(chargeEffect.isEmpty());
            healthBar.setMode(3);
        }

        dualturretGlow.setVisible(locked && chargeEffect.isEmpty());
        dualturretShade.setVisible(chargeEffect.isEmpty());
        emplacementGlow.setVisible(locked);
    }

    @Override
    public List<GameEffect> update(float alpha) {
        List<GameEffect> result = super.update(alpha);
        // A negative target id means there is no target, so rotate gets a null position.
        int targetIndex = targeter.getTargetId();
        Position targetPos = targetIndex < 0 ? null : this.getSlot().getSlotAt(targetIndex);
        targeter.rotate(alpha, this.getPosition(), this.getHeading(), targetPos);

        // The rotor centre is relative to the hull. A centre of 30° on a heading of 90° gives
        // turret sprites at 120°.
        Angle turretAngle = targeter.getCenter().plus(this.getHeading());
        dualturretColored.setRotation(turretAngle.degrees);
        dualturretPlain.setRotation(turretAngle.degrees);
        dualturretShade.setRotation(turretAngle.degrees);
        dualturretGlow.setRotation(turretAngle.degrees);

        weaponry.update(alpha);
        // Mirrors the charge after the tick, so the red bar follows damage and regen each frame.
        healthBar.setRedLevel(weaponry.getCharge());

        if (weaponry.getCharge() <= 0) {
            // fade the priority out during the cooldown after the charge runs out
            float cooldown = weaponry.getCooldownTimer();
            // A cooldown of 0.5 gives priority 300*(1-0.25)=225. At 2 or more the priority is 0
            // and the unit is deselected.
            if (cooldown >= 2) {
                this.setPriority(0);
                this.setSelected(false);
            } else {
                this.setPriority(300 * (1 - cooldown / 2));
            }
        }

        if (weaponry.getCharge() > 0) {
            chargeEffect.decrease(alpha);
        }

        if (weaponry.getCharge() > 0) {
            float reload = healthBar.getMaroonValue();

            // Refills the reload bar by alpha up to 8. With reload 7.5 and alpha 1 it becomes 8.
            // rcv__gun_fire resets it to 0.
            if (reload < 8) {
                float newReload = Math.min(8, reload + alpha);
                healthBar.setMaroonLevel(newReload);
            }
        }

        Position recoil = weaponry.getRecoilOffset();
        // With no recoil offset, the layers are not moved here.
        if (recoil != null) {
            Position newPos = this.getPosition().plus(recoil);
            debuffEffects.setPosition(newPos.floatX, newPos.floatY);
            passiveEffects.setPosition(newPos.floatX, newPos.floatY);
        }

        GameEffect[] newEffects = weaponry.drainWeapons();
        // Any Upgradable effect inherits the highlight, so new shots match the enlarged unit.
        for (GameEffect e : newEffects) {
            if (highlighted && e instanceof Upgradable) {
                ((Upgradable) e).setHighlighted(true);
            }
            result.add(e);
        }
        return result;
    }

    @Override
    public void setHighlighted(boolean value) {
        if (highlighted != value) {
            float scale = (highlighted = value) ? 2 : 1;

            bodyShade.setScale(scale);
            dualturretShade.setScale(scale);
            emplacementGlow.setScale(scale);
            dualturretGlow.setScale(scale);
            greyEmplacement.setScale(scale);
            redBluePlainEmplacement.setScale(scale);
            dualturretColored.setScale(scale);
            dualturretPlain.setScale(scale);

            chargeEffect.setHighlighted(highlighted);
            healthBar.setVisible(getSpeed() > 0 && !highlighted);
        }
    }

    // region: visual callbacks

    public void rcv__gun_fire(String shotName, int weaponId, Position dest, float fireDuration) {
        // Emptying the maroon bar starts the reload refill in update.
        healthBar.setMaroonLevel(0);
        weaponry.fireAtPoint(ProjectileType.fromName(shotName), weaponId, dest, fireDuration);
    }

    public void rcv__hit_is_intercepted(int missleIndex) {
        weaponry.stopEffects(missleIndex);
    }

    public void rcv__hit_to_be_intercepted(Position[] turretPositions, int weaponId, float targetTime, Position source) {
        weaponry.fireLaser(turretPositions, weaponId, targetTime, source);
    }

    public void rcv__hurt_by_jet_gun(int mode, String gunTypeName, int weaponId, int slot, float damage) {
        weaponry.fire(mode, GunType.fromName(gunTypeName), weaponId, slot, damage);
    }

    /**
     * The parameter shadows the field, so the assignment uses this.locked.
     */
    public void rcv__locked_by_radar(boolean locked) {
        this.locked = locked;
        updateVisuals();
    }

    /**
     * Takes the same turret values as the constructor, again with Angle.ZERO fourth.
     */
    public void rcv__sync_turret(float turret0, Angle turret1, int turret2, boolean turret3) {
        targeter.reset(turret0, turret1, turret2, Angle.ZERO, turret3);
    }

    public void rcv__set_jet_gun_count(String gunTypeName, int val) {
        weaponry.setGunCount(GunType.fromName(gunTypeName), val);
    }

    public void rcv__sr_missile_attack_me(int weaponId, Position source, Position dest) {
        weaponry.addMissile(weaponId, source, dest);
    }

    public void rcv__sr_missile_miss_me(int missileId) {
        weaponry.stopMissile(missileId);
    }

    public void rcv__be_shooted(String shotName, float power, int weaponId, Position source, Position dest, float finishTime) {
        weaponry.fireProjectile(ProjectileType.fromName(shotName), power, weaponId, source, dest, finishTime);
        // Syncs the bar at once instead of waiting for the next update.
        healthBar.setRedLevel(weaponry.getCharge());
    }

    public void rcv__be_bombed(int weaponId, float[] signs) {
        weaponry.explode(weaponId, signs);
        healthBar.setRedLevel(weaponry.getCharge());
    }

    public void rcv__finish_building() {
        // Changes the label state that decides turret sprite visibility, so updateVisuals follows.
        chargeEffect.setValue(0);
        healthBar.setMaroonVisible(true);
        updateVisuals();
        this.notifyHost();
    }

    public void rcv__be_killed() {
        // Order matters here. Recoil is cleared and the bar synced before showWreck moves the
        // sprites to the wreck layer, and updateVisuals runs last on the final state.
        weaponry.clearRecoil();
        healthBar.setRedLevel(weaponry.getCharge());
        showWreck();
        updateVisuals();
        this.notifyHost();
    }

    // endregion

    @Override
    protected void setMoveSpeed(float value) {
        super.setMoveSpeed(value);
        // Values below 1, and NaN, scale the label by sqrt(1/value), so 0.25 gives 2. Values of 1
        // or more keep scale 1.
        chargeEffect.setScale(!(value >= 1) ? (float) Math.sqrt(1 / value) : 1);
        // Visuals refresh only when the slot's zoomed-out state actually flips, and wasZoomedOut is
        // toggled to follow it.
        if (wasZoomedOut != this.getSlot().isZoomedOut()) {
            wasZoomedOut = !wasZoomedOut;
            updateVisuals();
        }
    }

    @Override
    protected void onSelectedChanged(boolean value) {
        super.onSelectedChanged(value);
        updateVisuals();
    }

    @Override
    protected void onReset() {
        super.onReset();
        bodyShade.flash();

        // The turret shade flashes only when the label is empty, which matches when updateVisuals
        // shows it.
        if (chargeEffect.isEmpty()) {
            dualturretShade.flash();
        }
    }

    @Override
    protected void onEnter() {
        super.onEnter();
        // NPCs get a delay of 0 and other units get 21.
        this.setDelay(this.isNpc() ? 0 : 21);
        weaponry.setVehicle(this);

        // A unit that enters with no charge is shown as a wreck straight away.
        if (weaponry.getCharge() <= 0) {
            showWreck();
        }

        // The zoomed-out state is captured here, so setMoveSpeed reacts only to later changes.
        wasZoomedOut = this.getSlot().isZoomedOut();
        updateVisuals();
    }

    @Override
    public float getSpeed() {
        return weaponry.getCharge();
    }
}
