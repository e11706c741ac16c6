package sellaTro.colors.schemes;

import sellaTro.colors.PuAbstractColorScheme;

import java.awt.Color;

import jv.number.PuDouble;
import jv.vecmath.PdVector;

public class PuCSPolesAndZeros2d extends PuAbstractColorScheme {

	double l0 = 0.1, l1 = 0.7, l2 = 1.0208470399155866E38, l3 = 1.7014117331926443E38;
	PuDouble m_zeroBoundaryValue = new PuDouble("Zero Boundary Value");
	PuDouble m_poleBoundaryValue;
	
	/**
	 * Both boundary values default to 0.7.
	 */
	final static double ZERO_BOUNDARY_VALUE = 0.7;
	final static double POLE_BOUNDARY_VALUE = 0.7;
	
	public PuCSPolesAndZeros2d() {
		super(2, "Poles and Zeros");
		
		m_zeroBoundaryValue.setValue(ZERO_BOUNDARY_VALUE);
		m_poleBoundaryValue = new PuDouble("Pole Boundary Value");
		m_poleBoundaryValue.setValue(POLE_BOUNDARY_VALUE);		
	}

	public int getColorImpl(double x, double y) {
		double abs = Math.sqrt(x*x+y*y);
		
		int c = 0;
		
		fade(abs, l3, l3-l2, m_poleBoundaryValue.getValue());
		fade(abs, l0, l1-l0, m_zeroBoundaryValue.getValue());

		if (abs < l0) {
			c = Color.black.getRGB();
		} 
		else if(!(abs < l3)) {
			c = Color.white.getRGB();
		}


		return 0;
	}
	
	@Override
	public String getName() {
		return null;
	}
	
	/**
     * Fades to valAtBoundary on the boundary of a circle around zero with the given radius.
     * @param x position to evaluate
     * @param zero center of the circle
     * @param radius radius of circle, has to be > 0
     * @param valAtBoundary value at the boundary of the circle
     * */   
	private double fade(double x, double zero, double radius,double valAtBoundary){
    	// The result equals valAtBoundary^((radius/(x-zero))^2). With valAtBoundary = 0.7 it is
    	// 0.7 at distance radius and about 0.915 at 2*radius. For 0 < valAtBoundary < 1 it tends
    	// to 0 as x nears zero. The assert runs only when assertions are enabled.
    	assert(radius>0);
    	//simple fade towards the boundary
    	double returnValue = Math.exp(Math.log(valAtBoundary) * Math.pow((radius)/(x-zero),2));
    	return returnValue;
    }

	@Override
	public int getColor(PdVector v) {
		// Only the first two entries of v are read, as x and y.
		return getColorImpl(v.m_data[0], v.m_data[1]);
	}
}
