package garleTra;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsDialog;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.objectGui.PsMultiLineLabel;
import jv.objectGui.PsTabPanel;
import jv.project.PjProject_IP;

/**
 * Info panel of PjFundamentalsatz. It listens to the examples list, the shape and mode checkboxes,
 * the polynomial text field and the two color buttons.
 */
public class PjFundamentalsatz_IP extends PjProject_IP implements ItemListener, ActionListener {
	// /////////////////////////////////////////////////////////////////////////
	// ATTRIBUTES
	// /////////////////////////////////////////////////////////////////////////
	/**
	 * Reference to parent for direct access to its methods.
	 */
	protected PjFundamentalsatz m_pjFundamentalsatz;
	/** background color for the entry fields */
	private static final Color LIGHT_BLUE = new Color(220, 235, 255);
	/** label explaining the applet */
	protected PsMultiLineLabel m_pExplainTxt;
	/** text field in which the expression of the driver polynomial can be edited */
	protected TextField m_tfFunctionDefinition;
	/** list of example polynomials to choose from */
	protected List m_lExamples;
	/** label showing the calculated winding number */
	protected Label m_labWindingNumber;
	/** buttons to change color scheme and config */
	protected Button m_bConfigSegmentColor;
	protected Button m_bConfigCircleColor;
	private Checkbox m_cModeFlat, m_cModePerspective;
	private Checkbox m_cCircle, m_cSquare, m_cNgon;
	
	/** preselected example polynomials for the driver; the last entry generates a random polynomial */
	private static final String [] EXAMPLE_FUNCTIONS = new String[] {
		"z",
		"z^2",
		"z^3+2*z^2-4",
		"z^5+z",
		"5*z^10+3*z^9+2*z^7+3*z^6+2*z^3+3*z^2",
		"2*z^10+6*z^2+6*z^1",
		"9*z^10+8*z^1",
		"2*z^10+5*z^6+2*z^3+9*z^2",
		"5*z^10+4*z^7+3*z^4+8*z^1", 
		"Random"
	}; 
	

	



	// /////////////////////////////////////////////////////////////////////////
	// CONSTRUCTORS
	// /////////////////////////////////////////////////////////////////////////
	/**
	 * Constructor of PjFundamentalsatz_IP.
	 */
	public PjFundamentalsatz_IP() {
		// init() is only called here when this class itself is instantiated
		if (getClass() == PjFundamentalsatz_IP.class)
			init();
	
		int i;
		
		//Add a text label for explaining the applet in the user interface:
		m_pExplainTxt = new PsMultiLineLabel(PsConfig.getMessage(true, 88000,
				"Applet visualizing transformations induced by complex polynomials. When computation of zeros is enabled, you can interactively add, remove and move the zeros determining a polynomial.\n" +
				" Press and click in left hand window: \n\t'a' to add new polynomial zeros,\n\t'p' to pick a zero and move it,"
				+ "\n\t'm' to mark one or more zeros and Method -> Delete -> Remove Marked Vertices, to delete them.\n"));
		add(m_pExplainTxt,BorderLayout.NORTH);
	
	
		m_tfFunctionDefinition = new TextField("z");
		m_tfFunctionDefinition.setBackground(LIGHT_BLUE);
		m_tfFunctionDefinition.addActionListener(this);
		
		// button label for config panel:		
		m_bConfigSegmentColor = new Button("Segment Color");
		m_bConfigSegmentColor.addActionListener(this);
		// This stays disabled until m_showFilledSegments is on. update() then keeps it in step
		// with that state.
		m_bConfigSegmentColor.setEnabled(false);
		
		m_bConfigCircleColor = new Button("Polygon Color");
		m_bConfigCircleColor.addActionListener(this);
		
		
		m_labWindingNumber = new Label("");
		
		//Add a predefined examples list to choose from:		
		m_lExamples = new List();
		// Entries are added in array order. itemStateChanged treats the last index as "Random", so
		// that entry has to stay last.
		for(i = 0; i < EXAMPLE_FUNCTIONS.length; ++i)
			m_lExamples.add(EXAMPLE_FUNCTIONS[i]);
		// Selecting the first entry matches the initial text "z" of the text field.
		m_lExamples.select(0);
		m_lExamples.addItemListener(this);
				
		
		PsPanel pFunction = new PsPanel();
		pFunction.addTitle("Polynomial");
		pFunction.add(m_tfFunctionDefinition);
		add(pFunction);
		
		PsPanel pExamples = new PsPanel();
		pExamples.addTitle("Examples");
		pExamples.add(m_lExamples);
		add(pExamples);
		
		PsPanel pWindingInfoZero = new PsPanel(new GridLayout(1,2));
		pWindingInfoZero.add(new Label("Winding number at zero:"));
		pWindingInfoZero.add(m_labWindingNumber);
		add(pWindingInfoZero);
		
		
		
	}

