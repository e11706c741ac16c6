package dev6.thirdParty.tetgen;

import jv.geom.PgElementSet;
import jv.geom.PgTetraSet;
import jv.number.PuDouble;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.project.PvDisplayIf;

import jvx.project.PjWorkshop;

/**
 * Workshop to fill an element set with tetrahedra using TetGen.
 */
public class PwTetgen extends PjWorkshop {

	// Used parameters of tetgen
	public  PuDouble m_minRadiusEdge = new PuDouble("Min Radius/Edge");
	public  PuDouble m_minVolume;
	protected PgElementSet m_geom;
	private PgTetraSet  m_tetraSet;

    /**
     * Constructor for PwTetgen
     */
    public PwTetgen() {
        super("Tetgen workshop");

		// set parameters
		m_minRadiusEdge.setDefBounds(1.0, 10.0, 1.0, 1.0);
		// The ratio starts at 2. A minimum volume of 0 leaves the "a" switch out of the tetgen
		// parameters.
		m_minRadiusEdge.setDefValue(2.0);
		m_minRadiusEdge.init();
		m_minVolume = new PuDouble("Min Volume");
		m_minVolume.setDefBounds(0., 16., 1., 1.);
		m_minVolume.setDefValue(0.);
		m_minVolume.init();
		
        // init runs only for this exact class. Subclasses call init themselves once their own
        // setup is done.
        if (getClass() == PwTetgen.class) {
            init();
        }
    }

    /**
     * Constructor taking the boundary geom to be filled with tets as input.
     */
    public PwTetgen(PgElementSet geom) {
		this();

        setGeometry(geom);
    }

	/** Initialize the workshop.
	 */
	public void init() {
		super.init();
	}

	/** Set new geometry for the tetgen workshop.
	 * 	Given geometry has to be an instance of PgElementSet.
	 */
	public void setGeometry(PgGeometry geom) {
		if (geom == null || geom instanceof PgElementSet == false) {
			PsDebug.warning("Geom is not an PgElementSet.");
			return;
		}
		super.setGeometry(geom);
		m_geom = (PgElementSet)geom;

		// fill parameters
		double d = m_geom.getDiameter();
		// The volume scales with the cube of the diameter. For example, a diameter of 16 gives
		// 4096/8192 = 0.5.
		m_minVolume.setValue(d*d*d/8192);
		update(this);
	}

	/** Sets the display to work on. */
	public void setDisplay(PvDisplayIf display) {
		super.setDisplay(display);
	}

	/** React on change events from related GUI components.*/
	public boolean update(Object event) {
		return super.update(event);
	}

	/** Get the proper name of this plugable component.
	 */
	public String getName() {
		return "Tetgen workshop";
	}

	/**
	 * Do the tetrahedralization. First set parameters.
	 */
	public void tetrahedralize() {
		// Removes the previous result first, so repeated runs replace it instead of stacking.
		if (m_tetraSet != null){
			getDisplay().removeGeometry(m_tetraSet);
		}
		PnTetgen tetgen = new PnTetgen();
		tetgen.setMinRadiusEdgeRatio(m_minRadiusEdge.getValue());
		tetgen.setMaxVolume(m_minVolume.getValue());
		PgTetraSet tetraSet = tetgen.tetrahedralize(m_geom);
		// On failure the old tets are already removed and the boundary stays visible.
		if (tetraSet == null) {
			return;
		}
		// show vertices in display
		tetraSet.showVertices(true);

		m_tetraSet = tetraSet;

		// hide boundary geometry
		m_geom.setVisible(false);
		m_geom.update(m_geom);

		// add tets to display.
		getDisplay().addGeometry(tetraSet);
		getDisplay().selectGeometry(tetraSet);
		getDisplay().update(getDisplay());
	}

}
