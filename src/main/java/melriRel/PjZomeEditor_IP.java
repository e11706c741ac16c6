package melriRel;

import java.awt.Dimension;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.project.PjProject_IP;

/**
 * This class displays the project inspector panel of PjZomeEditor.
 * It shows the info inspector of the editor panel.
 *
 */
public class PjZomeEditor_IP extends PjProject_IP {

	/**
	 * Project parent.
	 */
	protected PjZomeEditor m_pjEditor;
	
	/**
	 * Constructor.
	 */
	public PjZomeEditor_IP() {

		// Avoid subclasses to execute this part.
		if (this.getClass() == PjZomeEditor_IP.class) {
			// Only the exact class runs init here, so subclasses can finish their own setup first.
			init();
		}
	}
	
	/**
	 * Initialization.
	 */
	public void init() {
		super.init();
	}
	
    /**
     * Sets the parent of the layout.
     */
    public void setParent(PsUpdateIf parent) {
	    if (parent == null) {
		    return;
	    }
	    // Any other parent type is ignored with a warning, because makeLayout reaches through
	    // m_pjEditor to the editor panel.
	    if (!(parent instanceof PjZomeEditor)) {
		    PsDebug.warning("Parent has to be of type PjEditor");
		    return;
	    }
	    super.setParent(parent);
	    m_pjEditor = (PjZomeEditor)parent;
	    // The layout is built only after m_pjEditor is set, because makeLayout dereferences it.
	    makeLayout();
    }

    /** 
     * Get Preferred size.
     */
    public Dimension getPreferredSize() {
		Dimension dim = super.getPreferredSize();
		// Use a fixed preferred width.
		dim.width = 400;
		return dim;
    }

    /**
     * Layout the panel.
     */
    public void makeLayout() {
		removeAll();
		// PsPanel which is used for the inspector.
		PsPanel infoPanel;

		infoPanel = m_pjEditor.m_pwEditor.assureInspector("Info", "_IP");
		// Without an info inspector the panel stays empty after removeAll.
		if (infoPanel != null) {
			add(infoPanel);
		}
    } 
}
