// Stand-in for the host framework (jvx.numeric.PnLanczos), written from the project's calls.
package jvx.numeric;

import jv.vecmath.PdVector;

import no.uib.cipr.matrix.DenseMatrix;
import no.uib.cipr.matrix.NotConvergedException;
import no.uib.cipr.matrix.SymmTridiagEVD;
import no.uib.cipr.matrix.SymmTridiagMatrix;

/**
 * Lanczos iteration for a symmetric operator given by its products with vectors: it builds an
 * orthonormal basis of a Krylov space, reorthogonalized in full and kept orthogonal to given
 * vectors, and the Ritz pairs of the operator on that space.
 */
public class PnLanczos {

	/** A symmetric linear map of R^n, given by its products with vectors. */
	public interface PnMatrixVectorProductIf {
		int getDimension();
		/** The product of the operator with v, as a new vector. */
		PdVector run(PdVector v);
	}

	private final PnMatrixVectorProductIf m_op;
	private double[] m_ritzValues = new double[0];
	private double[] m_residuals = new double[0];
	private PdVector[] m_ritzVectors = new PdVector[0];

	public PnLanczos(PnMatrixVectorProductIf op) { m_op = op; }

	/**
	 * Runs at most numSteps steps from the start vector, in the orthogonal complement of the
	 * orthonormal vectors deflate (null for none). Afterwards the Ritz values are in descending
	 * order with their vectors and residual norms. Returns the number of steps made; fewer where
	 * the Krylov space is invariant.
	 */
	public int iterate(PdVector start, int numSteps, PdVector[] deflate) {
		int n = m_op.getDimension();
		PdVector[] v = new PdVector[numSteps + 1];
		double[] alpha = new double[numSteps], beta = new double[numSteps];
		v[0] = (PdVector)start.clone();
		orthogonalize(v[0], deflate, v, 0);
		double norm = v[0].length();
		int m = 0;
		double scale = 0;
		if (norm > 0) {
			v[0].multScalar(1 / norm);
			for (; m < numSteps; ) {
				PdVector w = m_op.run(v[m]);
				alpha[m] = w.dot(v[m]);
				orthogonalize(w, deflate, v, m + 1);
				beta[m] = w.length();
				scale = Math.max(scale, Math.abs(alpha[m]) + beta[m]);
				m++;
				if (beta[m - 1] <= 1e-12 * scale) { beta[m - 1] = 0; break; }
				if (m < numSteps) v[m] = w;
				w.multScalar(1 / beta[m - 1]);
			}
		}
		ritz(v, alpha, beta, m, n);
		return m;
	}

	/** Removes from w its parts along deflate and v[0..k-1], twice for accuracy. */
	private static void orthogonalize(PdVector w, PdVector[] deflate, PdVector[] v, int k) {
		for (int pass = 0; pass < 2; pass++) {
			if (deflate != null) for (PdVector d : deflate) w.add(-w.dot(d), d);
			for (int j = 0; j < k; j++) w.add(-w.dot(v[j]), v[j]);
		}
	}

	private void ritz(PdVector[] v, double[] alpha, double[] beta, int m, int n) {
		m_ritzValues = new double[m];
		m_residuals = new double[m];
		m_ritzVectors = new PdVector[m];
		if (m == 0) return;
		SymmTridiagEVD evd;
		try {
			evd = new SymmTridiagEVD(m).factor(new SymmTridiagMatrix(java.util.Arrays.copyOf(alpha, m), java.util.Arrays.copyOf(beta, Math.max(m - 1, 0)), m));
		} catch (NotConvergedException e) {
			throw new ArithmeticException("no eigenvalues of the Lanczos matrix: " + e.getMessage());
		}
		double[] ev = evd.getEigenvalues();
		DenseMatrix s = evd.getEigenvectors();
		for (int r = 0; r < m; r++) {
			int i = m - 1 - r;	// ascending from the library, descending here
			m_ritzValues[r] = ev[i];
			m_residuals[r] = Math.abs(beta[m - 1] * s.get(m - 1, i));
			PdVector y = new PdVector(n);
			for (int j = 0; j < m; j++) y.add(s.get(j, i), v[j]);
			m_ritzVectors[r] = y;
		}
	}

	/** The Ritz values of the last iteration, in descending order. */
	public double[] getRitzValues() { return m_ritzValues; }
	/** The Ritz vectors of unit length, in the order of the values. */
	public PdVector[] getRitzVectors() { return m_ritzVectors; }
	/** The norms of the residuals (operator times vector less value times vector). */
	public double[] getResiduals() { return m_residuals; }
}
