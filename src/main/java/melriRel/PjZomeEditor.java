package melriRel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.geom.PgPolygonSet;
import jv.project.PjProject;
import jv.vecmath.PdVector;
import jv.viewer.PvDisplay;

/**
 * Project holding one PgZomeSet and the editor panel that works on it.
 */
public class PjZomeEditor extends PjProject implements ActionListener {
    
    /**
     * Current editor panel.
     */
    protected PwZomeEditor m_pwEditor;
    
    /**
     * Geometry to be manipulated.
     */
    protected PgPolygonSet m_geom = new PgZomeSet();
    
    
    
    /**
     * Project Constructor.
     */
    public PjZomeEditor() {
	super("ZomeEditor");

	// Set up geometry properties.
	m_geom.setName("Zome PolygonSet");
	
	// Starts with a single vertex at the origin and no struts.
	m_geom.setNumVertices(1);
	m_geom.setVertex(0,new PdVector(0,0,0));
	m_geom.setGlobalVertexColor(new Color(255, 255, 255));
	m_geom.setNumPolygons(0);
	m_geom.setGlobalVertexSize(10);
	m_geom.setGlobalPolygonSize(8);
    	    
	// Polygon colours are allocated before they are shown; PgZomeSet later writes one colour per
	// strut into them.
	m_geom.assurePolygonColors();
	m_geom.showPolygonColors(true);
	
	// Add user panel.
	m_pwEditor = new PwZomeEditor("ZomeEditor");
	m_pwEditor.setGeometry(m_geom);

	// Avoid subclasses to execute this part.
	if (this.getClass() == PjZomeEditor.class) {
	    // Only the exact class runs init here, so subclasses can finish their own setup first.
	    init();
	}
    }
	
    /**
     * Initialize HighLevel.
     */
    public void init() {
	super.init();
    }
	
    /**
     * Starts the project.
     */
    public void start() {
	PvDisplay disp = (PvDisplay) getViewer().getDisplay();
	disp.setEnabledAdaptiveSize(true);
	disp.setEnabled3DLook(true);
	disp.setEnabledZBuffer(true);
	disp.getCamera().setDist(10);
	// Add geometry to the project.
	addGeometry(m_geom);
	selectGeometry(m_geom);
	// The display is handed to the panel only after the geometry has been added and selected.
	m_pwEditor.setDisplay(disp);
	// Start any registered widgets.
	super.start();
    }
    
    /**
     * Implements ActionListener; does nothing.
     */
    public void actionPerformed(ActionEvent ae) {}


    /**
     * Replaces the current geometry of the project.
     */
    public boolean setGeometry(PgPolygonSet geom) {
	// The old geometry is removed before the field is replaced. Afterwards only the new one is
	// registered.
	if (m_geom != null) {
	    removeGeometry(m_geom);
	}
	m_geom = geom;
	addGeometry(m_geom);
	selectGeometry(m_geom);
	m_pwEditor.setGeometry(m_geom);
	return true;
    }

    

}
