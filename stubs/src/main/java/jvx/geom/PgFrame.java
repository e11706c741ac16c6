// Stand-in for the host framework (jvx.geom.PgFrame), written from the project's calls.
package jvx.geom;

import jv.vecmath.PdVector;
import jv.vecmath.PuVectorGeom;

/** An orthonormal frame e1, e2, e3 at a base point. */
public class PgFrame implements Cloneable {
	public PdVector base, e1, e2, e3;

	public PgFrame(int dim) {
		base = new PdVector(dim);
		e1 = new PdVector(dim);
		e2 = new PdVector(dim);
		e3 = new PdVector(dim);
	}

	/**
	 * Moves the frame from along a curve to the base point newBase where the tangent is dir: the frame
	 * is turned by the smallest rotation that takes from.e1 to the direction of dir. The result is
	 * stored in this frame and in res.
	 */
	public void parallelTranslate(PgFrame from, PgFrame res, PdVector newBase, PdVector dir) {
		PdVector t = PdVector.copyNew(dir);
		t.normalize();
		PdVector axis = PdVector.crossNew(from.e1, t);
		double angle = Math.atan2(axis.length(), from.e1.dot(t));
		PdVector a1 = PdVector.copyNew(from.e1), a2 = PdVector.copyNew(from.e2), a3 = PdVector.copyNew(from.e3);
		if (axis.length() > 0) {
			PuVectorGeom.rotatePointAroundVector(a1, a1, axis, angle);
			PuVectorGeom.rotatePointAroundVector(a2, a2, axis, angle);
			PuVectorGeom.rotatePointAroundVector(a3, a3, axis, angle);
		}
		for (PgFrame f : new PgFrame[] {this, res}) {
			f.base.copy(newBase);
			f.e1.copy(a1);
			f.e2.copy(a2);
			f.e3.copy(a3);
		}
	}
	public Object clone() {
		PgFrame f = new PgFrame(0);
		f.base = PdVector.copyNew(base);
		f.e1 = PdVector.copyNew(e1);
		f.e2 = PdVector.copyNew(e2);
		f.e3 = PdVector.copyNew(e3);
		return f;
	}
}
