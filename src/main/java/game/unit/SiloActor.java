/*
 * Draws a fixed launcher as a layered set of sprites and meters, and hands its combat state to a
 * WeaponController. The constructor sets up the sprites and seeds the controller with the starting
 * charge, a maximum charge of 48 and a resistance of 0.65. onEnter binds the controller to this
 * actor and picks the first set of sprites to show. Each update advances the controller and
 * mirrors its charge into the health bar; once the charge is gone it fades the priority, and it
 * also applies the recoil offset and collects the effects the controller produced. The rcv__
 * methods forward incoming events to the controller or to the visual state, and updateVisuals
 * chooses the body sprites from zoom, targeting, radar lock and the shield meter.
 */
package game.unit;

import app.bitmap.Position;
import app.control.GameEffect;
import app.control.GameAssets;
import app.game.data.BuildingType;
import app.game.data.GunType;
import app.game.data.ProjectileType;
import app.effects.BarStack;
import app.effects.CountLabel;
import app.effects.FlashSprite;
import app.effects.FlashingSprite;
import app.effects.RevenueText;
import app.widget.SpriteImage;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.List;

public class SiloActor extends Fixture implements Upgradable {
    public final static int LAUNCHER_SIZE = BuildingType.launcher.size;
    private FlashSprite shade;
    private FlashingSprite glow;
    private SpriteImage greyBody, vBody, plainBody;
    private CountLabel shieldMeter;
    private SpriteImage siloBody, siloAux, siloV, siloPlain;
    private CountLabel reloadMeter;
    /**
     * Owns the charge and every projectile and laser effect; getSpeed reports its charge, so the
     * charge also gates health bar visibility.
     */
    private final WeaponController defense;
    private boolean locked;
    /**
     * True while the slot is zoomed out, which updateVisuals treats as the building state.
     */
    private boolean wasZoomedOut;
    private final BarStack healthBar;
    private boolean highlighted = false;

    public SiloActor(String alias, int team, float charge, float shield, float reload, boolean locked, int[] guns) {
        super(alias);
        setLevel(team);
        setName("Launcher");
        this.shade = new FlashSprite(loadRegion("silobase-shade"));
        passiveEffects.b(shade);
        this.glow = new FlashingSprite(
                loadRegion("silobase-glow1"),
                loadRegion("silobase-glow2"),
                loadRegion("silobase-glow3")
        );
        passiveEffects.b(glow);
        this.greyBody = createSprite("silobase-grey");
        passiveEffects.b(greyBody);
        this.vBody = createSprite(team == 0 ? "silobase-red-v" : "silobase-blue-v");
        passiveEffects.b(vBody);
        this.plainBody = createSprite(team == 0 ? "silobase-red-plain" : "silobase-blue-plain");
        passiveEffects.b(plainBody);
        this.shieldMeter = new CountLabel(shield);
        passiveEffects.b(shieldMeter);
        this.siloBody = createSprite(team == 0 ? "silo-red" : "silo-blue");
        // The main silo sprite is darkened to 20% grey, and siloAux is the same texture shifted by
        // (-0.7, 2).
        siloBody.setColor(0.2f, 0.2f, 0.2f, 1f);
        debuffEffects.b(siloBody);
        this.siloAux = createSprite(team == 0 ? "silo-red" : "silo-blue");
        siloAux.moveBy(-0.7f, 2f);
        debuffEffects.b(siloAux);
        this.siloV = createSprite(team == 0 ? "silo-red-v" : "silo-blue-v");
        debuffEffects.b(siloV);
        this.siloPlain = createSprite(team == 0 ? "silo-red-plain" : "silo-blue-plain");
        debuffEffects.b(siloPlain);
        // The meter shows time left out of the 12-second reload that rcv__launch_succeed restarts,
        // for example reload 5 shows 7, and it never goes below zero.
        this.reloadMeter = new CountLabel(12f - reload);
        reloadMeter.setClampToZero(true);
        debuffEffects.b(reloadMeter);
        healthBar = new BarStack();
        healthBar.setMaroonVisible(false);
        // The same 48 sets the bar's full red fill and the controller's maximum, so the two scales
        // agree.
        final int MAX_CHARGE = 48;
        healthBar.setRedFill(MAX_CHARGE);
        final float FRACTION = 0.65f;
        healthBar.setRedLevel(charge);
        healthBar.c(-healthBar.Q() / 2, 26);
        buffEffects.b(healthBar);
        defense = new WeaponController(false);
        defense.setMaxCharge(MAX_CHARGE);
        defense.setResistance(FRACTION);
        defense.setCharge(charge);
        defense.setGunCounts(guns);
        this.locked = locked;
        onLevelChanged(LAUNCHER_SIZE);
        setEnabled(false);
        // A starting priority of 300 matches MAX_PRIORITY in update, and the fade there brings it
        // down to 0.
        setPriority(0 < charge ? 300f : 0);
    }

