/*
 * Draws and drives a stationary three-gun sentry post whose state arrives through rcv__ message
 * handlers. The constructor builds three turret rotors, layered body and gun sprites and a charge
 * bar, and hands charge and gun data to a WeaponController. onEnter places the guns and must run
 * before update, which reads the gun positions it fills. Each frame, update turns the turrets,
 * advances the weapons, tracks charge on the bar and in the priority, and returns the effects
 * produced; zoom, target, lock and highlight state decide which sprite layers show.
 */
package game.unit;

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
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import java.util.List;

public class SentryPost extends Fixture implements Highlightable {

  /**
   * Size taken from the building table and passed to onLevelChanged in the constructor.
   */
  public static final int SENTRY_POST_SIZE = BuildingType.sentryPost.size;

  /**
   * Last zoom state seen from the slot; seeded in onEnter and flipped in setMoveSpeed, so
   * updateSprites runs only on a change.
   */
  private boolean wasZoomedOut;

  /**
   * World positions of the three guns, filled in onEnter from the post position plus each gun
   * offset; entries are null until then.
   */
  private final Position[] gunPositions = new Position[3];
  private final Rotor[] turrets = new Rotor[3];

  private boolean highlighted = false;

  private FlashSprite bodyShade;
  private FlashSprite[] gunShades;
  private FlashingSprite bodyGlow;
  private FlashingSprite[] gunGlows;
  private SpriteImage greyBody;
  private SpriteImage plainBody;
  private CountLabel chargeEffect;
  private SpriteImage[] gunColored;
  private SpriteImage[] gunPlain;
  private final BarStack statusBar;
  private final WeaponController weapons;

  /**
   * Radar lock flag; drives the body and gun glows and is cleared by fadeOut.
   */
  private boolean locked;

  public SentryPost(String owner, int team, float charge, float value, boolean locked, int[] gunCounts, int[] gunSlots, float[] gunDelays,
      float turretSpeed, Angle turretDirection1, int turretTarget1, boolean turretSync1, Angle turretDirection2, int turretTarget2, boolean turretSync2,
      Angle turretDirection3, int turretTarget3, boolean turretSync3) {
    super(owner);
    setLevel(team);
    setName("SentryPost");
    // Each turret starts from its own direction, target id and sync flag, but all three share one
    // turn speed.
    turrets[0] = new Rotor(turretSpeed, turretDirection1, turretTarget1, Angle.ZERO, turretSync1);
    turrets[1] = new Rotor(turretSpeed, turretDirection2, turretTarget2, Angle.ZERO, turretSync2);
    turrets[2] = new Rotor(turretSpeed, turretDirection3, turretTarget3, Angle.ZERO, turretSync3);
    TextureAtlas atlas = GameAssets.atlas;
    bodyShade = new FlashSprite(atlas.findRegion("sentrypost-shade"));
    passiveEffects.addActor(bodyShade);
    gunShades = new FlashSprite[3];
    for (int i = 0; i < 3; i++) {
      gunShades[i] = new FlashSprite(atlas.findRegion("gun-shade"));
      passiveEffects.addActor(gunShades[i]);
    }
    bodyGlow = new FlashingSprite(atlas.findRegion("sentrypost-glow1"), atlas.findRegion("sentrypost-glow2"), atlas.findRegion("sentrypost-glow3"));
    passiveEffects.addActor(bodyGlow);
    gunGlows = new FlashingSprite[3];
    for (int i = 0; i < 3; i++) {
      gunGlows[i] = new FlashingSprite(atlas.findRegion("gun-glow1"), atlas.findRegion("gun-glow2"), atlas.findRegion("gun-glow3"));
      passiveEffects.addActor(gunGlows[i]);
    }
    greyBody = loadSprite("sentrypost-grey");
    passiveEffects.addActor(greyBody);
    plainBody = loadSprite(team == 0 ? "sentrypost-red-plain" : "sentrypost-blue-plain");
    passiveEffects.addActor(plainBody);
    chargeEffect = new CountLabel(value);
    passiveEffects.addActor(chargeEffect);
    gunColored = new SpriteImage[3];
    gunPlain = new SpriteImage[3];
    for (int i = 0; i < 3; i++) {
      gunColored[i] = loadSprite(team == 0 ? "gun-red" : "gun-blue");
      debuffEffects.addActor(gunColored[i]);
      gunPlain[i] = loadSprite(team == 0 ? "gun-red-plain" : "gun-blue-plain");
      debuffEffects.addActor(gunPlain[i]);
    }
    // The bar's red fill of 60 matches the weapon maximum charge set below; the bar is centered
    // horizontally at height 30.
    statusBar = new BarStack();
    statusBar.setMaroonVisible(false);
    statusBar.setRedFill(60f);
    statusBar.setRedLevel(charge);
    statusBar.setPosition(-statusBar.getWidth() / 2f, 30);
    buffEffects.addActor(statusBar);
    weapons = new WeaponController(false);
    weapons.setMaxCharge(60f);
    weapons.setResistance(0.65f);
    weapons.setCharge(charge);
    weapons.setGunCounts(gunCounts);
    // A negative slot skips queuing for that gun.
    if (gunSlots[0] >= 0) {
      weapons.queueFire(0x1, GunType.sentryGun1, gunSlots[0], turretTarget1, gunDelays[0]);
    }
    if (gunSlots[1] >= 0) {
      weapons.queueFire(0x1, GunType.sentryGun2, gunSlots[1], turretTarget2, gunDelays[1]);
    }
    if (gunSlots[2] >= 0) {
      weapons.queueFire(0x1, GunType.sentryGun3, gunSlots[2], turretTarget3, gunDelays[2]);
    }
    this.locked = locked;
    onLevelChanged(SENTRY_POST_SIZE);
    setEnabled(false);
    // A charged post starts at priority 300; an uncharged one starts at 0, the value update also
    // settles on once the cooldown passes.
    setPriority(charge > 0 ? 300 : 0);
  }

