// Stand-in for the host framework (jvx.geom.PwPlatonic), written from the project's calls.
package jvx.geom;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.vecmath.PdVector;

/** The Platonic solids with their vertices on the unit sphere and their faces turned outward. */
public class PwPlatonic {
	/** 0: tetrahedron, 1: cube, 2: octahedron; null for other numbers. */
	public static PgElementSet getSolid(int type) {
		double[][] v;
		int[][] f;
		String name;
		double s = 1 / Math.sqrt(3);
		switch (type) {
		case 0:
			name = "Tetrahedron";
			v = new double[][] {{s, s, s}, {s, -s, -s}, {-s, s, -s}, {-s, -s, s}};
			f = new int[][] {{0, 1, 2}, {0, 3, 1}, {0, 2, 3}, {1, 3, 2}};
			break;
		case 1:
			name = "Cube";
			v = new double[8][];
			for (int i = 0; i < 8; i++) v[i] = new double[] {(i & 1) == 0 ? -s : s, (i & 2) == 0 ? -s : s, (i & 4) == 0 ? -s : s};
			f = new int[][] {{0, 2, 3, 1}, {4, 5, 7, 6}, {0, 1, 5, 4}, {2, 6, 7, 3}, {0, 4, 6, 2}, {1, 3, 7, 5}};
			break;
		case 2:
			name = "Octahedron";
			v = new double[][] {{1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1}};
			f = new int[][] {{0, 2, 4}, {2, 1, 4}, {1, 3, 4}, {3, 0, 4}, {2, 0, 5}, {1, 2, 5}, {3, 1, 5}, {0, 3, 5}};
			break;
		default:
			PsDebug.warning("no Platonic solid of type " + type);
			return null;
		}
		PgElementSet g = new PgElementSet(3);
		g.setName(name);
		g.setDimOfElements(f[0].length);
		g.setNumVertices(v.length);
		for (int i = 0; i < v.length; i++) g.setVertex(i, new PdVector(v[i]));
		g.setNumElements(f.length);
		for (int i = 0; i < f.length; i++) g.getElement(i).set(f[i]);
		g.makeNeighbour();
		g.makeElementNormals();
		return g;
	}
}
