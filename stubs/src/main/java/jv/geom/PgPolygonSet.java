// Stand-in for the host framework (jv.geom.PgPolygonSet), written from the project's calls.
package jv.geom;

import java.awt.Color;

import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * A set of polygons (open vertex chains) over the vertices, with optional colours and sizes per
 * polygon. Tags of a polygon are the tags of its index vector; tag 2 marks it for removal.
 */
public class PgPolygonSet extends PgPointSet {
	public int m_numPolygons;
	public int m_maxNumPolygons;
	public PiVector[] m_polygon = new PiVector[0];
	public Color[] m_polygonColor;
	public PdVector m_polygonSize;
	protected int m_dimOfPolygons = 2;
	protected double m_globalPolygonSize = 1;
	protected Color m_globalPolygonColor = Color.black;
	protected boolean m_showPolygonColors, m_showPolygonSizes, m_instanceSharing;

	public PgPolygonSet() { this(3); }
	public PgPolygonSet(int dim) { super(dim); }

	public int getNumPolygons() { return m_numPolygons; }
	/** Sets the number of polygons, keeping the leading ones; more room is asked of setMaxNumPolygons. */
	public void setNumPolygons(int n) {
		if (n > m_maxNumPolygons) setMaxNumPolygons(n);
		m_polygon = PiVector.realloc(m_polygon, n);
		for (int i = m_numPolygons; i < n; i++) if (m_polygon[i].getSize() == 0) m_polygon[i].setSize(m_dimOfPolygons);
		if (m_polygonColor != null) {
			int old = m_polygonColor.length;
			m_polygonColor = java.util.Arrays.copyOf(m_polygonColor, n);
			for (int i = old; i < n; i++) m_polygonColor[i] = m_globalPolygonColor;
		}
		if (m_polygonSize != null) {
			int old = m_polygonSize.getSize();
			m_polygonSize.setSize(n);
			for (int i = old; i < n; i++) m_polygonSize.m_data[i] = m_globalPolygonSize;
		}
		m_numPolygons = n;
	}
	/** Sets the room for polygons; subclasses keep their own per-polygon arrays in step. */
	public void setMaxNumPolygons(int n) { m_maxNumPolygons = n; }
	/** The number of vertices of new polygons. */
	public void setDimOfPolygons(int n) { m_dimOfPolygons = n; }
	public PiVector getPolygon(int i) { return m_polygon[i]; }
	public PiVector[] getPolygons() { return m_polygon; }
	public void setPolygon(int i, PiVector p) { m_polygon[i].copy(p); }
	public void setPolygon(int i, int a, int b) { m_polygon[i].m_data = new int[] {a, b}; }
	/** Appends a copy of p; returns its index. */
	public int addPolygon(PiVector p) {
		setNumPolygons(m_numPolygons + 1);
		m_polygon[m_numPolygons - 1] = (PiVector)p.clone();
		return m_numPolygons - 1;
	}

	public void setTagPolygon(int i, int tag) { m_polygon[i].setTag(tag); }
	public void clearTagPolygon(int i, int tag) { m_polygon[i].clearTag(tag); }
	public boolean hasTagPolygon(int i, int tag) { return m_polygon[i].hasTag(tag); }

	public void assurePolygonColors() {
		if (m_polygonColor != null && m_polygonColor.length >= m_numPolygons) return;
		Color[] c = new Color[m_numPolygons];
		java.util.Arrays.fill(c, m_globalPolygonColor);
		if (m_polygonColor != null) System.arraycopy(m_polygonColor, 0, c, 0, m_polygonColor.length);
		m_polygonColor = c;
	}
	public Color getPolygonColor(int i) { return m_polygonColor == null ? m_globalPolygonColor : m_polygonColor[i]; }
	public void setPolygonColor(int i, Color c) { assurePolygonColors(); m_polygonColor[i] = c; }
	public void setGlobalPolygonColor(Color c) { m_globalPolygonColor = c; }
	public void showPolygonColors(boolean show) { m_showPolygonColors = show; }
	public void assurePolygonSizes() {
		if (m_polygonSize != null && m_polygonSize.getSize() >= m_numPolygons) return;
		int old = m_polygonSize == null ? 0 : m_polygonSize.getSize();
		if (m_polygonSize == null) m_polygonSize = new PdVector(m_numPolygons);
		else m_polygonSize.setSize(m_numPolygons);
		for (int i = old; i < m_numPolygons; i++) m_polygonSize.m_data[i] = m_globalPolygonSize;
	}
	public double getPolygonSize(int i) { return m_polygonSize == null ? m_globalPolygonSize : m_polygonSize.m_data[i]; }
	/** The thickness the polygon is drawn with. */
	public void setPolygonSize(int i, double size) { assurePolygonSizes(); m_polygonSize.m_data[i] = size; }
	public void setGlobalPolygonSize(double size) { m_globalPolygonSize = size; }
	public void showPolygonSizes(boolean show) { m_showPolygonSizes = show; }
	/** Whether copies may share the index vectors of this set. */
	public void setEnabledInstanceSharing(boolean enabled) { m_instanceSharing = enabled; }

