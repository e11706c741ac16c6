package valdeTro.util;

import java.awt.Color;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PuReflect;

public class PuUtil {
	/**
	 * Duplicates collapse to one entry. The result follows HashSet iteration order, not input
	 * order, and an empty input gives an empty array.
	 */
	public static int[] uniqueValuesOf(int[] array) {
		HashSet set = new HashSet(array.length);
		for(int i=0; i<array.length; ++i) {
			set.add(array[i]);
		}
		int[] uniqueArray = new int[set.size()];
		int i = 0;
		for(Iterator it = set.iterator(); it.hasNext(); ) {
			Integer value = (Integer)it.next();
			uniqueArray[i++] = value;
		}
		return uniqueArray;
	}
	
	/**
	 * Transforms the specified vector (array of doubles), so that the entry
	 * with the largest absolute value becomes 1 or -1
	 * (if absoluteValues is set to true, all entries are replaced by their absolute values):
	 */
	public static void normalize(double[] values, boolean absoluteValues) {
		double[][] val = new double[1][];
		val[0] = values;
		normalize(val, absoluteValues);
	}
	
	/**
	 * Transforms the specified vector (array of doubles), so that the entry
	 * with the largest absolute value becomes 1 or -1
	 * (if absoluteValues is set to true, all entries are replaced by their absolute values):
	 */
	public static void normalize(double[][] values, boolean absoluteValues) {
		double max = maxAbs(values);
		// An all-zero or empty input is left unchanged, which also avoids dividing by zero.
		// Example: {2, -4} becomes {0.5, -1}, or {0.5, 1} with absoluteValues.
		if(max==0) return;
		if(absoluteValues) {
			for(int i=0; i<values.length; ++i) {
				for(int j=0; j<values[i].length; ++j) {
					values[i][j] = Math.abs(values[i][j])/max;
				}
			}
		} else {
			for(int i=0; i<values.length; ++i) {
				for(int j=0; j<values[i].length; ++j) {
					values[i][j]/= max;
				}
			}
		}
	}

	/*
	 * Returns the entry with the largest absolute value
	 */
	public static double maxAbs(double[][] values) {
		// Returns 0 for an empty input. NaN entries never win the comparison, so they are skipped.
		double max = 0;
		double val;
		for(int i=0; i<values.length; ++i) {
			for(int j=0; j<values[i].length; ++j) {
				val = Math.abs(values[i][j]);
				max = val>max?val:max;
			}
		}
		return max;
	}

	
	/**
	 * Produces an array of colors from an array of normed (values to [0,1]) values.
	 * 0 is green, 1 is red, values in between are blended.
	 * @param greyscale If true, produces only a greyscale (0 white, 1 black).
	 */
	public static Color[] colorsFromNormedValues(double[] values, boolean greyscale) {
		// AWT Color throws IllegalArgumentException for components outside [0,1], so values must
		// already be normed. Example: 0.25 gives (0.25, 0.75, 0).
		Color[] colors = new Color[values.length];
		for(int i=0; i<values.length; ++i) {
			float val = (float)values[i];			
			if(greyscale) {
				colors[i] = new Color(1-val, 1-val, 1-val);
			} else {
				colors[i] = new Color(val, 1-val, 0f);
			}			
		}
		return colors;
	}
	
	/**
	 * Produces an array of colors from an array of values.
	 * The values must be >= 0.
	 * Values from 0 to 1 go from blue to green, values above 1 go from green
	 * to red, reaching red at upperBound.
	 * @param values Values >= 0
	 * @param upperBound The value that is shown as red.
	 */
	public static Color[] colorsFromPosValues(double[] values, double upperBound) {
		float max  = (float)upperBound;
		Color[] colors = new Color[values.length];
		for(int i=0; i<values.length; ++i) {
			// A negative value throws partway through the loop, and no array is returned.
			if(values[i]<0) throw new IllegalArgumentException("Values must be >= 0");
			
			float val = (float)values[i];
			// Example with upperBound 3: the value 0.5 gives (0, 0.5, 0.5), and the value 2 gives
			// val = 0.5, so (0.5, 0.5, 0).
			if(values[i]<=1) {
				colors[i] = new Color(0f, val, 1-val);
			} else {
				// upperBound must be above 1. Values above upperBound make val exceed 1, and Color
				// then throws.
				val = (val-1) / (max-1);
				colors[i] = new Color(val, 1-val, 0f);
			}			
		}
		return colors;
	}
	
