package brilaLio.modules.parameterizer;

import brilaLio.covering.PgIntTextureMapOnCovering;
import brilaLio.covering.PgTextureMapOnCovering;
import brilaLio.covering.PnTextureQuantizer;
import brilaLio.modules.PnModule;

import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Removes the flipped triangles of the parameterization: its vertices are rounded to the half
 * integer lattice (the quantizer's even integers, halved), and the triangles still flipped then
 * are collapsed in texture space, the most negative first.
 */
public class PmFlipRemover extends PnModule {

	public PmFlipRemover() {
		setName("Flip Remover");
		setStatusMessage("Remove flipped triangles");
		if (getClass() == PmFlipRemover.class)
			init();
	}

	/** Disabled by default, as the rounded texture is coarse. */
	public void init() {
		super.init();
		setEnabled(false);
	}

	public boolean start() {
		if (!super.start())
			return false;
		if (m_geom.getParamTexture() == null || m_geom.getGaps() == null) {
			PsDebug.warning("Missing parameterization.");
			return false;
		}
		PgTextureMapOnCovering tex = PmGapEstimator.makeTextureMap(this);
		tex.makeSummandFromGaps(m_geom.getGaps());
		PmTextureSmoother.loadValues(tex, m_geom.getParamTexture());
		int before = PmTextureSmoother.countFlipped(m_geom.getParamTexture());
		PnTextureQuantizer quantizer = new PnTextureQuantizer(2);
		quantizer.setGeometry(m_geom);
		quantizer.setTextureMap(tex);
		quantizer.setPaths(m_geom.getCutPaths(), m_geom.getBridges());
		quantizer.setGaps(m_geom.getGaps());
		PgIntTextureMapOnCovering intTex = quantizer.makeQuantizedTextures();
		if (intTex == null)
			return false;
		PgIntTextureMapOnCovering.removeNegativeTriangles(m_geom, intTex);
		PiVector[][] it = intTex.getTextureValues(null);
		PdVector[][] param = new PdVector[it.length][3];
		for (int e=0; e<it.length; e++)
			for (int i=0; i<3; i++)
				param[e][i] = new PdVector(it[e][i].m_data[0]/2., it[e][i].m_data[1]/2.);
		m_geom.setParamTexture(param);
		message(before + " flipped triangles before, " + PmTextureSmoother.countFlipped(param) + " degenerate or flipped after");
		return true;
	}
}
