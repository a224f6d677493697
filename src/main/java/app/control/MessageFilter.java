package app.control;

import app.bitmap.MethodSpec;

/**
 * Where a scene's outgoing commands go: to the server for the player, or for one of the player's
 * named NPCs.
 */
public interface MessageFilter {
    boolean handle(MethodSpec method);

    boolean handleNamed(String name, MethodSpec method);
}
