// Stand-in for the host framework (jv.project.PgGeometry_Menu), written from the project's calls.
package jv.project;

import java.awt.Menu;
import java.awt.MenuItem;
import java.util.LinkedHashMap;

import jv.object.PsObject;

/**
 * The menus the viewer offers for a geometry: a subclass named {@code <GeometryClass>_Menu} adds
 * menus and items in init(); a chosen item goes to applyMethod(label).
 */
public class PgGeometry_Menu {
	private final LinkedHashMap<String, Menu> m_menus = new LinkedHashMap<String, Menu>();
	protected PsObject m_parent;
	private PvViewerIf m_viewer;

	public void init(PsObject parent) { m_parent = parent; }
	public PvViewerIf getViewer() { return m_viewer; }
	public void setViewer(PvViewerIf viewer) { m_viewer = viewer; }

	/** Adds the menu unless there is one of that name. */
	public void addMenu(String name) { if (!m_menus.containsKey(name)) m_menus.put(name, new Menu(name)); }
	public Menu getMenu(String name) { return m_menus.get(name); }
	public Menu[] getMenus() { return m_menus.values().toArray(new Menu[0]); }
	/** Adds an item to the menu; choosing it calls applyMethod with its label. */
	public void addMenuItem(String menu, String label) {
		addMenu(menu);
		MenuItem item = new MenuItem(label);
		item.addActionListener(e -> applyMethod(label));
		m_menus.get(menu).add(item);
	}
	/** Carries out the method of the label; returns false where it is none of this class's. */
	public boolean applyMethod(String method) { return false; }
	/** The position of method in the list, or -1. */
	public int getIndexOfMethod(String[] methods, String method) {
		for (int i = 0; i < methods.length; i++) if (methods[i].equals(method)) return i;
		return -1;
	}
}
