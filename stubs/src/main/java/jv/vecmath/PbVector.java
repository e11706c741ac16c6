// Stand-in for the host framework (jv.vecmath.PbVector), written from the project's calls.
package jv.vecmath;

/** A vector of flags; m_data holds the entries. */
public class PbVector {
	public boolean[] m_data;

	public PbVector(int size) { m_data = new boolean[size]; }
	public int getSize() { return m_data.length; }
}
