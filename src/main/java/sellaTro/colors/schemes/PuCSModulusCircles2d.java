/*
 * Returns translucent black whose opacity depends on where |(x, y)| falls between successive
 * powers of two.
 */
package sellaTro.colors.schemes;

import sellaTro.colors.PuAbstractColorScheme;
import sellaTro.colors.PuColorSchemeIf;
import sellaTro.colors.PuColorUtil;

import java.awt.Color;

import jv.vecmath.PdVector;

/**
 * Color scheme that displays concentric circles drawn every power of two.
 */
public class PuCSModulusCircles2d extends PuAbstractColorScheme implements PuColorSchemeIf {
	
	public PuCSModulusCircles2d() {
		super(2, "Modulus Circles");
	}
	public int getColorImpl(double x, double y) {
		double abs = Math.sqrt(x*x+y*y);
		// Magnitudes above half the float maximum become fully transparent.
		if (abs > Float.MAX_VALUE * 0.5){
			return PuColorUtil.rgbToInt(0,0,0,0);
		}
		double l = Math.log(abs)/Math.log(2);
		// d is the fractional part of log2 |z|, so alpha falls from 0.3 at a power of two toward
		// 0; |z| = 3 gives d = 0.585 and alpha 0.12.
		float d = (float)(l - Math.floor(l));
		Color c = new Color(0.0f, 0.0f, 0.0f, 0.3f * (1 - d));
		return c.getRGB();
	}

	@Override
	public int getColor(PdVector v) {
		return getColorImpl(v.m_data[0], v.m_data[1]);
	}
}
