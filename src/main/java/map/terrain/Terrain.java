/*
 * Names the four terrain kinds, each with a display label and the 2-bit code that TileMap stores
 * per tile.
 */
package map.terrain;

public enum Terrain {
	flat("Flat", (byte) 0), 
	gobi("Gobi", (byte) 1),
	lake("Lake", (byte) 2), 
	wall("Wall", (byte) 3);

	public final String label;
	public final byte code;
	private Terrain(String label, byte code) { this.label = label; this.code = code; }
	@Override public String toString() { return label; }
}
