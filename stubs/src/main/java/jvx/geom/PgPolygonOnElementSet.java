// Stand-in for the host framework (jvx.geom.PgPolygonOnElementSet), written from the project's calls.
package jvx.geom;

import jv.geom.PgElementSet;
import jv.geom.PgPolygon;
import jv.vecmath.PdBary;

/**
 * A polygon whose vertices lie on an element set: each vertex has its element and barycentric
 * coordinates in it, and its position is the point they give.
 */
public class PgPolygonOnElementSet extends PgPolygon {
	protected PgElementSet m_elementSet;
	protected PdBary[] m_bary = new PdBary[0];

	public PgPolygonOnElementSet(PgElementSet geom) {
		super(geom == null ? 3 : geom.getDimOfVertices());
		m_elementSet = geom;
	}

	public PgElementSet getElementSet() { return m_elementSet; }
	/** Takes the element set that the vertices lie on; their barycentric coordinates are set anew after. */
	public void setElementSet(PgElementSet geom) { m_elementSet = geom; }

	/** Keeps one barycentric point per vertex. */
	public void setNumVertices(int n) {
		super.setNumVertices(n);
		int old = m_bary.length;
		m_bary = java.util.Arrays.copyOf(m_bary, n);
		for (int i = old; i < n; i++) m_bary[i] = new PdBary(3);
	}
	/** The element and barycentric coordinates of vertex i. */
	public PdBary getBary(int i) { return m_bary[i]; }
	/** Puts vertex i at the point of the element set given by the element and barycentric coordinates. */
	public void setBary(int i, PdBary bary) {
		m_bary[i].m_data = bary.m_data.clone();
		m_bary[i].setElementInd(bary.getElementInd());
		PwBary.getPoint(m_vertex[i], m_elementSet, m_bary[i]);
	}
}
