// Stand-in for the host framework (jv.object.PsObject), written from the project's calls.
package jv.object;

import java.util.Vector;

/**
 * The base of the host's objects: a name, a parent and update listeners that an update travels to,
 * and an info panel, the class named {@code <Class>_IP}, made by reflection.
 */
public class PsObject implements PsUpdateIf, Cloneable {
	/** The tag of a selected (marked) vertex, element or polygon. */
	public static final int IS_SELECTED = 1;
	protected String m_name;
	protected PsUpdateIf m_parent;
	private Vector<PsUpdateIf> m_listeners = new Vector<PsUpdateIf>();
	private PsPanel m_infoPanel;
	private java.util.HashMap<String, PsPanel> m_inspectors;

	public PsObject() {}

	public String getName() { return m_name; }
	public void setName(String name) { m_name = name; }
	public void init() {}
	public void setParent(PsUpdateIf parent) { m_parent = parent; }
	public PsUpdateIf getFather() { return m_parent; }
	public void addUpdateListener(PsUpdateIf listener) { if (!m_listeners.contains(listener)) m_listeners.add(listener); }
	public void removeUpdateListener(PsUpdateIf listener) { m_listeners.remove(listener); }

	/**
	 * An update of this object refreshes its info panel; every event goes on to the parent and to the
	 * update listeners, but not back to its own source.
	 */
	public boolean update(Object event) {
		if (event == this && m_infoPanel != null) m_infoPanel.update(this);
		if (m_parent != null && m_parent != event) m_parent.update(event);
		for (PsUpdateIf l : new Vector<PsUpdateIf>(m_listeners))
			if (l != event && l != m_parent) l.update(event);
		return true;
	}

	/** Whether the info panel was made already. */
	protected boolean hasInfoPanel() { return m_infoPanel != null; }

	/** The info panel of this object, made once; null where no class of this object has a panel. */
	public PsPanel getInfoPanel() {
		if (m_infoPanel == null) m_infoPanel = (PsPanel)newInspector(this, "_IP");
		return m_infoPanel;
	}

	/** A new panel of this object, the class named by its class and the suffix, beside its info panel; null where there is none. */
	public PsPanel newInspector(String suffix) { return (PsPanel)newInspector(this, suffix); }

	/**
	 * The inspector panel of the given name, made once from the class named by the object's class and
	 * the suffix; the inspector "Info" with suffix "_IP" is the info panel.
	 */
	public PsPanel assureInspector(String name, String suffix) {
		if ("Info".equals(name) && "_IP".equals(suffix)) return getInfoPanel();
		if (m_inspectors == null) m_inspectors = new java.util.HashMap<String, PsPanel>();
		if (!m_inspectors.containsKey(name)) m_inspectors.put(name, (PsPanel)newInspector(this, suffix));
		return m_inspectors.get(name);
	}

	/**
	 * Makes the panel class named by the object's class (or the nearest superclass having one) and
	 * the suffix, and sets the object as its parent. Returns null where there is none.
	 */
	public static Object newInspector(PsUpdateIf object, String suffix) {
		for (Class<?> c = object.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			Class<?> ip;
			try {
				ip = Class.forName(c.getName() + suffix, true, c.getClassLoader());
			} catch (ClassNotFoundException e) {
				continue;
			}
			try {
				Object panel = ip.getDeclaredConstructor().newInstance();
				if (panel instanceof PsPanel) ((PsPanel)panel).setParent(object);
				return panel;
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("cannot make " + ip.getName(), e);
			}
		}
		return null;
	}

	public Object clone() {
		try {
			PsObject o = (PsObject)super.clone();
			o.m_listeners = new Vector<PsUpdateIf>();
			o.m_infoPanel = null;
			o.m_inspectors = null;
			return o;
		} catch (CloneNotSupportedException e) { throw new InternalError(e); }
	}

	public String toString() { return getClass().getSimpleName() + (m_name != null ? " " + m_name : ""); }
}
