/*
 * Builds an AWT panel that shows and edits the settings of an RmConstraints module. Its choices,
 * numeric text fields, checkboxes and buttons forward to the module's setters, and after each
 * event update rereads the getters into the widgets. The parent given to setParent must be the
 * module, and m_module is null until then. The static name arrays fix both the order of the
 * widgets and the mapping from widget index to setting value.
 */
package valdeTro.retargeting;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * The panel of the constraints module: the measure, its impact and bounds, the stencil around the
 * fixed vertices, what the output shows, and the editing of the fixed vertices from the vertices
 * marked in the output. A value the module rejects is reported and the field shows the old value again.
 */
public class RmConstraints_IP extends RetargetingModule_IP implements ActionListener, ItemListener {

	private static final long serialVersionUID = 1L;
	/** The measures in the order of the measure choice. */
	protected static final int[] MEASURES = {RmConstraints.MEASURE_MEAN, RmConstraints.MEASURE_LPC, RmConstraints.MEASURE_SPC,
		RmConstraints.MEASURE_SHAPE_X, RmConstraints.MEASURE_SHAPE_Y, RmConstraints.MEASURE_SHAPE_Z,
		RmConstraints.MEASURE_UNIFORM0, RmConstraints.MEASURE_UNIFORM05};
	/**
	 * This array is index-aligned with MEASURES, so the choice shows item i for MEASURES[i]. Both
	 * arrays must keep the same length and order.
	 */
	protected static final String[] MEASURE_NAMES = {"Mean curvature", "Larger principal curvature", "Smaller principal curvature",
		"Shape operator in x", "Shape operator in y", "Shape operator in z", "Uniform 0", "Uniform 0.5"};
	/**
	 * The choice index itself goes to setEColor and comes back from getEColor, so this order must
	 * match the module's numbering of element colours. MODE_NAMES works the same way with setMode.
	 */
	protected static final String[] ECOLOR_NAMES = {"None", "Measure", "Effective measure", "Impact", "Stencil"};
	protected static final String[] MODE_NAMES = {"Weights", "Direct", "Both"};
	/**
	 * The values array in update and the switch in actionPerformed both use this order. Entry 4,
	 * the stencil size, is the one integer setting.
	 */
	protected static final String[] FIELD_NAMES = {"Measure impact", "Distance exponent", "Lower bound", "Upper bound",
		"Stencil size", "Stencil power"};

	protected RmConstraints m_module;
	protected Choice m_cMeasure, m_cEColor, m_cMode;
	protected TextField[] m_tFields = new TextField[FIELD_NAMES.length];
	protected Checkbox m_cUseStencil, m_cShowFixed, m_cRespectOrientation, m_cShowImportant, m_cAutoRetarget;
	protected Button m_bAddToFixed, m_bRemoveFromFixed, m_bClearFixed, m_bSelectFixed;

	/**
	 * Each helper appends its row to this panel at once, so the order of the calls is the order on
	 * screen.
	 */
	public RmConstraints_IP() {
		addSubTitle("Constraints");
		m_cMeasure = choice("Measure:", MEASURE_NAMES);
		m_cEColor = choice("Element colors:", ECOLOR_NAMES);
		m_cMode = choice("Mode:", MODE_NAMES);
		PsPanel pFields = new PsPanel(new GridLayout(FIELD_NAMES.length, 2));
		for (int i=0; i<FIELD_NAMES.length; ++i) {
			pFields.add(new Label(FIELD_NAMES[i]));
			m_tFields[i] = new TextField(8);
			m_tFields[i].addActionListener(this);
			pFields.add(m_tFields[i]);
		}
		add(pFields);
		// The five checkboxes fill three rows of two, leaving the last cell empty.
		PsPanel pChecks = new PsPanel(new GridLayout(3, 2));
		m_cUseStencil = checkbox(pChecks, "Use stencil");
		m_cShowFixed = checkbox(pChecks, "Show fixed vertices");
		m_cRespectOrientation = checkbox(pChecks, "Respect orientation");
		m_cShowImportant = checkbox(pChecks, "Show important");
		m_cAutoRetarget = checkbox(pChecks, "Auto-retarget");
		add(pChecks);
		PsPanel pButtons = new PsPanel(new GridLayout(2, 2));
		m_bAddToFixed = button(pButtons, "Add marked to fixed");
		m_bRemoveFromFixed = button(pButtons, "Remove marked");
		m_bClearFixed = button(pButtons, "Clear fixed");
		m_bSelectFixed = button(pButtons, "Mark fixed");
		add(pButtons);
	}

	private Choice choice(String label, String[] items) {
		Choice c = new Choice();
		for (String item : items)
			c.add(item);
		c.addItemListener(this);
		PsPanel row = new PsPanel(new GridLayout(1, 2));
		row.add(new Label(label));
		row.add(c);
		add(row);
		return c;
	}

