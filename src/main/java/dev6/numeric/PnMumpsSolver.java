package dev6.numeric;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import jv.vecmath.PdVector;

import jvx.numeric.PnSparseMatrix;

import edu.emory.mathcs.csparsej.tdouble.Dcs_common;
import edu.emory.mathcs.csparsej.tdouble.Dcs_compress;
import edu.emory.mathcs.csparsej.tdouble.Dcs_dupl;
import edu.emory.mathcs.csparsej.tdouble.Dcs_entry;
import edu.emory.mathcs.csparsej.tdouble.Dcs_ipvec;
import edu.emory.mathcs.csparsej.tdouble.Dcs_lsolve;
import edu.emory.mathcs.csparsej.tdouble.Dcs_lu;
import edu.emory.mathcs.csparsej.tdouble.Dcs_sqr;
import edu.emory.mathcs.csparsej.tdouble.Dcs_usolve;
import edu.emory.mathcs.csparsej.tdouble.Dcs_util;

/**
 * Sparse direct solver behind a handle: factor a matrix once, solve with the factor many times,
 * free it. No native MUMPS binding is at hand, so the factorizations are those of CSparseJ
 * (sparse LU with a fill-reducing order); a handle names a factor kept in this class.
 */
public class PnMumpsSolver {

	/** The handle of no factorization. */
	public static final long NULL = 0;

	/** Kind of matrix to be factored. */
	public enum Type {
		/** Symmetric, possibly indefinite. */
		GENERAL_SYMMETRIC
	}

	private static final class Factor {
		Dcs_common.Dcss S;
		Dcs_common.Dcsn N;
		int n;
	}

	private static final Map<Long, Factor> m_factors = new ConcurrentHashMap<Long, Factor>();
	private static final AtomicLong m_nextHandle = new AtomicLong(NULL + 1);

	/** The solver is available whenever the CSparseJ classes are on the class path. */
	public static boolean isAvailable() {
		try {
			Class.forName("edu.emory.mathcs.csparsej.tdouble.Dcs_lu");
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	/**
	 * Factor a square sparse matrix.
	 * @return handle of the factorization, for solve and free
	 * @throws Exception if the matrix is not square or singular
	 */
	public static long factor(PnSparseMatrix A, Type t) throws Exception {
		int n = A.getNumRows();
		if (!A.isSquare())
			throw new IllegalArgumentException("matrix is not square: " + n + " x " + A.getNumCols());
		Dcs_common.Dcs T = Dcs_util.cs_spalloc(n, n, Math.max(1, A.getNumEntries().sum()), true, true);
		for (int i = 0; i < n; i++)
			for (int k = 0; k < A.getNumEntries(i); k++)
				Dcs_entry.cs_entry(T, i, A.getColIndex(i, k), A.getEntrySparse(i, k));
		Dcs_common.Dcs C = Dcs_compress.cs_compress(T);
		Dcs_dupl.cs_dupl(C);
		Factor f = new Factor();
		f.n = n;
		// order 1: minimum degree of A+A', suited to symmetric matrices; the small pivot
		// tolerance prefers the diagonal
		f.S = Dcs_sqr.cs_sqr(1, C, false);
		f.N = f.S == null ? null : Dcs_lu.cs_lu(C, f.S, 1e-3);
		if (f.N == null)
			throw new ArithmeticException("matrix is singular");
		long handle = m_nextHandle.getAndIncrement();
		m_factors.put(handle, f);
		return handle;
	}

	/**
	 * Solve A x = b with the factorization of the handle.
	 * @throws Exception if the handle names no factorization or the sizes differ
	 */
	public static void solve(long handle, PdVector x, PdVector b) throws Exception {
		Factor f = m_factors.get(handle);
		if (f == null)
			throw new IllegalArgumentException("no factorization " + handle);
		if (b.getSize() != f.n)
			throw new IllegalArgumentException("right side of size " + b.getSize() + ", matrix of size " + f.n);
		double[] w = new double[f.n];
		Dcs_ipvec.cs_ipvec(f.N.pinv, b.m_data, w, f.n);	// w = P b
		Dcs_lsolve.cs_lsolve(f.N.L, w);					// w = L \ w
		Dcs_usolve.cs_usolve(f.N.U, w);					// w = U \ w
		x.setSize(f.n);
		Dcs_ipvec.cs_ipvec(f.S.q, w, x.m_data, f.n);		// x = Q w
	}

	/** Release the factorization of the handle. */
	public static void free(long handle) throws Exception {
		if (m_factors.remove(handle) == null)
			throw new IllegalArgumentException("no factorization " + handle);
	}
}
