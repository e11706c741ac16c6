package brilaLio.modules.fieldGenerator;

import brilaLio.geom.PgSharpConstraints;
import brilaLio.modules.PnModule;

import jv.geom.PgPolygonSet;
import jv.number.PuBoolean;
import jv.vecmath.PbVector;

/**
 * Makes the iso-line constraints of the parameterization: along the border, cut where the frame
 * turns against it, and along the sharp edges that the sparse field generator found. The gap
 * estimator and the later steps take them into account.
 */
public class PmConstraintsGenerator extends PnModule {
	protected PuBoolean				m_boundary, m_sharpEdges;
	private PgSharpConstraints		m_constraints;
	private PgPolygonSet			m_shown;

	public PmConstraintsGenerator() {
		setName("Constraints Generator");
		setStatusMessage("Make the constraints along border and sharp edges");
		m_boundary = new PuBoolean("Boundary Constraints", this, true);
		m_sharpEdges = new PuBoolean("Sharp Edge Constraints", this, false);
		addParameter(m_boundary);
		addParameter(m_sharpEdges);
		if (getClass() == PmConstraintsGenerator.class)
			init();
	}

	public void setMakeBoundaryConstraints(boolean make) { m_boundary.setState(make); }
	public void setMakeSharpEdgeConstraints(boolean make) { m_sharpEdges.setState(make); }
	/** The constraints of the last run, null before or where the module is disabled. */
	public PgSharpConstraints getConstraints() { return m_enabled ? m_constraints : null; }

	public boolean setGeometry(brilaLio.geom.PgParamGeom geom) {
		m_constraints = null;
		return super.setGeometry(geom);
	}

	public boolean start() {
		m_constraints = null;
		if (!super.start() || m_geom.getFrameField() == null)
			return false;
		PgSharpConstraints sc = new PgSharpConstraints();
		sc.setGeometry(m_geom);
		if (m_boundary.getState())
			sc.makeBoundaryConstraints(m_geom.getFrameField());
		if (m_sharpEdges.getState()) {
			PnModule gen = getParameterizer() == null ? null : getParameterizer().getUsedModuleGlobalID(0);
			PbVector[] sharp = gen instanceof PmSparseFieldGenerator ? ((PmSparseFieldGenerator)gen).getSharpEdges() : null;
			if (sharp != null && sharp.length == m_geom.getNumElements())
				sc.makeSharpEdgesConstraints(sharp);
		}
		sc.updateConstraints();
		m_constraints = sc;
		if (m_display != null) {
			if (m_shown != null)
				m_display.removeGeometry(m_shown);
			m_shown = sc.getNumConstraints() > 0 ? sc.getConstraintsAsPolygonSet() : null;
			if (m_shown != null)
				m_display.addGeometry(m_shown);
		}
		message(sc.getNumConstraints() + " constraints");
		return true;
	}
}
