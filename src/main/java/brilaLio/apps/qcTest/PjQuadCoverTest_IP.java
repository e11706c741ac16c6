/*
 * An info panel for the QuadCover test project. init stacks a title and two named sections, Import
 * and Workshop, each holding an empty panel. setParent then fills those panels with the info
 * panels of the project's importer and workshop, so init must run first.
 */
package brilaLio.apps.qcTest;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsStackLayout;
import jv.object.PsUpdateIf;
import jv.project.PjProject_IP;

import jvx.gui.PuNameBar;

/**
 * Header workshop 
 */
public class PjQuadCoverTest_IP extends PjProject_IP {
	/**
	 * Project QuadCover.
	 */
	protected PjQuadCoverTest m_pjQuadCover;
	
	/**
	 * Import panel.
	 */
	protected PsPanel m_pImport;
	
	/**
	 * Workshop panel.
	 */
	protected PsPanel m_pWorkshop;
	
	/**
	 * Constructor 
	 */
	public PjQuadCoverTest_IP() {
		// The exact-class check means subclasses must call init themselves once their own
		// construction is done.
		if (getClass() == PjQuadCoverTest_IP.class)
			init(); 
	}
	
	/**
	 * Initialization
	 */
	public void init() {
		super.init();
		setLayout(new PsStackLayout(1));
		addTitle("QuadCover Test Suite");
		add(new PuNameBar("Import"));
		m_pImport = new PsPanel();
		add(m_pImport);
		add(new PuNameBar("Workshop"));
		m_pWorkshop = new PsPanel();
		add(m_pWorkshop);
	}
	
	/**
	 * Set parent of this panel.
	 */
	public void setParent(PsUpdateIf parent) {
		if(parent == null) return;
		// A parent of any other type is ignored with a warning, and the panel stays unattached and
		// empty.
		if(!(parent instanceof PjQuadCoverTest)) {
			PsDebug.warning("Parent has to be of type PjQuadCover");
			return;
		}
		super.setParent(parent);
		m_pjQuadCover = (PjQuadCoverTest)parent;
		m_pImport.add(m_pjQuadCover.m_import.getInfoPanel());
		m_pWorkshop.add(m_pjQuadCover.m_pwQuadCover.getInfoPanel());
		validate();
	}
}
