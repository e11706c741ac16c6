// Stand-in for the host framework (jvx.geom.PwShapeOperator), written from the project's calls.
package jvx.geom;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;

/**
 * The discrete shape operator of each triangle: the symmetric map of the triangle's plane that takes
 * each edge to the change of the vertex normals along it, fitted by least squares.
 */
public class PwShapeOperator {
	/**
	 * Principal curvatures and directions of the triangles (the first three corners of an element).
	 * curvature[e] receives (larger, smaller) curvature of element e; the two returned element-based
	 * fields hold the directions of the larger and of the smaller curvature, unit vectors, or where
	 * scaled is set of the length of the absolute curvature.
	 */
	public static PgVectorField[] makeElementBasedPrincipalCurvatures(PgElementSet geom, PdVector[] curvature, boolean scaled) {
		PgVectorField[] dir = new PgVectorField[2];
		for (int k = 0; k < 2; k++) {
			dir[k] = new PgVectorField(3, PgVectorField.ELEMENT_BASED);
			dir[k].setName(k == 0 ? "Larger Principal Curvature Direction" : "Smaller Principal Curvature Direction");
			dir[k].setGeometry(geom);
		}
		// vertex normals: sums of the area-weighted normals of the triangles at the vertex
		PdVector[] vn = PdVector.realloc(null, geom.getNumVertices(), 3);
		for (int e = 0; e < geom.getNumElements(); e++) {
			int[] t = geom.getElement(e).m_data;
			PdVector n = PdVector.crossNew(PdVector.subNew(geom.getVertex(t[1]), geom.getVertex(t[0])), PdVector.subNew(geom.getVertex(t[2]), geom.getVertex(t[0])));
			for (int k = 0; k < 3; k++) vn[t[k]].add(n);
		}
		for (PdVector n : vn) n.normalize();
		for (int e = 0; e < geom.getNumElements(); e++) {
			int[] t = geom.getElement(e).m_data;
			PdVector[] p = {geom.getVertex(t[0]), geom.getVertex(t[1]), geom.getVertex(t[2])};
			PdVector u = PdVector.subNew(p[1], p[0]);
			u.normalize();
			PdVector v = PdVector.crossNew(PdVector.crossNew(u, PdVector.subNew(p[2], p[0])), u);
			v.normalize();
			// unknowns (a, b, c) of [[a, b], [b, c]]: per edge the rows (eu, ev, 0) -> du and (0, eu, ev) -> dv
			PdMatrix ata = new PdMatrix(3);
			PdVector atb = new PdVector(3);
			for (int i = 0; i < 3; i++) {
				PdVector ed = PdVector.subNew(p[(i + 2) % 3], p[(i + 1) % 3]), dn = PdVector.subNew(vn[t[(i + 2) % 3]], vn[t[(i + 1) % 3]]);
				double[][] rows = {{ed.dot(u), ed.dot(v), 0}, {0, ed.dot(u), ed.dot(v)}};
				double[] rhs = {dn.dot(u), dn.dot(v)};
				for (int r = 0; r < 2; r++)
					for (int j = 0; j < 3; j++) {
						atb.m_data[j] += rows[r][j] * rhs[r];
						for (int l = 0; l < 3; l++) ata.m_data[j][l] += rows[r][j] * rows[r][l];
					}
			}
			ata.invert();
			double[] s = ata.leftMultMatrix(null, atb).m_data;
			double mean = (s[0] + s[2]) / 2, d = Math.sqrt((s[0] - s[2]) * (s[0] - s[2]) / 4 + s[1] * s[1]);
			double angle = Math.atan2(2 * s[1], s[0] - s[2]) / 2;
			curvature[e].set(mean + d, mean - d);
			PdVector d1 = PdVector.blendNew(Math.cos(angle), u, Math.sin(angle), v), d2 = PdVector.blendNew(-Math.sin(angle), u, Math.cos(angle), v);
			if (scaled) {
				d1.multScalar(Math.abs(mean + d));
				d2.multScalar(Math.abs(mean - d));
			}
			dir[0].setVector(e, d1);
			dir[1].setVector(e, d2);
		}
		return dir;
	}
}
