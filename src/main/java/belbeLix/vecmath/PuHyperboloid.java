package belbeLix.vecmath;

import jv.number.PuComplex;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PuLorentz;
import jv.vecmath.PuMath;

/**
 * Basic methods for hyperboloid model
 */
public class PuHyperboloid {
	/**
	 * Hyperboloid points satisfy x0^2 - x1^2 - x2^2 = 1; m_O is the lowest point of that sheet and
	 * the target of translateToOrigin.
	 */
	public static final PdVector m_O = new PdVector(1., 0., 0.); // center
	/**
	 * Signature passed to every PuLorentz call; the first coordinate counts negatively.
	 */
	protected static final PdVector m_sign = new PdVector(-1., 1., 1.);
	/**
	 * m_P lies on the hyperboloid (cosh^2 1 - sinh^2 1 = 1), at distance 1 from m_O along the
	 * second axis. It is the reference direction for angles.
	 */
	public static final PdVector m_P = new PdVector(Math.cosh(1.), Math
			.sinh(1.), 0.);

	/////////////////////////////////////////////////////////////////////////////

	/**
	 * Convert a vector in Poincare's ball model to Hyperboloid model
	 * PdVector[]: vertex Vector (to be modified)
	 */
	public static void poincareToHyperboloid(PdVector[] vertex) {
		double y, z;
		for (int i = 0; i < vertex.length; i++) {
			// Only entries 1 and 2 are read, and entry 0 is ignored. Both are saved before set()
			// overwrites them.
			y= vertex[i].m_data[1];
			z= vertex[i].m_data[2];
			// With r^2 = y^2 + z^2 the result is (1 + r^2, 2y, 2z) / (1 - r^2). For example, y =
			// 0.5, z = 0 gives (5/3, 4/3, 0). This needs r < 1: r = 1 divides by zero, and r > 1
			// gives a negative first entry.
			vertex[i].set(1 + z * z + y * y, 2 * y, 2 * z);
			vertex[i].multScalar(1 / (1 - z * z - y * y));
		}
	}

	/**
	 * Converts a vector in Poincare's ball model to hyperboloid model (Vector
	 * will be modified)
	 */
	public static void poincareToHyperboloid(PdVector vertex) {
		double y = vertex.m_data[1];
		double z = vertex.m_data[2];
		// Same formula as the array version; y = 0.5 gives (5/3, 4/3, 0).
		vertex.set(1 + z * z + y * y, 2 * y, 2 * z);
		vertex.multScalar(1 / (1 - z * z - y * y));
	}

	////////////////////////////////////////////////////////////////////////////

	/**
	 * Convert vector in hyperboloid model to Poincare's ball model
	 * PdVector[]: vertex
	 */
	public static void hyperboloidToPoincare(PdVector[] v) {
		for (int i = 0; i < v.length; i++) {
			// Entries 1 and 2 are divided by 1 + x0 before entry 0 is cleared, since both
			// divisions read it. (5/3, 4/3, 0) becomes (0, 0.5, 0).
			v[i].m_data[1] = v[i].m_data[1] / (1 + v[i].m_data[0]);
			v[i].m_data[2] = v[i].m_data[2] / (1 + v[i].m_data[0]);
			v[i].m_data[0] = 0;
		}
	}

	/**
	 * Converts coordinates in hyperboloid model to Poincare's ball model PdVector:
	 * vertex [ contains x (0) y (1) z (2)
	 */
	public static void hyperboloidToPoincare(PdVector v) {
		// Entry 0 is cleared last because both divisions read it.
		v.m_data[1] = v.m_data[1] / (1 + v.m_data[0]);
		v.m_data[2] = v.m_data[2] / (1 + v.m_data[0]);
		v.m_data[0] = 0;
	}

	/////////////////////////////////////////////////////////////////////

