/*
 * Builds the HMF workshop's info panel and keeps it in step with the workshop. setParent accepts
 * only a PwHMF, stores it and builds the layout. The layout's last step calls update with the
 * workshop, so the field list is filled at once. Each update from the workshop refills the field
 * choice from its element fields, in the same order as m_fields, so a choice index picks the
 * matching field. Selections go straight to the workshop, and the Decompose button asks it to
 * decompose and lists each component's L2 norm.
 */
package dev6.vector;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.geom.PgVectorField;
import jv.object.PsDebug;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/**
 * Info panel of the HMF workshop: choose a field and a decomposition, decompose, and see the
 * attached components with their L2 norms.
 */
public class PwHMF_IP extends PjWorkshop_IP implements ItemListener {

	protected PwHMF         m_pwHMF;
	/**
	 * Holds the fields in the order of m_fieldChoice's items, so an item index maps directly to a
	 * field; it stays empty until the first update from the workshop.
	 */
	private PgVectorField[] m_fields = new PgVectorField[0];
	private Choice          m_fieldChoice;
	private Choice          m_decompositionChoice;
	private Button          m_decomposeButton;
	private TextArea        m_resultArea;

	public PwHMF_IP() {
		super();
		// init runs here only for an object of exactly this class; a subclass instance skips it in
		// this constructor.
		if (getClass() == PwHMF_IP.class)
			init();
	}

	public String getNotice() {
		return "Decomposes an element-based vector field of the mesh into\n" +
			"L2-orthogonal components, which are attached to the mesh.";
	}

	/** Set the parent workshop, which must be a PwHMF, and build the layout. */
	public void setParent(PsUpdateIf parent) {
		if (!(parent instanceof PwHMF)) {
			PsDebug.warning("Parent has to be of type PwHMF");
			// A rejected parent leaves m_pwHMF null, so update then returns at once without
			// touching the choices.
			return;
		}
		super.setParent(parent);
		m_pwHMF = (PwHMF)parent;
		makeLayout();
	}

	public void makeLayout() {
		removeAll();
		addTitle("HMF Decomposition");
		m_fieldChoice = new Choice();
		m_fieldChoice.addItemListener(this);
		addLabelComponent("Vector field", m_fieldChoice);
		m_decompositionChoice = new Choice();
		for (String name : PwHMF.DECOMPOSITIONS)
			m_decompositionChoice.add(name);
		m_decompositionChoice.addItemListener(this);
		addLabelComponent("Decomposition", m_decompositionChoice);
		Panel p = new Panel();
		p.add(m_decomposeButton = new Button("Decompose"));
		m_decomposeButton.addActionListener(this);
		add(p);
		m_resultArea = new TextArea("", 8, 40, TextArea.SCROLLBARS_VERTICAL_ONLY);
		m_resultArea.setEditable(false);
		add(m_resultArea);
		update(m_pwHMF);
	}

	/** An update of the workshop refills the list of fields. */
	public boolean update(Object event) {
		if (m_pwHMF == null)
			return true;
		if (event == m_pwHMF) {
			m_fields = m_pwHMF.getElementFields();
			m_fieldChoice.removeAll();
			for (PgVectorField f : m_fields)
				m_fieldChoice.add(f.getName() == null ? "unnamed" : f.getName());
			// The workshop's current field is matched by identity; if none matches, the choice
			// keeps its default selection.
			for (int i = 0; i < m_fields.length; i++)
				if (m_fields[i] == m_pwHMF.getField())
					m_fieldChoice.select(i);
			m_decompositionChoice.select(m_pwHMF.getDecomposition());
			// With no element fields there is nothing to decompose, so the button is disabled.
			m_decomposeButton.setEnabled(m_fields.length > 0);
			return true;
		}
		return super.update(event);
	}

	public void itemStateChanged(ItemEvent event) {
		// A negative index means nothing is selected, for example after a refill with no fields.
		if (event.getSource() == m_fieldChoice && m_fieldChoice.getSelectedIndex() >= 0)
			m_pwHMF.setField(m_fields[m_fieldChoice.getSelectedIndex()]);
		else if (event.getSource() == m_decompositionChoice)
			m_pwHMF.setDecomposition(m_decompositionChoice.getSelectedIndex());
	}

	public void actionPerformed(ActionEvent event) {
		if (event.getSource() != m_decomposeButton) {
			super.actionPerformed(event);
			return;
		}
		PgVectorField[] components = m_pwHMF.decompose();
		StringBuilder text = new StringBuilder();
		// A null result from decompose leaves the result area empty. The ENGLISH locale keeps a
		// dot as decimal separator, so 0.012345 prints as 0.0123450 with six significant digits.
		for (int i = 0; components != null && i < components.length; i++)
			text.append(components[i].getName()).append(":  L2 norm ")
				.append(String.format(java.util.Locale.ENGLISH, "%.6g", m_pwHMF.getL2Norm(components[i]))).append('\n');
		m_resultArea.setText(text.toString());
	}
}
