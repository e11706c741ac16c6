// Stand-in for the host framework (jv.number.PdVector_IP), written from the project's calls.
package jv.number;

import java.awt.GridLayout;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.object.PsPanel;
import jv.vecmath.PdVector;

/** One text field per entry of a vector; an entry typed in is written to the vector and reported to the parent panel. */
public class PdVector_IP extends PsPanel implements ActionListener {
	protected PdVector m_vector;
	private TextField[] m_fields = new TextField[0];

	public void setVector(PdVector vector) {
		m_vector = vector;
		removeAll();
		setLayout(new GridLayout(1, vector.getSize()));
		m_fields = new TextField[vector.getSize()];
		for (int i = 0; i < m_fields.length; i++) {
			m_fields[i] = new TextField(Double.toString(vector.m_data[i]), 6);
			m_fields[i].addActionListener(this);
			add(m_fields[i]);
		}
		validate();
	}
	public PdVector getVector() { return m_vector; }
	public boolean update(Object event) {
		if (event == m_vector)
			for (int i = 0; i < m_fields.length; i++) m_fields[i].setText(Double.toString(m_vector.m_data[i]));
		return true;
	}
	public void actionPerformed(ActionEvent e) {
		for (int i = 0; i < m_fields.length; i++) {
			if (e.getSource() != m_fields[i]) continue;
			double v = PuDouble.parseDouble(m_fields[i].getText());
			if (Double.isNaN(v)) { m_fields[i].setText(Double.toString(m_vector.m_data[i])); return; }
			m_vector.m_data[i] = v;
		}
		if (m_parent != null) m_parent.update(this);
	}
}
