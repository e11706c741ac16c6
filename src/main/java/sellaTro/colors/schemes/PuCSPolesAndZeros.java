/*
 * Highlights small and large magnitudes of a point with grey and alpha. Four thresholds split |(x,
 * y)|. Below the first the color is opaque black, which fades out up to the second. It stays fully
 * transparent up to the third, then white fades in up to the fourth and is opaque beyond it. Each
 * threshold is a bounded number this scheme listens to.
 */
package sellaTro.colors.schemes;

import sellaTro.colors.PuAbstractColorScheme;
import sellaTro.colors.PuColorSchemeIf;
import sellaTro.colors.PuColorUtil;

import java.util.ArrayList;
import java.util.List;

import jv.number.PuDouble;
import jv.vecmath.PdVector;

public class PuCSPolesAndZeros extends PuAbstractColorScheme implements PuColorSchemeIf{
	protected static final double[] DEFAULT_LIGHTNESS_THRESHOLDS = {0.01,0.5,8.0,13.0};
	protected static final String[] DEFAULT_LIGHTNESS_THRESHOLDS_DESCRIPTIONS = {
		"Black Region","Black Fade out","White region","White fade in"};
	protected List<PuDouble> m_lightnessThresholds;
	
	public PuCSPolesAndZeros(){
		super(2, "Highlight Poles and Zeros");
		m_lightnessThresholds = new ArrayList<PuDouble>(4);
		for(int i = 0; i < 4; ++i){
			PuDouble pd = new PuDouble(DEFAULT_LIGHTNESS_THRESHOLDS_DESCRIPTIONS[i]);
			pd.addUpdateListener(this);
			pd.setValue(DEFAULT_LIGHTNESS_THRESHOLDS[i]);
			// The upper bound equals the default, so a threshold can only be lowered from its
			// start value.
			pd.setBounds(0.0, DEFAULT_LIGHTNESS_THRESHOLDS[i]);
			m_lightnessThresholds.add(pd);
		}

	}

	public int getColorImpl(double x, double y) {
		final double abs = Math.sqrt(x*x+y*y);
		float bri = 0.0f;
		int alpha = 255;
		double s = 0.0;
		// Double.MIN_VALUE is the smallest positive double, so this catches only abs equal to
		// zero.
		if(abs < Double.MIN_VALUE){
			bri = 0.0f;
			s = 0.0;
		}else{
			final double l0 = m_lightnessThresholds.get(0).getValue();
			final double l3 = m_lightnessThresholds.get(3).getValue();
			if (abs < l0) {
				bri = 0.0f;
				s = 0.0;
			} else if(abs > l3) {
				bri = 1.0f;
				s = 0.0;
			}else{
				final double l1 = m_lightnessThresholds.get(1).getValue();
				final double l2 = m_lightnessThresholds.get(2).getValue();
				if (abs < l1) {
					bri = 0.0f;
					// With defaults, abs = 0.255 gives s = 0.245 / 0.49 = 0.5, so alpha 127,
					// half-transparent black.
					s = (abs - l0) / (l1 - l0);
				} else if(abs > l2){
					bri = 1.0f;
					// abs = 10.5 gives s = 1 - 2.5 / 5 = 0.5, alpha 127 white; at abs = 13 s is 0
					// and the white is opaque.
					s = 1.0 - (abs - l2) / (l3 - l2);
				}else{
					s = 1.0;
				}
			}
		}
		// bri is only 0 or 1, giving grey level 0 or 255.
		int h = ((int)bri)*255;
		// s = 0 is opaque and s = 1 fully transparent.
		alpha = (int)(255.0 * (1 - s));
		return PuColorUtil.rgbToInt(h, h, h, alpha);
	}

	@Override
	public int getColor(PdVector v) {
		return getColorImpl(v.m_data[0], v.m_data[1]);
	}
}
