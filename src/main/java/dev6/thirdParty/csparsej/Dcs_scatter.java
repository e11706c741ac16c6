package dev6.thirdParty.csparsej;

/** Scatter of a sparse column, handed on to the CSparseJ library. */
public class Dcs_scatter {

	/**
	 * x = x + beta * A(:,j), where x is a dense vector and A(:,j) is sparse; the rows met for the
	 * first time under the mark are appended to the pattern of C.
	 * @return the new number of entries of C
	 */
	public static int cs_scatter(Dcs A, int j, double beta, int[] w, double[] x, int mark, Dcs C, int nz) {
		return edu.emory.mathcs.csparsej.tdouble.Dcs_scatter.cs_scatter(Dcs_util.toLib(A), j, beta, w, x, mark, Dcs_util.toLib(C), nz);
	}
}
