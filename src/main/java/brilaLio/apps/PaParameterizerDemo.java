package brilaLio.apps;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;

import javax.swing.UIManager;

import jv.object.PsMainFrame;
import jv.viewer.PvViewer;

/**
 * 	An applet version of the QuadCover demo application.
 */
public class PaParameterizerDemo extends Applet  {
	public Frame 	m_frame;
	public PvViewer m_viewer;

	/**
	 * 	Initializes project and display.
	 */
	public void init() { 
		// If setting the look and feel fails, the default is kept and startup goes on.
		try {
			// Look and Feel of L&F.
			UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
		} catch (Exception e) { ; }
	
		// create viewer
		m_viewer = new PvViewer(this, m_frame);
		// create a simple project
		PjParameterizerDemo project = new PjParameterizerDemo();
		m_viewer.addProject(project);
		// select project to be the current project
		m_viewer.selectProject(project);
		
	    setLayout( new BorderLayout() );
	    add("Center", (Component) m_viewer.getDisplay());
		add("East", m_viewer.getPanel(10));
	}

	public void start() {
		m_viewer.start();
	}

	/**
	 *  Main program creates a Frame containing the applet.
	 */
	public static void main(String [] args) {
		PaParameterizerDemo app   =   new PaParameterizerDemo();
		Frame frame	= new PsMainFrame(app, args);
				
		frame.setTitle("QuadCover Demo");
		frame.pack();
		// This must come before init, because init passes m_frame to the viewer.
		app.m_frame = frame;
		app.init();
		app.start();
		frame.setSize(800,800);
		frame.setLocation(400,0);
		frame.setVisible(true);
	}
}
