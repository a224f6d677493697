package app.movement;

/**
 * A path of points with cumulative progress, built locally (PathBuilder) or from the server
 * (RouteTracker).
 */
public interface PathSource {
}
