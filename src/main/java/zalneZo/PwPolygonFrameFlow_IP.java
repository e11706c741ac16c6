package zalneZo;

import java.awt.Button;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;

import jv.object.PsDebug;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/**
 * Interface panel of the 'PwPolygonFrameFlow' class.
 *
 */

public class PwPolygonFrameFlow_IP extends PjWorkshop_IP {

  protected PwPolygonFrameFlow  m_pwPolygonFrameFlow = null;

  // Layout elements.
  protected TextField     m_numStepsDoneField;
  protected TextField     m_numStepsField;
  protected Button	  m_stepButton;
  protected Button        m_minimizeButton;
  protected Button        m_resampleButton;
  protected Color	  m_buttonColor;

  /** 
   * Constructor.
   */
  public PwPolygonFrameFlow_IP() {
    // Only the exact class initialises here, so a subclass can finish its own construction first.
    if (this.getClass() == PwPolygonFrameFlow_IP.class) this.init();
  }// end constructor


  /**  Initialize the panel.          
   */
  public void init() {
    super.init();
    
  }// end init


  /**
   * Set the parent of the panel.
   * @param parent parent object of this panel.
   */
  public void setParent(PsUpdateIf parent) {
    if (parent == null) return;
    // Any other parent is rejected and the panel stays without a layout.
    if (!(parent instanceof PwPolygonFrameFlow)) {
      PsDebug.warning("Parent has to be of type PwPolygonFrameFlow");
      return;
    }
    super.setParent(parent);
    this.m_pwPolygonFrameFlow = (PwPolygonFrameFlow)parent;

    // The layout reads the workshop's fields, so the parent has to be stored first.
    this.makeLayout();
  }// end setParent
 

  /**
   * Construct the layout of the panel.
   */
  public void makeLayout() {
    this.removeAll();
    Panel p;
    //OK, now make the user interface.
    p = new Panel(new GridLayout(1,2));
    p.add(this.m_numStepsDoneField = new TextField("0"));
    // Read-only display of the steps done.
    this.m_numStepsDoneField.setEditable(false);
    // The number of steps for Minimize, 200 by default.
    p.add(this.m_numStepsField = new TextField("200"));
    this.add(p);
    this.add(this.m_pwPolygonFrameFlow.m_stepSize.assureInspector("Info", "_IP"));

    p = new Panel(new GridLayout(1,3));
    p.add(this.m_stepButton = new Button("Step"));
    this.m_stepButton.addActionListener(this);
    p.add(this.m_minimizeButton = new Button("Minimize"));
    // Keeps the default background so that buttons can be reset after being shown red while busy.
    this.m_buttonColor=this.m_minimizeButton.getBackground();
    this.m_minimizeButton.addActionListener(this);
    p.add(this.m_resampleButton = new Button("Resample"));
    this.m_resampleButton.addActionListener(this);
    this.add(p);
    
    this.add(this.m_pwPolygonFrameFlow.m_alignGeod.assureInspector("Info", "_IP"));
    this.add(this.m_pwPolygonFrameFlow.m_endGeod.assureInspector("Info", "_IP"));
    this.add(this.m_pwPolygonFrameFlow.m_constrainGradient.assureInspector("Info", "_IP"));
    this.add(this.m_pwPolygonFrameFlow.m_showGradient.assureInspector("Info", "_IP"));
    this.add(this.m_pwPolygonFrameFlow.m_showAlignmentVectors.assureInspector("Info", "_IP"));
    this.add(this.m_pwPolygonFrameFlow.m_holdEndPoints.assureInspector("Info", "_IP"));
    
    this.add(this.m_pwPolygonFrameFlow.m_progressBar.assureInspector("Info", "_IP"));
  }// end makeLayout


  /**
   * This method is used for updating the panel.
   * This IP only reacts on events coming from the workshop.
   * @param event Object causing the update.
   */
  public boolean update(Object event) {
    // Without a workshop there is nothing to refresh.
    if (this.m_pwPolygonFrameFlow == null) {
      PsDebug.notify("missing parent");
      return true;
    }
    // Updates from the workshop are consumed here and not passed to the superclass.
    if (event == this.m_pwPolygonFrameFlow) return true;
    return super.update(event);
  }// end update


  /** 
   * Handle the button events.
   * @param event the action event.
   */
  public void actionPerformed(ActionEvent event) {
    if (this.m_pwPolygonFrameFlow == null) return;
    Object source = event.getSource();
    
    if (source == this.m_stepButton) {
      // Red marks the button as busy until the single step and the refresh are done.
      this.m_stepButton.setBackground(Color.red);
      this.m_pwPolygonFrameFlow.step(true, false);
      
      // Update all inspectors.
      for(int i=0;i<this.m_pwPolygonFrameFlow.m_numPolies; i++){  
         if (this.m_pwPolygonFrameFlow.m_polies[i] != null){
	  this.m_pwPolygonFrameFlow.m_polies[i].update(this.m_pwPolygonFrameFlow.m_polies[i]);
         }
      }
      this.update(this.m_pwPolygonFrameFlow);
      this.m_stepButton.setBackground(this.m_buttonColor);
      return;
    }
    if (source == this.m_minimizeButton) { 
      this.m_minimizeButton.setBackground(Color.red);
      try {
        // The text is parsed before the thread starts, so invalid input starts no run.
        int numSteps = Integer.parseInt(this.m_numStepsField.getText());
        // The number of steps is set before minimization starts on its own thread; the refresh
        // below shows the state at the moment it starts.
        this.m_pwPolygonFrameFlow.setNumSteps(numSteps);
        new Thread(this.m_pwPolygonFrameFlow).start();
        // Update all inspectors.
        for(int i=0;i<this.m_pwPolygonFrameFlow.m_numPolies; i++){  
           if (this.m_pwPolygonFrameFlow.m_polies[i] != null){
	    this.m_pwPolygonFrameFlow.m_polies[i].update(this.m_pwPolygonFrameFlow.m_polies[i]);
           }
        }
        this.update(this.m_pwPolygonFrameFlow);
      }
      catch (NumberFormatException e) {
        PsDebug.warning("Not a valid number");
      }
      // The colour is reset right after the thread starts, not when the minimization ends.
      this.m_minimizeButton.setBackground(this.m_buttonColor);
    } else if (source == this.m_resampleButton) {
    	// Resampling runs on the event thread, and the polygons are refreshed afterwards.
    	this.m_pwPolygonFrameFlow.resample();
    	
       // Update all inspectors.
       for(int i=0;i<this.m_pwPolygonFrameFlow.m_numPolies; i++){  
          if (this.m_pwPolygonFrameFlow.m_polies[i] != null){
 	  this.m_pwPolygonFrameFlow.m_polies[i].update(this.m_pwPolygonFrameFlow.m_polies[i]);
          }
       }
       this.update(this.m_pwPolygonFrameFlow);
       
    	return;
    }
    
  }// end actionPerformed
}// end of class 'PwPolygonFrameFlow_IP'
