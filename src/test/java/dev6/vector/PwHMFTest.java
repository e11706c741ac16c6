/*
 * Checks the decomposition of an element-based vector field, both through the geometry menu and by
 * calling the decomposition routines directly. The helpers build a perturbed planar grid,
 * optionally with a hole, and a seeded random field that lies in the plane. A third helper gives
 * the area-weighted inner product, against which orthogonality and vanishing parts are measured
 * relative to the field's squared norm. The menu test drives the dialog with synthetic events and
 * expects the three added fields to sum back to the input, and Cancel to remove them again.
 */
package dev6.vector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Random;

import org.junit.After;
import org.junit.Test;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.project.PgGeometry_Menu;
import jv.project.PjProject;
import jv.vecmath.PdVector;
import jv.viewer.PvViewer;
import jvx.project.PjWorkshop_Dialog;

/** The HMF-Decomposition job and the rules it rests on. */
public class PwHMFTest {
	private PjWorkshop_Dialog m_dialog;

	@After
	public void close() { if (m_dialog != null) m_dialog.dispose(); }

	/** A triangulated square grid in the xy-plane, inner vertices moved a little; holed leaves out the middle quads. */
	static PgElementSet grid(int n, boolean holed) {
		// computePlane lays n x n vertices over the unit square, so vertex (i, j) has index i*n +
		// j.
		PgElementSet g = new PgElementSet(3);
		g.computePlane(n, n, 0, 0, 1, 1);
		Random r = new Random(3);
		// Only inner vertices move, by at most 0.1/n per coordinate, so the border stays straight;
		// the fixed seed keeps every run identical.
		for (int i = 1; i < n - 1; i++)
			for (int j = 1; j < n - 1; j++)
				g.getVertex(i * n + j).add(new PdVector(0.2 / n * (r.nextDouble() - .5), 0.2 / n * (r.nextDouble() - .5), 0));
		if (holed) {
			// There are n-1 quads per row, so quad (i, j) has index i*(n-1) + j; for n = 8 this
			// tags the 2 x 2 block with i, j in 3..4, i.e. quads 24, 25, 31 and 32.
			for (int i = n / 2 - 1; i < n / 2 + 1; i++)
				for (int j = n / 2 - 1; j < n / 2 + 1; j++) g.setTagElement(i * (n - 1) + j, 2);
			g.removeMarkedElements();
			g.removeUnusedVertices();
		}
		// The hole is cut while the faces are still quads, so it is square before triangulation.
		PgElementSet.triangulate(g);
		g.setName("grid");
		return g;
	}

	/** A random field in the plane of the mesh. */
	static PgVectorField field(PgElementSet g) {
		// One vector per element, seeded for reproducibility, with z = 0 so it is tangent to the
		// flat mesh.
		PgVectorField vf = new PgVectorField(3, PgVectorField.ELEMENT_BASED);
		vf.setGeometry(g);
		vf.setName("v");
		Random r = new Random(7);
		for (int f = 0; f < g.getNumElements(); f++) vf.getVector(f).set(r.nextDouble() - .5, r.nextDouble() - .5, 0);
		return vf;
	}

	static double dot(PgElementSet g, PgVectorField a, PgVectorField b) {
		double s = 0;
		// Area-weighted sum of pointwise dots: the L2 product for fields that are constant on each
		// element.
		for (int f = 0; f < g.getNumElements(); f++) s += g.getAreaOfElement(f) * a.getVector(f).dot(b.getVector(f));
		return s;
	}

	private static Component find(Container c, Class<?> type) {
		for (Component k : c.getComponents()) {
			if (type.isInstance(k)) return k;
			if (k instanceof Container && find((Container)k, type) != null) return find((Container)k, type);
		}
		return null;
	}

