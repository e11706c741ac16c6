package brilaLio.apps;

import brilaLio.modules.PnModule;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Hashtable;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.objectGui.PsTabPanel;

import jvx.project.PjWorkshop_IP;

/**
 * Panel of a parameterizer: the modules on tabs, each with a checkbox that enables it and its
 * own panel below, then the button that starts the enabled modules and a status line. Subclasses
 * name the tabs and the module ids on each, and may put their own controls above.
 */
public class PwParameterizerBase_IP extends PjWorkshop_IP implements ItemListener {
	protected PwParameterizerBase	m_parameterizer;
	protected Button				m_startButton;
	protected Label					m_status;
	/** The checkbox of each module shown. */
	private Hashtable<PnModule, Checkbox>	m_enabled = new Hashtable<PnModule, Checkbox>();

	public PwParameterizerBase_IP() {
		if (getClass() == PwParameterizerBase_IP.class)
			init();
	}

	public void setParent(PsUpdateIf parent) {
		if (!(parent instanceof PwParameterizerBase)) {
			PsDebug.warning("Parent must be of type PwParameterizerBase");
			return;
		}
		super.setParent(parent);
		m_parameterizer = (PwParameterizerBase)parent;
		makeLayout();
		update(m_parameterizer);
	}

	/** The names of the tabs. */
	protected String[] getTabNames() { return new String[] {"Modules"}; }
	/** For each tab the global ids of its modules; the default puts all used modules on one tab. */
	protected int[][] getTabModules() { return new int[][] {m_parameterizer.getUsedModulesID()}; }

	/** Adds the module tabs, the start button and the status line below what the panel holds. */
	public void makeLayout() {
		m_enabled.clear();
		String[] names = getTabNames();
		int[][] ids = getTabModules();
		PsTabPanel tabs = new PsTabPanel();
		for (int t=0; t<names.length; t++) {
			PsPanel tab = new PsPanel();
			for (int id : ids[t]) {
				PnModule module = m_parameterizer.getUsedModuleGlobalID(id);
				if (module == null)
					continue;
				Checkbox c = new Checkbox(module.getName(), module.getEnabled());
				c.addItemListener(this);
				m_enabled.put(module, c);
				tab.add(c);
				PsPanel panel = module.getInfoPanel();
				if (panel != null)
					tab.add(panel);
			}
			tabs.addPanel(names[t], tab);
		}
		if (names.length > 0)
			tabs.showPanel(names[0]);
		add(tabs);
		m_startButton = new Button("Start QuadCover");
		m_startButton.addActionListener(this);
		add(m_startButton);
		m_status = new Label("");
		add(m_status);
		validate();
	}

	/** Shows the state of the modules and whether they run. */
	public boolean update(Object event) {
		if (m_parameterizer == null)
			return true;
		for (PnModule m : m_enabled.keySet())
			setState(m_enabled.get(m), m.getEnabled());
		if (m_startButton != null)
			setEnabled(m_startButton, !m_parameterizer.isRunning());
		if (m_status != null) {
			PnModule current = m_parameterizer.getCurrentModule();
			m_status.setText(current != null ? current.getStatusMessage() : PsDebug.getStatus());
		}
		return true;
	}

	public void itemStateChanged(ItemEvent e) {
		for (PnModule m : m_enabled.keySet())
			if (m_enabled.get(m) == e.getSource())
				m.setEnabled(m_enabled.get(m).getState());
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == m_startButton)
			m_parameterizer.startUsedModulesFromCurrent(null);
		else
			super.actionPerformed(e);
	}
}
