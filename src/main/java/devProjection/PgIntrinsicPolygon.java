package devProjection;

import java.awt.Color;

import jv.geom.PgElementSet;
import jv.vecmath.PdBary;
import jv.vecmath.PdBaryDir;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PgPolygonOnElementSet;
import jvx.geom.PwBary;

/**
 * A polygon that lies on a triangle mesh and moves within it: a vertex goes along the surface,
 * from triangle to triangle, as the triangles unfold into one plane around the edges it crosses.
 */
public class PgIntrinsicPolygon extends PgPolygonOnElementSet {

	public PgIntrinsicPolygon(PgElementSet geom) {
		super(geom);
		setName("Intrinsic Polygon");
		setGlobalPolygonColor(Color.red);
	}

	/**
	 * Moves vertex i along the surface by the vector dir, taken into the plane of the triangle of
	 * the vertex: the vertex walks straight on in that plane and keeps its direction to the edge
	 * when it goes over into the next triangle.
	 * @return	false where the walk stopped at the border of the surface
	 */
	public boolean moveVertex(int i, PdVector dir) {
		PgElementSet geom = m_elementSet;
		PiVector[] nb = geom.getNeighbours();
		PdBary at = new PdBary(3);
		at.setElementInd(m_bary[i].getElementInd());
		at.m_data = m_bary[i].m_data.clone();
		double[] x = at.m_data;
		PdVector d = (PdVector)dir.clone();
		PdBaryDir bd = new PdBaryDir(3);
		boolean inside = true;
		for (int n=0; n<=geom.getNumElements(); n++) {
			int e = at.getElementInd();
			PwBary.getBaryDir(bd, geom, e, d);
			// the part t of the way that stays in this triangle, and the side it leaves by
			double t = 1;
			int side = -1;
			for (int k=0; k<3; k++) {
				if (bd.m_data[k] < -1.e-14 && -x[k]/bd.m_data[k] < t) {
					t = Math.max(0, -x[k]/bd.m_data[k]);
					side = k;
				}
			}
			for (int k=0; k<3; k++)
				x[k] = Math.max(0, x[k] + t*bd.m_data[k]);
			if (side < 0)
				break;
			x[side] = 0;
			int f = nb[e].m_data[side];
			if (f < 0) {
				inside = false;
				break;
			}
			// the rest of the way, turned about the shared edge into the plane of the neighbour
			PwBary.getVector(d, geom, bd);
			d.multScalar(1.-t);
			int[] te = geom.getElement(e).m_data, tf = geom.getElement(f).m_data;
			int a = te[(side+1)%3], b = te[(side+2)%3];
			PdVector pa = geom.getVertex(a), u = PdVector.subNew(geom.getVertex(b), pa);
			u.normalize();
			// the corner of the neighbour off the shared edge
			int c = tf[0]+tf[1]+tf[2]-a-b;
			PdVector out = across(geom.getVertex(te[side]), pa, u), in = across(pa, geom.getVertex(c), u);
			d.blend(d.dot(u), u, d.dot(out), in);
			double xa = x[(side+1)%3], xb = x[(side+2)%3];
			at.setElementInd(f);
			for (int k=0; k<3; k++)
				x[k] = tf[k] == a ? xa : tf[k] == b ? xb : 0;
		}
		double sum = x[0]+x[1]+x[2];
		for (int k=0; k<3; k++)
			x[k] /= sum;
		setBary(i, at);
		return inside;
	}

	/** The unit vector from p to q with the part along the unit vector u taken away. */
	private static PdVector across(PdVector p, PdVector q, PdVector u) {
		PdVector w = PdVector.subNew(q, p);
		w.add(-w.dot(u), u);
		w.normalize();
		return w;
	}
}
