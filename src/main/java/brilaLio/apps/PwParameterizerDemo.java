package brilaLio.apps;

import brilaLio.geom.PwBaseComplexParam;

import jv.geom.PgElementSet;
import jv.object.PsDebug;

/**
 * The workshop of the QuadCover demo: the pipeline from the curvature field to the quad
 * parameterization with straightened iso-lines, and the remesh, the quad mesh of the parameterization, which the project
 * then saves.
 */
public class PwParameterizerDemo extends PwParameterizerBase {
	private static final int[] USED_MODULES = {0, 2, 20, 10, 12, 13, 14, 19, 17};
	protected PjParameterizerDemo	m_project;
	private PgElementSet			m_remesh;

	public PwParameterizerDemo(PjParameterizerDemo project) {
		m_project = project;
		setUsedModuleIDs(USED_MODULES);
		if (getClass() == PwParameterizerDemo.class)
			init();
	}

	/** Makes the modules; the anti spiraler runs here by default. */
	public void init() {
		super.init();
		getUsedModuleGlobalID(19).setEnabled(true);
	}

	/**
	 * Makes the quad mesh of the parameterization, shows it instead of the textured surface and
	 * hands it to the project; returns null where there is no parameterization yet.
	 */
	public PgElementSet remesh() {
		if (isRunning()) {
			printError("Cannot remesh: QuadCover is running.");
			return null;
		}
		if (m_geom == null || m_geom.getParamTexture() == null) {
			printError("Run QuadCover before remeshing.");
			return null;
		}
		PwBaseComplexParam bc = new PwBaseComplexParam();
		bc.setGeometry(m_geom);
		PgElementSet quads = bc.subdivideBaseComplex();
		quads.setName(m_geom.getName() + "_remesh");
		if (m_display != null) {
			if (m_remesh != null)
				m_display.removeGeometry(m_remesh);
			m_geom.setVisible(false);
			m_display.addGeometry(quads);
			m_display.update(quads);
		}
		m_remesh = quads;
		m_project.setRemesh(quads);
		PsDebug.pushStatus(bc.getInfo());
		update(this);
		return quads;
	}

	/** A new geometry is shown itself, without the remesh of the one before. */
	public void setGeometry(brilaLio.geom.PgParamGeom geom) {
		if (m_remesh != null && m_display != null)
			m_display.removeGeometry(m_remesh);
		m_remesh = null;
		if (geom != null)
			geom.setVisible(true);
		super.setGeometry(geom);
	}
}
