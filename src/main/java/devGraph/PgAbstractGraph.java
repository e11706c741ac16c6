package devGraph;

import jv.object.PsObject;
import jv.vecmath.PiVector;

/**
 * An undirected graph on the nodes 0..getNumNodes()-1, kept as one neighbour list per node, with
 * no loops and no double edges. A graph made into a tree (see PnAbstractGraph.makeSubtree) also
 * knows the parent of every node.
 */
public class PgAbstractGraph extends PsObject {
	/** The number of nodes. */
	protected int			m_numNodes;
	/** The neighbour list of each node. */
	protected PiVector[]	m_neighbour = new PiVector[0];
	/** The parent of each node in a tree, -1 at a root; null when the graph is no tree. */
	protected PiVector		m_parent;

	public int getNumNodes() {
		return m_numNodes;
	}

	/** Sets the number of nodes; the lists of the remaining nodes are kept. */
	public void setNumNodes(int numNodes) {
		m_neighbour = PiVector.realloc(m_neighbour, numNodes);
		if (m_parent != null) {
			int old = m_parent.getSize();
			m_parent.setSize(numNodes);
			for (int i=old; i<numNodes; i++)
				m_parent.m_data[i] = -1;
		}
		m_numNodes = numNodes;
	}

	/** The neighbour list of a node. */
	public PiVector getNeighbours(int node) {
		return m_neighbour[node];
	}

	/** The neighbour lists of all nodes. */
	public PiVector[] getNeighbours() {
		return m_neighbour;
	}

	/** Sets the neighbour list of a node; the lists of its neighbours are not changed. */
	public void setNeighbours(int node, PiVector neighbours) {
		m_neighbour[node] = neighbours;
	}

	/** Whether the node has no edge. */
	public boolean isIsolated(int node) {
		return m_neighbour[node].getSize() == 0;
	}

	/** Whether the two nodes are joined by an edge. */
	public boolean isAdjacent(int a, int b) {
		return m_neighbour[a].getIndexOf(b) >= 0;
	}

	/** Whether the graph was made into a tree (a forest) that knows the parents. */
	public boolean isTree() {
		return m_parent != null;
	}

	/** Whether the node is a root of the tree: it has no parent. */
	public boolean isRoot(int node) {
		return m_parent != null && m_parent.m_data[node] < 0;
	}

	/** The number of edges at a node. */
	public int getValence(int node) {
		return m_neighbour[node].getSize();
	}

	/** The parent of a node in the tree, -1 at a root or where the graph is no tree. */
	public int getParent(int node) {
		return m_parent == null ? -1 : m_parent.m_data[node];
	}

	/**
	 * Adds the edge between two different nodes; returns false where it is there already or the
	 * nodes are the same.
	 */
	public boolean addEdge(int a, int b) {
		if (a == b || m_neighbour[a].getIndexOf(b) >= 0)
			return false;
		m_neighbour[a].addEntry(b);
		m_neighbour[b].addEntry(a);
		return true;
	}

	/** Removes the edge; a tree loses the parent link along it. Returns whether it was there. */
	public boolean removeEdge(int a, int b) {
		int k = m_neighbour[a].getIndexOf(b);
		if (k < 0)
			return false;
		m_neighbour[a].removeEntry(k);
		m_neighbour[b].removeEntry(m_neighbour[b].getIndexOf(a));
		if (getParent(a) == b)
			m_parent.m_data[a] = -1;
		if (getParent(b) == a)
			m_parent.m_data[b] = -1;
		return true;
	}

	/** Counts the edges, each once. */
	public int countEdges() {
		int n = 0;
		for (int i=0; i<m_numNodes; i++)
			for (int j : m_neighbour[i].m_data)
				if (i <= j)
					n++;
		return n;
	}

	public int getNumEdges() {
		return countEdges();
	}
}
