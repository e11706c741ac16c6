/*
 * Adds element-set actions to a "Develop6" menu and, when one is picked, opens a non-modal
 * workshop dialog bound to this element set. init must run before applyMethod, because it stores
 * the parent geometry that the workshops receive. applyMethod first offers the label to the
 * point-set menu and only then matches it against its own label array. The tetrahedralize entry is
 * added only when the tetgen native library has loaded.
 */
package dev6.geom;

import dev6.thirdParty.tetgen.PnTetgen;
import dev6.thirdParty.tetgen.PwTetgen;
import dev6.vector.PwHMF;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.object.PsDialog;
import jv.object.PsObject;
import jv.project.PvDisplayIf;
import jv.project.PvViewerIf;

import jvx.project.PjWorkshop_Dialog;

/**
 * Class for element sets.
 */
public class PgElementSet_Menu extends PgPointSet_Menu {

	/**
	 * method indices
	 */
	public static final int MTHD_TETRAHEDRALIZE   = 0;
	/**
	 * These constants are positions in m_elementSetMethod, so reordering that array without
	 * renumbering them makes applyMethod open the wrong workshop.
	 */
	public static final int MTHD_HMF_DECOMPOSITION = 1;

	/**
	 * List of strings for menu method labels
	 */
	public String m_elementSetMethod[] = {
			"Tetrahedralize Enclosed Volume...",
			"HMF-Decomposition",
	};

	/**
	 * Element set
	 */
	protected PgElementSet m_elementSet;

	public PgElementSet_Menu() {
	}

	/**
	 * Extend menu by further methods related to element sets.
	 */
	@Override	
	public void init(PsObject aParent) {
		super.init(aParent);
		// The parent must be an element set; any other point set would throw ClassCastException
		// here.
		m_elementSet = (PgElementSet)aParent;
		String menuDev = "Develop6";
		addMenu(menuDev);
		getMenu(menuDev).addSeparator();
		// Without the library the label is never added, so users cannot reach the tetgen workshop
		// from this menu.
		if (PnTetgen.isLibraryLoaded()) {
			addMenuItem(menuDev, m_elementSetMethod[MTHD_TETRAHEDRALIZE]);
		}
		addMenuItem(menuDev, m_elementSetMethod[MTHD_HMF_DECOMPOSITION]);
	}
	
	/**
	 * User called for active method.
	 */
	@Override	
	public boolean applyMethod(String aMethod) {
		// first any parent class:
		if (super.applyMethod(aMethod))
			return true;
		
		PsDebug.notify("trying method = "+aMethod);
		PvViewerIf	viewer	= null;
		PvDisplayIf currDisp = null;
		
		if ((viewer = getViewer()) == null){
			PsDebug.warning("missing viewer");
		} else {	
			currDisp	= viewer.getDisplay();
			if (currDisp == null){
				PsDebug.warning("missing display.");
			}
		}	
		
		int method = getIndexOfMethod(m_elementSetMethod, aMethod);
		
		// Parent labels were already handled above, so only this class's own labels reach this
		// switch.
		switch (method) {
		default:
			PsDebug.warning("method string = "+aMethod+" does not match a constant");
			return false;
	
		case(-1): // method not found
			return false;

		case(MTHD_HMF_DECOMPOSITION):
			PwHMF pwHMF = new PwHMF();
			pwHMF.setGeometry(m_elementSet);
			PsDialog dialog2 = new PjWorkshop_Dialog(false);
			dialog2.setParent(pwHMF);
			dialog2.update(pwHMF);
			dialog2.setVisible(true);
			break;
			
		case (MTHD_TETRAHEDRALIZE):
			PwTetgen pwTetgen = new PwTetgen();
			pwTetgen.setGeometry(m_elementSet);
			// Only the tetgen workshop gets the display; it is null when the viewer or its display
			// is missing, and that null is passed on unchanged.
			pwTetgen.setDisplay(currDisp);
			PsDialog dialog = new PjWorkshop_Dialog(false);
			dialog.setParent(pwTetgen);
			dialog.update(pwTetgen);
			// Only this dialog is packed before it is shown.
			dialog.pack();
			dialog.setVisible(true);
			break;
		}
		return true;
	}
}
