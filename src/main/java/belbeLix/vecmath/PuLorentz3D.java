package belbeLix.vecmath;

import jv.vecmath.PdMatrix;
import jv.vecmath.PiVector;

/**
 * Class is used as the Lorentz group structure in the dev code. This class not
 * just deals with the Lorentz matrices, but also the color permutations of them
 * as well
 */

public class PuLorentz3D {
	/**
	 * p, q and m_color are static and shared by every instance, so initLorentzUtility must run
	 * before the factory methods. With p or q still 0, pi / p is infinite.
	 */
	private static int p, q; // p is the size of the polygon. q is an integer
	// 1/q + 1/p < 1/2
	private static double pi = Math.PI;
	private PiVector m_perm; // color permutation
	private PdMatrix m_trans; // transformation matrix
	private static int m_color = 4;

	/**
	 * 
	 * @param numCol
	 *            number of colors
	 */
	public static void initLorentzUtility(int ps, int qs, int numCol) {
		p = ps;
		q = qs;
		m_color = numCol;
	}

	public PuLorentz3D() {
		// The default permutation has 4 entries whatever m_color is; the factories replace it only
		// for 2 to 5 colors.
		m_perm = new PiVector(4);
		m_trans = new PdMatrix(3);
	}

	public PuLorentz3D(PdMatrix M, PiVector p) {
		// M and p are stored by reference, so later changes to either show up in this object.
		m_trans = M;
		m_perm = p;
	}

	public void setColorPermutation(PiVector p) {
		m_perm = p;
	}

	public PiVector getColorPermutation() {
		return m_perm;
	}

	/**
	 * Returns the inverse matrix
	 */
	public PuLorentz3D inverse() {
		// The clone keeps invert() from changing this object's matrix.
		PdMatrix invA = (PdMatrix) this.getMatrix().clone();// copy
		PiVector permInvA = getInversePermutation();

		invA.invert();

		PuLorentz3D inv = new PuLorentz3D(invA, permInvA);
		return inv;
	}

	/**
	 * Returns the inverse color permutation matrix
	 */
	public PiVector getInversePermutation() {
		PiVector invperm = new PiVector(getColorPermutation().getSize());
		PiVector perm = getColorPermutation();
		for (int i = 0; i < perm.getSize(); i++) {
			// invperm[perm[i]] = i, so (1, 2, 3, 0) inverts to (3, 0, 1, 2). The entries must be a
			// permutation of 0..size-1.
			invperm.setEntry(perm.getEntry(i), i);
		}
		return invperm;
	}

	/**
	 * Returns the transformation matrix
	 */
	public PdMatrix getMatrix() {
		return m_trans;
	}

	public static PdMatrix ReflectP() {
		PdMatrix M = new PdMatrix(3, 3);
		// coshb >= 1 needs 1/p + 1/q <= 1/2; otherwise sinh2b is in general the root of a negative
		// number, giving NaN. For p = q = 5: coshb = cot(pi/5) ~ 1.376, cosh2b ~ 2.789, sinh2b ~
		// 2.603.
		double coshb = Math.cos(pi / q) / Math.sin(pi / p);
		double cosh2b = 2 * coshb * coshb - 1;
		double sinh2b = Math.sqrt(cosh2b * cosh2b - 1);

		// The determinant is -cosh2b^2 + sinh2b^2 = -1, so the matrix reverses orientation.
		M.setEntry(0, 0, -cosh2b);
		M.setEntry(0, 1, 0);
		M.setEntry(0, 2, sinh2b);
		M.setEntry(1, 0, 0);
		M.setEntry(1, 1, 1);
		M.setEntry(1, 2, 0);
		M.setEntry(2, 0, -sinh2b);
		M.setEntry(2, 1, 0);
		M.setEntry(2, 2, cosh2b);
		return M;
	}

	/**
	 * Reflection negating the second coordinate
	 */
	private static PdMatrix ReflectQ() {
		PdMatrix M = new PdMatrix(3, 3);

		// Determinant -1.
		M.setEntry(0, 0, 1);
		M.setEntry(0, 1, 0);
		M.setEntry(0, 2, 0);
		M.setEntry(1, 0, 0);
		M.setEntry(1, 1, -1);
		M.setEntry(1, 2, 0);
		M.setEntry(2, 0, 0);
		M.setEntry(2, 1, 0);
		M.setEntry(2, 2, 1);
		return M;
	}

