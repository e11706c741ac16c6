/*
 * Base type for color schemes that map a PdVector to an int color and carry a name and a
 * dimension. DIMENSIONLESS marks a scheme that fits any dimension. The two static converters wrap
 * any scheme in a 2d or 3d adapter. Each adapter copies its coordinate arguments into one vector
 * it owns and passes that vector to the wrapped scheme.
 */
package sellaTro.colors;

import jv.number.PuComplex;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.vecmath.PdVector;

abstract public class PuAbstractColorScheme extends PsObject
                                            implements PuColorSchemeIf {
	// =========================================
	// FIELDS
	// =========================================
	private int m_dimension;
	
	
	// =========================================
	// CONSTANTS
	// =========================================
	public static final int DIMENSIONLESS = -1;
	
	// =========================================
	// METHODS
	// =========================================
	private PuAbstractColorScheme() {}
	
	/**
	 * The dimension may be DIMENSIONLESS (-1); both converters accept such a scheme without
	 * reporting an error.
	 */
	public PuAbstractColorScheme(int dimension, String name) {
		m_name = name;
		m_dimension = dimension;
	}
	
	public int getDimension() {
		return m_dimension;
	}
	
	abstract	public int 			getColor( PdVector v );
	
	
	// =========================================
	// STATIC METHODS
	// =========================================
	private static abstract class PuAbstractColorScheme2d 
	        extends PuAbstractColorScheme
	        implements PuColorScheme2dIf {
	    /**
	     * Uses the outer class's private no-arg constructor, so the wrappers set no name; the
	     * dimension is reported by getDimension below.
	     */
	    private PuAbstractColorScheme2d() { super(); }
	    public int getDimension() { return 2; }
	}
	
	private static abstract class PuAbstractColorScheme3d 
	        extends PuAbstractColorScheme
	        implements PuColorScheme3dIf {
	    private PuAbstractColorScheme3d() { super(); }
	    public int getDimension() { return 3; }
	}
	
	
	
	public static PuColorScheme3dIf convertTo3dColorScheme(
			final PuColorSchemeIf cs) {
		
		// The instance initializer checks the dimension while the wrapper is being built, but a
		// mismatch only reports an error, and the wrapper is still returned.
		PuColorScheme3dIf csWrapper = new PuAbstractColorScheme3d() {
			// Every call overwrites this same vector, so calls on one wrapper must not overlap,
			// and the wrapped scheme should not keep the vector after it returns.
			private PdVector m_vecWrapper = new PdVector(3);
			{
				if (cs.getDimension() != 3 &&
					cs.getDimension() != DIMENSIONLESS) {
					PsDebug.error("Color Scheme of dimension " + cs.getDimension() +
							      " cannot be converted to 3d. " +
							      "Dimension Inconsistency!");
				}
			}
			
			public int getColor(double x, double y, double z) {
				m_vecWrapper.m_data[0] = x;
				m_vecWrapper.m_data[1] = y;
				m_vecWrapper.m_data[2] = z;
				return cs.getColor(m_vecWrapper);
			}
			
			public int getColor(PdVector v) {
				// The PdVector overload passes the caller's vector straight through, so its length
				// is not checked against 3.
				return cs.getColor(v);
			}
			
		};
		
		return csWrapper;
	}
	
	public static PuColorScheme2dIf convertTo2dColorScheme(
				final PuColorSchemeIf cs) {
		
		PuColorScheme2dIf csWrapper = new PuAbstractColorScheme2d() {
			private PdVector m_vecWrapper = new PdVector(2);
			{
				if (cs.getDimension() != 2 &&
					cs.getDimension() != DIMENSIONLESS) {
					PsDebug.error("Color Scheme of dimension " + cs.getDimension() +
							      " cannot be converted to 2d. " +
							      "Dimension Inconsistency!");
				}
			}
			
			// The real part becomes the first coordinate and the imaginary part the second.
			public int getColor(PuComplex z) {
				m_vecWrapper.m_data[0] = z.re;
				m_vecWrapper.m_data[1] = z.im;
				return cs.getColor(m_vecWrapper);
			}
			
			public int getColor(double x, double y) {
				m_vecWrapper.m_data[0] = x;
				m_vecWrapper.m_data[1] = y;
				return cs.getColor(m_vecWrapper);
			}
			
			public int getColor(PdVector v) {
				return cs.getColor(v);
			}
		};
		
		return csWrapper;
	}
	
}