	/** Removes the polygons tagged for removal. */
	public void removeMarkedPolygons() {
		int n = 0;
		for (int i = 0; i < m_numPolygons; i++) {
			if (m_polygon[i].hasTag(TAG_REMOVE)) continue;
			m_polygon[n] = m_polygon[i];
			if (m_polygonColor != null) m_polygonColor[n] = m_polygonColor[i];
			if (m_polygonSize != null) m_polygonSize.m_data[n] = m_polygonSize.m_data[i];
			n++;
		}
		m_numPolygons = n;
		m_polygon = java.util.Arrays.copyOf(m_polygon, n);
		if (m_polygonColor != null) m_polygonColor = java.util.Arrays.copyOf(m_polygonColor, n);
		if (m_polygonSize != null) m_polygonSize.setSize(n);
	}
	/** Removes the vertices tagged for removal and the polygons at them; returns for each old index its new one, or -1. */
	public PiVector removeMarkedVertices() {
		PiVector map = super.removeMarkedVertices();
		renumber(m_polygon, m_numPolygons, map);
		removeMarkedPolygons();
		return map;
	}
	/** Removes the vertices that no polygon uses. */
	public void removeUnusedVertices() {
		renumber(m_polygon, m_numPolygons, removeVertices(usedBy(m_polygon, m_numPolygons)));
		removeMarkedPolygons();
	}

	/** Makes this a copy of g: its vertices and, where g is a polygon set, its polygons. */
	public void copy(PgPointSet g) {
		super.copy(g);
		if (!(g instanceof PgPolygonSet)) return;
		PgPolygonSet p = (PgPolygonSet)g;
		m_polygonColor = null;
		m_polygonSize = null;
		m_numPolygons = 0;
		m_polygon = new PiVector[0];
		setNumPolygons(p.m_numPolygons);
		for (int i = 0; i < m_numPolygons; i++) m_polygon[i] = (PiVector)p.m_polygon[i].clone();
		if (p.m_polygonColor != null) m_polygonColor = java.util.Arrays.copyOf(p.m_polygonColor, m_numPolygons);
		if (p.m_polygonSize != null) m_polygonSize = (PdVector)p.m_polygonSize.clone();
		m_dimOfPolygons = p.m_dimOfPolygons;
		m_globalPolygonColor = p.m_globalPolygonColor;
		m_globalPolygonSize = p.m_globalPolygonSize;
		m_showPolygonColors = p.m_showPolygonColors;
		m_showPolygonSizes = p.m_showPolygonSizes;
	}
	/** Appends the vertices and polygons of g. */
	public void merge(PgPolygonSet g) {
		int nv = m_numVertices, np = m_numPolygons;
		setNumVertices(nv + g.m_numVertices);
		for (int i = 0; i < g.m_numVertices; i++) m_vertex[nv + i].copyArray(g.m_vertex[i]);
		setNumPolygons(np + g.m_numPolygons);
		for (int i = 0; i < g.m_numPolygons; i++) {
			m_polygon[np + i] = (PiVector)g.m_polygon[i].clone();
			m_polygon[np + i].add(nv);
		}
	}
	public Object clone() {
		PgPolygonSet g = (PgPolygonSet)super.clone();
		g.m_polygon = copy(m_polygon);
		if (m_polygonColor != null) g.m_polygonColor = m_polygonColor.clone();
		if (m_polygonSize != null) g.m_polygonSize = (PdVector)m_polygonSize.clone();
		return g;
	}
}
