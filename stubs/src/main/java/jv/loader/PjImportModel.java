// Stand-in for the host framework (jv.loader.PjImportModel), written from the project's calls.
package jv.loader;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import jv.project.PgGeometry;
import jv.project.PgGeometryIf;
import jv.project.PjProject;

/**
 * Loads a model file with PgLoader; its panel has the file name, Load and Save. After a load by
 * the panel the action listeners get an action event with this model as source.
 */
public class PjImportModel extends PjProject {
	/** Panel types: 0 with Load and Save, 1 with Load only. */
	public static final int PANEL_LOAD_SAVE = 0, PANEL_LOAD = 1;
	protected PgGeometryIf m_geom;
	private String m_fileName;
	private int m_typeOfInfoPanel = PANEL_LOAD_SAVE;
	private final Vector<ActionListener> m_listeners = new Vector<ActionListener>();

	public PjImportModel() { super("Import Model"); }

	/** Reads the first geometry of the file; false with a warning where there is none. */
	public boolean load(String fileName) {
		PgGeometry[] geoms = new PgLoader().loadGeometry(null, fileName);
		if (geoms == null || geoms.length == 0) return false;
		setGeometry(geoms[0]);
		setFileName(fileName);
		update(this);
		return true;
	}
	/** Writes the geometry in the format of the file's extension. */
	public boolean saveFile(String fileName) {
		if (m_geom == null || !new PgLoader().saveGeometry(new PgGeometryIf[] {m_geom}, fileName)) return false;
		setFileName(fileName);
		update(this);
		return true;
	}
	public boolean setGeometry(PgGeometryIf geom) {
		m_geom = geom;
		return true;
	}
	public PgGeometryIf getGeometry() { return m_geom; }
	public String getFileName() { return m_fileName; }
	public void setFileName(String fileName) { m_fileName = fileName; }
	public void setTypeOfInfoPanel(int type) { m_typeOfInfoPanel = type; }
	public int getTypeOfInfoPanel() { return m_typeOfInfoPanel; }

	public void addActionListener(ActionListener l) { if (!m_listeners.contains(l)) m_listeners.add(l); }
	public void removeActionListener(ActionListener l) { m_listeners.remove(l); }
	/** Sends an action event with this model as source to the action listeners. */
	public void fireAction(int id, String command) {
		ActionEvent e = new ActionEvent(this, id, command);
		for (ActionListener l : new Vector<ActionListener>(m_listeners)) l.actionPerformed(e);
	}
}
