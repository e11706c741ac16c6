package sellaTro.colors.schemes;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * This is an interactive panel modifying the pole|zero color scheme.
 */

public class PuCSPolesAndZeros_IP extends PsPanel {
  
  /**
   * init runs here only for this exact class. A subclass is left to call init itself once its own
   * fields are set.
   */
  public PuCSPolesAndZeros_IP() {
    if (this.getClass() == PuCSPolesAndZeros_IP.class)     
      init();
  }

  @Override
  public void init(){
    super.init();
  }
  
  @Override
  public void setParent(PsUpdateIf parent) {
    super.setParent(parent);
  }
}
