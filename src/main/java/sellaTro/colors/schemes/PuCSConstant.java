/*
 * Returns one stored color for every input point, holding it in a listened-to color parameter
 * whose info panel serves as this scheme's panel.
 */
package sellaTro.colors.schemes;

import sellaTro.colors.PuAbstractColorScheme;

import java.awt.Color;

import jv.number.PdColor;
import jv.object.PsPanel;
import jv.vecmath.PdVector;

/**
 * This color scheme always returns the given constant color.
 */
public class PuCSConstant extends PuAbstractColorScheme {
    private static final int DEFAULT_COLOR = Color.white.getRGB();

    protected PdColor m_color = new PdColor();

    public PuCSConstant() {
        this(DEFAULT_COLOR);
    }

    public PuCSConstant(int color) {
        super(-1, "Constant Color");
        m_color.addUpdateListener(this);
        m_color.setColor(new Color(color));
    }

    /**
     * Returns the color encoded of the specified point according to getColorModel().getRGB()
     */
    @Override
    public int getColor(PdVector v) {
        // The input vector is ignored.
        return m_color.getColor().getRGB();
    }

    public int getColor() {
        return m_color.getColor().getRGB();
    }

    public void setColor(int color) {
        // Color(int) keeps only the RGB bits, so any alpha in the argument is dropped and the
        // stored color is opaque.
        m_color.setColor(new Color(color));
    }

    @Override
    public PsPanel getInfoPanel() {
        PsPanel p = new PsPanel();
        p.add(m_color.getInfoPanel());
        return p;
    }

    @Override
    public boolean update(Object event) {
        // Every change is passed on with this scheme as the event.
        return super.update(this);
    }
}