	/**
	 * Convert vector in hyperboloid model to Klein disk model
	 * PdVector[]: vertex
	 */
	public static void hyperboloidToKlein(PdVector[] v) {
		hyperboloidToPoincare(v);
		for (int i = 0; i < v.length; i++) {
			// sqrLength is 1 + |p|^2 of the Poincare point, and k = 2p / (1 + |p|^2). p = 0.5
			// gives k = 0.8, which equals x1/x0 of the hyperboloid point.
			double sqrLength = 1 + v[i].m_data[1] * v[i].m_data[1]
					+ v[i].m_data[2] * v[i].m_data[2];
			v[i].m_data[1] = 2 * v[i].m_data[1] / sqrLength;
			v[i].m_data[2] = 2 * v[i].m_data[2] / sqrLength;
			// A zero first entry marks disk coordinates, which isHyperboloid relies on.
			v[i].m_data[0] = 0;
		}
	}

	/**
	 * Converts coordinates in Klein disk model to hyperboloid model PdVector[]:
	 * vertex
	 */
	public static void kleinToHyperboloid(PdVector[] v) {
		for (int i = 0; i < v.length; i++) {
			// Inverse of the Klein formula: p = k / (1 + sqrt(1 - |k|^2)). k = 0.8 gives 0.8 / 1.6
			// = 0.5. If |k| > 1 the root is NaN.
			double sqrLength = 1 + Math.sqrt(1 - v[i].m_data[1] * v[i].m_data[1]
					- v[i].m_data[2] * v[i].m_data[2]);
			v[i].m_data[1] = v[i].m_data[1] / sqrLength;
			v[i].m_data[2] = v[i].m_data[2] / sqrLength;
			v[i].m_data[0] = 0;
		}
		poincareToHyperboloid(v);
	}

	/**
	 * Converts coordinates in Klein disk model to hyperboloid model PdVector:
	 * vertex [contains x y z
	 */
	public static void kleinToHyperboloid(PdVector v) {
		double sqrLength = 1 + Math.sqrt(1 - v.m_data[1] * v.m_data[1]
				- v.m_data[2] * v.m_data[2]);
		v.m_data[1] = v.m_data[1] / sqrLength;
		v.m_data[2] = v.m_data[2] / sqrLength;
		v.m_data[0] = 0;
		poincareToHyperboloid(v);
	}

	//////////////////////////////////////////////////////////////////////////////////
	//////// upper hemisphere model
	/////////////////////////////////////////////////////////////////////////////////

	/**
	 * Converts vector in hyperboloid model to upper hemisphere model (but still
	 * in 2D) x represents right and y represents left. z represents up and
	 * down.
	 * 
	 * @param v
	 *            hyperbolic point (will be modified)
	 */
	public static void hyperboloidToUpperHemisphere(PdVector v) {
		// The result (x1/x0, x2/x0, 1/x0) has unit length because x0^2 = 1 + x1^2 + x2^2. (5/3,
		// 4/3, 0) becomes (0.6, 0.8, 0). Entry 0 is replaced last because the divisions read it.
		v.m_data[1] = v.m_data[1] / v.m_data[0];
		v.m_data[2] = v.m_data[2] / v.m_data[0];
		v.m_data[0] = 1 / v.m_data[0];
	}

	/**
	 * Converts vector in hyperboloid model to upper hemisphere model (but still
	 * in 2D) x represents right and y represents left. z represents up and
	 * down.
	 * 
	 * @param v
	 *            hyperbolic points (will be modified)
	 */
	public static void hyperboloidToUpperHemisphere(PdVector[] v) {
		for (int i = 0; i < v.length; i++) {
			// Entry 0 is replaced last because the divisions read it.
			v[i].m_data[1] = v[i].m_data[1] / v[i].m_data[0];
			v[i].m_data[2] = v[i].m_data[2] / v[i].m_data[0];
			v[i].m_data[0] = 1 / v[i].m_data[0];
		}
	}

	/**
	 * Converts coordinates in upper hemisphere model to hyperboloid model
	 * 
	 * @param v
	 *            coordinates in the upper hemisphere model (x represents right
	 *            and y represents left. z represents up and down.)
	 */
	public static void upperHemisphereToHyperboloid(PdVector v) {
		// do nothing....
	}

	/**
	 * Converts coordinates in Upper Hemisphere model to hyperboloid model
	 * 
	 * @param v
	 *            coordinates in the upper hemisphere model (x represents right
	 *            and y represents left. z represents up and down.)
	 */
	public static void upperHemisphereToHyperboloid(PdVector[] v) {
		// do nothing.
	}

