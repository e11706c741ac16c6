// Stand-in for the host framework (jvx.numeric.PnConjugateGradientMatrix), written from the project's calls.
package jvx.numeric;

import jv.object.PsDebug;
import jv.vecmath.PdVector;

/**
 * Solves A x = b for a symmetric positive definite sparse A by conjugate gradients, preconditioned
 * where a preconditioner is set (Jacobi of A otherwise).
 */
public class PnConjugateGradientMatrix {
	private PnPreconditionerJacobi m_preconditioner;
	private int m_maxIterations = -1;
	private double m_tolerance = 1e-12;
	private int m_iterations;

	public void setPreconditioner(PnPreconditionerJacobi p) { m_preconditioner = p; }
	/** At most this many steps; by default twice the size of the system plus 100. */
	public void setMaxNumIterations(int n) { m_maxIterations = n; }
	/** Stop once the residual is below this part of |b|. */
	public void setTolerance(double tol) { m_tolerance = tol; }
	public int getNumIterations() { return m_iterations; }

	/**
	 * Improves the start value x (resized to the system where its size differs) to the solution;
	 * returns the norm of the residual b - A x, or -1 where A is not square or b does not fit.
	 */
	public double solve(PnSparseMatrix a, PdVector x, PdVector b) {
		int n = a.getNumRows();
		if (!a.isSquare() || b.getSize() != n) {
			PsDebug.warning("system does not fit: " + a.getNumRows() + " x " + a.getNumCols() + " matrix, right side of size " + b.getSize());
			return -1;
		}
		x.setSize(n);
		PnPreconditionerJacobi pre = m_preconditioner != null ? m_preconditioner : new PnPreconditionerJacobi(a);
		PdVector r = PdVector.subNew(b, a.leftMultMatrix(null, x));
		PdVector z = new PdVector(n), p, q = new PdVector(n);
		pre.apply(z, r);
		p = (PdVector)z.clone();
		double rz = r.dot(z), bNorm = b.length(), stop = m_tolerance * (bNorm > 0 ? bNorm : 1);
		int max = m_maxIterations >= 0 ? m_maxIterations : 2 * n + 100;
		for (m_iterations = 0; m_iterations < max && r.length() > stop; m_iterations++) {
			a.leftMultMatrix(q, p);
			double pq = p.dot(q);
			if (pq == 0) break;
			double alpha = rz / pq;
			x.add(alpha, p);
			r.add(-alpha, q);
			pre.apply(z, r);
			double rzNew = r.dot(z);
			p.blend(1, z, rzNew / rz, p);
			rz = rzNew;
		}
		return PdVector.subNew(b, a.leftMultMatrix(null, x)).length();
	}
}
