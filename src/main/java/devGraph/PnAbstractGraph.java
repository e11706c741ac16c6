package devGraph;

import jv.vecmath.PbVector;
import jv.vecmath.PiVector;

/**
 * Algorithms on abstract graphs: spanning trees and the pruning of their stubs.
 */
public class PnAbstractGraph {

	/**
	 * Makes tree a spanning forest of graph by breadth-first search from the roots: every node
	 * that graph connects to a root gets the tree edge to its parent, a root gets the parent -1.
	 * A part of graph that holds no root is spanned from its first node, which becomes a root too;
	 * nodes without edges stay isolated. tree and graph may be the same object.
	 */
	public static void makeSubtree(PgAbstractGraph tree, PgAbstractGraph graph, PiVector roots) {
		int n = graph.getNumNodes();
		PiVector[] adjacent = new PiVector[n];
		for (int i=0; i<n; i++)
			adjacent[i] = PiVector.copyNew(graph.getNeighbours(i));
		tree.setNumNodes(0);
		tree.setNumNodes(n);
		tree.m_parent = new PiVector(n);
		tree.m_parent.setConstant(-1);
		boolean[] reached = new boolean[n];
		int[] queue = new int[n];
		int head = 0, tail = 0;
		for (int r : roots.m_data) {
			if (!reached[r]) {
				reached[r] = true;
				queue[tail++] = r;
			}
		}
		for (int next=0; head < tail || next < n; ) {
			if (head == tail) {
				// a part of the graph that no root reaches
				int r = next++;
				if (!reached[r] && adjacent[r].getSize() > 0) {
					reached[r] = true;
					queue[tail++] = r;
				}
				continue;
			}
			int v = queue[head++];
			for (int w : adjacent[v].m_data) {
				if (reached[w])
					continue;
				reached[w] = true;
				queue[tail++] = w;
				tree.addEdge(v, w);
				tree.m_parent.m_data[w] = v;
			}
		}
	}

	/**
	 * Removes the stubs of the graph: again and again the edge at a node of valence 1 that is not
	 * among the nodes to keep.
	 */
	public static void removeStubs(PgAbstractGraph graph, PiVector keep) {
		int n = graph.getNumNodes();
		boolean[] isKept = new boolean[n];
		for (int k : keep.m_data)
			isKept[k] = true;
		int[] stack = new int[n];
		int size = 0;
		for (int i=0; i<n; i++)
			if (!isKept[i] && graph.getValence(i) == 1)
				stack[size++] = i;
		while (size > 0) {
			int v = stack[--size];
			if (graph.getValence(v) != 1)
				continue;
			int w = graph.getNeighbours(v).getFirstEntry();
			graph.removeEdge(v, w);
			if (!isKept[w] && graph.getValence(w) == 1)
				stack[size++] = w;
		}
	}

	/**
	 * Removes the path of tree edges from the node towards the root up to the first marked node or
	 * the first node where other edges remain.
	 */
	public static void removeStub(PgAbstractGraph tree, int node, PbVector marked) {
		int v = node;
		int parent = tree.getParent(v);
		while (parent >= 0) {
			tree.removeEdge(v, parent);
			v = parent;
			if (marked.m_data[v] || tree.getValence(v) > 1)
				return;
			parent = tree.getParent(v);
		}
	}
}