	/**
	 * Reflection with angle 2*pi/p in the first two coordinates, with the
	 * identity color permutation
	 */
	public static PuLorentz3D Reflect2() {
		PuLorentz3D Mm = new PuLorentz3D();

		PdMatrix M = new PdMatrix(3, 3);
		// The determinant is -cos^2 - sin^2 = -1. The permutation below is the identity, so every
		// color is kept.
		M.setEntry(0, 0, Math.cos(2 * pi / p));
		M.setEntry(0, 1, Math.sin(2 * pi / p));
		M.setEntry(0, 2, 0);
		M.setEntry(1, 0, Math.sin(2 * pi / p));
		M.setEntry(1, 1, -(Math.cos(2 * pi / p)));
		M.setEntry(1, 2, 0);
		M.setEntry(2, 0, 0);
		M.setEntry(2, 1, 0);
		M.setEntry(2, 2, 1);
		Mm.setTransMatrix(M);

		// set the permutation
		if (m_color == 2) {
			Mm.setColorPermutation(new PiVector(0, 1));
		}
		else if (m_color == 3) {
			Mm.setColorPermutation(new PiVector(0, 1, 2));
		}
		else if (m_color == 4) {
			Mm.setColorPermutation(new PiVector(0, 1, 2, 3));
		}
		else if (m_color == 5) {
			PiVector perm = new PiVector(5);
			perm.setEntry(0, 0);
			perm.setEntry(1, 1);
			perm.setEntry(2, 2);
			perm.setEntry(3, 3);
			perm.setEntry(4, 4);
			Mm.setColorPermutation(perm);
		}

		return Mm;
	}

	/**
	 * Copy the object
	 */
	public PuLorentz3D copy() {
		PuLorentz3D M = new PuLorentz3D();
		M.setColorPermutation((PiVector) this.getColorPermutation().clone());
		M.setTransMatrix((PdMatrix) this.getMatrix().clone());

		return M;
	}

	/**
	 * Set the transformation matrix
	 */
	public void setTransMatrix(PdMatrix M) {
		m_trans = M;
	}

	public static PuLorentz3D RotateP() {
		PuLorentz3D Mn = new PuLorentz3D();

		// getMatrix returns the matrix of a new object, so the in-place rightMult changes nothing
		// shared. Reflect2 * ReflectQ = [[cos, -sin, 0], [sin, cos, 0], [0, 0, 1]], a rotation by
		// 2pi/p; p of them give the identity.
		PdMatrix M = Reflect2().getMatrix();
		M.rightMult(ReflectQ());
		Mn.setTransMatrix(M);

		// set the permutation vector
		if (m_color == 2){
			Mn.setColorPermutation(new PiVector(0, 1));
		}
		else if (m_color == 3){
			Mn.setColorPermutation(new PiVector(0, 2, 1));
		}
		else if (m_color == 4) {
			// With 4 colors, an odd p other than 3 keeps the constructor's default permutation.
			if (p == 3){
				Mn.setColorPermutation(new PiVector(0, 3, 1, 2));
			}
			else if (p % 2 == 0){
				Mn.setColorPermutation(new PiVector(0,3,1,2));
			}
		}
		else if (m_color == 5) {
			// Swaps 1 with 4 and 2 with 3, and fixes 0.
			PiVector perm = new PiVector(5);
			perm.setEntry(0, 0);
			perm.setEntry(1, 4);
			perm.setEntry(2, 3);
			perm.setEntry(3, 2);
			perm.setEntry(4, 1);
			Mn.setColorPermutation(perm);
		}

		return Mn;

	}

