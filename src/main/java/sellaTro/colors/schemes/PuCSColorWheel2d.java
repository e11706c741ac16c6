package sellaTro.colors.schemes;

import sellaTro.colors.PuAbstractColorScheme;
import sellaTro.colors.PuColorSchemeIf;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import jv.number.PuBoolean;
import jv.number.PuDouble;
import jv.vecmath.PdVector;

/**
 * Color scheme for a color wheel that maps the argument of a 2D complex value x + i*y to a color in a color wheel.
 * Poles and zeros can optionally be highlighted by fading saturation and brightness depending on the modulus.
 */
public class PuCSColorWheel2d extends PuAbstractColorScheme implements PuColorSchemeIf {
    private static final double DEFAULT_ANGLE_OFFSET = 0.0;

    /**
     * Defines the offset for the mapping of angles to colors from the color wheel. The angle itself is normalized to
     * [0,1], it is added to this value, the result is normalized again to [0,1] and then used for the mapping.
     * 
     * Examples: <code>1.23-1=0.23; -1.23+1=-0.23+1=0.77</code> and then again <code>2.23-2=0.23</code>,
     * <code>-2.23+3=-0.23+1=0.77</code>.
     */
    protected PuDouble m_angleOffset;

    protected PuBoolean m_highlightPolesAndZeros;

    // Set HSB colors for Color Wheel here:
    double hue0 = 0.000; /*angle = 0*Pi/2*/
    /**
     * The hue control points sit at quarter steps, so with these values the piecewise map is the
     * identity; changing one reshapes the wheel.
     */
    double hue1 = 0.250; /*angle = 1*Pi/2*/ 
    double hue2 = 0.500; /*angle = 2*Pi/2*/
    double hue3 = 0.750; /*angle = 3*Pi/2*/ 
    double hue4 = 1.000; /*angle = 4*Pi/2*/

    /**
     * These are the values fade() returns at distance radius from its centre.
     */
    double BRIGHTNESS_BOUNDARY_VALUE = 0.7;
    double SATURATION_BOUNDARY_VALUE = 0.7;

    /**
     * The order is Black, Fade in, Full, Fade out. Indices 0 and 3 bound the fading zone, and 1
     * and 2 set the fade radii.
     */
    protected final static double[] DEFAULT_LIGHTNESS_THRESHOLDS = { 0.1, 0.7, 100, 120 };

    protected final static String[] DEFAULT_LIGHTNESS_THRESHOLDS_DESCRIPTIONS = { "Black", "Fade in", "Full", "Fade out" };

    protected List<PuDouble> m_lightnessThresholds;

    /**
     * Creates a new object and initialize the members <code>m_angleOffset</code> and
     * <code>m_highlightPolesAndZeros</code>.
     */
    public PuCSColorWheel2d() {
        super(2, "Color Wheel 2d");
        m_angleOffset = new PuDouble("Angle Offset");
        m_angleOffset.setValue(DEFAULT_ANGLE_OFFSET);
        m_angleOffset.setBounds(-1.0, 1.0);
        m_angleOffset.addUpdateListener(this);

        m_highlightPolesAndZeros = new PuBoolean("Highlight Poles and Zeros", this, true);

        m_lightnessThresholds = new ArrayList<PuDouble>(4);
        for (int i = 0; i < 4; i++) {
            PuDouble pd = new PuDouble(DEFAULT_LIGHTNESS_THRESHOLDS_DESCRIPTIONS[i]);
            pd.addUpdateListener(this);
            pd.setValue(DEFAULT_LIGHTNESS_THRESHOLDS[i]);
            // The upper bound equals the default, so each threshold can only be lowered from its
            // default.
            pd.setBounds(0.0, DEFAULT_LIGHTNESS_THRESHOLDS[i]);
            m_lightnessThresholds.add(pd);
        }
    }

