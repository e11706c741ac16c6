// Stand-in for the host framework (jv.geom.PuCleanMesh), written from the project's calls.
package jv.geom;

import java.util.ArrayList;
import java.util.HashMap;

import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/** Mesh repairs. */
public class PuCleanMesh {
	/**
	 * Merges vertices closer than eps into the first of them: elements and polygons are pointed at
	 * it, and the vertices no longer used are removed.
	 */
	public static void identifyVertices(PgPointSet geom, double eps) {
		int n = geom.getNumVertices();
		int[] rep = new int[n];
		HashMap<String, ArrayList<Integer>> cells = new HashMap<String, ArrayList<Integer>>();
		double size = eps > 0 ? eps : Double.MIN_VALUE;
		for (int i = 0; i < n; i++) {
			PdVector v = geom.getVertex(i);
			int d = v.getSize();
			long[] c = new long[d];
			for (int k = 0; k < d; k++) c[k] = (long)Math.floor(v.m_data[k] / size);
			rep[i] = i;
			search:
			for (int code = 0, all = (int)Math.pow(3, d); code < all; code++) {
				StringBuilder key = new StringBuilder();
				for (int k = 0, m = code; k < d; k++, m /= 3) key.append(c[k] + m % 3 - 1).append(' ');
				ArrayList<Integer> cell = cells.get(key.toString());
				if (cell == null) continue;
				for (int j : cell)
					if (geom.getVertex(j).dist(v) < eps) { rep[i] = j; break search; }
			}
			if (rep[i] != i) continue;
			StringBuilder key = new StringBuilder();
			for (int k = 0; k < d; k++) key.append(c[k]).append(' ');
			cells.computeIfAbsent(key.toString(), x -> new ArrayList<Integer>()).add(i);
		}
		if (geom instanceof PgElementSet || geom instanceof PgPolygonSet) {
			PiVector[] cells2 = geom instanceof PgElementSet ? ((PgElementSet)geom).getElements() : ((PgPolygonSet)geom).getPolygons();
			for (PiVector e : cells2)
				if (e != null) for (int k = 0; k < e.m_data.length; k++) e.m_data[k] = rep[e.m_data[k]];
			geom.removeUnusedVertices();
			if (geom instanceof PgElementSet) ((PgElementSet)geom).m_neighbour = null;
		} else {
			for (int i = 0; i < n; i++) if (rep[i] != i) geom.setTagVertex(i, PgPointSet.TAG_REMOVE);
			geom.removeMarkedVertices();
		}
	}
}
