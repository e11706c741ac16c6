package brilaLio.apps;

import brilaLio.geom.PgParamGeom;
import brilaLio.loader.PjImportParamModel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.project.PgGeometryIf;
import jv.project.PjProject;
import jv.project.PvDisplayIf;
import jv.rsrc.PsJavaView;

import jvx.geom.PwCleanMesh;

public class PjParameterizerDemo extends PjProject implements ActionListener {

	/**
	 * Upper bound enforced in checkValidGeometry; larger meshes are rejected with a warning.
	 */
	private static final int MAX_TRIANGLES = 30000;

	public static final String DEFAULT_FILENAME = "models/byu/Brezel_480.byu";

	// Geometries
	protected PjImportParamModel		m_import;				// Geometry import panel.
	protected PwParameterizerDemo		m_pwQuadCover;				// QuadCover module.
	protected PgGeometryIf 				m_geom;					// The current source geometry.

	
	public PjParameterizerDemo() {
		super("QuadCover Project");		

		// Add properties for mesh import.
		m_import = new PjImportParamModel();
		m_import.setTypeOfInfoPanel(0);
		m_import.setSaveAsGp(false);
		Dimension d = m_import.getInfoPanel().getSize();
		d.width += 100;
		m_import.getInfoPanel().setSize(d);
		m_import.setFileName(DEFAULT_FILENAME);
		m_import.load(DEFAULT_FILENAME);
		m_import.addActionListener(this);		
						
		// Add properties for QuadCover module.
		m_pwQuadCover = new PwParameterizerDemo(this);
		
		// Initialize
		if (getClass() == PjParameterizerDemo.class)
			init();
	}

	/**
	 *  Called by constructor to initialize project.
	 */
	public void init() {
		super.init();
		// Get the current geometry
		setGeometry (m_import.getGeometry());
		// The import's reference is dropped once the geometry has been handed over.
		m_import.setGeometry(null);
							
	}

	/**
	 * 	Assigns the given display to this project.
	 * 	A project can have several display windows, and displays of different projects can point to the same display.
	 */
	public void setDisplay (PvDisplayIf disp) {
		super.setDisplay(disp);
		if (disp != null)
			disp.setEnabled3DLook(true);
		
		// Setting Display for sub-projects:
		m_pwQuadCover.setDisplay(disp);
	}

	
	/**
	 *  Action listener receiving all actions from children.
	 */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == m_import) {
			// A new file is refused while a computation runs, so the module's geometry is not
			// replaced mid-run.
			if (m_pwQuadCover.isRunning()) {
				m_pwQuadCover.printError("Cannot load file: QuadCover is already running.");
				return;
			}
			setGeometry(m_import.getGeometry());
			m_import.setGeometry(null);
		}
	}
	
	/**
	 *  Define desired gometry to operate on.
	 */
	public boolean setGeometry(PgGeometryIf geom) {
		// This runs before the checks below, so it takes effect even when the method then returns
		// false.
		super.setGeometry(geom);
		PgParamGeom pGeom;
		if (!(geom instanceof PgElementSet)) {
			PsDebug.warning("Geometry must be an instance of PgElementSet.");
			return false;
		}
		
		if (!checkValidGeometry((PgElementSet) geom)) return false;
		
		if (geom instanceof PgParamGeom)
			pGeom = (PgParamGeom) geom;
		else {
			pGeom = new PgParamGeom();
			// Other element sets are copied into a new PgParamGeom; the name is carried over by
			// hand.
			pGeom.copy((PgElementSet)geom);
			pGeom.setName(geom.getName());
		}

		// Prepare geometry for quad covering.
		pGeom.removeTexture();
		pGeom.loadCache();
		
		// Set current to source domain.
		if (m_geom != null)
			removeGeometry(m_geom);
		m_geom	= pGeom;		
			

		// Display the geometry.
		if (getDisplay() != null)
			getDisplay().removeGeometries();

		// Add source geometry.
		addGeometry(m_geom);
		selectGeometry(m_geom);
		
		if (getDisplay() != null)
			getDisplay().fit();

		PsJavaView.setEnabledWorkshopBackup(false);

		// Assign source geometry to Quad Covering module.
		m_pwQuadCover.setGeometry((PgGeometry) m_geom);

		return true;
	}

	/**
	 * 	Check whether the geometry is a valid input for a QuadCover computation.
	 */
	private boolean checkValidGeometry(PgElementSet geom) {
		// Check valid geometry.
		if (geom == null) return false;

		// Check element sizes.
		if (geom.getNumElements() < 1) {
			// Valid input has 1 to MAX_TRIANGLES elements, all triangles, and is a manifold.
			PsDebug.warning("Geometry contains no triangles.");
			return false;
			} else if (geom.getNumElements() > MAX_TRIANGLES) {
				PsDebug.warning("Geometry has too many triangles (" + geom.getNumElements() + "), only " + MAX_TRIANGLES + " allowed.");
				return false;
			} else {
				for (int e = 0; e < geom.getNumElements(); e++)
					if (geom.getDimOfElement(e) != 3) {
						PsDebug.warning("Element " + e + " is not a triangle.");
						return false;
					}
			}
		
		// Check manifold.
		if (!PwCleanMesh.checkManifold(geom, false)) {
			PsDebug.warning("Geometry is not a manifold surface.");
			return false;
		}
		return true;
	}
	
	/**
	 *  Set the remeshed surface to be the geometry.
	 */
	public void setRemesh(PgElementSet remeshedGeom) {
		m_import.setGeometry(remeshedGeom);
	}
}
