// Stand-in for the host framework (jvx.numeric.PnSparseMatrix), written from the project's calls.
package jvx.numeric;

import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * A sparse matrix stored by rows: row i keeps its column indices and values in two vectors of
 * exactly getNumEntries(i) entries each. validate() sorts every row by column and sums repeated
 * columns.
 */
public class PnSparseMatrix {
	protected int m_numRows, m_numCols;
	protected PiVector[] m_colIndices = new PiVector[0];
	protected PdVector[] m_entries = new PdVector[0];

	public PnSparseMatrix() {}
	public PnSparseMatrix(int numRows, int numCols) { setSize(numRows, numCols); }

	/** Sets the size; rows within the new size keep their entries, entries beyond the columns are dropped. */
	public void setSize(int numRows, int numCols) {
		PiVector[] ci = new PiVector[numRows];
		PdVector[] en = new PdVector[numRows];
		for (int i = 0; i < numRows; i++) {
			if (i < m_numRows) { ci[i] = m_colIndices[i]; en[i] = m_entries[i]; }
			else { ci[i] = new PiVector(); en[i] = new PdVector(); }
		}
		m_colIndices = ci;
		m_entries = en;
		m_numRows = numRows;
		if (numCols < m_numCols)
			for (int i = 0; i < numRows; i++)
				for (int k = m_colIndices[i].getSize() - 1; k >= 0; k--)
					if (m_colIndices[i].m_data[k] >= numCols) removeStored(i, k);
		m_numCols = numCols;
	}
	public int getNumRows() { return m_numRows; }
	public int getNumCols() { return m_numCols; }
	public boolean isSquare() { return m_numRows == m_numCols; }

	/** The stored entries of each row (as many as getNumEntries(i)). */
	public PdVector[] getEntries() { return m_entries; }
	public PdVector getEntries(int row) { return m_entries[row]; }
	public PiVector[] getColIndices() { return m_colIndices; }
	public PiVector getColIndices(int row) { return m_colIndices[row]; }
	/** The number of stored entries of each row. */
	public PiVector getNumEntries() {
		PiVector n = new PiVector(m_numRows);
		for (int i = 0; i < m_numRows; i++) n.m_data[i] = m_colIndices[i].getSize();
		return n;
	}
	public int getNumEntries(int row) { return m_colIndices[row].getSize(); }
	/** The value of the k-th stored entry of the row. */
	public double getEntrySparse(int row, int k) { return m_entries[row].m_data[k]; }
	/** The column of the k-th stored entry of the row. */
	public int getColIndex(int row, int k) { return m_colIndices[row].m_data[k]; }

	private int find(int i, int j) { return m_colIndices[i].getIndexOf(j); }
	private void check(int i, int j) {
		if (i < 0 || i >= m_numRows || j < 0 || j >= m_numCols)
			throw new IndexOutOfBoundsException("entry (" + i + ", " + j + ") outside " + m_numRows + " x " + m_numCols);
	}
	private void removeStored(int i, int k) { m_colIndices[i].removeEntry(k); m_entries[i].removeEntry(k); }

	public double getEntry(int i, int j) {
		int k = find(i, j);
		return k < 0 ? 0 : m_entries[i].m_data[k];
	}
	public void setEntry(int i, int j, double value) {
		int k = find(i, j);
		if (k >= 0) { m_entries[i].m_data[k] = value; return; }
		appendEntry(i, j, value);
	}
	/** Adds value to entry (i, j). */
	public void addEntry(int i, int j, double value) {
		int k = find(i, j);
		if (k >= 0) { m_entries[i].m_data[k] += value; return; }
		appendEntry(i, j, value);
	}
	/** Stores a new entry without looking for one in the same place; validate() sums such repeats. */
	public void appendEntry(int i, int j, double value) {
		check(i, j);
		m_colIndices[i].addEntry(j);
		m_entries[i].addEntry(value);
	}
	public void addDiagonal(double value) { for (int i = 0; i < Math.min(m_numRows, m_numCols); i++) addEntry(i, i, value); }
	public void multScalar(double s) { for (PdVector e : m_entries) e.multScalar(s); }

	/** Sorts every row by column and sums entries in the same column. */
	public void validate() {
		for (int i = 0; i < m_numRows; i++) {
			int n = m_colIndices[i].getSize();
			Integer[] order = new Integer[n];
			for (int k = 0; k < n; k++) order[k] = k;
			final int[] c = m_colIndices[i].m_data;
			java.util.Arrays.sort(order, (a, b) -> Integer.compare(c[a], c[b]));
			PiVector ci = new PiVector();
			PdVector en = new PdVector();
			for (int k = 0; k < n; k++) {
				int col = c[order[k]];
				double v = m_entries[i].m_data[order[k]];
				if (ci.getSize() > 0 && ci.getLastEntry() == col) en.m_data[en.getSize() - 1] += v;
				else { ci.addEntry(col); en.addEntry(v); }
			}
			m_colIndices[i] = ci;
			m_entries[i] = en;
		}
	}
	/** Validates and drops the entries that are zero. */
	public void compress() {
		validate();
		for (int i = 0; i < m_numRows; i++)
			for (int k = m_colIndices[i].getSize() - 1; k >= 0; k--)
				if (m_entries[i].m_data[k] == 0) removeStored(i, k);
	}
	/** Removes the row; the rows below move up by one. */
	public void deleteRow(int row) {
		PiVector[] ci = new PiVector[m_numRows - 1];
		PdVector[] en = new PdVector[m_numRows - 1];
		for (int i = 0, n = 0; i < m_numRows; i++) {
			if (i == row) continue;
			ci[n] = m_colIndices[i];
			en[n++] = m_entries[i];
		}
		m_colIndices = ci;
		m_entries = en;
		m_numRows--;
	}

