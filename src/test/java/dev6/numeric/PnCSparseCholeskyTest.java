/*
 * Solves an SPD system with a sparse Cholesky factor, then reuses the returned factor for a second
 * right side. The indefinite case must give null instead of a factor.
 */
package dev6.numeric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.Random;

import org.junit.Test;

import jv.vecmath.PdVector;
import jvx.numeric.PnSparseMatrix;

public class PnCSparseCholeskyTest {

	/**
	 * The tolerance grows with `b.length()` instead of being a fixed bound.
	 */
	private static void assertSolves(PnSparseMatrix a, PdVector x, PdVector b) {
		PdVector ax = a.leftMultMatrix(null, x);
		// the factor is applied in double precision
		for (int i = 0; i < b.getSize(); i++) assertEquals(b.getEntry(i), ax.getEntry(i), 1e-10 * b.length());
	}

	@Test
	public void solvesAnSpdSystemAndReusesTheFactor() {
		PnSparseMatrix a = PnBandEigenSolverMumpsTest.laplacian();
		// Adding 0.1 to the diagonal gives the definite system; subtracting 1 in the next test
		// makes it indefinite.
		a.addDiagonal(0.1);
		int n = a.getNumRows();
		// The fixed seed makes the random right side the same on every run.
		Random r = new Random(1);
		PdVector b = new PdVector(n), x = new PdVector(n);
		for (int i = 0; i < n; i++) b.setEntry(i, r.nextDouble());
		PnCSparseCholesky.PnCSparseCholeskyFactor fact = PnCSparseCholesky.solve(a, x, b);
		assertNotNull(fact);
		assertSolves(a, x, b);

		// The second right side repeats -1, 0, 1, and is solved with the saved factor only.
		for (int i = 0; i < n; i++) b.setEntry(i, i % 3 - 1);
		PnCSparseCholesky.solveUseFactorization(fact, x, b);
		assertSolves(a, x, b);
	}

	@Test
	public void indefiniteMatrixHasNoFactor() {
		PnSparseMatrix a = PnBandEigenSolverMumpsTest.laplacian();
		a.addDiagonal(-1);
		assertNull(PnCSparseCholesky.solve(a, new PdVector(a.getNumRows()), new PdVector(a.getNumRows())));
	}
}
