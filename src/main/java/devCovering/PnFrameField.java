package devCovering;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.vector.PwVectorField;

/**
 * Frame fields on coverings: the rotation of the plane by layers, frame fields made of two vector
 * fields, and the covering that a frame field defines. The matching m across a side of element e
 * says that layer l+m of the neighbour's frame continues layer l of the frame of e; texture
 * coordinates therefore go over as tex(neighbour) = rot(tex(e), m) + translation.
 */
public class PnFrameField {

	/** Turns the 2-vector v in place by r*2pi/n counterclockwise and returns it. */
	public static PdVector rot(PdVector v, int r, int n) {
		return rot(v, r, n, v);
	}

	/**
	 * Writes the 2-vector in turned by r*2pi/n counterclockwise into out and returns out; in and
	 * out may be the same. Quarter turns are exact.
	 */
	public static PdVector rot(PdVector in, int r, int n, PdVector out) {
		double x = in.m_data[0], y = in.m_data[1], c, s;
		if ((4*r)%n == 0) {
			int q = Math.floorMod(4*r/n, 4);
			c = q == 0 ? 1 : q == 2 ? -1 : 0;
			s = q == 1 ? 1 : q == 3 ? -1 : 0;
		} else {
			c = Math.cos(2.*Math.PI*r/n);
			s = Math.sin(2.*Math.PI*r/n);
		}
		out.setSize(2);
		out.m_data[0] = c*x - s*y;
		out.m_data[1] = s*x + c*y;
		return out;
	}

	/**
	 * A frame field of the two vector fields on a new covering of the given symmetry order, with
	 * all matchings 0 (see makeCovering).
	 */
	public static PgFrameField makeFrameFieldFromVectorFields(PgElementSet geom, PgVectorField f0, PgVectorField f1, int symmetryOrder) {
		PgFrameField field = new PgFrameField(new PgCovering(geom, symmetryOrder));
		field.setField(0, f0);
		field.setField(1, f1);
		return field;
	}

	/**
	 * Computes the covering of the frame field: across each inner edge the matching is the number
	 * of layers that turns the neighbour's field 0 nearest to the element's field 0, measured in
	 * the element's plane unfolded over the edge; the branch points are the vertices around which
	 * the matchings do not add up to 0. The frame field gets a covering of symmetry order 4 where it
	 * has none. The covering follows from the frames alone; the element values and the last
	 * argument, which the callers hand in, are not needed for it.
	 */
	public static void makeCovering(PgFrameField field, PdVector[] elementValues, int unused) {
		PgCovering cov = field.getCovering();
		PgElementSet geom = field.getField(0).getGeometry();
		if (cov == null) {
			cov = new PgCovering(geom, 4);
			field.setCovering(cov);
		}
		int n = cov.getSymmetryOrder();
		PiVector[] nb = geom.getNeighbours();
		for (int e=0; e<geom.getNumElements(); e++) {
			for (int k=0; k<nb[e].getSize(); k++) {
				int f = nb[e].m_data[k];
				if (f < e)
					continue;
				double alpha = PwVectorField.calcAngle(field.getField(0), e, f);
				int m = (int)Math.round(-alpha*n/(2.*Math.PI));
				m = Math.floorMod(m + n/2, n) - n/2;
				cov.setMatching(e, k, m);
				cov.setMatching(f, nb[f].getIndexOf(e), -m);
			}
		}
		PiVector bp = new PiVector(), bt = new PiVector();
		PnCovering.filterBranchPoints(cov, bp, bt, n);
		cov.setBranchPoints(bp, bt);
	}
}
