// Stand-in for the host framework (jv.project.PgGeometry), written from the project's calls.
package jv.project;

import jv.object.PsObject;
import jv.vecmath.PdVector;

/** The base of the geometries: a named object with vertices that displays show while it is visible. */
public abstract class PgGeometry extends PsObject implements PgGeometryIf {
	protected boolean m_visible = true;

	public abstract PdVector getVertex(int i);
	public abstract int getNumVertices();

	public boolean isVisible() { return m_visible; }
	public void setVisible(boolean visible) { m_visible = visible; }
	/** Empties the geometry. */
	public void reset() { setName(null); }
	/** Takes the name and visibility of g. */
	public void copy(PgGeometry g) {
		setName(g.getName());
		m_visible = g.m_visible;
	}
}