	/**
	 * Initialize components (add and setup).
	 */
	public void init() {
		super.init();
	}

/**
	 * Initialize component dependent data.
	 *
	 * @param parent parent object of this InfoPanel.
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The cast requires the parent to be a PjFundamentalsatz; any other parent throws a
		// ClassCastException.
		m_pjFundamentalsatz = (PjFundamentalsatz)parent;
		// This registration makes update() enable or disable the segment color button whenever
		// filling is switched.
		m_pjFundamentalsatz.m_showFilledSegments.addUpdateListener(this);
		
		// Main Panel is tabbed:
		PsTabPanel tabPanel = new PsTabPanel();
		// setup Tabpanel

		// create panel "Shape"
		////////////////////////
		
		PsPanel pShape = new PsPanel();
		
		CheckboxGroup cbgShapes = new CheckboxGroup();
		
		m_cCircle = new Checkbox("Circle", true, cbgShapes);
		m_cCircle.addItemListener(this);
		
		m_cSquare = new Checkbox("Square", false, cbgShapes);
		m_cSquare.addItemListener(this);
		
		m_cNgon = new Checkbox("N-gon", false, cbgShapes);
		m_cNgon.addItemListener(this);
		
		pShape.add(m_cCircle);
		pShape.add(m_cSquare);
		Panel pNgon = new Panel(new GridLayout(2, 1));
		pNgon.add(m_cNgon);
		PsPanel pNgonIP = m_pjFundamentalsatz.m_numOfNgonCorners.getInfoPanel();
		// Circle is the preselected shape, so the corner count starts disabled. itemStateChanged
		// enables it only for N-gon.
		pNgonIP.setEnabled(false);
		pNgon.add(pNgonIP);
		pShape.add(pNgon);
		pShape.addLine(1);
		pShape.add(m_pjFundamentalsatz.m_radius.getInfoPanel());
		pShape.addLine(1);
		
		tabPanel.addPanel("Shape", pShape);
		
		
		PsPanel pDisplay = new PsPanel();
		
		
		PsPanel pFeatures= new PsPanel();
		pFeatures.addTitle("Features");
		pFeatures.add(m_pjFundamentalsatz.m_enableZeros.getInfoPanel());
		pFeatures.add(m_pjFundamentalsatz.m_showCovering.getInfoPanel());
		pDisplay.add(pFeatures);
		
		
		PsPanel pMode = new PsPanel(new GridLayout(3, 1));
		pMode.addTitle("Set Display Mode");
		CheckboxGroup cbgModes = new CheckboxGroup();
		
		m_cModeFlat = new Checkbox("Flat", true, cbgModes);
		m_cModeFlat.addItemListener(this);
		m_cModePerspective = new Checkbox("Perspective", false, cbgModes);
		m_cModePerspective.addItemListener(this);
		pMode.add(m_cModeFlat);
		pMode.add(m_cModePerspective);
		pDisplay.add(pMode);
		
		
		
		PsPanel pBackground = new PsPanel();
		pBackground.addTitle("Fill Segments");
		Panel pFillSegments = new Panel(new GridLayout(1, 2));
		pFillSegments.add(m_pjFundamentalsatz.m_showFilledSegments.newInspector("_IP"));
		pFillSegments.add(m_bConfigSegmentColor);
		pBackground.add(pFillSegments);
		pDisplay.add(pBackground);

		
		PsPanel pColors = new PsPanel();
		pColors.addTitle("Color Settings");
		
		PsPanel pCB = new PsPanel(new GridLayout(1, 2));
		pCB.add(m_bConfigCircleColor);
		pColors.add(pCB);
		pDisplay.add(pColors);
		
				
		tabPanel.addPanel("Display", pDisplay);
		
		add(tabPanel);
		
		// These registrations let update() refresh the winding number label and the polynomial
		// text from the project.
		m_pjFundamentalsatz.m_WindingNumber.addUpdateListener(this);
		m_pjFundamentalsatz.m_polyZerosPS.addUpdateListener(this);
		
		// Lays out the tab panel, which is added only after the constructor has already built the
		// rest.
		validate();
	}
	

	

	/**
	 * Update components, see whether Update needed or Update canceled,
	 * which is indicated with return false.
	 * @param event update event send by changed data object.
	 * @return boolean, false indicates that update was not carried out.
	 */
	public boolean update(Object event) {
		// The tests compare by identity against the project's own objects. An event matching none
		// of them goes to super.update.
		if (m_pjFundamentalsatz.m_WindingNumber == event) {
			int wnZero = m_pjFundamentalsatz.m_WindingNumber.getValue();
			m_labWindingNumber.setText(Integer.toString(wnZero));
			return true;
		} else if (m_pjFundamentalsatz == event) {
			return true;
		} else if (m_pjFundamentalsatz.m_polyZerosPS == event) {
			// Moving, adding or removing zeros changes the expression, so the text field shows the
			// expression read back from m_function.
			String expression = m_pjFundamentalsatz.m_function.getExpression();
			m_tfFunctionDefinition.setText(expression);
			
			return true;
		} else if (m_pjFundamentalsatz.m_showFilledSegments == event) {
			m_bConfigSegmentColor.setEnabled(m_pjFundamentalsatz.m_showFilledSegments.getState());
			return true;
		}
			
		// Events not handled here fall through to the superclass.
		return super.update(event);
	}

	
	
	
	
		
	
