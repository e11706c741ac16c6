package belbeLix.vecmath;

import java.util.ArrayList;

import jv.geom.PgElementSet;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Predicates and constructions on points of the plane, the Poincaré disc (entry 0 zero) or the
 * hyperboloid (time in entry 0). Every point is first taken to the Klein model, where geodesics
 * are straight, so the tests are those of the plane.
 */
public class PuCompGeometry {

	private static final double EPS = 1e-9;

	/** The point in the plane: Klein coordinates for the hyperboloid and the disc. */
	private static double[] k(PdVector v) {
		double[] d = v.m_data;
		if (d.length > 2 && d[0] >= 1 - 1e-12 && Math.abs(d[0] * d[0] - d[1] * d[1] - d[2] * d[2] - 1) < 1e-6)
			return new double[] {d[1] / d[0], d[2] / d[0]};
		if (d.length > 2 && d[0] == 0 && d[1] * d[1] + d[2] * d[2] < 1) {
			double s = 2 / (1 + d[1] * d[1] + d[2] * d[2]);
			return new double[] {s * d[1], s * d[2]};
		}
		return new double[] {d[0], d.length > 1 ? d[1] : 0};
	}

	/** The point of the model of like at the plane point p. */
	private static PdVector lift(double[] p, PdVector like) {
		double[] d = like.m_data;
		if (d.length > 2 && d[0] >= 1 - 1e-12 && Math.abs(d[0] * d[0] - d[1] * d[1] - d[2] * d[2] - 1) < 1e-6) {
			double w = 1 / Math.sqrt(Math.max(EPS, 1 - p[0] * p[0] - p[1] * p[1]));
			return new PdVector(w, w * p[0], w * p[1]);
		}
		if (d.length > 2 && d[0] == 0 && d[1] * d[1] + d[2] * d[2] < 1) {
			double s = 1 / (1 + Math.sqrt(Math.max(0, 1 - p[0] * p[0] - p[1] * p[1])));
			return new PdVector(0, s * p[0], s * p[1]);
		}
		return new PdVector(p[0], p[1], d.length > 2 ? d[2] : 0);
	}

	private static double cross(double[] o, double[] a, double[] b) {
		return (a[0] - o[0]) * (b[1] - o[1]) - (a[1] - o[1]) * (b[0] - o[0]);
	}

	private static double[][] k(PdVector[] v) {
		double[][] r = new double[v.length][];
		for (int i = 0; i < v.length; i++) r[i] = k(v[i]);
		return r;
	}

	private static double area(double[][] p) {
		double a = 0;
		for (int i = 0; i < p.length; i++) a += p[i][0] * p[(i + 1) % p.length][1] - p[(i + 1) % p.length][0] * p[i][1];
		return a / 2;
	}

	/** The first three points turn counterclockwise. */
	public static boolean ccw(PdVector[] p) {
		return cross(k(p[0]), k(p[1]), k(p[2])) > 0;
	}

	/** Reverses the polygon in place where it runs clockwise. */
	public static void checkCCW(PdVector[] poly) {
		if (area(k(poly)) < 0) java.util.Collections.reverse(java.util.Arrays.asList(poly));
	}

	/** The segment from a to b turns counterclockwise about the centre. */
	public static boolean ccwOrientLine(PdVector a, PdVector b) {
		return cross(new double[2], k(a), k(b)) > 0;
	}

	/** All corners of the triangle lie right of the directed line. */
	public static boolean isTriangleRightToLine(PdVector[] tri, PdVector[] line) {
		double[] a = k(line[0]), b = k(line[1]);
		for (PdVector v : tri) if (cross(a, b, k(v)) >= 0) return false;
		return true;
	}

	private static boolean onSegment(double[] p, double[] a, double[] b) {
		double l = Math.hypot(b[0] - a[0], b[1] - a[1]);
		if (Math.abs(cross(a, b, p)) > 1e-7 * Math.max(l, 1e-12)) return false;
		double t = ((p[0] - a[0]) * (b[0] - a[0]) + (p[1] - a[1]) * (b[1] - a[1])) / (l * l);
		return t >= -1e-9 && t <= 1 + 1e-9;
	}

	/** p inside the polygon by crossings; on the boundary it counts as onEdge says. */
	private static boolean inside(double[] p, double[][] poly, boolean onEdge) {
		boolean in = false;
		for (int i = 0, j = poly.length - 1; i < poly.length; j = i++) {
			if (onSegment(p, poly[j], poly[i])) return onEdge;
			if ((poly[i][1] > p[1]) != (poly[j][1] > p[1])
				&& p[0] < (poly[j][0] - poly[i][0]) * (p[1] - poly[i][1]) / (poly[j][1] - poly[i][1]) + poly[i][0]) in = !in;
		}
		return in;
	}

	public static boolean isInsidePolygon(PdVector p, PdVector[] poly, boolean onEdge) {
		return inside(k(p), k(poly), onEdge);
	}

