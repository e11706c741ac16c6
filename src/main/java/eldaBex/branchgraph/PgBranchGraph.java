package eldaBex.branchgraph;

import devCovering.PgCovering;
import devCovering.PnCovering;

import devGraph.PgAbstractGraph;
import devGraph.PgGraphOnElementSet;
import devGraph.PnGraphOnElementSet;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.vecmath.PiVector;
import jv.vecmath.PuMath;

import jvx.geom.PgVertexStar;
import jvx.util.PuQueue;

/**
 * Uses a branch cut representation to represent a branch graph / branch cut
 * diagram.
 * 
 */
public class PgBranchGraph extends PgAbstractGraph {
	/**
	 * The geometry object this graph is associated to.
	 */
	protected PgElementSet m_geom;

	/**
	 * Array storing the abstract node representations as indices to associated
	 * vertex of m_geom.
	 */
	protected PiVector m_nodeVertexInd;

	/**
	 * Array representing the shifts of a node, that is the values associated
	 * with the nodes of a graph.
	 */
	protected PiVector m_nodeShift;

	/**
	 * Array representing the bases of a node, that is the values associated with
	 * the nodes of a graph.
	 */
	protected PiVector m_nodeBases;

	/**
	 * Array of arrays of vertex paths (cuts). The entry at [n][j] is the path
	 * from node n to its neighbour with local index j.
	 * 
	 */
	protected PiVector[][] m_edgeVertices;

	/**
	 * Types of the edges, per node and local neighbour index.
	 */
	protected PiVector[] m_edgeTypes;

	/**
	 * Bases of the edges, per node and local neighbour index.
	 */
	protected PiVector[] m_edgeBases;

	private PgCovering m_cov;

	private int m_numOfSheets;

	/**
	 * Standard constructor.
	 * 
	 * @param geom
	 *            PgElementSet; the geometry associated to these branch cuts.
	 */
	public PgBranchGraph(PgElementSet geom) {
		m_geom = geom;
		m_nodeVertexInd = new PiVector();
		m_nodeShift = new PiVector();
		m_nodeBases = new PiVector();
		m_edgeTypes = new PiVector[0];
		m_edgeBases = new PiVector[0];
		m_edgeVertices = new PiVector[0][0];
		m_neighbour = new PiVector[0];
	}

	/**
	 * Add a new node to the graph. If the node is already there, the index of
	 * the existing node is returned.
	 * 
	 * @param vertexInd
	 *            the vertex index of the node to add
	 * @param shift
	 * @param basis
	 * @return The abstract index of the new (or existing) node.
	 */
	public int addNode(int vertexInd, int shift, int basis) {
		// check if node exists already:
		int ind = m_nodeVertexInd.getIndexOf(vertexInd);
		// A vertex that is already a node keeps its old shift and basis; the new values are
		// dropped.
		if (-1 != ind)
			return ind;

		// Grows every per-node array first, so the writes at index m_numNodes - 1 below are in
		// range.
		setNumNodes(m_numNodes + 1);
		m_nodeVertexInd.setEntry(m_numNodes - 1, vertexInd);
		m_nodeShift.setEntry(m_numNodes - 1, shift);
		m_nodeBases.setEntry(m_numNodes - 1, basis);
		return m_numNodes - 1;
	}

	/**
	 * Return the GraphsGeometryObject
	 * 
	 * @return the element set
	 */
	public PgElementSet getGeometry() {
		return m_geom;
	}

	/**
	 * Return the vertex index of an abstract node
	 * 
	 * @param node
	 *            Index of the node in the intern graph view.
	 */
	public int getVertex(int node) {
		return m_nodeVertexInd.getEntry(node);
	}

	/**
	 * Returns the shift of an abstract node.
	 * 
	 * @param node
	 *            index of the node in the intern graph view
	 */
	public int getNodeShift(int node) {
		return m_nodeShift.getEntry(node);
	}

	/**
	 * Set the shift of an abstract node.
	 * 
	 * @param node
	 *            index of the node in the intern graph view
	 * @param shift
	 */
	public void setNodeShift(int node, int shift) {
		m_nodeShift.setEntry(node, shift);
	}