	///////////////////////////////////////////////////////
	// Contains methods related to basic hyperbolic geometry
	///////////////////////////////////////////////////////

	/**
	 * Given two points on the hyperboloid the distance between the two points
	 * is returned.
	 */
	public static double dist(PdVector x, PdVector y) {
		// For two hyperboloid points the m_sign product is -cosh(d), so its absolute value is
		// cosh(d) >= 1. For m_O and m_P it is cosh 1, giving d = 1.
		double s = Math.abs(PuLorentz.dot(x, y, m_sign));
		if (Math.abs(s - 1) < 1E-8) {
			s = Math.acos(Math.min(s, 1.));
		}
		else {
			s = PuMath.acosh(s);
		}

		return s;
	}

	/**
	 * When looking in the seigle model view from infinity the angle between an
	 * object that points straight up and another object with a certain
	 * direction making this a full 360 degree field. This function returns the
	 * angle from the standing direction (x,y,z) = (1,0,0) to the point X that
	 * we give to this function.
	 */
	public static double orientedAngle(PdVector base, PdVector x, PdVector y) {
		// This only warns and the computation continues. The tangent at base towards base itself
		// has no direction.
		if (isTheSame(base, x) || isTheSame(base, y)) {
			PsDebug.warning("Base is the same as point in orientedAngle");
		}
		PdVector tx = new PdVector(3);
		PdVector ty = new PdVector(3);
		PuLorentz.getTangent(tx, base, x, m_sign); // fills tx with the tangent towards x
		PuLorentz.getTangent(ty, base, y, m_sign);
		double t = PuLorentz.dot(ty, tx, m_sign);
		// Unsigned angle in [0, pi] between the tangents; the sign is set below.
		double alpha = Math.acos(t);
		PdVector cross = PdVector.crossNew(ty, tx);
		// The Euclidean dot with m_O picks out the first entry of the cross product, which decides
		// the turning sense. The result lies in [-pi, pi].
		if (PdVector.dot(m_O, cross) > 0) {
			alpha = -alpha;
		}
		return alpha;
	}

	/**
	 * Given two points x and y, returns a matrix M which maps x to the origin
	 * and y to (cosh(d), sinh(d), 0) where d is the distance from x to y
	 */
	public static PdMatrix mapToCoshCurve(PdVector x, PdVector y) {
		PdMatrix m = new PdMatrix(3);
		PdVector cy = PdVector.copyNew(y);
		// m first moves x to m_O. cy is the image of y under that translation and is measured
		// against m_P afterwards.
		translateToOrigin(m, x);
		cy.leftMultMatrix(m);
		double alpha = orientedAngle(m_O, cy, m_P);
		PdMatrix r = PuIsometry.rotation(alpha);
		// leftMult makes the rotation act after the translation, turning cy onto the ray through
		// m_P.
		m.leftMult(r);
		return m;
	}

	/**
	 * Computes the matrix mapping x to origin and writes the result in m.
	 */
	public static void translateToOrigin(PdMatrix m, PdVector x) {
		// The identity branch avoids calling orientedAngle with base equal to x, where no tangent
		// exists. The tolerance is absolute and per coordinate.
		if (Math.abs(x.m_data[0] - m_O.m_data[0]) < 1E-10
				&& Math.abs(x.m_data[1] - m_O.m_data[1]) < 1E-10
				&& Math.abs(x.m_data[2] - m_O.m_data[2]) < 1E-10) {
			// x == origin
			m.set(new double[][] { { 1, 0, 0 }, { 0, 1, 0 }, { 0, 0, 1 } }); // identity
		}
		else {
			// rotate x into the x axis. rotation around x axis
			double alpha = orientedAngle(m_O, x, m_P);
			PdMatrix R = new PdMatrix(3);
			// rotation around the x-axis
			R.set(new double[][] { { 1, 0, 0 },
					{ 0, Math.cos(alpha), -Math.sin(alpha) },
					{ 0, Math.sin(alpha), Math.cos(alpha) } });

			// map x along the x-axis interval with length of the hyperbolic
			// distance from m_O
			PdVector Rx = new PdVector(3);
			// After R, x is expected at (cosh d, sinh d, 0).
			Rx.leftMultMatrix(R, x);
			double d = PuLorentz.distToOrigin(Rx, m_sign);
			double coshd = Math.cosh(-d);
			double sinhd = Math.sinh(-d);
			// This is a boost by -d, mapping (cosh d, sinh d, 0) to (cosh^2 d - sinh^2 d, 0, 0) =
			// (1, 0, 0).
			PdMatrix T = new PdMatrix(3);
			// translation along the x-axis
			T.set(new double[][] { { coshd, sinhd, 0 }, { sinhd, coshd, 0 },
					{ 0, 0, 1 } });

			// m = T * R, so R acts first.
			m.mult(T, R);
		}
	}

