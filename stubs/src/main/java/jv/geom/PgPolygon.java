// Stand-in for the host framework (jv.geom.PgPolygon), written from the project's calls.
package jv.geom;

import java.awt.Color;

/** A polygon: its vertices in order, open or closed. */
public class PgPolygon extends PgPointSet {
	protected boolean m_closed;
	protected Color m_globalPolygonColor = Color.black;

	public PgPolygon() { this(3); }
	public PgPolygon(int dim) { super(dim); }

	public boolean isClosed() { return m_closed; }
	public void setClosed(boolean closed) { m_closed = closed; }
	/** The colour the polygon is drawn in. */
	public Color getGlobalPolygonColor() { return m_globalPolygonColor; }
	public void setGlobalPolygonColor(Color c) { m_globalPolygonColor = c; }
	/** The number of edges: one per vertex when closed, one less when open. */
	public int getNumEdges() { return m_numVertices == 0 ? 0 : m_closed ? m_numVertices : m_numVertices - 1; }
	/** The sum of the edge lengths. */
	public double getLength() {
		double l = 0;
		for (int i = 0; i < getNumEdges(); i++) l += m_vertex[i].dist(m_vertex[(i + 1) % m_numVertices]);
		return l;
	}
	public void copy(PgPointSet g) {
		super.copy(g);
		if (g instanceof PgPolygon) m_closed = ((PgPolygon)g).m_closed;
	}
}
