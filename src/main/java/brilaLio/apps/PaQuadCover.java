package brilaLio.apps;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Frame;

import jv.object.PsMainFrame;
import jv.viewer.PvViewer;

/**
 * 	An applet version of the QuadCover application.
 */
public class PaQuadCover extends Applet  {
	public static final int LOCATION_MAIN_X	= 380;
	public static final int LOCATION_MAIN_Y	= 5;
	public static final int SIZE_MAIN_X		= 924;
	public static final int SIZE_MAIN_Y		= 938;

	public Frame 	m_frame;
	public PvViewer m_viewer;

	/**
	 * 	Initializes project and display.
	 */
	public void init() { 
		// create viewer
		m_viewer 		= new PvViewer(this, m_frame);
		PjQuadCover project	= new PjQuadCover();
		m_viewer.addProject(project);
		// select project to be the current project
		m_viewer.selectProject(project);
		
	    setLayout( new BorderLayout() );
		// The canvas is added directly, not the display object.
		add( m_viewer.getDisplay().getCanvas(), "Center");
		// Case-insensitive; comparing from the literal also handles a missing parameter.
		if (!"Hide".equalsIgnoreCase(m_viewer.getParameter("ProjectPanel")))
			add(m_viewer.getPanel(10), "East");
	}

	/**
	 *  Main program creates a Frame containing the applet.
	 */
	public static void main(String [] args) {
		PaQuadCover app   =   new PaQuadCover();
		Frame frame	= new PsMainFrame(app, args);
		frame.setTitle("QuadCover");
		frame.pack();
		frame.setSize(SIZE_MAIN_X, SIZE_MAIN_Y);
		frame.setLocation(LOCATION_MAIN_X, LOCATION_MAIN_Y);
		// This must come before init, because init passes m_frame to the viewer.
		app.m_frame = frame;
		app.init();
		app.start();
		frame.setVisible(true);
	}

	/**
	 * 	When used as an applet, start is called by the browser to start work 
	 */
	public void start() {
		// The null checks keep start, stop and destroy from failing if init has not created the
		// viewer.
		if (m_viewer != null)
			m_viewer.start();
	}

	public void stop() {
		// called automatically by browser each time viewer is left.
		if (m_viewer != null)
			m_viewer.stop();
	}

	public void destroy() {
		if (m_viewer != null)
			m_viewer.destroy();
	}
}
