package eldaBex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import jv.geom.PgElementSet;
import jv.geom.PgPolygonSet;
import jv.project.PgGeometryIf;
import jv.project.PvPickEvent;
import jv.vecmath.PdBary;
import jv.vecmath.PdVector;
import jv.viewer.PvDisplay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The jobs of the Riemann surface generator, driven through its panel and the branch cut dialog
 * as a user does: on the plane of 71 x 71 vertices over [-5,5]^2 vertex 71*i + j lies at
 * (-5 + i/7, -5 + j/7).
 */
public class PjRiemannSurfGenTest {
	private PjRiemannSurfGen m_project;
	private PjRiemannSurfGen_IP m_ip;
	private PvDisplay m_display;

	@Before
	public void setUp() {
		m_project = new PjRiemannSurfGen();
		m_display = new PvDisplay();
		m_project.setDisplay(m_display);
		m_ip = (PjRiemannSurfGen_IP) m_project.getInfoPanel();
	}

	@After
	public void tearDown() {
		if (m_ip.m_dlgAddBranchCut != null)
			m_ip.m_dlgAddBranchCut.dispose();
	}

	private static void press(ActionListener l, Object button) {
		l.actionPerformed(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, ""));
	}

	/** A pick in the display on the corner of an element at the vertex. */
	private void pick(PsAddBranchCutDlg dlg, int vertex) {
		PgElementSet geom = m_project.m_baseGeom;
		for (int e = 0; e < geom.getNumElements(); e++) {
			int loc = geom.getElement(e).getIndexOf(vertex);
			if (loc < 0)
				continue;
			PdBary bary = new PdBary(3);
			bary.setElementInd(e);
			bary.m_data[loc] = 1;
			dlg.pickInitial(new PvPickEvent(m_display, geom.getVertex(vertex), geom, bary, null));
			return;
		}
	}

	/** Opens the dialog, picks the branch points, enters shift and index and steps to the cut. */
	private PsAddBranchCutDlg enterBranchPoints(int start, int end, String shift, String index) {
		press(m_ip, m_ip.m_bAddBranchCut);
		PsAddBranchCutDlg dlg = m_ip.m_dlgAddBranchCut;
		pick(dlg, start);
		dlg.m_tfStartBPType.setText(shift);
		dlg.m_tfStartBPBasis.setText(index);
		press(dlg, dlg.m_bNext);
		pick(dlg, end);
		press(dlg, dlg.m_bNext);
		return dlg;
	}

	/** Adds a cut along the shortest line and closes the dialog with OK. */
	private void addCut(int start, int end, String shift, String index) throws Exception {
		PsAddBranchCutDlg dlg = enterBranchPoints(start, end, shift, index);
		press(dlg, dlg.m_bShortestLine);
		press(dlg, dlg.m_bOk);
		// the dialog's windowClosed reaches the panel through the event queue
		EventQueue.invokeAndWait(() -> {});
		EventQueue.invokeAndWait(() -> {});
	}

	private List<PgElementSet> getLayers() {
		List<PgElementSet> layers = new ArrayList<PgElementSet>();
		for (PgGeometryIf g : m_display.getGeometries())
			if (g instanceof PgElementSet && String.valueOf(((PgElementSet) g).getName()).startsWith("Layer "))
				layers.add((PgElementSet) g);
		return layers;
	}

	/** The heights of the copies of the point (x, y) in the sheet. */
	private static List<Double> heightsAt(PgElementSet sheet, double x, double y) {
		List<Double> z = new ArrayList<Double>();
		for (PdVector v : sheet.getVertices())
			if (Math.abs(v.m_data[0] - x) < 1e-9 && Math.abs(v.m_data[1] - y) < 1e-9)
				z.add(v.m_data[2]);
		return z;
	}

	@Test
	public void addedCutsAreListedAndShown() throws Exception {
		addCut(1526, 3514, "1", "2");
		addCut(1505, 3493, "1", "2");
		assertEquals(2, m_ip.m_awtlBranchCuts.getItemCount());
		assertEquals("1526 (1/2) ---> 3514 (-1/2)", m_ip.m_awtlBranchCuts.getItem(0));
		assertTrue(m_ip.m_bComputeModel.isEnabled());
		// the branch graph shows both cuts of 28 edges each, (-2,0) to (2,0) and (-2,-3) to (2,-3)
		int segments = 0;
		for (PgGeometryIf g : m_display.getGeometries())
			if (g instanceof PgPolygonSet)
				segments += ((PgPolygonSet) g).getNumPolygons();
		assertEquals(56, segments);
	}

	@Test
	public void modelOfIndexTwoHasTwoSheetsMeetingAtTheCut() throws Exception {
		addCut(1526, 3514, "1", "2");
		press(m_ip, m_ip.m_bComputeModel);
		List<PgElementSet> layers = getLayers();
		assertEquals(2, layers.size());
		for (int i = 0; i < 2; i++) {
			PgElementSet sheet = layers.get(i);
			assertEquals("Layer " + i, sheet.getName());
			// the cut opens: its 27 inner vertices have a copy on either side
			assertEquals(71 * 71 + 27, sheet.getNumVertices());
			assertEquals(2. * i, heightsAt(sheet, -5, -5).get(0), 1e-9);
			List<Double> onCut = heightsAt(sheet, 0, 0);
			assertEquals(2, onCut.size());
			for (double z : onCut)
				assertEquals(1, z, 1e-9);
			// beside the cut the sheets lie apart, below and above the height of the cut
			double beside = heightsAt(sheet, 0, 1. / 7).get(0);
			assertTrue(i == 0 ? beside > 0.5 && beside < 1 : beside > 1 && beside < 1.5);
		}
		assertFalse(m_ip.m_bAddBranchCut.isEnabled());
	}

	@Test
	public void resetGoesBackToThePlane() throws Exception {
		addCut(1526, 3514, "1", "2");
		press(m_ip, m_ip.m_bComputeModel);
		press(m_ip, m_ip.m_bReset);
		assertEquals(0, m_ip.m_awtlBranchCuts.getItemCount());
		assertTrue(m_ip.m_bAddBranchCut.isEnabled());
		PgGeometryIf[] geoms = m_display.getGeometries();
		assertEquals(1, geoms.length);
		assertSame(m_project.m_baseGeom, geoms[0]);
		assertEquals(71 * 71, m_project.m_baseGeom.getNumVertices());
	}

	@Test
	public void closingTheFirstOfTwoDialogsAddsItsCut() throws Exception {
		PsAddBranchCutDlg first = enterBranchPoints(1526, 3514, "1", "2");
		press(first, first.m_bShortestLine);
		press(m_ip, m_ip.m_bAddBranchCut);
		press(first, first.m_bOk);
		EventQueue.invokeAndWait(() -> {});
		EventQueue.invokeAndWait(() -> {});
		assertEquals(1, m_ip.m_awtlBranchCuts.getItemCount());
		assertEquals("1526 (1/2) ---> 3514 (-1/2)", m_ip.m_awtlBranchCuts.getItem(0));
	}

	@Test
	public void shortestLineTwiceListsThePathOnce() throws Exception {
		PsAddBranchCutDlg dlg = enterBranchPoints(1526, 3514, "1", "2");
		press(dlg, dlg.m_bShortestLine);
		press(dlg, dlg.m_bShortestLine);
		assertEquals(27, dlg.m_lVertices.getItemCount());
		// picking a listed vertex takes out its own row
		String second = dlg.m_lVertices.getItem(1);
		pick(dlg, Integer.parseInt(dlg.m_lVertices.getItem(0)));
		assertEquals(26, dlg.m_lVertices.getItemCount());
		assertEquals(second, dlg.m_lVertices.getItem(0));
	}

	@Test
	public void mistakesAreReportedAndChangeNothing() throws Exception {
		// a shift that is no number keeps the dialog at the start branch point
		PsAddBranchCutDlg dlg = enterBranchPoints(1526, 3514, "x", "2");
		assertEquals(1, dlg.m_curMode);
		assertFalse(dlg.m_bOk.isEnabled());
		dlg.dispose();
		// a branch point on the border: the model is refused and the plane stays
		addCut(35, 2520, "1", "2");
		press(m_ip, m_ip.m_bComputeModel);
		assertTrue(getLayers().isEmpty());
		assertTrue(m_display.containsGeometry(m_project.m_baseGeom));
		// picking cut vertices that are not joined by mesh edges gives no covering either
		press(m_ip, m_ip.m_bReset);
		dlg = enterBranchPoints(1526, 3514, "1", "2");
		pick(dlg, 2520);
		press(dlg, dlg.m_bOk);
		EventQueue.invokeAndWait(() -> {});
		EventQueue.invokeAndWait(() -> {});
		press(m_ip, m_ip.m_bComputeModel);
		assertTrue(getLayers().isEmpty());
		assertNotNull(m_project.m_baseGeom);
	}
}
