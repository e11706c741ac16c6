/*
 * Checks the 12 smallest eigenvalues of a mesh Laplacian against a dense symmetric
 * eigendecomposition, and checks each returned vector against A v = λ v. `laplacian()` is shared
 * with the Cholesky test.
 */
package dev6.numeric;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import dev6.vector.PuHMFUtil;
import jv.geom.PgElementSet;
import jv.vecmath.PdVector;
import jvx.geom.PwPlatonic;
import jvx.geom.PwRefineElementSet;
import jvx.numeric.PnSparseMatrix;
import no.uib.cipr.matrix.DenseMatrix;
import no.uib.cipr.matrix.SymmDenseEVD;

public class PnBandEigenSolverMumpsTest {

	/** The cotangent Laplacian of an octahedron refined twice: symmetric, so with repeated eigenvalues. */
	static PnSparseMatrix laplacian() {
		PgElementSet g = PwPlatonic.getSolid(2);
		PwRefineElementSet.quadrisection(g, 0);
		PwRefineElementSet.quadrisection(g, 0);
		return PuHMFUtil.assembleStiffnessMatrix(g, true);
	}

	@Test
	public void smallestEigenvaluesOfAMeshLaplacian() throws Exception {
		PnSparseMatrix a = laplacian();
		int n = a.getNumRows(), num = 12;
		// The dense eigenvalues are the reference; they are sorted ascending so that position k is
		// the k-th smallest, matching the solver's order.
		double[] dense = SymmDenseEVD.factorize(new DenseMatrix(a.toPdMatrix().m_data)).getEigenvalues();
		Arrays.sort(dense);

		PnBandEigenSolverMumps solver = new PnBandEigenSolverMumps();
		solver.setMatrix(a);
		// The return value is the count of eigenvalues found, and it must equal the 12 requested.
		assertEquals(num, solver.computeSmallestEigenvalues(num));
		PdVector evals = solver.getEigenvalues();
		for (int k = 0; k < num; k++) {
			assertEquals(dense[k], evals.getEntry(k), 1e-8);
			// A v = lambda v, with the matrix given back unshifted
			PdVector v = solver.getEigenvectors()[k], av = a.leftMultMatrix(null, v);
			for (int i = 0; i < n; i++) assertEquals(evals.getEntry(k) * v.getEntry(i), av.getEntry(i), 1e-8);
		}
	}
}
