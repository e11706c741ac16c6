// Stand-in for the host framework (jvx.geom.PgVertexStar), written from the project's calls.
package jvx.geom;

import jv.geom.PgElementSet;
import jv.vecmath.PiVector;

/**
 * The star of a vertex: the elements around it in the order of the elements' orientation. Entry j
 * of getElement() holds the vertex at local index getVertexLocInd()[j], and the link vertex j is
 * the corner that follows the vertex in that element; element j+1 lies across the edge from the
 * vertex to link vertex j+1 (side (loc+1)%3 of a triangle). An open star, at the border, begins
 * and ends at border edges, and its link holds one vertex more than it has elements.
 */
public class PgVertexStar {
	private final PiVector m_element = new PiVector(), m_link = new PiVector(), m_vertexLocInd = new PiVector();
	private boolean m_closed;

	/** For every vertex one element holding it, or -1. */
	public static PiVector getElementPerVertex(PgElementSet geom) {
		PiVector r = new PiVector(geom.getNumVertices());
		r.setConstant(-1);
		for (int e = geom.getNumElements() - 1; e >= 0; e--)
			for (int v : geom.getElement(e).m_data) r.m_data[v] = e;
		return r;
	}

	/** For every vertex the vertices joined to it by an element edge. */
	public static PiVector[] makeVertexNeighbours(PgElementSet geom) {
		PiVector[] nb = PiVector.realloc(null, geom.getNumVertices());
		for (int e = 0; e < geom.getNumElements(); e++) {
			int[] d = geom.getElement(e).m_data;
			for (int k = 0; k < d.length; k++) {
				int a = d[k], b = d[(k + 1) % d.length];
				if (nb[a].getIndexOf(b) < 0) nb[a].addEntry(b);
				if (nb[b].getIndexOf(a) < 0) nb[b].addEntry(a);
			}
		}
		return nb;
	}

	/** Makes the star of the vertex; element is an element holding it, or -1 to look for one. */
	public void makeVertexStar(PgElementSet geom, int vertex, int element) {
		m_element.setSize(0);
		m_link.setSize(0);
		m_vertexLocInd.setSize(0);
		m_closed = false;
		for (int e = 0; element < 0 && e < geom.getNumElements(); e++)
			if (geom.getElement(e).getIndexOf(vertex) >= 0) element = e;
		if (element < 0) return;
		PiVector[] nb = geom.getNeighbours();
		int n = geom.getNumElements();
		// back to the first element of an open star: the one before lies across side loc-1
		int start = element;
		for (int steps = 0; steps < n; steps++) {
			PiVector el = geom.getElement(start);
			int s = el.getSize(), prev = nb[start].m_data[(el.getIndexOf(vertex) + s - 1) % s];
			if (prev < 0) break;
			start = prev;
			if (start == element) { m_closed = true; break; }
		}
		int e = start;
		for (int steps = 0; steps < n; steps++) {
			PiVector el = geom.getElement(e);
			int s = el.getSize(), loc = el.getIndexOf(vertex);
			m_element.addEntry(e);
			m_vertexLocInd.addEntry(loc);
			m_link.addEntry(el.m_data[(loc + 1) % s]);
			e = nb[e].m_data[(loc + s - 2) % s];
			if (e == start) return;
			if (e < 0) {
				m_link.addEntry(el.m_data[(loc + s - 1) % s]);
				return;
			}
		}
	}

	/** The elements of the star, in order. */
	public PiVector getElement() { return m_element; }
	/** The link vertices, in order. */
	public PiVector getLink() { return m_link; }
	/** For every element of the star the local index of the vertex in it. */
	public PiVector getVertexLocInd() { return m_vertexLocInd; }
	/** The number of elements of the star. */
	public int getSize() { return m_element.getSize(); }
	/** Whether the elements close around the vertex, that is the vertex is not on the border. */
	public boolean isClosed() { return m_closed; }
}
