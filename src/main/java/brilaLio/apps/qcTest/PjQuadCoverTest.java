package brilaLio.apps.qcTest;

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
 * A project for quadcover test
 */
public class PjQuadCoverTest extends PjProject implements ActionListener {

	public static final String DEFAULT_FILENAME = "models/byu/Brezel_480.byu";

	protected PjImportParamModel m_import;
	protected PwQuadCoverTest m_pwQuadCover;
	protected PgParamGeom m_geom;

	public PjQuadCoverTest() {
		super("QuadCover Project");
		m_import = new PjImportParamModel();
		m_import.setTypeOfInfoPanel(0);
		m_import.load(DEFAULT_FILENAME);
		m_import.addActionListener(this);
		m_pwQuadCover = new PwQuadCoverTest();
		m_pwQuadCover.setPjQuadCoverTest(this);
		// init() runs here only for this exact class, so a subclass runs it after its own fields
		// are set and must call it itself.
		if (getClass() == PjQuadCoverTest.class)
			init(); // Must be called by all derived classes!
	}

	/**
	 * First time initialization of this module; Add your initialization code
	 * here but call first init() of super class.
	 */
	public void init() {
		// The geometry is set before super.init().
		setGeometry(m_import.getGeometry());
		super.init();
	}

	/**
	 * First time enrollment the viewer is calling this method.
	 */
	public void start() {
		PvDisplayIf disp = getDisplay();
		if (disp != null)
			m_pwQuadCover.setDisplay(disp);
		if (isEnabledAutoFit())
			fitDisplays();
	}

	/**
	 * If you create your own workshop you have to overload setDisplay()
	 * properly.
	 * 
	 * @param disp
	 *            display where geometry is shown
	 */
	public void setDisplay(PvDisplayIf disp) {
		super.setDisplay(disp);
		// The workshop is passed the display even when it is null.
		if (disp != null)
			disp.setEnabled3DLook(true);
		m_pwQuadCover.setDisplay(disp);
	}

	public void actionPerformed(java.awt.event.ActionEvent e) {
		Object source = e.getSource();
		if (source == m_import) {
			setGeometry(m_import.getGeometry());
			fitDisplays();
		}
	}

	/**
	 * Sets the geometry of this project, converting it to a parameterized
	 * geometry if necessary, and passes it to the workshop.
	 * 
	 * @param geom
	 *            PgGeometry-compatible geometry to be shown.
	 */
	public boolean setGeometry(PgGeometryIf geom) {
		// A null geometry is ignored, returns false and keeps the current one.
		if (geom == null)
			return false;

		super.setGeometry(geom);
		
		PgParamGeom pGeom;
		// Other geometry is copied into a new PgParamGeom; it is cast to PgElementSet, so any
		// other geometry type throws ClassCastException.
		if (geom instanceof PgParamGeom) {
			pGeom = (PgParamGeom) geom;
		} else {
			pGeom = new PgParamGeom();
			pGeom.copy((PgElementSet) geom);
			pGeom.setName(geom.getName());
		}
		
		pGeom.removeTexture();
		pGeom.loadCache();
		

		// Only one geometry is held: the previous one is removed before the new one is added and
		// selected.
		if (m_geom != null)
			removeGeometry(m_geom);
		m_geom = pGeom;
		// The importer gets the converted geometry back, so it and the project share one instance.
		m_import.setGeometry(pGeom);
		addGeometry(m_geom);
		selectGeometry(m_geom);

		PsJavaView.setEnabledWorkshopBackup(false);
		
		m_pwQuadCover.setGeometry(m_geom);
		
		return true;
	}
}
