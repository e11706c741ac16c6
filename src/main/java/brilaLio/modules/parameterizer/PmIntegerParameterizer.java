package brilaLio.modules.parameterizer;

import brilaLio.modules.PnModule;

import jv.object.PsDebug;

/**
 * The parameterization with the rounded gaps: the potential of the scaled frame field on the
 * surface cut open, with the gaps across the cuts held at their whole values. It goes over the
 * cuts by translations of the integer lattice, so its integer iso-lines make the quads.
 */
public class PmIntegerParameterizer extends PnModule {

	public PmIntegerParameterizer() {
		setName("Integer Parameterizer");
		setStatusMessage("Parameterize with the rounded gaps");
		if (getClass() == PmIntegerParameterizer.class)
			init();
	}

	public boolean start() {
		if (!super.start())
			return false;
		if (m_geom.getGaps() == null || m_geom.getCutPaths() == null || m_geom.getFrameField() == null) {
			PsDebug.warning("Missing gaps: estimate and round them first.");
			return false;
		}
		double dist = PmGapEstimator.solve(this, PmGapEstimator.makeTextureMap(this));
		message("distance to the field " + (float)dist + ", " + PmTextureSmoother.countFlipped(m_geom.getParamTexture()) + " flipped triangles");
		return true;
	}
}
