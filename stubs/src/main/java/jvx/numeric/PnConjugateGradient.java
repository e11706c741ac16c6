// Stand-in for the host framework (jvx.numeric.PnConjugateGradient), written from the project's calls.
package jvx.numeric;

import jv.vecmath.PdVector;

/**
 * Minimization of a function by nonlinear conjugate gradients (Polak-Ribiere), each step a line
 * search on the directional derivative.
 */
public class PnConjugateGradient {
	private int m_maxNumIterations = 200;
	private volatile boolean m_stopped;

	public void setMaxNumIterations(int n) { m_maxNumIterations = n; }
	/** Stops a running minimization after its current step. */
	public void setStopped(boolean stopped) { m_stopped = stopped; }

	/**
	 * Moves x to a minimum of f, until a step lowers the value by less than the relative tolerance
	 * eps or the iterations are used up; returns the value there.
	 */
	public double dfrprmn(PdVector x, double eps, PnFunction f) {
		double fx = f.eval(x);
		PdVector g = f.evalGradient(x, null), d = (PdVector)g.clone();
		d.multScalar(-1);
		for (int it = 0; it < m_maxNumIterations && !m_stopped; it++) {
			if (g.sqrLength() == 0) break;
			if (d.dot(g) >= 0) { d.copy(g); d.multScalar(-1); }
			double t = lineSearch(x, d, f);
			x.add(t, d);
			double fNew = f.eval(x);
			if (2 * Math.abs(fNew - fx) <= eps * (Math.abs(fNew) + Math.abs(fx) + 1e-10)) return fNew;
			fx = fNew;
			PdVector gNew = f.evalGradient(x, null);
			double beta = Math.max(0, (gNew.dot(gNew) - gNew.dot(g)) / g.dot(g));
			d.multScalar(beta);
			d.sub(gNew);
			g = gNew;
		}
		return fx;
	}

	/** A step t along the descent direction d where the directional derivative changes sign. */
	private static double lineSearch(PdVector x, PdVector d, PnFunction f) {
		double lo = 0, hi = 1e-3 / Math.max(Math.sqrt(d.sqrLength() / Math.max(1, d.getSize())), 1e-12);
		for (int k = 0; k < 60 && slope(x, d, hi, f) < 0; k++) { lo = hi; hi *= 2; }
		for (int k = 0; k < 25; k++) {
			double mid = (lo + hi) / 2;
			if (slope(x, d, mid, f) < 0) lo = mid;
			else hi = mid;
		}
		return (lo + hi) / 2;
	}
	private static double slope(PdVector x, PdVector d, double t, PnFunction f) {
		PdVector y = (PdVector)x.clone();
		y.add(t, d);
		return f.evalGradient(y, null).dot(d);
	}
}
