package melriRel;

import java.awt.Rectangle;

import jv.project.PjProject;
import jv.project.PvApplet;

/**
 * This class is the main class for the editor application.
 */
public class PaZomeEditor extends PvApplet {
    
    /**
     * Get information about the applet.
     */
    public String getAppletInfo() {

		String text = "Name: " + getClass().getName() + "\r\n"+
        	  "Author: "+ "Jonas Berger" + "\r\n"+
        	  "Version: "+ "1.00"+ "\r\n"+
        	  "Zometool Editor" + "\r\n";
		return text;
    }
	
	/**
	 * Get size of the frame to open. Overwritten with desired windows size.
	 */
	public Rectangle getSizeOfFrame() {
		// Rectangle(x, y, width, height): the frame opens 375 pixels from the left and 5 from the
		// top, with a size of 1040 by 640.
		return new Rectangle(375, 5, 1040, 640);
	}
	/**
	 * Get project to run.
	 */
	public PjProject getProject() {
		PjProject proj = new PjZomeEditor();
		return proj;
	}
    
    /**
     * The main method.
     */
    public static void main(String[] args) {
		// Calls the inherited two-argument main with a fresh instance, not this method, so there
		// is no recursion.
		PaZomeEditor.main(new PaZomeEditor(), args);
    }
}
