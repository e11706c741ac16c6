package sellaTro;

import java.awt.Rectangle;

import jv.project.PjProject;
import jv.project.PvApplet;

/**
 * Start of the domain coloring program, as an applet or as an application.
 */
public class PaDomainColoring extends PvApplet {
	/** Where the frame opens and its size. */
	public Rectangle getSizeOfFrame() {
		return new Rectangle(20, 20, 1150, 820);
	}

	/** The project to run. */
	public PjProject getProject() {
		return new PjDomainColoring();
	}

	public static void main(String[] args) {
		PvApplet.main(new PaDomainColoring(), args);
	}
}
