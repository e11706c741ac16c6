package eldaBex.branchgraph;

import dev.vecmath.PiDynVector;

import devCovering.PgCovering;

import devGraph.PgGraphOnElementSet;
import devGraph.PnAbstractGraph;
import devGraph.PnGraphOnElementSet;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.vecmath.PbVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuMath;

import jvx.geom.PgVertexStar;

public class PnBranchGraph {
	
	/**
	 * Make a branch graph from a set of branch points. The neighbourhood relationships
	 * are selected as a shortest cut tree.
	 *
	 * @param geom the element set which must be made into a Riemann Surface
	 * @param bPoints the vertex indices of the branch points, should also be contained in @param tree, at least otherwise use null as input for tree
	 * @param bTypes the types, that is +1 when going anti-clockwise around the branch point, -1 when going clockwise.
	 * 		Indices of covariance.
	 * @param symmetryOrder number of sheets where to allocate the branch points mod symmetryOrder.
	 * @param tree a tree in the sense of jvx
	 * @return the branch graph
	 */
	public static PgBranchGraph makeBranchGraphFromBranchPoints(PgElementSet geom, PiVector bPoints, PiVector bTypes, int symmetryOrder, PgGraphOnElementSet tree) {
		// Types must sum to 0, taken modulo symmetryOrder when that is positive. For example,
		// types 1,1,1 with order 3 sum to 3, which is 0 mod 3 and passes.
		int sum = bTypes.sum();
		if (symmetryOrder>0)
			sum = PuMath.modulo(sum, symmetryOrder);
		if (sum!=0) {
			PsDebug.warning("Indices do not sum to 0.");
			return null;
		}

		PiVector bBases = new PiVector(bTypes.getSize());
		// Every node gets symmetryOrder as its basis.
		bBases.setConstant(symmetryOrder);

		int numBPoints = bPoints.getSize();

		PgBranchGraph graph = new PgBranchGraph(geom);
		graph.setNodes(bPoints, bTypes, bBases);

		if (tree==null)
			tree = PnGraphOnElementSet.makeShortestCutGraph(geom, null, bPoints); // make a shortest valid Path
		else {
			// The given tree is copied because the loop below prunes it.
			tree = PgGraphOnElementSet.copyNew(tree);
		}
		PnAbstractGraph.makeSubtree(tree, tree, new PiVector(new int[]{bPoints.getFirstEntry()}));
		PnAbstractGraph.removeStubs(tree, bPoints);

		int numHandledEdges = 0;
		int numVertices = geom.getNumVertices();
		PbVector markedNodes = new PbVector(numVertices);
		PiVector nodeToVertex = new PiVector(numVertices);
		nodeToVertex.setConstant(-1);
		for (int i=0;i<numBPoints;i++) {
			markedNodes.m_data[bPoints.m_data[i]] = true;
			nodeToVertex.m_data[bPoints.m_data[i]] = i; // maps a vertex index to its node index
		}
		/*
		 * Connect the branch points along the tree: repeatedly take a branch point that is a leaf
		 * of the tree, follow the tree up to the next marked vertex and add that path as an edge.
		 */
		while (numHandledEdges<numBPoints - 1) {
			// Starts at 1, so node 0 never begins a path.
			for (int bp=1; bp<numBPoints; bp++){

				int actNodeVertex = bPoints.m_data[bp];

				if (tree.getValence(actNodeVertex)==1) { // see if there is only 1 edge to connect
					numHandledEdges++;

					PiVector neighb = graph.getNeighbours(bp);
					int edgeType = bTypes.m_data[bp];
					for (int j=0;j<neighb.getSize();j++)
						edgeType -= graph.getEdgeType(bp,j);

					PiDynVector path = new PiDynVector();
					int nodeVertex = actNodeVertex;
					// The start is unmarked so the walk does not stop at once. It stops at the
					// next marked vertex or at a vertex with no parent, and that vertex ends the
					// path.
					markedNodes.m_data[nodeVertex] = false;
					while (!markedNodes.m_data[nodeVertex] && tree.getParent(nodeVertex)>=0) { // stops at a marked vertex
						path.appendEntry(nodeVertex);
						nodeVertex = tree.getParent(nodeVertex);
					}
					// append the last vertex.
					path.appendEntry(nodeVertex);

					PiVector edgeVertices = path.toPiVector();

					// The path must end at a branch point; otherwise nodeToVertex gives -1 as the
					// end node.
					graph.addEdge(bp,nodeToVertex.m_data[edgeVertices.getLastEntry()],edgeVertices,edgeType,symmetryOrder); // append the edge that is represented by "path"

					// Dropping the handled stub lets further branch points become leaves on later
					// passes.
					PnAbstractGraph.removeStub(tree, actNodeVertex, markedNodes);
				}
			}
		}
		return graph;
	}

	/**
	 * A covering along these branch points is created.
	 *
	 * @param graph
	 * @param symmetryOrder
	 * @return the covering defined by the given branch graph.
	 */
	public static PgCovering makeCovering(PgBranchGraph graph, int symmetryOrder) {
		PgElementSet geom = graph.getGeometry();
		PgCovering cov = new PgCovering(geom, symmetryOrder);
		cov.setBranchPoints(graph.getNodes(),graph.getNodeShift());

		// now we simply have to put in the edge descriptions...
		int numNodes = graph.getNumNodes();
		// With no nodes, the covering is returned with only the branch points set.
		if (numNodes==0){
			return cov;
		}
		PiVector elementPerVertex = PgVertexStar.getElementPerVertex(geom);
		for (int i=0;i<numNodes;i++) {
			PiVector neighbour = graph.getNeighbours(i);
			int valence = neighbour.getSize();
			for (int j=0;j<valence;j++){
				int n = neighbour.getEntry(j);
				// Each undirected edge is handled once, from its lower node index, so its type is
				// not added twice.
				if (i<=n) { // iterate over the lower index (assures unifying order of start and endpoints)
					int edgeType = graph.getEdgeType(i,j);
					PiVector path = graph.getEdgeVertices(i,j);
					// iterate over the edges of the path
					int size = path.getSize();
					for (int k=0;k<size-1;k++) {
						PgVertexStar star = new PgVertexStar();
						int v;
						star.makeVertexStar(geom, v = path.m_data[k], elementPerVertex.m_data[v]);

						PiVector link = star.getLink();
						int loc = link.getIndexOf(path.m_data[k+1]);
						// Consecutive path vertices must be adjacent; otherwise no covering is
						// returned.
						if (loc<0) {
							PsDebug.warning("Error in neighbours");
							return null;
						}
						int e = star.getElement().m_data[loc];
						int dim = geom.getDimOfElement(e);
						// Takes the cyclically previous local vertex in element e. Adding dim
						// keeps the value non-negative: dim 3 with local index 0 gives 2.
						int locVInd = (dim+star.getVertexLocInd().m_data[loc]-1)%dim;
						// matchings of several cuts across the same edge add up.
						cov.setMatching(e, locVInd, edgeType+cov.getMatching(e, locVInd));
					}
				}
			}
		}
		return cov;
	}
}