	/**
	 * Set the basis of an abstract node.
	 * 
	 * @param node
	 *            index of the node in the intern graph view
	 * @param basis
	 */
	public void setNodeBasis(int node, int basis) {
		m_nodeBases.setEntry(node, basis);
	}

	/**
	 * Return the shifts of the nodes.
	 * 
	 * @return The shifts of the nodes.
	 */
	public PiVector getNodeShift() {
		return m_nodeShift;
	}

	/**
	 * Return the basis of an abstract node.
	 * 
	 * @param node
	 *            index of the node in the intern graph view
	 */
	public int getNodeBasis(int node) {
		return m_nodeBases.getEntry(node);
	}

	/**
	 * Sets the branchpoints as some entries as directly given.
	 * 
	 * @param vertexInd
	 *            array of nodes; indices of vertices acting as branch points
	 * @param types
	 *            array of types; specifying the number of sheets except changes
	 *            of sign
	 * @param bases
	 *            array of basis; basis of the the numbers specified in types
	 */
	public void setNodes(PiVector vertexInd, PiVector types, PiVector bases) {
		int size = vertexInd.getSize();
		if (types.getSize() != size || bases.getSize() != size) {
			PsDebug.warning("Vector sizes not compatible");
			return;
		}

		// The resize also grows the neighbour and edge arrays. The node vectors it resized are
		// then replaced by the given ones.
		if (size != getNumNodes()) {
			setNumNodes(size);
		}
		// The given vectors are stored by reference. normalize later writes reduced shifts and
		// bases into them, so the caller sees those changes.
		m_nodeVertexInd = vertexInd;
		m_nodeShift = types;
		m_nodeBases = bases;
	}

	/**
	 * Return the vertex indices of the nodes.
	 * 
	 * @return the vertex indices of the nodes
	 */
	public PiVector getNodes() {
		return m_nodeVertexInd;
	}

	/**
	 * Sets a branchpoint information to some for the node given by the node
	 * index directly
	 * 
	 * @param node
	 * @param vertexInd
	 * @param shift
	 * @param basis
	 */
	public void setNode(int node, int vertexInd, int shift, int basis) {
		// Writes m_data directly, so node must already be below the current node count.
		m_nodeVertexInd.m_data[node] = vertexInd;
		m_nodeShift.m_data[node] = shift;
		m_nodeBases.m_data[node] = basis;
	}

	/**
	 * Add an edge between two nodes and allocate its type, basis and vertex
	 * entries. Returns whether the edge was added.
	 * 
	 * @param startBP
	 * @param endBP
	 */
	public boolean addEdge(int startBP, int endBP) {
		// Keeps the per-node type, basis and path arrays the same length as the neighbour lists.
		// The placeholders -1 and the empty path slot are filled later by setEdge. The overload
		// below treats the last neighbour slot as the new edge, which matches these appended
		// slots.
		boolean res = super.addEdge(startBP, endBP);
		if (res) {
			m_edgeTypes[startBP].addEntry(-1);
			m_edgeBases[startBP].addEntry(-1);
			m_edgeTypes[endBP].addEntry(-1);
			m_edgeBases[endBP].addEntry(-1);
			m_edgeVertices[startBP] = PiVector.realloc(m_edgeVertices[startBP],
					m_edgeVertices[startBP].length + 1);
			m_edgeVertices[endBP] = PiVector.realloc(m_edgeVertices[endBP],
					m_edgeVertices[endBP].length + 1);
		}
		return res;
	}

	/**
	 * Set the data of the edge from a node to one of its neighbours
	 * (indicated by its position in the neighborhood list).
	 * 
	 * @param startBP
	 *            first node index
	 * @param locNB
	 *            second node index in the neighbor list
	 * @param vertices
	 *            vertex list describing the neighborhood relationship
	 * @param type
	 * @param basis
	 */
	public void setEdge(int startBP, int locNB, PiVector vertices, int type,
			int basis) {
		m_edgeBases[startBP].setEntry(locNB, basis);
		m_edgeTypes[startBP].setEntry(locNB, type);
		m_edgeVertices[startBP][locNB] = vertices;
	}

