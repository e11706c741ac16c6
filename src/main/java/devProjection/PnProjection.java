package devProjection;

import jv.geom.PgElementSet;
import jv.geom.PgPolygon;
import jv.vecmath.PdBary;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PgPolygonOnElementSet;

/**
 * Projection of points and polygons onto the nearest points of a triangle mesh (the first three
 * corners of each element).
 */
public class PnProjection {

	/**
	 * Finds the point of the element set nearest to p.
	 * @param	bary	receives the element and the barycentric coordinates of the point
	 * @return	the distance of p to the element set
	 */
	public double projectPointOntoElementSet(PgElementSet geom, PdVector p, PdBary bary) {
		double best = Double.POSITIVE_INFINITY;
		double[] w = new double[3];
		for (int e=0; e<geom.getNumElements(); e++) {
			int[] t = geom.getElement(e).m_data;
			double d = nearest(p, geom.getVertex(t[0]), geom.getVertex(t[1]), geom.getVertex(t[2]), w);
			if (d >= best)
				continue;
			best = d;
			bary.m_data = w.clone();
			bary.setElementInd(e);
		}
		return Math.sqrt(best);
	}

	/**
	 * Writes the barycentric coordinates of the point of triangle abc nearest to p into w and
	 * returns the square of its distance.
	 */
	private static double nearest(PdVector p, PdVector a, PdVector b, PdVector c, double[] w) {
		PdVector u = PdVector.subNew(b, a), v = PdVector.subNew(c, a), q = PdVector.subNew(p, a);
		double uu = u.dot(u), uv = u.dot(v), vv = v.dot(v), qu = q.dot(u), qv = q.dot(v), det = uu*vv - uv*uv;
		double s = det == 0 ? -1 : (qu*vv - qv*uv)/det, t = det == 0 ? -1 : (qv*uu - qu*uv)/det;
		if (s >= 0 && t >= 0 && s+t <= 1) {
			w[0] = 1-s-t; w[1] = s; w[2] = t;
		} else {
			// outside: the nearest point lies on one of the sides
			PdVector[] corner = {a, b, c};
			double best = Double.POSITIVE_INFINITY;
			for (int k=0; k<3; k++) {
				PdVector from = corner[k], to = corner[(k+1)%3], d = PdVector.subNew(to, from);
				double len = d.dot(d), r = len == 0 ? 0 : Math.max(0, Math.min(1, PdVector.subNew(p, from).dot(d)/len));
				PdVector x = PdVector.blendNew(1-r, from, r, to);
				double dist = x.sqrDist(p);
				if (dist >= best)
					continue;
				best = dist;
				w[k] = 1-r; w[(k+1)%3] = r; w[(k+2)%3] = 0;
			}
		}
		PdVector x = PdVector.blendNew(w[0], a, w[1], b);
		x.add(w[2], c);
		return x.sqrDist(p);
	}

	/**
	 * Projects the vertices of the polygon onto the nearest points of the element set; the polygon
	 * may be the output polygon itself.
	 * @param	elements	where not null, receives the element of each vertex of the output
	 * @param	subdivide	divides each edge into pieces no longer than the mean edge of the
	 * 						element set before, so that the projection follows the surface
	 * @param	out			receives the projected polygon, which lies on the element set
	 */
	public void projectPolygonOntoElementSet(PgElementSet geom, PgPolygon poly, PiVector elements, boolean subdivide, PgPolygonOnElementSet out) {
		int nv = poly.getNumVertices(), ne = poly.getNumEdges();
		double h = subdivide ? meanEdgeLength(geom) : 0;
		java.util.Vector<PdVector> points = new java.util.Vector<PdVector>();
		for (int i=0; i<nv; i++) {
			PdVector a = poly.getVertex(i), b = poly.getVertex((i+1)%nv);
			int n = i >= ne || h == 0 ? 1 : Math.max(1, (int)Math.ceil(a.dist(b)/h));
			for (int k=0; k<n; k++)
				points.add(PdVector.blendNew(1.-(double)k/n, a, (double)k/n, b));
		}
		out.setElementSet(geom);
		out.setClosed(poly.isClosed());
		out.setNumVertices(points.size());
		if (elements != null)
			elements.setSize(points.size());
		PdBary bary = new PdBary(3);
		for (int i=0; i<points.size(); i++) {
			projectPointOntoElementSet(geom, points.get(i), bary);
			out.setBary(i, bary);
			if (elements != null)
				elements.m_data[i] = bary.getElementInd();
		}
	}

	/** The mean length of the sides of the elements. */
	private static double meanEdgeLength(PgElementSet geom) {
		double sum = 0;
		int n = 0;
		for (int e=0; e<geom.getNumElements(); e++) {
			int[] t = geom.getElement(e).m_data;
			for (int k=0; k<t.length; k++, n++)
				sum += geom.getVertex(t[k]).dist(geom.getVertex(t[(k+1)%t.length]));
		}
		return n == 0 ? 0 : sum/n;
	}
}
