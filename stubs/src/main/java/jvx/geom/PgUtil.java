// Stand-in for the host framework (jvx.geom.PgUtil), written from the project's calls.
package jvx.geom;

import jv.geom.PgElementSet;
import jv.vecmath.PdVector;

/** Utilities on element sets. */
public class PgUtil {
	/**
	 * grad = the gradient on triangle e of the linear function with the values at its corners:
	 * sum over the corners k of values[k] * n x (edge opposite k) / |n|^2, n the edge cross product.
	 */
	public static PdVector calcLinearGradient(PgElementSet geom, int e, PdVector values, PdVector grad) {
		int[] t = geom.getElement(e).m_data;
		PdVector p0 = geom.getVertex(t[0]), p1 = geom.getVertex(t[1]), p2 = geom.getVertex(t[2]);
		PdVector n = PdVector.crossNew(PdVector.subNew(p1, p0), PdVector.subNew(p2, p0));
		double nn = n.sqrLength();
		grad.setSize(3);
		grad.setConstant(0);
		if (nn == 0) return grad;
		PdVector[] p = {p0, p1, p2};
		for (int k = 0; k < 3; k++)
			grad.add(values.m_data[k] / nn, PdVector.crossNew(n, PdVector.subNew(p[(k + 2) % 3], p[(k + 1) % 3])));
		return grad;
	}
}