    /**
     * Returns the color encoded of the specified point according to getColorModel().getRGB(). This method is to be
     * overridden by subclasses.
     */
    public int getColorImpl(double x, double y) {
        // arg lies in [0, 1], with 0.5 on the positive real axis.
        double arg = Math.atan2(y, x) / (2.0 * Math.PI) + 0.5;
        double abs = Math.sqrt(x * x + y * y);

        // calculate Hue and Saturation and Brightness
        arg = arg + m_angleOffset.getValue() - Math.floor(arg + m_angleOffset.getValue());

        // arg plus the offset was wrapped into [0, 1) by subtracting the floor, e.g. 0.9 + 0.3
        // gives 0.2.
        float hue = 0.0f, sat = 0.0f, bri = 0.0f;
        if (arg < 1 / 4.0)
            hue = (float) (hue0 + 4 * arg * (hue1 - hue0));
        else if (arg < 2 / 4.0)
            hue = (float) (hue1 + 4 * (arg - 1 / 4.0) * (hue2 - hue1));
        else if (arg < 3 / 4.0)
            hue = (float) (hue2 + 4 * (arg - 2 / 4.0) * (hue3 - hue2));
        else
            hue = (float) (hue3 + 4 * (arg - 3 / 4.0) * (hue4 - hue3));

        // Only an exact zero modulus falls here; it is drawn black, which also keeps fade() away
        // from x == zero.
        if (abs < Double.MIN_VALUE) {
            bri = 0.0f;
            sat = 0.0f;
        } else if (m_highlightPolesAndZeros.getState()) {

            double l0 = m_lightnessThresholds.get(0).getValue();
            double l3 = m_lightnessThresholds.get(3).getValue();

            if (abs < l0) {
                // black below the lowest threshold
                bri = 0.0f;
                sat = 0.0f;
            } else if (abs < l3) {
                // FADE-IN
                double l1 = m_lightnessThresholds.get(1).getValue();
                double l2 = m_lightnessThresholds.get(2).getValue();
                // Saturation is 0.7 at abs = l2 and falls to 0 near l3. Brightness is 0.7 at abs =
                // l1, e.g. 0.7 with the defaults, and 0 near l0. The radii must be positive, so l1
                // > l0 and l3 > l2.
                sat = (float) (fade(abs, l3, l3 - l2, SATURATION_BOUNDARY_VALUE));
                bri = (float) (fade(abs, l0, l1 - l0, BRIGHTNESS_BOUNDARY_VALUE));
            } else {
                // FADE-OUT: white above the highest threshold
                sat = 0.0f;
                bri = 1.0f;
            }
        } else {
            bri = 1.0f;
            sat = 1.0f;
        }

        // HSBtoRGB always sets alpha to 0xff.
        return Color.HSBtoRGB(hue, sat, bri);
    }

    /**
     * Fades a value depending on the distance of <code>x</code> to <code>zero</code>.
     * 
     * @param x the position to evaluate
     * @param zero the position where the fading is centered
     * @param radius this method asserts that <code>radius</code> is positive
     * @param valAtBoundary
     *        <ul>
     *        <li>if <code>valAtBoundary=0.5</code> then this method returns 0.5 at point <code>zero+radius</code>.
     *        <li>if <code>valAtBoundary=1</code> then this method returns 1 at point <code>zero+radius</code>.
     *        </ul>
     * @return <code>valAtBoundary<sup>(radius/(x-zero))<sup>2</sup></sup></code>
     */
    private double fade(double x, double zero, double radius, double valAtBoundary) {
        assert (radius > 0);
        // For valAtBoundary in (0, 1) the result lies in (0, 1); as x approaches zero the exponent
        // grows without bound and the result tends to 0.
        return Math.exp(Math.log(valAtBoundary) * Math.pow(radius / (x - zero), 2));
    }

    @Override
    public boolean update(Object event) {
        // Changes of the scheme's own parameters are forwarded as an update of this scheme, so
        // listeners see the scheme itself change.
        if ((event == m_angleOffset) || (event == m_highlightPolesAndZeros) || m_lightnessThresholds.contains(event))
            return super.update(this);

        return super.update(event);
    }

    /**
     * Returns the color encoded of the specified point according to getColorModel().getRGB()
     */
    @Override
    public int getColor(PdVector v) {
        return getColorImpl(v.m_data[0], v.m_data[1]);
    }
}
