// Stand-in for the host framework (jvx.project.PjWorkshop_IP), written from the project's calls.
package jvx.project;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.object.PsDialog;
import jv.project.PjProject_IP;

/**
 * The base of the info panels of workshops. In a workshop dialog the bottom buttons reach the
 * panel as action events whose id is the button's bit (PsDialog.OK, CANCEL, RESET, APPLY).
 */
public class PjWorkshop_IP extends PjProject_IP implements ActionListener {
	protected Color m_backColor = new Color(220, 220, 235);

	/** The size of the workshop dialog. */
	public Dimension getDialogSize() { return new Dimension(400, 400); }
	/** The text shown above the panel in the workshop dialog, or null. */
	public String getNotice() { return null; }
	/** The bottom buttons of the workshop dialog, as bits of PsDialog. */
	protected int getDialogButtons() { return PsDialog.OK | PsDialog.CANCEL; }

	/** Cancel and Reset give the workshop's geometry back its state from before. */
	public void actionPerformed(ActionEvent event) {
		int id = event.getID();
		if ((id == PsDialog.CANCEL || id == PsDialog.RESET) && m_parent instanceof PjWorkshop) ((PjWorkshop)m_parent).reset();
	}
}
