// Stand-in for the host framework (jvx.geom.PwCleanMesh), written from the project's calls.
package jvx.geom;

import jv.geom.PgPolygon;
import jv.vecmath.PdVector;

/** Repairs and resampling of meshes and polygons. */
public class PwCleanMesh {
	/**
	 * Replaces the vertices of the polygon by n vertices at equal arc length along it, the first
	 * and (for an open polygon) the last staying where they are.
	 */
	public static void resamplePolygon(PgPolygon poly, int n) {
		int nv = poly.getNumVertices();
		if (nv < 2 || n < 2) return;
		boolean closed = poly.isClosed();
		int ne = closed ? nv : nv - 1;
		double[] acc = new double[ne + 1];
		for (int i = 0; i < ne; i++) acc[i + 1] = acc[i] + poly.getVertex(i).dist(poly.getVertex((i + 1) % nv));
		double total = acc[ne];
		PdVector[] res = new PdVector[n];
		int seg = 0;
		for (int k = 0; k < n; k++) {
			double s = total * k / (closed ? n : n - 1);
			while (seg < ne - 1 && acc[seg + 1] < s) seg++;
			double len = acc[seg + 1] - acc[seg];
			double t = len == 0 ? 0 : (s - acc[seg]) / len;
			res[k] = PdVector.blendNew(1 - t, poly.getVertex(seg), t, poly.getVertex((seg + 1) % nv));
		}
		poly.setNumVertices(n);
		for (int k = 0; k < n; k++) poly.setVertex(k, res[k]);
	}
}
