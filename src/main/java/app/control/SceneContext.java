package app.control;

/**
 * The touch settings every scene is given (TouchController reads them). Distances are in view
 * pixels, times in seconds.
 */
public class SceneContext {
    /** A touch that stays within this distance of where it went down is a tap, not a drag. */
    public float tapSquareSize = 20;
    /** How near to an item's position a touch must go down to press that item. */
    public float itemRadius = 30;
    /** How long a touch must be held still to be a long press. */
    public float longPressSeconds = 0.8f;
    /** How soon after a tap a second tap makes a double tap. */
    public float doubleTapSeconds = 0.3f;

    public SceneContext() {
    }

    public SceneContext(SceneContext other) {
        tapSquareSize = other.tapSquareSize;
        itemRadius = other.itemRadius;
        longPressSeconds = other.longPressSeconds;
        doubleTapSeconds = other.doubleTapSeconds;
    }
}
