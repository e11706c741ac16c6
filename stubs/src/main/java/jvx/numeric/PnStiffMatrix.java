// Stand-in for the host framework (jvx.numeric.PnStiffMatrix), written from the project's calls.
package jvx.numeric;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jvx.geom.PgUtil;

/**
 * The stiffness matrix of the Dirichlet energy on a triangle mesh, sum over the triangles T of
 * w_T * area(T) * grad u . grad v, and the matching right-hand side of the Poisson problem with an
 * element-based vector field. Conforming: piecewise linear functions with a value per vertex.
 * Nonconforming: Crouzeix-Raviart functions with a value per edge (in the order of the element
 * set's edges), whose gradient on T is -2 times that of the hat function of the opposite vertex.
 */
public class PnStiffMatrix {
	/** The gradients of the three hat functions on triangle e. */
	private static PdVector[] hatGradients(PgElementSet geom, int e) {
		PdVector[] g = new PdVector[3];
		for (int k = 0; k < 3; k++) {
			PdVector unit = new PdVector(3);
			unit.m_data[k] = 1;
			g[k] = PgUtil.calcLinearGradient(geom, e, unit, new PdVector(3));
		}
		return g;
	}
	/** The unknown of corner k of element e: the vertex, or for nonconforming functions the edge opposite it. */
	private static int dof(PgElementSet geom, int e, int k, boolean conforming) {
		return conforming ? geom.getElement(e).m_data[k] : geom.getElementEdges()[e].m_data[k];
	}
	private static boolean triangles(PgElementSet geom) {
		for (int e = 0; e < geom.getNumElements(); e++)
			if (geom.getDimOfElement(e) != 3) {
				PsDebug.warning("stiffness matrix needs a triangle mesh");
				return false;
			}
		return true;
	}

	/** The stiffness matrix; weights hold a factor per element, or null for all 1. Null for a mesh that is no triangle mesh. */
	public static PnSparseMatrix computeStiffnessMatrix(PgElementSet geom, boolean conforming, PdVector weights) {
		if (!triangles(geom)) return null;
		int n = conforming ? geom.getNumVertices() : geom.getNumEdges();
		PnSparseMatrix m = new PnSparseMatrix(n, n);
		double scale = conforming ? 1 : 4;
		for (int e = 0; e < geom.getNumElements(); e++) {
			PdVector[] g = hatGradients(geom, e);
			double f = scale * geom.getAreaOfElement(e) * (weights == null ? 1 : weights.m_data[e]);
			for (int a = 0; a < 3; a++)
				for (int b = 0; b < 3; b++) m.appendEntry(dof(geom, e, a, conforming), dof(geom, e, b, conforming), f * g[a].dot(g[b]));
		}
		m.validate();
		return m;
	}

	/**
	 * The conforming or nonconforming stiffness matrix with all element weights 1: where symmetric
	 * is set the whole matrix, else only its entries on and above the diagonal.
	 */
	public static PnSparseMatrix computeMatrixEntries(PgElementSet geom, boolean conforming, boolean symmetric) {
		PnSparseMatrix m = computeStiffnessMatrix(geom, conforming, null);
		if (m == null || symmetric) return m;
		PnSparseMatrix upper = new PnSparseMatrix(m.getNumRows(), m.getNumCols());
		for (int i = 0; i < m.getNumRows(); i++)
			for (int k = 0; k < m.getNumEntries(i); k++)
				if (m.getColIndex(i, k) >= i) upper.appendEntry(i, m.getColIndex(i, k), m.getEntrySparse(i, k));
		return upper;
	}

	/**
	 * The right-hand side sum over T of w_T * area(T) * v_T . grad u for the element-based field v,
	 * turned by 90 degrees about the element normal where rotateGradient is set. Null for a field that
	 * is not element-based.
	 */
	public static PdVector computeRightVector(PgElementSet geom, PgVectorField field, boolean conforming, boolean rotateGradient, PdVector weights) {
		if (field.getBasedOn() != PgVectorField.ELEMENT_BASED || field.getNumVectors() != geom.getNumElements()) {
			PsDebug.warning("right-hand side needs an element-based vector field of the mesh");
			return null;
		}
		if (!triangles(geom)) return null;
		PdVector rv = new PdVector(conforming ? geom.getNumVertices() : geom.getNumEdges());
		double scale = conforming ? 1 : -2;
		for (int e = 0; e < geom.getNumElements(); e++) {
			PdVector[] g = hatGradients(geom, e);
			PdVector v = field.getVector(e);
			if (rotateGradient) {
				int[] t = geom.getElement(e).m_data;
				PdVector nrm = PdVector.crossNew(PdVector.subNew(geom.getVertex(t[1]), geom.getVertex(t[0])), PdVector.subNew(geom.getVertex(t[2]), geom.getVertex(t[0])));
				nrm.normalize();
				v = PdVector.crossNew(nrm, v);
			}
			double f = scale * geom.getAreaOfElement(e) * (weights == null ? 1 : weights.m_data[e]);
			for (int a = 0; a < 3; a++) rv.m_data[dof(geom, e, a, conforming)] += f * v.dot(g[a]);
		}
		return rv;
	}
}
