package sellaTro.colors;

/**
 * Schemes evaluated at points of 3-space given as separate coordinates.
 */
public interface PuColorScheme3dIf extends PuColorSchemeIf {
	// =========================================
	// METHODS
	// =========================================
	// getColor for cartesian coordinates
	int getColor(double x, double y, double z);
}
