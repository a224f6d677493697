/*
 * Base class for building units. Each instance holds its own grey tint pair and an optional
 * teleport direction. It turns build, landmine and teleport requests into checkTarget calls with
 * named MethodSpecs. The rcv__ handlers raise UI events, and the teleport tip handler also stores
 * the direction that teleport later requires. isBlockedBy decides by the other character's name
 * whether it blocks this one, using getPriority as a radius.
 */
package game.unit;

import com.badlogic.gdx.math.Vector3;
import app.bitmap.Angle;
import app.bitmap.Argument;
import app.bitmap.MethodSpec;
import app.bitmap.Position;
import app.movement.Shapes;
import app.control.AnchorPair;
import app.control.Character;
import app.game.data.BuildingType;

public class BuildingBase extends Character {
    /**
     * Each tint vector is copied from DEFAULT_TINT, so changing the tint never changes the shared
     * constant.
     */
    protected static final Vector3 DEFAULT_TINT;
    public static final Position[] footprint;
    private final AnchorPair tint;
    /**
     * Stays null until rcv__teleport_tip stores a right-angle direction, and goes back to null on
     * any other direction.
     */
    private Angle teleportTarget;

    public AnchorPair getTint() {
        return this.tint;
    }

    public BuildingBase(final String display) {
        super(display);
        this.tint = new AnchorPair(new Vector3(BuildingBase.DEFAULT_TINT), new Vector3(BuildingBase.DEFAULT_TINT), 0.0f);
    }

    public Angle getTeleportTarget() {
        return this.teleportTarget;
    }

    public boolean layLandmine() {
        return this.checkTarget(new MethodSpec("lay_landmine"));
    }

    public boolean teleport() {
        // Short-circuits, so with no stored direction it returns false without calling
        // checkTarget.
        return this.teleportTarget != null && this.checkTarget(new MethodSpec("teleport"));
    }

    @Override
    protected Boolean isBlockedBy(final Character character) {
        // Returns a three-way Boolean: false for not blocked, TRUE for in range when this is a
        // group, and null for in range otherwise. Any name not listed falls through to false.
        float distance = this.getPriority();
        final Position center = this.getPosition();
        final Position middle = character.getPosition();
        final String name = character.getName();
        if ("Tank".equals(name) || "Wizard".equals(name) || "Specter".equals(name) || "RollingGrenade".equals(name) || "Trove".equals(name) || "Flashbang".equals(name) || "Emplacement".equals(name)) {
            if (!middle.isWithin(center, distance)) {
                return false;
            }
            return this.isGroup() ? Boolean.TRUE : null;
        }
        if ("Helicopter".equals(name) || "NapalmBomb".equals(name)) {
            return middle.isWithin(center, distance);
        }
        if ("LongRangeMissile".equals(name)) {
            // Long-range missiles use a radius one third larger, so priority 30 gives 40.
            distance = distance * 4.0f / 3.0f;
            return middle.isWithin(center, distance);
        }
        if ("Landmine".equals(name)) {
            if (!middle.isWithin(center, distance)) {
                return false;
            }
            // A landmine in range is ignored if it is on another level and still moving. A
            // stationary mine, or one on the same level, is handled like the first group of names.
            if (character.getLevel() != this.getLevel() && character.getSpeed() > 0.0f) {
                return false;
            }
            return this.isGroup() ? Boolean.TRUE : null;
        }
        return false;
    }

    public boolean build(final BuildingType building) {
        return this.checkTarget(new MethodSpec("build_locally", new Argument(building.name)));
    }

    public void rcv__approve_building(final String name) {
        final BuildingType b = BuildingType.fromName(name);
        // Each of the eight known types maps to its own Reminder text, and any other name yields
        // "???".
        this.sendEvent("Reminder", (BuildingType.laserShield == b) ? "建造 \u7a79\u76fe" : ((BuildingType.longRangeRocket == b) ? "建造 远程火箭炮" : ((BuildingType.fortress == b) ? "建造 \u5821\u5792" : ((BuildingType.cannon == b) ? "建造 重炮" : ((BuildingType.teslaCoil == b) ? "建造 \u78c1\u66b4\u5854" : ((BuildingType.plant == b) ? "建造 \u77ff\u5382" : ((BuildingType.launcher == b) ? "建造 导弹发射架" : ((BuildingType.sentryPost == b) ? "建造 \u54e8\u6240" : "???"))))))));
    }

    public void rcv__building_collided(final Position site, final int layer) {
        // The event layer is two above the reported one, so layer 3 is sent as 5.
        this.sendEvent("ShowRefuse", site, layer + 2);
    }

    public void rcv__teleport_tip(Angle angle, final int layer) {
        // Only right-angle directions are kept as teleport targets
        final int degrees = (int)angle.degrees % 90;
        if (degrees != 0) {
            angle = null;
        }
        // The target is stored for every instance, but TeleportTip is sent only for NPCs and
        // carries null when the direction was rejected.
        this.teleportTarget = angle;
        if (this.isNpc()) {
            this.sendEvent("TeleportTip", this.getPosition(), angle, layer);
        }
    }

    static {
        footprint = Shapes.edgePoints(new Position(34, 32));
        DEFAULT_TINT = new Vector3(0.125f, 0.125f, 0.125f);
    }
}
