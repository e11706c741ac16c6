package brilaLio.modules.fieldGenerator;

import brilaLio.modules.PnModule;

import jv.number.PuDouble;
import jv.object.PsDebug;
import jv.vecmath.PdVector;

/**
 * Scales the frame field of each element with its mean curvature, so that the quads become
 * smaller where the surface is bent: by the ratio to the mean over the surface, raised to the
 * adaptivity and kept between a third and three.
 */
public class PmFieldScaler extends PnModule {
	protected PuDouble m_adaptivity;

	public PmFieldScaler() {
		setName("Field Scaler");
		setStatusMessage("Scale the frame field with the curvature");
		m_adaptivity = new PuDouble("Adaptivity");
		m_adaptivity.setDefBounds(0, 1, 0.01, 0.1);
		m_adaptivity.setDefValue(0.5);
		addParameter(m_adaptivity);
		if (getClass() == PmFieldScaler.class)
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
		PdVector[] curv = m_geom.getCurvatureValues();
		if (curv == null || m_geom.getFrameField() == null) {
			PsDebug.warning("Missing curvature or frame field: run the sparse field generator and the smoother first.");
			return false;
		}
		int numE = m_geom.getNumElements();
		double mean = 0, area = 0;
		for (int e=0; e<numE; e++) {
			double a = m_geom.getAreaOfElement(e);
			mean += a*(Math.abs(curv[e].m_data[0]) + Math.abs(curv[e].m_data[1]))/2;
			area += a;
		}
		mean /= area;
		for (int e=0; e<numE; e++) {
			double k = (Math.abs(curv[e].m_data[0]) + Math.abs(curv[e].m_data[1]))/2;
			double s = mean > 0 ? Math.pow(Math.max(k, 1e-12)/mean, m_adaptivity.getValue()) : 1;
			s = Math.max(1/3., Math.min(3, s));
			for (int i=0; i<2; i++)
				m_geom.getFrameField().getField(i).getVector(e).multScalar(s);
		}
		message("field scaled with the curvature, mean " + (float)mean);
		return true;
	}
}
