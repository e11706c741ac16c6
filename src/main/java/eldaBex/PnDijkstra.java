package eldaBex;

import dev.vecmath.PiDynVector;

import jv.geom.PgElementSet;
import jv.vecmath.PiVector;

import jvx.geom.PgVertexStar;
import jvx.util.PuPriorityQueue;

/**
 * PnDijkstra:	class for the Dijkstra shortest path algorithm,
 * 				makes use of PuPriorityQueue and PiVector
 *
 */
public class PnDijkstra {
/**
 * Perform the Dijkstra (single source) shortest path algorithm
 * on the given geometry, returning the PiVector p
 * that stores for every vertex the vertex index
 * of its predecessor.
 * 
 * @param	geom	the geom(3D) to perform
 * @param	startVertex	index of the source vertex
 * 
 * @return 			PiVector: [0, ..., nov]:[0, ..., nov], with p[i]
 * the predecessor of vertex (with index) i, -1 if unreached. Use
 * getShortestPathBetween(...) to retrieve the shortest path between two vertices.
 */
	public static PiVector dijkstra(PgElementSet geom,
			int startVertex) {
		
		// the number of vertices
		int nov = geom.getNumVertices();
		// Priority Queue for Dijkstra
		PuPriorityQueue Q = new PuPriorityQueue(nov, Integer.MAX_VALUE);
		// the start vertex has distance 0
		Q.decreaseKey(startVertex, 0);
		
		// the adjacency list of the geometry
		PiVector[] neighbors=PgVertexStar.makeVertexNeighbours(geom);
		
		// to memorize for every vertex its predecessor vertex
		PiVector predecessors = new PiVector(nov);
		
		// no predecessor is assigned in the beginning: -1 stands for no pred.
		for (int i=0;i<nov;i++)
			predecessors.setEntry(i, -1);
		// the predecessor of startVertex is the startVertex itself
		predecessors.setEntry(startVertex, startVertex);
		
		// iterate over all elements of the PQ, using the adjacency list neighbors
		while(!Q.isEmpty()) {
			// get the minimal vertex
			int u = Q.extractMin();
			// its key value, i.e. distance from the first vertex,
			// for our purposes the number of edges to walk along
			// to reach vertex u
			int uDist = (int) Q.getKey(u);
			// Checking this before relaxing also keeps 1 + uDist from overflowing to a negative
			// distance.
			if (uDist>=Integer.MAX_VALUE) {
				// the remaining vertices were never reached,
				// i.e. they belong to another connected component
				break;
			}
			PiVector uNeighbors = neighbors[u];
			// the number of neighbors of u:
			int l = uNeighbors.getSize();
			for (int j=0;j<l;j++) {
				// v is the j-th neighbor of u
				int v = uNeighbors.getEntry(j);
				// v's distance from the first vertex
				int vDist = (int) Q.getKey(v);
				// All edges weigh 1, so this is a breadth-first distance: a vertex two edges from
				// the start gets key 2.
				int vCurDist = 1 + uDist;
				// Strict less-than keeps the first predecessor found among paths of equal length.
				if (vCurDist<vDist) {
					Q.decreaseKey(v, vCurDist);
					predecessors.setEntry(v, u);
				}
			}
		}
		
		return predecessors;
		
	}
	
	/**
	 * Get the shortest path (graph) between two vertices
	 * (given by their indices) of the geometry.
	 * 
	 * Note: makes use of dijkstra(geom, startVertex).
	 * 
	 * @param	geom	the geom(3D) to perform
	 * @param	startVertex	index of the start vertex
	 * @param	endVertex	index of the end vertex
	 * 
	 * @return	PiVector: vertex indices, starting with startVertex and 
	 * ending with endVertex that make up a shortest path, null if there is none
	 */
	public static PiVector getShortestPathBetween(PgElementSet geom, 
			int startVertex, int endVertex) {

		// The full search from startVertex runs on every call, so each query costs a pass over the
		// whole mesh.
		PiVector predecessors = dijkstra(geom, startVertex);
		
		// we construct a path in reverse,
		// starting with endVertex up to startVertex
		// fill a dynamic vector with path entries (vertex indices)
		PiDynVector revPath = new PiDynVector();
		
		// may be -1 if unreached (different connected component)
		int predecessor = predecessors.getEntry(endVertex);
		// A null result means endVertex lies in another component. If start equals end, the loop
		// is skipped and the path is [start, start], of length 2.
		if (predecessor==-1)
			return null;
		
		revPath.appendEntry(endVertex);
		
		// follow the predecessors back to the start vertex
		while (predecessor!=startVertex) {
			revPath.appendEntry(predecessor);
			predecessor=predecessors.getEntry(predecessor);
		}
		// we have a shortest path
		revPath.appendEntry(startVertex);
		// reverse the vector
		int length = revPath.getSize();

		PiVector path = new PiVector(length);
		
		for (int i=0;i<length;i++) {
			// revPath holds the end first; reading it from the back puts the start first, e.g. [9,
			// 4, 2] becomes [2, 4, 9].
			path.setEntry(i, revPath.getEntry(length-1-i));
		}
		
		return path;
	}	
}
