package eldaBex.branchgraph;

import jv.vecmath.PiVector;

/**
 * Branch cut description.
 * 
 */
public class PgBranchCut {

	/**
	 * All fields are set once in the constructor. Only the vertices vector is held by reference,
	 * so changes the caller makes to it show up here.
	 */
	private int m_type; 
	private int m_basis;
	private int m_bpStartVertex;
	private int m_bpEndVertex;
	private PiVector m_vertices;
	private int m_bpEndBasis;
	private int m_bpEndShift;
	private int m_bpStartBasis;
	private int m_bpStartShift;
	
	/**
	 * Creates a new branch cut.
	 * 
	 * @param bpStartVertex
	 * @param bpStartShift
	 * @param bpStartBasis
	 * @param bpEndVertex
	 * @param bpEndShift
	 * @param bpEndBasis
	 * @param vertices
	 *            An array with indices of all vertices of the branch cut
	 *            including end points. The path starts at a branch point.
	 * @param type
	 *            type of path
	 * @param basis
	 *            common basis
	 */
	public PgBranchCut(int bpStartVertex, int bpStartShift, int bpStartBasis, int bpEndVertex, int bpEndShift, int bpEndBasis, PiVector vertices, int type, int basis) {
		m_type = type;
		m_basis = basis;
		m_bpStartVertex = bpStartVertex;
		m_bpStartShift = bpStartShift;
		m_bpStartBasis = bpStartBasis;
		m_bpEndVertex = bpEndVertex;
		m_bpEndShift = bpEndShift;
		m_bpEndBasis = bpEndBasis;
		// Stored without copying, so the path is shared with whoever passed it in.
		m_vertices = vertices;
	}

	/**
	 * Return the associated shift of this cut.
	 * 
	 * @return the shift
	 */
	public int getShift() {
		// Returns the type given to the constructor. The start and end shifts have their own
		// getters.
		return m_type;
	}
	
	/**
	 * Get the basis.
	 * 
	 * @return the basis
	 */
	public int getBasis() {
		return m_basis;
	}
	
	/**
	 * Get the start point of this branch cut.
	 * 
	 * @return the vertex index of the start point
	 */
	public int getBpStartVertex() {
		return m_bpStartVertex;
	}
	
	/**
	 * Get the basis of the start point.
	 * 
	 * @return the basis
	 */
	public int getBpStartBasis() {
		return m_bpStartBasis;
	}
	
	/**
	 * Get the shift of the start point.
	 * 
	 * @return the shift
	 */
	public int getBPStartShift() {
		return m_bpStartShift;
	}
	
	/**
	 * Get the end point of this branch cut.
	 * 
	 * @return the vertex index of the end point
	 */
	public int getBpEndVertex() {
		return m_bpEndVertex;
	}
	
	/**
	 * Get the basis of the end point.
	 * 
	 * @return the basis
	 */
	public int getBpEndBasis() {
		return m_bpEndBasis;
	}

	/**
	 * Get the shift of the end point.
	 * 
	 * @return the shift
	 */
	public int getBpEndShift() {
		return m_bpEndShift;
	}
	
	/**
	 * Get the vertex indices that represent the given branch cut.
	 * 
	 * @return the vertices
	 */
	public PiVector getVertices() {
		// Returns the stored vector itself, so changing it changes this cut.
		return m_vertices;
	}
	
}
