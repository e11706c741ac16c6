/*
 * Builds the info panel of the QuadCover project as a vertical stack of two named sections, import
 * and workshop. init creates the empty section panels, and setParent later fills them with the
 * parent project's import panel and QuadCover module panel, so init must run first.
 */
package brilaLio.apps;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsStackLayout;
import jv.object.PsUpdateIf;
import jv.project.PjProject_IP;

import jvx.gui.PuNameBar;

/**
 * 	Info Panel for Project PjQuadCover, showing the import panel
 *  and the panel of the QuadCover workshop.
 */
public class PjQuadCover_IP extends PjProject_IP {

	protected PjQuadCover m_pjQuadCover;
	protected PsPanel m_pImport;
	protected PsPanel m_pWorkshop;

	public PjQuadCover_IP() {
		// Only the exact class calls init here, so a subclass can run its own init instead.
		if (getClass() == PjQuadCover_IP.class)
			init();
	}

	/**
	 *  Initialization.
	 */
	public void init() {
		super.init();
		setLayout(new PsStackLayout(1));
		addTitle("QuadCover Application");
		add(new PuNameBar("Import"));
		m_pImport = new PsPanel();
		add(m_pImport);
		add(new PuNameBar("Workshop"));
		m_pWorkshop = new PsPanel();
		add(m_pWorkshop);

	}

	/**
	 *  Set parent geometry containing the data.
	 */
	public void setParent(PsUpdateIf parent) {
		if (parent == null) return;
		// Any other parent type is refused with a warning and leaves both sections empty.
		if ((parent instanceof PjQuadCover) == false) {
			PsDebug.warning("Parent has to be of type PjQuadCover");
			return;
		}
		super.setParent(parent);
		m_pjQuadCover = (PjQuadCover)parent;
		m_pImport.add(m_pjQuadCover.m_import.getInfoPanel());
		m_pWorkshop.add(m_pjQuadCover.m_pwQuadCover.getInfoPanel());
		// Lays out the panels added to the sections.
		validate();
	}

}
