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

	/** A new vector holding the entries. */
	public PiVector toPiVector() {
		return new PiVector(java.util.Arrays.copyOf(m_data, m_size));
	}
}
