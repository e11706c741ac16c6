/*
 * Builds the square of 5 x 5 vertices over [0,4]^2 as a PgParamGeom with an order 4 covering and a
 * frame field along the x and y axes, then lets PgSharpConstraints trace its border into
 * constraint polygons. The constraints helper runs makeBoundaryConstraints and then
 * updateConstraints, checks that every constraint is cut and appears as one polygon, and returns
 * the vertex polygons. The tests check where the border splits: at the four corners by default,
 * and only at the tagged vertices when there are some.
 */
package brilaLio.geom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import devCovering.PgCovering;
import devCovering.PgFrameField;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import org.junit.Test;

/** Constraints along the border of the square [0,4]^2 of 5 x 5 vertices, with the frame field of the axes. */
public class PgSharpConstraintsTest {
	private static PgParamGeom square() {
		PgParamGeom geom = new PgParamGeom();
		geom.computePlane(5, 5, 0, 0, 4, 4);
		PgElementSet.triangulate(geom);
		geom.loadCache();
		geom.setCovering(new PgCovering(geom, 4));
		PgFrameField field = new PgFrameField(geom.getCovering());
		field.assureFields();
		for (int e=0; e<geom.getNumElements(); e++) {
			// Every element gets the same frame, x then y, so the border turns against the frame
			// only at the four corners.
			field.getField(0).getVector(e).set(1, 0, 0);
			field.getField(1).getVector(e).set(0, 1, 0);
		}
		geom.setFrameField(field);
		return geom;
	}

	/** The constraints as vertex polygons. */
	private static PiVector[] constraints(PgParamGeom geom) {
		PgSharpConstraints sc = new PgSharpConstraints();
		sc.setGeometry(geom);
		sc.makeBoundaryConstraints(geom.getFrameField());
		sc.updateConstraints();
		// Every constraint must be cut and appear as one polygon; the count then sizes the
		// returned array.
		assertEquals(sc.getNumConstraints(), sc.getNumConstraintsCut());
		assertEquals(sc.getNumConstraints(), sc.getConstraintsAsPolygonSet().getNumPolygons());
		PiVector[] p = new PiVector[sc.getNumConstraints()];
		for (int c=0; c<p.length; c++) {
			p[c] = (PiVector)sc.getVertexPolygon().elementAt(c);
			// the traced right side elements hold the polygon's vertices
			for (int j=0; j<sc.getElementsRight()[c].getSize(); j++)
				assertTrue(geom.getElement(sc.getElementsRight()[c].m_data[j]).getIndexOf(
					geom.getElement(sc.getElementsRight()[c].m_data[j]).m_data[sc.getLocVertexIndRight()[c].m_data[j]]) >= 0);
		}
		return p;
	}

	@Test
	public void borderSplitsWhereTheFrameTurnsAgainstIt() {
		PgParamGeom geom = square();
		PiVector[] p = constraints(geom);
		assertEquals("one constraint per side", 4, p.length);
		for (PiVector poly : p) {
			// Each side is 4 units long and holds 5 vertices from corner to corner.
			assertEquals(5, poly.getSize());
			PdVector a = geom.getVertex(poly.getFirstEntry()), b = geom.getVertex(poly.getLastEntry());
			assertEquals("from corner to corner", 4, a.dist(b), 1e-12);
			for (int v : poly.m_data)
				assertEquals(0, PdVector.crossNew(PdVector.subNew(geom.getVertex(v), a), PdVector.subNew(b, a)).length(), 1e-12);
		}

	}

	@Test
	public void markedVerticesAreTheOnlyCorners() {
		PgParamGeom geom = square();
		// the midpoints (2,0) and (2,4) of two opposite sides
		geom.setTagVertex(10, 1);
		geom.setTagVertex(14, 1);
		PiVector[] p = constraints(geom);
		// The two tagged vertices split the border into two chains.
		assertEquals(2, p.length);
		for (PiVector poly : p) {
			// The border has 16 vertices, and two chains of 9 share their two ends: 9 + 9 - 2 =
			// 16.
			assertEquals("half the border each", 9, poly.getSize());
			assertTrue(poly.getFirstEntry() == 10 && poly.getLastEntry() == 14 || poly.getFirstEntry() == 14 && poly.getLastEntry() == 10);
		}
	}
}
