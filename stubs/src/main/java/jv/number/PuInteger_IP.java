// Stand-in for the host framework (the info panel of jv.number.PuInteger), written from the project's calls.
package jv.number;

import java.awt.BorderLayout;
import java.awt.Label;
import java.awt.Scrollbar;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/** Name, value field and, where bounds are set, a slider; a change sets the value and updates the parameter. */
public class PuInteger_IP extends PsPanel implements ActionListener, AdjustmentListener {
	protected PuInteger m_integer;
	private final Label m_label = new Label();
	private final TextField m_field = new TextField(8);
	private final Scrollbar m_slider = new Scrollbar(Scrollbar.HORIZONTAL);

	public PuInteger_IP() {
		super(new BorderLayout());
		add(m_label, BorderLayout.WEST);
		add(m_field, BorderLayout.EAST);
		add(m_slider, BorderLayout.SOUTH);
		m_field.addActionListener(this);
		m_slider.addAdjustmentListener(this);
	}
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_integer = (PuInteger)parent;
		update(m_integer);
	}
	public boolean update(Object event) {
		if (event != m_integer) return super.update(event);
		m_label.setText(m_integer.getName());
		m_field.setText(Integer.toString(m_integer.getValue()));
		m_slider.setVisible(m_integer.hasBounds());
		if (m_integer.hasBounds())
			m_slider.setValues(m_integer.getValue(), 1, m_integer.getMin(), m_integer.getMax() + 1);
		return true;
	}
	private void change(int value) {
		if (m_integer.hasBounds()) value = Math.max(m_integer.getMin(), Math.min(m_integer.getMax(), value));
		m_integer.setValue(value);
		m_integer.update(m_integer);
	}
	public void actionPerformed(ActionEvent e) {
		try {
			change(Integer.parseInt(m_field.getText().trim()));
		} catch (NumberFormatException ex) {
			update(m_integer);
		}
	}
	public void adjustmentValueChanged(AdjustmentEvent e) { change(m_slider.getValue()); }
}
