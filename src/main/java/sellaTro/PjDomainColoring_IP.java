/*
 * Builds a tabbed control panel for the domain-coloring project and passes user actions on to it.
 * setParent stores the project and then builds four tabs (functions, colors, render, ODE), mostly
 * from info panels that the project's own sub-objects supply. Button clicks arrive in
 * actionPerformed, and list and checkbox selections arrive in itemStateChanged. update keeps the
 * domain-bounds editor and the Replot button in step with the project. The layout can only be
 * built once setParent has run, because every tab reads members of the project.
 */
package sellaTro;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.number.PdVector_IP;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.objectGui.PsTabPanel;
import jv.project.PjProject_IP;

/*==========================================================================
  CLASS PjDomainColoring_IP
  ==========================================================================*/
/**
 * Interactive panel for project PjDomainColoring.
 *
 * @see jv.object.PsPanel
 */
public class PjDomainColoring_IP extends PjProject_IP implements ActionListener, ItemListener {
    /*------------------------------------------------------------------------
     D A T A
    ------------------------------------------------------------------------*/
	
	private static final Color LIGHT_BLUE = new Color(220, 235, 255);

    /** Reference onto controlled PjDomainColoring. */
    private PjDomainColoring m_pjDomainColoring;
    
    /** list to choose among example functions */
    private List m_lExamples;
    
    /** buttons */
    private Button m_bSave, m_bPlot, m_bRun, m_bPause, m_bReset;
    
    /** dialog for saving the rendered image to a file */
    private PsRenderToFileDlg m_dlgSave;
    
    /** vector IP for setting the domain bounds conveniently */
    private PdVector_IP m_pDomainBoundsVectorIP;
    
    /** rendering mode select checkboxes */
    private Checkbox m_cModeFlat, m_cModeFlatGeom, m_cModePerspective, m_cModeRiemannSphere;
    
    /** info panel of the ODE step generator */
    private PsPanel m_pCESGen;

    /*------------------------------------------------------------------------
     C O N S T R U C T O R S
    ------------------------------------------------------------------------*/
    public PjDomainColoring_IP() {
        // init runs here only when the runtime class is exactly this one; for a subclass instance
        // it is skipped at this point.
        if (this.getClass() == PjDomainColoring_IP.class) {
            this.init();
        }
    }
    
    @Override
    public void init() {
        super.init();
    }

    @Override
    public void setParent(PsUpdateIf parent) {
        super.setParent(parent);
        // The cast requires the parent to be a PjDomainColoring; any other parent throws
        // ClassCastException before any layout is built.
        m_pjDomainColoring = (PjDomainColoring)parent;
        this.makeLayout();
    }
    
    /*------------------------------------------------------------------------
     M E T H O D S
    ------------------------------------------------------------------------*/
    private void makeLayout() {
        final PsTabPanel tabPanel = new PsTabPanel();

        tabPanel.addPanel("Functions", this.createFunctionPanel());
        // The Colors tab shows m_csManager's own info panel unchanged; no widgets are added to it
        // here.
        tabPanel.addPanel("Colors", m_pjDomainColoring.m_csManager.getInfoPanel());
        tabPanel.addPanel("Render", this.createRenderPanel());
        tabPanel.addPanel("ODE", this.createODEPanel());

        this.add(tabPanel);
    }

