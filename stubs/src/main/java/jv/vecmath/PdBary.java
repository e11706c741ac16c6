// Stand-in for the host framework (jv.vecmath.PdBary), written from the project's calls.
package jv.vecmath;

/** A point in an element given by barycentric coordinates, one per corner. */
public class PdBary {
	public double[] m_data;
	protected int m_elementInd = -1;

	public PdBary(int size) { m_data = new double[size]; }

	public int getElementInd() { return m_elementInd; }
	public void setElementInd(int ind) { m_elementInd = ind; }
}
