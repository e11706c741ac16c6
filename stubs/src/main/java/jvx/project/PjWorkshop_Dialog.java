// Stand-in for the host framework (jvx.project.PjWorkshop_Dialog), written from the project's calls.
package jvx.project;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import jv.object.PsConfig;
import jv.object.PsDialog;
import jv.object.PsUpdateIf;
import jv.objectGui.PsMultiLineLabel;

/**
 * Shows the info panel of a workshop with the notice of the panel above and the buttons it asks
 * for below. A button press reaches the panel as an action event with the button's bit as id;
 * OK and Cancel then close the dialog.
 */
public class PjWorkshop_Dialog extends PsDialog {
	private PjWorkshop m_workshop;
	private PjWorkshop_IP m_panel;

	public PjWorkshop_Dialog(boolean modal) { super(PsConfig.getFrame(), modal); }

	/** The workshop whose panel the dialog shows. */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_workshop = (PjWorkshop)parent;
		setTitle(m_workshop.getName());
		removeAll();
		setLayout(new BorderLayout());
		m_panel = (PjWorkshop_IP)m_workshop.getInfoPanel();
		if (m_panel.getNotice() != null) add(new PsMultiLineLabel(m_panel.getNotice()), BorderLayout.NORTH);
		add(m_panel, BorderLayout.CENTER);
		add(getBottomButtons(m_panel.getDialogButtons()), BorderLayout.SOUTH);
		Dimension size = m_panel.getDialogSize();
		pack();
		if (size != null) setSize(size);
		java.awt.Window owner = getOwner();
		if (owner != null && owner.isShowing()) setLocation(owner.getX() + owner.getWidth(), owner.getY());
	}
	public boolean update(Object event) { return m_panel == null || m_panel.update(event); }
	public PjWorkshop_IP getPanel() { return m_panel; }

	public void actionPerformed(ActionEvent e) {
		Button b = (Button)e.getSource();
		int id = b == m_bOk ? OK : b == m_bCancel ? CANCEL : b == m_bApply ? APPLY : b == m_bReset ? RESET : 0;
		if (id != 0) m_panel.actionPerformed(new ActionEvent(b, id, b.getLabel()));
		if (id == OK || id == CANCEL) close(id);
	}
}
