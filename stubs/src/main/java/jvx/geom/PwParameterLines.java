// Stand-in for the host framework (jvx.geom.PwParameterLines), written from the project's calls.
package jvx.geom;

import java.awt.Color;
import java.util.ArrayList;

import jv.geom.PgElementSet;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/** Refinement along the parameter lines of the elements. */
public class PwParameterLines {
	/**
	 * Puts n new parameter lines across every triangle and quadrilateral in each direction: each edge
	 * is cut into n+1 parts, a triangle into (n+1)^2 triangles, a quadrilateral into (n+1)^2
	 * quadrilaterals. Other elements stay.
	 */
	public static void refineParameterLines(PgElementSet geom, int n) {
		int m = n + 1;
		PwRefineElementSet.Edges edges = new PwRefineElementSet.Edges(geom, n);
		ArrayList<PiVector> elems = new ArrayList<PiVector>();
		ArrayList<Color> colors = new ArrayList<Color>();
		for (int e = 0; e < geom.getNumElements(); e++) {
			int[] d = geom.getElement(e).m_data;
			Color c = geom.getElementColor(e);
			if (d.length == 3) {
				// grid point (i, j), i + j <= m: i steps from d0 to d1, j from d0 to d2
				int[][] g = new int[m + 1][];
				for (int i = 0; i <= m; i++) g[i] = new int[m + 1 - i];
				g[0][0] = d[0]; g[m][0] = d[1]; g[0][m] = d[2];
				for (int k = 1; k < m; k++) {
					g[k][0] = edges.point(d[0], d[1], k - 1);
					g[0][k] = edges.point(d[0], d[2], k - 1);
					g[m - k][k] = edges.point(d[1], d[2], k - 1);
				}
				for (int i = 1; i < m; i++)
					for (int j = 1; i + j < m; j++) {
						PdVector p = PdVector.blendNew(1, geom.getVertex(d[0]), (double)i / m, PdVector.subNew(geom.getVertex(d[1]), geom.getVertex(d[0])));
						p.add((double)j / m, PdVector.subNew(geom.getVertex(d[2]), geom.getVertex(d[0])));
						g[i][j] = edges.add(p);
					}
				for (int i = 0; i < m; i++)
					for (int j = 0; i + j < m; j++) {
						elems.add(new PiVector(g[i][j], g[i + 1][j], g[i][j + 1]));
						colors.add(c);
						if (i + j + 2 <= m) { elems.add(new PiVector(g[i + 1][j], g[i + 1][j + 1], g[i][j + 1])); colors.add(c); }
					}
			} else if (d.length == 4) {
				// grid point (i, j): i steps from d0 to d1, j from d0 to d3
				int[][] g = new int[m + 1][m + 1];
				g[0][0] = d[0]; g[m][0] = d[1]; g[m][m] = d[2]; g[0][m] = d[3];
				for (int k = 1; k < m; k++) {
					g[k][0] = edges.point(d[0], d[1], k - 1);
					g[m][k] = edges.point(d[1], d[2], k - 1);
					g[k][m] = edges.point(d[3], d[2], k - 1);
					g[0][k] = edges.point(d[0], d[3], k - 1);
				}
				for (int i = 1; i < m; i++)
					for (int j = 1; j < m; j++) {
						double u = (double)i / m, v = (double)j / m;
						PdVector p = PdVector.blendNew((1 - u) * (1 - v), geom.getVertex(d[0]), u * (1 - v), geom.getVertex(d[1]));
						p.add(u * v, geom.getVertex(d[2]));
						p.add((1 - u) * v, geom.getVertex(d[3]));
						g[i][j] = edges.add(p);
					}
				for (int i = 0; i < m; i++)
					for (int j = 0; j < m; j++) {
						elems.add(new PiVector(g[i][j], g[i + 1][j], g[i + 1][j + 1], g[i][j + 1]));
						colors.add(c);
					}
			} else {
				elems.add(new PiVector(d));
				colors.add(c);
			}
		}
		edges.flush();
		PwRefineElementSet.set(geom, elems, colors);
	}
}
