package dev.numeric;

import java.util.HashMap;

import dev6.numeric.PnCSparseCholesky;
import dev6.numeric.PnCSparseCholesky.PnCSparseCholeskyFactor;

import jv.object.PsDebug;
import jv.vecmath.PdVector;

import jvx.numeric.PnSparseMatrix;

/**
 * Sparse Cholesky solves of symmetric positive definite systems. The native TAUCS library is not
 * to be had here, so the factorizations are those of PnCSparseCholesky, kept under handles.
 */
public class PnTaucsSolver {
	private static final HashMap<Long, PnCSparseCholeskyFactor> s_factors = new HashMap<Long, PnCSparseCholeskyFactor>();
	private static long s_nextHandle = 1;

	/** The solver is there whenever the sparse Cholesky is. */
	public static boolean isAvailable() {
		return true;
	}

	/**
	 * Factorizes the matrix; returns a handle for solveUseFactorization, or 0 where the matrix is not
	 * positive definite. The ordering and symmetry flags of the native library are not needed:
	 * the factorization always orders and uses the symmetric matrix.
	 */
	public static synchronized long getCholeksyFactorization(PnSparseMatrix matrix, boolean ordering, boolean symmetric) {
		PnCSparseCholeskyFactor fact = PnCSparseCholesky.solve(matrix, null, null);
		if (fact == null) {
			PsDebug.warning("Cholesky factorization failed.");
			return 0;
		}
		s_factors.put(s_nextHandle, fact);
		return s_nextHandle++;
	}

	/** Drops the factorization of the handle; a handle of 0 or one already dropped is ignored. */
	public static synchronized void freeFactorization(long handle) {
		s_factors.remove(handle);
	}

	/** x = A^-1 b with the factorization of the handle. */
	public static synchronized void solveUseFactorization(long handle, double[] x, double[] b) {
		PnCSparseCholeskyFactor fact = s_factors.get(handle);
		if (fact == null) {
			PsDebug.warning("No factorization under handle " + handle + ".");
			return;
		}
		PdVector xv = new PdVector(x.length);
		PnCSparseCholesky.solveUseFactorization(fact, xv, new PdVector(b));
		System.arraycopy(xv.m_data, 0, x, 0, x.length);
	}

	/**
	 * Solves A x = b; where handle is given, its first entry receives the handle of the
	 * factorization for later solves. Returns false where the factorization fails.
	 */
	public static synchronized boolean solve(long[] handle, PnSparseMatrix matrix, PdVector x, PdVector b) {
		PnCSparseCholeskyFactor fact = PnCSparseCholesky.solve(matrix, x, b);
		if (fact == null) return false;
		if (handle != null) {
			s_factors.put(s_nextHandle, fact);
			handle[0] = s_nextHandle++;
		}
		return true;
	}
}