	public static boolean isPointInsidePolygon(PdVector p, PdVector[] poly, boolean onEdge) {
		return inside(k(p), k(poly), onEdge);
	}

	public static boolean insideTriangle(PdVector p, PdVector[] poly, boolean onEdge) {
		return inside(k(p), k(poly), onEdge);
	}

	/** All corners of the quad lie in the triangle. */
	public static boolean quadInsideTriangle(PdVector[] quad, PdVector[] tri) {
		for (PdVector v : quad) if (!isInsidePolygon(v, tri, true)) return false;
		return true;
	}

	/** The parameter along a-b where it crosses c-d, or NaN. */
	private static double crossing(double[] a, double[] b, double[] c, double[] d) {
		double den = (b[0] - a[0]) * (d[1] - c[1]) - (b[1] - a[1]) * (d[0] - c[0]);
		if (Math.abs(den) < 1e-15) return Double.NaN;
		double t = ((c[0] - a[0]) * (d[1] - c[1]) - (c[1] - a[1]) * (d[0] - c[0])) / den;
		double u = ((c[0] - a[0]) * (b[1] - a[1]) - (c[1] - a[1]) * (b[0] - a[0])) / den;
		return t >= -EPS && t <= 1 + EPS && u >= -EPS && u <= 1 + EPS ? t : Double.NaN;
	}

	private static boolean segmentMeets(double[] a, double[] b, double[][] poly, boolean onEdge) {
		if (inside(a, poly, onEdge) || inside(b, poly, onEdge)) return true;
		for (int i = 0; i < poly.length; i++) {
			double t = crossing(a, b, poly[i], poly[(i + 1) % poly.length]);
			if (!Double.isNaN(t) && (onEdge || t > EPS && t < 1 - EPS)) return true;
		}
		return false;
	}

	/** The polygons overlap: an edge crosses or one lies in the other. */
	public static boolean isPolygonIntersectPolygon(PdVector[] a, PdVector[] b) {
		double[][] pa = k(a), pb = k(b);
		for (int i = 0; i < pa.length; i++) if (segmentMeets(pa[i], pa[(i + 1) % pa.length], pb, false)) return true;
		return inside(pb[0], pa, false);
	}

	public static boolean isLineIntersectPolygon(PdVector a, PdVector b, PdVector[] poly, boolean onEdge) {
		return segmentMeets(k(a), k(b), k(poly), onEdge);
	}

	public static boolean isLineIntersectPolygon(PdVector a, PdVector b, PdVector[] poly) {
		return isLineIntersectPolygon(a, b, poly, false);
	}

	public static boolean intersect2D_SegPoly(PdVector s0, PdVector s1, PdVector[] poly) {
		return isLineIntersectPolygon(s0, s1, poly, true);
	}

	public static boolean quadIntersectSegment(PdVector[] quad, PdVector a, PdVector b) {
		return isLineIntersectPolygon(a, b, quad, true);
	}

	/** Both ends of the segment lie in the polygon. */
	public static boolean isSegmentInsidePolygon(PdVector a, PdVector b, PdVector[] poly, boolean onEdge) {
		return isInsidePolygon(a, poly, onEdge) && isInsidePolygon(b, poly, onEdge);
	}

	public static boolean liesOnSegment(PdVector p, PdVector a, PdVector b) {
		return onSegment(k(p), k(a), k(b));
	}

	/** Finds a corner of the tile strictly inside the quad: its point and its index. */
	public static boolean isPointInsideQuad(PdVector[] tile, PdVector[] quad, PdVector outPt, PiVector outIdx) {
		double[][] q = k(quad);
		for (int i = 0; i < tile.length; i++) {
			if (inside(k(tile[i]), q, false)) {
				outPt.copyArray(tile[i]);
				if (outIdx.getSize() == 0) outIdx.addEntry(i);
				else outIdx.m_data[0] = i;
				return true;
			}
		}
		return false;
	}