	/**
	 * Add an edge between two nodes (indicated by their node indices).
	 * 
	 * @param startBP
	 *            start node index
	 * @param endBP
	 *            end node index
	 * @param vertices
	 *            vertex list from startBP to endBP
	 * @param type
	 *            the type of the edge
	 * @param basis
	 *            the common basis of the edge
	 * @return success
	 */
	public boolean addEdge(int startBP, int endBP, PiVector vertices, int type,
			int basis) {
		// startBP must already be a node.
		if (startBP >= m_numNodes) {
			PsDebug.warning("startBP index out of range");
			return false;
		}

		boolean res = addEdge(startBP, endBP);
		if (res) {
			int locNBStart = m_neighbour[startBP].getSize() - 1;
			int locNBEnd = m_neighbour[endBP].getSize() - 1;
			// update both neighborhood lists.
			setEdge(startBP, locNBStart, vertices, type, basis);

			// The far end stores the reversed path and the negated type with the same basis. For
			// example, path [4,7,9] with type 2 from A to B is stored at B as [9,7,4] with type
			// -2.
			PiVector invVertices = PiVector.copyNew(vertices);
			if (invVertices != null)
				invVertices.invert();
			setEdge(endBP, locNBEnd, invVertices, -type, basis);
		}
		return res;
	}

	/**
	 * Returns the edgetype of a given edge between two consecutive nodes
	 * indicated by their node index. The second relative node index is
	 * specified by locNB, the position in the neighbor list of the first node.
	 * 
	 * @param startBP
	 *            the absolute index of the first node
	 * @param locNB
	 *            the index of the second node in the neighbor list associated
	 *            to the first node
	 * @return the type stored as edgetype between edge startBP and its neighbor
	 *         node associated with locNB
	 */
	public int getEdgeType(int startBP, int locNB) {
		// locNB is the position in the neighbour list of startBP, not a node index.
		return m_edgeTypes[startBP].getEntry(locNB);
	}

	/**
	 * Sets the edgetype of an edge. This does NOT affect the edgetype stored in
	 * the other node corresponding to this edge, so it might get inconsistent.
	 * 
	 * @param startBP
	 * @param locNB
	 * @param type
	 */
	private void setEdgeType(int startBP, int locNB, int type) {
		// Only one side of the edge is changed. assignEdgeTypes calls this for every node and
		// every neighbour slot, so both ends get set there.
		m_edgeTypes[startBP].setEntry(locNB, type);
	}

	/**
	 * Essentially the same thing as getEdgeType only for bases
	 * 
	 * @param startBP
	 * @param locNB
	 * @return the basis stored for the edge
	 */
	public int getEdgeBasis(int startBP, int locNB) {
		return m_edgeBases[startBP].getEntry(locNB);
	}

	/**
	 * return the vector of vertices describing the edge between a node and
	 * one of its neighbours.
	 * 
	 * @param startBP
	 *            start node index
	 * @param locNB
	 *            index of the end node in the neighbor list of the start node
	 * @return the vector of vertices describing the edge between the two nodes
	 */
	public PiVector getEdgeVertices(int startBP, int locNB) {
		return m_edgeVertices[startBP][locNB];
	}

	/**
	 * Removes an edge between entered nodes. This does not remove the nodes
	 * themselves.
	 * 
	 * @param startBP
	 * @param endBP
	 */
	public boolean removeEdge(int startBP, int endBP) {
		PiVector oldStart = PiVector.copyNew(m_neighbour[startBP]);
		PiVector oldEnd = PiVector.copyNew(m_neighbour[endBP]);
		boolean res = super.removeEdge(startBP, endBP);
		if (res) {
			keepEdgeData(startBP, oldStart);
			if (endBP != startBP)
				keepEdgeData(endBP, oldEnd);
		}
		return res;
	}

