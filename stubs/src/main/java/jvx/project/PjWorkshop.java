// Stand-in for the host framework (jvx.project.PjWorkshop), written from the project's calls.
package jvx.project;

import jv.object.PsObject;
import jv.project.PgGeometry;
import jv.project.PgGeometryIf;
import jv.project.PvDisplayIf;

/**
 * A workshop works on one geometry in a display. It keeps a copy of the geometry as it was
 * handed in, which reset() restores.
 */
public class PjWorkshop extends PsObject {
	protected PgGeometry m_geom;
	protected PgGeometry m_geomSave;
	protected PvDisplayIf m_display;

	public PjWorkshop() {}
	public PjWorkshop(String name) { setName(name); }

	/** Takes the geometry to work on and keeps a copy of it for reset(), where the backup is enabled. */
	public void setGeometry(PgGeometryIf geom) {
		m_geom = (PgGeometry)geom;
		m_geomSave = geom == null || !jv.rsrc.PsJavaView.isEnabledWorkshopBackup() ? null : (PgGeometry)m_geom.clone();
	}
	public PgGeometry getGeometry() { return m_geom; }
	public void setDisplay(PvDisplayIf display) { m_display = display; }
	public PvDisplayIf getDisplay() { return m_display; }
	/** Gives the geometry back the state it had when it was handed in. */
	public void reset() {
		if (m_geom == null || m_geomSave == null) return;
		m_geom.copy(m_geomSave);
		m_geom.update(m_geom);
	}
}
