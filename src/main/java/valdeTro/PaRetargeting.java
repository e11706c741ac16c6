package valdeTro;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.ScrollPane;

import jv.object.PsMainFrame;
import jv.viewer.PvViewer;

/**
 * Applet hosting the retargeting project; can also run as an application via main.
 */
public class PaRetargeting extends Applet  { 
	/**
	 * Only main sets this frame, before init; when run as an applet it stays null.
	 */
	public Frame 		m_frame;

	protected PvViewer              m_viewer;
	
	@Override
	public void init() {
		m_viewer = new PvViewer(this, m_frame);
		m_viewer.hideDialog(35);
 		PjRetargeting actualProject = new PjRetargeting();
		m_viewer.addProject(actualProject);
		m_viewer.selectProject(actualProject);

		setLayout(new BorderLayout());
		add (m_viewer.getDisplay().getCanvas(), "Center");
		// make new container panel to include side panels
		ScrollPane scroll = new ScrollPane(ScrollPane.SCROLLBARS_AS_NEEDED);
		scroll.setPreferredSize(new Dimension(370,400));
		// add common panel
		scroll.add(m_viewer.getPanel(10));
		// adjust layout of container
		add(scroll, "East");
		// Lays out the canvas and side panel after both have been added.
		validate();
	}

	/** Called when this applet is started; starts the viewer. */
	@Override
	public void start() {
		m_viewer.start();
	}

	/** Called when this applet is stopped; stops the viewer. */
	@Override
	public void stop() {
		m_viewer.stop();
	}

	/** Destroy */
	@Override
	public void destroy() {
		m_viewer.destroy();
	}
	
	public static void main(String[] args) {
		PaRetargeting mainApplet = new PaRetargeting();
		// The frame is assigned before init, because init passes it to the viewer.
		Frame mainFrame = new PsMainFrame(mainApplet, args);
		mainApplet.m_frame = mainFrame;
		mainApplet.init();
		mainApplet.start();
		mainFrame.pack();
		// Overrides the size computed by pack.
		mainFrame.setSize(1000,800); // width, height
		mainFrame.setLocation (400,10);
		mainFrame.setVisible(true);
	}
}
