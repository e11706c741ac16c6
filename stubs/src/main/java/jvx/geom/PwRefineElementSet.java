// Stand-in for the host framework (jvx.geom.PwRefineElementSet), written from the project's calls.
package jvx.geom;

import java.awt.Color;
import java.util.ArrayList;

import jv.geom.PgElementSet;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/** Subdivisions of element sets; each new element keeps the colour of the element it came from. */
public class PwRefineElementSet {
	/**
	 * Splits every element in four: a triangle at its edge midpoints, a quadrilateral at its edge
	 * midpoints and its centre. The flags of the host's call are not read here.
	 */
	public static void quadrisection(PgElementSet geom, int flags) {
		ArrayList<PiVector> elems = new ArrayList<PiVector>();
		ArrayList<Color> colors = new ArrayList<Color>();
		Edges edges = new Edges(geom, 1);
		for (int e = 0; e < geom.getNumElements(); e++) {
			int[] d = geom.getElement(e).m_data;
			Color c = geom.getElementColor(e);
			if (d.length == 3) {
				int m01 = edges.point(d[0], d[1], 0), m12 = edges.point(d[1], d[2], 0), m20 = edges.point(d[2], d[0], 0);
				add(elems, colors, c, d[0], m01, m20);
				add(elems, colors, c, m01, d[1], m12);
				add(elems, colors, c, m20, m12, d[2]);
				add(elems, colors, c, m01, m12, m20);
			} else {
				int n = d.length;
				int center = edges.center(d);
				for (int k = 0; k < n; k++)
					add(elems, colors, c, d[k], edges.point(d[k], d[(k + 1) % n], 0), center, edges.point(d[(k + n - 1) % n], d[k], 0));
			}
		}
		edges.flush();
		set(geom, elems, colors);
	}
	/** Splits every element into triangles around a new vertex at its centre, one per side, in the order of the sides. */
	public static void refineSplitCentral(PgElementSet geom) {
		ArrayList<PiVector> elems = new ArrayList<PiVector>();
		ArrayList<Color> colors = new ArrayList<Color>();
		Edges edges = new Edges(geom, 1);
		for (int e = 0; e < geom.getNumElements(); e++) {
			int[] d = geom.getElement(e).m_data;
			int center = edges.center(d);
			for (int k = 0; k < d.length; k++) add(elems, colors, geom.getElementColor(e), d[k], d[(k + 1) % d.length], center);
		}
		edges.flush();
		set(geom, elems, colors);
	}

	private static void add(ArrayList<PiVector> elems, ArrayList<Color> colors, Color c, int... v) {
		elems.add(new PiVector(v));
		colors.add(c);
	}
	static void set(PgElementSet geom, ArrayList<PiVector> elems, ArrayList<Color> colors) {
		boolean hasColors = geom.getElementColors() != null;
		int dim = elems.isEmpty() ? 3 : elems.get(0).getSize();
		for (PiVector p : elems) if (p.getSize() != dim) dim = -1;
		geom.setNumElements(0);
		geom.removeElementColors();
		geom.setDimOfElements(dim);
		geom.setNumElements(elems.size());
		for (int i = 0; i < elems.size(); i++) {
			geom.getElement(i).set(elems.get(i).m_data);
			if (hasColors) geom.setElementColor(i, colors.get(i));
		}
		geom.makeNeighbour();
		if (geom.hasElementNormals()) geom.makeElementNormals();
	}

	/** New vertices on the edges (n per edge, shared by the elements at the edge) and at element centres. */
	static final class Edges {
		private final PgElementSet m_geom;
		private final int m_n;
		private final java.util.HashMap<Long, int[]> m_points = new java.util.HashMap<Long, int[]>();
		private final ArrayList<PdVector> m_new = new ArrayList<PdVector>();

		Edges(PgElementSet geom, int n) { m_geom = geom; m_n = n; }

		/** A new vertex, appended to the geometry by flush(); returns its index. */
		int add(PdVector v) {
			m_new.add(v);
			return m_geom.getNumVertices() + m_new.size() - 1;
		}
		/** Appends the new vertices to the geometry. */
		void flush() {
			int nv = m_geom.getNumVertices();
			m_geom.setNumVertices(nv + m_new.size());
			for (int i = 0; i < m_new.size(); i++) m_geom.setVertex(nv + i, m_new.get(i));
			m_new.clear();
		}

		/** The k-th of the n new vertices between a and b, counted from a. */
		int point(int a, int b, int k) {
			long key = a < b ? ((long)a << 32) | b : ((long)b << 32) | a;
			int[] p = m_points.get(key);
			if (p == null) {
				p = new int[m_n];
				int lo = Math.min(a, b), hi = Math.max(a, b);
				for (int j = 0; j < m_n; j++) {
					double t = (j + 1.) / (m_n + 1);
					p[j] = add(PdVector.blendNew(1 - t, m_geom.getVertex(lo), t, m_geom.getVertex(hi)));
				}
				m_points.put(key, p);
			}
			return a < b ? p[k] : p[m_n - 1 - k];
		}
		/** A new vertex at the centroid of the given vertices. */
		int center(int[] d) {
			PdVector c = new PdVector(m_geom.getDimOfVertices());
			for (int v : d) c.add(m_geom.getVertex(v));
			c.multScalar(1. / d.length);
			return add(c);
		}
	}
}
