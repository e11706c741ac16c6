/*
 * Gives the singularity relaxer a curl energy to minimise. eval scales the field as the gap
 * estimator does and takes its rot* part on the covering. It returns the area-weighted L2 norm of
 * that part and keeps the gradient-and-harmonic potential for show. setParameterizer must come
 * before eval, and eval before show, for the texture to exist.
 */
package brilaLio.modules.fieldGenerator;

import brilaLio.apps.PwParameterizerBase;
import brilaLio.covering.PnFrameFieldHodge;
import brilaLio.geom.PgParamGeom;
import brilaLio.modules.parameterizer.PmGapEstimator;

import devCovering.PgFrameField;
import devCovering.PnCovering;

import java.awt.Label;

import jv.object.PsDebug;
import jv.object.PsObject;
import jv.object.PsPanel;
import jv.vecmath.PdVector;

/**
 * The curl of the frame field: the L2 norm of its rot* part in the Hodge decomposition on the
 * covering, which no parameterization can follow. Shown is the potential of the field's gradient
 * part, as a texture.
 */
public class PmRelaxEnergyCurl extends PsObject implements PmRelaxEnergyIf {
	protected PwParameterizerBase	m_parameterizer;
	protected PgParamGeom			m_geom;
	/**
	 * Potential from the last eval; null until then and after cleanup.
	 */
	private PdVector[][]			m_potential;

	public void setParameterizer(PwParameterizerBase parameterizer) {
		m_parameterizer = parameterizer;
		// The geometry is cached here, so a parameterizer switching geometry needs this called
		// again.
		m_geom = parameterizer.getGeometry();
	}

	public void cleanup() {
		m_geom = null;
		m_potential = null;
	}

	public String toString() {
		return "Curl";
	}

	public PsPanel getInfoPanel() {
		PsPanel p = new PsPanel();
		p.add(new Label("Norm of the rot* part of the frame field"));
		return p;
	}

	public double eval() {
		// Uses the field as scaled for the gap estimator, so the energy matches what the
		// parameterization sees.
		PgFrameField field = PmGapEstimator.scaledField(m_geom);
		PnFrameFieldHodge hodge = new PnFrameFieldHodge();
		hodge.setGeometry(m_geom);
		hodge.setField(field);
		hodge.setVertexRotation(PnCovering.makeVertexRotation(m_geom.getCovering()));
		hodge.setSolver(PnFrameFieldHodge.SOLVER_CG);
		PgFrameField rot = hodge.calcRotFieldNonConforming();
		// Energy is the sum of area*(|r0|^2+|r1|^2): one element of area 0.5 with squared lengths
		// 2 and 6 gives 4, and the result is sqrt(4)=2.
		double energy = 0;
		for (int e=0; e<m_geom.getNumElements(); e++)
			energy += m_geom.getAreaOfElement(e)*(rot.getField(0).getVector(e).sqrLength() + rot.getField(1).getVector(e).sqrLength());
		m_potential = hodge.calcDivAndHarmonicPotential((PdVector[][])null);
		return Math.sqrt(energy);
	}

	public void show(double value) {
		if (m_parameterizer.isEnabledConsoleLog())
			PsDebug.message("Curl: " + (float)value);
		// Without a prior eval there is nothing to draw, so only the log line appears.
		if (m_potential == null)
			return;
		m_geom.setTmpTexture(m_potential);
		PwParameterizerBase.showTexture(m_geom, m_potential);
	}
}