    /**
     * Build and return the function search and choice panel
     * @return the panel to add to the tab manager
     */
    private PsPanel createFunctionPanel() {
    	final PsPanel pFunction = new PsPanel();
    	
    	// The function's panel is reused, and the iteration-count panel is nested inside it, so
    	// the light blue background marks both as one group.
    	final PsPanel pFunctionIP = m_pjDomainColoring.m_function.getInfoPanel();
		pFunctionIP.setBackColor(LIGHT_BLUE);
		pFunctionIP.add(m_pjDomainColoring.m_numIterations.getInfoPanel());
		pFunction.add(pFunctionIP);

		// The empty label only adds vertical space between groups.
		pFunction.add(new Label(""));
        
        PsPanel pDomainBounds = new PsPanel();
    	pDomainBounds.addTitle("Domain Bounds");
        m_pDomainBoundsVectorIP = new PdVector_IP();
        m_pDomainBoundsVectorIP.setTitle("Left, Bottom, Right, Top:");
        // Making this panel the parent routes the editor's changes into update, which forwards
        // them to the project.
        m_pDomainBoundsVectorIP.setParent(this);
        // The editor works on the image domain's bounds vector, read in the order left, bottom,
        // right, top.
        m_pDomainBoundsVectorIP.setVector(m_pjDomainColoring.m_imageDomain.getDomainBounds());
        pDomainBounds.add(m_pDomainBoundsVectorIP);
        pFunction.add(pDomainBounds);
        
        pFunction.add(new Label(""));
    	
    	PsPanel pExamples = new PsPanel();
    	pExamples.addTitle("Select an Example");

        // Shows 14 rows at once and holds the entries of EXAMPLE_FUNCTIONS in array order;
        // choosing one fires itemStateChanged.
        m_lExamples = new List(14);
        m_lExamples.addItemListener(this);
        for (int i = 0; i < PjDomainColoring.EXAMPLE_FUNCTIONS.length; i++) {
            m_lExamples.add(PjDomainColoring.EXAMPLE_FUNCTIONS[i]);
        }
        pExamples.add(m_lExamples);
        pFunction.add(pExamples);
        
    	return pFunction;
    }

    /**
     * Build and return the render options panel
     * @return the panel to add to the tab manager
     */
    private PsPanel createRenderPanel() {
    	final PsPanel pRenderOptions = new PsPanel();


    	pRenderOptions.addSubTitle("Viewing Mode");
    	PsPanel pMode = new PsPanel(new GridLayout(2,2));
    	// Sharing one group means only one mode is checked at a time, and Flat starts as the
    	// checked mode.
    	CheckboxGroup cbgModes = new CheckboxGroup();
    	m_cModeFlat = new Checkbox("Flat", true, cbgModes);
    	m_cModeFlat.addItemListener(this);
    	m_cModePerspective = new Checkbox("Perspective", false, cbgModes);
    	m_cModePerspective.addItemListener(this);
    	m_cModeFlatGeom = new Checkbox("Flat Geom", false, cbgModes);
    	m_cModeFlatGeom.addItemListener(this);
    	m_cModeRiemannSphere = new Checkbox("Riemann Sphere", false, cbgModes);
    	m_cModeRiemannSphere.addItemListener(this);
    	// The 2 by 2 grid fills row by row, so Flat and Perspective form the top row; the numbers
    	// sent to setMode follow a different order.
    	pMode.add(m_cModeFlat);
    	pMode.add(m_cModePerspective);
    	pMode.add(m_cModeFlatGeom);
    	pMode.add(m_cModeRiemannSphere);
    	
    	pRenderOptions.add(pMode);
    	pRenderOptions.addLine(1);

    	pRenderOptions.addTitle("Render Options");

    	PsPanel pRes = new PsPanel();
		pRes.add(m_pjDomainColoring.m_resolution.getInfoPanel());
		PsPanel pImg = m_pjDomainColoring.m_imageDomain.getInfoPanel();
		// The image-domain panel drops its own title because it already sits under the Render
		// Options heading.
		pImg.removeTitle();
		pRes.add(pImg);
		pRenderOptions.add(pRes);

    	pRenderOptions.addLine(1);

		PsPanel pUVDiscretization = new PsPanel(new GridLayout(2, 1));
		pUVDiscretization.add(m_pjDomainColoring.m_geomLinesU.getInfoPanel());
		pUVDiscretization.add(m_pjDomainColoring.m_geomLinesV.getInfoPanel());
    	
    	pRenderOptions.add(pUVDiscretization);
    	// The auto-plot state decides in update whether the Replot button is enabled.
    	pRenderOptions.add(m_pjDomainColoring.m_autoPlot.getInfoPanel());
		
        PsPanel pButtonPanel = new PsPanel(new GridLayout(1, 2));
		m_bPlot = new Button("Replot");
		m_bPlot.addActionListener(this);
		pButtonPanel.add(m_bPlot);
		m_bSave = new Button("Save Image");
        m_bSave.addActionListener(this);
        pButtonPanel.add(m_bSave);
        pRenderOptions.add(pButtonPanel);
        
		return pRenderOptions;
    }
    
