/*
 * Workshop that picks a regular map by genus and list index from PuRMDatabase, then pushes its
 * parameters through the planar map and on to the tube and 3D views. Changing the genus resets the
 * index and runs defaultRM, while a list choice sets m_index and calls compute. Both methods set
 * PuSpace from the genus, feed and compute the planar map, and only then hand it to the tube and
 * 3D map, which read from it.
 */
package belbeLix.gui;

import belbeLix.functions.Pu3Dmaps;
import belbeLix.functions.PuFtube;
import belbeLix.functions.PuPlanarMaps;
import belbeLix.vecmath.PuRMDatabase;
import belbeLix.vecmath.PuSpace;

import jv.number.PuInteger;
import jv.object.PsDebug;

import jvx.project.PjWorkshop;

public class PwRMS extends PjWorkshop {

	/** geometries */
	protected PuInteger m_genus; // the genus of a surface
	protected String[] m_rmName; // the default regular map for each genux
	protected String[][] m_spModel; // the space model
	protected PuPlanarMaps m_puPlanar; // Planar map
	protected Pu3Dmaps m_pu3Dmap; // 3-d Map
	protected PuFtube m_puFtube;
	protected PwShow m_pShow;
	
	
	protected int m_index; // default regular map in the a regular map's list,
							 // selected by a botton.
	protected int m_ispace;

	/** Constructor */
	public PwRMS(PuPlanarMaps planar, Pu3Dmaps threeD, PuFtube Ftube) {

		super("Regular Map");
		m_puPlanar = planar;
		m_pu3Dmap = threeD;
		m_puFtube = Ftube;
		m_genus = new PuInteger("genus", this);
		m_index = 0;

		// Only the exact class initialises here, so subclasses must call init themselves once
		// their own fields exist.
		if (this.getClass() == PwRMS.class) {
			init();
		}
	}

	public void init() {
		super.init();
		int defgenus = 0;
		// The genus runs from 0 to 101 in steps of 1; the list shown at start is the one for genus
		// 0.
		m_genus.setDefBounds(0, 101, 1, 1);
		m_genus.setDefValue(defgenus);
		m_genus.init();
		
		PuRMDatabase.makeTorusList();
		m_rmName = PuRMDatabase.getList(defgenus);
	}

	public boolean update(Object event) {
		if (event == m_genus) {
			// The index is reset because the previous one may lie outside the new genus's list.
			m_index = 0;
			defaultRM();
			return true;
		}
		return super.update(event);
	}

	public void setSelectedRM(int type) {
		this.m_index = type;
	}

	public void setSelectedsm(int type) {
		this.m_ispace = type;
	}

	/**
	 * The stored string is split on commas, so "a,b,c" yields three generators; m_index picks the
	 * row and m_ispace the column.
	 */
	public String[] getGeneratorABC() {
		String ABC = PuRMDatabase.getCorrespondingGenerator()[m_index][m_ispace];
		return ABC.split(",");
	}

	public void defaultRM() {
		m_rmName = PuRMDatabase.getList(m_genus.getValue());
		// Returns before any index lookup when the database holds nothing for this genus.
		if (m_rmName.length == 0) {
			PsDebug.warning("no regular maps of genus " + m_genus.getValue() + " in the data");
			return;
		}
		int parm[] = PuRMDatabase.getParameterOfRM()[m_index];

		PuSpace.setSpace(this.m_genus.getValue());

		if (PuSpace.SPACE == 0) {
			m_puPlanar.setab(PuRMDatabase.getab()[m_index]);
		}

		if (PuSpace.SPACE == -1) {
			m_puPlanar.isEnabledDual(PuRMDatabase.isEnableDual()[m_index]);
			initSmParam();
		}

		m_puPlanar.setParameterRM(parm);
		m_puPlanar.computePlanarMap();
		
		m_puFtube.setPlanar(m_puPlanar);
		
		m_pu3Dmap.setPlanarMap(m_puPlanar);
		m_pu3Dmap.compute3DMap();

		// Shows the map and applies the lines and labels of the Show panel to it.
		update();
	}

	public void compute() {
		int parm[] = PuRMDatabase.getParameterOfRM()[m_index];
		int ab[] = new int[2];
		// Other genera pass {0, 0} to setab.
		if (this.m_genus.getValue() == 1) {
			ab = PuRMDatabase.getab()[m_index];
		}

		PuSpace.setSpace(this.m_genus.getValue());

		if (PuSpace.SPACE == -1) {
			m_puPlanar.isEnabledDual(PuRMDatabase.isEnableDual()[m_index]);			
		}
		m_puPlanar.setParameterRM(parm);

		if (PuSpace.SPACE == -1) {
			m_puPlanar.setGeneratorABC(getGeneratorABC()); // generators for m_elt
		}
		m_puPlanar.setab(ab);
		m_puPlanar.computePlanarMap();
		m_puFtube.setPlanar(m_puPlanar);
		m_pu3Dmap.setPlanarMap(m_puPlanar);
		m_pu3Dmap.compute3DMap();
	}

	public void initSmParam() {
		m_puPlanar.setGeneratorABC(getGeneratorABC()); // generators for m_elt
	}

	/**
	 * Shows whichever of the planar, 3D or tube views is visible, checked in that order, then
	 * reapplies the Show panel settings; m_pShow must be set through setShow before this runs.
	 */
	public void update() {
		if (m_puPlanar.isVisible())
			m_puPlanar.show();
		else if (m_pu3Dmap.isVisible())
			m_pu3Dmap.show();
		else if (m_puFtube.isVisible())
			m_puFtube.show();

		this.m_pShow.update();
	}

	public void setPlanarMap(PuPlanarMaps planar) {
		this.m_puPlanar = planar;
	}

	public void set3DMap(Pu3Dmaps threeD) {
		this.m_pu3Dmap = threeD;
	}

	public void setShow(PwShow p) {
		this.m_pShow = p;
	}

}
