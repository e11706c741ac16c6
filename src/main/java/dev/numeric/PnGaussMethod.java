package dev.numeric;

import jv.object.PsDebug;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;

/**
 * Gaussian elimination of an underdetermined linear system A x = b (m rows, n columns, m <= n):
 * makeTriangular brings it to reduced row echelon form, solveForVector then makes any vector a
 * solution by changing its pivot variables only, keeping the free ones.
 */
public class PnGaussMethod {
	/** Pivot entries smaller than this are taken as zero. */
	private static final double EPS = 1e-12;
	/** The reduced row echelon form of the system, one row per independent equation. */
	private double[][]	m_rows;
	private double[]	m_rhs;
	/** The pivot column of each row. */
	private int[]		m_pivot;

	/**
	 * Stores the reduced row echelon form of A x = rhs, with column pivoting; A and rhs are not
	 * changed. Dependent equations are dropped, contradicting ones reported.
	 */
	public void makeTriangular(PdMatrix A, PdVector rhs) {
		int m = A.getNumRows(), n = A.getNumCols();
		double[][] a = new double[m][];
		double[] b = new double[m];
		for (int i=0; i<m; i++) {
			a[i] = A.m_data[i].clone();
			b[i] = rhs.m_data[i];
		}
		int[] pivot = new int[m];
		int r = 0;
		for (int j=0; j<n && r<m; j++) {
			int best = r;
			for (int i=r+1; i<m; i++)
				if (Math.abs(a[i][j]) > Math.abs(a[best][j]))
					best = i;
			if (Math.abs(a[best][j]) < EPS)
				continue;
			double[] t = a[r]; a[r] = a[best]; a[best] = t;
			double tb = b[r]; b[r] = b[best]; b[best] = tb;
			double p = a[r][j];
			for (int k=0; k<n; k++)
				a[r][k] /= p;
			b[r] /= p;
			for (int i=0; i<m; i++) {
				if (i == r || a[i][j] == 0.)
					continue;
				double f = a[i][j];
				for (int k=0; k<n; k++)
					a[i][k] -= f*a[r][k];
				b[i] -= f*b[r];
			}
			pivot[r++] = j;
		}
		for (int i=r; i<m; i++)
			if (Math.abs(b[i]) > EPS)
				PsDebug.warning("Contradicting constraint " + i + " dropped.");
		m_rows = java.util.Arrays.copyOf(a, r);
		m_rhs = java.util.Arrays.copyOf(b, r);
		m_pivot = java.util.Arrays.copyOf(pivot, r);
	}

	/**
	 * Changes the pivot variables of x so that x solves the stored system; the other entries of x
	 * stay as they are.
	 */
	public void solveForVector(PdVector x) {
		if (m_rows == null) {
			PsDebug.warning("System not triangulated.");
			return;
		}
		for (int r=0; r<m_rows.length; r++) {
			double v = m_rhs[r];
			int p = m_pivot[r];
			for (int k=0; k<m_rows[r].length; k++)
				if (k != p && !isPivot(k))
					v -= m_rows[r][k]*x.m_data[k];
			x.m_data[p] = v;
		}
	}

	private boolean isPivot(int col) {
		for (int p : m_pivot)
			if (p == col)
				return true;
		return false;
	}
}
