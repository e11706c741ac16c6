package brilaLio.modules.parameterizer;

import brilaLio.covering.PgTextureMapOnCovering;
import brilaLio.modules.PnModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsDebug;
import jv.vecmath.PdVector;

/**
 * Against spiraling iso-lines: where the rounded gap of a cut path has both components non-zero,
 * the iso-lines across the path go on shifted and wind around like a spiral. For the joints, the
 * cut paths whose smaller gap component was smallest before rounding, that component is set to 0,
 * and the change is kept where the distance of the parameterization to the field grows by no more
 * than the given percentage and no more triangles flip.
 */
public class PmAntiSpiraler extends PnModule {
	protected PuInteger	m_numJoints;
	protected PuDouble	m_maxErrorGrowth;

	public PmAntiSpiraler() {
		setName("Anti Spiraler");
		setStatusMessage("Straighten spiraling iso-lines");
		m_numJoints = new PuInteger("Number of Joints");
		m_numJoints.setDefBounds(0, 50, 1, 5);
		m_numJoints.setDefValue(5);
		m_maxErrorGrowth = new PuDouble("Max Error Growth (%)");
		m_maxErrorGrowth.setDefBounds(0, 100, 1, 10);
		m_maxErrorGrowth.setDefValue(5);
		addParameter(m_numJoints);
		addParameter(m_maxErrorGrowth);
		if (getClass() == PmAntiSpiraler.class)
			init();
	}

	/** Disabled by default. */
	public void init() {
		super.init();
		setEnabled(false);
	}

	public void setNumJoints(int num) { m_numJoints.setValue(num); }
	public void setMaxErrorGrowth(float percent) { m_maxErrorGrowth.setValue(percent); }

	public boolean start() {
		if (!super.start())
			return false;
		if (m_geom.getGaps() == null || m_geom.getCutPaths() == null || m_geom.getFrameField() == null) {
			PsDebug.warning("Missing gaps: estimate and round them first.");
			return false;
		}
		PnModule estimator = getParameterizer() == null ? null : getParameterizer().getUsedModuleGlobalID(12);
		PdVector real = estimator instanceof PmGapEstimator ? ((PmGapEstimator)estimator).getEstimatedGaps() : null;
		final PdVector gaps = PdVector.copyNew(m_geom.getGaps());
		final PdVector before = real != null && real.getSize() == gaps.getSize() ? real : gaps;
		// the joints: per cut path the smaller gap component, where both are non-zero
		ArrayList<Integer> joints = new ArrayList<Integer>();
		for (int p=0; p<m_geom.getCutPaths().length; p++) {
			int minor = Math.abs(before.m_data[2*p]) <= Math.abs(before.m_data[2*p+1]) ? 2*p : 2*p+1;
			if (gaps.m_data[2*p] != 0 && gaps.m_data[2*p+1] != 0)
				joints.add(Integer.valueOf(minor));
		}
		Collections.sort(joints, new Comparator<Integer>() {
			public int compare(Integer a, Integer b) { return Double.compare(Math.abs(before.m_data[a]), Math.abs(before.m_data[b])); }
		});
		PgTextureMapOnCovering tex = PmGapEstimator.makeTextureMap(this);
		double dist = PmGapEstimator.solve(this, tex), limit = dist*(1 + m_maxErrorGrowth.getValue()/100);
		int changed = 0, flipped = PmTextureSmoother.countFlipped(m_geom.getParamTexture());
		for (int j=0; j<joints.size() && j<m_numJoints.getValue(); j++) {
			int k = joints.get(j).intValue();
			double old = gaps.m_data[k];
			gaps.m_data[k] = 0;
			m_geom.setGaps(PdVector.copyNew(gaps));
			double d = PmGapEstimator.solve(this, tex);
			if (d <= limit && PmTextureSmoother.countFlipped(m_geom.getParamTexture()) <= flipped) {
				changed++;
				dist = d;
			} else
				gaps.m_data[k] = old;
		}
		m_geom.setGaps(gaps);
		dist = PmGapEstimator.solve(this, tex);
		message(changed + " of " + joints.size() + " joints straightened, distance to the field " + (float)dist);
		return true;
	}
}