  private void updateSprites() {
    // Team colors show only while not zoomed out and either targeted or enabled by the slot
    // setting.
    boolean colored = !wasZoomedOut && (isTargeted() || getSlot().getLeader().isNumbered);
    if (colored) {
      for (int i = 0; i < 3; i++) {
        gunGlows[i].setVisible(locked && chargeEffect.isEmpty());
      }
      greyBody.setVisible(true);
      for (int i = 0; i < 3; i++) {
        gunColored[i].setVisible(chargeEffect.isEmpty());
      }
      plainBody.setVisible(false);
      for (int i = 0; i < 3; i++) {
        gunPlain[i].setVisible(false);
      }
      statusBar.setMode(2);
    } else {
      greyBody.setVisible(false);
      for (int i = 0; i < 3; i++) {
        gunColored[i].setVisible(false);
      }
      for (int i = 0; i < 3; i++) {
        gunGlows[i].setVisible(locked && chargeEffect.isEmpty());
      }
      plainBody.setVisible(true);
      for (int i = 0; i < 3; i++) {
        gunPlain[i].setVisible(chargeEffect.isEmpty());
      }
      statusBar.setMode(3);
    }
    // This loop runs after either branch, so its settings are the ones that stand: glows need a
    // lock and an empty charge label, and shades need only the empty label.
    for (int i = 0; i < 3; i++) {
      gunGlows[i].setVisible(locked && chargeEffect.isEmpty());
      gunShades[i].setVisible(chargeEffect.isEmpty());
    }
    bodyGlow.setVisible(locked);
  }

  /**
   * Greys the bodies and guns to 0.5 brightness and 0.7 alpha, moves them to the aura layer, hides
   * the bar and drops the lock.
   */
  private void fadeOut() {
    setDelay(0);
    getLevel();
    greyBody.setColor(0.5f, 0.5f, 0.5f, 0.7f);
    plainBody.setColor(0.5f, 0.5f, 0.5f, 0.7f);
    auraEffects.addActor(greyBody);
    auraEffects.addActor(plainBody);
    for (int i = 0; i < 3; i++) {
      gunColored[i].setColor(0.5f, 0.5f, 0.5f, 0.7f);
      gunPlain[i].setColor(0.5f, 0.5f, 0.5f, 0.7f);
      auraEffects.addActor(gunColored[i]);
      auraEffects.addActor(gunPlain[i]);
    }
    statusBar.setVisible(false);
    locked = false;
  }

  /**
   * Centers the image on its origin: a 40 by 20 region is placed at (-20, -10) with origin (20,
   * 10).
   */
  private static SpriteImage loadSprite(String name) {
    TextureAtlas.AtlasRegion region = GameAssets.atlas.findRegion(name);
    SpriteImage image = new SpriteImage(region);
    float width = image.getWidth();
    float height = image.getHeight();
    float dx = width / 2;
    float dy = height / 2;
    image.setPosition(-dx, -dy);
    image.setOrigin(dx, dy);
    return image;
  }

