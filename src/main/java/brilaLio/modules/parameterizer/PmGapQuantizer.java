package brilaLio.modules.parameterizer;

import brilaLio.covering.PgTextureMapOnCovering;
import brilaLio.modules.PnModule;

import java.util.Arrays;

import jv.object.PsDebug;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;

/**
 * Rounds the gaps to whole numbers, after making them meet the constraints, one at a time with the
 * others moved as the gap estimator's least squares moves them, so that the parameterization goes
 * over the cuts by translations of the integer lattice. For symmetry order 6 the u gaps are whole
 * multiples of the square root of 3.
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
		// the estimator's inverse holds for the gaps that it estimated
		PnModule estimator = getParameterizer() == null ? null : getParameterizer().getUsedModuleGlobalID(12);
		PmGapEstimator est = estimator instanceof PmGapEstimator ? (PmGapEstimator)estimator : null;
		boolean estimated = est != null && est.getGapInverse() != null && Arrays.equals(est.getEstimatedGaps().m_data, gaps.m_data);
		m_geom.setGaps(quantize(gaps, m_geom.getCovering().getSymmetryOrder(), estimated ? PdMatrix.copyNew(est.getGapInverse()) : null));
		double change = 0;
		for (int i=0; i<gaps.getSize(); i++)
			change = Math.max(change, Math.abs(gaps.m_data[i] - m_geom.getGaps().m_data[i]));
		message("largest change of a gap " + (float)change);
		return true;
	}

	/**
	 * The gaps, u and v interleaved, rounded to the lattice of the symmetry order one at a time,
	 * the one nearest to the lattice first. Where the gap block of the inverse of the estimator's
	 * least squares matrix is given, each rounding moves the gaps not yet rounded as that least
	 * squares does with the rounded ones held, so that the branch points stay where it puts them
	 * as far as the lattice allows; the inverse is changed.
	 */
	public static PdVector quantize(PdVector gaps, int order, PdMatrix inverse) {
		int n = gaps.getSize();
		PdVector q = PdVector.copyNew(gaps);
		boolean[] done = new boolean[n];
		for (int r=0; r<n; r++) {
			int k = -1;
			for (int i=0; i<n; i++)
				if (!done[i] && (k < 0 || Math.abs(round(q, i, order) - q.m_data[i]) < Math.abs(round(q, k, order) - q.m_data[k])))
					k = i;
			double value = round(q, k, order), change = value - q.m_data[k];
			double[] c = new double[n];
			c[k] = 1;
			if (inverse != null && inverse.m_data[k][k] > 0)
				c = inverse.m_data[k].clone();
			for (int i=0; i<n; i++)
				for (int j=0; j<n && !done[i] && inverse != null; j++)
					inverse.m_data[i][j] -= c[i]*c[j]/c[k];
			for (int i=0; i<n; i++)
				q.m_data[i] += done[i] ? 0 : c[i]/c[k]*change;
			q.m_data[k] = value;
			done[k] = true;
		}
		return q;
	}

	/** Gap i rounded to the lattice: for symmetry order 6 the u gaps to whole multiples of the square root of 3. */
	private static double round(PdVector gaps, int i, int order) {
		double unit = order == 6 && i%2 == 0 ? Math.sqrt(3) : 1;
		return unit*Math.round(gaps.m_data[i]/unit);
	}
}
