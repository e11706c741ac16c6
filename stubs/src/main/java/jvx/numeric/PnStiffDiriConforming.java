// Stand-in for the host framework (jvx.numeric.PnStiffDiriConforming), written from the project's calls.
package jvx.numeric;

import jv.geom.PgElementSet;
import jv.vecmath.PdVector;

/**
 * The stiffness matrix of the Dirichlet energy of conforming (piecewise linear) functions on the
 * vertices of an element set: entry (i, j) of an edge is minus half the sum of the cotangents of
 * the angles opposite it, and each diagonal entry makes its row sum vanish. Elements with more
 * than three corners count as a fan of triangles from their first corner.
 */
public class PnStiffDiriConforming extends PnSparseMatrix {
	public PnStiffDiriConforming(PgElementSet geom) {
		super(geom.getNumVertices(), geom.getNumVertices());
		for (int e = 0; e < geom.getNumElements(); e++) {
			int[] d = geom.getElement(e).m_data;
			for (int k = 1; k + 1 < d.length; k++) {
				int[] t = {d[0], d[k], d[k + 1]};
				for (int c = 0; c < 3; c++) {
					int i = t[(c + 1) % 3], j = t[(c + 2) % 3];
					double w = cot(geom.getVertex(t[c]), geom.getVertex(i), geom.getVertex(j)) / 2;
					appendEntry(i, j, -w);
					appendEntry(j, i, -w);
					appendEntry(i, i, w);
					appendEntry(j, j, w);
				}
			}
		}
		validate();
	}

	/** The cotangent of the angle at c between the edges to p and q. */
	private static double cot(PdVector c, PdVector p, PdVector q) {
		PdVector u = PdVector.subNew(p, c), v = PdVector.subNew(q, c);
		double dot = u.dot(v), cross = Math.sqrt(Math.max(0, u.sqrLength() * v.sqrLength() - dot * dot));
		return dot / cross;
	}
}
