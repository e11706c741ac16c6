package brilaLio.modules.parameterizer;

import brilaLio.covering.PgTextureMapOnCovering;
import brilaLio.modules.PnModule;

import jv.object.PsDebug;
import jv.vecmath.PdVector;

/**
 * Rounds the gaps to whole numbers, after making them meet the constraints, as the texture
 * quantizer does, so that the parameterization goes over the cuts by translations of the integer
 * lattice. For symmetry order 6 the u gaps are whole multiples of the square root of 3.
 */
public class PmGapQuantizer extends PnModule {

	public PmGapQuantizer() {
		setName("Gap Quantizer");
		setStatusMessage("Round the gaps");
		if (getClass() == PmGapQuantizer.class)
			init();
	}

	public boolean start() {
		if (!super.start())
			return false;
		PdVector gaps = m_geom.getGaps();
		if (gaps == null || m_geom.getCutPaths() == null) {
			PsDebug.warning("Missing gaps: estimate them first.");
			return false;
		}
		PgTextureMapOnCovering tex = PmGapEstimator.makeTextureMap(this);
		gaps = PdVector.copyNew(gaps);
		tex.makeValidGapsAndConstraintValues(gaps);
		m_geom.setGaps(quantize(gaps, m_geom.getCovering().getSymmetryOrder()));
		double change = 0;
		for (int i=0; i<gaps.getSize(); i++)
			change = Math.max(change, Math.abs(gaps.m_data[i] - m_geom.getGaps().m_data[i]));
		message("largest change of a gap " + (float)change);
		return true;
	}

	/** The gaps, u and v interleaved, rounded to the lattice of the symmetry order. */
	public static PdVector quantize(PdVector gaps, int order) {
		PdVector q = new PdVector(gaps.getSize());
		double unitU = order == 6 ? Math.sqrt(3) : 1;
		for (int i=0; i<q.getSize(); i++) {
			double unit = i%2 == 0 ? unitU : 1;
			q.m_data[i] = unit*Math.round(gaps.m_data[i]/unit);
		}
		return q;
	}
}
