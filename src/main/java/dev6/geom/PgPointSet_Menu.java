/*
 * Adds a "Run Script ..." entry to a "Develop6" menu for a point set and, when it is chosen, opens
 * a non-modal workshop dialog that runs a script on that point set and the current display. init
 * stores the parent geometry. applyMethod first defers to the generic geometry menu.
 * PgElementSet_Menu calls this applyMethod before its own, so a label here wins over one there.
 */
package dev6.geom;

import dev6.script.PwScript;

import jv.geom.PgPointSet;
import jv.object.PsDebug;
import jv.object.PsDialog;
import jv.object.PsObject;
import jv.project.PgGeometry_Menu;
import jv.project.PvDisplayIf;
import jv.project.PvViewerIf;

import jvx.project.PjWorkshop_Dialog;

/**
 * Class for point sets.
 */
public class PgPointSet_Menu extends PgGeometry_Menu {

	/**
	 * method indices
	 */
	public static final int MTHD_RUN_SCRIPT = 0;

	/**
	 * List of strings for menu methods.
	 */
	public String m_pointSetMethod[] = {
		"Run Script ...",
	};

	/**
	 * Point set
	 */
	protected PgPointSet m_pointSet;

	public PgPointSet_Menu() {
	}

	@Override
	public void init(PsObject aParent) {
		super.init(aParent);
		// The cast requires the parent to be a point set.
		m_pointSet = (PgPointSet)aParent;
		String menuDev = "Develop6";
		addMenu(menuDev);

		addMenuItem(menuDev, m_pointSetMethod[MTHD_RUN_SCRIPT]);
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
			// A missing display is not reported here; the null goes straight to setDisplay below.
			currDisp	= viewer.getDisplay();
		}
		
		// Labels not in this array take the -1 branch and return false, which is how
		// PgElementSet_Menu's labels pass through to its own switch.
		int method = getIndexOfMethod(m_pointSetMethod, aMethod);
		
		switch (method) {
		default:
			PsDebug.warning("method string = "+aMethod+" does not match a constant");
			return false;
	
		case(-1): // method not found
			return false;
			
		case (MTHD_RUN_SCRIPT):
			PwScript pwScript = new PwScript("Script");
			pwScript.setGeometry(m_pointSet);
			pwScript.setDisplay(currDisp);
			PsDialog dialog = new PjWorkshop_Dialog(false);
			dialog.setParent(pwScript);
			dialog.update(pwScript);
			dialog.setVisible(true);
				
			return true;
		}
	}
}
