/*
 * Tests the polygon frame flow project on its shipped mesh through the same paths a user takes:
 * setUp builds the project with a display and fetches the workshop and its info panel. press calls
 * a panel's actionPerformed directly, with a given source, so no AWT event queue is needed. The
 * tests then step, minimize, resample and import through these panels and check the results. They
 * share the helpers assertOnSurface, vertices and spread: the curve must stay on the mesh, and a
 * clone of the vertices is taken as a snapshot before each change. Minimize runs in the workshop's
 * own thread, so those tests poll the progress bar with a time limit before they assert.
 */
package zalneZo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import devProjection.PgIntrinsicPolygon;

import jv.project.PgGeometryIf;
import jv.vecmath.PdBary;
import jv.vecmath.PdVector;
import jv.viewer.PvDisplay;

import org.junit.Before;
import org.junit.Test;

/** The jobs of the polygon frame flow on the shipped pretzel, through the project and its panels. */
public class PjPolygonFrameFlowTest {
	private PjPolygonFrameFlow m_project;
	private PwPolygonFrameFlow m_ws;
	private PwPolygonFrameFlow_IP m_ip;
	private PvDisplay m_display;

	@Before
	public void setUp() {
		m_project = new PjPolygonFrameFlow();
		m_display = new PvDisplay();
		m_project.setDisplay(m_display);
		m_project.getInfoPanel();
		m_ws = m_project.m_pwPolygonFrameFlow;
		m_ip = (PwPolygonFrameFlow_IP)m_ws.getInfoPanel();
	}

	private PgIntrinsicPolygon curve() {
		return m_ws.m_polies[0];
	}