	/**
	 * Check whether action indicates state change of Checkbox or of the examples list.
	 * @param event action indicating user operation on Checkbox or list.
	 */
	public void itemStateChanged(ItemEvent event) {
		
		Object source = event.getSource();
		String expr;
		
		
		if (source == m_lExamples) {
			// The last list entry produces a random expression instead of a fixed one.
			if(m_lExamples.getSelectedIndex() == m_lExamples.getItemCount()-1) {
				expr = PuPolygonUtil.generateRandomPolynomialString(5, 9);
				// The random string must be set first because integrate() works on the current
				// expression. Its result then replaces it and is what the text field shows.
				m_pjFundamentalsatz.m_function.setExpression(expr);
				expr = m_pjFundamentalsatz.integrate();
				m_pjFundamentalsatz.m_function.setExpression(expr);
			} else {
				expr = m_lExamples.getSelectedItem();
				m_pjFundamentalsatz.m_function.setExpression(expr);
			}
			m_tfFunctionDefinition.setText(expr);
			// The project is told about the new expression only after it has been set.
			m_pjFundamentalsatz.update(m_pjFundamentalsatz.m_function);
			
		} else if(source == m_cModeFlat) {
			// Mode codes: 0 is flat, 1 is perspective.
			m_pjFundamentalsatz.setMode(0);
		} else if(source == m_cModePerspective) {
			m_pjFundamentalsatz.setMode(1);
		}
		else if(source == m_cCircle) {
			// Shape codes: 0 is circle, 1 is square, 2 is N-gon. The corner count panel is enabled
			// only for the N-gon.
			m_pjFundamentalsatz.setShape(0);
			m_pjFundamentalsatz.m_numOfNgonCorners.getInfoPanel().setEnabled(false);
		} else if(source == m_cSquare) {
			m_pjFundamentalsatz.setShape(1);
			m_pjFundamentalsatz.m_numOfNgonCorners.getInfoPanel().setEnabled(false);
		} else if(source == m_cNgon) {
			m_pjFundamentalsatz.setShape(2);
			m_pjFundamentalsatz.m_numOfNgonCorners.getInfoPanel().setEnabled(true);
		}
	}

	
	
	/**
	 * Handle edits of the polynomial text field and the color buttons.
	 * @param e action initiated by user.
	 */
	public void actionPerformed(ActionEvent e) {
		
			Object source = e.getSource();
			// Fires when Enter is pressed in the text field.
			if(source == m_tfFunctionDefinition) {
				String expr = m_tfFunctionDefinition.getText();
				m_pjFundamentalsatz.m_function.setExpression(expr);
				
				m_pjFundamentalsatz.update(m_pjFundamentalsatz.m_function);
				// A typed expression no longer matches a list entry, so the current selection is
				// cleared.
				m_lExamples.deselect(m_lExamples.getSelectedIndex());
			} else if(source == m_bConfigSegmentColor) {
				PsPanel infoPanel = m_pjFundamentalsatz.m_segmentColor.getInfoPanel();
				// getInfoPanel may return null. In that case only a warning is logged and no
				// dialog opens.
				if(infoPanel == null) {
					PsDebug.warning("Could not open config panel for color scheme");
					return;
				}
				createDlgPopup(infoPanel);
			} else if(source == m_bConfigCircleColor) {
				PsPanel infoPanel = m_pjFundamentalsatz.m_polygonColor.getInfoPanel();
				if(infoPanel == null) {
					PsDebug.warning("Could not open config panel for color scheme");
					return;
				}
				createDlgPopup(infoPanel);
			} 
		
	}

	/**
	 * Wraps the given panel in a non-modal dialog with bottom buttons. Each call opens a new
	 * dialog.
	 */
	private void createDlgPopup(PsPanel infoPanel) {
		// Show that dialog:
		
		PsDialog dlgConfig = new PsDialog(PsConfig.getFrame(), false); // non-modal dialog
		
		dlgConfig.add(infoPanel);
		Panel pButtons = dlgConfig.getBottomButtons(PsDialog.OK|PsDialog.CANCEL);
		dlgConfig.add(pButtons, BorderLayout.SOUTH);
		// Makes this panel the parent of the dialog.
		dlgConfig.setParent(this);
		dlgConfig.pack();
		dlgConfig.setVisible(true);
	}

}
