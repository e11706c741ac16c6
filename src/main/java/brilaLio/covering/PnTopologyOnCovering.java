package brilaLio.covering;

import devCovering.PgCovering;
import devCovering.PgPathOnCovering;
import devCovering.PnCovering;

import devGraph.PgGraphOnElementSet;
import devGraph.PnAbstractGraph;
import devGraph.PnGraphOnElementSet;

import java.util.Vector;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.vecmath.PiVector;

import jvx.geom.PgVertexStar;

public class PnTopologyOnCovering {

	public static PgPathOnCovering[] computePathsOnCovering(
	PgElementSet geom, PgCovering covering,
	PgGraphOnElementSet cutGraph, PiVector bridges, int numLayers) {

		// set up edge stars, necessary for cutting path on the covering
		geom.allocateEdgeStars();

		// collect the branch points of the covering
		PiVector branchPoints = new PiVector();
		PiVector branchTypes = new PiVector();
		// Without a covering, both branch lists stay empty.
		if(covering != null) {
			PnCovering.filterBranchPoints(covering, branchPoints,
			branchTypes, numLayers);
		}

		PiVector[] paths = findHomologyGenerators(geom, branchPoints,
		branchTypes, bridges, cutGraph);
		if(paths == null) {
			PsDebug.warning("Failed to find homology generators!");
			return null;
		}

		// make oriented vertex stars for later use in PgPathOnCovering
		PiVector elementPerVertex = PgVertexStar.getElementPerVertex(geom);

		PgPathOnCovering[] poc = new PgPathOnCovering[paths.length];
		for(int i = 0; i < paths.length; i++) {
			poc[i] = new PgPathOnCovering();
			poc[i].setGeometry(geom, covering);
			// A failed makePath leaves a null entry, so the array keeps paths.length slots and
			// callers must skip nulls.
			if(!poc[i].makePath(paths[i], elementPerVertex))
				poc[i] = null;
		}

		return poc;
	}

	/**
	 * Computes vertex paths generating the homology of the mesh relative to
	 * its branch points and boundary. The result contains the loops first,
	 * followed by the paths starting at branch points or boundary points.
	 *
	 * If bridges is not null, it is filled with one index per returned path
	 * (loops first, then paths).
	 */
	public static PiVector[] findHomologyGenerators(PgElementSet geom,
	PiVector branchPoints, PiVector branchTypes, PiVector bridges,
	PgGraphOnElementSet cutGraph) {

		// derive a cutgraph or take the provided one
		PgGraphOnElementSet tree;
		// Without a given cut graph, the dual of a shortest path tree on geom is used. The
		// variable tree is reused below for the subtree.
		if(cutGraph == null) {
			tree = new PgGraphOnElementSet(geom, 1);
			PnGraphOnElementSet.makeShortestPathTree(tree);
			cutGraph = PnGraphOnElementSet.makeDualGraph(tree);
		}

		// collect the boundary vertices that take part in the cut graph
		// (IS_BOUNDARY marks boundary vertices)
		PiVector boundaryNodes = new PiVector(0);
		// markBoundary must run before IS_BOUNDARY is read.
		geom.markBoundary();
		for(int i = 0; i < geom.getNumVertices(); i++)
			if(geom.hasTagVertex(i, PgElementSet.IS_BOUNDARY))
				if(!cutGraph.isIsolated(i))
					boundaryNodes.addEntry(i);

		// compute subparts of the dual graph. The graph is cut open around
		// all boundary and branch points.
		PiVector specialNodes = PiVector.concatNew(boundaryNodes, branchPoints);
		tree = new PgGraphOnElementSet(cutGraph.getGeometry(),
		cutGraph.getBasedOn());
		PnAbstractGraph.makeSubtree(tree, cutGraph, specialNodes);

		PiVector cycleBridges = new PiVector();
		PiVector pathBridges = new PiVector();

		// derive loops
		PiVector[] cycles = findLoops(tree, cutGraph, branchPoints, boundaryNodes,
		branchTypes, cycleBridges);

		// derive paths
		PiVector[] paths = findPaths(tree, branchPoints, boundaryNodes,
		branchTypes, pathBridges);

		// fill given bridges vector
		if(bridges != null) {
			// bridges is laid out like loopsPaths: loop entries first, then path entries.
			bridges.setSize(cycleBridges.getSize());
			bridges.copyArray(cycleBridges);
			bridges.concat(pathBridges);
		}

		// concat both
		PiVector[] loopsPaths = new PiVector[cycles.length + paths.length];
		System.arraycopy(cycles, 0, loopsPaths, 0, cycles.length);
		System.arraycopy(paths, 0, loopsPaths, cycles.length, paths.length);

		// check validity
		if((cycles.length + paths.length) != (1 - geom.getEulerCharacteristic()
		+ branchPoints.getSize())) {
			if(branchPoints.getSize() + boundaryNodes.getSize() != 0) {
				if(branchPoints.getSize() != 1)
				PsDebug.warning("Formula 'p = 1 - chi + s' is not valid.\np = "
				+cycles.length + " + " + paths.length + " (#loops + #paths)\n" +
				"chi = " + geom.getEulerCharacteristic() + "(Euler characteristic)\n"+
				"s = " + branchPoints.getSize() + " (branch points)");
			}
		}

		// return the result
		return loopsPaths;
	}

