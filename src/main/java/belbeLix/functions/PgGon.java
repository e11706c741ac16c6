package belbeLix.functions;

import belbeLix.vecmath.PuHyperboloid;

import jv.geom.PgPolygonSet;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * A polygon whose sides are glued in pairs: closed cycles of edges, each a polygon of two
 * vertices, where two edges of the same name are glued end 0 to end 0 and end 1 to end 1.
 * Neighbour k of an edge is the edge at its end k, neighbour 2 its partner. A cycle is walked from
 * an edge out through its end 1; an edge is oriented when the walk from the start runs through it
 * from end 0 to end 1.
 */
public class PgGon extends PgPolygonSet {

	protected PiVector[] m_neighbor;
	protected int m_start;

	public PgGon() {
		super(3);
	}

	/** Finds the edges at both ends of every edge and the partner of the same name. */
	public void makeNeighbor() {
		int n = getNumPolygons();
		PiVector[] p = getPolygons();
		m_neighbor = new PiVector[n];
		for (int e = 0; e < n; e++) {
			m_neighbor[e] = new PiVector(-1, -1, -1);
			for (int f = 0; f < n; f++) {
				if (f == e) continue;
				for (int k = 0; k < 2; k++)
					if (p[f].getIndexOf(p[e].m_data[k]) >= 0 && m_neighbor[e].m_data[k] < 0) m_neighbor[e].m_data[k] = f;
				if (p[e].getName() != null && p[e].getName().equals(p[f].getName())) m_neighbor[e].m_data[2] = f;
			}
		}
		if (m_start >= n) m_start = 0;
	}

	public PiVector[] getNeighbors() {
		if (m_neighbor == null || m_neighbor.length != getNumPolygons()) makeNeighbor();
		return m_neighbor;
	}

	public void setStart(int start) { m_start = start; }
	public int getStart() { return m_start; }

	/** Which end (0 or 1) of edge lies on the edge adj, or -1. */
	public int getLocIndVert(int edge, int adj) {
		PiVector p = getPolygon(edge), q = getPolygon(adj);
		if (q.getIndexOf(p.m_data[0]) >= 0) return 0;
		return q.getIndexOf(p.m_data[1]) >= 0 ? 1 : -1;
	}

	/** The edge glued to e. */
	public int getOpposite(int e) { return getNeighbors()[e].m_data[2]; }
	/** The edge at end 1 of e. */
	public int getNext(int e) { return getNeighbors()[e].m_data[1]; }
	/** The edge at end 0 of e. */
	public int getPrev(int e) { return getNeighbors()[e].m_data[0]; }
	public int followNextBy(int k) { return followNextBy(m_start, k); }

	/** The edge k steps on along the cycle of from, walked out through end 1 of from. */
	public int followNextBy(int from, int k) {
		int e = from, v = getPolygon(from).m_data[1];
		for (int i = 0; i < k; i++) {
			PiVector p = getPolygon(e);
			e = getNeighbors()[e].m_data[p.m_data[0] == v ? 0 : 1];
			p = getPolygon(e);
			v = p.m_data[0] == v ? p.m_data[1] : p.m_data[0];
		}
		return e;
	}

	/** True where the walk out of a through its end 1 runs through b from end 0 to end 1. */
	public boolean hasSameOrientation(int a, int b) {
		int e = a, v = getPolygon(a).m_data[1];
		for (int i = 0; i < getNumPolygons(); i++) {
			if (e == b) return getPolygon(b).m_data[1] == v;
			PiVector p = getPolygon(e);
			e = getNeighbors()[e].m_data[p.m_data[0] == v ? 0 : 1];
			p = getPolygon(e);
			v = p.m_data[0] == v ? p.m_data[1] : p.m_data[0];
		}
		return true;
	}

	public boolean isEdgeOriented(int e) { return hasSameOrientation(m_start, e); }

	/** Reverses the vertex order of the edge. */
	public void flip(int e) {
		PiVector p = getPolygon(e), nb = getNeighbors()[e];
		int v = p.m_data[0], f = nb.m_data[0];
		p.m_data[0] = p.m_data[1];
		p.m_data[1] = v;
		nb.m_data[0] = nb.m_data[1];
		nb.m_data[1] = f;
	}

	/** Gives the pair of b the orientation of a, flipping both edges of the pair. */
	public void giveSameOrientation(int a, int b) {
		if (hasSameOrientation(a, b)) return;
		int bo = getOpposite(b);
		flip(b);
		if (bo >= 0 && bo != b) flip(bo);
	}

