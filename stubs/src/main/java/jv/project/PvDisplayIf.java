// Stand-in for the host framework (jv.project.PvDisplayIf), written from the project's calls.
package jv.project;

import java.awt.Component;

/** A display showing geometries; picks in it go to its pick listeners. */
public interface PvDisplayIf {
	void addGeometry(PgGeometryIf geom);
	void removeGeometry(PgGeometryIf geom);
	void removeGeometries();
	boolean containsGeometry(PgGeometryIf geom);
	void selectGeometry(PgGeometryIf geom);
	PgGeometryIf getSelectedGeometry();
	/** Draws the display anew. */
	boolean update(Object event);
	/** Fits the view to the geometries. */
	void fit();
	Component getCanvas();
	void addPickListener(PvPickListenerIf listener);
	void removePickListener(PvPickListenerIf listener);
	boolean hasPickListener(PvPickListenerIf listener);
	PvCameraIf getCamera();
	/** Camera and look settings: accepted, the flat stand-in display draws the same. */
	void selectCamera(int camera);
	void setEnabled3DLook(boolean enabled);
}
