package devCovering;

import jv.geom.PgElementSet;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PgUtil;
import jvx.numeric.PnSparseMatrix;

/**
 * The Dirichlet problem of a texture map on a covering: find the (u,v) values that make the
 * texture's gradients nearest to a frame field, in the sum over the triangles of
 * weight * area * (|grad u - f0|^2 + |grad v - f1|^2). Conforming: one (u,v) per vertex, and the
 * texture at corner i of an element is rot(value of its vertex, vertex rotation of the corner) +
 * summand; corners of rotation Integer.MAX_VALUE carry their summand alone. Nonconforming
 * (Crouzeix-Raviart): one (u,v) per edge midpoint, given in the frame of the smaller of its two
 * elements. The unknowns are interleaved: u of unknown k at 2k, v at 2k+1.
 */
public class PnStiffMatrixOnCovering {

	/** The gradients of the hat functions of the three corners of triangle e. */
	private static PdVector[] hatGradients(PgElementSet geom, int e) {
		PdVector[] g = new PdVector[3];
		for (int k=0; k<3; k++) {
			PdVector unit = new PdVector(3);
			unit.m_data[k] = 1.;
			g[k] = PgUtil.calcLinearGradient(geom, e, unit, new PdVector(3));
		}
		return g;
	}

	/**
	 * The rotation of the unknown of side k of element e into the frame of e: 0 where e is the
	 * smaller element at the edge, else the matching from the neighbour into e.
	 */
	private static int sideRotation(PgElementSet geom, PgCovering cov, int e, int k) {
		int nb = geom.getNeighbour(e).m_data[k];
		if (nb < 0 || nb > e)
			return 0;
		return cov.getMatching(nb, geom.getNeighbour(nb).getIndexOf(e));
	}

	/** The unknown of corner or side i of element e, and its rotation, or MAX_VALUE where it has none. */
	private static int[] dof(PgElementSet geom, PgCovering cov, PiVector[] vertexRotation, int e, int i, boolean conforming) {
		if (conforming)
			return new int[] {geom.getElement(e).m_data[i], vertexRotation[e].m_data[i]};
		return new int[] {geom.getElementEdges()[e].m_data[i], sideRotation(geom, cov, e, i)};
	}

	/** The summand at corner i, or for nonconforming unknowns at the midpoint of side i; null without summand. */
	private static PdVector summandAt(PdVector[][] summand, int e, int i, boolean conforming) {
		if (summand == null)
			return null;
		if (conforming)
			return summand[e][i];
		return PdVector.blendNew(.5, summand[e][(i+1)%3], .5, summand[e][(i+2)%3]);
	}

	/** The stiffness matrix, 2*numVertices (conforming) or 2*numEdges square. */
	public static PnSparseMatrix computeStiffnessMatrix(PgElementSet geom, PgCovering cov, PiVector[] vertexRotation,
			boolean conforming, PdVector weights) {
		int n = cov.getSymmetryOrder();
		int size = 2*(conforming ? geom.getNumVertices() : geom.getNumEdges());
		PnSparseMatrix m = new PnSparseMatrix(size, size);
		double scale = conforming ? 1. : 4.;
		PdVector c0 = new PdVector(2), c1 = new PdVector(2);
		for (int e=0; e<geom.getNumElements(); e++) {
			PdVector[] g = hatGradients(geom, e);
			double a = scale*geom.getAreaOfElement(e)*(weights == null ? 1. : weights.m_data[e]);
			for (int i=0; i<3; i++) {
				int[] di = dof(geom, cov, vertexRotation, e, i, conforming);
				if (di[1] == Integer.MAX_VALUE)
					continue;
				for (int j=0; j<3; j++) {
					int[] dj = dof(geom, cov, vertexRotation, e, j, conforming);
					if (dj[1] == Integer.MAX_VALUE)
						continue;
					double k = a*g[i].dot(g[j]);
					// block K_ij * rot(r_j - r_i)
					PnFrameField.rot(new PdVector(1., 0.), dj[1] - di[1], n, c0);
					PnFrameField.rot(new PdVector(0., 1.), dj[1] - di[1], n, c1);
					m.appendEntry(2*di[0], 2*dj[0], k*c0.m_data[0]);
					m.appendEntry(2*di[0], 2*dj[0]+1, k*c1.m_data[0]);
					m.appendEntry(2*di[0]+1, 2*dj[0], k*c0.m_data[1]);
					m.appendEntry(2*di[0]+1, 2*dj[0]+1, k*c1.m_data[1]);
				}
			}
		}
		m.validate();
		return m;
	}

