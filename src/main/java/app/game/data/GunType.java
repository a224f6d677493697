/*
 * Describes each gun kind by display name, fire interval and three positions: origin, muzzle and
 * pivot. fromName looks a kind up by name, ignoring case, and throws IllegalArgumentException when
 * nothing matches, so SentryPost's message handlers fail before any firing happens.
 */
package app.game.data;

import app.bitmap.Angle;
import app.bitmap.Position;

public enum GunType {

  teslaFlash("TeslaFlash", 12, new Position(0, 0), new Position(10, 0), new Position(-3, 0)),
  vehicleGun("VehicleGun", 6, new Position(0, 0), new Position(4, -5), new Position(0, -5)),
  aircraftGun("AircraftGun", 6, new Position(0, 0), new Position(10, -5), new Position(0, -5)),
  /**
   * The three sentry guns take their origin from the same (10, 0) offset converted with angles 90,
   * -150 and -30, the same angles SentryPost uses to place its gun sprites.
   */
  sentryGun1("SentryGun1", 6, (new Position(10, 0)).convert(new Angle(90)), new Position(19, 0), new Position(-5, 0)),
  sentryGun2("SentryGun2", 6, (new Position(10, 0)).convert(new Angle(-150)), new Position(19, 0), new Position(-5, 0)),
  sentryGun3("SentryGun3", 6, (new Position(10, 0)).convert(new Angle(-30)), new Position(19, 0), new Position(-5, 0)),

  ;

  public final String name;
  public final float fireInterval;
  public final Position origin;
  public final Position muzzle;
  public final Position pivot;

  private GunType(String name, float fireInterval, Position origin, Position muzzle, Position pivot) {
    this.name = name;
    this.fireInterval = fireInterval;
    this.origin = origin;
    this.muzzle = muzzle;
    this.pivot = pivot;
  }

  public static GunType fromName(String name) {
    for (GunType type : GunType.values()) {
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
