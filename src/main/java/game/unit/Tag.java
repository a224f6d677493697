/*
 * An empty marker interface that declares no members.
 */
package game.unit;

public interface Tag {

}
