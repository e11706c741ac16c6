package melriRel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jv.project.PvDisplayIf;
import jv.vecmath.PiVector;
import jv.viewer.PvViewer;

/** The jobs of the Zome editor, through PjZomeEditor, its panel, PwZomeEditor and PlZomeScript. */
public class PwZomeEditorTest {
	@Rule
	public TemporaryFolder m_dir = new TemporaryFolder();
	private PjZomeEditor m_project;
	private PwZomeEditor m_editor;
	private PgZomeSet m_geom;
	private Container m_panel;

	@Before
	public void start() {
		// as PaZomeEditor runs it: the viewer shows the project panel and starts the project
		m_project = new PjZomeEditor();
		PvViewer viewer = new PvViewer(null, null);
		viewer.selectProject(m_project);
		viewer.start();
		m_editor = m_project.m_pwEditor;
		m_geom = (PgZomeSet)m_project.m_geom;
		m_panel = (Container)m_project.getInfoPanel();
		assertTrue(((PvDisplayIf)viewer.getDisplay()).hasPickListener(m_editor));
	}

	private <T extends Component> T find(Container c, Class<T> type, String label) {
		for (Component k : c.getComponents()) {
			if (type.isInstance(k) && (label == null || k instanceof Button && label.equals(((Button)k).getLabel())))
				return type.cast(k);
			if (k instanceof Container) {
				T t = find((Container)k, type, label);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	private void press(String label) {
		Button b = find(m_panel, Button.class, label);
		for (ActionListener l : b.getActionListeners())
			l.actionPerformed(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, label));
	}

	/** Chooses the colour and types the direction, as on the panel. */
	private void strut(int color, String dir) {
		find(m_panel, Choice.class, null).select(color);
		find(m_panel, TextField.class, null).setText(dir);
	}

	/** Picks balls of the display, as the display hands them to its pick listeners. */
	private void pick(int... balls) {
		for (int v : balls)
			m_editor.pickVertex(m_geom, v, m_geom.getVertex(v));
	}

	private void pickStrut(int v, int w) {
		m_editor.setPickEdges(true);
		pick(v, w);
		m_editor.setPickEdges(false);
	}

	/** The ball at exact position (x.a, x.b, y.a, y.b, z.a, z.b), meaning x.a + x.b*sqrt(5) etc., or -1. */
	private int ball(int... pos) {
		for (int v = 0; v < m_geom.getNumVertices(); v++)
			if (Arrays.equals(m_geom.getIntPosition(v).m_data, pos))
				return v;
		return -1;
	}

	private void assertCounts(int balls, int struts) {
		assertEquals(balls, m_geom.getNumVertices());
		assertEquals(struts, m_geom.getNumPolygons());
	}

	/** Blue, yellow and red struts at the origin. */
	private void buildStar() {
		pick(0);
		strut(PnZomeSymmetry.BLUE, "0");
		press("Add struts");
		strut(PnZomeSymmetry.YELLOW, "0");
		press("Add struts");
		strut(PnZomeSymmetry.RED, "1");
		press("Add struts");
	}

	/** The star, copied parallel by a blue strut along y. */
	private void buildModel() {
		buildStar();
		strut(PnZomeSymmetry.BLUE, "3");
		press("Parallel copy all");
	}

	@Test
	public void buildsAModelByTheZomeRules() {
		buildModel();
		assertCounts(8, 10);
		// blue (8,0,0), yellow (4,4,4), red 4*(1,phi,0) = (4, 2+2sqrt5, 0), and the copies 8 higher in y
		assertEquals(1, ball(8, 0, 0, 0, 0, 0));
		assertEquals(2, ball(4, 0, 4, 0, 4, 0));
		assertEquals(3, ball(4, 0, 2, 2, 0, 0));
		assertTrue(ball(4, 0, 10, 2, 0, 0) >= 0);
		assertEquals(4.0, m_geom.getVertex(3).m_data[0], 1e-12);
		assertEquals(2 + 2 * Math.sqrt(5), m_geom.getVertex(3).m_data[1], 1e-12);

		// the blue strut one size longer: 8*phi = 4+4sqrt5; the strut built on its end moves along
		pickStrut(0, 1);
		press("Scale up");
		assertCounts(9, 10);
		assertEquals(-1, ball(8, 0, 0, 0, 0, 0));
		assertTrue(ball(4, 4, 0, 0, 0, 0) >= 0);
		assertTrue(ball(4, 4, 8, 0, 0, 0) >= 0);
		press("Scale down");
		assertCounts(8, 10);
		assertEquals(1, ball(8, 0, 0, 0, 0, 0));

		// the turns by a third about the yellow strut take the x axis to y and z
		press("Clear selection");
		pickStrut(0, 2);
		press("Edge sym.");
		assertCounts(17, 25);
		assertTrue(ball(0, 0, 0, 0, 8, 0) >= 0);

		press("Clear selection");
		pick(0);
		press("Point reflection");
		assertCounts(33, 50);
		for (int v = 0; v < m_geom.getNumVertices(); v++) {
			PiVector p = (PiVector)m_geom.getIntPosition(v).clone();
			p.multScalar(-1);
			assertTrue(ball(p.m_data) >= 0);
		}
	}

	@Test
	public void setsStrutsVirtualAndBack() {
		buildStar();
		pickStrut(0, 1);
		pickStrut(0, 2);
		press("Set virtual");
		assertTrue(m_geom.edgeIsVirtual(0) && m_geom.edgeIsVirtual(1));
		assertFalse(m_geom.edgeIsVirtual(2));
		assertEquals(PgZomeSet.virtualColor, m_geom.getPolygonColor(0));
		// balls 1 and 2 have no solid strut left; ball 0 keeps the red one
		assertTrue(m_geom.vertexIsVirtual(1) && m_geom.vertexIsVirtual(2));
		assertFalse(m_geom.vertexIsVirtual(0));
		pickStrut(0, 1);
		pickStrut(0, 2);
		press("Set solid");
		assertFalse(m_geom.edgeIsVirtual(0) || m_geom.edgeIsVirtual(1));
		assertEquals(PgZomeSet.EDGE_COLOR[PnZomeSymmetry.YELLOW], m_geom.getPolygonColor(1));
		assertFalse(m_geom.vertexIsVirtual(2));
	}

	/** The balls at their exact positions, and each strut with its balls and whether it is virtual. */
	private String model() {
		StringBuilder b = new StringBuilder();
		for (int v = 0; v < m_geom.getNumVertices(); v++)
			b.append(m_geom.getIntPosition(v)).append(' ');
		for (int e = 0; e < m_geom.getNumPolygons(); e++)
			b.append(m_geom.getPolygon(e)).append(m_geom.edgeIsVirtual(e) ? 'v' : 's');
		return b.toString();
	}

	@Test
	public void undoRedoStoreAndLoadGiveTheSameModel() throws Exception {
		buildModel();
		String star = model();
		pickStrut(0, 1);
		press("Set virtual");
		pickStrut(0, 2);
		press("Edge sym.");
		press("Clear selection");
		pick(0);
		press("Point reflection");
		String model = model();

		press("Undo");
		press("Undo");
		assertCounts(8, 10);
		assertTrue(m_geom.edgeIsVirtual(0));
		press("Undo");
		assertEquals(star, model());
		press("Redo");
		press("Redo");
		press("Redo");
		assertEquals(model, model());

		PlZomeScript script = m_editor.getScript();
		script.m_fullScriptFileName = new File(m_dir.getRoot(), "zome.txt").getPath();
		press("Store");
		press("New");
		assertCounts(1, 0);
		assertEquals(0, script.m_numOperations);
		press("Load");
		assertEquals(model, model());
		assertEquals(7, script.m_numPerformedSteps);
	}

	@Test
	public void loadingAMissingScriptKeepsTheModel() {
		buildModel();
		String model = model();
		PlZomeScript script = m_editor.getScript();
		int steps = script.m_numOperations;
		script.m_fullScriptFileName = new File(m_dir.getRoot(), "missing.txt").getPath();
		press("Load");
		assertEquals(model, model());
		assertEquals(steps, script.m_numOperations);
	}

	@Test
	public void operationsWithoutTheirSelectionChangeNothing() {
		buildModel();
		press("Clear selection");
		String[] ops = {"Add struts", "Set virtual", "Scale up", "Split", "Point reflection", "Vertex sym.",
				"Offset copy", "Close cycle", "Connect"};
		for (String op : ops) {
			press(op);
			assertNotEquals(op, "", m_editor.getMessage());
			assertCounts(8, 10);
		}
		// a plane reflection needs a blue strut
		pickStrut(0, 2);
		press("Plane reflection");
		assertNotEquals("", m_editor.getMessage());
		assertCounts(8, 10);
		assertEquals(4, m_editor.getScript().m_numOperations);
	}

	@Test
	public void symmetriesSplitAndConnectFollowTheZomeRules() {
		int[] numDirs = {12, 20, 30, 60, 60};
		for (int c = 0; c < 5; c++) {
			m_editor.clearZomeSet();
			pick(0);
			strut(c, "0");
			press("Add struts");
			press(c < 3 ? "Vertex sym. all" : "Vertex sym.");
			// every direction of the colour once, as many as the Zome ball has holes
			assertCounts(numDirs[c] + 1, numDirs[c]);
		}
		// the mirror plane orthogonal to the x axis takes the yellow (4,4,4) to (-4,4,4)
		m_editor.clearZomeSet();
		pick(0);
		strut(PnZomeSymmetry.YELLOW, "0");
		press("Add struts");
		strut(PnZomeSymmetry.BLUE, "0");
		press("Plane reflection");
		assertTrue(ball(-4, 0, 4, 0, 4, 0) >= 0);

		// a blue strut of size 1 (8 phi) splits into sizes 0 and -1, 8 + 8/phi
		m_editor.clearZomeSet();
		m_editor.select(new int[] {0}, null);
		PiVector[] b2 = PiVector.realloc(null, 1, PgZomeSet.EDGE_INFO_LENGTH);
		b2[0].m_data[PgZomeSet.COLOR] = PnZomeSymmetry.BLUE;
		b2[0].m_data[PgZomeSet.LENGTH] = 1;
		m_editor.addEdgeAtSelectedVertices(b2);
		m_editor.select(null, new int[] {0});
		m_editor.splitSelectedEdges();
		assertCounts(3, 3);
		assertTrue(m_geom.edgeIsVirtual(0));
		assertEquals(1, ball(4, 4, 0, 0, 0, 0));
		assertEquals(2, ball(8, 0, 0, 0, 0, 0));
		assertEquals(-1, m_geom.getEdgeLength(2));

		// a green strut joins (8,0,0) and (0,8,0)
		strut(PnZomeSymmetry.BLUE, "3");
		m_editor.select(new int[] {0}, null);
		press("Add struts");
		m_editor.select(new int[] {2, 3}, null);
		press("Connect");
		assertCounts(4, 5);
		assertEquals(PnZomeSymmetry.GREEN, m_geom.getEdgeColor(4));
	}
}
