/*
 * Contract for a color scheme: a name, a dimension, and an int color for each vector.
 */
package sellaTro.colors;

import jv.vecmath.PdVector;

public interface PuColorSchemeIf {
	// =========================================
	// METHODS
	// =========================================
	String getName();
	int getDimension();
	int getColor(PdVector v);
}
