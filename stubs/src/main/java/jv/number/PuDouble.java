// Stand-in for the host framework (jv.number.PuDouble), written from the project's calls.
package jv.number;

import jv.object.PsObject;

/** A named real parameter with bounds and a default; its info panel is a slider with a text field. */
public class PuDouble extends PsObject {
	protected double m_value;
	protected double m_min = 0, m_max = -1;
	protected double m_defValue;
	protected double m_defMin = 0, m_defMax = -1, m_defLineIncr, m_defPageIncr;

	public PuDouble(String name) { setName(name); }
	public PuDouble(String name, PsObject parent) { this(name); setParent(parent); }

	public double getValue() { return m_value; }
	/** Sets the value; an open info panel shows it, nobody else is told. */
	public void setValue(double value) {
		m_value = value;
		if (hasInfoPanel()) getInfoPanel().update(this);
	}
	/** Bounds with min > max mean none were set. */
	public void setBounds(double min, double max) {
		m_min = min;
		m_max = max;
		if (hasInfoPanel()) getInfoPanel().update(this);
	}
	public double getMin() { return m_min; }
	public double getMax() { return m_max; }
	public boolean hasBounds() { return m_min <= m_max; }
	public void setDefValue(double value) { m_defValue = value; }
	public void setDefBounds(double min, double max, double lineIncr, double pageIncr) {
		m_defMin = min; m_defMax = max; m_defLineIncr = lineIncr; m_defPageIncr = pageIncr;
	}
	/** Takes the default value and bounds. */
	public void init() {
		super.init();
		m_min = m_defMin;
		m_max = m_defMax;
		setValue(m_defValue);
	}
	/** Parses a number, accepting a decimal comma; text that is no number gives NaN. */
	public static double parseDouble(String text) {
		try {
			return Double.parseDouble(text.trim().replace(',', '.'));
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}
	public String toString() { return getName() + " = " + m_value; }
}
