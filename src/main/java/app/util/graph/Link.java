package app.util.graph;

/**
 * An edge to node, with its cost. checked tells whether the edge was tested clear; an unchecked
 * edge may cross an obstacle.
 */
public class Link {
	public final int node;
	public final float cost;
	public final boolean checked;

	public Link(int node, float cost, boolean checked) {
		this.node = node;
		this.cost = cost;
		this.checked = checked;
	}
}
