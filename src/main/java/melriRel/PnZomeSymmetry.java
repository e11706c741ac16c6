package melriRel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import jv.vecmath.PiVector;

/**
 * The strut directions of the Zometool and the 120 symmetries of the icosahedron, in exact
 * coordinates. A coordinate a + b*sqrt(5) is stored as the pair (a, b), a vector as six ints
 * (x.a, x.b, y.a, y.b, z.a, z.b), as PgZomeSet reads them.
 * <p>
 * The shortest struts (length 0) are, in units of a quarter: blue (8,0,0), yellow (4,4,4),
 * red (0,4,4*phi), green (8,8,0) and half green (4,4,0). Every coordinate that struts reach is
 * then of the form a + b*sqrt(5) with a and b of equal parity, so that multiplying and dividing
 * by phi = (1+sqrt(5))/2 stays in the integers.
 * <p>
 * Symmetry g in 0..59 is a rotation, symmetry g+60 is rotation g followed by the point reflection;
 * symmetry 0 is the identity. The first half of the directions of a colour are opposite to the
 * second half: direction d+n/2 is -d.
 */
public class PnZomeSymmetry {
	/** Colour indices, as in PgZomeSet.EDGE_COLOR. */
	public static final int RED = 0, YELLOW = 1, BLUE = 2, GREEN = 3, HALF_GREEN = 4;
	/** Number of rotations, and of all symmetries. */
	public static final int NUM_ROTATIONS = 60, NUM_SYMMETRIES = 120;

	/** Number of strut directions per colour. */
	public static final int[] m_numColDirs = {12, 20, 30, 60, 60};

	/** m_intDir[colour][direction]: the shortest strut of that colour and direction, six ints. */
	public static final PiVector[][] m_intDir = new PiVector[5][];

	/**
	 * fixEdgeRotationIndex[colour][direction]: the symmetries that map the direction onto itself,
	 * ascending, so rotations come first and the identity 0 leads.
	 */
	public static final int[][][] fixEdgeRotationIndex = new int[5][][];

	/** The base strut of each colour, length 0. */
	private static final int[][] BASE = {
		{0, 0, 4, 0, 2, 2},		// red (0, 4, 4phi)
		{4, 0, 4, 0, 4, 0},		// yellow (4, 4, 4)
		{8, 0, 0, 0, 0, 0},		// blue (8, 0, 0)
		{8, 0, 8, 0, 0, 0},		// green (8, 8, 0)
		{4, 0, 4, 0, 0, 0} };	// half green (4, 4, 0)

	/**
	 * The rotations as 3x3 matrices; entry (i,j) is (m + n*sqrt(5))/4, stored at 2*(3*i+j).
	 */
	private static final int[][] m_rotation = new int[NUM_ROTATIONS][];
	/** m_dirImage[colour][symmetry][direction]: the direction the symmetry maps it to. */
	private static final int[][][] m_dirImage = new int[5][NUM_SYMMETRIES][];

	static {
		// Generators: the cyclic permutation of the axes (3-fold), the half turn about z and the
		// half turn about the blue axis (phi, 1, 1/phi).
		int[][] gen = {
			{0, 0, 4, 0, 0, 0,  0, 0, 0, 0, 4, 0,  4, 0, 0, 0, 0, 0},
			{-4, 0, 0, 0, 0, 0,  0, 0, -4, 0, 0, 0,  0, 0, 0, 0, 4, 0},
			{-1, 1, 1, 1, 2, 0,  1, 1, -2, 0, -1, 1,  2, 0, -1, 1, -1, -1} };
		ArrayList<int[]> group = new ArrayList<int[]>();
		HashMap<String, Integer> known = new HashMap<String, Integer>();
		int[] id = {4, 0, 0, 0, 0, 0,  0, 0, 4, 0, 0, 0,  0, 0, 0, 0, 4, 0};
		group.add(id);
		known.put(Arrays.toString(id), 0);
		for (int k = 0; k < group.size(); k++) {
			for (int[] g : gen) {
				int[] p = multiply(g, group.get(k));
				if (known.containsKey(Arrays.toString(p)))
					continue;
				known.put(Arrays.toString(p), group.size());
				group.add(p);
			}
		}
		if (group.size() != NUM_ROTATIONS)
			throw new IllegalStateException("icosahedral group has " + group.size() + " elements");
		group.toArray(m_rotation);

		for (int c = 0; c < 5; c++) {
			// Directions in the order the rotations reach them, each with its opposite half a list later.
			int n = m_numColDirs[c];
			ArrayList<PiVector> dirs = new ArrayList<PiVector>();
			HashMap<String, Integer> index = new HashMap<String, Integer>();
			PiVector base = new PiVector(BASE[c]);
			for (int g = 0; g < NUM_ROTATIONS && dirs.size() < n / 2; g++) {
				PiVector v = transform(g, base);
				PiVector w = (PiVector)v.clone();
				w.multScalar(-1);
				if (index.containsKey(Arrays.toString(v.m_data)) || index.containsKey(Arrays.toString(w.m_data)))
					continue;
				index.put(Arrays.toString(v.m_data), dirs.size());
				dirs.add(v);
			}
			for (int d = 0; d < n / 2; d++) {
				PiVector w = (PiVector)dirs.get(d).clone();
				w.multScalar(-1);
				index.put(Arrays.toString(w.m_data), dirs.size());
				dirs.add(w);
			}
			m_intDir[c] = dirs.toArray(new PiVector[n]);
			fixEdgeRotationIndex[c] = new int[n][];
			for (int g = 0; g < NUM_SYMMETRIES; g++) {
				m_dirImage[c][g] = new int[n];
				for (int d = 0; d < n; d++)
					m_dirImage[c][g][d] = index.get(Arrays.toString(transform(g, m_intDir[c][d]).m_data));
			}
			for (int d = 0; d < n; d++) {
				int num = 0;
				int[] fix = new int[NUM_SYMMETRIES];
				for (int g = 0; g < NUM_SYMMETRIES; g++)
					if (m_dirImage[c][g][d] == d)
						fix[num++] = g;
				fixEdgeRotationIndex[c][d] = Arrays.copyOf(fix, num);
			}
		}
	}

