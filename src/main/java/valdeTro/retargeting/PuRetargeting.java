/*
 * Static helpers that average per-vertex data onto mesh elements, raise values in an array up to a
 * lower threshold, build per-element curvature frames and derive element weights near chosen
 * vertices. The methods share no state. Each reads the element index lists of the given
 * PgElementSet and indexes the supplied per-vertex arrays by the vertex numbers those lists hold.
 * The 2D threshold overload copies its entries into one flat array and delegates, so both
 * overloads follow the same threshold rule.
 */
package valdeTro.retargeting;

import valdeTro.util.PuCurvature;
import valdeTro.util.PuGeometry;

import java.util.Arrays;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

public class PuRetargeting {

	/**
	 * Each element gets the arithmetic mean of the values at its own vertices; for example, a
	 * triangle whose vertices carry 1, 2 and 6 gets 3. The array length must equal the vertex
	 * count, otherwise an IllegalArgumentException is thrown.
	 */
	public static double[] vertexToElementValues(double[] vertexValues, PgElementSet domain) {
		if (vertexValues.length != domain.getNumVertices()) {
			throw new IllegalArgumentException(
					"The number of supplied values at the vertices did not match number of vertices of the domain.");
		}
		int numElements = domain.getNumElements();
		PiVector[] element = domain.getElements();
		@SuppressWarnings("deprecation")
		PdVector elementValues = new PdVector(numElements);
		for (int e = 0; e < numElements; ++e) {
			int elemLen = element[e].getSize();
			for (int i = 0; i < elemLen; ++i) {
				// Sums accumulate in the freshly allocated vector, whose Java array starts at
				// zero, and are divided by the vertex count afterwards.
				elementValues.m_data[e] += vertexValues[element[e].getEntry(i)];
			}
			elementValues.m_data[e] /= elemLen;
		}
		return elementValues.m_data;
	}

	/**
	 * Unlike the scalar version, this sums the vertex vectors rather than averaging them. Three
	 * unit vectors along x on a triangle give length 3 unless normalize is set. With
	 * directionsOnly, the caller's vectors are normalized in place before summing, so the input
	 * array is changed.
	 */
	public static PdVector[] vertexToElementVectors(PdVector[] vertexVectors, PgElementSet domain,
			boolean directionsOnly, boolean normalize) {
		if (vertexVectors.length != domain.getNumVertices()) {
			throw new IllegalArgumentException("Missmatch of number of supplied vectors.");
		}
		if (directionsOnly) {
			for (int i = 0; i < vertexVectors.length; ++i) {
				vertexVectors[i].normalize();
			}
		}
		int numElements = domain.getNumElements();
		PiVector[] element = domain.getElements();
		int dim = domain.getDimOfVertices();
		PdVector[] elementVectors = PdVector.realloc(null, numElements, dim);
		for (int e = 0; e < numElements; ++e) {
			int elemLen = element[e].getSize();
			for (int i = 0; i < elemLen; ++i) {
				elementVectors[e].add(vertexVectors[element[e].getEntry(i)]);
			}
			if (normalize) {
				elementVectors[e].normalize();
			}
		}
		return elementVectors;
	}

	/**
	 * Averages the vertex matrices of each element by summing and then scaling by 1/elemLen. The
	 * matrix size is taken from the first operator, so every operator must have that size and an
	 * empty array throws.
	 */
	public static PdMatrix[] vertexToElementOperators(PdMatrix[] vertexOperators, PgElementSet domain) {
		int numElements = domain.getNumElements();
		PiVector[] element = domain.getElements();
		int dim = vertexOperators[0].getSize();
		PdMatrix[] elementOperators = new PdMatrix[numElements];
		for (int e = 0; e < numElements; ++e) {
			elementOperators[e] = new PdMatrix(dim);
			int elemLen = element[e].getSize();
			for (int i = 0; i < elemLen; ++i) {
				elementOperators[e].add(vertexOperators[element[e].getEntry(i)]);
			}
			elementOperators[e].multScalar(1.0 / elemLen);
		}
		return elementOperators;
	}

