/*
 * Lays out the retargeting project's panel. After setParent, it embeds the info panels of the
 * project's importer and constraints module, and routes its two buttons to the project's retarget
 * and revert.
 */
package valdeTro;

import java.awt.Button;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.project.PjProject_IP;

/**
 * The panel of the retargeting project: the import panel, the panel of the constraints module, and
 * Retarget and Revert.
 */
public class PjRetargeting_IP extends PjProject_IP implements ActionListener {

	protected PjRetargeting m_pjRetargeting;
	protected PsPanel m_pImportModel, m_pModule;
	protected Button m_bRetarget, m_bRevert;

	public PjRetargeting_IP() {
		super();
		addTitle("Retargeting");
		m_pImportModel = new PsPanel();
		add(m_pImportModel);
		m_pModule = new PsPanel();
		add(m_pModule);
		PsPanel pButtons = new PsPanel(new GridLayout(1, 2));
		m_bRetarget = new Button("Retarget");
		m_bRetarget.addActionListener(this);
		pButtons.add(m_bRetarget);
		m_bRevert = new Button("Revert to input");
		m_bRevert.addActionListener(this);
		pButtons.add(m_bRevert);
		add(pButtons);
	}

	/**
	 * The parent must be a PjRetargeting. Calling removeAll before add keeps a second setParent
	 * from stacking the embedded panels twice, and validate lays out the new children.
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_pjRetargeting = (PjRetargeting)parent;
		m_pImportModel.removeAll();
		m_pImportModel.add(m_pjRetargeting.m_import.getInfoPanel());
		m_pModule.removeAll();
		m_pModule.add(m_pjRetargeting.m_module.getInfoPanel());
		validate();
	}

	public void actionPerformed(ActionEvent event) {
		// This relies on setParent having run, because m_pjRetargeting is null before that.
		if (event.getSource() == m_bRetarget)
			m_pjRetargeting.retarget();
		else if (event.getSource() == m_bRevert)
			m_pjRetargeting.revert();
	}
}
