// Stand-in for the host framework (jv.geom.PgElementSet), written from the project's calls.
package jv.geom;

import java.awt.Color;
import java.util.HashMap;

import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * A surface made of polygonal elements over the vertices. Side k of an element is the edge opposite
 * its local vertex k, running from local vertex k+1 to k+2; neighbour k is the element across that
 * side, or -1. Tags of an element are the tags of its index vector; tag 2 marks it for removal.
 */
public class PgElementSet extends PgPointSet {
	public int m_numElements;
	protected int m_dimOfElements = 3;
	protected PiVector[] m_element = new PiVector[0];
	protected PiVector[] m_neighbour;
	protected PdVector[] m_elementNormal;
	protected Color[] m_elementColor;
	protected PdVector[][] m_elementTexture;
	protected PiVector[] m_elementEdges;
	protected PiVector[] m_edges;
	protected Color m_globalElementColor = new Color(200, 200, 200);
	protected boolean m_enabledEdges, m_showEdges = true, m_showElementColors, m_showSmoothLighting, m_showElementLabels;
	protected java.awt.Image m_textureImage;
	protected boolean m_showElementTexture;

	public PgElementSet() { this(3); }
	public PgElementSet(int dim) { super(dim); }

	public int getNumElements() { return m_numElements; }
	/** Sets the number of elements, keeping the leading ones; new elements have getDimOfElements() entries. */
	public void setNumElements(int n) {
		m_element = PiVector.realloc(m_element, n);
		for (int i = m_numElements; i < n; i++) if (m_element[i].getSize() == 0 && m_dimOfElements > 0) m_element[i].setSize(m_dimOfElements);
		if (m_neighbour != null) m_neighbour = PiVector.realloc(m_neighbour, n);
		if (m_elementNormal != null) m_elementNormal = PdVector.realloc(m_elementNormal, n, m_dim);
		if (m_elementColor != null) m_elementColor = java.util.Arrays.copyOf(m_elementColor, n);
		if (m_elementTexture != null) m_elementTexture = java.util.Arrays.copyOf(m_elementTexture, n);
		m_elementEdges = null;
		m_numElements = n;
	}
	public PiVector getElement(int i) { return m_element[i]; }
	public PiVector[] getElements() { return m_element; }
	public void setElement(int i, PiVector e) { m_element[i].copy(e); }
	public void setElement(int i, int a, int b, int c) { m_element[i].m_data = new int[] {a, b, c}; }
	public void setElement(int i, int a, int b, int c, int d) { m_element[i].m_data = new int[] {a, b, c, d}; }
	/** Appends an element; returns its index. */
	public int addElement(PiVector e) {
		setNumElements(m_numElements + 1);
		m_element[m_numElements - 1] = (PiVector)e.clone();
		return m_numElements - 1;
	}
	public int getDimOfElement(int i) { return m_element[i].getSize(); }
	/** The common number of corners of the elements, or -1 where they differ. */
	public int getDimOfElements() { return m_dimOfElements; }
	/** n corners for every new element; -1 for elements of mixed size. */
	public void setDimOfElements(int n) { m_dimOfElements = n; }

	public void setTagElement(int i, int tag) { m_element[i].setTag(tag); }
	public void clearTagElement(int i, int tag) { m_element[i].clearTag(tag); }
	public boolean hasTagElement(int i, int tag) { return m_element[i].hasTag(tag); }

	public Color getElementColor(int i) { return m_elementColor == null ? m_globalElementColor : m_elementColor[i]; }
	public Color[] getElementColors() { return m_elementColor; }
	public void assureElementColors() {
		if (m_elementColor == null) {
			m_elementColor = new Color[m_numElements];
			java.util.Arrays.fill(m_elementColor, m_globalElementColor);
		}
	}
	public void setElementColor(int i, Color c) { assureElementColors(); m_elementColor[i] = c; }
	public void setElementColors(Color[] c) { m_elementColor = c == null ? null : java.util.Arrays.copyOf(c, m_numElements); }
	public void removeElementColors() { m_elementColor = null; }
	public void setGlobalElementColor(Color c) { m_globalElementColor = c; }
	public Color getGlobalElementColor() { return m_globalElementColor; }
	public void showElementColors(boolean show) { m_showElementColors = show; }
	public boolean isShowingElementColors() { return m_showElementColors; }
	public void showEdges(boolean show) { m_showEdges = show; }
	public boolean isShowingEdges() { return m_showEdges; }
	public void showSmoothLighting(boolean show) { m_showSmoothLighting = show; }
	public boolean isShowingSmoothLighting() { return m_showSmoothLighting; }
	public void showElementLabels(boolean show) { m_showElementLabels = show; }
	public boolean isShowingElementLabels() { return m_showElementLabels; }