	/**
	 * The listener tells the buttons apart by the event's source, so the source passed here
	 * selects the action; the command string is left empty.
	 */
	private static void press(ActionListener l, Object source) {
		l.actionPerformed(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, ""));
	}

	/** Each vertex is the point of its barycentric coordinates, which lie in [0,1], in the polygon's surface. */
	static void assertOnSurface(PgIntrinsicPolygon poly) {
		for (int i=0; i<poly.getNumVertices(); i++) {
			PdBary b = poly.getBary(i);
			int[] t = poly.getElementSet().getElement(b.getElementInd()).m_data;
			PdVector p = new PdVector(3);
			for (int k=0; k<3; k++) {
				assertTrue(b.m_data[k] >= 0 && b.m_data[k] <= 1);
				p.add(b.m_data[k], poly.getElementSet().getVertex(t[k]));
			}
			assertEquals(0, p.dist(poly.getVertex(i)), 1e-9);
		}
	}

	/**
	 * Clones each vertex because getVertex returns the polygon's own vector, which later steps
	 * change in place; without the clone the snapshot would follow the curve.
	 */
	private PdVector[] vertices() {
		PdVector[] v = new PdVector[curve().getNumVertices()];
		for (int i=0; i<v.length; i++)
			v[i] = (PdVector)curve().getVertex(i).clone();
		return v;
	}

	/**
	 * Returns the ratio of the longest to the shortest edge, which is 1 for evenly spaced
	 * vertices. With fewer than two vertices the loop does not run and the result is 0/MAX_VALUE =
	 * 0.
	 */
	private static double spread(PgIntrinsicPolygon p) {
		double min = Double.MAX_VALUE, max = 0;
		for (int i=0; i+1<p.getNumVertices(); i++) {
			double d = p.getVertex(i).dist(p.getVertex(i+1));
			min = Math.min(min, d);
			max = Math.max(max, d);
		}
		return max/min;
	}

	@Test
	public void thePretzelShowsWithTheTestPolygonProjectedOntoIt() {
		assertEquals(480, m_project.m_geom.getNumElements());
		java.util.List<PgGeometryIf> shown = java.util.Arrays.asList(m_display.getGeometries());
		assertTrue(shown.contains(m_project.m_geom));
		assertTrue(shown.contains(curve()));
		assertSame(m_project.m_geom, curve().getElementSet());
		// the edge of the test polygon is divided along the surface
		assertTrue(curve().getNumVertices() > 2);
		assertOnSurface(curve());
		// the end points are the points of the surface nearest to those of the test polygon
		PdVector[] ends = {new PdVector(0.1, 0.1, 0.0), new PdVector(1.0, 0.0, 0.0)};
		PdVector[] got = {curve().getVertex(0), curve().getVertex(curve().getNumVertices()-1)};
		// A point of the surface nearest to the target is at least as close as every mesh vertex,
		// so each end is compared with all vertices, with a slack of 1e-12.
		for (int k=0; k<2; k++)
			for (int v=0; v<m_project.m_geom.getNumVertices(); v++)
				assertTrue(got[k].dist(ends[k]) <= m_project.m_geom.getVertex(v).dist(ends[k]) + 1e-12);
	}

	@Test
	public void stepMovesThePolygonOnTheSurfaceAndHoldsItsEndsWhenAsked() {
		m_ws.m_holdEndPoints.setState(true);
		PdVector[] before = vertices();
		press(m_ip, m_ip.m_stepButton);
		PdVector[] after = vertices();
		// With the ends held they must not move at all, so the tolerance is 0.
		assertEquals(0, before[0].dist(after[0]), 0);
		assertEquals(0, before[before.length-1].dist(after[after.length-1]), 0);
		double moved = 0;
		for (int i=1; i+1<before.length; i++)
			moved = Math.max(moved, before[i].dist(after[i]));
		assertTrue(moved > 1e-3);
		assertOnSurface(curve());
		// a step through space goes back onto the surface
		m_ws.m_constrainGradient.setState(false);
		m_ws.m_holdEndPoints.setState(false);
		press(m_ip, m_ip.m_stepButton);
		// With the ends free, the first vertex must now move by more than 1e-3.
		assertTrue(vertices()[0].dist(after[0]) > 1e-3);
		assertOnSurface(curve());
	}

	@Test
	public void minimizeRunsTheStepsWithProgressAndResampleEvensTheVertices() throws Exception {
		// The value of this first step is kept as the scale against which the settled polygon is
		// judged below.
		double firstMove = m_ws.step(false, false);
		m_ip.m_numStepsField.setText("50");
		press(m_ip, m_ip.m_minimizeButton);
		// Minimize runs in the workshop's thread, so the test waits up to 500 x 10 ms for the bar
		// to reach the 50 steps typed in.
		for (int i=0; i<500 && m_ws.m_progressBar.getValue() < 50; i++)
			Thread.sleep(10);
		// The bar is read under the workshop's lock so that its value and maximum are taken
		// together.
		synchronized (m_ws) {
			assertEquals(50, m_ws.m_progressBar.getValue());
			assertEquals(50, m_ws.m_progressBar.getMaximum());
		}
		// the polygon settles
		assertTrue(m_ws.step(false, false) < firstMove/10);
		double spread = spread(curve());
		PdVector[] before = vertices();
		press(m_ip, m_ip.m_resampleButton);
		assertTrue(spread(curve()) < spread && spread(curve()) < 1.3);
		// The resampled curve is indexed with the old last index, so both end tests also require
		// resampling to keep the number of vertices.
		assertEquals(0, before[0].dist(curve().getVertex(0)), 1e-12);
		assertEquals(0, before[before.length-1].dist(curve().getVertex(before.length-1)), 1e-12);
		assertOnSurface(curve());
	}

	@Test
	public void minimizeShowsTheNumberOfStepsJustTyped() throws Exception {
		// the workshop's thread reads the number for the bar as soon as it runs
		for (int k=0; k<40; k++) {
			// n alternates between 2 and 3, so each run asks for a different count than the one
			// before. A bar maximum left over from the earlier run would differ from n and fail
			// the assertion.
			int n = 2 + k%2;
			m_ip.m_numStepsField.setText(String.valueOf(n));
			press(m_ip, m_ip.m_minimizeButton);
			// Waits up to 200 x 5 ms until the bar has reached n and its maximum is n.
			for (int i=0; i<200 && (m_ws.m_progressBar.getValue() < n || m_ws.m_progressBar.getMaximum() != n); i++)
				Thread.sleep(5);
			assertEquals(n, m_ws.m_progressBar.getMaximum());
		}
	}

	@Test
	public void importingAMeshRebuildsTheFrameFieldForIt() {
		// The file field is the first TextField found in the import panel.
		TextField file = find(m_project.m_import.getInfoPanel());
		file.setText("models/byu/Brezel_1920.byu");
		// The text field is the event's source, as when Enter is pressed in it.
		press((ActionListener)m_project.m_import.getInfoPanel(), file);
		assertEquals(1920, m_project.m_geom.getNumElements());
		assertSame(m_project.m_geom, m_ws.m_frameField.getGeometry());
		// The rebuilt frame field holds one vector per element of the new mesh, 1920.
		assertEquals(1920, m_ws.m_frameField.getField(0).getNumVectors());
		assertTrue(java.util.Arrays.asList(m_display.getGeometries()).contains(m_project.m_geom));
		// the polygon lies on the new mesh and flows on it
		assertSame(m_project.m_geom, curve().getElementSet());
		assertOnSurface(curve());
		// A step on the imported mesh must still move the polygon.
		assertTrue(m_ws.step(true, false) > 0);
		assertOnSurface(curve());
	}

	/**
	 * Searches depth first in component order and returns the first TextField met, or null if the
	 * tree has none.
	 */
	private static TextField find(Container panel) {
		for (Component c : panel.getComponents()) {
			if (c instanceof TextField)
				return (TextField)c;
			TextField f = c instanceof Container ? find((Container)c) : null;
			if (f != null)
				return f;
		}
		return null;
	}
}
