/*
 * Runs the polygon frame flow on the flat square [-1, 1]^2, 21 x 21 vertices and fan-triangulated,
 * where the frame field is built from two element-based fields. Field k has component k set to 1,
 * so the frame is the x and y axes on every element. setUp wires plane, frame field and a
 * smooth-flow variation into the workshop. polygon projects a polygon from the xy-plane onto the
 * plane and hands it to the workshop, so each test first builds its curve and then sets weights,
 * step size and end handling before stepping.
 */
package zalneZo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import devCovering.PnFrameField;

import devProjection.PgIntrinsicPolygon;
import devProjection.PnProjection;

import jv.geom.PgElementSet;
import jv.geom.PgPolygon;
import jv.geom.PgVectorField;
import jv.vecmath.PdVector;

import org.junit.Before;
import org.junit.Test;

/** The flow on a plane whose frame field is the x and y axes everywhere. */
public class PwPolygonFrameFlowTest {
	private PgElementSet m_plane;
	private PwPolygonFrameFlow m_ws;

	@Before
	public void setUp() {
		m_plane = new PgElementSet(3);
		m_plane.computePlane(21, 21, -1, -1, 1, 1);
		PgElementSet.triangulate(m_plane);
		PgVectorField[] f = new PgVectorField[2];
		for (int k=0; k<2; k++) {
			f[k] = new PgVectorField(3, PgVectorField.ELEMENT_BASED);
			f[k].setGeometry(m_plane);
			// Only component k is set, so f[0] points along x and f[1] along y on each element.
			for (PdVector v : f[k].getVectors())
				v.m_data[k] = 1;
		}
		m_ws = new PwPolygonFrameFlow("flow");
		m_ws.setGeometry(m_plane);
		m_ws.setFrameField(PnFrameField.makeFrameFieldFromVectorFields(m_plane, f[0], f[1], 4));
		PnPolygonSmoothFlow flow = new PnPolygonSmoothFlow();
		flow.setGeometry(m_plane);
		m_ws.setVariation(flow);
	}

	private PgIntrinsicPolygon polygon(double[][] corners) {
		PgPolygon p = new PgPolygon(3);
		p.setNumVertices(corners.length);
		for (int i=0; i<corners.length; i++)
			p.setVertex(i, corners[i][0], corners[i][1], 0);
		PgIntrinsicPolygon curve = new PgIntrinsicPolygon(m_plane);
		// The planar corners are projected onto the triangulated plane, and the intrinsic polygon
		// that results is what the workshop moves.
		new PnProjection().projectPolygonOntoElementSet(m_plane, p, null, true, curve);
		m_ws.setPolygon(curve, true);
		return curve;
	}

	@Test
	public void withAlignWeightZeroAFreePolygonTurnsTowardsTheFrame() {
		// The segment has slope 0.29/0.5 = 0.58, so it starts far from both frame directions.
		PgIntrinsicPolygon p = polygon(new double[][] {{-0.5, -0.29}, {0.5, 0.29}});
		m_ws.m_alignGeod.setValue(0);
		m_ws.m_endGeod.setValue(0);
		// the aligning flow does not scale with the edges: steps much shorter than an edge
		m_ws.m_stepSize.setValue(0.02);
		for (int i=0; i<300; i++)
			m_ws.step(false, false);
		for (int i=0; i+1<p.getNumVertices(); i++) {
			PdVector e = PdVector.subNew(p.getVertex(i+1), p.getVertex(i));
			// Each edge's y part must be under 5 % of its length, so every edge ends almost
			// parallel to the x axis.
			assertTrue(Math.abs(e.m_data[1]) < 0.05*e.length());
		}
		// the ends went across the frame, and the polygon turned about its middle
		assertEquals(-0.5, p.getVertex(0).m_data[0], 1e-9);
		assertEquals(0.5, p.getVertex(p.getNumVertices()-1).m_data[0], 1e-9);
		// y of the first end plus y of the last is 0, so the ends are symmetric about the origin,
		// the segment's middle.
		assertEquals(0, p.getVertex(0).m_data[1] + p.getVertex(p.getNumVertices()-1).m_data[1], 1e-6);
	}

	@Test
	public void withAlignWeightOneABentPolygonStraightensBetweenItsHeldEnds() {
		// The middle corner starts 0.4 above the line joining the ends at y = 0.
		PgIntrinsicPolygon p = polygon(new double[][] {{-0.5, 0}, {0, 0.4}, {0.5, 0}});
		m_ws.m_alignGeod.setValue(1);
		m_ws.m_holdEndPoints.setState(true);
		m_ws.m_stepSize.setValue(0.4);
		PdVector first = (PdVector)p.getVertex(0).clone(), last = (PdVector)p.getVertex(p.getNumVertices()-1).clone();
		m_ws.setNumSteps(200);
		// run is called directly, so the 200 steps finish on this thread before the assertions.
		m_ws.run();
		for (int i=0; i<p.getNumVertices(); i++)
			assertEquals(0, p.getVertex(i).m_data[1], 0.01);
		assertEquals(0, first.dist(p.getVertex(0)), 0);
		assertEquals(0, last.dist(p.getVertex(p.getNumVertices()-1)), 0);
	}
}
