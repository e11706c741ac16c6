package sellaTro.colors.schemes;

import sellaTro.colors.PuAbstractColorScheme;
import sellaTro.colors.PuColorSchemeIf;
import sellaTro.colors.PuColorUtil;

import java.awt.Color;

import jv.vecmath.PdVector;

/**
 * Black-to-white gradient calculated from phase of the input of a complex function.
 * This is essentially the color scheme on the border of the color wheel.
 */
public class PuCSBWGradient extends PuAbstractColorScheme implements PuColorSchemeIf {
	public PuCSBWGradient() {
		super(2, "Black-White Gradient");
	}

	public int  getColorImpl(double x, double y) {
		// atan2 lies in [-pi, pi], so arg lies in [0, 1]. The positive real axis gives 0.5 (mid
		// gray 127), and the negative real axis lies at the black/white seam.
		double arg=Math.atan2(y,x)/(2.0*Math.PI)+0.5;
		return PuColorUtil.blendRGB(Color.black.getRGB(), Color.white.getRGB(), arg);
	}
	 
	@Override
	public int getColor(PdVector val) {
		return getColorImpl(val.m_data[0],val.m_data[1]);
	}
}