	/**
	 * The quad cut by the triangle, or by any convex polygon such as a p-gon tile, as vertex
	 * indices of geom: corners of the quad by their indices in quadElt, crossings of the edges
	 * added to geom. A corner of the triangle or polygon inside the quad is left for the caller.
	 * The single entry -1 where nothing remains.
	 */
	public static void computeInterQuadTriangleNew(PiVector cutOut, PdVector[] quad, PdVector[] tri, PiVector quadElt, PgElementSet geom) {
		double[][] t = k(tri);
		boolean cw = area(t) < 0;
		if (cw) java.util.Collections.reverse(java.util.Arrays.asList(t));
		ArrayList<double[]> poly = new ArrayList<double[]>();
		ArrayList<Integer> ind = new ArrayList<Integer>();
		for (int i = 0; i < quad.length; i++) {
			poly.add(k(quad[i]));
			ind.add(quadElt.m_data[i]);
		}
		for (int e = 0; e < t.length && !poly.isEmpty(); e++) {
			double[] a = t[e], b = t[(e + 1) % t.length];
			ArrayList<double[]> np = new ArrayList<double[]>();
			ArrayList<Integer> ni = new ArrayList<Integer>();
			for (int i = 0; i < poly.size(); i++) {
				double[] c = poly.get(i), d = poly.get((i + 1) % poly.size());
				boolean cin = cross(a, b, c) >= -EPS, din = cross(a, b, d) >= -EPS;
				if (cin) { np.add(c); ni.add(ind.get(i)); }
				if (cin != din) {
					double s = cross(a, b, c) / (cross(a, b, c) - cross(a, b, d));
					np.add(new double[] {c[0] + s * (d[0] - c[0]), c[1] + s * (d[1] - c[1])});
					ni.add(-2);
				}
			}
			poly = np;
			ind = ni;
		}
		// the turn of the triangle as given, so that the caller finds a corner after its edge
		if (cw == area(poly.toArray(new double[0][])) > 0) {
			java.util.Collections.reverse(poly);
			java.util.Collections.reverse(ind);
		}
		ArrayList<Integer> out = new ArrayList<Integer>();
		double[][] q = k(quad);
		double[] last = null;
		for (int i = 0; i < poly.size(); i++) {
			if (ind.get(i) != -2) { out.add(ind.get(i)); last = null; continue; }
			boolean corner = false;
			for (double[] c : t) corner |= Math.hypot(c[0] - poly.get(i)[0], c[1] - poly.get(i)[1]) < 1e-9;
			// a corner strictly inside is the caller's; one on the rim of the quad stays, once
			if (corner && inside(poly.get(i), q, false)) continue;
			if (last != null && Math.hypot(last[0] - poly.get(i)[0], last[1] - poly.get(i)[1]) < 1e-9) continue;
			last = poly.get(i);
			int nov = geom.getNumVertices();
			geom.setNumVertices(nov + 1);
			geom.setVertex(nov, lift(poly.get(i), quad[0]));
			out.add(nov);
		}
		cutOut.setSize(Math.max(1, out.size()));
		if (out.isEmpty()) cutOut.m_data[0] = -1;
		for (int i = 0; i < out.size(); i++) cutOut.m_data[i] = out.get(i);
	}

	/**
	 * The lines of the discr x discr grid that PuRMaps lays on the quad of the hyperboloid, as
	 * pairs of plane points: [0][j] the line from point j of side 1-2 to point j of side 0-3,
	 * [1][i] the line from point i of side 1-0 to point i of side 2-3, the points evenly spaced.
	 */
	private static double[][][][] gridLines(PdVector[] c, int discr) {
		PdVector[][] side = {PuHyperboloid.makeEdge(c[1], c[2], discr), PuHyperboloid.makeEdge(c[0], c[3], discr),
			PuHyperboloid.makeEdge(c[1], c[0], discr), PuHyperboloid.makeEdge(c[2], c[3], discr)};
		double[][][][] l = new double[2][discr][][];
		for (int i = 0; i < discr; i++) {
			l[0][i] = new double[][] {k(side[0][i]), k(side[1][i])};
			l[1][i] = new double[][] {k(side[2][i]), k(side[3][i])};
		}
		return l;
	}

	/** The points where the segment meets the grid lines of the quad, with its ends inside the quad, in order along it. */
	public static PdVector[] getInterGridLine(PdVector start, PdVector end, PdVector[] quad, int discr) {
		double[][][][] l = gridLines(quad, discr);
		double[][] q = k(quad);
		double[] a = k(start), b = k(end);
		ArrayList<Double> ts = new ArrayList<Double>();
		if (inside(a, q, true)) ts.add(0.);
		if (inside(b, q, true)) ts.add(1.);
		for (int d = 0; d < 2; d++)
			for (int i = 0; i < discr; i++) {
				double t = crossing(a, b, l[d][i][0], l[d][i][1]);
				if (!Double.isNaN(t)) ts.add(t);
			}
		java.util.Collections.sort(ts);
		ArrayList<PdVector> res = new ArrayList<PdVector>();
		double last = -1;
		for (double t : ts) {
			if (t - last < 1e-9) continue;
			last = t;
			res.add(lift(new double[] {a[0] + t * (b[0] - a[0]), a[1] + t * (b[1] - a[1])}, start));
		}
		return res.toArray(new PdVector[0]);
	}

	/** The cell row·(discr−1)+column of the grid of the quad that holds p, or -1 outside. */
	public static int indOfCellNew(PdVector[] corner, PdVector p, int discr) {
		double[][][][] l = gridLines(corner, discr);
		double[] x = k(p);
		int[] ind = {-1, -1};
		for (int d = 0; d < 2; d++)
			for (int i = 0; i < discr - 1 && ind[d] < 0; i++) {
				double s0 = cross(l[d][i][0], l[d][i][1], x), s1 = cross(l[d][i + 1][0], l[d][i + 1][1], x);
				if (s0 * s1 <= 0 || Math.abs(s0) < EPS || Math.abs(s1) < EPS) ind[d] = i;
			}
		return ind[0] < 0 || ind[1] < 0 ? -1 : ind[1] * (discr - 1) + ind[0];
	}
}
