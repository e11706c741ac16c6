// Stand-in for the host framework (jvx.numeric.PnFunction), written from the project's calls.
package jvx.numeric;

import jv.vecmath.PdVector;

/** A real function of several variables with its gradient, to be minimized. */
public abstract class PnFunction {
	public abstract int getNumOfVariables();
	public abstract double eval(PdVector x);
	/** The gradient at x, written into grad (made where null) and returned. */
	public abstract PdVector evalGradient(PdVector x, PdVector grad);
}
