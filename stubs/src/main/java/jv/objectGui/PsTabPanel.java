// Stand-in for the host framework (jv.objectGui.PsTabPanel), written from the project's calls.
package jv.objectGui;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.GridLayout;
import java.awt.Panel;

/** Panels on tabs: a row of buttons, one a panel, shows the panel of the button pressed. */
public class PsTabPanel extends Panel {
	private final Panel m_tabs = new Panel(new GridLayout(1, 0));
	private final CardLayout m_cards = new CardLayout();
	private final Panel m_content = new Panel(m_cards);

	public PsTabPanel() {
		super(new BorderLayout());
		add(m_tabs, BorderLayout.NORTH);
		add(m_content, BorderLayout.CENTER);
	}
	public void addPanel(String name, Panel panel) {
		Button tab = new Button(name);
		tab.addActionListener(e -> m_cards.show(m_content, name));
		m_tabs.add(tab);
		m_content.add(panel, name);
	}
	public void showPanel(String name) { m_cards.show(m_content, name); }
}
