// Stand-in for the host framework (the camera of a display), written from the project's calls.
package jv.project;

import jv.vecmath.PdVector;

/** The camera of a display. */
public interface PvCameraIf {
	/** Kinds of camera for PvDisplayIf.selectCamera: a perspective view, an orthographic view along -z. */
	int CAMERA_PERSPECTIVE = 0, CAMERA_ORTHO_XY = 1;
	void setDist(int dist);
	/** The direction the camera looks in. */
	PdVector getViewDir();
}
