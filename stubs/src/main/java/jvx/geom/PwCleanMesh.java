// Stand-in for the host framework (jvx.geom.PwCleanMesh), written from the project's calls.
package jvx.geom;

import jv.geom.PgElementSet;
import jv.geom.PgPolygon;
import jv.geom.PgPolygonSet;
import jv.object.PsObject;
import jv.vecmath.PiVector;
import jv.vecmath.PdVector;

/** Repairs and resampling of meshes and polygons. */
public class PwCleanMesh {
	/**
	 * Replaces the vertices of the polygon by n vertices at equal arc length along it, the first
	 * and (for an open polygon) the last staying where they are.
	 */
	public static void resamplePolygon(PgPolygon poly, int n) {
		int nv = poly.getNumVertices();
		if (nv < 2 || n < 2) return;
		boolean closed = poly.isClosed();
		int ne = closed ? nv : nv - 1;
		double[] acc = new double[ne + 1];
		for (int i = 0; i < ne; i++) acc[i + 1] = acc[i] + poly.getVertex(i).dist(poly.getVertex((i + 1) % nv));
		double total = acc[ne];
		PdVector[] res = new PdVector[n];
		int seg = 0;
		for (int k = 0; k < n; k++) {
			double s = total * k / (closed ? n : n - 1);
			while (seg < ne - 1 && acc[seg + 1] < s) seg++;
			double len = acc[seg + 1] - acc[seg];
			double t = len == 0 ? 0 : (s - acc[seg]) / len;
			res[k] = PdVector.blendNew(1 - t, poly.getVertex(seg), t, poly.getVertex((seg + 1) % nv));
		}
		poly.setNumVertices(n);
		for (int k = 0; k < n; k++) poly.setVertex(k, res[k]);
	}

	/** Joins polygons that meet end to end, where no third polygon ends at the same vertex. */
	public static void joinPolygons(PgPolygonSet ps) {
		int nv = ps.getNumVertices();
		boolean joined = true;
		while (joined) {
			joined = false;
			int[] ends = new int[nv];
			for (int i = 0; i < ps.getNumPolygons(); i++) {
				PiVector p = ps.getPolygon(i);
				if (p.getSize() == 0 || p.getFirstEntry() == p.getLastEntry()) continue;
				ends[p.getFirstEntry()]++;
				ends[p.getLastEntry()]++;
			}
			for (int i = 0; i < ps.getNumPolygons() && !joined; i++) {
				PiVector a = ps.getPolygon(i);
				for (int j = 0; j < ps.getNumPolygons() && !joined && a.getSize() > 0; j++) {
					PiVector b = ps.getPolygon(j);
					if (i == j || b.getSize() == 0 || a.getFirstEntry() == a.getLastEntry() || b.getFirstEntry() == b.getLastEntry()) continue;
					if (a.getLastEntry() == b.getLastEntry() || a.getFirstEntry() == b.getFirstEntry()) b.invert();
					if (a.getFirstEntry() == b.getLastEntry()) { PiVector t = a; a = b; b = t; }
					if (a.getLastEntry() != b.getFirstEntry() || ends[a.getLastEntry()] != 2) continue;
					int[] d = new int[a.getSize() + b.getSize() - 1];
					System.arraycopy(a.m_data, 0, d, 0, a.getSize());
					System.arraycopy(b.m_data, 1, d, a.getSize(), b.getSize() - 1);
					a.m_data = d;
					b.m_data = new int[0];
					joined = true;
				}
			}
			for (int i = 0; i < ps.getNumPolygons(); i++) if (ps.getPolygon(i).getSize() == 0) ps.getPolygon(i).setTag(2);
			ps.removeMarkedPolygons();
		}
	}

	/** Orients the elements alike, element by element across the edges they share. */
	public static void makeOrientation(PgElementSet es) {
		int n = es.getNumElements();
		PiVector[] nb = es.getNeighbours();
		boolean[] done = new boolean[n];
		java.util.ArrayDeque<Integer> queue = new java.util.ArrayDeque<Integer>();
		for (int s = 0; s < n; s++) {
			if (done[s]) continue;
			done[s] = true;
			queue.add(s);
			while (!queue.isEmpty()) {
				int e = queue.poll();
				int[] d = es.getElement(e).m_data;
				for (int k = 0; k < d.length; k++) {
					int f = nb[e].m_data[k];
					if (f < 0 || done[f]) continue;
					int a = d[(k + 1) % d.length], b = d[(k + 2) % d.length];
					PiVector g = es.getElement(f);
					int ia = g.getIndexOf(a);
					if (ia >= 0 && g.m_data[(ia + 1) % g.getSize()] == b) g.invert();
					done[f] = true;
					queue.add(f);
				}
			}
		}
		es.makeNeighbour();
	}
	/**
	 * Whether the mesh is an oriented manifold: no edge has more than two elements or runs the
	 * same way in two, and the elements at each vertex form one fan. Where mark is set, the
	 * vertices where it fails are tagged IS_SELECTED.
	 */
	public static boolean checkManifold(PgElementSet es, boolean mark) {
		java.util.HashMap<Long, Integer> directed = new java.util.HashMap<Long, Integer>();
		long nv = es.getNumVertices();
		boolean ok = true;
		for (int e = 0; e < es.getNumElements(); e++) {
			int[] d = es.getElement(e).m_data;
			for (int k = 0; k < d.length; k++) {
				int a = d[k], b = d[(k + 1) % d.length];
				if (directed.merge(a * nv + b, 1, Integer::sum) > 1 || a == b) {
					ok = false;
					if (mark) { es.setTagVertex(a, PsObject.IS_SELECTED); es.setTagVertex(b, PsObject.IS_SELECTED); }
				}
			}
		}
		// the elements at a vertex, joined across the edges from it, must form one fan
		java.util.ArrayList<java.util.ArrayList<Integer>> at = new java.util.ArrayList<java.util.ArrayList<Integer>>();
		for (int v = 0; v < nv; v++) at.add(new java.util.ArrayList<Integer>());
		for (int e = 0; e < es.getNumElements(); e++)
			for (int v : es.getElement(e).m_data) if (!at.get(v).contains(e)) at.get(v).add(e);
		for (int v = 0; v < nv; v++) {
			java.util.ArrayList<Integer> fan = at.get(v);
			if (fan.isEmpty()) continue;
			java.util.HashSet<Integer> reached = new java.util.HashSet<Integer>();
			java.util.ArrayDeque<Integer> queue = new java.util.ArrayDeque<Integer>();
			reached.add(fan.get(0));
			queue.add(fan.get(0));
			while (!queue.isEmpty()) {
				int[] d = es.getElement(queue.poll()).m_data;
				for (int f : fan) {
					if (reached.contains(f)) continue;
					int[] g = es.getElement(f).m_data;
					boolean shared = false;
					for (int w : d) if (w != v && java.util.Arrays.stream(g).anyMatch(x -> x == w)) shared = true;
					if (shared) { reached.add(f); queue.add(f); }
				}
			}
			if (reached.size() != fan.size()) {
				ok = false;
				if (mark) es.setTagVertex(v, PsObject.IS_SELECTED);
			}
		}
		return ok;
	}
}
