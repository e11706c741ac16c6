package belbeLix.functions;

import belbeLix.vecmath.PuHyperboloid;

import jv.geom.PgPolygonSet;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * A polygon whose sides are glued in pairs: a closed cycle of edges, each a polygon of two
 * vertices, where two edges of the same name are glued. The cycle is walked from the start edge
 * out through its second vertex; an edge is oriented when the walk leaves it through its second
 * vertex. Neighbour k of an edge is the edge at its vertex k, neighbour 2 its partner.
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

	/** True where the walk from the start leaves e through its second vertex. */
	public boolean isEdgeOriented(int e) {
		PiVector[] nb = getNeighbors();
		int cur = m_start, exit = 1;
		for (int i = 0; i < nb.length; i++) {
			if (cur == e) return exit == 1;
			int next = nb[cur].m_data[exit];
			exit = 1 - getLocIndVert(next, cur);
			cur = next;
		}
		return true;
	}

	public int getNext(int e) { return getNeighbors()[e].m_data[isEdgeOriented(e) ? 1 : 0]; }
	public int getPrev(int e) { return getNeighbors()[e].m_data[isEdgeOriented(e) ? 0 : 1]; }
	public int followNextBy(int k) { return followNextBy(m_start, k); }

	public int followNextBy(int from, int k) {
		int e = from;
		for (int i = 0; i < k; i++) e = getNext(e);
		return e;
	}

	public boolean hasSameOrientation(int a, int b) { return isEdgeOriented(a) == isEdgeOriented(b); }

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

	/** Walks the cycle counterclockwise, reversing every edge where it runs clockwise. */
	public void makeGlobalOrientation() {
		PdVector[] v = walkVertices();
		double area = 0;
		for (int i = 0; i < v.length; i++) area += det(v[i], v[(i + 1) % v.length]);
		if (area < 0)
			for (int e = 0; e < getNumPolygons(); e++) flip(e);
	}

	/** True where a b a' b' starts at a, a' and b' the partners of a and b. */
	public boolean scanNext(int a) {
		int b = getNext(a), ao = getNext(b);
		return ao == getOpposite(a) && getNext(ao) == getOpposite(b);
	}

	/** True where a' b a b' runs through a, with b the edge before a. */
	public boolean scanPrev(int a) {
		int b = getPrev(a), ao = getPrev(b);
		return ao == getOpposite(a) && getNext(a) == getOpposite(b);
	}

	/** True where the pair of a starts a commutator a b a⁻¹ b⁻¹. */
	public boolean isNormalized(int a) {
		int b = getNext(a);
		return scanNext(a) && !hasSameOrientation(a, getOpposite(a)) && !hasSameOrientation(b, getOpposite(b));
	}

	/** The word of the edge names from the start, an inverse where an edge runs against the walk. */
	public String read() {
		StringBuilder sb = new StringBuilder();
		int e = m_start;
		for (int i = 0; i < getNumPolygons(); i++, e = getNext(e))
			sb.append(getPolygon(e).getName()).append(isEdgeOriented(e) ? "" : "^-1").append(' ');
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

	/** The vertex where the walk enters each edge. */
	private PdVector[] walkVertices() {
		int n = getNumPolygons();
		PdVector[] v = new PdVector[n];
		int e = m_start;
		for (int i = 0; i < n; i++, e = getNext(e)) v[i] = getVertex(getPolygon(e).m_data[isEdgeOriented(e) ? 0 : 1]);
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