    /**
     * States are checked in order: zoomed out means BUILDING, otherwise RUINED when the launcher
     * is untargeted and the leader is not numbered, otherwise NORMAL. Within each state the shield
     * meter picks the shielded or the bare sprite, so exactly one body sprite is shown, with
     * siloAux paired with siloBody.
     */
    private void updateVisuals() {
        final int
                NORMAL = 0, RUINED = 1, BUILDING = 2;
        int state;
        boolean isBuilding = wasZoomedOut;
        if (isBuilding) {
            state = BUILDING;
        } else {
            boolean isInactive = !isTargeted() && !getSlot().getLeader().isNumbered;
            state = isInactive ? RUINED : NORMAL;
        }
        boolean isNormal = NORMAL == state;
        boolean hasShield = !shieldMeter.isEmpty();
        greyBody.setVisible(isNormal && hasShield);
        siloBody.setVisible(isNormal && !hasShield);
        siloAux.setVisible(isNormal && !hasShield);
        boolean isRuined = RUINED == state;
        vBody.setVisible(isRuined && hasShield);
        siloV.setVisible(isRuined && !hasShield);
        plainBody.setVisible(isBuilding && hasShield);
        siloPlain.setVisible(isBuilding && !hasShield);
        // 3 while building, 2 otherwise
        healthBar.setMode(isBuilding ? 3 : 2);
        glow.setVisible(locked);
    }

    /**
     * Used on death and when the launcher enters with no charge: the launcher turns to half grey
     * at 70% alpha, its bar and meters are hidden and the radar lock is cleared.
     */
    private void resetVisuals() {
        setDelay(0);
        greyBody.setColor(0.5f, 0.5f, 0.5f, 0.7f);
        vBody.setColor(0.5f, 0.5f, 0.5f, 0.7f);
        plainBody.setColor(0.5f, 0.5f, 0.5f, 0.7f);
        auraEffects.b(greyBody);
        auraEffects.b(vBody);
        auraEffects.b(plainBody);
        siloBody.setColor(0.5f, 0.5f, 0.5f, 0.7f);
        siloV.setColor(0.5f, 0.5f, 0.5f, 0.7f);
        siloPlain.setColor(0.5f, 0.5f, 0.5f, 0.7f);
        auraEffects.b(siloBody);
        debuffEffects.c(siloAux);
        auraEffects.b(siloV);
        auraEffects.b(siloPlain);
        healthBar.setVisible(false);
        shieldMeter.setVisible(false);
        reloadMeter.setVisible(false);
        locked = false;
    }

    private static SpriteImage createSprite(String name) {
        TextureAtlas.AtlasRegion r = GameAssets.atlas.findRegion(name);
        SpriteImage image = new SpriteImage(r);
        float w = image.Q(), h = image.G();
        float offsetX = w / 2, offsetY = h / 2;
        image.c(-offsetX, -offsetY);
        image.b(offsetX, offsetY);
        return image;
    }

    private static TextureRegion loadRegion(String name) {
        return GameAssets.atlas.findRegion(name);
    }

    /**
     * The controller is advanced first, so the charge, cooldown, recoil and drained effects read
     * below all reflect this frame.
     */
    @Override
    public List<GameEffect> update(float delta) {
        List<GameEffect> effects = super.update(delta);
        defense.update(delta);

        healthBar.setRedLevel(defense.getCharge());
        // With no charge, priority falls linearly from 300 to 0 over 2 seconds of cooldown, for
        // example 0.5 s gives (1 - 0.25) * 300 = 225; at 2 s or more it is zero and the launcher
        // is deselected.
        if (0 >= defense.getCharge()) {
            float fade = defense.getCooldownTimer();
            final float DURATION = 2, MAX_PRIORITY = 300;
            if (DURATION <= fade) {
                setPriority(0);
                setSelected(false);
            } else {
                float p = (1 - fade / DURATION) * MAX_PRIORITY;
                setPriority(p);
            }
        }

        // Both meters count down only while the launcher still has charge.
        if (0 < defense.getCharge()) {
            shieldMeter.decrease(delta);
            reloadMeter.decrease(delta);
        }

        // A null offset means no recoil; otherwise the actor position plus the offset is given to
        // both sprite groups.
        Position recoil = defense.getRecoilOffset();
        if (null != recoil) {
            Position finalPosition = getPosition().plus(recoil);
            float x = finalPosition.floatX, y = finalPosition.floatY;
            debuffEffects.c(x, y);
            passiveEffects.c(x, y);
        } // end if

        // Effects the controller queued are handed to the caller, and any Upgradable one inherits
        // the current highlight.
        GameEffect[] projectiles = defense.drainWeapons();
        for (GameEffect e : projectiles) {
            if (highlighted) {
                if (e instanceof Upgradable) {
                    ((Upgradable) e).setHighlighted(true);
                }
            }
            effects.add(e);
        }
        return effects;
    }

