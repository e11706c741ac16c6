package dev6.thirdParty.csparsej;

/**
 * Memory handling of sparse matrices, handed on to the CSparseJ library. The library works on
 * its own matrix class, which shares the arrays of a Dcs.
 */
public class Dcs_util {

	/** The library's matrix over the arrays of A. */
	static edu.emory.mathcs.csparsej.tdouble.Dcs_common.Dcs toLib(Dcs A) {
		edu.emory.mathcs.csparsej.tdouble.Dcs_common.Dcs L = new edu.emory.mathcs.csparsej.tdouble.Dcs_common.Dcs();
		L.nzmax = A.nzmax;
		L.m = A.m;
		L.n = A.n;
		L.p = A.p;
		L.i = A.ind;
		L.x = A.values;
		L.nz = A.nz;
		return L;
	}

	/** Takes the arrays and sizes of the library's matrix L into A. */
	static Dcs fromLib(edu.emory.mathcs.csparsej.tdouble.Dcs_common.Dcs L, Dcs A) {
		A.nzmax = L.nzmax;
		A.m = L.m;
		A.n = L.n;
		A.p = L.p;
		A.ind = L.i;
		A.values = L.x;
		A.nz = L.nz;
		return A;
	}

	/**
	 * Change the maximum number of entries of a sparse matrix.
	 * @param A sparse matrix
	 * @param nzmax new maximum number of entries; 0 or less shrinks to the entries in use
	 * @return true if successful
	 */
	public static boolean cs_sprealloc(Dcs A, int nzmax) {
		edu.emory.mathcs.csparsej.tdouble.Dcs_common.Dcs L = toLib(A);
		boolean ok = edu.emory.mathcs.csparsej.tdouble.Dcs_util.cs_sprealloc(L, nzmax);
		fromLib(L, A);
		return ok;
	}
}
