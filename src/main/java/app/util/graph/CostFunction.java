package app.util.graph;

/**
 * Estimated remaining cost from a node to the goal.
 */
public interface CostFunction {
	float cost(int node);
}