	private Checkbox checkbox(PsPanel panel, String label) {
		Checkbox c = new Checkbox(label);
		c.addItemListener(this);
		panel.add(c);
		return c;
	}

	private Button button(PsPanel panel, String label) {
		Button b = new Button(label);
		b.addActionListener(this);
		panel.add(b);
		return b;
	}

	/**
	 * The update call fills every widget from the module's current settings.
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_module = (RmConstraints)parent;
		update(m_module);
	}

	/** Shows the module's settings. */
	public boolean update(Object event) {
		// Events from anything other than the module go to the base panel.
		if (event != m_module)
			return super.update(event);
		// The selection changes only for a measure found in MEASURES; otherwise the choice keeps
		// what it showed.
		for (int i=0; i<MEASURES.length; ++i)
			if (MEASURES[i] == m_module.getMeasure())
				m_cMeasure.select(i);
		m_cEColor.select(m_module.getEColor());
		m_cMode.select(m_module.getMode());
		double[] values = {m_module.getMeasureImpact(), m_module.getDistExponent(), m_module.getDistLowerBound(),
			m_module.getDistUpperBound(), m_module.getStencilSize(), m_module.getStencilPower()};
		for (int i=0; i<values.length; ++i)
			m_tFields[i].setText(i == 4 ? String.valueOf((int)values[i]) : String.valueOf(values[i]));
		PsPanel.setState(m_cUseStencil, m_module.isUseStencil());
		PsPanel.setState(m_cShowFixed, m_module.isShowFixedVertices());
		PsPanel.setState(m_cRespectOrientation, m_module.isRespectOrientation());
		PsPanel.setState(m_cShowImportant, m_module.isShowImportant());
		PsPanel.setState(m_cAutoRetarget, m_module.isAutoRetarget());
		return true;
	}

	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		// The buttons act only while the module is enabled, which PjRetargeting.setGeometry turns
		// on once a mesh is loaded.
		if (!m_module.isEnabled()) {
			PsDebug.warning("Load a mesh first.");
		} else if (source == m_bAddToFixed) {
			m_module.addToFixed();
		} else if (source == m_bRemoveFromFixed) {
			m_module.removeFromFixed();
		} else if (source == m_bClearFixed) {
			m_module.clearFixed();
		} else if (source == m_bSelectFixed) {
			m_module.selectFixed();
		}
		// Finds the text field that fired; its index picks the setter in FIELD_NAMES order.
		for (int i=0; i<m_tFields.length; ++i) {
			if (source != m_tFields[i])
				continue;
			try {
				// NumberFormatException is an IllegalArgumentException, so text such as abc is
				// caught below, just like a number a setter throws on.
				double value = Double.parseDouble(m_tFields[i].getText().trim());
				switch (i) {
				case 0: m_module.setMeasureImpact(value); break;
				case 1: m_module.setDistExponent(value); break;
				case 2: m_module.setDistLowerBound(value); break;
				case 3: m_module.setDistUpperBound(value); break;
				// The cast truncates toward zero, so 2.7 sets a stencil size of 2.
				case 4: m_module.setStencilSize((int)value); break;
				default: m_module.setStencilPower(value); break;
				}
			} catch (IllegalArgumentException e) {
				PsDebug.warning(FIELD_NAMES[i] + ": the value " + m_tFields[i].getText() + " is not allowed.");
			}
		}
		// Rewriting every widget from the getters puts the module's own value back into a field
		// whose entry was not taken.
		update(m_module);
	}

	public void itemStateChanged(ItemEvent event) {
		Object source = event.getSource();
		// The selected index is looked up in MEASURES to get the measure code; the index itself is
		// not passed on.
		if (source == m_cMeasure)
			m_module.setMeasure(MEASURES[m_cMeasure.getSelectedIndex()]);
		else if (source == m_cEColor)
			m_module.setEColor(m_cEColor.getSelectedIndex());
		else if (source == m_cMode)
			m_module.setMode(m_cMode.getSelectedIndex());
		else if (source == m_cUseStencil)
			m_module.setUseStencil(m_cUseStencil.getState());
		else if (source == m_cShowFixed)
			m_module.setShowFixedVertices(m_cShowFixed.getState());
		else if (source == m_cRespectOrientation)
			m_module.setRespectOrientation(m_cRespectOrientation.getState());
		else if (source == m_cShowImportant)
			m_module.setShowImportant(m_cShowImportant.getState());
		else if (source == m_cAutoRetarget)
			m_module.setAutoRetarget(m_cAutoRetarget.getState());
		// Refreshes all widgets from the module after any item change.
		update(m_module);
	}
}
