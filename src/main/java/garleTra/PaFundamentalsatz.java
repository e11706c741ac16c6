/*
 * Builds a JavaView applet whose run method creates a PjFundamentalsatz project, registers and
 * selects it in the applet's viewer, and lays out the project's domain and image displays side by
 * side beside the viewer's panel, then starts the applet thread.
 */
package garleTra;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;

import jv.object.PsPanel;
import jv.project.PjProject;
import jv.project.PvApplet;
import jv.project.PvViewerIf;
import jv.viewer.PvViewer;

public class PaFundamentalsatz extends PvApplet
{
	public String getAppletInfo()
	{
		return "Name: "+this.getClass().getName()+"\r\n"+"Author: "+"Jane Sample"+"\r\n"+"Version: "+"1.0"+"\r\n"+"Tutorial applet for Visualization of Fundemanental Theorem of Algebra."+"\r\n";
	}
	/**
	* Create project in a viewer and add displays via the viewer.
	*/
	public void run()
	{
		PvViewerIf viewer=super.getViewer();
		super.getDisplay();
		// The project must exist and be selected in the viewer before its displays are fetched and
		// placed below.
		PjFundamentalsatz pjFundamentalsatz = new PjFundamentalsatz();
		((PvViewer) viewer).addProject(pjFundamentalsatz);
		((PvViewer) viewer).selectProject(pjFundamentalsatz);
		
		setLayout(new BorderLayout());
		
        // domain and image displays side by side
        PsPanel pDisplayContainer = new PsPanel(new GridLayout(1,2));
        // Each display is both placed in the grid container and registered with the project, so
        // the two steps stay paired.
        pDisplayContainer.add((Component) pjFundamentalsatz.getDispDomain());
        pjFundamentalsatz.addDisplay(pjFundamentalsatz.getDispDomain());
        pDisplayContainer.add((Component) pjFundamentalsatz.getDispImage());
        pjFundamentalsatz.addDisplay(pjFundamentalsatz.getDispImage());
        
        add(pDisplayContainer, BorderLayout.CENTER);
        add( viewer.getPanel(10),BorderLayout.EAST);
        validate();
		// Started only after validate so the layout is complete.
		startFromThread();
	}
	
	@Override
	public PjProject getProject()
	{
		return null;
	}
	
	/**
	* Direct main application start.
	*/
	public static void main(String[] argv)
	{
		PvApplet.main(new PaFundamentalsatz(), argv);
	}
}
