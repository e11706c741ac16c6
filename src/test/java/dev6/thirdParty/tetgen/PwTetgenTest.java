/*
 * Tests the tetrahedralize job end to end. A refined solid is added to a viewer project, its menu
 * opens a workshop dialog, and the dialog's panel is then driven by synthetic button events. After
 * each run the test collects the single tetra set among the display's geometries. It checks that
 * the summed tetrahedron volume equals the solid's 4/3, first with no volume bound and then with a
 * bound of 0.005. A further check expects a marker vector of the wrong length to yield null.
 */
package dev6.thirdParty.tetgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;

import org.junit.After;
import org.junit.Test;

import jv.geom.PgElementSet;
import jv.geom.PgTetraSet;
import jv.project.PgGeometryIf;
import jv.project.PgGeometry_Menu;
import jv.project.PjProject;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.viewer.PvDisplay;
import jv.viewer.PvViewer;
import jvx.geom.PwPlatonic;
import jvx.geom.PwRefineElementSet;
import jvx.project.PjWorkshop_Dialog;

/** The Tetrahedralize job: the Develop6 menu of a closed mesh fills it with tetrahedra. */
public class PwTetgenTest {
	private PjWorkshop_Dialog m_dialog;

	@After
	public void close() { if (m_dialog != null) m_dialog.dispose(); }

	/**
	 * Depth-first search in component order that returns the first Button found; a nested
	 * container is searched once to test for a hit and again to return it.
	 */
	private static Button find(Container c) {
		for (Component k : c.getComponents()) {
			if (k instanceof Button) return (Button)k;
			if (k instanceof Container && find((Container)k) != null) return find((Container)k);
		}
		return null;
	}

	/**
	 * The assertion inside the loop fails if a second tetra set is shown, so a repeated run must
	 * replace its earlier result rather than add to it.
	 */
	private static PgTetraSet tets(PvViewer viewer) {
		PgTetraSet found = null;
		for (PgGeometryIf g : ((PvDisplay)viewer.getDisplay()).getGeometries())
			if (g instanceof PgTetraSet) { assertNull("one result only", found); found = (PgTetraSet)g; }
		return found;
	}

	private static double volume(PgTetraSet t) {
		double vol = 0;
		for (PiVector tet : t.getTetras()) {
			PdVector p = t.getVertex(tet.m_data[0]);
			PdVector a = PdVector.subNew(t.getVertex(tet.m_data[1]), p), b = PdVector.subNew(t.getVertex(tet.m_data[2]), p), c = PdVector.subNew(t.getVertex(tet.m_data[3]), p);
			// The triple product of the three edge vectors from the first corner is six times the
			// signed volume; abs makes element orientation irrelevant, e.g. corners
			// (0,0,0),(1,0,0),(0,1,0),(0,0,1) give 1/6.
			vol += Math.abs(PdVector.crossNew(a, b).dot(c)) / 6;
		}
		return vol;
	}

	@Test
	public void menuFillsAClosedMeshAndTheVolumeBoundRefines() {
		assertTrue(PnTetgen.isLibraryLoaded());
		PgElementSet octahedron = PwPlatonic.getSolid(2);
		PwRefineElementSet.quadrisection(octahedron, 0);
		PvViewer.addMenuPackage("dev6.geom");
		PvViewer viewer = new PvViewer(null, null);
		PjProject project = new PjProject("Models");
		viewer.addProject(project);
		viewer.selectProject(project);
		project.addGeometry(octahedron);
		PgGeometry_Menu menu = viewer.newMenu(octahedron);
		assertTrue(menu.applyMethod("Tetrahedralize Enclosed Volume..."));
		// The last visible workshop dialog wins; it is kept in the field so the @After method
		// disposes of it even when an assertion fails.
		for (Window w : Window.getWindows()) if (w instanceof PjWorkshop_Dialog && w.isVisible()) m_dialog = (PjWorkshop_Dialog)w;
		PwTetgen_IP ip = (PwTetgen_IP)m_dialog.getPanel();
		Button tetrahedralize = find(ip);
		assertEquals("tetrahedralize", tetrahedralize.getLabel());

		// no bound on the volume of the tetrahedra
		ip.m_pwTetgen.m_minVolume.setValue(0);
		ip.actionPerformed(new ActionEvent(tetrahedralize, ActionEvent.ACTION_PERFORMED, "tetrahedralize"));
		PgTetraSet coarse = tets(viewer);
		assertFalse(octahedron.isVisible());
		assertEquals(4. / 3, volume(coarse), 1e-9);

		// a smaller bound on the volume gives more and smaller tetrahedra, in place of the others
		ip.m_pwTetgen.m_minVolume.setValue(0.005);
		ip.actionPerformed(new ActionEvent(tetrahedralize, ActionEvent.ACTION_PERFORMED, "tetrahedralize"));
		PgTetraSet fine = tets(viewer);
		// 4/3 / 0.005 is about 266.7, the most tets that fit if each one kept the full bound, so
		// the two runs must fall on opposite sides of it.
		assertTrue(coarse.getNumTetras() < 4. / 3 / 0.005);
		assertTrue(fine.getNumTetras() > 4. / 3 / 0.005);
		assertEquals(4. / 3, volume(fine), 1e-9);
	}

	@Test
	public void markersOfTheWrongSizeGiveNoTets() {
		// A marker vector of length 1 does not match the solid, so no tetrahedralization is
		// returned.
		assertNull(new PnTetgen().tetrahedralize(PwPlatonic.getSolid(2), null, new PiVector(1), null));
	}
}
