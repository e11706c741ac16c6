/*
 * Supplies a static factory that returns a new, empty information panel.
 */
package belbeLix.functions;

import jv.object.PsPanel;

/**情報パネルを提供する
 */
public class Pu4gGonLayout {
	public Pu4gGonLayout(){
		
	}
	static public PsPanel getInfoPanel(){
		PsPanel info = new PsPanel();
		return info;
	}
}
