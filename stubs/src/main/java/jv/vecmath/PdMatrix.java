// Stand-in for the host framework (jv.vecmath.PdMatrix), written from the project's calls.
package jv.vecmath;

/** A dense real matrix; m_data[i][j] is the entry in row i and column j. */
public class PdMatrix implements Cloneable {
	public double[][] m_data;

	public PdMatrix() { m_data = new double[0][0]; }
	/** A square zero matrix of size n. */
	public PdMatrix(int n) { this(n, n); }
	public PdMatrix(int rows, int cols) { m_data = new double[rows][cols]; }

	public int getNumRows() { return m_data.length; }
	public int getNumCols() { return m_data.length == 0 ? 0 : m_data[0].length; }
	/** The number of rows. */
	public int getSize() { return getNumRows(); }
	/** The number of columns. */
	public int getISize() { return getNumCols(); }
	/** Makes this a square zero matrix of size n. */
	public void setSize(int n) { m_data = new double[n][n]; }
	public double getEntry(int i, int j) { return m_data[i][j]; }
	public void setEntry(int i, int j, double v) { m_data[i][j] = v; }
	public void addEntry(int i, int j, double v) { m_data[i][j] += v; }
	public void set(double[][] data) {
		m_data = new double[data.length][];
		for (int i = 0; i < data.length; i++) m_data[i] = data[i].clone();
	}
	public void setColumn(int j, PdVector v) { for (int i = 0; i < m_data.length; i++) m_data[i][j] = v.m_data[i]; }
	public void setRow(int i, PdVector v) { System.arraycopy(v.m_data, 0, m_data[i], 0, m_data[i].length); }
	/** Sets the diagonal entries to the entries of v; the others stay. */
	public void setDiagonal(PdVector v) { for (int i = 0; i < m_data.length; i++) m_data[i][i] = v.m_data[i]; }
	/** Sets the diagonal entries to d; the others stay. */
	public void setDiagonal(double d) { for (int i = 0; i < m_data.length; i++) m_data[i][i] = d; }
	public void copy(PdMatrix m) { set(m.m_data); }
	public static PdMatrix copyNew(PdMatrix m) { return (PdMatrix)m.clone(); }
	public Object clone() {
		try {
			PdMatrix m = (PdMatrix)super.clone();
			m.set(m_data);
			return m;
		} catch (CloneNotSupportedException e) { throw new InternalError(e); }
	}
	public void add(PdMatrix m) {
		for (int i = 0; i < m_data.length; i++)
			for (int j = 0; j < m_data[i].length; j++) m_data[i][j] += m.m_data[i][j];
	}
	public void multScalar(double s) {
		for (double[] row : m_data)
			for (int j = 0; j < row.length; j++) row[j] *= s;
	}
	private static double[][] product(double[][] a, double[][] b) {
		int n = a.length, k = b.length, m = k == 0 ? 0 : b[0].length;
		double[][] c = new double[n][m];
		for (int i = 0; i < n; i++)
			for (int l = 0; l < k; l++) {
				double x = a[i][l];
				if (x != 0) for (int j = 0; j < m; j++) c[i][j] += x * b[l][j];
			}
		return c;
	}
	/** this = a*b */
	public void mult(PdMatrix a, PdMatrix b) { m_data = product(a.m_data, b.m_data); }
	/** this = m*this */
	public void leftMult(PdMatrix m) { m_data = product(m.m_data, m_data); }
	/** this = this*m */
	public void rightMult(PdMatrix m) { m_data = product(m_data, m.m_data); }
	/** res = this*v; a null res is allocated. Returns res. */
	public PdVector leftMultMatrix(PdVector res, PdVector v) {
		int n = m_data.length;
		double[] r = new double[n];
		for (int i = 0; i < n; i++) {
			double s = 0;
			double[] row = m_data[i];
			for (int j = 0; j < row.length; j++) s += row[j] * v.m_data[j];
			r[i] = s;
		}
		if (res == null) res = new PdVector(n);
		res.m_data = r;
		return res;
	}
	/** Inverts this square matrix in place. */
	public void invert() { invert(this); }
	/** this = inverse of m, by Gauss-Jordan elimination with partial pivoting. A singular m leaves a zero matrix. */
	public void invert(PdMatrix m) {
		int n = m.m_data.length;
		double[][] a = new double[n][];
		for (int i = 0; i < n; i++) a[i] = m.m_data[i].clone();
		double[][] inv = new double[n][n];
		for (int i = 0; i < n; i++) inv[i][i] = 1;
		for (int c = 0; c < n; c++) {
			int p = c;
			for (int r = c + 1; r < n; r++) if (Math.abs(a[r][c]) > Math.abs(a[p][c])) p = r;
			if (a[p][c] == 0) { m_data = new double[n][n]; return; }
			double[] t = a[p]; a[p] = a[c]; a[c] = t;
			t = inv[p]; inv[p] = inv[c]; inv[c] = t;
			double d = a[c][c];
			for (int j = 0; j < n; j++) { a[c][j] /= d; inv[c][j] /= d; }
			for (int r = 0; r < n; r++) {
				if (r == c || a[r][c] == 0) continue;
				double f = a[r][c];
				for (int j = 0; j < n; j++) { a[r][j] -= f * a[c][j]; inv[r][j] -= f * inv[c][j]; }
			}
		}
		m_data = inv;
	}
	public String toString() {
		StringBuilder b = new StringBuilder();
		for (double[] row : m_data) b.append(java.util.Arrays.toString(row)).append('\n');
		return b.toString();
	}
}
