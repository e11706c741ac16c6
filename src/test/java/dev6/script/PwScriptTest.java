package dev6.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.TextArea;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import dev6.geom.PgPointSet_Menu;
import jv.geom.PgElementSet;
import jv.loader.PgLoader;
import jv.object.PsObject;
import jv.project.PgGeometry_Menu;
import jv.project.PjProject;
import jv.viewer.PvViewer;
import jvx.project.PjWorkshop_Dialog;

/** The Run Script job: the Develop6 menu of a loaded mesh opens the script workshop. */
public class PwScriptTest {
	@Rule
	public TemporaryFolder m_dir = new TemporaryFolder();
	private PjWorkshop_Dialog m_dialog;

	@After
	public void close() { if (m_dialog != null) m_dialog.dispose(); }

	private static <T extends Component> List<T> find(Container c, Class<T> type, List<T> found) {
		for (Component k : c.getComponents()) {
			if (type.isInstance(k)) found.add(type.cast(k));
			if (k instanceof Container) find((Container)k, type, found);
		}
		return found;
	}
	private static <T extends Component> T find(Container c, Class<T> type, String label) {
		for (T k : find(c, type, new ArrayList<T>()))
			if (label.equals(k instanceof Button ? ((Button)k).getLabel() : ((Checkbox)k).getLabel())) return k;
		throw new AssertionError("no " + label);
	}

	/** Runs the job on the event thread, as a user's clicks are. */
	private static void onEventThread(Job job) throws Throwable {
		try {
			java.awt.EventQueue.invokeAndWait(() -> {
				try {
					job.run();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
		} catch (java.lang.reflect.InvocationTargetException e) {
			throw e.getCause();
		}
	}
	private interface Job { void run() throws Exception; }

	@Test
	public void scriptsChangeTheMeshAndResetRestoresIt() throws Throwable {
		onEventThread(this::runScripts);
	}

	/** Loads the mesh of the .obj text and opens Run Script from its Develop6 menu. */
	private PgElementSet open(String objText) throws Exception {
		File obj = m_dir.newFile("mesh.obj");
		try (FileWriter w = new FileWriter(obj)) {
			w.write(objText);
		}
		PgElementSet mesh = (PgElementSet)new PgLoader().loadGeometry(null, obj.getPath())[0];
		PvViewer.addMenuPackage("dev6.geom");
		PvViewer viewer = new PvViewer(null, null);
		PjProject project = new PjProject("Models");
		viewer.addProject(project);
		viewer.selectProject(project);
		project.addGeometry(mesh);

		PgGeometry_Menu menu = viewer.newMenu(mesh);
		assertTrue(menu instanceof PgPointSet_Menu);
		assertTrue(menu.applyMethod("Run Script ..."));
		for (Window w : Window.getWindows()) if (w instanceof PjWorkshop_Dialog && w.isVisible()) m_dialog = (PjWorkshop_Dialog)w;
		m_ip = (PwScript_IP)m_dialog.getPanel();
		List<TextArea> areas = find(m_ip, TextArea.class, new ArrayList<TextArea>());
		m_script = areas.get(0);
		m_output = areas.get(1);
		m_start = find(m_ip, Button.class, "Start");
		return mesh;
	}
	private PwScript_IP m_ip;
	private TextArea m_script, m_output;
	private Button m_start;
	private void click(String checkbox) {
		Checkbox c = find(m_ip, Checkbox.class, checkbox);
		c.setState(true);
		m_ip.itemStateChanged(new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, c, ItemEvent.SELECTED));
	}
	private void start() { m_ip.actionPerformed(new ActionEvent(m_start, ActionEvent.ACTION_PERFORMED, "Start")); }

	private void runScripts() throws Exception {
		PgElementSet mesh = open("v 0 0 0\nv 1 0 0\nv 1 1 0\nv 0 1 0\nf 1 2 3\nf 1 3 4\n");
		TextArea script = m_script, output = m_output;

		// an own script moves a vertex and gives a result
		script.setText("geom.setVertex(2, 5, 6, 7); geom.setElementColor(0, java.awt.Color.red); 'moved'");
		start();
		assertEquals("moved", output.getText());
		assertEquals(6, mesh.getVertex(2).getEntry(1), 0);

		// a script error shows its message
		script.setText("geom.noSuchMethod()");
		start();
		assertTrue(output.getText(), output.getText().contains("noSuchMethod"));

		// example 2 with the importer turns the hue of the element colours
		click("Use JavaImporter");
		click("example 2");
		start();
		Color shifted = mesh.getElementColor(0);
		assertNotEquals(Color.red, shifted);
		assertEquals(0.05f, Color.RGBtoHSB(shifted.getRed(), shifted.getGreen(), shifted.getBlue(), null)[0], 0.01f);

		// the dialog's Reset restores the mesh
		m_dialog.actionPerformed(new ActionEvent(m_dialog.m_bReset, ActionEvent.ACTION_PERFORMED, "Reset"));
		assertEquals(1, mesh.getVertex(2).getEntry(1), 0);
		assertNotEquals(shifted, mesh.getElementColor(0));
	}

	/** A syntax error shows its whole message; example 1 selects the faces of a loaded cube that face the camera. */
	@Test
	public void syntaxErrorAndExample1OnALoadedCube() throws Throwable {
		onEventThread(() -> {
			PgElementSet cube = open("v 0 0 0\nv 1 0 0\nv 1 1 0\nv 0 1 0\nv 0 0 1\nv 1 0 1\nv 1 1 1\nv 0 1 1\n"
				+ "f 1 4 3 2\nf 5 6 7 8\nf 1 2 6 5\nf 2 3 7 6\nf 3 4 8 7\nf 4 1 5 8\n");
			m_script.setText("var x = ;");
			start();
			assertTrue(m_output.getText(), m_output.getText().startsWith("syntax error"));

			click("Use JavaImporter");
			click("example 1");
			start();
			// the camera looks along -z: only the top face, whose normal is +z, faces it
			for (int i = 0; i < 6; i++) assertEquals(m_output.getText() + " element " + i, i == 1, cube.hasTagElement(i, PsObject.IS_SELECTED));
		});
	}
}
