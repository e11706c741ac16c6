package sellaTro.colors.schemes;

import java.awt.GridLayout;

import jv.number.PdVector_IP;
import jv.number.PuDouble;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * This class represents the GUI interface panel for a PuCSColorWheel2d object.
 */
public class PuCSColorWheel2d_IP extends PsPanel {

    private PuCSColorWheel2d m_colorWheel;
    private PdVector_IP m_vecIP;
    private PsPanel m_pLightnessThresholds;

    /**
     * Initialize the window of the PuCSColorWheel2d_IP.
     */
    public PuCSColorWheel2d_IP() {
        // init runs only for this exact class; subclasses call it themselves once they are ready.
        if (getClass() == PuCSColorWheel2d_IP.class)
            init();
    }

    /**
     * Set up the structure of the GUI of the PuCSColorWheel2d_IP.
     */
    @Override
    public void init() {
        super.init();
    }

    /**
     * Set parent of the PuCSColorWheel2d_IP.
     */
    @Override
    public void setParent(PsUpdateIf colorWheel) {
        super.setParent(colorWheel);
        // The parent must be a PuCSColorWheel2d. It is stored before createPanel, which reads its
        // fields.
        m_colorWheel = (PuCSColorWheel2d) colorWheel;
        // Every call to setParent adds another panel.
        add(createPanel());
    }

    /**
     * Create the content of the PuCSColorWheel2d_IP.
     * 
     * @return the PsPanel that presents a GUI for the angle offset, the highlighting of poles and zeros and the
     *         lightness thresholds
     */
    private PsPanel createPanel() {
        PsPanel p = new PsPanel();
        p.addTitle("Color Wheel");
        p.add(m_colorWheel.m_angleOffset.getInfoPanel());
        p.add(m_colorWheel.m_highlightPolesAndZeros.getInfoPanel());

        // The grid has one row for each of the four lightness thresholds.
        m_pLightnessThresholds = new PsPanel(new GridLayout(4, 1));
        for (PuDouble pd : m_colorWheel.m_lightnessThresholds) {
            m_pLightnessThresholds.add(pd.getInfoPanel());
        }
        p.add(m_pLightnessThresholds);

        return p;
    }

    /**
     * Method to handle user input.
     */
    @Override
    public boolean update(Object event) {
        if (event == m_vecIP)
            return m_colorWheel.update(m_colorWheel.m_lightnessThresholds);
        else
            return super.update(event);
    }

}
