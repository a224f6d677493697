package app.util.graph;

import java.util.Arrays;
import java.util.PriorityQueue;

/**
 * A* search over graph, where graph[i] holds the links leaving node i. An unchecked link costs
 * costPerObstacle on top of its own cost.
 */
public class PathSolver {
	private final Link[][] graph;
	private final float costPerObstacle;

	public PathSolver(Link[][] graph, float costPerObstacle) {
		this.graph = graph;
		this.costPerObstacle = costPerObstacle;
	}

	private float costOf(Link link) {
		return link.checked ? link.cost : link.cost + costPerObstacle;
	}

	/**
	 * Searches from a start outside the graph, joined by fromStart, to an end outside it, joined
	 * by toEnd, with h as the estimate to the end. Returns the nodes passed, in order; empty when
	 * no chain of links joins the two.
	 */
	public int[] solve(Link[] fromStart, Link[] toEnd, CostFunction h) {
		final int n = graph.length;
		final int end = n; // the end is node n
		final float[] g = new float[n + 1];
		final int[] parent = new int[n + 1];
		final boolean[] closed = new boolean[n + 1];
		final float[] endCost = new float[n];
		Arrays.fill(g, Float.POSITIVE_INFINITY);
		Arrays.fill(endCost, Float.POSITIVE_INFINITY);
		for (Link link : toEnd)
			endCost[link.node] = Math.min(endCost[link.node], costOf(link));

		PriorityQueue<float[]> open = new PriorityQueue<>((a, b) -> Float.compare(a[0], b[0]));
		for (Link link : fromStart) {
			float c = costOf(link);
			if (c < g[link.node]) {
				g[link.node] = c;
				parent[link.node] = -1;
				open.add(new float[] { c + h.cost(link.node), link.node });
			}
		}
		while (!open.isEmpty()) {
			int node = (int) open.poll()[1];
			if (closed[node]) continue;
			closed[node] = true;
			if (node == end) break;
			if (endCost[node] < Float.POSITIVE_INFINITY && g[node] + endCost[node] < g[end]) {
				g[end] = g[node] + endCost[node];
				parent[end] = node;
				open.add(new float[] { g[end], end });
			}
			for (Link link : graph[node]) {
				float c = g[node] + costOf(link);
				if (!closed[link.node] && c < g[link.node]) {
					g[link.node] = c;
					parent[link.node] = node;
					open.add(new float[] { c + h.cost(link.node), link.node });
				}
			}
		}
		if (!closed[end]) return new int[0];
		int count = 0;
		for (int p = parent[end]; p != -1; p = parent[p]) count++;
		int[] path = new int[count];
		for (int p = parent[end]; p != -1; p = parent[p]) path[--count] = p;
		return path;
	}
}
