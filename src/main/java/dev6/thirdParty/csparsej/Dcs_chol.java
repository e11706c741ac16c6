package dev6.thirdParty.csparsej;

/** Sparse Cholesky factorization A = L L', handed on to the CSparseJ library. */
public class Dcs_chol {

	/**
	 * Ordering and symbolic analysis for a Cholesky factorization.
	 * @param order 0 for the natural order, 1 for the minimum degree order of A+A'
	 * @param A symmetric matrix in compressed columns, of which the upper part is used
	 * @return the symbolic analysis, or null on error
	 */
	public static Dcss cs_schol(int order, Dcs A) {
		edu.emory.mathcs.csparsej.tdouble.Dcs_common.Dcss S = edu.emory.mathcs.csparsej.tdouble.Dcs_schol.cs_schol(order, Dcs_util.toLib(A));
		return S == null ? null : new Dcss(S);
	}

	/**
	 * Numeric Cholesky factorization of P A P' with the permutation of S. Each column of L stores
	 * its diagonal first.
	 * @return the factor, or null where A is not positive definite or an input is missing
	 */
	public static Dcs_common.Dcsn cs_chol(Dcs A, Dcss S) {
		if (A == null || S == null) return null;
		edu.emory.mathcs.csparsej.tdouble.Dcs_common.Dcsn N = edu.emory.mathcs.csparsej.tdouble.Dcs_chol.cs_chol(Dcs_util.toLib(A), S.m_lib);
		if (N == null) return null;
		Dcs_common.Dcsn res = new Dcs_common.Dcsn();
		res.L = Dcs_util.fromLib(N.L, new Dcs(N.L.m, N.L.n, 1, false, false));
		return res;
	}
}
