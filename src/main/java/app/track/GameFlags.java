/*
 * One global, mutable on/off switch, false until some code sets it.
 */
package app.track;

public class GameFlags {
    public static boolean enabled = false;
}
