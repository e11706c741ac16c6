package sellaTro.colors.schemes;

import sellaTro.colors.PuAbstractColorScheme;

import java.awt.Color;

import jv.vecmath.PdVector;

/**
 * This boolean color scheme is mapped onto its first variable, i.e., the red component.
 */
public class BooleanColorTable1d extends PuAbstractColorScheme {
    public BooleanColorTable1d() {
        // Dimension 1: only the first vector component is read.
        super(1, "Boolean Color Table");
    }

    /**
     * Returns the color encoded of the specified point according to getColorModel().getRGB()
     */
    public int getColorImpl(double x) {
        // The threshold is 0.5. NaN compares false, so NaN maps to red.
        return (x < 0.5) ? Color.white.getRGB() : Color.red.getRGB();
    }

    /**
     * Return userfriendly name of class.
     */
    @Override
    public String getName() {
        return "Boolean Color Table 1d";
    }

    /**
     * Returns the color encoded of the specified point according to getColorModel().getRGB()
     */
    @Override
    public int getColor(PdVector v) {
        return getColorImpl(v.m_data[0]);
    }
}