	/**
	 * Rebuilds the type, basis and path arrays of a node so that they follow its
	 * current neighbour list.
	 */
	private void keepEdgeData(int node, PiVector oldNeighbours) {
		PiVector nb = m_neighbour[node];
		int size = nb.getSize();
		PiVector types = new PiVector();
		types.setSize(size);
		PiVector bases = new PiVector();
		bases.setSize(size);
		PiVector[] paths = new PiVector[size];
		for (int j = 0; j < size; j++) {
			int k = oldNeighbours.getIndexOf(nb.getEntry(j));
			types.setEntry(j, m_edgeTypes[node].getEntry(k));
			bases.setEntry(j, m_edgeBases[node].getEntry(k));
			paths[j] = m_edgeVertices[node][k];
		}
		m_edgeTypes[node] = types;
		m_edgeBases[node] = bases;
		m_edgeVertices[node] = paths;
	}

	/**
	 * Set the number of nodes to the entered number. This method takes care of
	 * all arrays associated to the branch graph
	 * 
	 * @param numNodes
	 */
	public void setNumNodes(int numNodes) {
		// Per-node edge paths are kept for the first min(old, new) nodes. Nodes past the old count
		// get an empty path array, so realloc in addEdge starts from length 0.
		if (numNodes == m_numNodes) {
			return;
		}
		// reallocate branch point arrays.
		m_nodeVertexInd.setSize(numNodes);
		m_nodeShift.setSize(numNodes);
		m_nodeBases.setSize(numNodes);

		// reallocate neighbour and edge arrays.
		m_neighbour = PiVector.realloc(m_neighbour, numNodes);
		m_edgeTypes = PiVector.realloc(m_edgeTypes, numNodes);
		m_edgeBases = PiVector.realloc(m_edgeBases, numNodes);

		PiVector[][] newEdgeVertices = new PiVector[numNodes][];
		int min = Math.min(numNodes, m_numNodes);
		if (min > 0) {
			System.arraycopy(m_edgeVertices, 0, newEdgeVertices, 0, min);
		}

		for (int j = min; j < numNodes; j++) {
			newEdgeVertices[j] = new PiVector[0];
		}
		m_edgeVertices = newEdgeVertices;
		m_numNodes = numNodes;
	}

	/**
	 * Returns an array of PgBranchCuts objects.
	 * 
	 * @return the array of branch cuts.
	 */
	public PgBranchCut[] getBranchCuts() {
		// The array size must equal the number of neighbour entries with i <= neighbour, or the
		// writes below overrun or leave null slots.
		int numOfCuts = countEdges();
		PgBranchCut[] branchCuts = new PgBranchCut[numOfCuts];
		int count = 0;
		for (int i=0;i<m_numNodes;i++) {
			int numNeighbours = m_neighbour[i].getSize();
			for (int j=0;j<numNeighbours;j++) {
				int neighbour = m_neighbour[i].getEntry(j);
				if (i<=neighbour) {
					// makes sure that every edge is entered only once
					// (first node is the one with lower index).
					int bpStart = m_nodeVertexInd.getEntry(i);
					int bpStartType = m_nodeShift.getEntry(i);
					int bpStartBasis = m_nodeBases.getEntry(i);
					int bpEnd = m_nodeVertexInd.getEntry(neighbour);
					int bpEndType = m_nodeShift.getEntry(neighbour);
					int bpEndBasis = m_nodeBases.getEntry(neighbour);
					int type = getEdgeType(i, j);
					int basis = getEdgeBasis(i, j);
					PiVector vertices = getEdgeVertices(i, j);
					// The cut is oriented from the lower node index, using the path, type and
					// basis as stored at that node. Node shifts are passed as the start and end
					// shifts.
					branchCuts[count++] = new PgBranchCut(bpStart,bpStartType,bpStartBasis,bpEnd,bpEndType,bpEndBasis,vertices,type,basis);

				}
			}
		}
		return branchCuts;
	}

	/**
	 * Return the edge paths of this graph as a graph on the element set.
	 * 
	 * @return the graph on the element set
	 */
	public PgGraphOnElementSet makeGraphOnElementSet() {
		// The 0 makes the nodes the vertices of m_geom; edges are added along each stored path.
		PgGraphOnElementSet G = new PgGraphOnElementSet(m_geom, 0);
		G.setName("Branch Graph as GraphOnElementSet");

		// traverse all nodes
		for (int n = 0; n < m_numNodes; n++) {
			int vn = m_nodeVertexInd.getEntry(n);
			// traverse all neighbors
			PiVector neighbours = getNeighbours(n);
			int size = neighbours.getSize();
			for (int j = 0; j < size; j++) {
				int vj = m_nodeVertexInd.getEntry(neighbours.getEntry(j));
				// only add edges between nodes with vj <= vn
				if (vj <= vn) {
					// add all edges along the path
					PiVector vertices = getEdgeVertices(n, j);
					// A path with fewer than two vertices adds no edge.
					int vsSize = vertices.getSize();
					for (int i = 0; i < vsSize - 1; i++) {
						G.addEdge(vertices.getEntry(i), vertices.getEntry(i + 1));
					}
				}
			}
		}

		return G;
	}

