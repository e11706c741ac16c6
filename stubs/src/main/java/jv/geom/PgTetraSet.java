// Stand-in for the host framework (jv.geom.PgTetraSet), written from the project's calls.
package jv.geom;

import java.util.HashMap;

import jv.vecmath.PiVector;

/** A volume made of tetrahedra over the vertices; neighbour k of a tetrahedron lies across the face opposite its vertex k, or is -1. */
public class PgTetraSet extends PgPointSet {
	protected int m_numTetras;
	protected PiVector[] m_tetra = new PiVector[0];
	protected PiVector[] m_neighbour;

	public PgTetraSet() { this(3); }
	public PgTetraSet(int dim) { super(dim); }

	public int getNumTetras() { return m_numTetras; }
	public void setNumTetras(int n) {
		m_tetra = PiVector.realloc(m_tetra, n, 4);
		m_neighbour = null;
		m_numTetras = n;
	}
	public PiVector getTetra(int i) { return m_tetra[i]; }
	public PiVector[] getTetras() { return m_tetra; }
	public void setTetra(int i, PiVector t) { m_tetra[i].copy(t); }
	public PiVector[] getNeighbours() { if (m_neighbour == null) makeNeighbour(); return m_neighbour; }

	public void makeNeighbour() {
		HashMap<String, int[]> faces = new HashMap<String, int[]>();
		m_neighbour = new PiVector[m_numTetras];
		for (int t = 0; t < m_numTetras; t++) {
			m_neighbour[t] = new PiVector(4);
			m_neighbour[t].setConstant(-1);
			for (int k = 0; k < 4; k++) {
				int[] f = new int[3];
				for (int j = 1; j < 4; j++) f[j - 1] = m_tetra[t].m_data[(k + j) % 4];
				java.util.Arrays.sort(f);
				String key = f[0] + " " + f[1] + " " + f[2];
				int[] other = faces.remove(key);
				if (other == null) { faces.put(key, new int[] {t, k}); continue; }
				m_neighbour[t].m_data[k] = other[0];
				m_neighbour[other[0]].m_data[other[1]] = t;
			}
		}
	}
	/** Makes this a copy of g, with its tetrahedra where g is a tetrahedra set. */
	public void copy(PgPointSet g) {
		super.copy(g);
		if (!(g instanceof PgTetraSet)) return;
		m_tetra = copy(((PgTetraSet)g).m_tetra);
		m_numTetras = ((PgTetraSet)g).m_numTetras;
		m_neighbour = null;
	}
	public Object clone() {
		PgTetraSet g = (PgTetraSet)super.clone();
		g.m_tetra = copy(m_tetra);
		g.m_neighbour = copy(m_neighbour);
		return g;
	}
}
