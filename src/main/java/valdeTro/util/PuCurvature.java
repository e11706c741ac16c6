package valdeTro.util;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;

import jvx.geom.PwShapeOperator;

/**
 * Curvatures of triangle meshes, taken from the discrete shape operator of each element.
 */
public class PuCurvature {

	/** The principal curvature values of the elements, [2][numElements]: [0] the larger, [1] the smaller. */
	public static double[][] elementPrincipalCurvatureValues(PgElementSet geom) {
		PdVector[] k = PdVector.realloc(null, geom.getNumElements(), 2);
		PwShapeOperator.makeElementBasedPrincipalCurvatures(geom, k, false);
		double[][] values = new double[2][k.length];
		for (int e=0; e<k.length; ++e) {
			values[0][e] = k[e].m_data[0];
			values[1][e] = k[e].m_data[1];
		}
		return values;
	}

	/**
	 * The principal curvature directions of the elements, [2][numElements]: [0] those of the larger,
	 * [1] those of the smaller curvature, unit vectors in the element planes.
	 */
	public static PdVector[][] elementPrincipalCurvatureDirections(PgElementSet geom) {
		PgVectorField[] dirs = PwShapeOperator.makeElementBasedPrincipalCurvatures(geom, PdVector.realloc(null, geom.getNumElements(), 2), false);
		return new PdVector[][] {dirs[0].getVectors(), dirs[1].getVectors()};
	}

	/** The mean curvature at each vertex: the area-weighted mean of (k1+k2)/2 of the elements at the vertex. */
	public static double[] vertexMeanCurvatureValues(PgElementSet geom) {
		double[][] k = elementPrincipalCurvatureValues(geom);
		double[] mean = new double[geom.getNumVertices()];
		double[] area = new double[mean.length];
		for (int e=0; e<geom.getNumElements(); ++e) {
			double a = geom.getAreaOfElement(e);
			for (int v : geom.getElement(e).m_data) {
				mean[v] += a*(k[0][e]+k[1][e])/2;
				area[v] += a;
			}
		}
		for (int v=0; v<mean.length; ++v)
			if (area[v] > 0) mean[v] /= area[v];
		return mean;
	}

	/**
	 * The shape operator of each element as a 3x3 matrix of space: k1 d1 d1^T + k2 d2 d2^T with the
	 * principal curvatures k and directions d; it vanishes on the element normal.
	 */
	public static PdMatrix[] elementShapeOperators(PgElementSet geom) {
		PdVector[] k = PdVector.realloc(null, geom.getNumElements(), 2);
		PgVectorField[] dirs = PwShapeOperator.makeElementBasedPrincipalCurvatures(geom, k, false);
		PdMatrix[] ops = new PdMatrix[k.length];
		for (int e=0; e<k.length; ++e) {
			ops[e] = new PdMatrix(3);
			for (int c=0; c<2; ++c) {
				double[] d = dirs[c].getVector(e).m_data;
				for (int i=0; i<3; ++i)
					for (int j=0; j<3; ++j)
						ops[e].m_data[i][j] += k[e].m_data[c]*d[i]*d[j];
			}
		}
		return ops;
	}
}
