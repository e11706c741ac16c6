// Stand-in for the host framework (jv.number.PuInteger), written from the project's calls.
package jv.number;

import jv.object.PsObject;

/** A named integer parameter with bounds and a default; its info panel is a slider with a text field. */
public class PuInteger extends PsObject {
	protected int m_value;
	protected int m_min = 0, m_max = -1;
	protected int m_defValue;
	protected int m_defMin = 0, m_defMax = -1, m_defLineIncr, m_defPageIncr;

	public PuInteger(String name) { setName(name); }
	public PuInteger(String name, PsObject parent) { this(name); setParent(parent); }

	public int getValue() { return m_value; }
	/** Sets the value; an open info panel shows it, nobody else is told. */
	public void setValue(int value) {
		m_value = value;
		if (hasInfoPanel()) getInfoPanel().update(this);
	}
	/** Bounds with min > max mean none were set. */
	public void setBounds(int min, int max) {
		m_min = min;
		m_max = max;
		if (hasInfoPanel()) getInfoPanel().update(this);
	}
	public int getMin() { return m_min; }
	public int getMax() { return m_max; }
	public boolean hasBounds() { return m_min <= m_max; }
	public void setDefValue(int value) { m_defValue = value; }
	public void setDefBounds(int min, int max, int lineIncr, int pageIncr) {
		m_defMin = min; m_defMax = max; m_defLineIncr = lineIncr; m_defPageIncr = pageIncr;
	}
	/** Takes the default value and bounds. */
	public void init() {
		super.init();
		m_min = m_defMin;
		m_max = m_defMax;
		setValue(m_defValue);
	}
	public String toString() { return getName() + " = " + m_value; }
}
