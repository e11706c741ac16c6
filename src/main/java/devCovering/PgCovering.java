package devCovering;

import jv.geom.PgElementSet;
import jv.vecmath.PiVector;

/**
 * A covering of an element set with a number of sheets (the symmetry order): for every element
 * and every side k of it (the edge opposite local vertex k) the matching, the number of sheets
 * by which one moves on when crossing from the element into its neighbour there. Going once
 * around a vertex in the order of its star the matchings add up to the shift of the vertex,
 * which is non-zero (modulo the order) only at the branch points.
 */
public class PgCovering {
	/** The base element set. */
	protected PgElementSet	m_geom;
	/** The number of sheets. */
	protected int			m_symmetryOrder;
	/** For every element one matching per side. */
	protected PiVector[]	m_matching;
	/** The vertices of the branch points and their shifts. */
	protected PiVector		m_branchPoints, m_branchTypes;

	/** A covering of the element set with all matchings 0. */
	public PgCovering(PgElementSet geom, int symmetryOrder) {
		m_geom = geom;
		m_symmetryOrder = symmetryOrder;
		m_matching = new PiVector[geom.getNumElements()];
		for (int e=0; e<m_matching.length; e++)
			m_matching[e] = new PiVector(geom.getDimOfElement(e));
	}

	public PgElementSet getGeometry() {
		return m_geom;
	}

	public int getSymmetryOrder() {
		return m_symmetryOrder;
	}

	public void setSymmetryOrder(int symmetryOrder) {
		m_symmetryOrder = symmetryOrder;
	}

	/** The matchings of all elements, one vector of side matchings per element. */
	public PiVector[] getMatching() {
		return m_matching;
	}

	/** Takes the given matchings, one vector of side matchings per element. */
	public void setMatching(PiVector[] matching) {
		m_matching = matching;
	}

	/** The matching on side locEdge of element el. */
	public int getMatching(int el, int locEdge) {
		return m_matching[el].m_data[locEdge];
	}

	public void setMatching(int el, int locEdge, int value) {
		m_matching[el].m_data[locEdge] = value;
	}

	/** Sets the vertices of the branch points and their shifts. */
	public void setBranchPoints(PiVector vertices, PiVector shifts) {
		m_branchPoints = vertices;
		m_branchTypes = shifts;
	}

	public void setBranchPoints(PiVector vertices) {
		m_branchPoints = vertices;
	}

	public void setBranchTypes(PiVector shifts) {
		m_branchTypes = shifts;
	}

	public PiVector getBranchPoints() {
		return m_branchPoints;
	}

	public PiVector getBranchTypes() {
		return m_branchTypes;
	}
}
