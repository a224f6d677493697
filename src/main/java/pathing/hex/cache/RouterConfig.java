package pathing.hex.cache;

import app.bitmap.Position;

/**
 * Picked by occupyRadius; the first matching config in the array is used.
 */
public class RouterConfig {

	/** points of each ring, linked into the routing graph */ 
	public Position[][] ringPoints;

	/** occupy radius this config applies to */
	public int occupyRadius;

	/** cost handed to the path solver */ 
	public float cost;
	
}
