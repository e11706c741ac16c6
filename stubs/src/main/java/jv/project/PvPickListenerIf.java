// Stand-in for the host framework (jv.project.PvPickListenerIf), written from the project's calls.
package jv.project;

import jv.vecmath.PdVector;

/** Receives the picks of a display. */
public interface PvPickListenerIf {
	/** A click on an element: the event carries the geometry and the barycentric point. */
	void pickInitial(PvPickEvent pos);
	/** A drag that started on an element. */
	void dragInitial(PvPickEvent pos);
	/** A click near vertex index of geom. */
	void pickVertex(PgGeometryIf geom, int index, PdVector vertex);
	/** A drag of vertex index of geom to the new place vertex. */
	void dragVertex(PgGeometryIf geom, int index, PdVector vertex);
	/** A click on the display away from every geometry. */
	void pickDisplay(PvPickEvent pos);
	/** A drag on the display away from every geometry. */
	void dragDisplay(PvPickEvent pos);
	/** A rectangle drawn with shift held marks the vertices in it. */
	void markVertices(PvPickEvent pos);
	/** A rectangle drawn with control held unmarks the vertices in it. */
	void unmarkVertices(PvPickEvent pos);
	/** A geometry of the display was selected. */
	void selectGeometry(PgGeometryIf geom);
}
