/*
 * Tests a project that evaluates a complex polynomial on a closed curve, draws the image curve and
 * reports how often it winds around zero. The helpers set a value and then call update with that
 * element as source, which is how the project learns of panel input. Tests edit the zeros by
 * picking, dragging, tagging and removing them, and check the product expression rebuilt from
 * them. Others cover the curve shapes, integration, filled segments, the preimage covering, the
 * rejection of non-polynomial input, and the static root and formatting routines.
 */
package garleTra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;

import org.junit.Before;
import org.junit.Test;

import jv.number.PuComplex;
import jv.project.PvPickEvent;
import jv.vecmath.PdVector;

public class PjFundamentalsatzTest {
	private PjFundamentalsatz m_p;

	@Before
	public void setUp() { m_p = new PjFundamentalsatz(); }

	/** Types the expression and presses Enter, as the panel does. */
	private void type(String expr) {
		m_p.m_function.setExpression(expr);
		m_p.update(m_p.m_function);
	}
	private void setRadius(double r) {
		m_p.m_radius.setValue(r);
		m_p.update(m_p.m_radius);
	}
	private int winding() { return m_p.m_WindingNumber.getValue(); }
	private static PuComplex c(PdVector v) { return new PuComplex(v.m_data[0], v.m_data[1]); }

	@Test
	public void windingNumberOfTheImageOfACircleCountsTheZerosInside() {
		// The zeros of z^3 - 1 lie on |z| = 1, so radius 2 encloses all three and radius 0.5 none;
		// the zero list holds three points either way.
		type("z^3 - 1");
		setRadius(2);
		assertEquals(3, winding());
		setRadius(0.5);
		assertEquals(0, winding());
		assertEquals(3, m_p.m_polyZerosPS.getNumVertices());
	}

	@Test
	public void squareAndNgonFollowTheirOwnInside() {
		// one zero inside the square only, one inside circle and square but outside the pentagon
		type("(z-(0.9+0.9*i))*(z-(0.7281+0.529*i))");
		assertEquals(1, winding());
		m_p.setShape(PjFundamentalsatz.SHAPE_SQUARE);
		assertEquals(2, winding());
		m_p.setShape(PjFundamentalsatz.SHAPE_NGON);
		assertEquals(0, winding());
		m_p.m_numOfNgonCorners.setValue(12);
		m_p.update(m_p.m_numOfNgonCorners);
		assertEquals(1, winding());
		// The image curve is expected to be the pointwise image: vertex 7 of the 12-gon maps to
		// vertex 7 of the image.
		PdVector z = m_p.m_curve.getVertex(7), w = m_p.m_imageCurve.getVertex(7);
		assertEquals(0, PuComplex.sub(m_p.m_function.eval(c(z)), c(w)).abs(), 1e-9);
	}

	@Test
	public void addingAndMovingZerosRebuildsThePolynomial() {
		type("z^2");
		// A pick in the domain adds a zero at the picked point and rewrites the function as a
		// product; the winding number of 3 counts the double zero at 0 plus the new one.
		m_p.pickDisplay(new PvPickEvent(m_p.getDispDomain(), new PdVector(0.25, -0.5, 0), null, null, null));
		assertEquals("z^2*(z-(0.25-0.5*i))", m_p.m_function.getExpression());
		assertEquals(3, winding());
		// Dragging zero 1, one copy of the double zero, to -3 turns z^2 into z*(z+3); since -3
		// lies outside the curve, the winding drops to 2.
		m_p.dragVertex(m_p.m_polyZerosPS, 1, new PdVector(-3, 0));
		assertEquals("z*(z+3)*(z-(0.25-0.5*i))", m_p.m_function.getExpression());
		assertEquals(2, winding());
		// a moved zero of 2*z keeps the leading coefficient
		type("2*z");
		// The zero moves from 0 to 1.5i but the factor 2 stays in front; the new zero lies outside
		// the curve, so the winding number is 0.
		m_p.dragVertex(m_p.m_polyZerosPS, 0, new PdVector(0, 1.5));
		assertEquals("2*(z-1.5*i)", m_p.m_function.getExpression());
		assertEquals(0, winding());
	}

	@Test
	public void removedZerosLeaveTheirFactorsAndDisabledZerosStayFixed() {
		type("(z-0.5)*(z+0.5)*(z-i)");
		// marking a zero keeps the expression as typed
		m_p.m_polyZerosPS.setTagVertex(0, 1);
		m_p.m_polyZerosPS.update(m_p.m_polyZerosPS);
		assertEquals("(z-0.5)*(z+0.5)*(z-i)", m_p.m_function.getExpression());
		m_p.m_polyZerosPS.setTagVertex(0, 2);
		m_p.m_polyZerosPS.removeMarkedVertices();
		m_p.m_polyZerosPS.update(m_p.m_polyZerosPS);
		assertEquals(2, m_p.m_coef.length - 1);
		// With zeros disabled, a pick must leave the expression unchanged, and no zero points are
		// shown.
		m_p.m_enableZeros.setState(false);
		m_p.update(m_p.m_enableZeros);
		String expr = m_p.m_function.getExpression();
		m_p.pickDisplay(new PvPickEvent(m_p.getDispDomain(), new PdVector(0, 0, 0), null, null, null));
		assertEquals(expr, m_p.m_function.getExpression());
		assertEquals(0, m_p.m_polyZerosPS.getNumVertices());
	}

