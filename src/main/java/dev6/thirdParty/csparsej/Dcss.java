package dev6.thirdParty.csparsej;

/** Symbolic analysis of a sparse factorization, as made by the CSparseJ library. */
public class Dcss {
	/** The inverse row permutation, or null for the identity. */
	public int[] pinv;
	final edu.emory.mathcs.csparsej.tdouble.Dcs_common.Dcss m_lib;

	Dcss(edu.emory.mathcs.csparsej.tdouble.Dcs_common.Dcss S) {
		m_lib = S;
		pinv = S.pinv;
	}
}