	/** res = this * v; a null res is allocated. Returns res. */
	public PdVector leftMultMatrix(PdVector res, PdVector v) {
		double[] r = new double[m_numRows];
		for (int i = 0; i < m_numRows; i++) {
			double s = 0;
			int[] c = m_colIndices[i].m_data;
			double[] e = m_entries[i].m_data;
			for (int k = 0; k < c.length; k++) s += e[k] * v.m_data[c[k]];
			r[i] = s;
		}
		if (res == null) res = new PdVector(m_numRows);
		res.m_data = r;
		return res;
	}
	public PdMatrix toPdMatrix() {
		PdMatrix m = new PdMatrix(m_numRows, m_numCols);
		for (int i = 0; i < m_numRows; i++)
			for (int k = 0; k < m_colIndices[i].getSize(); k++) m.m_data[i][m_colIndices[i].m_data[k]] += m_entries[i].m_data[k];
		return m;
	}
	/** Makes this a copy of m. */
	public void copy(PnSparseMatrix m) {
		setSize(0, 0);
		setSize(m.m_numRows, m.m_numCols);
		for (int i = 0; i < m_numRows; i++) {
			m_colIndices[i] = (PiVector)m.m_colIndices[i].clone();
			m_entries[i] = (PdVector)m.m_entries[i].clone();
		}
	}
	public static PnSparseMatrix copyNew(PnSparseMatrix m) { PnSparseMatrix r = new PnSparseMatrix(); r.copy(m); return r; }
	public static PnSparseMatrix transposeNew(PnSparseMatrix m) {
		PnSparseMatrix t = new PnSparseMatrix(m.m_numCols, m.m_numRows);
		for (int i = 0; i < m.m_numRows; i++)
			for (int k = 0; k < m.getNumEntries(i); k++) t.appendEntry(m.getColIndex(i, k), i, m.getEntrySparse(i, k));
		return t;
	}
	/** A new matrix of the given rows of m, in their order. */
	public static PnSparseMatrix extractRows(PnSparseMatrix m, PiVector rows) {
		PnSparseMatrix r = new PnSparseMatrix(rows.getSize(), m.m_numCols);
		for (int k = 0; k < rows.getSize(); k++) {
			r.m_colIndices[k] = (PiVector)m.m_colIndices[rows.m_data[k]].clone();
			r.m_entries[k] = (PdVector)m.m_entries[rows.m_data[k]].clone();
		}
		return r;
	}
	/** The matrices one below the other; the columns are the most any of them has. */
	public static PnSparseMatrix vstackSparseMatrices(PnSparseMatrix[] m) {
		int rows = 0, cols = 0;
		for (PnSparseMatrix a : m) { rows += a.m_numRows; cols = Math.max(cols, a.m_numCols); }
		PnSparseMatrix r = new PnSparseMatrix(rows, cols);
		int off = 0;
		for (PnSparseMatrix a : m) {
			for (int i = 0; i < a.m_numRows; i++) {
				r.m_colIndices[off + i] = (PiVector)a.m_colIndices[i].clone();
				r.m_entries[off + i] = (PdVector)a.m_entries[i].clone();
			}
			off += a.m_numRows;
		}
		return r;
	}
	/** Makes this the block matrix [a b; c d]. */
	public void concatMatrices(PnSparseMatrix a, PnSparseMatrix b, PnSparseMatrix c, PnSparseMatrix d) {
		PnSparseMatrix r = new PnSparseMatrix(a.m_numRows + c.m_numRows, a.m_numCols + b.m_numCols);
		PnSparseMatrix[][] blocks = {{a, b}, {c, d}};
		for (int bi = 0; bi < 2; bi++)
			for (int bj = 0; bj < 2; bj++) {
				PnSparseMatrix m = blocks[bi][bj];
				int ro = bi == 0 ? 0 : a.m_numRows, co = bj == 0 ? 0 : a.m_numCols;
				for (int i = 0; i < m.m_numRows; i++)
					for (int k = 0; k < m.getNumEntries(i); k++) r.appendEntry(ro + i, co + m.getColIndex(i, k), m.getEntrySparse(i, k));
			}
		r.validate();
		copy(r);
	}
	public String toString() {
		StringBuilder s = new StringBuilder(m_numRows + " x " + m_numCols + "\n");
		for (int i = 0; i < m_numRows; i++) {
			s.append(i).append(':');
			for (int k = 0; k < getNumEntries(i); k++) s.append(" (").append(getColIndex(i, k)).append(", ").append(getEntrySparse(i, k)).append(')');
			s.append('\n');
		}
		return s.toString();
	}
}
