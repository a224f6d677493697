/*
 * Lists the building kinds, each with a display name and an integer size; fromName matches a name
 * without regard to case.
 */
package app.game.data;

public enum BuildingType {

  base("Base", 34), laserShield("LaserShield", 24), longRangeRocket("LongRangeRocket", 21),
  fortress("Fortress", 21), cannon("Cannon", 21), teslaCoil("TeslaCoil", 21), plant("Plant", 21), launcher("Launcher", 21),
  roadblock("Roadblock", 18), sentryPost("SentryPost", 21)

  ;

  public final String name;
  public final int size;

  private BuildingType(String name, int size) {
    this.name = name;
    this.size = size;
  }

  public static BuildingType fromName(String name) {
    for (BuildingType type : BuildingType.values()) {
      if (type.name.equalsIgnoreCase(name)) {
        return type;
      }
    }
    // Unknown names yield null here, while the other type enums in this package throw instead.
    return null;
  }

  @Override
  public String toString() {
    return name;
  }

}
