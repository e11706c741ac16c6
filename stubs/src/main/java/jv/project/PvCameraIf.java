// Stand-in for the host framework (the camera of a display), written from the project's calls.
package jv.project;

import jv.vecmath.PdVector;

/** The camera of a display. */
public interface PvCameraIf {
	void setDist(int dist);
	/** The direction the camera looks in. */
	PdVector getViewDir();
}