    /**
     * Build the IP of the ODE solver object
     * @return The ODE tab with the solver panel and its run, pause and reset buttons
     */
	private PsPanel createODEPanel() {
		final PsPanel pODE = new PsPanel();
		
		// Kept in a field so that Run can disable the generator's panel and Pause or Reset can
		// enable it again.
		m_pCESGen = m_pjDomainColoring.m_cesGen.getInfoPanel();
		
		final PsPanel pButtons = new PsPanel(new GridLayout(1,3));
		m_bRun = new Button("Run");
        m_bRun.addActionListener(this);
        pButtons.add(m_bRun);
        m_bPause = new Button("Pause");
        m_bPause.addActionListener(this);
        pButtons.add(m_bPause);
        m_bReset = new Button("Reset");
        m_bReset.addActionListener(this);
        pButtons.add(m_bReset);
		
		pODE.add(m_pCESGen);
		pODE.add(pButtons);
		
		return pODE;
	}

    @Override
    public boolean update(Object event) {
        // Before setParent has run there is no project, so the event is refused with a warning.
        if (m_pjDomainColoring == null) {
            PsDebug.warning("missing parent.");
            return false;
        } else if (event == m_pjDomainColoring) {
        	PsPanel.setEnabled(m_bPlot, !m_pjDomainColoring.m_autoPlot.getState());
        	m_pDomainBoundsVectorIP.update(m_pjDomainColoring.m_imageDomain.getDomainBounds());
        } else if (event == m_pDomainBoundsVectorIP ) {
    		m_pjDomainColoring.update(m_pjDomainColoring.m_imageDomain);
        	return true;
        } else if (event == m_pjDomainColoring.m_imageDomain.getDomainBounds()) {
        	m_pDomainBoundsVectorIP.update(m_pjDomainColoring.m_imageDomain.getDomainBounds());
        	return true;
        }
        return super.update(event);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        final Object o = event.getSource();
        if (o == m_bSave) {
            // Each click creates a new save dialog for the project, sized 500 by 400.
            m_dlgSave = new PsRenderToFileDlg(PsConfig.getFrame(), true, m_pjDomainColoring);
            m_dlgSave.setSize(500, 400);
            m_dlgSave.setVisible(true);
        } else if (o == m_bPlot) {
			// Replot computes the geometry, then the texture image, then the texture coordinates,
			// and finally notifies m_geom so that the display picks up the result.
			m_pjDomainColoring.computeGeometry();
			m_pjDomainColoring.computeTextureImage(true);
			m_pjDomainColoring.computeTextureCoordinates();
	        m_pjDomainColoring.m_geom.update(m_pjDomainColoring.m_geom);
        } else if (o == m_bRun) {
        	// The step generator is prepared before the animation starts, and its panel stays
        	// disabled while the animation runs.
        	m_pjDomainColoring.initCESGen();
        	m_pCESGen.setEnabled(false);
        	m_pjDomainColoring.getAnimation().start();
        } else if (o == m_bPause) {
        	// Pause stops the animation and re-enables the generator's panel without changing its
        	// state.
        	m_pjDomainColoring.getAnimation().stop();
        	m_pCESGen.setEnabled(true);
        } else if (o == m_bReset) {
    		// Reset also stops and unlocks, returns the generator to its start time and initial
    		// values, and recomputes the texture image.
    		m_pjDomainColoring.getAnimation().stop();
    		m_pCESGen.setEnabled(true);
			m_pjDomainColoring.m_cesGen.reset();
			m_pjDomainColoring.computeTextureImage(true);
        }
    }
    
	@Override
	public void itemStateChanged(ItemEvent event) {
		final Object s = event.getSource();
		if (s == m_lExamples) {
			// The selected example is set by its text, and the function object is notified; the
			// early return skips the project update at the end.
			m_pjDomainColoring.setFunction(m_lExamples.getSelectedItem());
			m_pjDomainColoring.m_function.update(m_pjDomainColoring.m_function);
			return;
		} else if (s == m_cModeFlat) {
			// Mode numbers are Flat 0, Flat Geom 1, Perspective 2 and Riemann Sphere 3.
			m_pjDomainColoring.setMode(0);
		} else if (s == m_cModeFlatGeom) {
			m_pjDomainColoring.setMode(1);
		} else if (s == m_cModePerspective) {
			m_pjDomainColoring.setMode(2);
		} else if (s == m_cModeRiemannSphere) {
			m_pjDomainColoring.setMode(3);
		}
		
		// Every mode change reaches the project as an update of m_function.
		m_pjDomainColoring.update(m_pjDomainColoring.m_function);
	}
}
