/*
 * Checks the two winding-number routines of PuPolygonUtil on closed polygons whose turns about the
 * origin are known: a regular polygon, a circle traced twice, a clockwise circle and a circle that
 * does not enclose the origin. The circle helper builds the test polygons, and the second test
 * puts a vertex exactly on the positive real axis to check that it is counted only once.
 */
package garleTra;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import jv.geom.PgPolygon;
import jv.vecmath.PdVector;

public class PuPolygonUtilTest {

	/** A closed polygon going turns times around (cx, cy) with radius r, counterclockwise for turns > 0. */
	private static PgPolygon circle(double cx, double cy, double r, int turns, int n) {
		PgPolygon p = new PgPolygon(2);
		p.setNumVertices(n);
		for (int k = 0; k < n; k++) {
			// The angle goes turns full turns over the n vertices, so turns = 2 with n = 37 winds
			// twice and a negative turns runs clockwise.
			double a = 2 * Math.PI * turns * k / n;
			p.setVertex(k, new PdVector(cx + r * Math.cos(a), cy + r * Math.sin(a)));
		}
		p.setClosed(true);
		return p;
	}

	@Test
	public void windingNumberAboutTheOrigin() {
		PdVector o = new PdVector(0, 0);
		PgPolygon ngon = new PgPolygon(3);
		PuPolygonUtil.computeRegularNgon(ngon, 5, 4, 2.0);
		assertEquals(1, PuPolygonUtil.computeWindingNumberAlciatore(ngon, o));
		assertEquals(1, PuPolygonUtil.computeWindingNumber(ngon, o));
		assertEquals(2, PuPolygonUtil.computeWindingNumberAlciatore(circle(0.1, -0.2, 1, 2, 37), o));
		assertEquals(-1, PuPolygonUtil.computeWindingNumberAlciatore(circle(0, 0, 1, -1, 20), o));
		assertEquals(-1, PuPolygonUtil.computeWindingNumber(circle(0, 0, 1, -1, 20), o));
		// A radius-1 circle centred at (3, 0) leaves the origin outside, so the winding number is
		// 0.
		assertEquals(0, PuPolygonUtil.computeWindingNumberAlciatore(circle(3, 0, 1, 1, 20), o));
	}

	@Test
	public void vertexOnTheHalfLineCountsOnce() {
		// the first vertex (1, 0) lies on the positive real axis
		assertEquals(1, PuPolygonUtil.computeWindingNumberAlciatore(circle(0, 0, 1, 1, 8), new PdVector(0, 0)));
	}
}
