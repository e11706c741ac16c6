// Stand-in for the host framework (jv.viewer.PvViewer), written from the project's calls.
package jv.viewer;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuBar;
import java.util.HashSet;
import java.util.Vector;

import jv.loader.PgLoader;
import jv.object.PsDebug;
import jv.object.PsMainFrame;
import jv.object.PsPanel;
import jv.project.PgGeometry;
import jv.project.PgGeometryIf;
import jv.project.PgGeometry_Menu;
import jv.project.PjProject;
import jv.project.PvDisplayIf;
import jv.project.PvViewerIf;
import jvx.project.PjWorkshop;
import jvx.project.PjWorkshop_Dialog;

/**
 * The viewer: holds the projects and the display, shows the panel of the selected project and,
 * in the menu bar of its frame, the menus of the selected geometry: the class named
 * {@code <GeometryClass>_Menu} (or that of the nearest superclass having one) in the menu
 * packages that the program names.
 */
public class PvViewer implements PvViewerIf {
	private static final Vector<String> s_menuPackages = new Vector<String>();
	private final Applet m_applet;
	private final Frame m_frame;
	private final Vector<PjProject> m_projects = new Vector<PjProject>();
	private final HashSet<Integer> m_hiddenDialogs = new HashSet<Integer>();
	private PjProject m_project;
	private PvDisplay m_display;
	private final PsPanel m_projectPanel = new PsPanel(new BorderLayout());
	private PgGeometry_Menu m_geomMenu;
	private boolean m_started;

	public PvViewer(Applet applet, Frame frame) {
		m_applet = applet;
		m_frame = frame;
	}

	/** Menu classes of geometries are looked for in this package too. */
	public static void addMenuPackage(String pkg) { if (!s_menuPackages.contains(pkg)) s_menuPackages.add(pkg); }

	/** The main display, made at the first call. */
	public PvDisplayIf getDisplay() {
		if (m_display == null) {
			m_display = new PvDisplay();
			m_display.setViewer(this);
		}
		return m_display;
	}
	/** Which 10: the panel of the selected project. */
	public Component getPanel(int which) {
		if (which != PANEL_PROJECT) PsDebug.warning("no panel " + which + ", giving the project panel");
		return m_projectPanel;
	}
	/** Makes the panel visible unless its dialog was hidden. */
	public void showPanel(int which) {
		if (!m_hiddenDialogs.contains(which)) getPanel(which).setVisible(true);
	}
	/** The dialog with this number is not shown by showPanel. */
	public void hideDialog(int which) { m_hiddenDialogs.add(which); }
	/** A parameter of the applet, or in a program an argument "-name value" or "name=value". */
	public String getParameter(String name) {
		if (m_frame instanceof PsMainFrame) {
			String[] args = ((PsMainFrame)m_frame).getArguments();
			for (int i = 0; i < args.length; i++) {
				if (args[i].equals("-" + name) && i + 1 < args.length) return args[i + 1];
				if (args[i].startsWith(name + "=")) return args[i].substring(name.length() + 1);
			}
			return null;
		}
		try {
			return m_applet == null ? null : m_applet.getParameter(name);
		} catch (NullPointerException e) {
			return null;
		}
	}

	/** Adds the project; it works in the main display unless it has one. */
	public void addProject(PjProject project) {
		if (m_projects.contains(project)) return;
		m_projects.add(project);
		project.setViewer(this);
		if (project.getDisplay() == null) project.setDisplay(getDisplay());
	}
	public PjProject getCurrentProject() { return m_project; }
	/** Makes the project the current one: its panel is shown and it gets the picks of its display. */
	public void selectProject(PjProject project) {
		addProject(project);
		if (m_project != null && m_project.getDisplay() != null) m_project.getDisplay().removePickListener(m_project);
		m_project = project;
		if (project.getDisplay() != null) project.getDisplay().addPickListener(project);
		m_projectPanel.removeAll();
		Component panel = project.getInfoPanel();
		if (panel != null) m_projectPanel.add(panel, BorderLayout.CENTER);
		m_projectPanel.validate();
	}
	/** Starts the current project once. */
	public void start() {
		if (m_project == null || m_started) return;
		m_started = true;
		m_project.start();
	}
	public void stop() { m_started = false; }
	/** Closes the frame of the viewer. */
	public void destroy() {
		stop();
		if (m_frame != null) m_frame.dispose();
	}

