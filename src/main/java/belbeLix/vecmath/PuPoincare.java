package belbeLix.vecmath;

import jv.number.PuComplex;
import jv.vecmath.PdVector;

/**
 * Geodesics in the Poincare disk.
 */
public class	PuPoincare {
 
	/** 
	* Returns points on the geodesic between z1 and z2.
	* It starts with z1 and end with z2
	*/
	public static PdVector[] makeEdge( PdVector z1, PdVector z2, int numInt)		{

		int	numIntPoint = numInt;
		PdVector[] v = new PdVector[numIntPoint];

		// first transfer the coordinates
		PuComplex z2c = new PuComplex(z2.m_data[1], z2.m_data[2]);
		PuComplex z1c = new PuComplex(z1.m_data[1], z1.m_data[2]);

		// move z1 to the origin
		PuComplex transz2c = PuComplex.moebius(PuComplex.ONE, PuComplex.mult(z1c,-1), PuComplex.mult(PuComplex.conj(z1c), -1), PuComplex.ONE, z2c);

		// dh = atanh|w| is half the hyperbolic distance from z1 to z2. tanh(i*dh/(numInt-1))
		// spaces the points evenly in arclength, and i = numInt-1 returns z2. numInt must be at
		// least 2.
		double dh = 0.5*Math.log( (1+transz2c.abs())/(1-transz2c.abs()));

		for(int i = 0; i < numIntPoint; i++)
		{
			// uniform discretization along the geodesic
			double t = i*dh/(numIntPoint-1);
			t = Math.sinh(t)/Math.cosh(t);

			PuComplex tmp  = PuComplex.polarToRect(t, transz2c.arg());

			// transform this point back
			PuComplex invtmp = PuComplex.moebius(PuComplex.ONE, z1c, PuComplex.conj(z1c), PuComplex.ONE, tmp);
			v[i] = new PdVector(0, invtmp.re(), invtmp.im());
		}

		return v;
	}
}
