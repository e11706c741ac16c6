package brilaLio.modules.fieldGenerator;

import brilaLio.geom.PgParamGeom;
import brilaLio.modules.PnModule;

import java.awt.Color;

import jv.geom.PgPointSet;
import jv.object.PsDebug;
import jv.vecmath.PiVector;

/**
 * Shows the singularities of the covering as points in the display: red where the index is
 * positive, blue where it is negative.
 */
public class PmSingularityViewer extends PnModule {
	private PgPointSet m_shown;

	public PmSingularityViewer() {
		setName("Singularity Viewer");
		setStatusMessage("Show the singularities");
		if (getClass() == PmSingularityViewer.class)
			init();
	}

	/** The singularities shown by the last run, null before. */
	public PgPointSet getSingularities() { return m_shown; }

	/** Listens to the geometry, so that the points follow the singularities when they move. */
	public boolean setGeometry(PgParamGeom geom) {
		if (m_geom != null)
			m_geom.removeUpdateListener(this);
		if (geom != null)
			geom.addUpdateListener(this);
		return super.setGeometry(geom);
	}

	/** An update of the geometry shows its singularities anew, where they are shown. */
	public boolean update(Object event) {
		if (event == m_geom && m_shown != null && m_geom.getCovering() != null && m_display != null && m_display.containsGeometry(m_shown))
			show();
		return super.update(event);
	}

	public boolean start() {
		if (!super.start())
			return false;
		if (m_geom.getCovering() == null) {
			PsDebug.warning("Missing covering: smooth the field first.");
			return false;
		}
		int positive = show();
		message(positive + " positive and " + (m_shown.getNumVertices() - positive) + " negative singularities");
		return true;
	}

	/** Replaces the points shown by those of the present singularities; returns the number of positive ones. */
	private int show() {
		PmVectorAngleSmoother smoother = getParameterizer().getSmoother();
		PiVector bp = m_geom.getCovering().getBranchPoints();
		PgPointSet ps = new PgPointSet(3);
		ps.setName("Singularities");
		ps.setNumVertices(bp.getSize());
		int positive = 0;
		for (int i=0; i<bp.getSize(); i++) {
			ps.setVertex(i, m_geom.getVertex(bp.m_data[i]));
			boolean pos = smoother.getIndex(bp.m_data[i]) > 0;
			ps.setVertexColor(i, pos ? Color.red : Color.blue);
			positive += pos ? 1 : 0;
		}
		ps.showVertices(true);
		if (m_display != null) {
			if (m_shown != null)
				m_display.removeGeometry(m_shown);
			m_display.addGeometry(ps);
		}
		m_shown = ps;
		return positive;
	}
}
