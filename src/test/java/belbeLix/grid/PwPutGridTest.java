package belbeLix.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import belbeLix.vecmath.PuSpace;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.geom.PgElementSet;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.viewer.PvDisplay;
import jv.viewer.PvViewer;
import jvx.project.PjWorkshop_Dialog;

import org.junit.Before;
import org.junit.Test;

/** Make Grid on hyperbolic tiles, with the workshop started as the host's start does it. */
public class PwPutGridTest {

	private static final double C = Math.cosh(1), S = Math.sinh(1);

	/** The start leaves the space hyperbolic. */
	@Before
	public void hyperbolic() {
		PuSpace.SPACE = -1;
	}

	/** Tile O, A, B on the hyperboloid (time in entry 0), and D, the mirror image of B, if asked. */
	private static PgElementSet tile(boolean two) {
		PgElementSet geom = new PgElementSet(3);
		geom.addVertex(new PdVector(1, 0, 0));
		geom.addVertex(new PdVector(C, S, 0));
		geom.addVertex(new PdVector(C, S / 2, S * Math.sqrt(3) / 2));
		geom.setNumElements(1);
		geom.setElement(0, 0, 1, 2);
		if (two)
			geom.addElement(new PiVector(0, geom.addVertex(new PdVector(C, S / 2, -S * Math.sqrt(3) / 2)), 1));
		return geom;
	}

	/** Opens the workshop on geom, types the points per edge and presses Make Grid. */
	private static void makeGrid(PgElementSet geom, int points) throws Exception {
		PjWorkshop_Dialog dialog = PvViewer.openWorkshop("belbeLix.grid.PwPutGrid", geom, new PvDisplay());
		EventQueue.invokeAndWait(() -> {
			TextField field = find(dialog.getPanel(), TextField.class, null);
			field.setText(Integer.toString(points));
			press(field);
			press(find(dialog.getPanel(), Button.class, "Make Grid"));
		});
		dialog.dispose();
	}

	private static void press(Component c) {
		ActionListener[] listeners = c instanceof Button ? ((Button)c).getActionListeners() : ((TextField)c).getActionListeners();
		for (ActionListener l : listeners)
			l.actionPerformed(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, ""));
	}

	/** The first component of the type under root, a button only with the label if one is given. */
	public static <T extends Component> T find(Container root, Class<T> type, String label) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c) && (label == null || label.equals(((Button)c).getLabel())))
				return type.cast(c);
			if (c instanceof Container) {
				T t = find((Container)c, type, label);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	/** Points per edge 4: 10 points on the hyperboloid, 3 triangles and 3 quads, geodesic edges. */
	@Test
	public void makeGridPutsChosenGridOnTile() throws Exception {
		PgElementSet geom = tile(false);
		makeGrid(geom, 4);
		assertEquals(10, geom.getNumVertices());
		assertEquals(6, geom.getNumElements());
		int quads = 0;
		for (int i = 0; i < 6; i++)
			quads += geom.getElement(i).getSize() == 4 ? 1 : 0;
		assertEquals(3, quads);
		boolean third = false;
		for (int i = 0; i < 10; i++) {
			double[] v = geom.getVertex(i).m_data;
			assertEquals(1, v[0] * v[0] - v[1] * v[1] - v[2] * v[2], 1e-9);
			third |= Math.abs(v[0] - Math.cosh(1 / 3.)) < 1e-9 && Math.abs(v[1] - Math.sinh(1 / 3.)) < 1e-9;
		}
		assertTrue("a third of the way from O to A along the geodesic", third);
	}

	/** Two tiles share the points of their common edge; no point is left over. */
	@Test
	public void neighbouringTilesShareEdgePoints() throws Exception {
		PgElementSet geom = tile(true);
		makeGrid(geom, 4);
		assertEquals(16, geom.getNumVertices());
		assertEquals(12, geom.getNumElements());
		int[] uses = new int[16];
		for (int i = 0; i < 12; i++)
			for (int v : geom.getElement(i).m_data)
				uses[v]++;
		for (int i = 0; i < 16; i++) {
			assertTrue("vertex " + i + " is used", uses[i] > 0);
			for (int j = 0; j < i; j++)
				assertTrue(geom.getVertex(i).dist(geom.getVertex(j)) > 1e-6);
		}
	}

	/** Curved edges on two tiles with a common edge: 4 corners and 2 points on each of the 5 edges. */
	@Test
	public void curvedEdgesOnNeighbouringTiles() {
		PgElementSet geom = tile(true);
		geom.assureElementColors();
		PwPutGrid.makeCurvedEdge(geom, 4);
		assertEquals(14, geom.getNumVertices());
		assertEquals(2, geom.getNumElements());
		assertEquals(9, geom.getElement(0).getSize());
		assertEquals(9, geom.getElement(1).getSize());
	}
}
