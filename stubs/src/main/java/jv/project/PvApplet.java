// Stand-in for the host framework (jv.project.PvApplet), written from the project's calls.
package jv.project;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Rectangle;

import jv.object.PsMainFrame;
import jv.viewer.PvViewer;

/**
 * The base of the programs: main(applet, args) opens the applet in a frame; init() makes the
 * viewer and runs run() on a thread, which by default shows the project of getProject() in the
 * display with the project panel on the right and starts it.
 */
public class PvApplet extends Applet implements Runnable {
	protected Frame m_frame;
	protected PvViewer m_viewer;

	/** The project to show; null where run() builds its own. */
	public PjProject getProject() { return null; }
	/** Where the frame opens and how large it is. */
	public Rectangle getSizeOfFrame() { return new Rectangle(40, 20, 1100, 950); }

	public PvViewerIf getViewer() { return m_viewer; }
	public PvDisplayIf getDisplay() { return m_viewer.getDisplay(); }

	public void init() {
		m_viewer = new PvViewer(this, m_frame);
		Thread t = new Thread(this, getClass().getSimpleName() + " start");
		t.start();
	}
	public void run() {
		PjProject project = getProject();
		if (project != null) {
			m_viewer.addProject(project);
			m_viewer.selectProject(project);
		}
		setLayout(new BorderLayout());
		add(getDisplay().getCanvas(), BorderLayout.CENTER);
		add(m_viewer.getPanel(PvViewerIf.PANEL_PROJECT), BorderLayout.EAST);
		validate();
		startFromThread();
	}
	/** Starts the viewer from the thread of run(). */
	public void startFromThread() {
		if (m_frame != null) m_frame.validate();
		m_viewer.start();
	}
	public void stop() { if (m_viewer != null) m_viewer.stop(); }
	public void destroy() { if (m_viewer != null) m_viewer.destroy(); }

	/** Opens the applet in a frame as a program. */
	public static void main(PvApplet applet, String[] args) {
		PsMainFrame frame = new PsMainFrame(applet, args);
		applet.m_frame = frame;
		frame.setBounds(applet.getSizeOfFrame());
		applet.init();
		frame.setVisible(true);
	}
}
