package sellaTro.colors.schemes;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * This class represents the GUI interface panel for a PuCSConcentricCircles2d object.
 */
public class PuCSConcentricCircles2d_IP extends PsPanel {
    private PuCSConcentricCircles2d m_concCircles;

    /**
     * Initialize the window of the PuCSConcentricCircles2d_IP.
     */
    public PuCSConcentricCircles2d_IP() {
        // init runs only for this exact class; subclasses call it themselves once they are ready.
        if (getClass() == PuCSConcentricCircles2d_IP.class)
            init();
    }

    /**
     * Set up the structure of the GUI of the PuCSConcentricCircles2d_IP.
     */
    @Override
    public void init() {
        super.init();
    }

    /**
     * Set parent of the PuCSConcentricCircles2d_IP.
     */
    @Override
    public void setParent(PsUpdateIf concCircles) {
        super.setParent(concCircles);
        // The parent must be a PuCSConcentricCircles2d. It is stored before createPanel, which
        // reads its fields.
        m_concCircles = (PuCSConcentricCircles2d) concCircles;
        // Every call to setParent adds another panel.
        createPanel();
    }

    /**
     * Create content of the PuCSConcentricCircles2d_IP: a panel to set the circle distance and brightness.
     */
    private void createPanel() {
        PsPanel p = new PsPanel();
        p.add(m_concCircles.m_dist.getInfoPanel());
        p.add(m_concCircles.m_brightness.getInfoPanel());
        add(p);
    }
}
