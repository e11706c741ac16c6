// Stand-in for the host framework (jv.project.PvViewerIf), written from the project's calls.
package jv.project;

import java.awt.Component;

/** What projects and menus know of the viewer. */
public interface PvViewerIf {
	/** The panel of the current project. */
	int PANEL_PROJECT = 10;

	PvDisplayIf getDisplay();
	Component getPanel(int which);
}
