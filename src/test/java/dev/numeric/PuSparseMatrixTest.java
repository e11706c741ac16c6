/*
 * Reduces a sparse system by fixed values. `getReducedSystem` leaves a 3 × 3 system for the free
 * unknowns, conjugate gradients solve it, and `enlargeReducedSolutionVector` puts the fixed values
 * back in place.
 */
package dev.numeric;

import static org.junit.Assert.assertArrayEquals;

import jv.vecmath.PdVector;

import jvx.numeric.PnConjugateGradientMatrix;
import jvx.numeric.PnSparseMatrix;

import org.junit.Test;

public class PuSparseMatrixTest {
	@Test
	public void fixedValuesSolveTheRest() {
		// the second differences of 5 points vanish, the ends are fixed at 1 and 3
		PnSparseMatrix a = new PnSparseMatrix(5, 5);
		for (int i = 0; i < 5; i++) {
			a.addEntry(i, i, 2);
			if (i > 0) a.addEntry(i, i - 1, -1);
			if (i < 4) a.addEntry(i, i + 1, -1);
		}
		boolean[] fixed = {true, false, false, false, true};
		PdVector values = new PdVector(new double[] {1, 0, 0, 0, 3});
		PnSparseMatrix small = new PnSparseMatrix();
		PdVector smallRight = new PdVector();
		// The right side passed is a zero vector of length 5.
		PuSparseMatrix.getReducedSystem(a, small, values, new PdVector(5), smallRight, fixed, null);
		PdVector smallX = new PdVector(3);
		new PnConjugateGradientMatrix().solve(small, smallX, smallRight);
		PdVector x = new PdVector();
		PuSparseMatrix.enlargeReducedSolutionVector(values, fixed, smallX, x);
		// The solution is linear from 1 to 3, and each inner row holds; for row 1, 2·1.5 − 1 − 2 =
		// 0.
		assertArrayEquals(new double[] {1, 1.5, 2, 2.5, 3}, x.m_data, 1e-9);
	}
}