	/** The normal of the element's plane, by Newell's method, of unit length. */
	protected PdVector computeElementNormal(int i) {
		PiVector e = m_element[i];
		double[] n = new double[3];
		for (int k = 0, s = e.getSize(); k < s; k++) {
			double[] p = m_vertex[e.m_data[k]].m_data, q = m_vertex[e.m_data[(k + 1) % s]].m_data;
			double pz = p.length > 2 ? p[2] : 0, qz = q.length > 2 ? q[2] : 0;
			n[0] += (p[1] - q[1]) * (pz + qz);
			n[1] += (pz - qz) * (p[0] + q[0]);
			n[2] += (p[0] - q[0]) * (p[1] + q[1]);
		}
		PdVector v = new PdVector(n);
		v.normalize();
		return v;
	}
	public void makeElementNormals() {
		m_elementNormal = new PdVector[m_numElements];
		for (int i = 0; i < m_numElements; i++) m_elementNormal[i] = computeElementNormal(i);
	}
	public boolean hasElementNormals() { return m_elementNormal != null; }
	public PdVector getElementNormal(int i) { return m_elementNormal == null ? null : m_elementNormal[i]; }
	public PdVector[] getElementNormals() { return m_elementNormal; }
	public void setElementNormal(int i, PdVector n) {
		if (m_elementNormal == null) m_elementNormal = PdVector.realloc(null, m_numElements, 3);
		m_elementNormal[i].copy(n);
	}
	/** Vertex normals: the normalized sum of the area-weighted normals of the elements at the vertex. */
	public void makeVertexNormals() {
		m_vertexNormal = PdVector.realloc(null, m_numVertices, 3);
		for (int i = 0; i < m_numElements; i++) {
			PdVector n = computeElementNormal(i);
			n.multScalar(getAreaOfElement(i));
			for (int v : m_element[i].m_data) m_vertexNormal[v].add(n);
		}
		for (PdVector n : m_vertexNormal) n.normalize();
	}

	/** The area of the element, as a fan of triangles from its first vertex. */
	public double getAreaOfElement(int i) {
		PiVector e = m_element[i];
		double a = 0;
		PdVector p0 = m_vertex[e.m_data[0]];
		for (int k = 1; k + 1 < e.getSize(); k++) {
			PdVector u = PdVector.subNew(m_vertex[e.m_data[k]], p0), w = PdVector.subNew(m_vertex[e.m_data[k + 1]], p0);
			if (u.getSize() < 3) { u.setSize(3); w.setSize(3); }
			a += PdVector.crossNew(u, w).length() / 2;
		}
		return a;
	}

	private static long key(int a, int b) { return a < b ? ((long)a << 32) | b : ((long)b << 32) | a; }

	/** Computes for every element side the element across it (-1 on the border). */
	public void makeNeighbour() {
		HashMap<Long, int[]> sides = new HashMap<Long, int[]>();
		m_neighbour = new PiVector[m_numElements];
		for (int i = 0; i < m_numElements; i++) {
			int s = m_element[i].getSize();
			m_neighbour[i] = new PiVector(s);
			m_neighbour[i].setConstant(-1);
			for (int k = 0; k < s; k++) {
				long key = key(m_element[i].m_data[(k + 1) % s], m_element[i].m_data[(k + 2) % s]);
				int[] other = sides.remove(key);
				if (other == null) { sides.put(key, new int[] {i, k}); continue; }
				m_neighbour[i].m_data[k] = other[0];
				m_neighbour[other[0]].m_data[other[1]] = i;
			}
		}
	}
	public PiVector[] getNeighbours() { if (m_neighbour == null) makeNeighbour(); return m_neighbour; }
	public PiVector getNeighbour(int i) { return getNeighbours()[i]; }
	public void setNeighbour(int i, PiVector n) {
		if (m_neighbour == null) m_neighbour = PiVector.realloc(null, m_numElements);
		m_neighbour[i] = (PiVector)n.clone();
	}
	public void setNeighbours(PiVector[] n) { m_neighbour = copy(n); }
	/** The local index, in the neighbour across side locInd of element el, of the vertex opposite the shared edge; -1 on the border. */
	public int getOppVertexLocInd(int el, int locInd) {
		int nb = getNeighbour(el).m_data[locInd];
		if (nb < 0) return -1;
		PiVector n = getNeighbour(nb);
		for (int k = 0; k < n.getSize(); k++) if (n.m_data[k] == el) return k;
		return -1;
	}