	/**
	 * Edges are not counted here; always returns 0.
	 * 
	 * @return 0
	 */
	public int getNumEdges() {
		return 0;
	}

	/**
	 * Divides out the common divisor of shift and basis of each node and
	 * brings all nodes to the common basis.
	 */
	private void normalize() {
		// Compute the lowest common multiple, divide out possible common
		// divisors between shifts and bases. Then set everything to the
		// lcm for unified representation.
		int nov = getNumNodes();
		// Example: nodes (shift 2, basis 4) and (shift 1, basis 3) reduce to 1/2 and 1/3. The lcm
		// is 6, the shifts become 3 and 2, and every basis becomes 6. A shift of 0 with basis 4
		// reduces to 0/1. The sign stays on the shift because gcd2 is non-negative: -2/4 becomes
		// -1/2.
		int lcm = 1;
		for (int i = 0; i < nov; i++) {
			int basis = getNodeBasis(i);
			int shift = getNodeShift(i);
			int gcd = gcd2(shift, basis);
			setNodeBasis(i, basis / gcd);
			setNodeShift(i, shift / gcd);
			// Accumulated over the reduced bases, so it is the smallest basis all nodes can share.
			lcm = PuMath.lcm(lcm, getNodeBasis(i));
		}
		// The number of sheets is the common basis after reduction.
		m_numOfSheets = lcm;

		// set bases to lcm and adapt indices likewise.
		for (int i = 0; i < nov; i++) {
			int nb = getNodeBasis(i);
			if (nb != lcm) {
				// The multiplication comes first. nb divides lcm, so the result is exact: 1 * 6 /
				// 2 = 3.
				setNodeShift(i, getNodeShift(i) * lcm / nb);
			}
			setNodeBasis(i, lcm);
		}
	}

	/**
	 * Assigns types to edges.
	 */
	private void assignEdgeTypes() {
		int nov = getNumNodes();
		// Computed once and reused for every vertex star below.
		PiVector elements = PgVertexStar.getElementPerVertex(m_geom);
		for (int i = 0; i < nov; i++) {
			PiVector neighbors = m_neighbour[i];
			int size = neighbors.getSize();
			for (int j = 0; j < size; j++) {
				int type = getEdgeTypeFromCovering(i, j, m_cov, elements);
				setEdgeType(i, j, type);
			}
		}
	}

	/**
	 * Return the number of sheets of the Riemann Surface this branch graph
	 * describes. Equals the basis of the nodes.
	 * 
	 * @return the number of sheets
	 */
	public int getNumOfSheets() {
		return m_numOfSheets;
	}

	
	/**
	 * Return the type of an edge by looking at the associated Covering.
	 * 
	 * @param node
	 *            the number of the node (first one) which is tested
	 * @param locNB
	 *            number of the second node (specifies the edge)
	 * @param cov
	 *            the underlying covering determining the edgetype
	 * @param nbElements
	 *            an element per vertex, or null
	 * @return the edgetype between node and the locNBth Neighbour of node
	 *         according to the covering
	 */
	private int getEdgeTypeFromCovering(int node, int locNB, PgCovering cov,
			PiVector nbElements) {
		// The path starts at this node's branch point, because the far end stores a reversed copy.
		// It must have at least two vertices, since entry 1 is the next vertex along the cut.
		PiVector vertices = m_edgeVertices[node][locNB];
		int bp = vertices.getFirstEntry();
		int v = vertices.getEntry(1);
		PgElementSet geom = cov.getGeometry();

		int nbElement = nbElements == null ? -1 : nbElements.m_data[bp];
		PgVertexStar vertexStar = new PgVertexStar();
		vertexStar.makeVertexStar(geom, bp, nbElement);
		PiVector link = vertexStar.getLink();
		// v must lie in the link of bp. Otherwise indOfV is -1 and the lookups below fail.
		int indOfV = link.getIndexOf(v);
		PiVector elements = vertexStar.getElement();

		// take the element at the index of v and the previous element in the
		// star, then read out the matching across their common edge.
		int el = elements.getEntry(indOfV);

		int noe = vertexStar.getSize();
		// Adding noe before the modulo keeps the index non-negative. For example, indOfV 0 with
		// noe 5 gives 4, the last element of the star.
		int prevElInd = (indOfV + noe - 1) % noe;
		int prevElV = elements.getEntry(prevElInd);

		PiVector nbElementsOfEl = geom.getNeighbour(el);
		int locNBIndPrevEl = nbElementsOfEl.getIndexOf(prevElV);
		// The matching is read across the common edge of el and the previous element, addressed by
		// the local neighbour index within el.
		int matching = cov.getMatching(el, locNBIndPrevEl);
		return matching;
	}

