// Stand-in for the host framework (jv.geom.PgPointSet), written from the project's calls.
package jv.geom;

import java.awt.Color;

import jv.project.PgGeometry;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * A set of vertices of a fixed dimension, with optional normals, colours and sizes. Tags of a
 * vertex are the tags of its vector; tag 2 marks a vertex for removal. Vector fields may be attached.
 */
public class PgPointSet extends PgGeometry {
	/** The tag that marks vertices and elements for removal. */
	protected static final int TAG_REMOVE = 2;
	protected int m_dim;
	public int m_numVertices;
	public int m_maxNumVertices;
	public PdVector[] m_vertex = new PdVector[0];
	protected PdVector[] m_vertexNormal;
	protected Color[] m_vertexColor;
	public PdVector m_vertexSize;
	protected double m_globalVertexSize = 2;
	protected Color m_globalVertexColor = Color.blue;
	protected boolean m_showVertices, m_showVertexColors, m_showVertexSizes;
	protected java.util.Vector<PgVectorField> m_vectorField = new java.util.Vector<PgVectorField>();

	public PgPointSet() { this(3); }
	public PgPointSet(int dim) { m_dim = dim; }

	public int getDimOfVertices() { return m_dim; }
	public void setDimOfVertices(int dim) {
		m_dim = dim;
		for (PdVector v : m_vertex) v.setSize(dim);
	}
	public int getNumVertices() { return m_numVertices; }
	/** Sets the number of vertices, keeping the leading ones; more room is asked of setMaxNumVertices. */
	public void setNumVertices(int n) {
		if (n > m_maxNumVertices) setMaxNumVertices(n);
		m_vertex = PdVector.realloc(m_vertex, n, m_dim);
		if (m_vertexNormal != null) m_vertexNormal = PdVector.realloc(m_vertexNormal, n, m_dim);
		if (m_vertexColor != null) m_vertexColor = java.util.Arrays.copyOf(m_vertexColor, n);
		if (m_vertexSize != null) m_vertexSize.setSize(n);
		m_numVertices = n;
	}
	/** Sets the room for vertices; subclasses keep their own per-vertex arrays in step. */
	public void setMaxNumVertices(int n) { m_maxNumVertices = n; }
	public int getMaxNumVertices() { return m_maxNumVertices; }
	public PdVector getVertex(int i) { return m_vertex[i]; }
	public PdVector[] getVertices() { return m_vertex; }
	public void setVertex(int i, PdVector v) { m_vertex[i].copyArray(v); }
	public void setVertex(int i, double x, double y) { m_vertex[i].m_data[0] = x; m_vertex[i].m_data[1] = y; }
	public void setVertex(int i, double x, double y, double z) {
		PdVector v = m_vertex[i];
		v.m_data[0] = x;
		if (m_dim > 1) v.m_data[1] = y;
		if (m_dim > 2) v.m_data[2] = z;
	}
	/** Takes copies of the given vertices. */
	public void setVertices(PdVector[] v) {
		setNumVertices(v.length);
		for (int i = 0; i < v.length; i++) m_vertex[i].copyArray(v[i]);
	}
	/** Appends a copy of v; returns its index. */
	public int addVertex(PdVector v) {
		setNumVertices(m_numVertices + 1);
		setVertex(m_numVertices - 1, v);
		return m_numVertices - 1;
	}

	public boolean hasVertexNormals() { return m_vertexNormal != null; }
	public void assureVertexNormals() { if (m_vertexNormal == null) m_vertexNormal = PdVector.realloc(null, m_numVertices, m_dim); }
	public PdVector getVertexNormal(int i) { return m_vertexNormal == null ? null : m_vertexNormal[i]; }
	public PdVector[] getVertexNormals() { return m_vertexNormal; }
	public void setVertexNormal(int i, PdVector n) { assureVertexNormals(); m_vertexNormal[i].copy(n); }

