// Stand-in for the host framework (jv.vecmath.PuLorentz), written from the project's calls.
package jv.vecmath;

/**
 * The Lorentz product given by a sign vector: dot(x, y, sign) = sum of sign_i x_i y_i. On the
 * hyperboloid of the sign (-1, 1, 1) points x have dot(x, x) = -1 and the origin is (1, 0, 0).
 */
public class PuLorentz {
	public static double dot(PdVector x, PdVector y, PdVector sign) {
		double s = 0;
		for (int i = 0; i < x.m_data.length; i++) s += sign.m_data[i] * x.m_data[i] * y.m_data[i];
		return s;
	}

	/** The unit tangent at base pointing towards x. */
	public static void getTangent(PdVector res, PdVector base, PdVector x, PdVector sign) {
		double b = dot(base, base, sign);
		res.copyArray(x);
		res.add(-dot(base, x, sign) / b, base);
		double l = Math.sqrt(Math.abs(dot(res, res, sign)));
		if (l > 0) res.multScalar(1 / l);
	}

	/** The hyperbolic distance of x from the origin (1, 0, 0). */
	public static double distToOrigin(PdVector x, PdVector sign) {
		double c = Math.abs(x.m_data[0]);
		return Math.log(c + Math.sqrt(Math.max(0, c * c - 1)));
	}
}
