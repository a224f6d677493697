/*
 * Keeps built routers in two parallel lists, where the key at index i belongs to router i. A
 * request scans the keys under one lock. On a miss it builds a RoutePlanner from the first config
 * whose occupyRadius equals the requested radius while still holding the lock, so concurrent
 * callers for an equal key share one router.
 */
package pathing.hex.cache;

import app.bitmap.Grid;
import app.bitmap.Position;
import pathing.hex.Router;
import pathing.hex.RoutePlanner;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds one RoutePlanner per distinct footprint and radius and reuses it for later requests.
 */
public class CachedRouterFactory implements RouterFactory {
	private final Object mutex = new Object();
	private final Grid grid;
	private final RouterConfig[] configs;
	private final List<CacheKey> cachedKeys;
	private final List<Router> routers;

	public CachedRouterFactory(Grid grid, RouterConfig[] configs) {
		this.grid = grid;
		this.configs = configs;
		cachedKeys = new ArrayList<>();
		routers = new ArrayList<>();
	}

	@Override
	public Router routerFor(Position[] footprint, int unitRadius) {
		CacheKey key = new CacheKey(footprint, unitRadius);
		synchronized (mutex) {
			for (int i = 0; i < cachedKeys.size(); i++)
				if (cachedKeys.get(i).equals(key))
					return routers.get(i);
			for (RouterConfig config : configs)
				if (config.occupyRadius == key.radius) {
					Router router = new RoutePlanner(config.ringPoints, config.cost, grid, key.footprint, key.radius);
					cachedKeys.add(key);
					routers.add(router);
					return router;
				}
			// An unmatched radius throws without caching anything, so the next call scans the
			// configs again.
			throw new IllegalArgumentException("occupyRadius " + unitRadius + " not configured"); 
		}
	}
	
	public static class CacheKey {
		/**
		 * The key keeps the caller's array itself, so later changes to that array change the
		 * stored key.
		 */
		public Position[] footprint;
		public int radius;
		public CacheKey(Position[] footprint, int radius) { this.footprint = footprint; this.radius = radius; }
		// same points in any order
		private boolean sameHexes(Position[] a, Position[] b) {
			if (a == null) return b == null;
			if (b == null) return false;
			if (a.length != b.length) return false;
			// Each element of b can be matched only once, so duplicates must occur equally often:
			// [p, p] against [p, q] fails because the second p finds only q left.
			boolean[] bFound = new boolean[a.length];
			outer:for (int i = 0; i < a.length; i++) {
				Position h = a[i];
				for (int j = 0; j < b.length; j++) {
					Position h1 = b[j];
					if (!bFound[j]) {
						if (h == null) {
							if (h1 == null) {
								bFound[j] = true;
								continue outer;
							}
						} else {
							if (h.equals(h1)) {
								bFound[j] = true;
								continue outer;
							}
						}
					}
					// Reaching the last index of b without a match means this element of a has no
					// partner.
					if (j == bFound.length - 1) return false;
				}
			}
			return true;
		}
		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof CacheKey)) return false;
			CacheKey cacheKey = (CacheKey)obj;
			return sameHexes(cacheKey.footprint, footprint) && cacheKey.radius == radius;
		}
	}
}
