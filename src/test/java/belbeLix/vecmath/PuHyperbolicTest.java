/*
 * Checks three hyperbolic helpers: transforming a disk point by an empty word, the order of the
 * word r once the Lorentz utility is set up, and the size of a refined polygon grid.
 */
package belbeLix.vecmath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import jv.geom.PgElementSet;
import jv.vecmath.PdVector;

import org.junit.Test;

public class PuHyperbolicTest {

	@Test
	public void identityWordKeepsADiskPoint() {
		PuLorentz3D.initLorentzUtility(8, 3, 4);
		PdVector v = PuHyperbolic.transform(new PdVector(0.3, 0.2, 0.), "", 0);
		assertEquals(0.3, v.m_data[0], 1e-9);
		assertEquals(0.2, v.m_data[1], 1e-9);
	}

	@Test
	public void rotationOfOrderThreeHasOrderThree() {
		PuLorentz3D.initLorentzUtility(3, 7, 2);
		assertTrue(PuHyperbolic.isOrder("r", 3));
	}

	@Test
	public void refinedPolygonHoldsTheWholeGrid() {
		PgElementSet f = PuHyperbolic.refinedPolygon(new PdVector(0., 0., 0.), new PdVector(0.3, 0., 0.),
				new PdVector(0., 0.3, 0.), new PdVector(0.3, 0.3, 0.), 5);
		// Passing 5 gives 5 by 5 grid vertices and 4 by 4 quads, hence 25 vertices and 16
		// elements.
		assertEquals(25, f.getNumVertices());
		assertEquals(16, f.getNumElements());
	}
}
