// Stand-in for the host framework (jv.project.PjProject), written from the project's calls.
package jv.project;

import java.util.Vector;

import jv.object.PsObject;
import jv.vecmath.PdVector;

/**
 * A project: works on geometries in its display(s) and gets the picks of its display while it
 * is the viewer's current project. The pick methods here ignore the picks; projects that use
 * them override them.
 */
public class PjProject extends PsObject implements PvPickListenerIf {
	protected PvDisplayIf m_display;
	protected PgGeometryIf m_geom;
	private final Vector<PvDisplayIf> m_displays = new Vector<PvDisplayIf>();
	private final Vector<PgGeometryIf> m_geometries = new Vector<PgGeometryIf>();
	private PvViewerIf m_viewer;
	private boolean m_autoFit = true;

	public PjProject() {}
	public PjProject(String name) { setName(name); }

	public PvViewerIf getViewer() { return m_viewer; }
	public void setViewer(PvViewerIf viewer) { m_viewer = viewer; }
	/** Called by the viewer when the project starts: fits its displays where auto fit is on. */
	public void start() { if (m_autoFit) fitDisplays(); }

	/** The display that geometries are added to; it shows the geometries added before. */
	public void setDisplay(PvDisplayIf display) {
		m_display = display;
		addDisplay(display);
		if (display != null) for (PgGeometryIf g : m_geometries) display.addGeometry(g);
	}
	public PvDisplayIf getDisplay() { return m_display; }
	public void addDisplay(PvDisplayIf display) { if (display != null && !m_displays.contains(display)) m_displays.add(display); }
	public PvDisplayIf[] getDisplays() { return m_displays.toArray(new PvDisplayIf[0]); }

	/** The geometry of the project; the base keeps it. */
	public boolean setGeometry(PgGeometryIf geom) {
		m_geom = geom;
		return true;
	}
	public PgGeometryIf getGeometry() { return m_geom; }
	/** Shows the geometry in the display, or in the display set later. */
	public void addGeometry(PgGeometryIf geom) {
		if (!m_geometries.contains(geom)) m_geometries.add(geom);
		if (m_display != null) m_display.addGeometry(geom);
	}
	public void removeGeometry(PgGeometryIf geom) { m_geometries.remove(geom); if (m_display != null) m_display.removeGeometry(geom); }
	public void removeGeometries() { m_geometries.clear(); if (m_display != null) m_display.removeGeometries(); }
	/** Selects the geometry in the display; a selection made in the display reaches here too. */
	public void selectGeometry(PgGeometryIf geom) {
		if (m_display != null && m_display.containsGeometry(geom) && m_display.getSelectedGeometry() != geom) m_display.selectGeometry(geom);
	}

	public boolean isEnabledAutoFit() { return m_autoFit; }
	public void setEnabledAutoFit(boolean enabled) { m_autoFit = enabled; }
	public void fitDisplays() { for (PvDisplayIf d : m_displays) d.fit(); }

	public void pickInitial(PvPickEvent pos) {}
	public void dragInitial(PvPickEvent pos) {}
	public void pickVertex(PgGeometryIf geom, int index, PdVector vertex) {}
	public void dragVertex(PgGeometryIf geom, int index, PdVector vertex) {}
	public void pickDisplay(PvPickEvent pos) {}
	public void dragDisplay(PvPickEvent pos) {}
	public void markVertices(PvPickEvent pos) {}
	public void unmarkVertices(PvPickEvent pos) {}
}
