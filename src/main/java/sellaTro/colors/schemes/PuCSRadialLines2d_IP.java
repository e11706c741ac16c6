/*
 * Panel showing the ray-count and brightness controls of a radial-lines scheme; the controls are
 * built only when setParent supplies that scheme.
 */
package sellaTro.colors.schemes;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * Interactive panel for setting the radial lines color-scheme parameters
 */
public class PuCSRadialLines2d_IP
  extends PsPanel {
  
  private PuCSRadialLines2d m_rays2d;
  
  public PuCSRadialLines2d_IP() {
    if(this.getClass() == PuCSRadialLines2d_IP.class)
      init();
  }
  
  @Override
  public void init(){
    super.init();
  }
  
  @Override
  public void setParent(PsUpdateIf rays2d){
    super.setParent(rays2d);
    // The cast fails for any parent other than PuCSRadialLines2d, and createPanel reads m_rays2d,
    // so it must be assigned first.
    m_rays2d = (PuCSRadialLines2d) rays2d;
    createPanel();
  }
  
  private void createPanel(){
    PsPanel p = new PsPanel();
    p.add(m_rays2d.m_nor.getInfoPanel());
    p.add(m_rays2d.m_brightness.getInfoPanel());
    add(p);
  }
  

}
