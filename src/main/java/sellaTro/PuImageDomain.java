package sellaTro;

import jv.object.PsObject;
import jv.vecmath.PdVector;

/**
 * The rectangle of the complex plane that the domain coloring shows. Its bounds are in the order
 * of PuImageRenderer: left, bottom, right, top (REmin, IMmin, REmax, IMmax).
 */
public class PuImageDomain extends PsObject {
	/** Left, bottom, right, top. */
	protected PdVector m_bounds = new PdVector(4);

	public PuImageDomain(double left, double bottom, double right, double top) {
		setName("Image Domain");
		m_bounds.setName("Domain Bounds");
		m_bounds.set(new double[] {left, bottom, right, top});
	}

	/** The bounds left, bottom, right, top; edits of the vector change the domain. */
	public PdVector getDomainBounds() {
		return m_bounds;
	}
}
