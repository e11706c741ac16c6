// Stand-in for the host framework (jv.number.PuProgress), written from the project's calls.
package jv.number;

import jv.object.PsObject;

/** The progress of a long computation: the steps done of a number of steps; its info panel is a bar. */
public class PuProgress extends PsObject {
	protected int m_value, m_max;

	public PuProgress(String name, PsObject parent) {
		setName(name);
		setParent(parent);
	}

	public int getValue() { return m_value; }
	public int getMaximum() { return m_max; }
	/** Begins anew with no step done of max; an open info panel shows it. */
	public void start(int max) {
		m_max = max;
		setValue(0);
	}
	/** Sets the steps done; an open info panel shows it, nobody else is told. */
	public void setValue(int value) {
		m_value = value;
		if (hasInfoPanel()) getInfoPanel().update(this);
	}
	public void increment() { setValue(m_value + 1); }
}
