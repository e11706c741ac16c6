package belbeLix.smoothing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import belbeLix.grid.PwPutGridTest;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.geom.PgElementSet;
import jv.vecmath.PdVector;
import jv.viewer.PvDisplay;
import jv.viewer.PvViewer;
import jvx.project.PjWorkshop_Dialog;

import org.junit.After;
import org.junit.Test;

/** The smoothing workshop started as the host's start does it, driven through its panel. */
public class PwCatmullClarkSmoothingTest {

	private PjWorkshop_Dialog m_dialog;

	@After
	public void close() {
		if (m_dialog != null)
			m_dialog.dispose();
	}

	/** 2 by 2 quads on the square [-1,1]², vertex k at (k%3-1, k/3-1); the centre, 4, raised to (cx, 0, 1). */
	private PgElementSet open(double cx) throws Exception {
		PgElementSet geom = new PgElementSet(3);
		geom.setNumVertices(9);
		for (int k = 0; k < 9; k++)
			geom.setVertex(k, k % 3 - 1, k / 3 - 1, 0);
		geom.setVertex(4, cx, 0, 1);
		geom.setNumElements(4);
		for (int i = 0; i < 4; i++) {
			int a = i % 2 + 3 * (i / 2);
			geom.setElement(i, a, a + 1, a + 4, a + 3);
		}
		m_dialog = PvViewer.openWorkshop("belbeLix.smoothing.PwCatmullClarkSmoothing", geom, new PvDisplay());
		return geom;
	}

	private void press(String label) throws Exception {
		EventQueue.invokeAndWait(() -> {
			Button b = PwPutGridTest.find(m_dialog.getPanel(), Button.class, label);
			for (ActionListener l : b.getActionListeners())
				l.actionPerformed(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, label));
		});
	}

	private void tangential() throws Exception {
		EventQueue.invokeAndWait(() -> {
			Checkbox c = PwPutGridTest.find(m_dialog.getPanel(), Checkbox.class, null);
			c.setState(true);
			for (ItemListener l : c.getItemListeners())
				l.itemStateChanged(new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, c, ItemEvent.SELECTED));
		});
	}

	private static void assertVertex(PgElementSet geom, int k, double x, double y, double z) {
		PdVector v = geom.getVertex(k);
		assertEquals(x, v.m_data[0], 1e-12);
		assertEquals(y, v.m_data[1], 1e-12);
		assertEquals(z, v.m_data[2], 1e-12);
	}

	/**
	 * Step: the centre (valence 4) goes to (F + 2R + P)/4, height (1/4 + 1 + 1)/4; a corner of the
	 * border to (A + 6P + B)/8; the middle of a border side stays.
	 */
	@Test
	public void stepMovesVerticesToTheSchemesAverages() throws Exception {
		PgElementSet geom = open(0);
		press("Step");
		assertVertex(geom, 4, 0, 0, 9 / 16.);
		assertVertex(geom, 0, -7 / 8., -7 / 8., 0);
		assertVertex(geom, 1, 0, -1, 0);
	}

	/** Tangential: every vertex moves within its tangent plane; without, the raised centre sinks. */
	@Test
	public void tangentialKeepsMovesInTangentPlanes() throws Exception {
		PgElementSet free = open(.5);
		press("Step");
		assertTrue(free.getVertex(4).m_data[2] < .99);
		close();
		PgElementSet geom = open(.5);
		PgElementSet before = (PgElementSet)geom.clone();
		before.makeVertexNormals();
		tangential();
		press("Step");
		PdVector centre = PdVector.subNew(geom.getVertex(4), before.getVertex(4));
		assertTrue(centre.length() > .1);
		for (int k = 0; k < 9; k++)
			assertEquals(0, PdVector.subNew(geom.getVertex(k), before.getVertex(k)).dot(before.getVertexNormal(k)), 1e-12);
	}

	/** Smooth steps on until Stop, and then nothing moves. */
	@Test
	public void smoothRunsUntilStop() throws Exception {
		PgElementSet geom = open(0);
		press("Smooth");
		long end = System.currentTimeMillis() + 10000;
		while (geom.getVertex(4).m_data[2] > .2 && System.currentTimeMillis() < end)
			Thread.sleep(20);
		press("Stop");
		assertTrue("several steps made", geom.getVertex(4).m_data[2] <= .2);
		assertNotNull(PwPutGridTest.find(m_dialog.getPanel(), Button.class, "Smooth"));
		double z = geom.getVertex(4).m_data[2];
		Thread.sleep(300);
		assertEquals(z, geom.getVertex(4).m_data[2], 0);
	}
}
