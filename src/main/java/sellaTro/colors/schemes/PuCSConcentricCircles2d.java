/*
 * Colors a complex value by rings at equal steps of log2 of its modulus, and tints the ring band
 * around modulus 1 red. The two constructors set the step width (bounded to 0–10) and a brightness
 * (bounded to 0–255) as parameters this scheme listens to.
 */
package sellaTro.colors.schemes;

import sellaTro.colors.PuAbstractColorScheme;
import sellaTro.colors.PuColorSchemeIf;
import sellaTro.colors.PuColorUtil;

import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.vecmath.PdVector;

/**
 * Color scheme that maps points of the complex plain to several concentric circles using logarithmic modulus, i.e.,
 * <code>log_2(modulus)</code>.
 */
public class PuCSConcentricCircles2d extends PuAbstractColorScheme implements PuColorSchemeIf {
    private static final double DEFAULT_DISTANCE = 0.5;
    private static final int DEFAULT_BRIGHTNESS = 20;
    protected PuDouble m_dist = new PuDouble("Circle Distance");
    protected PuInteger m_brightness;

    public PuCSConcentricCircles2d() {
        this(DEFAULT_DISTANCE, DEFAULT_BRIGHTNESS);
    }

    public PuCSConcentricCircles2d(double distance, int brightness) {
        super(2, "Concentric Circles");
        m_dist.setBounds(0, 10.0);
        m_dist.addUpdateListener(this);
        m_brightness = new PuInteger("Brightness");
        m_brightness.setBounds(0, 255);
        m_brightness.addUpdateListener(this);

        m_dist.setValue(distance);
        m_brightness.setValue(brightness);
    }

    @Override
    public boolean update(Object event) {
        // Every change, whatever its source, is passed on with this scheme as the event.
        return super.update(this);
    }

    /**
     * Returns the color encoded of the specified point according to getColorModel().getRGB()
     */
    public int getColorImpl(double x, double y) {
        double abs = Math.sqrt(x * x + y * y);
        double logAbs = Math.log(abs) / Math.log(2);
        // Splits log2 space into bands of width m_dist; with distance 0.5 and abs 3, logAbs is
        // about 1.585, peak 3, discrDist 1.5 and rem about 0.085.
        double peak = Math.floor(logAbs / m_dist.getValue());
        double discrDist = m_dist.getValue() * peak;

        final float eps = 0.025f;
        float s;
        float rem = (float) (logAbs - discrDist);
        float nextRem = (float) ((discrDist + m_dist.getValue()) - logAbs);
        // s drops linearly to 0 within eps of either band edge and is 1 elsewhere, so only points
        // within 0.025 of a multiple of the distance form a ring.
        if (rem <= eps) {
            s = rem / eps;
        } else if (nextRem <= eps) {
            s = nextRem / eps;
        } else {
            s = 1;
        }

        float v = (float) m_brightness.getValue() / 255; // Brightness (Value)
        // With the default brightness 20, v is about 0.078, so s = 1 gives h about 56 and s = 0
        // gives h about 16.
        int h = (int) (255 * (s + Math.abs(1 - 2 * v) * (v - s))); // Lightness (Intensity)

        float opPolCircles = 0.5f * (1.0f + s) + Math.abs(v - 0.5f) * (s - 1.0f);
        // s = 1 makes opPolCircles 1 and alpha 0, so pixels between rings are fully transparent; s
        // = 0 with v about 0.078 gives alpha about 235.
        int alpha = (int) (255.0 * (1.0 - opPolCircles));

        int bmPolarCircles;
        if ((0.98 <= abs) && (abs <= 1.02)) {
            // draw unit circle in red rgb=(130,0,0)
            bmPolarCircles = PuColorUtil.rgbToInt(130, h / 4, h / 4, alpha);
        } else {
            bmPolarCircles = PuColorUtil.rgbToInt(h, h, h, alpha);
        }

        return bmPolarCircles;
    }

    /**
     * Returns the color encoded of the specified point according to getColorModel().getRGB()
     */
    @Override
    public int getColor(PdVector v) {
        return getColorImpl(v.m_data[0], v.m_data[1]);
    }
}
