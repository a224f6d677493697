package pathing.hex.cache;

import app.bitmap.Position;
import pathing.hex.Router;

// supplies a router for a footprint and an occupy radius
public interface RouterFactory {
	/**
	 * The cached implementation returns one shared router per equal footprint and radius.
	 */
	public Router routerFor(Position[] footprint, int occupyRadius);
}
