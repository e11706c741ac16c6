package eldaBex;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Rectangle;

import jv.object.PsConfig;
import jv.object.PsMainFrame;
import jv.viewer.PvViewer;

public class PaRiemannSurfGen extends Applet
								implements Runnable {
	
	/**
	 * instance variables
	 */
	public 	Frame 		m_frame		= null;
	protected PvViewer 	m_viewer; 
	
   /** 
	* returns information about this applet
	* @return a string with applet information.
	*/
	public String getAppletInfo()	{ 
	    return 	"Name: " + getClass().getName(); 
	}
	
  /**
	* initialisation method called by browser or appletviewer.
	* It has to be implemented to make the applet visible.
	*/
	public void init () {
		// Viewer loading runs on its own thread so that init returns quickly to the browser.
		Thread thread = new Thread(this, "JavaView: inititialize applet");
		thread.setPriority(Thread.NORM_PRIORITY);
		thread.start();
	}
	
   /**
	* This is the run method called from a thread and triggers
	* the loading of the viewer.
	*/
	public void run() { // see Runnable
		// Load viewer class. 
		drawMessage("Loading viewer ..."); 
		// m_frame is null inside a browser. main sets it before init so the viewer gets the frame.
		m_viewer = new PvViewer(this, m_frame);

		drawMessage("Loading project ...");
		PjRiemannSurfGen prj = new PjRiemannSurfGen();
		m_viewer.addProject(prj);
		m_viewer.selectProject(prj);

		this.setLayout(new BorderLayout());
		// The display and panel are added before validate, and showPanel comes after layout.
		this.add((Component)m_viewer.getDisplay(), "Center");
		this.add(m_viewer.getPanel(10), "East");
		this.validate();
		m_viewer.showPanel(13);
		// Starts the different thread.
		startFromThread();
	}
	
   /**
	* Main to start the applet from an application.
	* @param args command line arguments.
	*/
	public static void main(String[] args) {
		// create applet and add it to frame
		PaRiemannSurfGen va = new PaRiemannSurfGen();
		Frame frame = new PsMainFrame(va,args);
		frame.pack();
		frame.setBounds( new Rectangle(420, 5, 800, 550));
		va.m_frame = frame;
		va.init();
		frame.setVisible(true);
	}
	
	/**
	 * Some convenience methods
	 */
	private void drawMessage(String message) {
		repaint(); //update the field
		return;
	}
	
	/** 
	 * Simple paint method to show something in the applet.
	 */
	public void paint(Graphics g) {
		g.setColor(Color.blue);
		g.drawString(PsConfig.getProgramAndVersion(), 20, 40);
		g.drawString("Loading Projects .....", 20, 60);
	}
	
	public void destroy() {
		// The viewer is created on the loading thread, so stop and destroy may arrive before it
		// exists.
		if (m_viewer != null)
			m_viewer.destroy();
	}
	
	public void stop() {
		if (m_viewer != null)
			m_viewer.stop();
	}
	
	public void startFromThread() {
		if (m_viewer != null)
			m_viewer.start();
	}
}
