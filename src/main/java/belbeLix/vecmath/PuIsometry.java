package belbeLix.vecmath;

import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PuMath;

/**
 * Isometries of the characteristic triangle N, O, M of a regular map {p,q}: r rotates by 2π/p
 * about the face centre M, s by 2π/q about the vertex N, t reflects in the line MN, so that
 * t², rᵖ, sᑫ, (rs)², (rt)², (ts)² hold. Points are unit vectors on the sphere (genus 0), points
 * (x,y,1) of the plane (genus 1) or points of the hyperboloid with time in entry 0 (genus > 1).
 * Words in the generators are read from left to right: the word "rs" is the matrix r·s.
 */
public class PuIsometry {

	/** The triangle {M, N, O} of the stateful variant. */
	protected static PdVector[] m_triangle;
	protected static int m_p;
	protected static int m_q;
	/** Genus 0 given as points (x,y) of a chart, read as the homogeneous (x,y,1). */
	protected static boolean m_isSpherical2D;

	public static void setTriangle(PdVector[] tri) {
		m_triangle = tri;
	}

	public static void setpq(int p, int q) {
		m_p = p;
		m_q = q;
	}

	public static void isSpherical2D(boolean flag) {
		m_isSpherical2D = flag;
	}

	/**
	 * The isometries r, s, t of the triangle given by setTriangle in the current space. Where
	 * setpq was not called, p and q come from the angles at M and N.
	 */
	public static PdMatrix[] getIsometries() {
		PdVector M = m_triangle[0], N = m_triangle[1], O = m_triangle[2];
		int genus = PuSpace.SPACE == PuSpace.SPHERICAL ? 0 : (PuSpace.SPACE == PuSpace.EUCLIDEAN ? 1 : 2);
		int p = m_p, q = m_q;
		if (p == 0 || q == 0) {
			p = (int)Math.round(Math.PI / angle(point(M, genus), point(N, genus), point(O, genus), genus));
			q = (int)Math.round(Math.PI / angle(point(N, genus), point(M, genus), point(O, genus), genus));
		}
		return getIsometries(p, q, new PdVector[] {N, O, M}, genus);
	}

	/**
	 * The isometries r, s, t of the triangle tri = {N, O, M} ("order is important") of type
	 * {p,q} on the surface of the genus.
	 */
	public static PdMatrix[] getIsometries(int p, int q, PdVector[] tri, int genus) {
		PdVector N = point(tri[0], genus), O = point(tri[1], genus), M = point(tri[2], genus);
		double orient = Math.signum(det(M, N, O));
		double alpha = orient * 2 * Math.PI / p, beta = orient * 2 * Math.PI / q;
		if (genus == 1) {
			return new PdMatrix[] {planeRotation(M, alpha), planeRotation(N, beta), planeReflection(M, N)};
		}
		double[] sign = genus == 0 ? new double[] {1, 1, 1} : new double[] {-1, 1, 1};
		return new PdMatrix[] {rotation(M, alpha, genus), rotation(N, beta, genus), reflection(M, N, sign)};
	}

	/** The product of the generators along the word; upper case letters give the inverses of the first two. */
	public static PdMatrix getTrans(String word, PdMatrix[] gens, String letters) {
		int n = gens[0].getSize();
		PdMatrix res = new PdMatrix(n);
		res.setDiagonal(1.);
		if (word == null) return res;
		String cap = letters.toUpperCase();
		for (int i = 0; i < word.length(); i++) {
			char c = word.charAt(i);
			int k = letters.indexOf(c);
			if (k >= 0) {
				res.rightMult(gens[k]);
			} else if ((k = cap.indexOf(c)) >= 0) {
				PdMatrix inv = PdMatrix.copyNew(gens[k]);
				if (k < 2) inv.invert();
				res.rightMult(inv);
			}
		}
		return res;
	}

	/** The inverse word: reversed, with the case of the first two letters exchanged. */
	public static String getInverseStringElt(String word, String letters) {
		StringBuilder sb = new StringBuilder();
		String cap = letters.toUpperCase();
		for (int i = word.length() - 1; i >= 0; i--) {
			char c = word.charAt(i);
			int k = letters.indexOf(c);
			if (k >= 0 && k < 2) c = cap.charAt(k);
			else if ((k = cap.indexOf(c)) >= 0 && k < 2) c = letters.charAt(k);
			sb.append(c);
		}
		return sb.toString();
	}

	/** The linear map taking u to w and v to z, keeping the third axis. */
	public static PdMatrix mapXtoY(PdVector u, PdVector v, PdVector w, PdVector z) {
		PdMatrix from = new PdMatrix(3), to = new PdMatrix(3);
		from.set(new double[][] {{u.m_data[0], v.m_data[0], 0}, {u.m_data[1], v.m_data[1], 0}, {0, 0, 1}});
		to.set(new double[][] {{w.m_data[0], z.m_data[0], 0}, {w.m_data[1], z.m_data[1], 0}, {0, 0, 1}});
		from.invert();
		to.rightMult(from);
		return to;
	}

	/** Rotation by alpha about the centre (1,0,0) of the hyperboloid. */
	public static PdMatrix rotation(double alpha) {
		PdMatrix m = new PdMatrix(3);
		m.set(new double[][] {{1, 0, 0}, {0, Math.cos(alpha), -Math.sin(alpha)}, {0, Math.sin(alpha), Math.cos(alpha)}});
		return m;
	}

