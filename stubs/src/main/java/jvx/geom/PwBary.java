// Stand-in for the host framework (jvx.geom.PwBary), written from the project's calls.
package jvx.geom;

import jv.geom.PgElementSet;
import jv.vecmath.PdBary;
import jv.vecmath.PdBaryDir;
import jv.vecmath.PdVector;

/** Points and directions in the triangles of an element set given by barycentric coordinates. */
public class PwBary {
	/** Writes the vector of the direction, the corners of its element weighted by it, into out. */
	public static void getVector(PdVector out, PgElementSet geom, PdBaryDir dir) {
		combine(out, geom, dir.getElementInd(), dir.m_data);
	}

	/** Writes the point given by the barycentric coordinates into out. */
	public static void getPoint(PdVector out, PgElementSet geom, PdBary bary) {
		combine(out, geom, bary.getElementInd(), bary.m_data);
	}

	private static void combine(PdVector out, PgElementSet geom, int e, double[] w) {
		int[] t = geom.getElement(e).m_data;
		out.setSize(geom.getDimOfVertices());
		out.setConstant(0.);
		for (int k = 0; k < t.length && k < w.length; k++) out.add(w[k], geom.getVertex(t[k]));
	}

	/**
	 * Writes the direction in triangle e of the vector v, projected onto the plane of the triangle,
	 * into out and returns out.
	 */
	public static PdBaryDir getBaryDir(PdBaryDir out, PgElementSet geom, int e, PdVector v) {
		int[] t = geom.getElement(e).m_data;
		PdVector p0 = geom.getVertex(t[0]);
		PdVector a = PdVector.subNew(geom.getVertex(t[1]), p0), b = PdVector.subNew(geom.getVertex(t[2]), p0);
		// v = x a + y b in the least squares sense; the corner coefficients are (-x-y, x, y)
		double aa = a.dot(a), ab = a.dot(b), bb = b.dot(b), av = a.dot(v), bv = b.dot(v), det = aa * bb - ab * ab;
		double x = det == 0 ? 0 : (av * bb - bv * ab) / det, y = det == 0 ? 0 : (bv * aa - av * ab) / det;
		if (out.m_data.length != 3) out.m_data = new double[3];
		out.m_data[0] = -x - y;
		out.m_data[1] = x;
		out.m_data[2] = y;
		out.setElementInd(e);
		return out;
	}
}