	/**
	 * Return the covering associated to this branch graph.
	 * 
	 * @return the covering associated to this branch graph.
	 */
	public PgCovering getAssociatedCovering() {
		return m_cov;
	}

	/**
	 * Complete the graph, that is compute internal data structures and so on.
	 * Afterwards the object represents all information given by the graph.
	 * 
	 * @throws Exception
	 */
	public void complete() throws Exception {
		// Order matters. normalize fixes the common basis that becomes the sheet count, the
		// covering needs that count and the shifts, and edge types are read from the covering.
		normalize();

		m_cov = PnCovering.makeCoveringFromBranchPoints2(m_geom, m_nodeVertexInd, m_nodeShift, getNumOfSheets(), makeGraphOnElementSet());

		if (m_cov == null) {
			// The covering could not be built from these nodes and paths.
			throw new Exception("Branch graph not valid");
		} else {
			assignEdgeTypes();
		}
	}

	/**
	 * Make a default shortest path tree cut graph.
	 */
	public void makeDefaultCutGraph() {
		// minimal tree with all branch points in it
		PgGraphOnElementSet tree = PnGraphOnElementSet.makeShortestCutGraph(m_geom, null, m_nodeVertexInd);
		// Indexed by vertex, so every node vertex must be below the vertex count of m_geom.
		boolean[] isBranchPoint = new boolean[m_geom.getNumVertices()];
		int numOfBranchPoints = m_nodeVertexInd.getSize();
		for (int i = 0; i < numOfBranchPoints; i++) {
			isBranchPoint[m_nodeVertexInd.getEntry(i)] = true;
		}

		PuQueue QBranchPoints = new PuQueue(m_nodeVertexInd.m_data);
		int queued = m_nodeVertexInd.m_data.length;
		int stalled = 0;
		while (!QBranchPoints.isEmpty() && stalled < queued) {
			int curBP = QBranchPoints.extractFirst();
			// Only branch points that are tree leaves start a walk. Others are queued again until
			// pruning makes them leaves.
			if (tree.getValence(curBP) != 1) {
				QBranchPoints.enqueue(curBP); // branchpoint can be used later.
				stalled++;
				continue;
			}
			stalled = 0;
			queued--;
			int current = curBP;
			// start from curBP and get its parent.
			int parent = tree.getParent(curBP);
			while (tree.getValence(parent) == 2) {
				tree.removeEdge(current, parent);
				current = parent;
				if (isBranchPoint[parent])
					break;
				parent = tree.getParent(current);
			}
		}
	}

	/**
	 * Return the greatest common divisor of two numbers
	 * 
	 * @param a
	 * @param b
	 */
	public int gcd2(int a, int b) {
		// Euclid's algorithm; the result is never negative. For example, gcd2(6,4): 6%4=2, then
		// 4%2=0, giving 2. gcd2(a,0) = |a|.
		int h = 0;
		while (b != 0) {
			h = a % b;
			a = b;
			b = h;
		}
		return Math.abs(a);
	}
}
