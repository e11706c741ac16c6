package belbeLix.grid;

import java.awt.Button;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/**
 *          Function of the PuPutGrid plugin.
 */

public class PwPutGrid_IP extends PjWorkshop_IP {
	/** Direct call main method. */
	private Button m_refineGrid;
	
	
	public PwPutGrid_IP() {
		setTitle("Put Grid on triangle");
		// init runs only for this exact class, so a subclass must call init itself once its own
		// state is ready.
		if (this.getClass()==PwPutGrid_IP.class)
			init();
	}

	/**
	 * Init method, which creates the needed objects.
	 */
	public void init() {
		m_refineGrid = new Button("Make Grid");
		add(m_refineGrid);
		m_refineGrid.addActionListener(this);
	}

	/** 
	 * Returns the preferred size of the dialog.
	 */
	public Dimension getDialogSize() {
		return new Dimension(300, 350);
	}

	/** 
	 * Returns a string with brief information on this interactive plugin.
	 */
	public String getNotice() {
		return "For a given Geometry, make a smoothing scheme induced by subdivision scheme";
	}

	/**
	 * Sets the parent of this plugin, DO NOT CHANGE.
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
	}
	/**
	 * Called when this plugin is executed in manual mode.
	 */
	public void actionPerformed(ActionEvent event) {
		Object caller = event.getSource();
		// Clicks on "Make Grid" are consumed with no action; every other source goes to the
		// superclass.
		if(caller!=m_refineGrid)
			super.actionPerformed(event);
	}

}
