package devGraph;

import jv.geom.PgElementSet;
import jv.vecmath.PdVector;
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

	/**
	 * Makes the graph a shortest path tree over the mesh: on the elements (based on 1) across
	 * their sides, with the distances of the element centres, or on the vertices (based on 0)
	 * along the edges; grown by Dijkstra's method from the first node of every connected part,
	 * which becomes a root.
	 */
	public static void makeShortestPathTree(PgGraphOnElementSet tree) {
		PgElementSet geom = tree.getGeometry();
		boolean elements = tree.getBasedOn() == 1;
		int n = tree.getNumNodes();
		PiVector[] adjacent = elements ? geom.getNeighbours() : PgVertexStar.makeVertexNeighbours(geom);
		PdVector[] pos = new PdVector[n];
		for (int i=0; i<n; i++)
			pos[i] = elements ? centre(geom, i) : geom.getVertex(i);
		tree.setNumNodes(0);
		tree.setNumNodes(n);
		tree.m_parent = new PiVector(n);
		tree.m_parent.setConstant(-1);
		PuPriorityQueue queue = new PuPriorityQueue(n, Double.POSITIVE_INFINITY);
		boolean[] done = new boolean[n];
		while (!queue.isEmpty()) {
			// a node still at infinite distance begins a new part as its root
			int u = queue.extractMin();
			double du = queue.getKey(u) == Double.POSITIVE_INFINITY ? 0 : queue.getKey(u);
			done[u] = true;
			if (tree.getParent(u) >= 0)
				tree.addEdge(u, tree.getParent(u));
			for (int w : adjacent[u].m_data) {
				if (w < 0 || done[w])
					continue;
				double d = du + pos[u].dist(pos[w]);
				if (d < queue.getKey(w)) {
					queue.decreaseKey(w, d);
					tree.m_parent.m_data[w] = u;
				}
			}
		}
	}

	private static PdVector centre(PgElementSet geom, int e) {
		int[] d = geom.getElement(e).m_data;
		PdVector c = new PdVector(geom.getDimOfVertices());
		for (int v : d)
			c.add(1./d.length, geom.getVertex(v));
		return c;
	}

	/**
	 * The graph of the mesh edges that the edges of the given graph do not cross: for a graph on
	 * the elements, the vertex graph of the edges between elements that it does not join, the
	 * border edges included; for a graph on the vertices, the element graph across the inner edges
	 * that it does not hold. The dual of a spanning tree of the elements is the cut graph.
	 */
	public static PgGraphOnElementSet makeDualGraph(PgGraphOnElementSet graph) {
		PgElementSet geom = graph.getGeometry();
		boolean elements = graph.getBasedOn() == 1;
		PgGraphOnElementSet dual = new PgGraphOnElementSet(geom, elements ? 0 : 1);
		PiVector[] nb = geom.getNeighbours();
		for (int e=0; e<geom.getNumElements(); e++) {
			int[] d = geom.getElement(e).m_data;
			for (int k=0; k<d.length; k++) {
				int f = nb[e].m_data[k], a = d[(k+1)%d.length], b = d[(k+2)%d.length];
				if (elements && (f < 0 || f > e && !graph.isAdjacent(e, f)))
					dual.addEdge(a, b);
				else if (!elements && f > e && !graph.isAdjacent(a, b))
					dual.addEdge(e, f);
			}
		}
		return dual;
	}

	/**
	 * A shortest path along the mesh edges between two vertices, from the first to the second, or
	 * null where none joins them. The mode 0 measures the edges by their length, the only mode.
	 */
	public static PiVector makeShortestPath(PgElementSet geom, int from, int to, int mode) {
		PgGraphOnElementSet g = makeShortestCutGraph(geom, null, new PiVector(from, to));
		PiVector path = new PiVector(new int[] {from});
		int prev = -1;
		while (path.getLastEntry() != to) {
			int v = path.getLastEntry(), next = -1;
			for (int w : g.getNeighbours(v).m_data)
				if (w != prev)
					next = w;
			if (next < 0)
				return null;
			prev = v;
			path.addEntry(next);
		}
		return path;
	}
}
