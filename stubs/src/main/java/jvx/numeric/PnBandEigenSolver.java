// Stand-in for the host framework (jvx.numeric.PnBandEigenSolver), written from the project's calls.
package jvx.numeric;

import java.util.ArrayList;
import java.util.Random;

import jv.object.PsDebug;
import jv.object.PsObject;
import jv.vecmath.PdVector;

/**
 * Finds the smallest eigenvalues of a symmetric sparse matrix band by band: a subclass shifts the
 * spectrum of its matrix and gives a Lanczos iteration on the inverse of the shifted matrix; each
 * band takes the eigenpairs that converge nearest above the shift, with the ones found before
 * projected out, and the shift then moves up below the next band.
 */
public abstract class PnBandEigenSolver extends PsObject {
	/** Eigenpairs a band takes at most. */
	private static final int BAND_SIZE = 8;
	private static final double TOLERANCE = 1e-9;
	private PdVector m_eigenvalues;
	private PdVector[] m_eigenvectors;

	/** Forgets the eigenpairs of an earlier run. */
	public void init() {
		m_eigenvalues = null;
		m_eigenvectors = null;
	}
	/** A Lanczos iteration on the inverse of the shifted matrix. */
	protected abstract PnLanczos getLanczos();
	/** Subtracts the shift from the diagonal of the matrix (shifts add up). */
	protected abstract void shiftSpectrum(double shift);
	/** Releases what the solver keeps for the shifted matrix. */
	protected void destroy() {}
	/** The symmetric matrix, a PnSparseMatrix. */
	public abstract Object getMatrix();
	public abstract boolean isAvailable();

	/**
	 * Computes the num smallest eigenvalues and their eigenvectors; the matrix is unchanged
	 * afterwards. Returns the number of eigenvalues found.
	 */
	public int computeSmallestEigenvalues(int num) {
		init();
		if (!isAvailable()) {
			PsDebug.warning(getName() + " is not available");
			return 0;
		}
		PnSparseMatrix a = (PnSparseMatrix)getMatrix();
		int n = a.getNumRows();
		num = Math.min(num, n);
		// Gershgorin: the spectrum lies in [lo, hi]; the first shift lies a little below it
		double lo = Double.POSITIVE_INFINITY, hi = Double.NEGATIVE_INFINITY;
		for (int i = 0; i < n; i++) {
			double d = 0, r = 0;
			for (int k = 0; k < a.getNumEntries(i); k++)
				if (a.getColIndex(i, k) == i) d += a.getEntrySparse(i, k);
				else r += Math.abs(a.getEntrySparse(i, k));
			lo = Math.min(lo, d - r);
			hi = Math.max(hi, d + r);
		}
		double shift = lo - 1e-3 * Math.max(hi - lo, Math.max(Math.abs(lo), 1));
		shiftSpectrum(shift);
		ArrayList<Double> values = new ArrayList<Double>();
		ArrayList<PdVector> vectors = new ArrayList<PdVector>();
		Random random = new Random(n);
		int steps = Math.min(n, 3 * BAND_SIZE + 10);
		try {
			while (values.size() < n) {
				int left = n - values.size(), m = Math.min(left, steps);
				PdVector start = new PdVector(n);
				for (int i = 0; i < n; i++) start.m_data[i] = random.nextDouble() - 0.5;
				PnLanczos lanczos = getLanczos();
				lanczos.iterate(start, m, vectors.toArray(new PdVector[0]));
				double[] theta = lanczos.getRitzValues(), res = lanczos.getResiduals();
				double bandMin = Double.POSITIVE_INFINITY;
				int got = 0;
				// the largest Ritz values of the inverse are the eigenvalues nearest above the shift
				for (int i = 0; i < theta.length && got < BAND_SIZE; i++, got++) {
					if (theta[i] <= 0 || res[i] > TOLERANCE * theta[i]) break;
					double lambda = shift + 1 / theta[i];
					PdVector y = lanczos.getRitzVectors()[i];
					y.normalize();
					values.add(lambda);
					vectors.add(y);
					bandMin = Math.min(bandMin, lambda);
				}
				if (got == 0) {
					if (m == left) throw new ArithmeticException("Lanczos found no eigenvalue");
					steps = 2 * m;
					continue;
				}
				ArrayList<Double> sorted = new ArrayList<Double>(values);
				java.util.Collections.sort(sorted);
				// done once a band finds nothing below the num-th smallest value
				if (values.size() > got && values.size() - got >= num && bandMin >= sorted.get(num - 1) - TOLERANCE * Math.abs(bandMin))
					break;
				// all eigenvalues below bandMin are found: the shift moves up below it
				double below = shift;
				for (double v : sorted) if (v < bandMin - TOLERANCE * Math.abs(bandMin)) below = Math.max(below, v);
				double newShift = (below + bandMin) / 2;
				if (newShift > shift) {
					shiftSpectrum(newShift - shift);
					shift = newShift;
				}
			}
		} catch (RuntimeException e) {
			PsDebug.error(getName() + ": " + e.getMessage(), e);
		} finally {
			shiftSpectrum(-shift);
			destroy();
		}
		Integer[] order = new Integer[values.size()];
		for (int i = 0; i < order.length; i++) order[i] = i;
		java.util.Arrays.sort(order, (p, q) -> Double.compare(values.get(p), values.get(q)));
		int found = Math.min(num, order.length);
		m_eigenvalues = new PdVector(found);
		m_eigenvectors = new PdVector[found];
		for (int i = 0; i < found; i++) {
			m_eigenvalues.m_data[i] = values.get(order[i]);
			m_eigenvectors[i] = vectors.get(order[i]);
		}
		return found;
	}

	/** The eigenvalues of the last run, ascending, or null. */
	public PdVector getEigenvalues() { return m_eigenvalues; }
	/** The unit eigenvectors of the last run, in the order of the values, or null. */
	public PdVector[] getEigenvectors() { return m_eigenvectors; }
}