	/**
	 * For every dual graph edge from v to w that is not part of the subtree,
	 * the paths from v and from w towards the root, a branch point or the
	 * boundary are joined into one loop through the edge.
	 */
	public static PiVector[] findLoops(PgGraphOnElementSet subtree,
	PgGraphOnElementSet dual, PiVector branchPoints, PiVector boundaryNodes,
	PiVector branchTypes, PiVector bridges) {

		PgElementSet geom = subtree.getGeometry();

		// store the occuring loops
		Vector loopVector = new Vector();

		// for each dual neighbor compute two paths to the
		// next included vertex (branch point or boundary)
		for(int v = 0; v < geom.getNumVertices(); v++) {

			// iterate over neigbor vertices (in dual graph)
			PiVector neigh = dual.getNeighbours(v);
			for(int l = 0; l < neigh.getSize(); l++) {
				int v2 = neigh.getEntry(l);
				// Each dual edge is listed from both endpoints, so keeping only v > v2 yields
				// exactly one loop per edge.
				if(v <= v2)
					continue;

				// requires the edge to be removed from subgraph
				if(subtree.isAdjacent(v, v2))
					continue;

				// vToBranch
				PiVector vToBranch;
				// A branch point already ends a path. Walking its parents would run on to the next
				// branch point.
				if(branchPoints.getIndexOf(v) != -1)
					vToBranch = new PiVector(new int[] {v});
				else {
					vToBranch = pathToRootOrSingularityOrBoundary(subtree, v, branchPoints, boundaryNodes);
				}

				// v2ToBranch
				PiVector v2ToBranch;
				if(branchPoints.getIndexOf(v2) != -1)
					v2ToBranch = new PiVector(new int[] {v2});
				else {
					v2ToBranch = pathToRootOrSingularityOrBoundary(subtree, v2, branchPoints, boundaryNodes);
				}

				// concat both
				vToBranch.invert();
				PiVector path = PiVector.concatNew(vToBranch, v2ToBranch);

				// check whether path-based on singular points are in order
				// (branch type 3 needs the path to start at the other end)
				int startIndex = branchPoints.getIndexOf(path.getFirstEntry());
				int endIndex = branchPoints.getIndexOf(path.getLastEntry());
				boolean bClosed = (startIndex >= 0 && endIndex >= 0);
				int startType = (startIndex == -1) ? -1 : branchTypes.getEntry(startIndex);
				int endType = (endIndex == -1) ? -1 : branchTypes.getEntry(endIndex);
				// Orientation rule: a loop between two branch points going from an even to an odd
				// type, or one starting at a type-3 point and ending at an odd type, is reversed.
				// Non-branch ends have type -1, and in Java -1 % 2 is -1, so they never count as
				// odd.
				if((bClosed && startType % 2 == 0 && endType % 2 == 1) ||
				(startType == 3 && endType % 2 == 1)) {
					path.invert();
					// Each bridge entry is a position in path next to the crossing edge (v, v2).
					// With vToBranch of size 3 and v2ToBranch of size 2, the path is
					// [e1,x,v,v2,e2]. Reversed, it is [e2,v2,v,x,e1], and 2 is the position of v.
					bridges.addEntry(v2ToBranch.getSize());
				}
				else if(bClosed)
					bridges.addEntry(vToBranch.getSize()-1);
				else
					bridges.addEntry(vToBranch.getSize());

				// copy path in inverted order
				int size = path.getSize();
				// A loop touching a branch point with two distinct ends is mirrored back onto
				// itself so it returns to its start: [a,b,c] becomes [a,b,c,b,a], of length
				// 2*size-1.
				if((startIndex >= 0 || endIndex >= 0) &&
				(path.getFirstEntry() != path.getLastEntry())) {

					path.setSize(2*size - 1);
					for(int j = size; j < (2*size - 1); j++)
						path.m_data[j] = path.m_data[(2*size-1)-j-1];
				}

				// store the loop
				loopVector.addElement(path);
			}
		}

		// convert to array and return
		PiVector loops[] = new PiVector[loopVector.size()];
		for(int i = 0; i < loops.length; i++)
			loops[i] = (PiVector)loopVector.elementAt(i);
		return loops;
	}

