package devCovering;

import jv.geom.PgElementSet;
import jv.geom.PgPolygon;
import jv.object.PsDebug;
import jv.vecmath.PiVector;

import jvx.geom.PgVertexStar;

/**
 * A path along the edges of an element set, lifted to a covering: for each path vertex the fan of
 * elements at it that lie on the right side of the path, with the layer of each such element
 * relative to the first element of the path and the local index of the path vertex in it. The fan
 * of vertex i begins with the element right of the edge from vertex i-1 to i and ends with the
 * element right of the edge from i to i+1, so consecutive fans share one element. A closed path
 * (first vertex = last vertex) puts the rest of the right side at its start vertex into the fan of
 * vertex 0. The polygon shows the path.
 */
public class PgPathOnCovering extends PgPolygon {
	protected PgElementSet	m_base;
	protected PgCovering	m_covering;
	protected PiVector		m_vertexIndices;
	protected PiVector[]	m_elementNeighbours, m_elementLayers, m_vertexLocInd;

	public PgPathOnCovering() {
		super();
	}

	public PgPathOnCovering(int dimOfVertices) {
		super(dimOfVertices);
	}

	public void setGeometry(PgElementSet geom, PgCovering covering) {
		m_base = geom;
		m_covering = covering;
	}

	public PgCovering getCovering() {
		return m_covering;
	}

	/** The vertices of the path in the element set. */
	public PiVector getVertexIndices() {
		return m_vertexIndices;
	}

	/** For each path vertex the elements right of the path at it. */
	public PiVector[] getElementNeighbours() {
		return m_elementNeighbours;
	}

	/** For each path vertex the layers of its right elements, relative to the first element. */
	public PiVector[] getElementLayers() {
		return m_elementLayers;
	}

	/** For each path vertex its local index in each of its right elements. */
	public PiVector[] getVertexLocInd() {
		return m_vertexLocInd;
	}

	/**
	 * Makes the path through the given vertices, each joined to the next by an edge.
	 *
	 * @param	vertexPath			the vertices of the path, at least two
	 * @param	elementPerVertex	for every vertex an element holding it
	 * @return	false where two consecutive vertices share no edge or the path leaves the surface
	 * 			over the border
	 */
	public boolean makePath(PiVector vertexPath, PiVector elementPerVertex) {
		int len = vertexPath.getSize();
		if (len < 2) {
			PsDebug.warning("A path needs two vertices.");
			return false;
		}
		int[] p = vertexPath.m_data;
		boolean closed = len > 2 && p[0] == p[len-1];
		m_vertexIndices = PiVector.copyNew(vertexPath);
		m_elementNeighbours = new PiVector[len];
		m_elementLayers = new PiVector[len];
		m_vertexLocInd = new PiVector[len];
		int n = m_covering == null ? 1 : m_covering.getSymmetryOrder();
		PgVertexStar star = new PgVertexStar();
		int layer = 0;
		for (int i=0; i<len; i++) {
			star.makeVertexStar(m_base, p[i], elementPerVertex.m_data[p[i]]);
			PiVector link = star.getLink();
			int size = star.getSize();
			int prev = i > 0 ? link.getIndexOf(p[i-1]) : closed ? link.getIndexOf(p[len-2]) : -1;
			int next = i < len-1 ? link.getIndexOf(p[i+1]) : -1;
			if ((i > 0 || closed) && prev < 0 || i < len-1 && next < 0) {
				PsDebug.warning("Path vertices " + i + " and its neighbours share no edge.");
				return false;
			}
			// the fan runs from star element a on, counterclockwise: from the element right of the
			// incoming edge (star index prev) to the one right of the outgoing edge (next-1)
			int a, num;
			if (i == 0 && closed) {
				a = prev+1;
				num = Math.floorMod(next-prev-1, size);
			} else if (prev < 0) {
				a = next-1;
				num = 1;
			} else {
				a = prev;
				num = next < 0 ? 1 : Math.floorMod(next-prev-1, size) + 1;
			}
			if (!star.isClosed() && (a < 0 || a + num > size)) {
				PsDebug.warning("Path leaves the surface at vertex " + i + ".");
				return false;
			}
			m_elementNeighbours[i] = new PiVector(num);
			m_elementLayers[i] = new PiVector(num);
			m_vertexLocInd[i] = new PiVector(num);
			int r = layer;
			for (int k=0; k<num; k++) {
				int j = Math.floorMod(a + k, size), e = star.getElement().m_data[j], loc = star.getVertexLocInd().m_data[j];
				m_elementNeighbours[i].m_data[k] = e;
				m_vertexLocInd[i].m_data[k] = loc;
				m_elementLayers[i].m_data[k] = r;
				if (k < num-1 && m_covering != null)
					r += m_covering.getMatching(e, (loc+1)%3);
			}
			if (i == 0 && closed) {
				// the fan ends with the element right of the first edge, which has layer 0
				m_elementLayers[0].add(-r);
				r = 0;
			}
			for (int k=0; k<num; k++)
				m_elementLayers[i].m_data[k] = Math.floorMod(m_elementLayers[i].m_data[k], n);
			layer = r;
		}
		setNumVertices(len);
		for (int i=0; i<len; i++)
			setVertex(i, m_base.getVertex(p[i]));
		return true;
	}
}
