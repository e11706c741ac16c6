// Stand-in for the host framework (jv.project.PvPickEvent), written from the project's calls.
package jv.project;

import jv.geom.PgElementSet;
import jv.vecmath.PdBary;
import jv.vecmath.PdVector;

/** A pick in a display: the point in space, the geometry and element hit, and the point in barycentric coordinates of that element. */
public class PvPickEvent {
	protected final PvDisplayIf m_display;
	protected final PdVector m_vertex;
	protected final PgGeometryIf m_geom;
	protected final PdBary m_bary;
	protected final PdVector[] m_box;

	public PvPickEvent(PvDisplayIf display, PdVector vertex, PgGeometryIf geom, PdBary bary, PdVector[] box) {
		m_display = display;
		m_vertex = vertex;
		m_geom = geom;
		m_bary = bary;
		m_box = box;
	}
	public PvDisplayIf getDisplay() { return m_display; }
	/** The picked point in space. */
	public PdVector getVertex() { return m_vertex; }
	/** The element set hit, or null. */
	public PgElementSet getGeometry() { return m_geom instanceof PgElementSet ? (PgElementSet)m_geom : null; }
	/** The element hit and the point in its barycentric coordinates, or null. */
	public PdBary getBary() { return m_bary; }
	/** The corners of a marking rectangle, or null. */
	public PdVector[] getMarkBox() { return m_box; }
}