	/** Flips all edges where the walk from the start runs clockwise. */
	public void makeGlobalOrientation() {
		PdVector[] v = walkVertices();
		double area = 0;
		for (int i = 0; i < v.length; i++) area += det(v[i], v[(i + 1) % v.length]);
		if (area < 0)
			for (int e = 0; e < getNumPolygons(); e++) flip(e);
	}

	/** True where a b a' b' runs from a, a' and b' the partners of a and b. */
	public boolean scanNext(int a) {
		int b = followNextBy(a, 1);
		return followNextBy(a, 2) == getOpposite(a) && followNextBy(a, 3) == getOpposite(b);
	}

	/** True where a' b a b' runs through a, with b the edge before a. */
	public boolean scanPrev(int a) {
		int n = getNumPolygons(), b = followNextBy(a, n - 1);
		return followNextBy(a, n - 2) == getOpposite(a) && followNextBy(a, 1) == getOpposite(b);
	}

	/** True where the pair of a lies in four running edges x y x⁻¹ y⁻¹ of its cycle. */
	public boolean isNormalized(int a) {
		PiVector cycle = new PiVector();
		for (int k = 0, e = a; k == 0 || e != a; e = followNextBy(a, ++k)) cycle.addEntry(e);
		int n = cycle.getSize(), o = getOpposite(a);
		for (int k = 0; k < n; k++) {
			int[] x = new int[4];
			for (int j = 0; j < 4; j++) x[j] = cycle.m_data[(k + j) % n];
			boolean hasA = false;
			for (int e : x) hasA |= e == a || e == o;
			if (hasA && x[2] == getOpposite(x[0]) && x[3] == getOpposite(x[1])
				&& !hasSameOrientation(x[0], x[2]) && !hasSameOrientation(x[1], x[3])) return true;
		}
		return false;
	}

	/** The word of the edge names from the start, an inverse where an edge runs against the walk. */
	public String read() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < getNumPolygons(); i++) {
			int e = followNextBy(i);
			sb.append(getPolygon(e).getName()).append(isEdgeOriented(e) ? "" : "^-1").append(' ');
		}
		return sb.toString().trim();
	}

	/** The corners in the order of the walk, counterclockwise. */
	public PdVector[] getccwVertices() {
		PdVector[] v = walkVertices();
		double area = 0;
		for (int i = 0; i < v.length; i++) area += det(v[i], v[(i + 1) % v.length]);
		if (area < 0) java.util.Collections.reverse(java.util.Arrays.asList(v));
		return v;
	}

	/** The centre of the corners on the hyperboloid: their sum scaled back onto it. */
	public PdVector getGyroBarycenter() {
		PdVector c = new PdVector(3);
		for (PdVector v : walkVertices()) c.add(v);
		double l = c.m_data[0] * c.m_data[0] - c.m_data[1] * c.m_data[1] - c.m_data[2] * c.m_data[2];
		if (l > 0) c.multScalar(1 / Math.sqrt(l));
		return c;
	}

	/** The isometry of the hyperboloid carrying edge e onto edge f, end onto end. */
	public PdMatrix getTrans(int e, int f) {
		PiVector pe = getPolygon(e), pf = getPolygon(f);
		return PuHyperboloid.translateEdge(getVertex(pe.m_data[0]), getVertex(pe.m_data[1]), getVertex(pf.m_data[0]), getVertex(pf.m_data[1]));
	}

	/** The vertex where the walk from the start enters each edge. */
	private PdVector[] walkVertices() {
		int n = getNumPolygons();
		PdVector[] v = new PdVector[n];
		for (int i = 0; i < n; i++) {
			int e = followNextBy(i);
			v[i] = getVertex(getPolygon(e).m_data[isEdgeOriented(e) ? 0 : 1]);
		}
		return v;
	}

	/** Orientation of two points seen from the centre, in the coordinates that vary. */
	private static double det(PdVector a, PdVector b) {
		int i = a.m_data[0] == 0 && b.m_data[0] == 0 || a.m_data[0] > 0.999 ? 1 : 0;
		return a.m_data[i] * b.m_data[i + 1] - a.m_data[i + 1] * b.m_data[i];
	}

	public void copy(PgGon g) {
		super.copy(g);
		m_start = g.m_start;
		m_neighbor = null;
		for (int i = 0; i < getNumPolygons(); i++) getPolygon(i).setName(g.getPolygon(i).getName());
	}
}