	/**
	 * Creates the rotation ReflectP * Reflect2 together with its color
	 * permutation.
	 * 
	 * @return rotation (aka Q)
	 */
	public static PuLorentz3D RotateQ() {
		PuLorentz3D Mn = new PuLorentz3D();

		// ReflectP * Reflect2 is a product of two matrices of determinant -1, so its determinant
		// is +1.
		PdMatrix M = ReflectP();
		M.rightMult(Reflect2().getMatrix());
		Mn.setTransMatrix(M);

		// set the permutation vector
		if (m_color == 2){
			// Every branch maps color i to i + 1 modulo the number of colors.
			Mn.setColorPermutation(new PiVector(1,0));
		}else if (m_color == 3){
			Mn.setColorPermutation(new PiVector(1,2,0));
		}
		else if (m_color == 4) {
			if (p ==3){
				Mn.setColorPermutation(new PiVector(1,2,3,0));
			}
			else if (p % 2 == 0){
				Mn.setColorPermutation(new PiVector(1,2,3,0));
			}
		}
		else if (m_color == 5) {
			PiVector perm = new PiVector(5);
			perm.setEntry(0, 1);
			perm.setEntry(1, 2);
			perm.setEntry(2, 3);
			perm.setEntry(3, 4);
			perm.setEntry(4, 0);
			Mn.setColorPermutation(perm);
		}
		return Mn;
	}

	/**
	 * Creates Identity PuLorentz object of dimension 3x3
	 */
	public static PuLorentz3D Identity() {
		PuLorentz3D Mn = new PuLorentz3D();

		PdMatrix M = new PdMatrix(3, 3);
		for (int m = 0; m < 3; m++)
			for (int n = 0; n < 3; n++) {
				if (m == n) {
					M.setEntry(m, n, 1);
				}
				else {
					M.setEntry(m, n, 0);
				}
			}
		Mn.setTransMatrix(M);

		// set the permutation vector
		if (m_color == 2) {
			Mn.setColorPermutation(new PiVector(0, 1));
		}
		else if (m_color == 3) {
			Mn.setColorPermutation(new PiVector(0, 1, 2));
		}
		else if (m_color == 4) {
			Mn.setColorPermutation(new PiVector(0, 1, 2, 3));
		}
		else if (m_color == 5) {
			PiVector perm = new PiVector(5);
			perm.setEntry(0, 0);
			perm.setEntry(1, 1);
			perm.setEntry(2, 2);
			perm.setEntry(3, 3);
			perm.setEntry(4, 4);
			Mn.setColorPermutation(perm);
		}

		return Mn;
	}

	/**
	 * Requires M and N have the same number of columns and rows. Acts on the 2D
	 * matrix using the color permutation matrix.
	 */
	public void TransMult(PuLorentz3D M, PuLorentz3D N) {
		PdMatrix Mtrans = M.getMatrix();
		PdMatrix Ntrans = N.getMatrix();

		// matrix product M times N
		PdMatrix MN = new PdMatrix(3);
		// N acts first, then M, and perm[i] = Mperm[Nperm[i]] composes the colors in the same
		// order. The results are built in new objects, so this may itself be M or N.
		MN.mult(Mtrans, Ntrans);
		setTransMatrix(MN); // sets the tranformation matrix

		PiVector Mperm = M.getColorPermutation();
		PiVector Nperm = N.getColorPermutation();

		// product of permutation vectors
		PiVector perm = new PiVector(Mperm.getSize()); // create new PiVector
		// of M.size()
		for (int i = 0; i < Mperm.getSize(); i++)
			perm.setEntry(i, Mperm.getEntry(Nperm.getEntry(i)));
		setColorPermutation(perm); // sets the color permutation
	}

	/**
	 * Multiply two permutation vectors
	 */
	public static PiVector permMult(PiVector p1, PiVector p2) {
		PiVector p1p2 = new PiVector(p1.getSize());

		for (int i = 0; i < p1p2.getSize(); i++) {
			// p1p2[i] = p1[p2[i]]; (1, 2, 0) with itself gives (2, 0, 1).
			p1p2.setEntry(i, p1.getEntry(p2.getEntry(i)));
		}
		return p1p2;
	}

	/**
	 * Return invert of a permutation
	 */
	public static PiVector invert(PiVector p1) {
		PiVector ip1 = new PiVector(p1.getSize());
		for (int i = 0; i < p1.getSize(); i++) {
			// Same rule as getInversePermutation.
			ip1.setEntry(p1.getEntry(i), i);
		}
		return ip1;
	}
}
