package dev6.thirdParty.csparsej;

/** Result types of the sparse factorizations. */
public class Dcs_common {

	/** Numeric factorization. */
	public static class Dcsn {
		/** The factor L in compressed columns. */
		public Dcs L;
	}
}
