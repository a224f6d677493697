package app.control;

/**
 * How a scene's map is drawn: fov lights it around the owner from the scene's WallLayout; zone
 * draws the flat team map.
 */
public enum ZoomMode {
    fov, zone
}
