package dev6.thirdParty.csparsej;

/** Cumulative sums, handed on to the CSparseJ library. */
public class Dcs_cumsum {

	/**
	 * p[0..n] = cumulative sum of c[0..n-1], and then c is overwritten by p[0..n-1].
	 * @return the sum of c
	 */
	public static int cs_cumsum(int[] p, int[] c, int n) {
		return edu.emory.mathcs.csparsej.tdouble.Dcs_cumsum.cs_cumsum(p, c, n);
	}
}