	@Test
	public void randomPolynomialIsTheAntiderivativeOfTheRandomProduct() {
		String product = PuPolygonUtil.generateRandomPolynomialString(5, 9);
		m_p.m_function.setExpression(product);
		PuComplex z0 = new PuComplex(0.3, -0.2), dp = m_p.m_function.eval(z0);
		// integrate() returns an expression whose degree is 10, so the random product it
		// integrates has degree 9.
		type(m_p.integrate());
		assertEquals(10, m_p.m_coef.length - 1);
		assertEquals(10, m_p.m_polyZerosPS.getNumVertices());
		double h = 1e-5;
		// Central difference (p(z0+h) - p(z0-h)) / 2h with h = 1e-5, compared with the product's
		// value at z0 to a relative tolerance of 1e-2.
		PuComplex diff = PuComplex.sub(m_p.m_function.eval(PuComplex.add(z0, h)), m_p.m_function.eval(PuComplex.add(z0, -h))).mult(0.5 / h);
		assertEquals(0, PuComplex.sub(diff, dp).abs(), 1e-2 * (1 + dp.abs()));
	}

	@Test
	public void filledSegmentsAndTheirImagesTakeTheSegmentColour() {
		type("z^2+1");
		m_p.m_showFilledSegments.setState(true);
		m_p.update(m_p.m_showFilledSegments);
		assertTrue(m_p.m_imageSegments.isVisible());
		assertEquals(m_p.m_segments.getNumElements(), m_p.m_imageSegments.getNumElements());
		// The middle vertex of the segments must map through the function onto the same-numbered
		// image vertex.
		int v = m_p.m_segments.getNumVertices() / 2;
		assertEquals(0, PuComplex.sub(m_p.m_function.eval(c(m_p.m_segments.getVertex(v))), c(m_p.m_imageSegments.getVertex(v))).abs(), 1e-9);
		m_p.m_segmentColor.setColor(Color.green);
		m_p.update(m_p.m_segmentColor);
		// After the colour change, image element 0 takes the new colour, while the last element
		// keeps a different one.
		assertEquals(Color.green, m_p.m_imageSegments.getElementColor(0));
		assertTrue(!Color.green.equals(m_p.m_imageSegments.getElementColor(m_p.m_segments.getNumElements() - 1)));
	}

	@Test
	public void coveringHoldsAllSolutionsOfPOnTheImageCurve() {
		type("z^3-z");
		m_p.m_showCovering.setState(true);
		m_p.update(m_p.m_showCovering);
		// A cubic gives three preimage polygons; vertex j of each must map onto vertex j of the
		// image curve, sampled at every 17th vertex.
		assertEquals(3, m_p.m_covering.getNumPolygons());
		int n = m_p.m_imageCurve.getNumVertices();
		for (int k = 0; k < 3; k++)
			for (int j = 0; j < n; j += 17) {
				PuComplex z = c(m_p.m_covering.getVertex(m_p.m_covering.getPolygon(k).m_data[j]));
				assertEquals(0, PuComplex.sub(m_p.m_function.eval(z), c(m_p.m_imageCurve.getVertex(j))).abs(), 1e-8);
			}
	}

	@Test
	public void anExpressionThatIsNoPolynomialLeavesTheLastOneInForce() {
		type("z^3-1");
		setRadius(2);
		// A syntax error, a non-polynomial function and a pole are each refused, and the
		// expression, winding number and zeros of z^3-1 remain in force.
		for (String bad : new String[] {"z^3 +* 2", "exp(z)", "1/z"}) {
			type(bad);
			assertEquals("z^3-1", m_p.m_function.getExpression());
			assertEquals(3, winding());
			assertEquals(3, m_p.m_polyZerosPS.getNumVertices());
		}
		// a constant has no zeros and winds about 0 no time
		type("5");
		assertEquals(0, winding());
	}

	@Test
	public void zerosAtZeroAreExactAndEqualFactorsArePowers() {
		// Coefficients are lowest first: z^4 - 4z^2 = z^2(z^2 - 4), so the roots are 0, 0 and ±2,
		// and the two zeros at 0 must come out exactly.
		PuComplex[] z = PjFundamentalsatz.roots(new PuComplex[] {new PuComplex(), new PuComplex(), new PuComplex(-4), new PuComplex(0), new PuComplex(1)});
		assertEquals(4, z.length);
		assertEquals(0, z[0].abs(), 0);
		assertEquals(0, z[1].abs(), 0);
		assertEquals(2, Math.abs(z[2].re), 1e-12);
		// The leading coefficient comes first, and repeated roots merge into a power in order of
		// first appearance: 1 twice gives (z-1)^2, -2 gives (z+2), 0 gives z, and 0.5 - i gives
		// (z-(0.5-i)).
		assertEquals("-3*(z-1)^2*(z+2)*z*(z-(0.5-i))", PjFundamentalsatz.toProduct(new PuComplex(-3),
			new PuComplex[] {new PuComplex(1), new PuComplex(-2), new PuComplex(1), new PuComplex(), new PuComplex(0.5, -1)}));
		// The coefficients 0.5i, -1 and 1+2i are given lowest first but written highest degree
		// first.
		assertEquals("(1+2*i)*z^2-z+0.5*i", PjFundamentalsatz.toExpression(new PuComplex[] {new PuComplex(0, 0.5), new PuComplex(-1), new PuComplex(1, 2)}));
	}
}
