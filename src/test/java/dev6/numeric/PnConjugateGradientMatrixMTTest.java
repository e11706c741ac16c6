/*
 * Tests the multithreaded conjugate-gradient solver: a correct solve, a solve started with the
 * thread's interrupt flag set, and refused input. `laplacian(n)` is reused by `PuJMTTest`.
 */
package dev6.numeric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jv.vecmath.PdVector;
import jvx.numeric.PnSparseMatrix;

public class PnConjugateGradientMatrixMTTest {

	/** The 1-D Laplacian with Dirichlet ends: tridiagonal (-1, 2, -1), symmetric positive definite. */
	static PnSparseMatrix laplacian(int n) {
		// Row i has 2 on the diagonal and -1 beside it, so for n = 3 the rows are (2, -1, 0), (-1,
		// 2, -1) and (0, -1, 2).
		PnSparseMatrix a = new PnSparseMatrix(n, n);
		for (int i = 0; i < n; i++) {
			a.addEntry(i, i, 2);
			if (i > 0) a.addEntry(i, i - 1, -1);
			if (i + 1 < n) a.addEntry(i, i + 1, -1);
		}
		a.validate();
		return a;
	}

	@Test
	public void solvesASymmetricPositiveDefiniteSystem() {
		PnSparseMatrix a = laplacian(7);
		PdVector b = new PdVector(7);
		// The right side is i² − 3, that is -3, -2, 1, 6, 13, 22, 33.
		for (int i = 0; i < 7; i++) b.setEntry(i, i * i - 3);
		PdVector x = new PdVector(7);
		PnConjugateGradientMatrixMT solver = new PnConjugateGradientMatrixMT();
		double residual = solver.solve(a, x, b);
		assertEquals(0, residual, 1e-8);
		PdVector ax = a.leftMultMatrix(null, x);
		for (int i = 0; i < 7; i++) assertEquals(b.getEntry(i), ax.getEntry(i), 1e-8);
	}

	@Test
	public void interruptedSolveIsNotReportedAsConverged() {
		PnConjugateGradientMatrixMT solver = new PnConjugateGradientMatrixMT();
		// The interrupt flag is set before the call. The solve must report NaN, not converge, and
		// leave the flag set; `Thread.interrupted()` both checks the flag and clears it, so later
		// tests don't run interrupted.
		Thread.currentThread().interrupt();
		double residual = solver.solve(laplacian(7), new PdVector(7), new PdVector(new double[] {1, 2, 3, 4, 5, 6, 7}));
		assertTrue(Thread.interrupted());
		assertTrue(Double.isNaN(residual));
		assertFalse(solver.converged());
	}

	@Test
	public void refusesNonSquareOrMismatchedInput() {
		PnConjugateGradientMatrixMT solver = new PnConjugateGradientMatrixMT();
		// The solver returns -1 for a 2 × 3 matrix, for a right side of length 4 against a 3 × 3
		// matrix, and for a null matrix.
		assertEquals(-1, solver.solve(new PnSparseMatrix(2, 3), new PdVector(3), new PdVector(2)), 0);
		assertEquals(-1, solver.solve(laplacian(3), new PdVector(3), new PdVector(4)), 0);
		assertEquals(-1, solver.solve(null, new PdVector(3), new PdVector(3)), 0);
	}
}