	/**
	 * Adjusts the values 'values' (clamping them to intervalls):
	 * values below lowerBound (as a percentual position in the sorted set) are clamped up to the lowest value corresponding to lowerBound
	 * values above upperBound become the value corresponding to upperBound.
	 *   
	 * @param values The values to adjust
	 * @param lowerBound A percentual value between 0 and 0.4
	 * @param upperBound A percentual value between 0.6 and 1      
	 */
	public static void adjustOutliers(double[] values, double lowerBound, double upperBound) {
		if(lowerBound<0 || lowerBound>0.4) throw new IllegalArgumentException();
		if(upperBound<0.6 || upperBound>1) throw new IllegalArgumentException();
		// A sorted copy keeps the caller's order intact while the percentile entries are looked
		// up.
		double[] sorted = Arrays.copyOf(values, values.length);
		java.util.Arrays.sort(sorted);
		
		// Percentiles become indices by truncation. Example: with 11 values and bounds 0.1 and
		// 0.9, the indices are 1 and 9. An empty array throws here.
		double lowestValue  = sorted[(int)((sorted.length-1) * lowerBound)];
		double highestValue = sorted[(int)((sorted.length-1) * upperBound)];
		
		for(int i=0; i<values.length; ++i) {
			if( values[i]<lowestValue)  values[i] = lowestValue;
			if( values[i]>highestValue) values[i] = highestValue;			
		}
	}
	
	/**
	 * Adjusts the values 'values' (clamping them to intervalls):
	 * values below lowerBound (as a percentual position in the sorted set) are clamped up to the lowest value corresponding to lowerBound
	 * values above upperBound become the value corresponding to upperBound.
	 *   
	 * @param values The values to adjust
	 * @param lowerBound A percentual value between 0 and 0.4
	 * @param upperBound A percentual value between 0.6 and 1      
	 */
	public static void adjustOutliers(double[][] values, double lowerBound, double upperBound) {
		int m = values.length;
		// Every row is taken to have the first row's length n.
		int n = values[0].length;
		double[] vals = new double[m * n];
		// Copy values into ane array;
		for(int i=0;i<m; ++i) {
			for(int j=0; j<n; ++j)
				vals[i*n+j] = values[i][j];
		}
		adjustOutliers(vals, lowerBound, upperBound);
		// Write back adjusted values.
		for(int i=0; i<m; ++i) {
			for(int j=0; j<n; ++j) {
				values[i][j]=vals[i*n+j];
			}
		}
	}	
	
	/**
	 * Makes a matrix that transforms vectors in representation wrt 'sourceBasis' into 
	 * vectors in representation wrt 'targetBasis'.
	 * 
	 * The source and target basis hold the vectors wrt to standard representation 
	 * (canonical coordinate system).
	 */
	public static PdMatrix makeBasisChangeMatrix(PdVector[] sourceBasis, PdVector[] targetBasis) {
		if(sourceBasis.length==0 || sourceBasis.length!=targetBasis.length || sourceBasis[0].getSize()!=targetBasis[0].getSize() ) 
			throw new IllegalArgumentException();

		// Make matrix T whose columns are the target basis vectors
		// and invert it:
		PdMatrix B = new PdMatrix(sourceBasis.length);
		PdMatrix T = new PdMatrix(targetBasis.length);
		for(int j=0; j<targetBasis.length; ++j) {
			T.setColumn(j, targetBasis[j]);
		}
		T.invert();
		
		// multiply by T from left:
		for(int i=0; i<sourceBasis.length; ++i) {
			// Column i of B is source vector i expressed in target coordinates.
			B.setColumn(i, T.leftMultMatrix(null, sourceBasis[i]));
		}
		return B;
	}

	/**
	 * Makes two basis change matrices first from standard basis to basis represented by
	 * the localBasis array and second visa versa.
	 * Returns array with two matrices:
	 * index 0: T_std_local
	 * index 1: T_local_std
	 * 
	 */
	public static PdMatrix[] localBasisChangeMatrices(PdVector[] localBasis) {
			PdMatrix T_local_std = new PdMatrix(localBasis.length);
			for(int i=0; i<localBasis.length; ++i) {
				// Columns are the local vectors, so this maps local coordinates to standard ones.
				// Its inverse maps standard coordinates to local ones.
				T_local_std.setColumn(i, localBasis[i]);
			}
			PdMatrix T_std_local = new PdMatrix(localBasis.length);
			T_std_local.invert(T_local_std);
		PdMatrix[] matrices = new PdMatrix[2];
		matrices[0] = T_std_local;
		matrices[1] = T_local_std; 
		return matrices;
	}

	public static PdVector getCenter(PdVector[] points) {
		double numPoints = points.length;
		// Cloning keeps points[0] unchanged. An empty array throws here.
		PdVector center = (PdVector)points[0].clone();
		for(int i=1; i<numPoints; ++i) {
			center.add(points[i]);
		}
		center.multScalar(1.0/numPoints);
		return center;
	}
	
