/*
 * Holds the fixed stats of each projectile kind: hit points, maximum range, damage, mass, scale,
 * front and rear point offsets, and the flags guided, targetsGround and targetsAir. Callers look a
 * kind up with fromName, which compares names ignoring case and throws IllegalArgumentException on
 * no match; SentryPost does this for every incoming shot.
 */
package app.game.data;

import app.bitmap.Position;

public enum ProjectileType {

  /**
   * Arguments run name, health, maxRange, damage, mass, scale, front points, rear points, guided,
   * targetsGround, targetsAir; for tank that gives hitPoints 1500, maxRange 600, damage 3, mass
   * 0.9 and scale 1.
   */
  tank("Tank", 1500, 600, 3, 0.9f, 1f, new Position[]{new Position(26, 0)}, new Position[]{new Position(-5, 0)}, false, true, true),
  tankBlank("TankBlank", 1500, 600, 3, 0.2f, 1f, new Position[]{new Position(26, 0)}, new Position[]{new Position(-5, 0)}, false, true, true),
  railgun("Railgun", 2000, 1000, 4, 1.1f, 1.5f, new Position[]{new Position(26, 0)}, new Position[]{new Position(-5, 0)}, false, true, true),
  teslaStorm("TeslaStorm", 1500, 600, 5, 1.1f, 1.5f, new Position[]{new Position(0, 0)}, new Position[]{new Position(-5, 0)}, false, false, true),
  flashbang("Flashbang", 400, 600, 5, 1.1f, 1.5f, new Position[]{}, new Position[]{}, false, false, true),
  lightTank("LightTank", 1500, 600, 3, 0.5f, 1f, new Position[]{new Position(22, 0)}, new Position[]{new Position(-5, 0)}, false, true, true),
  /**
   * Only rocket and longRangeRocket set guided; both carry three front and three rear points.
   */
  rocket("Rocket", 400, 600, 5, 0.7f, 1f, new Position[]{new Position(9, -6.5f), new Position(9, 0), new Position(9, 6.5f)},
      new Position[]{new Position(-7, -12.1f), new Position(14f, 0f), new Position(-7f, 12.1f)}, true, false, false),
  longRangeRocket("LongRangeRocket", 400, 600, 5, 0.7f, 1f, new Position[]{new Position(11, -8.5f), new Position(11, 0), new Position(11, 8.5f)},
      new Position[]{new Position(-7, -12.1f), new Position(14f, 0f), new Position(-7f, 12.1f)}, true, false, false),
  fortress("Fortress", 1500, 600, 3, 0.9f, 1.2f, new Position[]{new Position(27, -4), new Position(27, 4)},
      new Position[]{new Position(-5, -4), new Position(-5, 4)}, false, true, true),
  cannon("Cannon", 1500, 600, 3, 0.9f, 1.2f, new Position[]{new Position(27, -4), new Position(27, 4)},
      new Position[]{new Position(-5, -4), new Position(-5, 4)}, false, true, true),
  /**
   * The kinds from longRangeMissile down share hitPoints 99999 with zero range and zero damage,
   * except laser, which has 2000, 1500 and damage 3.
   */
  longRangeMissile("LongRangeMissile", 99999, 0, 0, 1.1f, 1.5f, new Position[]{}, new Position[]{}, false, false, false),
  /**
   * jumpMine is the only kind whose point arrays differ in length: no front points but three rear
   * points.
   */
  jumpMine("JumpMine", 99999, 0, 0, 0.4f, 1f, new Position[]{}, new Position[]{new Position(-2f, -10f), new Position(3, 0), new Position(-2f, 10f)}, false, false, false),
  lurkMine("LurkMine", 99999, 0, 0, 0.9f, 1.2f, new Position[]{}, new Position[]{}, false, false, false),
  rollingGrenade("RollingGrenade", 99999, 0, 0, 0.9f, 1.2f, new Position[]{}, new Position[]{}, false, false, false),
  laser("Laser", 2000, 1500, 3, 0.2f, 1f, new Position[]{}, new Position[]{}, false, false, false),
  shortRangeMissile("ShortRangeMissile", 99999, 0, 0, 0.9f, 1f, new Position[]{}, new Position[]{}, false, false, false),
  napalmBomb("NapalmBomb", 99999, 0, 0, 1.1f, 1.5f, new Position[]{}, new Position[]{}, false, false, false),

  ;

  public final String name;
  public final float hitPoints;
  public final float maxRange;
  public final float damage;
  public final float mass;
  public final float scale;
  /**
   * Point arrays may be empty, and code walking front and rear points together cannot assume equal
   * lengths.
   */
  public final Position[] frontPoints;
  public final Position[] rearPoints;
  public final boolean guided;
  public final boolean targetsGround;
  public final boolean targetsAir;

  private ProjectileType(String name, float health, float maxRange, float damage, float mass, float scale, Position[] frontPoints, Position[] rearPoints,
      boolean guided, boolean targetsGround, boolean targetsAir) {
    this.name = name;
    // The constructor's health argument is stored here as hitPoints.
    this.hitPoints = health;
    this.maxRange = maxRange;
    this.damage = damage;
    this.mass = mass;
    this.scale = scale;
    this.frontPoints = frontPoints;
    this.rearPoints = rearPoints;
    this.guided = guided;
    this.targetsGround = targetsGround;
    this.targetsAir = targetsAir;
  }

  public static ProjectileType fromName(String name) {
    for (ProjectileType type : ProjectileType.values()) {
      if (type.name.equalsIgnoreCase(name)) {
        return type;
      }
    }
    throw new IllegalArgumentException();
  }

  @Override
  public String toString() {
    return name;
  }

}