	public boolean hasVertexColors() { return m_vertexColor != null; }
	public void assureVertexColors() {
		if (m_vertexColor == null) {
			m_vertexColor = new Color[m_numVertices];
			java.util.Arrays.fill(m_vertexColor, m_globalVertexColor);
		}
	}
	public Color getVertexColor(int i) { return m_vertexColor == null ? m_globalVertexColor : m_vertexColor[i]; }
	public Color[] getVertexColors() { return m_vertexColor; }
	public void setVertexColor(int i, Color c) { assureVertexColors(); m_vertexColor[i] = c; }
	public void removeVertexColors() { m_vertexColor = null; }
	public void setGlobalVertexColor(Color c) { m_globalVertexColor = c; }
	public Color getGlobalVertexColor() { return m_globalVertexColor; }
	public void showVertexColors(boolean show) { m_showVertexColors = show; }
	public boolean isShowingVertexColors() { return m_showVertexColors; }

	public void assureVertexSizes() {
		if (m_vertexSize == null) { m_vertexSize = new PdVector(m_numVertices); m_vertexSize.setConstant(m_globalVertexSize); }
	}
	public double getVertexSize(int i) { return m_vertexSize == null ? m_globalVertexSize : m_vertexSize.m_data[i]; }
	public void setVertexSize(int i, double size) { assureVertexSizes(); m_vertexSize.m_data[i] = size; }
	public void removeVertexSizes() { m_vertexSize = null; }
	public void setGlobalVertexSize(double size) { m_globalVertexSize = size; }
	public void showVertexSizes(boolean show) { m_showVertexSizes = show; }
	public void showVertices(boolean show) { m_showVertices = show; }
	public boolean isShowingVertices() { return m_showVertices; }

	public void setTagVertex(int i, int tag) { m_vertex[i].setTag(tag); }
	public void clearTagVertex(int i, int tag) { m_vertex[i].clearTag(tag); }
	public boolean hasTagVertex(int i, int tag) { return m_vertex[i].hasTag(tag); }
	/** The indices of the vertices having the tag. */
	public PiVector getMarkedVertices(int tag) {
		PiVector r = new PiVector();
		for (int i = 0; i < m_numVertices; i++) if (m_vertex[i].hasTag(tag)) r.addEntry(i);
		return r;
	}

	/** Removes the vertices tagged for removal; returns for each old index its new one, or -1. */
	public PiVector removeMarkedVertices() {
		boolean[] keep = new boolean[m_numVertices];
		for (int i = 0; i < m_numVertices; i++) keep[i] = !m_vertex[i].hasTag(TAG_REMOVE);
		return removeVertices(keep);
	}
	/** Keeps the vertices marked in keep, in their order; returns for each old index its new one, or -1. */
	protected PiVector removeVertices(boolean[] keep) {
		PiVector map = new PiVector(m_numVertices);
		int n = 0;
		for (int i = 0; i < m_numVertices; i++) {
			if (!keep[i]) { map.m_data[i] = -1; continue; }
			map.m_data[i] = n;
			m_vertex[n] = m_vertex[i];
			if (m_vertexNormal != null) m_vertexNormal[n] = m_vertexNormal[i];
			if (m_vertexColor != null) m_vertexColor[n] = m_vertexColor[i];
			if (m_vertexSize != null) m_vertexSize.m_data[n] = m_vertexSize.m_data[i];
			n++;
		}
		setNumVertices(n);
		return map;
	}
	/** Marks the vertices that the first n index vectors use. */
	protected boolean[] usedBy(PiVector[] cells, int n) {
		boolean[] used = new boolean[m_numVertices];
		for (int i = 0; i < n; i++) for (int v : cells[i].m_data) used[v] = true;
		return used;
	}
	/** Takes the new vertex numbers of map into the first n index vectors; one at a removed vertex gets the removal tag. */
	protected static void renumber(PiVector[] cells, int n, PiVector map) {
		for (int i = 0; i < n; i++) {
			int[] d = cells[i].m_data;
			for (int k = 0; k < d.length; k++) {
				d[k] = map.m_data[d[k]];
				if (d[k] < 0) cells[i].setTag(TAG_REMOVE);
			}
		}
	}
	/** A point set uses all its vertices; geometries with elements or polygons drop the ones they do not use. */
	public void removeUnusedVertices() {}