	/** Product a*b of two matrices of the form above. */
	private static int[] multiply(int[] a, int[] b) {
		int[] p = new int[18];
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				long m = 0, n = 0;
				for (int k = 0; k < 3; k++) {
					int am = a[2 * (3 * i + k)], an = a[2 * (3 * i + k) + 1];
					int bm = b[2 * (3 * k + j)], bn = b[2 * (3 * k + j) + 1];
					m += am * bm + 5 * an * bn;
					n += am * bn + an * bm;
				}
				p[2 * (3 * i + j)] = exactDiv(m, 4);
				p[2 * (3 * i + j) + 1] = exactDiv(n, 4);
			}
		}
		return p;
	}

	private static int exactDiv(long a, int b) {
		if (a % b != 0)
			throw new ArithmeticException(a + " is not a multiple of " + b);
		return (int)(a / b);
	}

	/**
	 * Returns the image of an exact vector (six ints) under symmetry g, as a new vector.
	 */
	public static PiVector transform(int g, PiVector v) {
		int[] r = m_rotation[g % NUM_ROTATIONS];
		int sign = g < NUM_ROTATIONS ? 1 : -1;
		PiVector w = new PiVector(6);
		for (int i = 0; i < 3; i++) {
			long a = 0, b = 0;
			for (int j = 0; j < 3; j++) {
				int m = r[2 * (3 * i + j)], n = r[2 * (3 * i + j) + 1];
				int va = v.m_data[2 * j], vb = v.m_data[2 * j + 1];
				a += (long)m * va + 5L * n * vb;
				b += (long)m * vb + (long)n * va;
			}
			w.m_data[2 * i] = sign * exactDiv(a, 4);
			w.m_data[2 * i + 1] = sign * exactDiv(b, 4);
		}
		return w;
	}

	/** Returns the direction of the given colour that symmetry g maps direction d to. */
	public static int getDirImage(int color, int g, int d) {
		return m_dirImage[color][g][d];
	}

	/** Returns the direction opposite to d. */
	public static int getOpposite(int color, int d) {
		int n = m_numColDirs[color];
		return (d + n / 2) % n;
	}

	/** Returns the reflection in the plane orthogonal to blue direction d. */
	public static int getPlaneReflection(int d) {
		// The half turn about the axis, followed by the point reflection.
		return fixEdgeRotationIndex[BLUE][d][1] + NUM_ROTATIONS;
	}

	/** Multiplies an exact vector by phi, in place. */
	public static void multByPhi(PiVector v) {
		for (int i = 0; i < v.m_data.length; i += 2) {
			int a = v.m_data[i], b = v.m_data[i + 1];
			v.m_data[i] = (a + 5 * b) / 2;
			v.m_data[i + 1] = (a + b) / 2;
		}
	}

	/** Divides an exact vector by phi, in place. */
	public static void divByPhi(PiVector v) {
		for (int i = 0; i < v.m_data.length; i += 2) {
			int a = v.m_data[i], b = v.m_data[i + 1];
			v.m_data[i] = (5 * b - a) / 2;
			v.m_data[i + 1] = (a - b) / 2;
		}
	}

	/**
	 * Finds the strut that joins two balls at distance v.
	 * @return {colour, length, direction}, or null if no strut has this vector
	 */
	public static int[] findStrut(PiVector v) {
		double[] x = toDouble(v);
		double len = Math.sqrt(x[0] * x[0] + x[1] * x[1] + x[2] * x[2]);
		if (len == 0)
			return null;
		for (int c = 0; c < 5; c++) {
			for (int d = 0; d < m_numColDirs[c]; d++) {
				double[] y = toDouble(m_intDir[c][d]);
				double ylen = Math.sqrt(y[0] * y[0] + y[1] * y[1] + y[2] * y[2]);
				double dot = (x[0] * y[0] + x[1] * y[1] + x[2] * y[2]) / (len * ylen);
				if (dot < 1 - 1e-9)
					continue;
				// Parallel: the length is the power of phi of the ratio, checked exactly.
				int l = (int)Math.round(Math.log(len / ylen) / Math.log((1 + Math.sqrt(5)) / 2));
				PiVector w = (PiVector)m_intDir[c][d].clone();
				for (int k = l; k < 0; k++)
					divByPhi(w);
				for (int k = 0; k < l; k++)
					multByPhi(w);
				if (Arrays.equals(w.m_data, v.m_data))
					return new int[] {c, l, d};
			}
		}
		return null;
	}

	/** The euclidean coordinates of an exact vector. */
	private static double[] toDouble(PiVector v) {
		double[] x = new double[3];
		for (int i = 0; i < 3; i++)
			x[i] = v.m_data[2 * i] + Math.sqrt(5) * v.m_data[2 * i + 1];
		return x;
	}
}
