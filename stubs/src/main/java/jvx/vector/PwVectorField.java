// Stand-in for the host framework (jvx.vector.PwVectorField), written from the project's calls.
package jvx.vector;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.vecmath.PdVector;

/** Operations on tangent vector fields of element sets. */
public class PwVectorField {
	/** Turns every vector by a quarter about the normal of its element (or vertex): v becomes n x v. */
	public static void rotateVectorField(PgVectorField field) {
		PgElementSet geom = field.getGeometry();
		boolean elements = field.getBasedOn() == PgVectorField.ELEMENT_BASED;
		assureNormals(geom, elements);
		for (int i = 0; i < field.getNumVectors(); i++) {
			PdVector n = elements ? geom.getElementNormal(i) : geom.getVertexNormal(i);
			field.getVector(i).copy(PdVector.crossNew(n, field.getVector(i)));
		}
	}

	/**
	 * The angle in radians, in (-pi, pi], from the vector of element e to that of its neighbour ne,
	 * the neighbour's plane unfolded onto the plane of e about their common edge.
	 */
	public static double calcAngle(PgVectorField field, int e, int ne) {
		PgElementSet geom = field.getGeometry();
		assureNormals(geom, true);
		int k = geom.getNeighbour(e).getIndexOf(ne);
		int[] t = geom.getElement(e).m_data;
		PdVector d = PdVector.subNew(geom.getVertex(t[(k + 2) % 3]), geom.getVertex(t[(k + 1) % 3]));
		return unfoldedAngle(d, field.getVector(e), geom.getElementNormal(e), field.getVector(ne), geom.getElementNormal(ne));
	}

	/** The angle in radians from the vector of vertex v to that of vertex w, unfolded about the edge v w. */
	public static double calcVertexAngle(PgVectorField field, int v, int w) {
		PgElementSet geom = field.getGeometry();
		assureNormals(geom, false);
		PdVector d = PdVector.subNew(geom.getVertex(w), geom.getVertex(v));
		return unfoldedAngle(d, field.getVector(v), geom.getVertexNormal(v), field.getVector(w), geom.getVertexNormal(w));
	}

	/** The angle from a to b, each measured from the direction d in the tangent plane of its normal. */
	private static double unfoldedAngle(PdVector d, PdVector a, PdVector na, PdVector b, PdVector nb) {
		d.normalize();
		double ta = Math.atan2(a.dot(PdVector.crossNew(na, d)), a.dot(d));
		double tb = Math.atan2(b.dot(PdVector.crossNew(nb, d)), b.dot(d));
		double r = Math.IEEEremainder(tb - ta, 2 * Math.PI);
		return r <= -Math.PI ? r + 2 * Math.PI : r;
	}

	private static void assureNormals(PgElementSet geom, boolean elements) {
		if (elements && !geom.hasElementNormals()) geom.makeElementNormals();
		if (!elements && !geom.hasVertexNormals()) geom.makeVertexNormals();
	}
}
