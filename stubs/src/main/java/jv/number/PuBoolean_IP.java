// Stand-in for the host framework (the info panel of jv.number.PuBoolean), written from the project's calls.
package jv.number;

import java.awt.Checkbox;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/** A checkbox named like the flag; a click sets the state and updates the flag. */
public class PuBoolean_IP extends PsPanel implements ItemListener {
	protected PuBoolean m_boolean;
	private final Checkbox m_box = new Checkbox();

	public PuBoolean_IP() {
		add(m_box);
		m_box.addItemListener(this);
	}
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_boolean = (PuBoolean)parent;
		update(m_boolean);
	}
	public boolean update(Object event) {
		if (event != m_boolean) return super.update(event);
		m_box.setLabel(m_boolean.getName());
		setState(m_box, m_boolean.getState());
		return true;
	}
	public void itemStateChanged(ItemEvent e) {
		m_boolean.setState(m_box.getState());
		m_boolean.update(m_boolean);
	}
}
