// Stand-in for the host framework (jv.object.PsMainFrame), written from the project's calls.
package jv.object;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** The window of a program: holds its applet, keeps the command line, and ends the program when closed. */
public class PsMainFrame extends Frame {
	private final String[] m_args;

	public PsMainFrame(final Applet applet, String[] args) {
		super(applet == null ? "" : applet.getClass().getSimpleName());
		m_args = args == null ? new String[0] : args.clone();
		setLayout(new BorderLayout());
		if (applet != null) add(applet, BorderLayout.CENTER);
		PsConfig.setFrame(this);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				if (applet != null) {
					applet.stop();
					applet.destroy();
				}
				dispose();
				System.exit(0);
			}
		});
	}
	/** The command line the program was started with. */
	public String[] getArguments() { return m_args.clone(); }
}