  @Override
  public List<GameEffect> update(float delta) {
    List<GameEffect> effects = super.update(delta);
    for (int i = 0; i < 3; i++) {
      // A negative target id means no target, and the rotor is given null.
      int num = turrets[i].getTargetId();
      Position relativeTarget = (num < 0 ? null : getSlot().getSlotAt(num));
      turrets[i].rotate(delta, gunPositions[i], getHeading(), relativeTarget);
      // Rotor angles are relative to the post, so the heading is added before the four gun sprites
      // are turned.
      Angle angle = turrets[i].getCenter().plus(getHeading());
      gunColored[i].setRotation(angle.degrees);
      gunPlain[i].setRotation(angle.degrees);
      gunShades[i].setRotation(angle.degrees);
      gunGlows[i].setRotation(angle.degrees);
    }
    weapons.update(delta);
    statusBar.setRedLevel(weapons.getCharge());
    // With no charge left, priority falls linearly with the cooldown timer: timer 0 gives 300, 1
    // gives 150, 1.5 gives 75, and from 2 on it is 0 and the post is deselected.
    if (weapons.getCharge() <= 0) {
      float timer = weapons.getCooldownTimer();
      if (timer >= 2) {
        setPriority(0);
        setSelected(false);
      } else {
        setPriority(300 * (1 - timer / 2));
      }
    }
    if (weapons.getCharge() > 0f) {
      chargeEffect.decrease(delta);
    }
    Position recoilOffset = weapons.getRecoilOffset();
    // A null offset leaves both layers where they are; otherwise they are drawn at the post
    // position shifted by the recoil.
    if (recoilOffset != null) {
      Position position = getPosition().plus(recoilOffset);
      debuffEffects.setPosition(position.floatX, position.floatY);
      passiveEffects.setPosition(position.floatX, position.floatY);
    }
    // Effects newly produced by the weapons are returned along with the base class's effects, and
    // are highlighted first when the post itself is highlighted.
    GameEffect[] moreWeapons = weapons.drainWeapons();
    for (GameEffect weapon : moreWeapons) {
      if (highlighted && weapon instanceof Highlightable) {
        ((Highlightable) weapon).setHighlighted(true);
      }
      effects.add(weapon);
    }
    return effects;
  }

  @Override
  public void setHighlighted(boolean highlighted) {
    // Returning on an unchanged value is needed because the gun moves below are relative; a
    // repeated call would push the guns out by a further offset.
    if (highlighted == this.highlighted) {
      return;
    }
    this.highlighted = highlighted;
    float scale = (this.highlighted ? 2 : 1);
    bodyShade.setScale(scale);
    bodyGlow.setScale(scale);
    greyBody.setScale(scale);
    plainBody.setScale(scale);
    Position gun_pos = new Position(10, 0);
    Angle gun_angles[] = {new Angle(90), new Angle(-150), new Angle(-30)};
    for (int i = 0; i < 3; i++) {
      gunShades[i].setScale(scale);
      gunGlows[i].setScale(scale);
      gunColored[i].setScale(scale);
      gunPlain[i].setScale(scale);
      Position position = gun_pos.convert(gun_angles[i]);
      float dx = position.floatX;
      float dy = position.floatY;
      // at double scale the guns sit one more offset away from the center
      if (!this.highlighted) {
        dx = -dx;
        dy = -dy;
      }
      gunShades[i].moveBy(dx, dy);
      gunGlows[i].moveBy(dx, dy);
      gunColored[i].moveBy(dx, dy);
      gunPlain[i].moveBy(dx, dy);
    }
    chargeEffect.setHighlighted(this.highlighted);
    // The bar shows only while charge remains, since getSpeed returns the charge, and only while
    // the post is not highlighted.
    statusBar.setVisible(getSpeed() > 0 && !this.highlighted);
  }

  @Override
  protected void setMoveSpeed(float moveSpeed) {
    super.setMoveSpeed(moveSpeed);
    // Below speed 1 the charge label scales by the inverse square root: 0.25 gives sqrt(4) = 2 and
    // 0.5 gives about 1.41, while a speed of zero gives an infinite scale.
    float scale = (moveSpeed >= 1.0 ? 1 : (float)Math.sqrt(1 / moveSpeed));
    chargeEffect.setScale(scale);
    // Sprites refresh only when the slot zoomed-out state actually flips.
    if (wasZoomedOut != getSlot().isZoomedOut()) {
      wasZoomedOut = !wasZoomedOut;
      updateSprites();
    }
  }

