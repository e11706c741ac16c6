package brilaLio.apps;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.project.PjProject_IP;

/**
 * 	Info Panel for Project PjParameterizerDemo.
 */
public class PjParameterizerDemo_IP extends PjProject_IP {

	protected PjParameterizerDemo m_pjQuadCover;

	public PjParameterizerDemo_IP() {
		// Subclasses call init themselves after their own construction.
		if (getClass() == PjParameterizerDemo_IP.class)
			init();
	}

	/**
	 *  Initialization.
	 */
	public void init() {
		super.init();
	}

	/**
	 *  Set parent geometry containing the data.
	 */
	public void setParent(PsUpdateIf parent) {
		if (parent == null) return;
		// A parent of the wrong type is ignored, and the layout is not built.
		if ((parent instanceof PjParameterizerDemo) == false) {
			PsDebug.warning("Parent has to be of type PjParameterizerDemo");
			return;
		}
		super.setParent(parent);
		m_pjQuadCover = (PjParameterizerDemo)parent;
		makeLayout();
	}

	/**
	 *  Create new layout using method addTitle(), addHRule(), ...
	 */
	public void makeLayout() {
		// Clearing first keeps panels from being added twice when setParent is called again.
		this.removeAll();
		// geometry loading
		addTitle("Load Geometry:");
		this.add(m_pjQuadCover.m_import.getInfoPanel());
		// panel of the QuadCover module
		PsPanel infoPanel = m_pjQuadCover.m_pwQuadCover.getInfoPanel();
		// The module may not provide a panel.
		if(infoPanel!=null) {
			add(infoPanel);
		}
	}
}
