package dev.numeric;

import static org.junit.Assert.assertArrayEquals;

import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;

import org.junit.Test;

public class PnGaussMethodTest {
	/** x0 + x1 = 2 and x1 - x2 = 1, the second row repeated twice: the free x2 is kept. */
	@Test
	public void solvesForThePivotsAndKeepsTheFreeVariables() {
		PdMatrix a = new PdMatrix(3, 3);
		a.set(new double[][] {{1, 1, 0}, {0, 1, -1}, {0, 2, -2}});
		PnGaussMethod gauss = new PnGaussMethod();
		gauss.makeTriangular(a, new PdVector(2, 1, 2));
		PdVector x = new PdVector(5, 5, 3);
		gauss.solveForVector(x);
		assertArrayEquals(new double[] {-2, 4, 3}, x.m_data, 1e-12);
	}
}
