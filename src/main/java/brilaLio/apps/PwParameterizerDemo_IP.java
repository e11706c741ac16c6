/*
 * Builds the demo panel on the base layout from two tabs of module ids, then adds a Remesh button
 * that calls remesh on the demo parameterizer and, like the start button, is disabled while the
 * modules run.
 */
package brilaLio.apps;

import java.awt.Button;
import java.awt.event.ActionEvent;

/**
 * Panel of the demo: the modules on the tabs Field and Parameterize, the start button and the
 * button that remeshes.
 */
public class PwParameterizerDemo_IP extends PwParameterizerBase_IP {
	private static final String[] TAB_NAMES = {"Field", "Parameterize"};
	/**
	 * Each row is one tab's global module ids; makeLayout skips any id with no used module.
	 */
	private static final int[][] TAB_MODULES = {{0, 2, 20}, {10, 12, 13, 14, 19, 17}};
	protected Button m_remeshButton;

	public PwParameterizerDemo_IP() {
		if (getClass() == PwParameterizerDemo_IP.class)
			init();
	}

	protected String[] getTabNames() { return TAB_NAMES; }
	protected int[][] getTabModules() { return TAB_MODULES; }

	public void makeLayout() {
		super.makeLayout();
		m_remeshButton = new Button("Remesh");
		m_remeshButton.addActionListener(this);
		// The status label is the last component the base layout adds, so this index puts Remesh
		// between the start button and the status line.
		add(m_remeshButton, getComponentCount() - 1);
	}

	public boolean update(Object event) {
		if (m_remeshButton != null)
			setEnabled(m_remeshButton, !m_parameterizer.isRunning());
		return super.update(event);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == m_remeshButton)
			((PwParameterizerDemo)m_parameterizer).remesh();
		else
			super.actionPerformed(e);
	}
}
