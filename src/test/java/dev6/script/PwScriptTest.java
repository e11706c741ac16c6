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

	/** The job, run on the event thread as a user's clicks are. */
	@Test
	public void scriptsChangeTheMeshAndResetRestoresIt() throws Throwable {
		try {
			java.awt.EventQueue.invokeAndWait(() -> {
				try {
					runScripts();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
		} catch (java.lang.reflect.InvocationTargetException e) {
			throw e.getCause();
		}
	}

	private void runScripts() throws Exception {
		File obj = m_dir.newFile("square.obj");
		try (FileWriter w = new FileWriter(obj)) {
			w.write("v 0 0 0\nv 1 0 0\nv 1 1 0\nv 0 1 0\nf 1 2 3\nf 1 3 4\n");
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
		PwScript_IP ip = (PwScript_IP)m_dialog.getPanel();
		List<TextArea> areas = find(ip, TextArea.class, new ArrayList<TextArea>());
		TextArea script = areas.get(0), output = areas.get(1);
		Button start = find(ip, Button.class, "Start");

		// an own script moves a vertex and gives a result
		script.setText("geom.setVertex(2, 5, 6, 7); geom.setElementColor(0, java.awt.Color.red); 'moved'");
		ip.actionPerformed(new ActionEvent(start, ActionEvent.ACTION_PERFORMED, "Start"));
		assertEquals("moved", output.getText());
		assertEquals(6, mesh.getVertex(2).getEntry(1), 0);

		// a script error shows its message
		script.setText("geom.noSuchMethod()");
		ip.actionPerformed(new ActionEvent(start, ActionEvent.ACTION_PERFORMED, "Start"));
		assertTrue(output.getText(), output.getText().contains("noSuchMethod"));

		// example 2 with the importer turns the hue of the element colours
		Checkbox importer = find(ip, Checkbox.class, "Use JavaImporter"), example2 = find(ip, Checkbox.class, "example 2");
		importer.setState(true);
		ip.itemStateChanged(new ItemEvent(importer, ItemEvent.ITEM_STATE_CHANGED, importer, ItemEvent.SELECTED));
		example2.setState(true);
		ip.itemStateChanged(new ItemEvent(example2, ItemEvent.ITEM_STATE_CHANGED, example2, ItemEvent.SELECTED));
		ip.actionPerformed(new ActionEvent(start, ActionEvent.ACTION_PERFORMED, "Start"));
		Color shifted = mesh.getElementColor(0);
		assertNotEquals(Color.red, shifted);
		assertEquals(0.05f, Color.RGBtoHSB(shifted.getRed(), shifted.getGreen(), shifted.getBlue(), null)[0], 0.01f);

		// the dialog's Reset restores the mesh
		m_dialog.actionPerformed(new ActionEvent(m_dialog.m_bReset, ActionEvent.ACTION_PERFORMED, "Reset"));
		assertEquals(1, mesh.getVertex(2).getEntry(1), 0);
		assertNotEquals(shifted, mesh.getElementColor(0));
	}
}
