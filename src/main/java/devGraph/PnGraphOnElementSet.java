package devGraph;

import jv.geom.PgElementSet;
import jv.vecmath.PiVector;

import jvx.geom.PgVertexStar;
import jvx.util.PuPriorityQueue;

/**
 * Algorithms for graphs on the vertices of element sets.
 */
public class PnGraphOnElementSet {

	/**
	 * Joins the terminal vertices by short paths along the mesh edges: starting from the first
	 * terminal, the shortest path (in edge length) from the vertices joined so far to the nearest
	 * terminal not yet joined is added, until all terminals that can be reached are joined.
	 *
	 * @param	geom		the element set
	 * @param	graph		a vertex based graph on geom to add the paths to, or null for a new one
	 * @param	terminals	the vertices to join
	 * @return	the graph
	 */
	public static PgGraphOnElementSet makeShortestCutGraph(PgElementSet geom, PgGraphOnElementSet graph, PiVector terminals) {
		if (graph == null)
			graph = new PgGraphOnElementSet(geom, 0);
		int nov = geom.getNumVertices();
		if (terminals.getSize() == 0)
			return graph;
		PiVector[] neighbours = PgVertexStar.makeVertexNeighbours(geom);
		boolean[] joined = new boolean[nov];
		boolean[] isTerminal = new boolean[nov];
		for (int t : terminals.m_data)
			isTerminal[t] = true;
		joined[terminals.getFirstEntry()] = true;
		int numLeft = 0;
		for (int v=0; v<nov; v++)
			if (isTerminal[v] && !joined[v])
				numLeft++;
		while (numLeft > 0) {
			PuPriorityQueue queue = new PuPriorityQueue(nov, Double.POSITIVE_INFINITY);
			int[] pred = new int[nov];
			for (int v=0; v<nov; v++) {
				pred[v] = -1;
				if (joined[v])
					queue.decreaseKey(v, 0);
			}
			int found = -1;
			while (!queue.isEmpty() && found < 0) {
				int u = queue.extractMin();
				double du = queue.getKey(u);
				if (du == Double.POSITIVE_INFINITY)
					break;
				if (isTerminal[u] && !joined[u]) {
					found = u;
					break;
				}
				for (int w : neighbours[u].m_data) {
					double d = du + geom.getVertex(u).dist(geom.getVertex(w));
					if (d < queue.getKey(w)) {
						queue.decreaseKey(w, d);
						pred[w] = u;
					}
				}
			}
			if (found < 0)
				break;
			for (int v=found; !joined[v]; v=pred[v]) {
				graph.addEdge(v, pred[v]);
				joined[v] = true;
				if (isTerminal[v])
					numLeft--;
			}
		}
		return graph;
	}
}
