package game.unit;

/**
 * The effects' name for {@link Upgradable}: one interface, so that a test for either name reaches
 * every unit and effect that can be drawn highlighted.
 */
public interface Highlightable extends Upgradable {
}