  @Override
  protected void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    bodyShade.setForceVisible(hidden);
    for (int i = 0; i < 3; i++) {
      gunShades[i].setForceVisible(hidden);
    }
  }

  @Override
  protected void onSelectedChanged(boolean selected) {
    super.onSelectedChanged(selected);
    updateSprites();
  }

  @Override
  public float getSpeed() {
    return weapons.getCharge();
  }

  /**
   * Each handler below is an incoming message that forwards to the weapons or a rotor, then
   * refreshes the bar or sprites where charge or lock can change.
   */
  public void rcv__be_bombed(int group, float[] args) {
    weapons.explode(group, args);
    statusBar.setRedLevel(weapons.getCharge());
  }

  /**
   * Order matters: fadeOut clears the lock before updateSprites, so the refreshed sprites show no
   * glow, and the host is told last.
   */
  public void rcv__be_killed() {
    weapons.clearRecoil();
    statusBar.setRedLevel(weapons.getCharge());
    fadeOut();
    updateSprites();
    notifyHost();
  }

  public void rcv__be_shooted(String gun_name, float power, int weaponId, Position source, Position dest, float finishTime) {
    // An unknown name throws from fromName before anything is fired or the bar is touched.
    ProjectileType projectile = ProjectileType.fromName(gun_name);
    weapons.fireProjectile(projectile, power, weaponId, source, dest, finishTime);
    statusBar.setRedLevel(weapons.getCharge());
  }

  public void rcv__finish_building() {
    // The label is zeroed before updateSprites, whose gun and shade visibility depends on whether
    // that label is empty.
    chargeEffect.setValue(0);
    updateSprites();
    notifyHost();
  }

  public void rcv__hit_is_intercepted(int group) {
    weapons.stopEffects(group);
  }

  public void rcv__hit_to_be_intercepted(Position[] turretPositions, int weaponId, float targetTime, Position source) {
    weapons.fireLaser(turretPositions, weaponId, targetTime, source);
  }

  /**
   * Fires at once, whereas rcv__jet_gun_fire below only queues; both throw on an unknown gun name.
   */
  public void rcv__hurt_by_jet_gun(int mode, String gunTypeName, int weaponId, int slot, float damage) {
    GunType gunType = GunType.fromName(gunTypeName);
    weapons.fire(mode, gunType, weaponId, slot, damage);
  }

  public void rcv__jet_gun_fire(int mode, String gunTypeName, int weaponId, int slot, float damage) {
    GunType gunType = GunType.fromName(gunTypeName);
    weapons.queueFire(mode, gunType, weaponId, slot, damage);
  }

  public void rcv__locked_by_radar(boolean locked) {
    this.locked = locked;
    updateSprites();
  }

  public void rcv__set_jet_gun_count(String gun_name, int count) {
    GunType gunType = GunType.fromName(gun_name);
    weapons.setGunCount(gunType, count);
  }

  public void rcv__sr_missile_attack_me(int seeker_index, Position start_pos, Position end_pos) {
    weapons.addMissile(seeker_index, start_pos, end_pos);
  }

  public void rcv__sr_missile_miss_me(int seeker_index) {
    weapons.stopMissile(seeker_index);
  }

  public void rcv__sync_turret(float turn_speed, Angle direction, int enemy_unit_id, boolean ccw, int turret_index) {
    // turret_index must be 0 to 2; the ccw flag goes into the rotor's last argument, which the
    // constructor fills with the sync flag.
    turrets[turret_index].reset(turn_speed, direction, enemy_unit_id, Angle.ZERO, ccw);
  }

  @Override
  protected void onEnter() {
    super.onEnter();
    // Non-NPC posts get a delay of 21; NPC posts get none.
    setDelay(isNpc() ? 0 : 21);
    weapons.setVehicle(this);
    if (weapons.getCharge() <= 0) {
      fadeOut();
    }
    // Uses the same offset and angles as the sentry gun origins in GunType; each gun sprite moves
    // by its offset from its centered loadSprite placement, and its world position is the post
    // position plus that offset.
    Position gun_pos = new Position(10, 0);
    Angle gun_angles[] = {new Angle(90), new Angle(-150), new Angle(-30)};
    Position pos = getPosition();
    for (int i = 0; i < 3; i++) {
      Position position = gun_pos.convert(gun_angles[i]);
      gunPositions[i] = pos.plus(position);
      float dx = position.floatX;
      float dy = position.floatY;
      gunShades[i].moveBy(dx, dy);
      gunGlows[i].moveBy(dx, dy);
      gunColored[i].moveBy(dx, dy);
      gunPlain[i].moveBy(dx, dy);
    }
    wasZoomedOut = getSlot().isZoomedOut();
    updateSprites();
  }

  @Override
  protected void onReset() {
    super.onReset();
    bodyShade.flash();
    // The body shade always flashes, while the gun shades flash only when the charge label is
    // empty, matching when updateSprites shows them.
    if (chargeEffect.isEmpty()) {
      for (int i = 0; i < 3; i++) {
        gunShades[i].flash();
      }
    }
  }

}
