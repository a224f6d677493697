package pathing.hex.cache;

import app.bitmap.Position;
import pathing.hex.Router;

// supplies a router for a set of hexes and an occupy radius
public interface RouterFactory {
	/**
	 * The cached implementation returns one shared router per equal hex set and radius.
	 */
	public Router routerFor(Position[] hexes, int occupyRadius);
}
