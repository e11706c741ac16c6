package brilaLio.apps;

import brilaLio.geom.PgParamGeom;
import brilaLio.loader.PjImportParamModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.geom.PgElementSet;
import jv.project.PgGeometryIf;
import jv.project.PjProject;
import jv.project.PvDisplayIf;
import jv.rsrc.PsJavaView;

/**
 * 	Project for testing QuadCover on a single mesh.
 */
public class PjQuadCover extends PjProject implements ActionListener {

	public static final String DEFAULT_FILENAME = "models/byu/Brezel_13824.byu";

	// Geometries
	protected PjImportParamModel	m_import;				// Geometry import panel.
	protected PwQuadCover			m_pwQuadCover;			// QuadCover module.
	protected PgParamGeom 			m_geom;					// The current source geometry.

	
	public PjQuadCover() {
		// Same project title as PjParameterizerDemo.
		super("QuadCover Project");		

		// Add properties for mesh import.
		m_import = new PjImportParamModel();
		m_import.setTypeOfInfoPanel(0);
		m_import.load(DEFAULT_FILENAME);
		m_import.addActionListener(this);		
						
		// Add properties for QuadCover module.
		m_pwQuadCover = new PwQuadCover();
		
		// Initialize
		if (getClass() == PjQuadCover.class)
			init();
	}

	/**
	 *  Called by constructor to initialize project.
	 */
	public void init() {
		// Get the current geometry
		setGeometry (m_import.getGeometry());
		super.init();
	}


	public void start() {
		// The workshop only gets the display once one exists.
		PvDisplayIf disp = getDisplay();
		if ( disp != null) {
			m_pwQuadCover.setDisplay(disp);
		}
		if (isEnabledAutoFit()) {
			fitDisplays();
		}
	}
	
	/**
	 * 	Assigns the given display to this project.
	 * 	A project can have several display windows, and displays of different projects can point to the same display.
	 */
	public void setDisplay (PvDisplayIf disp) {
		super.setDisplay(disp);
		if (disp != null)
			disp.setEnabled3DLook(true);
		m_pwQuadCover.setDisplay(disp);

	}
	
	/**
	 *  Action listener receiving all actions from children.
	 */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == m_import) {
			setGeometry(m_import.getGeometry());
			fitDisplays();
		}
	}
	
	/**
	 *  Give a new geometry to work on.
	 */
	public boolean setGeometry(PgGeometryIf geom) {
		// null is rejected before the project's geometry is changed.
		if (geom == null) return false;
		super.setGeometry(geom);
		PgParamGeom pGeom;
		if (geom instanceof PgParamGeom)
			pGeom = (PgParamGeom) geom;
		else{
			pGeom = new PgParamGeom();
			// Anything that is not a PgParamGeom must be a PgElementSet at this point, or the cast
			// throws.
			pGeom.copy((PgElementSet)geom);
			pGeom.setName(geom.getName());
		}
		
		pGeom.removeTexture();
		pGeom.loadCache();
		
		// Set current to source domain.
		if (m_geom != null)
			removeGeometry(m_geom);
		m_geom	= pGeom;		
			
		// Unlike PjParameterizerDemo, the import keeps a reference to the prepared geometry.
		m_import.setGeometry(m_geom);

		// Add source geometry.
		addGeometry(m_geom);
		selectGeometry(m_geom);
		PsJavaView.setEnabledWorkshopBackup(false);

		// Assign source geometry to Quad Covering module.
		m_pwQuadCover.setGeometry(m_geom);

		return true;
	}

}
