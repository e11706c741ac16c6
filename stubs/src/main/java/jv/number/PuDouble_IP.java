// Stand-in for the host framework (the info panel of jv.number.PuDouble), written from the project's calls.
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
public class PuDouble_IP extends PsPanel implements ActionListener, AdjustmentListener {
	private static final int STEPS = 1000;
	protected PuDouble m_double;
	private final Label m_label = new Label();
	private final TextField m_field = new TextField(8);
	private final Scrollbar m_slider = new Scrollbar(Scrollbar.HORIZONTAL, 0, 1, 0, STEPS + 1);

	public PuDouble_IP() {
		super(new BorderLayout());
		add(m_label, BorderLayout.WEST);
		add(m_field, BorderLayout.EAST);
		add(m_slider, BorderLayout.SOUTH);
		m_field.addActionListener(this);
		m_slider.addAdjustmentListener(this);
	}
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_double = (PuDouble)parent;
		update(m_double);
	}
	public boolean update(Object event) {
		if (event != m_double) return super.update(event);
		m_label.setText(m_double.getName());
		m_field.setText(Double.toString(m_double.getValue()));
		m_slider.setVisible(m_double.hasBounds());
		if (m_double.hasBounds() && m_double.getMax() > m_double.getMin())
			m_slider.setValue((int)Math.round(STEPS * (m_double.getValue() - m_double.getMin()) / (m_double.getMax() - m_double.getMin())));
		return true;
	}
	private void change(double value) {
		if (Double.isNaN(value)) { update(m_double); return; }
		if (m_double.hasBounds()) value = Math.max(m_double.getMin(), Math.min(m_double.getMax(), value));
		m_double.setValue(value);
		m_double.update(m_double);
	}
	public void actionPerformed(ActionEvent e) { change(PuDouble.parseDouble(m_field.getText())); }
	public void adjustmentValueChanged(AdjustmentEvent e) {
		change(m_double.getMin() + (m_double.getMax() - m_double.getMin()) * m_slider.getValue() / STEPS);
	}
}
