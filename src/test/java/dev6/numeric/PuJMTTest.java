/*
 * Computes the three largest eigenpairs of the 12 × 12 tridiagonal Laplacian through ARPACK and
 * compares them with the closed form. It also checks that an unrecognised mode value gives null.
 */
package dev6.numeric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import jv.vecmath.PdVector;
import jvx.numeric.PnSparseMatrix;

public class PuJMTTest {

	@Test
	public void largestEigenvaluesOfTheLaplacian() {
		int n = 12;
		PnSparseMatrix a = PnConjugateGradientMatrixMTTest.laplacian(n);
		List<PuJMT.Eigenpair> pairs = PuJMT.computeEigenspectrumARPACK(a, 3, PuJMT.LA);
		List<Double> evals = new ArrayList<Double>();
		for (PuJMT.Eigenpair p : pairs) {
			evals.add(p.eval);
			// A v = lambda v, to the accuracy ARPACK stops at
			PdVector av = a.leftMultMatrix(null, p.evec);
			// The eigenvector equation is checked only to 1e-3, as ARPACK's stopping accuracy
			// allows.
			for (int i = 0; i < n; i++) assertEquals(p.eval * p.evec.getEntry(i), av.getEntry(i), 1e-3);
		}
		Collections.sort(evals);
		assertEquals(3, evals.size());
		for (int k = 0; k < 3; k++)
			assertEquals(2 - 2 * Math.cos((n - 2 + k) * Math.PI / (n + 1)), evals.get(k), 1e-6);
	}

	@Test
	public void unknownModeGivesNull() {
		assertNull(PuJMT.computeEigenspectrumARPACK(PnConjugateGradientMatrixMTTest.laplacian(5), 2, 17));
	}
}
