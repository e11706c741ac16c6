// Stand-in for the host framework (jv.number.PuBoolean), written from the project's calls.
package jv.number;

import jv.object.PsObject;

/** A named flag; its info panel is a checkbox. */
public class PuBoolean extends PsObject {
	protected boolean m_state;

	public PuBoolean(String name, PsObject parent, boolean state) {
		setName(name);
		setParent(parent);
		m_state = state;
	}

	public boolean getState() { return m_state; }
	/** Sets the state; an open info panel shows it, nobody else is told. */
	public void setState(boolean state) {
		m_state = state;
		if (hasInfoPanel()) getInfoPanel().update(this);
	}
	public void setName(String name) {
		super.setName(name);
		if (hasInfoPanel()) getInfoPanel().update(this);
	}
	public String toString() { return getName() + " = " + m_state; }
}
