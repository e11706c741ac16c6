package zalneZo;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;

import jv.object.PsMainFrame;
import jv.viewer.PvViewer;

/**  Test applet for PolygonFrameFlow **/ 
public class PaPolygonFrameFlow extends Applet{

  public Frame frame;
  public PvViewer viewer;

/**
 * Initializes the applet.
 */
  public void init() {
     // When run as an applet, frame is still null here; main sets it before calling init.
     viewer = new PvViewer(this, this.frame);
     PjPolygonFrameFlow project = new PjPolygonFrameFlow();
     viewer.addProject(project); 
     viewer.selectProject(project); 
     this.setLayout(new BorderLayout());
     this.add("Center", (Component) viewer.getDisplay());
     this.add("East", viewer.getPanel(10));
  }// end init

  
  /**  Start all threads of the applet.  **/
  public void start() {  
     this.viewer.start();
  }// end start


  /**  Run this applet as application.   **/
  public static void main(String[] argv) { 
     PaPolygonFrameFlow app = new PaPolygonFrameFlow();
     Frame frame = new PsMainFrame(app, argv);
     frame.setTitle("PolygonFrameFlow");	
     frame.pack();
     // This must come before init, which passes frame to the viewer.
     app.frame = frame;
     app.init();
     app.start();
     frame.setSize(800,800);
     frame.setLocation(400,0); 
     frame.setVisible(true);
  }
}// end application
