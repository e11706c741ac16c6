/*
 * Checks that the hyperboloid distance from the sheet point (cosh 1, sinh 1, 0) to itself is zero.
 */
package belbeLix.vecmath;

import static org.junit.Assert.assertEquals;

import jv.vecmath.PdVector;

import org.junit.Test;

public class PuHyperboloidTest {

	@Test
	public void distanceOfAPointToItselfIsZero() {
		PdVector x = new PdVector(Math.cosh(1), Math.sinh(1), 0);
		assertEquals(0., PuHyperboloid.dist(x, x), 1e-6);
	}
}