	/**
	 * Determines if two points are the same up to computer accuracy
	 */
	public static boolean isTheSame(PdVector x, PdVector y) {
		// The 1E-8 tolerance is absolute and per coordinate; it does not scale with the size of
		// the coordinates.
		double x0 = x.m_data[0] - y.m_data[0];
		double x1 = x.m_data[1] - y.m_data[1];
		double x2 = x.m_data[2] - y.m_data[2];
		boolean test1 = (Math.abs(x0) < 1E-8);
		boolean test2 = (Math.abs(x1) < 1E-8);
		boolean test3 = (Math.abs(x2) < 1E-8);
		if (test1 && test2 && test3) { return true; }
		return false;
	}

	/**
	 * Computes in m the rotation by an angle alpha around the point x. This is
	 * accomplished in three steps 1. bring x to origin 2. use simple rotation
	 * to rotate origin 3. bring origin back to x
	 */
	public static void rotateAroundPoint(PdMatrix m, PdVector x, double alpha) {
		// translate so that x == origin
		translateToOrigin(m, x);
		// get matrix for translating origin to a new point
		PdMatrix minv = PdMatrix.copyNew(m);
		// The copy is taken before m is rotated, so minv undoes only the translation. The final m
		// is minv * rotation * translation.
		minv.invert();

		// rotate
		m.leftMult(PuIsometry.rotation(alpha));

		// translate back
		m.leftMult(minv);
	}

	/**
	 * Makes a set of numDiscr vectors between x and y given in hyperboloid
	 * coordinates Final values are given in hyperboloid coordinates
	 */
	public static PdVector[] makeEdge(PdVector x, PdVector y, int numDiscr) {
		// numDiscr must be at least 2. A value of 0 returns an empty array; 1 divides 0 by 0 and
		// yields NaN coordinates.
		PdVector[] e = new PdVector[numDiscr];
		PdMatrix T = new PdMatrix(3);

		// translate to origin
		translateToOrigin(T, x);
		PdMatrix Tinv = PdMatrix.copyNew(T);
		Tinv.invert();

		// send y to min where min is in origin after T
		PdVector ty = new PdVector(3);
		ty.leftMultMatrix(T, y);

		// find the direction you need to go from origin(min) to get to the
		// given y.
		PdVector dir = new PdVector(3);
		PuLorentz.getTangent(dir, m_O, ty, m_sign);
		// hd is the hyperbolic distance from x to y, which T keeps.
		double hd = PuLorentz.distToOrigin(ty, m_sign);

		for (int i = 0; i < numDiscr; i++) {
			// Samples are equally spaced in hyperbolic distance. numDiscr = 3 and hd = 2 give t =
			// 0, 1, 2, so e[0] is x and the last entry is y.
			double t = i * hd / (numDiscr - 1);

			// point on the geodesic from the origin in direction dir
			e[i] = PdVector.blendNew(Math.cosh(t), new PdVector(1, 0, 0), Math
					.sinh(t), dir);
			// apply inverse of T
			e[i].leftMultMatrix(Tinv);
		}
		return e;
	}

