/*
 * A router turns a start and an end into a sequence of positions.
 */
package pathing.hex;

import app.bitmap.Position;

public interface Router {
	public Position[] route(Position start, Position end);
}
