package brilaLio.modules;

import brilaLio.apps.PwParameterizerBase;
import brilaLio.geom.PgParamGeom;

import java.util.Vector;

import jv.object.PsDebug;
import jv.object.PsObject;
import jv.project.PvDisplayIf;

/**
 * One step of the QuadCover pipeline. A parameterizer creates its modules, hands them its
 * geometry and display, and runs the enabled ones in the order of its module list by calling
 * start(). A module reads what the steps before it left in the geometry and stores its result
 * there.
 */
public class PnModule extends PsObject {
	private static final long serialVersionUID = 1L;
	/** The geometry with the data of the parameterization. */
	protected PgParamGeom			m_geom;
	protected PvDisplayIf			m_display;
	protected PwParameterizerBase	m_parameterizer;
	protected boolean				m_enabled = true;
	protected String				m_statusMessage;
	/** The parameters shown in the panel of the module. */
	protected Vector<PsObject>		m_parameters = new Vector<PsObject>();

	/** Enables the module and sets its parameters to their defaults. */
	public void init() {
		super.init();
		m_enabled = true;
		for (PsObject p : m_parameters)
			p.init();
	}

	/** Adds a parameter to the panel of the module; the module becomes its parent. */
	protected void addParameter(PsObject param) {
		param.setParent(this);
		m_parameters.add(param);
	}
	public Vector<PsObject> getParameters() { return m_parameters; }

	/** Sets the geometry to work on; returns false where it cannot be taken. */
	public boolean setGeometry(PgParamGeom geom) {
		m_geom = geom;
		return true;
	}
	public PgParamGeom getGeometry() { return m_geom; }
	public void setDisplay(PvDisplayIf display) { m_display = display; }
	public PvDisplayIf getDisplay() { return m_display; }

	/** The parameterizer that runs this module, which is also its parent. */
	public PwParameterizerBase getParameterizer() { return m_parameterizer; }
	public void setParameterizer(PwParameterizerBase parameterizer) {
		m_parameterizer = parameterizer;
		setParent(parameterizer);
	}

	public boolean getEnabled() { return m_enabled; }
	/** Switches the module on or off; the panels showing it are told. */
	public void setEnabled(boolean enabled) {
		if (m_enabled == enabled)
			return;
		m_enabled = enabled;
		update(this);
	}

	/** The text shown while the module runs. */
	public String getStatusMessage() { return m_statusMessage == null ? getName() : m_statusMessage; }
	public void setStatusMessage(String message) { m_statusMessage = message; }

	/**
	 * Runs the module. The base tells whether to run at all: the module is enabled and has a
	 * geometry; subclasses do their work where it returns true.
	 */
	public boolean start() {
		return m_enabled && m_geom != null;
	}

	/** Writes the message to the console where the parameterizer logs. */
	protected void message(String text) {
		if (m_parameterizer == null || m_parameterizer.isEnabledConsoleLog())
			PsDebug.message(getName() + ": " + text);
	}
}