	public static void translate(PdVector[] points, PdVector direction) {
		double numPoints = points.length;
		for(int i=0; i<numPoints; ++i) {
			// The points are moved in place.
			points[i].add(direction);
		}
	}
	
	/*
	 * Returns two orthogonal vectors to v1. created by cross-product
	 * with the vector of the canonical base which has the smallest absolute scalar-product with v1.
	 * 
	 * Returns not necessarily normed vectors.
	 */
	public static PdVector[] perpendiculars(PdVector v1) {
		int dim = v1.getSize();

		// Find canonical basis vector which has smallest absolute scalar product with v1:
		PdVector smallestSPVector = new PdVector(dim);	// smallest absolute scalar product vector.
		smallestSPVector.setEntry(0, 1);
		double smallestSPValue = v1.dot(smallestSPVector);
		for(int i=1; i<dim; ++i) {
			PdVector h = new PdVector(dim);
			h.setEntry(i,1);
			double s = v1.dot(h);
			if(Math.abs(s)<Math.abs(smallestSPValue)) {
				smallestSPVector  = h;
				smallestSPValue = s;
			}
		}
		
		PdVector v2 = PdVector.crossNew(v1, smallestSPVector);
		// v3 = v1 x v2 is orthogonal to both v1 and v2.
		PdVector v3 = PdVector.crossNew(v1, v2);
		return new PdVector[] { v2, v3};			
	}
	
	/**
	 * Makes an orthonormalbasis based on the vector.
	 * 
	 * Note: Currently works only in R3.
	 *  
	 */
	public static PdVector[] makeOrthonormalBasisR3(PdVector vector) {
		if(vector.getSize()!=3) throw new IllegalArgumentException();
		
		PdVector[] basis = new PdVector[3];
		// Cloning keeps the caller's vector unnormalized.
		basis[0] = (PdVector)vector.clone();
		basis[0].normalize();
		
		basis[1] = PdVector.normalToVectorNew(basis[0]);
		// The cross product of the first two vectors completes a right-handed triple.
		basis[2] = PdVector.crossNew(basis[0], basis[1]);
		
		return basis;
	}
	
	public static PdVector[] euclideanBasis(int dim) {
		PdVector[] euclideanBasis = new PdVector[dim];
		for(int d=0; d<dim; ++d) {
			euclideanBasis[d] = new PdVector(dim);
			euclideanBasis[d].setEntry(d, 1);
		}
		return euclideanBasis;
	}
	
	public static PdMatrix scaleInDirectionMatrix(PdVector direction, double factor) {
		switch(direction.getSize()) {
		case 2:
			return scaleInDirectionMatrixR2(direction, factor);
		case 3:
			return scaleInDirectionMatrixR3(direction, factor);
		default:
			throw new IllegalArgumentException();
		}
		
	}
	
	/**
	 * The trick here is to find the basechange-matrix from canoncial basis
	 * to the basis with direction/a nice vectorfield of its nornal  
	 */
	protected static PdMatrix scaleInDirectionMatrixR3(PdVector direction, double factor) {
		PdMatrix transform = new PdMatrix(3);
		// Cloning keeps the caller's direction unnormalized.
		direction = (PdVector)direction.clone();
		direction.normalize();		
		PdVector[] basis = makeOrthonormalBasisR3(direction);			
		// Find basechange matrix to make direction a "basisvector"
		PdMatrix rotateBack = new PdMatrix(3);
		for(int i=0; i<3; ++i) {
			rotateBack.setColumn(i, basis[i]);
		}
		PdMatrix rotateToX = new PdMatrix(3);
		rotateToX.invert(rotateBack); 
		// assert: transform in SO(3), ie we won't mirror things.
		
		// Set rotated x-direction:
		transform.setDiagonal(new PdVector(factor, 1, 1));
		
		// rotate back to standard basis:
		transform.rightMult(rotateToX);
		transform.leftMult(rotateBack);
		
		return transform;
	}

	protected static PdMatrix scaleInDirectionMatrixR2(PdVector direction, double factor) {
		PdMatrix transform = new PdMatrix(2);
		direction = (PdVector)direction.clone();
		direction.normalize();
		PdVector[] basis = new PdVector[2];
		basis[0] = direction;
		basis[1] = PdVector.normalToVectorNew(direction);
		
		// Find basechange matrix to make direction a "base vector"
		PdMatrix rotateBack = new PdMatrix(2);
		for(int i=0; i<2; ++i) {
			rotateBack.setColumn(i, basis[i]);
		}
		PdMatrix rotateToX = new PdMatrix(2);
		rotateToX.invert(rotateBack);
		
		// Set rotated x-direction:
		transform.setDiagonal(new PdVector(factor, 1));
		
		// rotate back to standard basis:
		transform.rightMult(rotateToX);
		transform.leftMult(rotateBack);
		
		return transform;
	}