	/** The display selected a geometry: the frame shows its menus. */
	void geometrySelected(PvDisplay display, PgGeometryIf geom) {
		if (m_frame == null) return;
		m_geomMenu = geom instanceof PgGeometry ? newMenu((PgGeometry)geom) : null;
		MenuBar bar = new MenuBar();
		if (m_geomMenu != null) for (Menu m : m_geomMenu.getMenus()) bar.add(m);
		m_frame.setMenuBar(bar);
	}
	/** The menu object of the geometry, or null. */
	public PgGeometry_Menu newMenu(PgGeometry geom) {
		for (Class<?> c = geom.getClass(); c != null && c != Object.class; c = c.getSuperclass())
			for (String pkg : s_menuPackages) {
				Class<?> m;
				try {
					m = Class.forName(pkg + "." + c.getSimpleName() + "_Menu");
				} catch (ClassNotFoundException e) {
					continue;
				}
				try {
					PgGeometry_Menu menu = (PgGeometry_Menu)m.getDeclaredConstructor().newInstance();
					menu.setViewer(this);
					menu.init(geom);
					return menu;
				} catch (ReflectiveOperationException e) {
					PsDebug.error("cannot make the menu " + m.getName(), e);
					return null;
				}
			}
		return null;
	}
	public PgGeometry_Menu getGeometryMenu() { return m_geomMenu; }

	/**
	 * The host's start for hosted code: opens the model files given in a viewer window with the
	 * menus of their geometries, and the workshop of the class named by -workshop on the selected
	 * one, the last. Arguments: [-menu PACKAGE]... [-workshop CLASS] FILE...
	 */
	public static void main(String[] args) throws ReflectiveOperationException {
		Vector<String> files = new Vector<String>();
		String workshop = null;
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-menu") && i + 1 < args.length) addMenuPackage(args[++i]);
			else if (args[i].equals("-workshop") && i + 1 < args.length) workshop = args[++i];
			else files.add(args[i]);
		}
		Applet applet = new Applet();
		PsMainFrame frame = new PsMainFrame(applet, args);
		PvViewer viewer = new PvViewer(applet, frame);
		PjProject project = new PjProject("Models");
		viewer.addProject(project);
		viewer.selectProject(project);
		applet.setLayout(new BorderLayout());
		applet.add(viewer.getDisplay().getCanvas(), BorderLayout.CENTER);
		for (String file : files) {
			PgGeometry[] geoms = new PgLoader().loadGeometry(null, file);
			if (geoms == null) continue;
			for (PgGeometry g : geoms) {
				project.addGeometry(g);
				project.selectGeometry(g);
			}
		}
		frame.pack();
		frame.setSize(800, 600);
		frame.setVisible(true);
		viewer.start();
		project.fitDisplays();
		PgGeometryIf geom = viewer.getDisplay().getSelectedGeometry();
		if (workshop != null && geom != null) openWorkshop(workshop, geom, viewer.getDisplay());
	}

	/**
	 * Makes the workshop of the class, by its constructor taking the display if it has one, and
	 * shows it on the geometry in a workshop dialog.
	 */
	public static PjWorkshop_Dialog openWorkshop(String className, PgGeometryIf geom, PvDisplayIf display) throws ReflectiveOperationException {
		Class<?> c = Class.forName(className);
		PjWorkshop ws;
		try {
			ws = (PjWorkshop)c.getConstructor(PvDisplayIf.class).newInstance(display);
		} catch (NoSuchMethodException e) {
			ws = (PjWorkshop)c.getConstructor().newInstance();
		}
		ws.setGeometry(geom);
		ws.setDisplay(display);
		PjWorkshop_Dialog dialog = new PjWorkshop_Dialog(false);
		dialog.setParent(ws);
		dialog.update(ws);
		dialog.setVisible(true);
		return dialog;
	}
}