	/**
	 * The input to this method is a tree with a set of branch points and a
	 * set of boundary points. The output contains vertex paths starting at
	 * the current branch or boundary point and traversing to the root, the
	 * next branch point or the next boundary point.
	 */
	private static PiVector[] findPaths(PgGraphOnElementSet tree,
	PiVector branchPoints, PiVector boundaryPoints, PiVector branchTypes,
	PiVector bridges) {

		// make sure that there are branch points to start with
		if(branchPoints == null)
			return null;

		// allocate result vectors
		Vector paths = new Vector();

		// compute edge paths for branch points
		for(int i = 0; i < branchPoints.getSize(); i++) {
			PiVector path = pathToRootOrSingularityOrBoundary(tree,
			branchPoints.getEntry(i), branchPoints, boundaryPoints);

			// neglect singulars
			int size = path.getSize();
			// A single-vertex path (start is root or isolated) is skipped without a bridges entry,
			// so bridges stays aligned with the returned paths.
			if(size <= 1)
				continue;

			// decide whether to invert
			int startIndex = branchPoints.getIndexOf(path.getFirstEntry());
			int endIndex = branchPoints.getIndexOf(path.getLastEntry());
			int startType = branchTypes.getEntry(startIndex);
			int endType = (endIndex >= 0) ? branchTypes.getEntry(endIndex) : 0;
			// A path ending at the root or the boundary (endIndex < 0) is always reversed, so it
			// ends at its branch point. Its bridge is size-1, the turning point of the mirrored
			// path.
			if((endIndex < 0) || (startType % 2 == 0 && endType % 2 == 1) ||
			(startType == 3 && endType % 2 == 1)) {
				path.invert();
				bridges.addEntry(size - 1);
			}
			else
				bridges.addEntry(0);

			// copy path in inverted order
			path.setSize(2 * size - 1);
			for(int j = size; j < (2 * size - 1); j++)
				path.m_data[j] = path.m_data[(2 * size - 1) - j - 1];

			// store the path
			paths.addElement(path);
		}

		// compute edge paths for boundary points
		for(int i = 0; i < boundaryPoints.getSize(); i++) {
			PiVector path = pathToRootOrSingularityOrBoundary(tree,
			boundaryPoints.getEntry(i), branchPoints, boundaryPoints);

			// neglect singulars
			int size = path.getSize();
			if(size <= 1)
				continue;

			// paths ending at a branch point are mirrored back to their start
			if(branchPoints.getIndexOf(path.getLastEntry()) >= 0) {

				path.setSize(2 * size - 1);
				for(int j = size; j < (2 * size - 1); j++)
					path.m_data[j] = path.m_data[(2 * size - 1) - j - 1];
				bridges.addEntry(1);
			}
			else
				bridges.addEntry(0);

			// store the path
			paths.addElement(path);
		}

		// convert to array and return
		PiVector array[] = new PiVector[paths.size()];
		for(int i = 0; i < array.length; i++)
			array[i] = (PiVector)paths.elementAt(i);
		return array;
	}

	// return the path towards the root of the tree starting at vertex,
	// stopping early at a branch point or a boundary point
	private static PiVector pathToRootOrSingularityOrBoundary(
	PgGraphOnElementSet tree, int vertex, PiVector branchPoints,
	PiVector boundaryNodes) {
		if(tree == null || !tree.isTree()) {
			PsDebug.warning("Missing tree");
			return null;
		}
		PiVector path = new PiVector(new int[] {vertex});
		// A root or isolated vertex yields a path of just itself.
		if(tree.isRoot(vertex) || tree.isIsolated(vertex))
			return path;
		int e = vertex;
		do {
			e = tree.getParent(e);
			path.addEntry(e);
		} while(!(tree.isRoot(e) || branchPoints.getIndexOf(e) != -1 ||
		boundaryNodes.getIndexOf(e) != -1));
		return path;
	}

}
