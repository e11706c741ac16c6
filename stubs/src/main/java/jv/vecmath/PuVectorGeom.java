// Stand-in for the host framework (jv.vecmath.PuVectorGeom), written from the project's calls.
package jv.vecmath;

/** Elementary geometry of 3-vectors; the result vector may be one of the arguments. */
public class PuVectorGeom {
	/** res = p turned by angle (radians) about the axis through the origin, right-handed. */
	public static void rotatePointAroundVector(PdVector res, PdVector p, PdVector axis, double angle) {
		PdVector k = (PdVector)axis.clone();
		k.normalize();
		double c = Math.cos(angle), s = Math.sin(angle);
		PdVector v = PdVector.copyNew(p);
		PdVector kxv = PdVector.crossNew(k, v);
		double kv = k.dot(v);
		res.setSize(3);
		for (int i = 0; i < 3; i++) res.m_data[i] = v.m_data[i] * c + kxv.m_data[i] * s + k.m_data[i] * kv * (1 - c);
	}
	/** res = p turned by angle (radians) about the line through q with direction dir. */
	public static void rotatePointAroundLine(PdVector res, PdVector p, PdVector q, PdVector dir, double angle) {
		PdVector d = PdVector.subNew(p, q);
		rotatePointAroundVector(res, d, dir, angle);
		res.add(q);
	}
	/** res = v less its part along the normal n. */
	public static void projectOntoPlane(PdVector res, PdVector v, PdVector n) {
		double nn = n.sqrLength();
		double t = nn == 0 ? 0 : PdVector.dot(v, n) / nn;
		PdVector r = PdVector.copyNew(v);
		r.add(-t, n);
		res.copy(r);
	}
	/**
	 * res = the point of the line p + s u nearest to the line q + t v (their intersection where they
	 * meet). Returns false for parallel lines, leaving res unchanged.
	 */
	public static boolean intersectionOfLineAndLine(PdVector res, PdVector p, PdVector u, PdVector q, PdVector v) {
		double uu = u.dot(u), uv = u.dot(v), vv = v.dot(v);
		PdVector w = PdVector.subNew(p, q);
		double uw = u.dot(w), vw = v.dot(w);
		double den = uu * vv - uv * uv;
		if (Math.abs(den) <= 1e-14 * uu * vv) return false;
		double s = (uv * vw - vv * uw) / den;
		PdVector r = PdVector.copyNew(p);
		r.add(s, u);
		res.copy(r);
		return true;
	}
}
