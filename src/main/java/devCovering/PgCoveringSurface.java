package devCovering;

import jv.geom.PgElementSet;

/**
 * An element set that owns a covering of itself.
 */
public class PgCoveringSurface extends PgElementSet {
	/** The covering of this element set, or null. */
	protected PgCovering	m_covering;

	public PgCovering getCovering() {
		return m_covering;
	}

	public void setCovering(PgCovering covering) {
		m_covering = covering;
	}
}