	/**
	 * The right side of the problem: the frame field (turned by a quarter about the element
	 * normals where rotateGradient is set; null for none) against the hat gradients, less the
	 * stiffness applied to the summands (null for none).
	 */
	public static PdVector computeRightVector(PgElementSet geom, PgFrameField field, PiVector[] vertexRotation,
			PdVector[][] summand, boolean conforming, boolean rotateGradient, PdVector weights) {
		PgCovering cov = field.getCovering();
		int n = cov.getSymmetryOrder();
		PdVector rv = new PdVector(2*(conforming ? geom.getNumVertices() : geom.getNumEdges()));
		double scale = conforming ? 1. : -2.;
		PdVector f0 = new PdVector(3), f1 = new PdVector(3), t = new PdVector(2), s = new PdVector(2);
		for (int e=0; e<geom.getNumElements(); e++) {
			PdVector[] g = hatGradients(geom, e);
			double a = geom.getAreaOfElement(e)*(weights == null ? 1. : weights.m_data[e]);
			f0.copy(field.getField(0).getVector(e));
			f1.copy(field.getField(1).getVector(e));
			if (rotateGradient) {
				PdVector nrm = PdVector.crossNew(g[1], g[2]);
				nrm.normalize();
				f0 = PdVector.crossNew(nrm, f0);
				f1 = PdVector.crossNew(nrm, f1);
			}
			for (int i=0; i<3; i++) {
				int[] di = dof(geom, cov, vertexRotation, e, i, conforming);
				if (di[1] == Integer.MAX_VALUE)
					continue;
				t.set(scale*a*g[i].dot(f0), scale*a*g[i].dot(f1));
				for (int j=0; j<3; j++) {
					PdVector sj = summandAt(summand, e, j, conforming);
					if (sj != null)
						t.add(-(conforming ? 1. : 4.)*a*g[i].dot(g[j]), sj);
				}
				PnFrameField.rot(t, -di[1], n, s);
				rv.m_data[2*di[0]] += s.m_data[0];
				rv.m_data[2*di[0]+1] += s.m_data[1];
			}
		}
		return rv;
	}

	/**
	 * The gradients of u and v on element e of the conforming texture given by the vertex values
	 * coord and the summands (null for none); turned back by a quarter about the element normal
	 * where rotate is set.
	 */
	public static void calcGrad(PgElementSet geom, PiVector[] vertexRotation, int numLayers, int e, PdVector coord,
			PdVector gradX, PdVector gradY, PdVector[][] summand, boolean rotate) {
		PdVector x = new PdVector(3), y = new PdVector(3), t = new PdVector(2);
		for (int i=0; i<3; i++) {
			int v = geom.getElement(e).m_data[i], r = vertexRotation[e].m_data[i];
			t.set(0., 0.);
			if (r != Integer.MAX_VALUE) {
				t.set(coord.m_data[2*v], coord.m_data[2*v+1]);
				PnFrameField.rot(t, r, numLayers);
			}
			if (summand != null)
				t.add(summand[e][i]);
			x.m_data[i] = t.m_data[0];
			y.m_data[i] = t.m_data[1];
		}
		gradients(geom, e, x, y, gradX, gradY, rotate);
	}

	/**
	 * The gradients of u and v on element e of the nonconforming texture given by the midpoint
	 * values coord; turned back by a quarter about the element normal where rotate is set.
	 */
	public static void calcGradNonConf(PgElementSet geom, PgCovering cov, int e, PdVector coord,
			PdVector gradX, PdVector gradY, boolean rotate) {
		PdVector[] mid = new PdVector[3];
		for (int k=0; k<3; k++) {
			int ed = geom.getElementEdges()[e].m_data[k];
			mid[k] = PnFrameField.rot(new PdVector(coord.m_data[2*ed], coord.m_data[2*ed+1]), sideRotation(geom, cov, e, k), cov.getSymmetryOrder());
		}
		// the linear function with these midpoint values has corner i value m(i+1) + m(i+2) - m(i)
		PdVector x = new PdVector(3), y = new PdVector(3);
		for (int i=0; i<3; i++) {
			x.m_data[i] = mid[(i+1)%3].m_data[0] + mid[(i+2)%3].m_data[0] - mid[i].m_data[0];
			y.m_data[i] = mid[(i+1)%3].m_data[1] + mid[(i+2)%3].m_data[1] - mid[i].m_data[1];
		}
		gradients(geom, e, x, y, gradX, gradY, rotate);
	}

	private static void gradients(PgElementSet geom, int e, PdVector x, PdVector y, PdVector gradX, PdVector gradY, boolean rotate) {
		PgUtil.calcLinearGradient(geom, e, x, gradX);
		PgUtil.calcLinearGradient(geom, e, y, gradY);
		if (rotate) {
			PdVector[] g = hatGradients(geom, e);
			PdVector nrm = PdVector.crossNew(g[1], g[2]);
			nrm.normalize();
			gradX.copy(PdVector.crossNew(gradX, nrm));
			gradY.copy(PdVector.crossNew(gradY, nrm));
		}
	}
}