	/**
	 * Midpoint of the geodesic between x and y.
	 */
	public static PdVector getMidPoint(PdVector x, PdVector y) {
		// m maps x to m_O and y to (cosh d, sinh d, 0); its inverse carries the half-distance
		// point back. d = 2 gives (cosh 1, sinh 1, 0), which is m_P, before mapping back.
		PdMatrix m = mapToCoshCurve(x, y);
		m.invert();
		double d = dist(x, y);
		PdVector mid = new PdVector(Math.cosh(d / 2), Math.sinh(d / 2), 0);
		mid.leftMultMatrix(m);
		return mid;
	}

	////////////////////////////////////////////////////////////////////////////////////
	// ////////////////// helper methods
	////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Checks if a geometry is in the hyperboloid model.
	 * 
	 * @param hyper
	 *            geometry whose first vertex is the origin
	 * @return true if it is in the hyperboloid model false otherwise
	 */
	public static boolean isHyperboloid(PgGeometry hyper) {
		// check that we are in the hyperboloid model
		PdVector O = hyper.getVertex(0);
		// Disk conversions here set entry 0 to 0, while a hyperboloid origin reads (1, 0, 0). Only
		// vertex 0 is checked.
		if (Math.abs(O.m_data[0]) > 1E-10) { return true; }
		return false;
	}

	/**
	 * Calculate the angle this vector x makes with the Y (up and down) vector
	 * m_P
	 */
	public static double angleWithY(PdVector v) {
		double rtn = orientedAngle(m_O, v, m_P);
		return rtn;
	}

	public static PuComplex[] getMoebius(PdMatrix trans) {
		// transforms z0, z1, and z2 to w0, w1, w2
		PdVector[] z = new PdVector[3];
		// The origin and +-0.5 on the real axis. Entry 1 holds the real part and entry 2 the
		// imaginary part.
		z[0] = new PdVector(0, 0, 0); // origin
		z[1] = new PdVector(0, -0.5, 0); // negative real axis
		z[2] = new PdVector(0, 0.5, 0); // positive real axis

		// apply transformation
		PdVector[] w = new PdVector[3];
		// transformBy works on copies, so z keeps its values for the Z array below.
		for (int i = 0; i < 3; i++)
			w[i] = transformBy(trans, z[i]);

		// build moebius map
		// a*Z*W+b*W+c*Z+d = 0 which should hold for the 3 tuples (Z,W)
		// (z0,w0), (z1,w1), (z2,w2)
		PuComplex[] Z = new PuComplex[3];
		for (int i = 0; i < 3; i++)
			Z[i] = new PuComplex(z[i].m_data[1], z[i].m_data[2]);
		PuComplex[] W = new PuComplex[3];
		for (int i = 0; i < 3; i++)
			W[i] = new PuComplex(w[i].m_data[1], w[i].m_data[2]);

		// build the 3x3 matrix with rows [Zi*Wi Wi 1] and take the
		// determinant
		PuComplex[][] M = new PuComplex[3][3];
		// Each coefficient is a 3x3 determinant over columns taken from Z*W, Z, W and 1. M is
		// reused, and every loop rewrites all nine entries before det is taken.
		for (int i = 0; i < 3; i++) {
			M[i][0] = PuComplex.mult(Z[i], W[i]);
			M[i][1] = W[i];
			M[i][2] = PuComplex.ONE;
		}
		PuComplex a = PuHyperboloid.det(M);

		// second
		for (int i = 0; i < 3; i++) {
			M[i][0] = PuComplex.mult(Z[i], W[i]);
			M[i][1] = Z[i];
			M[i][2] = W[i];
		}
		PuComplex b = PuHyperboloid.det(M);

		// third
		for (int i = 0; i < 3; i++) {
			M[i][0] = Z[i];
			M[i][1] = W[i];
			M[i][2] = PuComplex.ONE;
		}
		PuComplex c = PuHyperboloid.det(M);

		for (int i = 0; i < 3; i++) {
			M[i][0] = PuComplex.mult(Z[i], W[i]);
			M[i][1] = Z[i];
			M[i][2] = PuComplex.ONE;
		}
		PuComplex d = PuHyperboloid.det(M);

		return new PuComplex[] { a, b, c, d };
	}

	public static PdVector transformBy(PdMatrix trans, PdVector z) {
		// The clone is needed because the conversions work in place and the caller's point must
		// stay in disk coordinates.
		PdVector transz = (PdVector) z.clone();
		PuHyperboloid.poincareToHyperboloid(transz);
		transz.leftMultMatrix(trans);
		PuHyperboloid.hyperboloidToPoincare(transz);
		return transz;
	}

