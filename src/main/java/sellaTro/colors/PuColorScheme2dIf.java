package sellaTro.colors;

import jv.number.PuComplex;

public interface PuColorScheme2dIf extends PuColorSchemeIf {
	// =========================================
	// METHODS
	// =========================================
	// getColor for complex numbers or rectangular coordinates
	int getColor(PuComplex z);
	/**
	 * Same point as getColor(PuComplex), with x as the real part and y as the imaginary part.
	 */
	int getColor(double x, double y);
}
