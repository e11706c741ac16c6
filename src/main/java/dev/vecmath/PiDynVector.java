package dev.vecmath;

import jv.vecmath.PiVector;

/**
 * A vector of ints that grows as entries are appended; the array keeps spare room so that
 * appending takes constant time on average.
 */
public class PiDynVector {
	/** The entries; only the first getSize() of them are in use. */
	protected int[]	m_data = new int[8];
	protected int	m_size;

	/** Appends an entry at the end. */
	public void appendEntry(int value) {
		if (m_size == m_data.length)
			m_data = java.util.Arrays.copyOf(m_data, 2*m_data.length);
		m_data[m_size++] = value;
	}

	/** The number of entries. */
	public int getSize() {
		return m_size;
	}

	public int getEntry(int i) {
		if (i >= m_size)
			throw new ArrayIndexOutOfBoundsException(i);
		return m_data[i];
	}

	/** Sets the number of entries; new entries are 0, and size 0 empties the vector. */
	public void setSize(int size) {
		if (size > m_data.length)
			m_data = java.util.Arrays.copyOf(m_data, Math.max(size, 2*m_data.length));
		if (size > m_size)
			java.util.Arrays.fill(m_data, m_size, size, 0);
		m_size = size;
	}

	/** A new vector holding the entries. */
	public PiVector toPiVector() {
		return new PiVector(java.util.Arrays.copyOf(m_data, m_size));
	}

	/** Fills the given vector with the entries; it takes their number as size. */
	public void toPiVector(PiVector out) {
		out.set(java.util.Arrays.copyOf(m_data, m_size));
	}
}