    @Override
    public void setHighlighted(boolean value) {
        if (highlighted != value) {
            highlighted = value;
            int factor = 1;
            if (highlighted) {
                factor = 2;
            }
            shade.setScale(factor);
            glow.setScale(factor);
            greyBody.setScale(factor);
            vBody.setScale(factor);
            plainBody.setScale(factor);
            siloBody.setScale(factor);
            siloAux.setScale(factor);
            siloV.setScale(factor);
            siloPlain.setScale(factor);
            shieldMeter.setHighlighted(highlighted);
            reloadMeter.setHighlighted(highlighted);
            boolean showBar = 0 < getSpeed() && !highlighted;
            healthBar.setVisible(showBar);
        }
    }

    @Override
    protected void setMoveSpeed(float s) {
        super.setMoveSpeed(s);
        float graphScale;
        if (1 <= s) {
            graphScale = 1f;
        } else {
            graphScale = (float) Math.sqrt(1f / s);
        }
        shieldMeter.setScale(graphScale);
        reloadMeter.setScale(graphScale);
        // wasZoomedOut mirrors the slot's zoomed-out flag, and visuals refresh only when it flips.
        if (wasZoomedOut != getSlot().isZoomedOut()) {
            wasZoomedOut = !wasZoomedOut;
            updateVisuals();
        }
    }

    @Override
    protected void onSelectedChanged(boolean selected) {
        super.onSelectedChanged(selected);
        updateVisuals();
    }

    @Override
    public float getSpeed() {
        return defense.getCharge();
    }

    /**
     * The bar is resynced right away, so it does not wait for the next update.
     */
    public void rcv__be_bombed(int id, float[] data) {
        defense.explode(id, data);
        healthBar.setRedLevel(defense.getCharge());
    }

    /**
     * Recoil is cleared and the launcher dimmed before updateVisuals runs, and the host is
     * notified last.
     */
    public void rcv__be_killed() {
        defense.clearRecoil();
        healthBar.setRedLevel(defense.getCharge());
        resetVisuals();
        updateVisuals();
        notifyHost();
    }

    public void rcv__be_shooted(String name, float power, int weaponId, Position source, Position dest, float finishTime) {
        ProjectileType t = ProjectileType.fromName(name);
        defense.fireProjectile(t, power, weaponId, source, dest, finishTime);
        healthBar.setRedLevel(defense.getCharge());
    }

    public void rcv__bomb_result(int id, int[] data) {
        defense.applyExplosion(id, data);
    }

    /**
     * Emptying the shield meter makes updateVisuals switch to the unshielded body sprites.
     */
    public void rcv__finish_building() {
        shieldMeter.setValue(0);
        updateVisuals();
        notifyHost();
    }

    public void rcv__hit_is_intercepted(int id) {
        defense.stopEffects(id);
    }

    public void rcv__hit_to_be_intercepted(Position[] turretPositions, int weaponId, float targetTime, Position source) {
        defense.fireLaser(turretPositions, weaponId, targetTime, source);
    }

    public void rcv__hurt_by_jet_gun(int mode, String gunTypeName, int weaponId, int slot, float damage) {
        GunType gun = GunType.fromName(gunTypeName);
        defense.fire(mode, gun, weaponId, slot, damage);
    }

    /**
     * Restarts the 12-second reload display and hands the controller a RevenueText 20 units up in
     * y from the launcher; that text comes back out through drainWeapons in update.
     */
    public void rcv__launch_succeed() {
        final float DELAY = 12;
        reloadMeter.setValue(DELAY);
        int offset = 20;
        Position pos = getPosition().plus(new Position(0, offset));
        RevenueText p = new RevenueText(pos, 0);
        defense.addWeapon(p);
    }

    /**
     * Sends a Reminder event with a fixed text; rcv__missile_unaffordable does the same with its
     * own text.
     */
    public void rcv__leader_disturbed() {
        sendEvent("Reminder", "遭受干扰");
    }

    public void rcv__locked_by_radar(boolean value) {
        locked = value;
        updateVisuals();
    }

    public void rcv__missile_unaffordable() {
        sendEvent("Reminder", "余额不足0");
    }

    public void rcv__set_jet_gun_count(String name, int count) {
        GunType gun = GunType.fromName(name);
        defense.setGunCount(gun, count);
    }

    public void rcv__sr_missile_attack_me(int id, Position start, Position end) {
        defense.addMissile(id, start, end);
    }

    public void rcv__sr_missile_miss_me(int id) {
        defense.stopMissile(id);
    }

    /**
     * The controller must be bound to this actor before any update, and an uncharged launcher
     * starts in its dimmed look.
     */
    @Override
    protected void onEnter() {
        super.onEnter();
        final float DELAY = 21;
        setDelay(DELAY);
        defense.setVehicle(this);
        if (0 >= defense.getCharge()) {
            resetVisuals();
        }
        // Sync wasZoomedOut with the slot before the first updateVisuals so the right sprites show
        // on entry.
        wasZoomedOut = getSlot().isZoomedOut();
        updateVisuals();
    }

    @Override
    protected void onReset() {
        super.onReset();
        shade.flash();
    }
}
