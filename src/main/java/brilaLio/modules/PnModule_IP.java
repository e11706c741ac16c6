package brilaLio.modules;

import jv.object.PsObject;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * Panel of a module: the panels of its parameters, one below the other.
 */
public class PnModule_IP extends PsPanel {
	protected PnModule m_module;

	public PnModule_IP() {
		if (getClass() == PnModule_IP.class)
			init();
	}

	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_module = (PnModule)parent;
		for (PsObject p : m_module.getParameters()) {
			PsPanel panel = p.getInfoPanel();
			if (panel != null)
				add(panel);
		}
	}
}
