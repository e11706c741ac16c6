/*
 * Builds the torus whose frame field comes from its randomly quarter-turned angle texture, runs
 * module 10 and then the gap estimator (module 12) with scale factor 2.5. It then rebuilds the
 * texture map from the estimator, with the parameter texture as summand. The gradient must match
 * the scaled field within an L2 distance of 1e-3, and the frame scale factor must be 2.5 over the
 * mean edge length.
 */
package brilaLio.modules.parameterizer;

import static org.junit.Assert.assertEquals;

import brilaLio.apps.PwQuadCover;
import brilaLio.covering.PgTextureMapOnCovering;
import brilaLio.covering.PgTextureMapOnCoveringTest;
import brilaLio.geom.PgParamGeom;

import org.junit.Test;

/** The gap estimator on the torus whose frame field is the gradient of its angle coordinates, turned by random quarters. */
public class PmGapEstimatorTest {
	@Test
	public void gradientFieldIsParameterizedExactlyAcrossTurnedFrames() {
		PgParamGeom geom = PgTextureMapOnCoveringTest.torus();
		PgTextureMapOnCoveringTest.frameField(geom, PgTextureMapOnCoveringTest.angleTexture(geom, PgTextureMapOnCoveringTest.randomTurns(geom.getNumElements())));
		PwQuadCover ws = new PwQuadCover();
		ws.setGeometry(geom);
		ws.startModule(ws.getUsedModuleGlobalID(10));
		PmGapEstimator estimator = (PmGapEstimator)ws.getUsedModuleGlobalID(12);
		estimator.setScaleFactor(2.5);
		ws.startModule(estimator);
		PgTextureMapOnCovering tex = PmGapEstimator.makeTextureMap(estimator);
		tex.setSummand(geom.getParamTexture());
		assertEquals("the gradient of the texture is the scaled field", 0, tex.distL2(PmGapEstimator.scaledField(geom)), 1e-3);
		// A mean edge length of 0.5, for example, would give a factor of 5.
		assertEquals(2.5/PmGapEstimator.meanEdgeLength(geom), geom.getFrameScaleFactor(), 1e-12);
	}
}