	@Test
	public void menuDecomposesTheFieldOfTheMesh() {
		PgElementSet mesh = grid(6, false);
		PgVectorField vf = field(mesh);
		mesh.addVectorField(vf);
		PvViewer.addMenuPackage("dev6.geom");
		PvViewer viewer = new PvViewer(null, null);
		PjProject project = new PjProject("Models");
		viewer.addProject(project);
		viewer.selectProject(project);
		project.addGeometry(mesh);
		PgGeometry_Menu menu = viewer.newMenu(mesh);
		assertTrue(menu.applyMethod("HMF-Decomposition"));
		for (Window w : Window.getWindows()) if (w instanceof PjWorkshop_Dialog && w.isVisible()) m_dialog = (PjWorkshop_Dialog)w;
		PwHMF_IP ip = (PwHMF_IP)m_dialog.getPanel();
		// The dialog's field choice must preselect the mesh's only field, "v".
		assertEquals("v", ((Choice)find(ip, Choice.class)).getSelectedItem());
		Button decompose = (Button)find(ip, Button.class);
		ip.actionPerformed(new ActionEvent(decompose, ActionEvent.ACTION_PERFORMED, "Decompose"));

		// exact + coexact + harmonic = the input field
		assertEquals(4, mesh.getNumVectorFields());
		// Field 0 stays the input; the decomposition appends its parts as fields 1 to 3.
		assertEquals("v_Exact-with-Bnd-Constraints", mesh.getVectorField(1).getName());
		for (int f = 0; f < mesh.getNumElements(); f++) {
			PdVector sum = new PdVector(3);
			for (int c = 1; c < 4; c++) sum.add(mesh.getVectorField(c).getVector(f));
			for (int k = 0; k < 3; k++) assertEquals(vf.getVector(f).getEntry(k), sum.getEntry(k), 1e-12);
		}
		// Cancel takes the components off again
		m_dialog.actionPerformed(new ActionEvent(m_dialog.m_bCancel, ActionEvent.ACTION_PERFORMED, "Cancel"));
		// Cancel must leave only the input field behind.
		assertEquals(1, mesh.getNumVectorFields());
	}

	/** On a disk the harmonic parts vanish; on an annulus they do not, and all five parts are orthogonal. */
	@Test
	public void harmonicPartsVanishOnADiskButNotOnAnAnnulus() {
		PgElementSet disk = grid(7, false);
		PgVectorField vf = field(disk);
		// Dividing by the squared norm makes every check below independent of the field's size.
		double norm = dot(disk, vf, vf);
		for (PgVectorField[] c : new PgVectorField[][] {PnHMFDecompose.decomposeFD(disk, vf), PnHMFDecompose.decomposeFN(disk, vf)}) {
			// For each routine the first two parts must be orthogonal, the third must vanish on
			// the hole-free grid, and the first two must each carry more than 10% of the energy.
			assertEquals(0, dot(disk, c[0], c[1]) / norm, 1e-12);
			assertEquals(0, dot(disk, c[2], c[2]) / norm, 1e-12);
			assertTrue(dot(disk, c[0], c[0]) > 0.1 * norm && dot(disk, c[1], c[1]) > 0.1 * norm);
		}
		PgElementSet annulus = grid(8, true);
		PgVectorField af = field(annulus);
		norm = dot(annulus, af, af);
		PgVectorField[] c = PnHMFDecompose.decomposeFiveTerm(annulus, af);
		// The clone has every part subtracted in turn; the leftover must have squared norm below
		// 1e-20, so the five parts rebuild the field.
		PgVectorField sum = (PgVectorField)af.clone();
		for (int i = 0; i < 5; i++) {
			sum.sub(c[i]);
			// Every part on the annulus must be really present, above 1e-4 of the energy; the
			// part's name labels any failure.
			assertTrue(c[i].getName(), dot(annulus, c[i], c[i]) > 1e-4 * norm);
			for (int j = i + 1; j < 5; j++) assertEquals(0, dot(annulus, c[i], c[j]) / norm, 1e-10);
		}
		assertEquals(0, dot(annulus, sum, sum), 1e-20);
	}
}