	public static PuComplex det(PuComplex[][] H) {
		// Cofactor expansion along the first row: H00*minor0 - H01*minor1 + H02*minor2. Each term
		// starts from a new PuComplex, so the in-place mult, sub and add leave the entries of H
		// untouched.
		PuComplex a = new PuComplex(H[0][0]);
		a.mult(PuComplex.sub(PuComplex.mult(H[1][1], H[2][2]), PuComplex.mult(
				H[2][1], H[1][2])));
		PuComplex b = new PuComplex(H[0][1]);
		b.mult(PuComplex.sub(PuComplex.mult(H[1][0], H[2][2]), PuComplex.mult(
				H[2][0], H[1][2])));
		PuComplex c = new PuComplex(H[0][2]);
		c.mult(PuComplex.sub(PuComplex.mult(H[1][0], H[2][1]), PuComplex.mult(
				H[2][0], H[1][1])));
		a.sub(b);
		a.add(c);
		return a;
	}

	/**
	 * Calculates both fix points of the transformation given by the matrix M
	 */
	public static PdVector[] getFixePoints(PdMatrix M) {
		// With coeff = {a, b, c, d}, the fixed points are ((a - d) +- sqrt((a - d)^2 + 4bc)) /
		// (2c). If c = 0 this divides by zero.
		PuComplex[] fixPoints = new PuComplex[2]; // the two fix points to be
		// returned
		PuComplex[] coeff = getMoebius(M); // make M into a moebius
		// transformation

		// a - d
		PuComplex aMind = PuComplex.sub(coeff[0], coeff[3]);
		// (a - d)^2
		PuComplex aMindsqr = PuComplex.sqr(aMind);

		// 4bc
		PuComplex bc = PuComplex.mult(coeff[1], coeff[2]);
		bc.mult(4);

		PuComplex res = PuComplex.add(aMindsqr, bc);

		res.sqrt();

		PuComplex c2 = PuComplex.mult(coeff[2], 2);

		PuComplex res1 = PuComplex.add(aMind, res);
		PuComplex res2 = PuComplex.sub(aMind, res);
		res1.div(c2);
		res2.div(c2);
		// res1 goes first when it lies inside the unit disk. Otherwise res2 goes first, whatever
		// its modulus.
		if (res1.abs() < 1) {
			fixPoints[0] = res1;
			fixPoints[1] = res2;
		}
		else {
			fixPoints[0] = res2;
			fixPoints[1] = res1;
		}
		PdVector f1 = new PdVector(0, fixPoints[0].re, fixPoints[0].im);
		PdVector f2 = new PdVector(0, fixPoints[1].re, fixPoints[1].im);
		// A fixed point on the unit circle divides by zero here, and one outside the disk gets a
		// negative first coordinate.
		poincareToHyperboloid(f1);
		poincareToHyperboloid(f2);

		return new PdVector[] { f1, f2 };
	}

	public static PdMatrix translateEdge(PdVector e0, PdVector e1, PdVector e2,
			PdVector e3) {
		// T2 sends e0 to m_O and e1 onto the ray through m_P, and the inverse of T1 takes that ray
		// to the geodesic from e2 towards e3. So e0 goes to e2, and e1 goes to e3 exactly when
		// dist(e0, e1) equals dist(e2, e3).
		PdMatrix T1 = mapToCoshCurve(e2, e3);
		PdMatrix T2 = mapToCoshCurve(e0, e1);
		T1.invert();
		// T2 becomes T1^-1 * T2.
		T2.leftMult(T1);
		return T2;
	}

	public static PdVector[] transform(PdMatrix trans, PdVector[] p){
		PdVector[] tp = new PdVector[p.length];
		
		for (int i=0; i<p.length; i++){
			// The clone gives each result its own vector of the same size, separate from the
			// vectors in p.
			tp[i] = (PdVector)p[i].clone();
			trans.leftMultMatrix(tp[i], p[i]);
		}
		
		return tp;
		
	}

}