	/** Hyperbolic translation by the distance d along the second axis. */
	public static PdMatrix translate(double d) {
		PdMatrix m = new PdMatrix(3);
		m.set(new double[][] {{Math.cosh(d), Math.sinh(d), 0}, {Math.sinh(d), Math.cosh(d), 0}, {0, 0, 1}});
		return m;
	}

	private static PdVector point(PdVector v, int genus) {
		if (genus != 0 || !m_isSpherical2D) return v;
		PdVector w = new PdVector(v.m_data[0], v.m_data[1], 1.);
		w.normalize();
		return w;
	}

	private static double det(PdVector a, PdVector b, PdVector c) {
		return PdVector.crossNew(b, c).dot(a);
	}

	/** The angle at a between the geodesics to b and c. */
	private static double angle(PdVector a, PdVector b, PdVector c, int genus) {
		if (genus == 1) return PdVector.angle(a, b, c) * Math.PI / 180;
		double s = genus == 0 ? 1 : -1;
		PdVector tb = tangent(a, b, s), tc = tangent(a, c, s);
		double d = (s * tb.m_data[0] * tc.m_data[0] + tb.m_data[1] * tc.m_data[1] + tb.m_data[2] * tc.m_data[2])
			/ Math.sqrt(Math.abs(lor(tb, tb, s) * lor(tc, tc, s)));
		return Math.acos(Math.max(-1, Math.min(1, d)));
	}

	private static double lor(PdVector x, PdVector y, double s) {
		return s * x.m_data[0] * y.m_data[0] + x.m_data[1] * y.m_data[1] + x.m_data[2] * y.m_data[2];
	}

	/** The direction at a towards b, orthogonal to a in the metric of the sign s. */
	private static PdVector tangent(PdVector a, PdVector b, double s) {
		PdVector t = PdVector.copyNew(b);
		t.add(-lor(a, b, s) / lor(a, a, s), a);
		return t;
	}

	/** Rotation by alpha about the point c of the sphere or hyperboloid. */
	private static PdMatrix rotation(PdVector c, double alpha, int genus) {
		PdVector u = PdVector.copyNew(c);
		u.normalize();
		PdMatrix m = new PdMatrix(3);
		if (genus == 0) {
			double co = Math.cos(alpha), si = Math.sin(alpha);
			double[] a = u.m_data;
			for (int i = 0; i < 3; i++)
				for (int j = 0; j < 3; j++)
					m.m_data[i][j] = (i == j ? co : 0) + (1 - co) * a[i] * a[j];
			m.m_data[0][1] -= si * a[2]; m.m_data[1][0] += si * a[2];
			m.m_data[0][2] += si * a[1]; m.m_data[2][0] -= si * a[1];
			m.m_data[1][2] -= si * a[0]; m.m_data[2][1] += si * a[0];
			return m;
		}
		// conjugate the rotation about the centre by the translation taking the centre to c
		double d = PuMath.acosh(Math.max(1, c.m_data[0]));
		double phi = Math.atan2(c.m_data[2], c.m_data[1]);
		PdMatrix b = rotation(phi);
		b.rightMult(translate(d));
		b.rightMult(rotation(-phi));
		PdMatrix bi = PdMatrix.copyNew(b);
		bi.invert();
		m = b;
		m.rightMult(rotation(alpha));
		m.rightMult(bi);
		return m;
	}

	/** Reflection in the plane through the origin that holds a and b, orthogonal in the metric of sign. */
	private static PdMatrix reflection(PdVector a, PdVector b, double[] sign) {
		PdVector n = PdVector.crossNew(a, b);
		for (int i = 0; i < 3; i++) n.m_data[i] *= sign[i];
		double nn = lor(n, n, sign[0]);
		PdMatrix m = new PdMatrix(3);
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 3; j++)
				m.m_data[i][j] = (i == j ? 1 : 0) - 2 * n.m_data[i] * n.m_data[j] * sign[j] / nn;
		return m;
	}

	/** Rotation by alpha about the point c of the plane z = 1. */
	private static PdMatrix planeRotation(PdVector c, double alpha) {
		double co = Math.cos(alpha), si = Math.sin(alpha), x = c.m_data[0], y = c.m_data[1];
		PdMatrix m = new PdMatrix(3);
		m.set(new double[][] {{co, -si, x - co * x + si * y}, {si, co, y - si * x - co * y}, {0, 0, 1}});
		return m;
	}

	/** Reflection in the line through the points a and b of the plane z = 1. */
	private static PdMatrix planeReflection(PdVector a, PdVector b) {
		double dx = b.m_data[0] - a.m_data[0], dy = b.m_data[1] - a.m_data[1], l = Math.hypot(dx, dy);
		dx /= l;
		dy /= l;
		double m00 = 2 * dx * dx - 1, m01 = 2 * dx * dy, m11 = 2 * dy * dy - 1, x = a.m_data[0], y = a.m_data[1];
		PdMatrix m = new PdMatrix(3);
		m.set(new double[][] {{m00, m01, x - m00 * x - m01 * y}, {m01, m11, y - m01 * x - m11 * y}, {0, 0, 1}});
		return m;
	}
}
