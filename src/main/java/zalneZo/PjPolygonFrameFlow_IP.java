package zalneZo;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.project.PjProject_IP;

/**
 * Interface panel of the 'PjPolygonFrameFlow' class.
 */

public class PjPolygonFrameFlow_IP extends PjProject_IP  {
  
  protected PjPolygonFrameFlow  m_pjPolygonFrameFlow;

  /** 
   * Constructor.
   */
  public PjPolygonFrameFlow_IP() {
    // Only the exact class initialises here, so a subclass can finish its own construction first.
    if (this.getClass() == PjPolygonFrameFlow_IP.class) this.init();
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
    if (!(parent instanceof PjPolygonFrameFlow)) {
      PsDebug.warning("Parent has to be of type PjPolygonFrameFlow");
      return;
    }
    super.setParent(parent);
    this.m_pjPolygonFrameFlow = (PjPolygonFrameFlow)parent;
    // The layout reads fields of the project, so the parent has to be stored first.
    this.makeLayout();
  }// end setParent
 

  /**
   * Construct the layout of the panel.
   */
  public void makeLayout() {
    this.removeAll();
    // The import info panel comes first, above the workshop's own inspector.
    this.add(this.m_pjPolygonFrameFlow.m_import.getInfoPanel());
    this.addTitle("PolygonFrameFlow workshop");
    PsPanel infoPanel =this.m_pjPolygonFrameFlow.m_pwPolygonFrameFlow.assureInspector("Info", "_IP"); 
    if (infoPanel != null) this.add(infoPanel);
  }// end makeLayout

}// end of class 'PjPolygonFrameFlow_IP'