	/**
	 *  Makes a transformation that is euclidean and rotates source into target, i.e.
	 *  its norm is 1. 
	 *  
	 */
	public static PdMatrix rotateVectorIntoVectorMatrix(PdVector source, PdVector target) {
		// Always 3x3. Zero-length input makes the acos argument NaN.
		PdMatrix rotation = new PdMatrix(3);
		double angle = Math.acos( PdVector.dot(source, target)/(source.length()*target.length()));
		
		PdVector axis = PdVector.crossNew(source, target);
		
		// source and target are parallel: use the identity, or a half-turn if they point opposite ways.
		if(axis.length()==0) {
			if(PdVector.dot(source, target)<0) {
				PuReflect.makeRotation(rotation, perpendiculars(source)[0], Math.PI);
			} else {
				rotation.setDiagonal(1);
			}
		} else {	
			// Make a rotation around 'axis'
			PuReflect.makeRotation(rotation, axis, angle);
		}
		return rotation;
	}
	
	/**
	 * Computes a weighted interpolation between the vectors 'one' and 'two'. 
	 * 
	 * For weightOfOne = 1, one will be returned, if weightOfOne = 0, two is returned, otherwise 
	 * the value of:
	 * weightOfOne * one + (1-weightOfOne) * two 
	 * 
	 * If weightOfOne not in [0,1], then an IllegalArgumentException is thrown.
	 *  
	 */
	public static PdVector interpolate(PdVector one, PdVector two, double weightOfOne) {
		if(weightOfOne<0 || weightOfOne>1) throw new IllegalArgumentException();
		if(one.getSize()!=two.getSize()) {
			throw new IllegalArgumentException();
		}
		// Clones keep both inputs unchanged. Example: weight 0.25 gives 0.25*one + 0.75*two.
		one = (PdVector)one.clone();
		one.multScalar(weightOfOne);
		two = (PdVector)two.clone();
		two.multScalar(1-weightOfOne);
		one.add(two);
		return one;
	}
	
	
	/**
	 *  Computes the centroid of the specified vectors.
	 * 
	 *  Throws an IllegalArgumentException if 'vectors' consists of zero 
	 *  elements or is null.
	 */
	public static PdVector meanOf(PdVector[] vectors) {
		if(vectors==null || vectors.length==0) {
			throw new IllegalArgumentException();
		}
		int numVectors = vectors.length;
		PdVector mean = (PdVector)vectors[0].clone();
		for(int i=1; i<numVectors; ++i) {
			mean.add(vectors[i]);
		}
		mean.multScalar(1.0/numVectors);
		return mean;
	}

	/**
	 * Computes a weighted average of the specified vectors weighted with
	 * the weights.
	 * Throws an IllegalArgumentException if vectors == 0 elements, weights is null,
	 * or vectors.length!=weights.length
	 * 
	 * If the weights sum to zero, then all entries of the returned vector will be NaN or Infinity.
	 */
	public static PdVector weightedMeanOf(PdVector[] vectors, double[] weights) {
		// Test input:
		if(vectors==null || vectors.length==0) {
			throw new IllegalArgumentException();
		}
		if(weights==null || vectors.length!=weights.length) {
			throw new IllegalArgumentException();
		}
		
		int numVectors = vectors.length;
		// Example: weights {1, 3} for a and b give (a + 3b)/4.
		PdVector mean = (PdVector)vectors[0].clone();
		mean.multScalar(weights[0]);
		double sumWeights=weights[0]; 
		for(int i=1; i<numVectors; ++i) {
			mean.add(weights[i], vectors[i]);
			sumWeights += weights[i];
		}
		mean.multScalar(1.0/sumWeights);
		return mean;
	}
	
	/**
	 * Turns a linear mapping, given by the n x n matrix 'linearTransform',
	 * and a translation vector (also dimension n), into into a homogenous transformation matrix
	 * (n+1 x n+1 square).
	 *  
	 */
	public static PdMatrix makeHomogeneousTransform(PdVector translation, PdMatrix linearTransform) {
		int dim = translation.getSize();
		if(linearTransform.getNumRows()!=dim || linearTransform.getNumCols()!=dim) {
			throw new IllegalArgumentException();
		}
		
		PdMatrix transform = (PdMatrix)linearTransform.clone();
		transform.setSize(dim+1);
		// Translation fills the last column, and the bottom-right entry is 1. Example: dim 3 gives
		// a 4x4 matrix that maps (x,1) to (Lx + t, 1).
		for(int i=0; i<dim; ++i) {
			transform.setEntry(i, dim, translation.getEntry(i));
		}
		transform.setEntry(dim, dim, 1);
		return transform;	
	}
}
