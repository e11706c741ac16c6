package brilaLio.modules.parameterizer;

import brilaLio.covering.PgTextureMapOnCovering;
import brilaLio.covering.PwSmoothTextures;
import brilaLio.modules.PnModule;

import devCovering.PnFrameField;

import jv.number.PuBoolean;
import jv.number.PuInteger;
import jv.object.PsDebug;
import jv.vecmath.PdVector;

/**
 * Smooths the parameterization: steps that move the value of each vertex to the weighted mean
 * of its neighbours, lifted over the matchings, with the gaps kept.
 */
public class PmTextureSmoother extends PnModule {
	protected PuInteger	m_steps;
	protected PuBoolean	m_meanValue;

	public PmTextureSmoother() {
		setName("Texture Smoother");
		setStatusMessage("Smooth the parameterization");
		m_steps = new PuInteger("Steps");
		m_steps.setDefBounds(0, 50, 1, 5);
		m_steps.setDefValue(3);
		m_meanValue = new PuBoolean("Mean Value Weights", this, false);
		addParameter(m_steps);
		addParameter(m_meanValue);
		if (getClass() == PmTextureSmoother.class)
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
		if (m_geom.getParamTexture() == null || m_geom.getGaps() == null) {
			PsDebug.warning("Missing parameterization.");
			return false;
		}
		PgTextureMapOnCovering tex = PmGapEstimator.makeTextureMap(this);
		tex.makeSummandFromGaps(m_geom.getGaps());
		loadValues(tex, m_geom.getParamTexture());
		PdVector[][] param = tex.getTextureValues(null);
		int before = countFlipped(param);
		for (int i=0; i<m_steps.getValue(); i++)
			PwSmoothTextures.smoothTexture(tex, param, m_meanValue.getState(), false);
		m_geom.setParamTexture(param);
		message(before + " flipped triangles before, " + countFlipped(param) + " after");
		return true;
	}

	/** Sets the vertex values of the texture map so that with its summand it gives the texture. */
	public static void loadValues(PgTextureMapOnCovering tex, PdVector[][] param) {
		int order = tex.getGeometry().getCovering().getSymmetryOrder();
		PdVector t = new PdVector(2);
		for (int e=0; e<param.length; e++)
			for (int i=0; i<3; i++) {
				int r = tex.getVertexRotation()[e].m_data[i], v = tex.getGeometry().getElement(e).m_data[i];
				if (r == Integer.MAX_VALUE)
					continue;
				t.set(param[e][i].m_data[0] - tex.getUSummand()[e].m_data[i], param[e][i].m_data[1] - tex.getVSummand()[e].m_data[i]);
				PnFrameField.rot(t, -r, order);
				tex.getUValues().m_data[v] = t.m_data[0];
				tex.getVValues().m_data[v] = t.m_data[1];
			}
	}

	/** The number of elements whose texture triangle is flipped or degenerate. */
	public static int countFlipped(PdVector[][] tex) {
		int count = 0;
		for (PdVector[] t : tex) {
			double area = (t[1].m_data[0] - t[0].m_data[0])*(t[2].m_data[1] - t[0].m_data[1])
				- (t[1].m_data[1] - t[0].m_data[1])*(t[2].m_data[0] - t[0].m_data[0]);
			if (area <= 0)
				count++;
		}
		return count;
	}
}