	/** The smallest and the largest coordinates of the vertices, as two vectors. */
	public PdVector[] getBounds() {
		PdVector min = new PdVector(m_dim), max = new PdVector(m_dim);
		min.setConstant(Double.POSITIVE_INFINITY);
		max.setConstant(Double.NEGATIVE_INFINITY);
		for (int i = 0; i < m_numVertices; i++)
			for (int k = 0; k < m_dim; k++) {
				min.m_data[k] = Math.min(min.m_data[k], m_vertex[i].m_data[k]);
				max.m_data[k] = Math.max(max.m_data[k], m_vertex[i].m_data[k]);
			}
		return new PdVector[] {min, max};
	}
	public PdVector[] getAmbientBounds() { return getBounds(); }
	/** The length of the diagonal of the bounding box. */
	public double getDiameter() {
		if (m_numVertices == 0) return 0;
		PdVector[] b = getBounds();
		return b[0].dist(b[1]);
	}

	/** Attaches the field to this geometry; returns its index. */
	public int addVectorField(PgVectorField vf) {
		vf.m_geom = this;
		m_vectorField.add(vf);
		return m_vectorField.size() - 1;
	}
	public int getNumVectorFields() { return m_vectorField.size(); }
	public PgVectorField getVectorField(int i) { return m_vectorField.get(i); }
	private void copyVectorFields(PgPointSet g) {
		m_vectorField = new java.util.Vector<PgVectorField>();
		for (PgVectorField f : g.m_vectorField) addVectorField((PgVectorField)f.clone());
	}

	/** Makes this a copy of g, as far as g is a point set. */
	public void copy(PgGeometry g) {
		if (g instanceof PgPointSet) copy((PgPointSet)g);
		else super.copy(g);
	}
	/** Makes this a copy of g: its vertices and their normals, colours and sizes. */
	public void copy(PgPointSet g) {
		super.copy(g);
		m_dim = g.m_dim;
		m_vertexNormal = null;
		m_vertexColor = null;
		m_vertexSize = null;
		setNumVertices(0);
		setNumVertices(g.m_numVertices);
		for (int i = 0; i < m_numVertices; i++) m_vertex[i].copy(g.m_vertex[i]);
		if (g.m_vertexNormal != null) m_vertexNormal = copy(g.m_vertexNormal);
		if (g.m_vertexColor != null) m_vertexColor = g.m_vertexColor.clone();
		if (g.m_vertexSize != null) m_vertexSize = (PdVector)g.m_vertexSize.clone();
		m_globalVertexColor = g.m_globalVertexColor;
		m_globalVertexSize = g.m_globalVertexSize;
		m_showVertices = g.m_showVertices;
		m_showVertexColors = g.m_showVertexColors;
		m_showVertexSizes = g.m_showVertexSizes;
		copyVectorFields(g);
	}
	protected static PdVector[] copy(PdVector[] a) {
		if (a == null) return null;
		PdVector[] r = new PdVector[a.length];
		for (int i = 0; i < a.length; i++) r[i] = a[i] == null ? null : (PdVector)a[i].clone();
		return r;
	}
	protected static PiVector[] copy(PiVector[] a) {
		if (a == null) return null;
		PiVector[] r = new PiVector[a.length];
		for (int i = 0; i < a.length; i++) r[i] = a[i] == null ? null : (PiVector)a[i].clone();
		return r;
	}
	public Object clone() {
		PgPointSet g = (PgPointSet)super.clone();
		g.m_vertex = copy(m_vertex);
		g.m_vertexNormal = copy(m_vertexNormal);
		if (m_vertexColor != null) g.m_vertexColor = m_vertexColor.clone();
		if (m_vertexSize != null) g.m_vertexSize = (PdVector)m_vertexSize.clone();
		g.copyVectorFields(this);
		return g;
	}
}
