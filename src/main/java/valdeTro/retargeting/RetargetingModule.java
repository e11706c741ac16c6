/*
 * Abstract base of retargeting modules. It keeps the input, measure and output geometries handed
 * over by a dock, a solver, an integer type and the enabled and auto-retarget flags. setDock must
 * run before subclasses touch the geometries or m_numElements. setEnabled routes into the subclass
 * hooks enable() and disable().
 */
package valdeTro.retargeting;

import valdeTro.PjRetargeting;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.object.PsObject;

public abstract class RetargetingModule extends PsObject {

	protected PnRetargeting m_solver;

	protected PgRetargetingGeometry m_inputGeometry;
	protected PgRetargetingGeometry m_measureGeometry;
	protected PgElementSet m_outputGeometry;

	/**
	 * Cached in setDock from the input geometry; it is not refreshed if that geometry later
	 * changes its element count.
	 */
	protected int m_numElements;

	protected boolean m_bEnabled = false;
	protected boolean m_bAutoRetarget = false;

	/**
	 * Set by subclasses in their init, for example 5 in RmConstraints.
	 */
	protected int m_type;

	/**
	 * The method sets the dock.
	 * @param dock
	 *            The retargeting dock.
	 */
	public void setDock(PjRetargeting dock) {
		m_inputGeometry = dock.getInputGeometry();
		m_numElements = m_inputGeometry.getNumElements();
		m_measureGeometry = dock.getMeasureGeometry();
		m_outputGeometry = dock.getOutputGeometry();
	}

	public void setSolver(PnRetargeting solver) {
		m_solver = solver;
	}

	public abstract void retarget();

	public abstract PgVectorField[] getEffectiveGradients();

	protected abstract void enable();

	protected abstract void disable();

	public int getType() {
		return m_type;
	}

	public void setType(int type) {
		m_type = type;
	}

	public boolean isEnabled() {
		return m_bEnabled;
	}

	/**
	 * The flag is stored before the hook runs, so hooks that check m_bEnabled, such as
	 * RmConstraints.update, see the new state.
	 */
	public void setEnabled(boolean enabled) {
		m_bEnabled = enabled;
		if (enabled) {
			enable();
		} else {
			disable();
		}
	}

	public boolean isAutoRetarget() {
		return m_bAutoRetarget;
	}

	public void setAutoRetarget(boolean autoRetarget) {
		m_bAutoRetarget = autoRetarget;
	}
}
