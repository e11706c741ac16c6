// Stand-in for the host framework (the info panel of jv.function.PuComplexFunction), written from the project's calls.
package jv.function;

import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/** The name, the variables and a field with the expression; Enter sets the expression and updates the function. */
public class PuComplexFunction_IP extends PsPanel implements ActionListener {
	protected PuComplexFunction m_function;
	private final Label m_variables = new Label();
	private final TextField m_field = new TextField(30);

	public PuComplexFunction_IP() {
		add(m_variables);
		add(m_field);
		m_field.addActionListener(this);
	}
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_function = (PuComplexFunction)parent;
		update(m_function);
	}
	public boolean update(Object event) {
		if (event != m_function) return super.update(event);
		if (m_function.getName() != null) setTitle(m_function.getName());
		m_variables.setText("f(" + String.join(", ", m_function.getVariables()) + ") =");
		m_field.setText(m_function.getExpression());
		return true;
	}
	public void actionPerformed(ActionEvent e) {
		if (m_function.setExpression(m_field.getText())) m_function.update(m_function);
		else m_field.setText(m_function.getExpression());
	}
}
