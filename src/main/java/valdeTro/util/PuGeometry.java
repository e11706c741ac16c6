package valdeTro.util;

import java.util.Arrays;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.object.PsObject;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Neighbourhoods, stencils and marks on meshes.
 */
public class PuGeometry {

	/**
	 * The vertices reached from the given ones over at most depth edges (depth 0: the given ones),
	 * in ascending order.
	 */
	public static int[] getNeighbourhood(PgElementSet geom, int[] vertices, int depth) {
		boolean[] in = new boolean[geom.getNumVertices()];
		for (int v : vertices)
			in[v] = true;
		for (int d=0; d<depth; ++d) {
			boolean[] next = in.clone();
			for (int e=0; e<geom.getNumElements(); ++e) {
				int[] c = geom.getElement(e).m_data;
				for (int k=0; k<c.length; ++k) {
					int a = c[k], b = c[(k+1)%c.length];
					if (in[a]) next[b] = true;
					if (in[b]) next[a] = true;
				}
			}
			in = next;
		}
		return indicesOf(in);
	}

	/** The elements having a corner among the given vertices, in ascending order. */
	public static int[] getStencil(PgElementSet geom, int[] vertices) {
		boolean[] isGiven = new boolean[geom.getNumVertices()];
		for (int v : vertices)
			isGiven[v] = true;
		boolean[] in = new boolean[geom.getNumElements()];
		for (int e=0; e<in.length; ++e)
			for (int v : geom.getElement(e).m_data)
				in[e] |= isGiven[v];
		return indicesOf(in);
	}

	/** Marks exactly the given vertices (tag IS_SELECTED); null clears all marks. */
	public static void setMarkedVertices(PgPointSet geom, int[] vertices) {
		for (int v=0; v<geom.getNumVertices(); ++v)
			geom.clearTagVertex(v, PsObject.IS_SELECTED);
		if (vertices != null)
			for (int v : vertices)
				geom.setTagVertex(v, PsObject.IS_SELECTED);
	}

	/**
	 * The elements whose centre lies within radius of the vertex, in ascending order; distances
	 * receives the distance of each of their centres from the vertex.
	 * @param centres the centres of the elements, or null to compute them here
	 */
	public static PiVector getElementsAroundVertex(PgElementSet geom, int vertex, double radius, PdVector[] centres, PdVector distances) {
		if (centres == null)
			centres = getElementCentres(geom);
		PiVector elements = new PiVector();
		distances.setSize(0);
		PdVector p = geom.getVertex(vertex);
		for (int e=0; e<centres.length; ++e) {
			double d = p.dist(centres[e]);
			if (d < radius) {
				elements.addEntry(e);
				distances.addEntry(d);
			}
		}
		return elements;
	}

	/** The centre of each element: the mean of its corners. */
	public static PdVector[] getElementCentres(PgElementSet geom) {
		PdVector[] centres = PdVector.realloc(null, geom.getNumElements(), geom.getDimOfVertices());
		for (int e=0; e<centres.length; ++e) {
			int[] c = geom.getElement(e).m_data;
			for (int v : c)
				centres[e].add(geom.getVertex(v));
			centres[e].multScalar(1.0/c.length);
		}
		return centres;
	}

	private static int[] indicesOf(boolean[] in) {
		int[] r = new int[in.length];
		int n = 0;
		for (int i=0; i<in.length; ++i)
			if (in[i]) r[n++] = i;
		return Arrays.copyOf(r, n);
	}
}
