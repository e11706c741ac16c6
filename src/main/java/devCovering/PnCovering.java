package devCovering;

import dev.vecmath.PiDynVector;

import devGraph.PgGraphOnElementSet;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.vecmath.PiVector;
import jv.vecmath.PuMath;

import jvx.geom.PgVertexStar;

/**
 * Construction of coverings of element sets: from branch points joined by a cut graph, and the
 * element set of all sheets glued together.
 */
public class PnCovering {

	/**
	 * Makes the covering with the given branch points whose sheets change only across the edges
	 * of the cut graph. The shifts are carried along the cut graph as a flow: going around a
	 * vertex of the cut graph the matchings add up to the shift of the vertex (0 at a vertex that
	 * is no branch point), so a node's shift leaves it along its cut edges.
	 *
	 * @param	geom			the base element set
	 * @param	nodeVertices	the vertices of the branch points
	 * @param	nodeShifts		their shifts
	 * @param	numSheets		the number of sheets
	 * @param	cutGraph		a vertex based graph on geom along mesh edges that joins the branch points
	 * @return	the covering, or null where the shifts of a connected part of the cut graph do not
	 * 			add up to 0 modulo the number of sheets or an edge of the cut graph is no mesh edge
	 */
	public static PgCovering makeCoveringFromBranchPoints2(PgElementSet geom, PiVector nodeVertices, PiVector nodeShifts,
			int numSheets, PgGraphOnElementSet cutGraph) {
		if (numSheets < 1) {
			PsDebug.warning("Number of sheets must be positive: " + numSheets);
			return null;
		}
		int nov = geom.getNumVertices();
		int[] flow = new int[nov];
		for (int i=0; i<nodeVertices.getSize(); i++)
			flow[nodeVertices.m_data[i]] += nodeShifts.m_data[i];
		// spanning forest of the cut graph by breadth-first search; order lists parents first
		int[] parent = new int[nov], order = new int[nov];
		boolean[] reached = new boolean[nov];
		int size = 0;
		for (int root=0; root<nov; root++) {
			if (reached[root])
				continue;
			reached[root] = true;
			parent[root] = -1;
			int first = size;
			order[size++] = root;
			for (int head=first; head<size; head++) {
				for (int w : cutGraph.getNeighbours(order[head]).m_data) {
					if (!reached[w]) {
						reached[w] = true;
						parent[w] = order[head];
						order[size++] = w;
					}
				}
			}
		}
		// from the leaves on, each vertex sends what it collected on to its parent
		PgCovering cov = new PgCovering(geom, numSheets);
		cov.setBranchPoints(nodeVertices, nodeShifts);
		PiVector elementPerVertex = PgVertexStar.getElementPerVertex(geom);
		PgVertexStar star = new PgVertexStar();
		for (int k=nov-1; k>=0; k--) {
			int v = order[k], p = parent[v];
			if (p < 0) {
				if (PuMath.modulo(flow[v], numSheets) != 0) {
					PsDebug.warning("The shifts of the branch points joined to vertex " + v + " do not add up to 0");
					return null;
				}
				continue;
			}
			flow[p] += flow[v];
			if (!setFlow(cov, star, elementPerVertex, v, p, flow[v])) {
				PsDebug.warning("Edge " + v + " - " + p + " of the cut graph is no edge of the mesh");
				return null;
			}
		}
		return cov;
	}

	/**
	 * Sets the matchings across the mesh edge from v to w so that going around v the sheet moves
	 * on by t there, and going around w by -t. Returns false where v and w share no element.
	 */
	private static boolean setFlow(PgCovering cov, PgVertexStar star, PiVector elementPerVertex, int v, int w, int t) {
		PgElementSet geom = cov.getGeometry();
		star.makeVertexStar(geom, v, elementPerVertex.m_data[v]);
		boolean found = false;
		for (int j=0; j<star.getSize(); j++) {
			int e = star.getElement().m_data[j], loc = star.getVertexLocInd().m_data[j];
			int[] d = geom.getElement(e).m_data;
			int s = d.length;
			if (d[(loc+1)%s] == w) {
				// e lies before the edge in the star of w
				cov.setMatching(e, (loc+s-1)%s, -t);
				found = true;
			}
			if (d[(loc+s-1)%s] == w) {
				// e lies before the edge in the star of v
				cov.setMatching(e, (loc+s-2)%s, t);
				found = true;
			}
		}
		return found;
	}

