package devProjection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import jv.geom.PgElementSet;
import jv.geom.PgPolygon;
import jv.vecmath.PdBary;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import org.junit.Test;

/** Projection onto and walks on a surface folded at x = 0: the floor z = 0 for x < 0, the wall x = 0 above. */
public class PgIntrinsicPolygonTest {
	private static PgElementSet fold() {
		PgElementSet g = new PgElementSet(3);
		g.setNumVertices(6);
		double[][] v = {{-1, 0, 0}, {-1, 1, 0}, {0, 0, 0}, {0, 1, 0}, {0, 0, 1}, {0, 1, 1}};
		for (int i=0; i<6; i++)
			g.setVertex(i, v[i][0], v[i][1], v[i][2]);
		g.setNumElements(4);
		g.setElement(0, 0, 2, 3);
		g.setElement(1, 0, 3, 1);
		g.setElement(2, 2, 4, 5);
		g.setElement(3, 2, 5, 3);
		return g;
	}

	private static PgIntrinsicPolygon at(PgElementSet g, double x, double y, double z) {
		PgPolygon p = new PgPolygon(3);
		p.setNumVertices(1);
		p.setVertex(0, x, y, z);
		PgIntrinsicPolygon poly = new PgIntrinsicPolygon(g);
		new PnProjection().projectPolygonOntoElementSet(g, p, null, false, poly);
		return poly;
	}

	private static void assertVertex(PgIntrinsicPolygon poly, double x, double y, double z) {
		assertEquals(0, poly.getVertex(0).dist(new PdVector(x, y, z)), 1e-9);
	}

	@Test
	public void aVertexWalksOverTheFoldKeepingItsWayAndItsAngleToTheEdge() {
		PgElementSet g = fold();
		PgIntrinsicPolygon poly = at(g, -0.5, 0.4, 0);
		// 0.625 of the way to the fold, the rest (0.3, 0.075) turned up the wall
		assertTrue(poly.moveVertex(0, new PdVector(0.8, 0.2, 0)));
		assertVertex(poly, 0, 0.6, 0.3);
		assertTrue(poly.getBary(0).getElementInd() >= 2);
		// and back again, the part against the floor's normal left out
		assertTrue(poly.moveVertex(0, new PdVector(-0.5, -0.2, -0.8)));
		assertVertex(poly, -0.5, 0.4, 0);
		// a walk over the border stops on it
		assertFalse(poly.moveVertex(0, new PdVector(-1, 0, 0)));
		assertVertex(poly, -1, 0.4, 0);
	}

	@Test
	public void pointsGoToTheNearestPointOfTheSurface() {
		PgElementSet g = fold();
		PnProjection proj = new PnProjection();
		PdBary b = new PdBary(3);
		// over the floor, in front of the wall, beyond a side and beyond a corner
		double[][] p = {{-0.7, 0.2, 0.5}, {0.5, 0.7, 0.6}, {-0.5, 1.5, 0.2}, {0.3, -0.4, 1.6}};
		double[][] q = {{-0.7, 0.2, 0}, {0, 0.7, 0.6}, {-0.5, 1, 0}, {0, 0, 1}};
		for (int i=0; i<p.length; i++) {
			double d = proj.projectPointOntoElementSet(g, new PdVector(p[i]), b);
			PdVector x = new PdVector(3);
			int[] t = g.getElement(b.getElementInd()).m_data;
			for (int k=0; k<3; k++)
				x.add(b.m_data[k], g.getVertex(t[k]));
			assertEquals(0, x.dist(new PdVector(q[i])), 1e-9);
			assertEquals(new PdVector(p[i]).dist(x), d, 1e-9);
		}
		// a divided polygon: no piece longer than the mean side of the elements, the ends kept
		PgPolygon poly = new PgPolygon(3);
		poly.setNumVertices(2);
		poly.setVertex(0, -0.9, 0.5, 0);
		poly.setVertex(1, 0, 0.5, 0.9);
		PgIntrinsicPolygon out = new PgIntrinsicPolygon(g);
		PiVector elements = new PiVector();
		proj.projectPolygonOntoElementSet(g, poly, elements, true, out);
		assertEquals(out.getNumVertices(), elements.getSize());
		assertEquals(3, out.getNumVertices());
		assertVertex(out, -0.9, 0.5, 0);
		assertEquals(0, out.getVertex(2).dist(new PdVector(0, 0.5, 0.9)), 1e-9);
		assertEquals(out.getBary(2).getElementInd(), elements.m_data[2]);
	}
}