	/**
	 * The threshold must lie in [0, 0.5]. If absThreshold is false, it is read as a fraction and
	 * replaced by the sorted value at index floor((n-1)*threshold). For example, 11 values with
	 * 0.2 pick index 2, the third smallest. An empty array throws in that mode. Values below the
	 * threshold are raised to it. With lowerToZero set, each value maps by (v - t)/(1 - t), so
	 * t=0.2 and v=0.6 give 0.5.
	 */
	public static void cutAtLowerThreshold(double[] values, double threshold, boolean absThreshold, boolean lowerToZero) {
		if (threshold < 0 || threshold > 0.5) {
			throw new IllegalArgumentException();
		}
		if (!absThreshold) {
			double[] sorted = Arrays.copyOf(values, values.length);
			Arrays.sort(sorted);
			threshold = sorted[(int) ((sorted.length - 1) * threshold)];
		}

		for (int i = 0; i < values.length; ++i) {
			if (values[i] < threshold) {
				values[i] = threshold;
			}
		}
		if (lowerToZero) {
			double intervalLength = 1.0 - threshold;
			for (int k = 0; k < values.length; ++k) {
				values[k] = (values[k] - threshold) / intervalLength;
			}
		}
	}

	/**
	 * Rows must all have the length of row 0, and an empty outer array throws. Because the entries
	 * are flattened first, a relative threshold is a fraction of all entries together, not of each
	 * row. The results are copied back into the caller's rows.
	 */
	public static void cutAtLowerThreshold(double[][] values, double threshold, boolean absThreshold,
			boolean moveToZero) {
		int m = values.length;
		int n = values[0].length;
		double[] vals = new double[m * n];
		for (int i = 0; i < m; ++i) {
			for (int j = 0; j < n; ++j) {
				vals[i * n + j] = values[i][j];
			}
		}
		cutAtLowerThreshold(vals, threshold, absThreshold, moveToZero);
		for (int i = 0; i < m; ++i) {
			for (int j = 0; j < n; ++j) {
				values[i][j] = vals[i * n + j];
			}
		}
	}

	/**
	 * Returns three fields bound to the geometry. Indices 0 and 1 hold the two principal curvature
	 * directions per element, and index 2 holds the element normals.
	 */
	public static PgVectorField[] computeLocalFrames(PgElementSet geometry) {
		PgVectorField[] localFrames = new PgVectorField[3];
		for (int i = 0; i < localFrames.length; ++i) {
			localFrames[i] = new PgVectorField(3, 1);
			localFrames[i].setName("PC-Frame[" + i + "]");
			localFrames[i].setGeometry(geometry);
		}

		PdVector[][] pcDirs = PuCurvature.elementPrincipalCurvatureDirections(geometry);
		PdVector[] normals = geometry.getElementNormals();

		localFrames[0].setVectors(pcDirs[0]);
		localFrames[1].setVectors(pcDirs[1]);
		localFrames[2].setVectors(normals);

		return localFrames;
	}

	/**
	 * Every element starts at weight 1. Around each listed vertex, an element at distance d gets 1
	 * + (1 - d/radius)*weight. Taking the maximum means that overlapping neighbourhoods do not add
	 * up, and a negative weight can never lower an element below 1. For example, with weight 4,
	 * radius 2 and d 0.5, the element gets 1 + 0.75*4 = 4.
	 */
	public static PdVector computeWeightsFromVertices(PgElementSet geometry, PiVector vertices, double weight,
			double radius) {
		PdVector weights = new PdVector(geometry.getNumElements());
		weights.setConstant(1.0);
		for (int v = 0; v < vertices.getSize(); ++v) {
			int vertex = vertices.getEntry(v);
			PdVector distances = new PdVector();
			PiVector elements = PuGeometry.getElementsAroundVertex(geometry, vertex, radius, null, distances);
			for (int e = 0; e < elements.getSize(); ++e) {
				int element = elements.getEntry(e);
				double normedDistance = distances.getEntry(e) / radius;
				double elementWeight = (1 - normedDistance) * weight;
				weights.m_data[element] = Math.max(weights.m_data[element], 1.0 + elementWeight);
			}
		}

		return weights;
	}
}
