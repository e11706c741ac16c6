/*
 * Blends the geometry's frame field towards its rot*-free projection, in place. start needs both a
 * frame field and a covering, or it warns and returns false. It builds a Hodge operator from the
 * geometry, the field and the covering's vertex rotation. It then projects the field and
 * overwrites both component fields, element by element.
 */
package brilaLio.modules.fieldGenerator;

import brilaLio.covering.PnFrameFieldHodge;
import brilaLio.modules.PnModule;

import devCovering.PgFrameField;
import devCovering.PnCovering;

import jv.number.PuDouble;
import jv.object.PsDebug;

/**
 * Reduces the curl of the frame field: it is blended towards its curl* free part, the field
 * without the rot* part of its Hodge decomposition on the covering.
 */
public class PmCurlReducer extends PnModule {
	/**
	 * Blend weight towards the curl*-free field, bounded to 0..1.
	 */
	protected PuDouble m_reduction;

	public PmCurlReducer() {
		setName("Curl Reducer");
		setStatusMessage("Reduce the curl of the frame field");
		m_reduction = new PuDouble("Reduction");
		m_reduction.setDefBounds(0, 1, 0.01, 0.1);
		m_reduction.setDefValue(1);
		addParameter(m_reduction);
		if (getClass() == PmCurlReducer.class)
			init();
	}

	/** Disabled by default. */
	public void init() {
		super.init();
		setEnabled(false);
	}

	public boolean start() {
		if (!super.start())
			return false;
		PgFrameField field = m_geom.getFrameField();
		if (field == null || m_geom.getCovering() == null) {
			PsDebug.warning("Missing frame field: smooth the field first.");
			return false;
		}
		PnFrameFieldHodge hodge = new PnFrameFieldHodge();
		hodge.setGeometry(m_geom);
		hodge.setField(field);
		hodge.setVertexRotation(PnCovering.makeVertexRotation(m_geom.getCovering()));
		hodge.setSolver(PnFrameFieldHodge.SOLVER_CG);
		// The projection comes back as a separate field, so the loop below can read it while it
		// overwrites the original.
		PgFrameField curlFree = hodge.projectToRotStarFree();
		// Each vector becomes (1-w)*old + w*curlFree. With w=1 the field is replaced and with w=0
		// it is unchanged; w=0.25 keeps three quarters of each old vector.
		double w = m_reduction.getValue();
		for (int k=0; k<2; k++)
			for (int e=0; e<m_geom.getNumElements(); e++)
				field.getField(k).getVector(e).blend(1 - w, field.getField(k).getVector(e), w, curlFree.getField(k).getVector(e));
		message("frame field blended by " + w + " towards its curl* free part");
		return true;
	}
}
