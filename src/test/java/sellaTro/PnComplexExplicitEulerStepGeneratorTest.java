/*
 * Checks PnComplexExplicitEulerStepGenerator against Euler steps worked by hand: a first-order
 * equation with time in its right-hand side, then a second-order one set up by setters or by the
 * constructor. The right-hand side takes time as its first variable and the state as its second.
 * Each next() returns the new state and also writes it into the out buffer.
 */
package sellaTro;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import jv.function.PuComplexFunction;
import jv.number.PuComplex;

public class PnComplexExplicitEulerStepGeneratorTest {

	@Test
	public void stepsAreExplicitEulerSteps() {
		// Two variables, w for time and z for the state, with one complex value out.
		PuComplexFunction rhs = new PuComplexFunction(2, 1);
		rhs.setVariables(new String[] {"w", "z"});
		rhs.setExpression("w*z + i");
		PuComplex[] out = {new PuComplex(), new PuComplex()};
		// One row holding two points, so two states of a first-order equation are stepped side by
		// side.
		PuComplex[][] init = {{new PuComplex(1, 0), new PuComplex(0, 2)}};
		PnComplexExplicitEulerStepGenerator gen = new PnComplexExplicitEulerStepGenerator(rhs, init, 0, 0.1, out);
		// by hand: z_{k+1} = z_k + dt (t_k z_k + i), t_k = k dt
		double[][] z = {{1, 0}, {0, 2}};
		for (int k = 0; k < 3; k++) {
			double t = 0.1 * k;
			for (int c = 0; c < 2; c++) {
				// Real and imaginary parts of z + dt (t z + i) with real t; at k = 0, t is 0, so
				// the first step only adds 0.1 i.
				double re = z[c][0] + 0.1 * (t * z[c][0]);
				double im = z[c][1] + 0.1 * (t * z[c][1] + 1);
				z[c][0] = re;
				z[c][1] = im;
			}
			PuComplex[] r = gen.next();
			for (int c = 0; c < 2; c++) {
				assertEquals(z[c][0], r[c].re, 1e-12);
				assertEquals(z[c][1], r[c].im, 1e-12);
			}
		}
	}

	@Test
	public void secondOrderUsesTheDerivativeRow() {
		PnComplexExplicitEulerStepGenerator gen = new PnComplexExplicitEulerStepGenerator();
		gen.setOrder(2);
		gen.setRHS("-z");
		gen.setTimeIncr(0.5);
		// Row 0 holds z(0) = 1 and row 1 holds z'(0) = i, which makes the problem second order.
		gen.setInitValues(new PuComplex[][] {{new PuComplex(1)}, {new PuComplex(0, 1)}});
		PuComplex[] out = {new PuComplex()};
		gen.setOutBuffer(out);
		gen.init();
		// z'' = -z: z1 = z0 + dt z0' = 1 + 0.5i; z0'' = -1 so z1' = i - 0.5; z2 = z1 + dt z1' = 0.75 + i
		gen.next();
		assertEquals(1, out[0].re, 1e-12);
		assertEquals(0.5, out[0].im, 1e-12);
		gen.next();
		assertEquals(0.75, out[0].re, 1e-12);
		assertEquals(1, out[0].im, 1e-12);
		// reset returns to the initial values
		gen.reset();
		gen.next();
		assertEquals(0.5, out[0].im, 1e-12);
	}

	@Test
	public void constructorTakesTheOrderFromTheInitialValues() {
		PuComplexFunction rhs = new PuComplexFunction(2, 1);
		rhs.setVariables(new String[] {"w", "z"});
		rhs.setExpression("-z");
		PuComplex[] out = {new PuComplex()};
		PuComplex[][] init = {{new PuComplex(1)}, {new PuComplex(0, 1)}};
		// The two rows of init set order 2 without any setOrder call.
		PnComplexExplicitEulerStepGenerator gen = new PnComplexExplicitEulerStepGenerator(rhs, init, 0, 0.5, out);
		// z'' = -z, as in secondOrderUsesTheDerivativeRow
		gen.next();
		gen.next();
		assertEquals(0.75, out[0].re, 1e-12);
		assertEquals(1, out[0].im, 1e-12);
	}
}
