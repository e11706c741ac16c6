/*
 * Lays out its controls once the workshop is set as parent, sends each button click to the
 * matching workshop method, and copies the workshop's info line into the label on each update.
 */
package brilaLio.geom;

import java.awt.Button;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;

import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/**
 * Panel of the base complex workshop: the buttons that show the base complex and its
 * subdivision, the subdivision level and a line on the result.
 */
public class PwBaseComplexParam_IP extends PjWorkshop_IP {
	protected PwBaseComplexParam	m_workshop;
	protected Button				m_view = new Button("View Base Complex");
	protected Button				m_subdivide = new Button("Subdivide");
	protected Label					m_info = new Label();

	public PwBaseComplexParam_IP() {
		// Only an instance of exactly this class initializes here; a subclass is left to call init
		// itself.
		if (getClass() == PwBaseComplexParam_IP.class)
			init();
	}

	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The parent must be a PwBaseComplexParam, as any other type fails this cast.
		m_workshop = (PwBaseComplexParam)parent;
		addTitle("Base Complex");
		add(m_workshop.getLevel().getInfoPanel());
		Panel buttons = new Panel();
		buttons.add(m_view);
		buttons.add(m_subdivide);
		add(buttons);
		add(m_info);
		m_view.addActionListener(this);
		m_subdivide.addActionListener(this);
		update(m_workshop);
	}

	public boolean update(Object event) {
		// Before a parent is set there is no workshop, so the label keeps its text.
		if (m_workshop != null)
			m_info.setText(m_workshop.getInfo());
		return super.update(event);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == m_view)
			m_workshop.viewBaseComplex();
		else if (e.getSource() == m_subdivide)
			m_workshop.subdivideBaseComplex();
		else
			super.actionPerformed(e);
	}
}
