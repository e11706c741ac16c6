package sellaTro;

import java.awt.BorderLayout;
import java.awt.Label;

import jv.number.PdVector_IP;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * Interactive panel for a PuImageDomain: its title and the fields of its bounds.
 */
public class PuImageDomain_IP extends PsPanel {
	protected PuImageDomain m_domain;
	private PdVector_IP m_boundsIP;

	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_domain = (PuImageDomain)parent;
		addTitle(m_domain.getName());
		PsPanel pBounds = new PsPanel(new BorderLayout());
		pBounds.add(new Label("Left, Bottom, Right, Top"), BorderLayout.NORTH);
		m_boundsIP = new PdVector_IP();
		// With this panel as parent, an edited entry arrives in update().
		m_boundsIP.setParent(this);
		m_boundsIP.setVector(m_domain.getDomainBounds());
		pBounds.add(m_boundsIP, BorderLayout.CENTER);
		add(pBounds);
	}

	public boolean update(Object event) {
		if (event == m_boundsIP)
			return m_domain.update(m_domain);
		if (event == m_domain)
			m_boundsIP.update(m_domain.getDomainBounds());
		return super.update(event);
	}
}
