// Stand-in for the host framework (jv.object.PsDialog), written from the project's calls.
package jv.object;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * A dialog with bottom buttons chosen by bits (CANCEL 1, APPLY 2, OK 4, RESET 8). OK and Cancel
 * set the user action and dispose the dialog, so its window listeners get windowClosed.
 */
public class PsDialog extends Dialog implements ActionListener, PsUpdateIf {
	public static final int CANCEL = 1, APPLY = 2, OK = 4, RESET = 8;
	public Button m_bOk, m_bCancel, m_bApply, m_bReset;
	protected PsUpdateIf m_parent;
	private int m_userAction;

	public PsDialog() { this(PsConfig.getFrame(), false); }
	public PsDialog(Frame owner, boolean modal) { this(owner, "", modal); }
	public PsDialog(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
		// its components stand one below the other
		setLayout(new PsStackLayout(2));
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) { close(CANCEL); }
		});
	}

	public void init() { m_userAction = 0; }
	public void setParent(PsUpdateIf parent) { m_parent = parent; }
	/** The dialog shows what it holds; the base has nothing to refresh. */
	public boolean update(Object event) { return true; }
	/** CANCEL or OK after the dialog was closed by them, else 0. */
	public int getUserAction() { return m_userAction; }

	/** A row with the buttons whose bits are set; they report to this dialog. */
	public Panel getBottomButtons(int buttons) {
		Panel p = new Panel(new FlowLayout(FlowLayout.RIGHT));
		if ((buttons & OK) != 0) p.add(m_bOk = button("OK"));
		if ((buttons & APPLY) != 0) p.add(m_bApply = button("Apply"));
		if ((buttons & RESET) != 0) p.add(m_bReset = button("Reset"));
		if ((buttons & CANCEL) != 0) p.add(m_bCancel = button("Cancel"));
		return p;
	}
	private Button button(String label) {
		Button b = new Button(label);
		b.addActionListener(this);
		return b;
	}
	/** OK and Cancel close the dialog; other sources are left to subclasses. */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == m_bOk && m_bOk != null) close(OK);
		else if (e.getSource() == m_bCancel && m_bCancel != null) close(CANCEL);
	}
	/** Sets the user action and disposes the dialog. */
	protected void close(int action) {
		m_userAction = action;
		setVisible(false);
		dispose();
	}
}
