/*
 * Names each vehicle kind with an integer cost, which is 0 for ghost, specter and helicopter and
 * 20 for the rest; fromName ignores case and throws IllegalArgumentException for an unknown name.
 */
package app.game.data;

public enum VehicleType {

  tank("Tank", 20), ghost("Ghost", 0), wizard("Wizard", 20), specter("Specter", 0),
  recon("Recon", 20), jammer("Jammer", 20), helicopter("Helicopter", 0)

  ;

  public final String name;
  public final int cost;

  private VehicleType(String name, int cost) {
    this.name = name;
    this.cost = cost;
  }

  public static VehicleType fromName(String name) {
    for (VehicleType type : VehicleType.values()) {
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
