/*
 * An applet that hosts a viewer showing the QuadCover test project, either embedded in a page or
 * standalone through main, which wraps it in a main frame. init builds the viewer, registers and
 * selects the project, and puts the display canvas in the center. start, stop and destroy pass
 * through to the viewer once init has created it.
 */
package brilaLio.apps.qcTest;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Frame;

import jv.object.PsMainFrame;
import jv.viewer.PvViewer;

/**
 * A driver for the QuadCover 
 */
public class PaQuadCoverTest extends Applet {

	// Main frame default position and size
	public static final int SIZE_MAIN_X = 924;
	public static final int SIZE_MAIN_Y = 938;
	public static final int LOCATION_MAIN_X = 380;
	public static final int LOCATION_MAIN_Y = 5;
	
	/**
	 * Only main assigns this, so it stays null when the code runs embedded as an applet.
	 */
	public Frame m_frame;
	public PvViewer m_viewer;
	
	
	public void init() {
		// make viewer
		m_viewer = new PvViewer(this, m_frame);

		// make project
		PjQuadCoverTest project = new PjQuadCoverTest();
		m_viewer.addProject(project);
		m_viewer.selectProject(project);

		// add project to applet
		setLayout(new BorderLayout());
		add(m_viewer.getDisplay().getCanvas(), BorderLayout.CENTER);
		// add project panel if wanted
		String doPanel = m_viewer.getParameter("ProjectPanel");
		// Any value other than "Hide" in any letter case shows the panel, and so does a missing
		// parameter, because equalsIgnoreCase returns false for null.
		if (!("Hide".equalsIgnoreCase(doPanel)))
			add(m_viewer.getPanel(10), BorderLayout.EAST);

	}
	
	
	public static void main(String[] args) {
		PaQuadCoverTest app = new PaQuadCoverTest();
		Frame frame = new PsMainFrame(app, args);
		frame.setTitle("QuadCover Test");
		frame.pack();
		frame.setSize(SIZE_MAIN_X, SIZE_MAIN_Y);
		frame.setLocation(LOCATION_MAIN_X, LOCATION_MAIN_Y);
		// Must be set before init, because init hands m_frame to the viewer constructor.
		app.m_frame = frame;
		app.init();
		app.start(); 
		frame.setVisible(true);
	}
	
	public void start() {
		// Guards against start being called before init has created the viewer.
		if (m_viewer != null)
			m_viewer.start();
	}
	
	public void stop() {
		if (m_viewer != null)
			m_viewer.stop();
	}
	
	public void destroy() {
		if (m_viewer != null)
			m_viewer.destroy();
	}
}