	/** The tag of the vertices on the border, set by markBoundary. */
	public static final int IS_BOUNDARY = 14;
	/** Tags the vertices on the border, those of element sides without a neighbour, with IS_BOUNDARY. */
	public void markBoundary() {
		PiVector[] nb = getNeighbours();
		for (int i = 0; i < m_numElements; i++) {
			int s = m_element[i].getSize();
			for (int k = 0; k < s; k++)
				if (nb[i].m_data[k] < 0) {
					m_vertex[m_element[i].m_data[(k + 1) % s]].setTag(IS_BOUNDARY);
					m_vertex[m_element[i].m_data[(k + 2) % s]].setTag(IS_BOUNDARY);
				}
		}
	}

	/** Lets the edges be made and kept. */
	public void setEnabledEdges(boolean enabled) { m_enabledEdges = enabled; }
	/** Numbers the edges in the order they are met; edge k of an element is its side k. */
	public void makeEdgeStars() {
		HashMap<Long, Integer> index = new HashMap<Long, Integer>();
		java.util.ArrayList<PiVector> edges = new java.util.ArrayList<PiVector>();
		m_elementEdges = new PiVector[m_numElements];
		for (int i = 0; i < m_numElements; i++) {
			int s = m_element[i].getSize();
			m_elementEdges[i] = new PiVector(s);
			for (int k = 0; k < s; k++) {
				int a = m_element[i].m_data[(k + 1) % s], b = m_element[i].m_data[(k + 2) % s];
				Integer e = index.get(key(a, b));
				if (e == null) {
					e = edges.size();
					index.put(key(a, b), e);
					edges.add(new PiVector(a, b));
				}
				m_elementEdges[i].m_data[k] = e;
			}
		}
		m_edges = edges.toArray(new PiVector[0]);
	}
	public void allocateEdgeStars() { makeEdgeStars(); }
	public PiVector[] getElementEdges() { if (m_elementEdges == null) makeEdgeStars(); return m_elementEdges; }
	/** The two vertices of each edge. */
	public PiVector[] getEdges() { if (m_elementEdges == null) makeEdgeStars(); return m_edges; }
	public int getNumEdges() { return getEdges().length; }
	/** V - E + F */
	public int getEulerCharacteristic() { return m_numVertices - getNumEdges() + m_numElements; }

	public PdVector[][] getElementTextures() { return m_elementTexture; }
	public void assureElementTextures() {
		if (m_elementTexture == null) m_elementTexture = new PdVector[m_numElements][];
		for (int i = 0; i < m_numElements; i++)
			if (m_elementTexture[i] == null || m_elementTexture[i].length != getDimOfElement(i))
				m_elementTexture[i] = PdVector.realloc(m_elementTexture[i], getDimOfElement(i), 2);
	}

	/** The image that the element textures map onto the elements: texture (0,0) is its lower left corner, (1,1) its upper right. */
	public void setTextureImage(java.awt.Image image) { m_textureImage = image; }
	public java.awt.Image getTextureImage() { return m_textureImage; }
	public void showElementTexture(boolean show) { m_showElementTexture = show; }
	public boolean isShowingElementTexture() { return m_showElementTexture; }

	/** Removes the elements tagged for removal. */
	public void removeMarkedElements() {
		int n = 0;
		for (int i = 0; i < m_numElements; i++) {
			if (m_element[i].hasTag(TAG_REMOVE)) continue;
			m_element[n] = m_element[i];
			if (m_elementNormal != null) m_elementNormal[n] = m_elementNormal[i];
			if (m_elementColor != null) m_elementColor[n] = m_elementColor[i];
			if (m_elementTexture != null) m_elementTexture[n] = m_elementTexture[i];
			n++;
		}
		m_neighbour = null;
		setNumElements(n);
	}
	/** Removes the vertices tagged for removal and the elements at them; returns for each old index its new one, or -1. */
	public PiVector removeMarkedVertices() {
		PiVector map = super.removeMarkedVertices();
		renumber(m_element, m_numElements, map);
		removeMarkedElements();
		return map;
	}
	/** Removes the vertices that no element uses. */
	public void removeUnusedVertices() {
		renumber(m_element, m_numElements, removeVertices(usedBy(m_element, m_numElements)));
		removeMarkedElements();
	}

