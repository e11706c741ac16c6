// Stand-in for the host framework (jv.vecmath.PdBaryDir), written from the project's calls.
package jv.vecmath;

/**
 * A direction in an element given by barycentric coefficients, one per corner, adding up to 0:
 * the vector is the sum of the corners weighted by them.
 */
public class PdBaryDir {
	public double[] m_data;
	protected int m_elementInd = -1;

	public PdBaryDir(int size) { m_data = new double[size]; }

	public int getElementInd() { return m_elementInd; }
	public void setElementInd(int ind) { m_elementInd = ind; }
}