	/**
	 * Makes the element set of all sheets of the covering glued together: element e of sheet s
	 * has the index s*numElements + e, so the elements of sheet 0 come first. Copies of a base
	 * vertex are one vertex wherever the sheets meet around it: at a branch point of shift t the
	 * sheets s, s+t, s+2t, ... share one vertex. Vertex v is the copy of base vertex v at the first
	 * element of its star in sheet 0, so the sheet 0 copies keep the base numbering; the further
	 * copies follow from index numVertices on, in the order of the elements.
	 *
	 * @throws	IllegalArgumentException	where a branch point lies on the border, or the matchings
	 * 			around an inner vertex do not add up to its shift
	 */
	public static PgElementSet calcCoveringGeometry(PgCovering cov) {
		PgElementSet geom = cov.getGeometry();
		int n = cov.getSymmetryOrder(), nov = geom.getNumVertices(), noe = geom.getNumElements();
		int[] shift = new int[nov];
		PiVector bp = cov.getBranchPoints(), bt = cov.getBranchTypes();
		for (int i=0; bp!=null && i<bp.getSize(); i++)
			shift[bp.m_data[i]] += bt.m_data[i];
		// for every corner the sheet of its element relative to the first element of the star
		int[][] relSheet = new int[noe][];
		for (int e=0; e<noe; e++)
			relSheet[e] = new int[geom.getDimOfElement(e)];
		int[] numCopies = new int[nov];
		PiVector elementPerVertex = PgVertexStar.getElementPerVertex(geom);
		PgVertexStar star = new PgVertexStar();
		for (int v=0; v<nov; v++) {
			star.makeVertexStar(geom, v, elementPerVertex.m_data[v]);
			int r = 0;
			for (int j=0; j<star.getSize(); j++) {
				int e = star.getElement().m_data[j], loc = star.getVertexLocInd().m_data[j], s = geom.getDimOfElement(e);
				relSheet[e][loc] = r;
				r += cov.getMatching(e, (loc+s-2)%s);
			}
			if (!star.isClosed()) {
				if (PuMath.modulo(shift[v], n) != 0)
					throw new IllegalArgumentException("Branch point " + v + " lies on the border");
				numCopies[v] = n;
			} else {
				if (PuMath.modulo(r - shift[v], n) != 0)
					throw new IllegalArgumentException("Sheets around vertex " + v + " move on by " + r + ", not by its shift " + shift[v]);
				numCopies[v] = PuMath.gcd(r, n);
			}
		}
		PgElementSet cover = new PgElementSet(geom.getDimOfVertices());
		cover.setNumElements(n*noe);
		int[][] copy = new int[nov][];
		PiDynVector base = new PiDynVector();
		for (int v=0; v<nov; v++)
			base.appendEntry(v);
		for (int s=0; s<n; s++) {
			for (int e=0; e<noe; e++) {
				int[] d = geom.getElement(e).m_data;
				PiVector el = new PiVector(d.length);
				for (int k=0; k<d.length; k++) {
					int v = d[k];
					if (copy[v] == null) {
						copy[v] = new int[numCopies[v]];
						java.util.Arrays.fill(copy[v], -1);
						copy[v][0] = v;
					}
					int c = PuMath.modulo(s - relSheet[e][k], numCopies[v]);
					if (copy[v][c] < 0) {
						copy[v][c] = base.getSize();
						base.appendEntry(v);
					}
					el.m_data[k] = copy[v][c];
				}
				cover.setElement(s*noe + e, el);
			}
		}
		cover.setNumVertices(base.getSize());
		for (int i=0; i<base.getSize(); i++)
			cover.setVertex(i, geom.getVertex(base.getEntry(i)));
		return cover;
	}

	/**
	 * The sum of the matchings met going once around each vertex in the order of its star, that is
	 * the shift of the vertex, or null for a vertex on the border. star is made for the vertex.
	 */
	private static Integer starShift(PgCovering cov, PgVertexStar star, PiVector elementPerVertex, int v) {
		PgElementSet geom = cov.getGeometry();
		star.makeVertexStar(geom, v, elementPerVertex.m_data[v]);
		if (!star.isClosed())
			return null;
		int r = 0;
		for (int j=0; j<star.getSize(); j++) {
			int e = star.getElement().m_data[j], s = geom.getDimOfElement(e);
			r += cov.getMatching(e, (star.getVertexLocInd().m_data[j]+s-2)%s);
		}
		return r;
	}

	/**
	 * Collects the branch points of the covering: the inner vertices whose shift is not 0 modulo
	 * numLayers, in the order of the vertices, and their shifts in 0..numLayers-1 as types.
	 */
	public static void filterBranchPoints(PgCovering cov, PiVector branchPoints, PiVector branchTypes, int numLayers) {
		branchPoints.setSize(0);
		branchTypes.setSize(0);
		PiVector elementPerVertex = PgVertexStar.getElementPerVertex(cov.getGeometry());
		PgVertexStar star = new PgVertexStar();
		for (int v=0; v<elementPerVertex.getSize(); v++) {
			if (elementPerVertex.m_data[v] < 0)
				continue;
			Integer shift = starShift(cov, star, elementPerVertex, v);
			if (shift != null && PuMath.modulo(shift, numLayers) != 0) {
				branchPoints.addEntry(v);
				branchTypes.addEntry(PuMath.modulo(shift, numLayers));
			}
		}
	}

	/**
	 * For every element corner the rotation from the frame of its vertex to the frame of the
	 * element: 0 at the first element of the vertex star, then going around the star the matching
	 * of each side crossed is added, modulo the symmetry order. All corners of a branch point get
	 * Integer.MAX_VALUE, as its frame is not defined.
	 */
	public static PiVector[] makeVertexRotation(PgCovering cov) {
		PgElementSet geom = cov.getGeometry();
		int n = cov.getSymmetryOrder();
		PiVector[] rot = new PiVector[geom.getNumElements()];
		for (int e=0; e<rot.length; e++)
			rot[e] = new PiVector(geom.getDimOfElement(e));
		PiVector elementPerVertex = PgVertexStar.getElementPerVertex(geom);
		PgVertexStar star = new PgVertexStar();
		for (int v=0; v<geom.getNumVertices(); v++) {
			if (elementPerVertex.m_data[v] < 0)
				continue;
			Integer shift = starShift(cov, star, elementPerVertex, v);
			boolean branch = shift != null && PuMath.modulo(shift, n) != 0;
			int r = 0;
			for (int j=0; j<star.getSize(); j++) {
				int e = star.getElement().m_data[j], loc = star.getVertexLocInd().m_data[j];
				rot[e].m_data[loc] = branch ? Integer.MAX_VALUE : PuMath.modulo(r, n);
				r += cov.getMatching(e, (loc+geom.getDimOfElement(e)-2)%geom.getDimOfElement(e));
			}
		}
		return rot;
	}
}
