// Stand-in for the host framework (jvx.numeric.PnPreconditionerJacobi), written from the project's calls.
package jvx.numeric;

import jv.vecmath.PdVector;

/** The Jacobi preconditioner of a matrix: division by its diagonal (by 1 where that is 0). */
public class PnPreconditionerJacobi {
	private final double[] m_invDiag;

	public PnPreconditionerJacobi(PnSparseMatrix m) {
		m_invDiag = new double[m.getNumRows()];
		for (int i = 0; i < m_invDiag.length; i++) {
			double d = m.getEntry(i, i);
			m_invDiag[i] = d != 0 ? 1 / d : 1;
		}
	}
	/** res = the preconditioner applied to r. */
	public void apply(PdVector res, PdVector r) {
		res.setSize(r.getSize());
		for (int i = 0; i < m_invDiag.length; i++) res.m_data[i] = m_invDiag[i] * r.m_data[i];
	}
}
