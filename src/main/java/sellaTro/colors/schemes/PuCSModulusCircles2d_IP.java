/*
 * Settings panel for the modulus circles scheme that only initializes and registers its parent,
 * adding no controls.
 */
package sellaTro.colors.schemes;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;

public class PuCSModulusCircles2d_IP extends PsPanel
{

	public PuCSModulusCircles2d_IP(){
		if (this.getClass()==PuCSModulusCircles2d_IP.class){
			this.init(); //subclasses initialize themselves
		}
	}
	public void init(){
		super.init();
	}
	public void setParent(PsUpdateIf modulusCircles) {
		super.setParent(modulusCircles);
	}

}
