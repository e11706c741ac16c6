package dev6.thirdParty.tetgen;

import java.awt.Button;
import java.awt.Panel;
import java.awt.event.ActionEvent;

import jv.object.PsDebug;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/** Tetgen interaction panel.
 *	@see PnTetgen
 */
public class PwTetgen_IP extends PjWorkshop_IP {

	protected  PwTetgen m_pwTetgen;
    private Button      m_tetrahedralizeButton;
 
    /** Constructs a new interaction panel for Tetgen.
     */
    public PwTetgen_IP() {
        // Same pattern as the workshop: subclasses call init themselves.
        if (getClass() == PwTetgen_IP.class) {
            init();
        }
    }
    
	/** Initialize this interaction panel.
	 */
	public void init() {
		super.init();
	}
    
	/** Set parent for this interaction panel and build the layout.
	 * 	Parent has to be of type PwTetgen.
	 */
	public void setParent(PsUpdateIf parent) {
		if (parent == null) {
			return;
		}
		// makeLayout reads the parent's public parameters, so only a PwTetgen parent is accepted.
		if (parent instanceof PwTetgen == false) {
			PsDebug.warning("Parent has to be of type PwTetgen");
			return;
		}
		super.setParent(parent);
		m_pwTetgen = (PwTetgen) parent;
		makeLayout();
	}

    /**
     * Build the user interface of this panel.
     */
    public void makeLayout() {
		// Clears the panel so that calling setParent again does not duplicate the controls.
		removeAll();
		addTitle("TetGen");
		add(m_pwTetgen.m_minRadiusEdge.getInfoPanel());
		add(m_pwTetgen.m_minVolume.getInfoPanel());
		Panel p = new Panel();
		p.add(m_tetrahedralizeButton = new Button("tetrahedralize"));
		m_tetrahedralizeButton.addActionListener(this);
		add(p);
	}

	/**
	 * React on changes in parent's status.
	 */
	public boolean update(Object event) {
		if (m_pwTetgen == null){
			PsDebug.notify("missing parent");
			return true;
		}
		// Events from the parent itself are absorbed here and not passed to the superclass.
		if (event == m_pwTetgen) {
			return true;
		}
		
		return super.update(event);
	}
	/**
	 * Take action on button clicks by calling related parent methods .
	 */
	public void actionPerformed (ActionEvent event) {
		// Clicks before a parent is set are ignored.
		if (m_pwTetgen == null) {
			return;
		}
		Object source = event.getSource();
		if (source == m_tetrahedralizeButton) {
			m_pwTetgen.tetrahedralize();
		} 
	}

}
