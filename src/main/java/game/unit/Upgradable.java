/*
 * Lets callers toggle highlighting; LongRangeRocket passes it on to drained effects.
 */
package game.unit;

public interface Upgradable {
    void setHighlighted(boolean y);
}
