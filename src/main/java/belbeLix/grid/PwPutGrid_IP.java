package belbeLix.grid;

import java.awt.Button;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import jv.number.PuInteger;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/**
 *          Function of the PuPutGrid plugin.
 */

public class PwPutGrid_IP extends PjWorkshop_IP {
	/** Direct call main method. */
	private Button m_refineGrid;
	/** Points per edge of the grid, the refinement that Make Grid puts on. */
	private PuInteger m_numDiscr;
	
	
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
		m_numDiscr = new PuInteger("Points per edge");
		m_numDiscr.setDefBounds(2, 20, 1, 4);
		m_numDiscr.setDefValue(7);
		m_numDiscr.init();
		add(m_numDiscr.getInfoPanel());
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
		return "For a given Geometry, put a grid on each triangle";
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
		// "Make Grid" grids the workshop's geometry; every other source goes to the superclass.
		if(caller!=m_refineGrid)
			super.actionPerformed(event);
		else {
			PwPutGrid.setNumDiscr(m_numDiscr.getValue());
			((PwPutGrid)m_parent).showGrid();
		}
	}

}