	/** Makes this a copy of g, with its elements where g is an element set. */
	public void copy(PgPointSet g) {
		if (g instanceof PgElementSet) copy((PgElementSet)g);
		else super.copy(g);
	}
	/** Makes this a copy of g. */
	public void copy(PgElementSet g) {
		super.copy(g);
		m_dimOfElements = g.m_dimOfElements;
		m_elementNormal = null;
		m_elementColor = null;
		m_elementTexture = null;
		m_neighbour = null;
		m_numElements = 0;
		m_element = copy(g.m_element);
		m_numElements = g.m_numElements;
		m_neighbour = copy(g.m_neighbour);
		m_elementNormal = copy(g.m_elementNormal);
		if (g.m_elementColor != null) m_elementColor = g.m_elementColor.clone();
		if (g.m_elementTexture != null) {
			m_elementTexture = new PdVector[g.m_elementTexture.length][];
			for (int i = 0; i < m_elementTexture.length; i++) m_elementTexture[i] = copy(g.m_elementTexture[i]);
		}
		m_elementEdges = null;
		m_globalElementColor = g.m_globalElementColor;
		m_showEdges = g.m_showEdges;
		m_showElementColors = g.m_showElementColors;
		m_showSmoothLighting = g.m_showSmoothLighting;
	}
	public Object clone() {
		PgElementSet g = (PgElementSet)super.clone();
		g.m_element = copy(m_element);
		g.m_neighbour = copy(m_neighbour);
		g.m_elementNormal = copy(m_elementNormal);
		if (m_elementColor != null) g.m_elementColor = m_elementColor.clone();
		if (m_elementTexture != null) {
			g.m_elementTexture = new PdVector[m_elementTexture.length][];
			for (int i = 0; i < m_elementTexture.length; i++) g.m_elementTexture[i] = copy(m_elementTexture[i]);
		}
		g.m_elementEdges = null;
		return g;
	}
	/** Appends the vertices and elements of g. */
	public void merge(PgElementSet g) {
		int nv = m_numVertices, ne = m_numElements;
		boolean colors = m_elementColor != null || g.m_elementColor != null;
		setNumVertices(nv + g.m_numVertices);
		for (int i = 0; i < g.m_numVertices; i++) {
			m_vertex[nv + i].copyArray(g.m_vertex[i]);
			if (g.m_vertexColor != null) setVertexColor(nv + i, g.m_vertexColor[i]);
		}
		setNumElements(ne + g.m_numElements);
		for (int i = 0; i < g.m_numElements; i++) {
			m_element[ne + i] = (PiVector)g.m_element[i].clone();
			m_element[ne + i].add(nv);
			if (colors) setElementColor(ne + i, g.getElementColor(i));
		}
		m_neighbour = null;
		if (m_dimOfElements != g.m_dimOfElements) m_dimOfElements = -1;
	}

	/** Splits every element into a fan of triangles from its first vertex. */
	public static void triangulate(PgElementSet g) {
		java.util.ArrayList<PiVector> tri = new java.util.ArrayList<PiVector>();
		java.util.ArrayList<Color> col = new java.util.ArrayList<Color>();
		for (int i = 0; i < g.m_numElements; i++) {
			int[] d = g.m_element[i].m_data;
			for (int k = 1; k + 1 < d.length; k++) {
				tri.add(new PiVector(d[0], d[k], d[k + 1]));
				col.add(g.getElementColor(i));
			}
		}
		boolean colors = g.m_elementColor != null;
		g.m_elementColor = null;
		g.m_elementNormal = null;
		g.m_elementTexture = null;
		g.m_neighbour = null;
		g.m_element = new PiVector[0];
		g.m_numElements = 0;
		g.m_dimOfElements = 3;
		g.setNumElements(tri.size());
		for (int i = 0; i < tri.size(); i++) {
			g.m_element[i] = tri.get(i);
			if (colors) g.setElementColor(i, col.get(i));
		}
	}

	/** A grid of quadrilaterals over numU x numV vertices, vertex (i, j) being i*numV + j; vertices not yet there are added. */
	public void makeQuadrConn(int numU, int numV) {
		if (m_numVertices < numU * numV) setNumVertices(numU * numV);
		m_dimOfElements = 4;
		m_element = new PiVector[0];
		m_numElements = 0;
		m_neighbour = null;
		m_elementColor = null;
		setNumElements((numU - 1) * (numV - 1));
		for (int i = 0; i < numU - 1; i++)
			for (int j = 0; j < numV - 1; j++)
				setElement(i * (numV - 1) + j, i * numV + j, (i + 1) * numV + j, (i + 1) * numV + j + 1, i * numV + j + 1);
	}
	/** A plane of numU x numV vertices over [uMin, uMax] x [vMin, vMax] in the xy-plane, made of quadrilaterals. */
	public void computePlane(int numU, int numV, double uMin, double vMin, double uMax, double vMax) {
		setNumVertices(numU * numV);
		for (int i = 0; i < numU; i++)
			for (int j = 0; j < numV; j++)
				setVertex(i * numV + j, uMin + (uMax - uMin) * i / (numU - 1), vMin + (vMax - vMin) * j / (numV - 1), 0);
		makeQuadrConn(numU, numV);
	}
}
