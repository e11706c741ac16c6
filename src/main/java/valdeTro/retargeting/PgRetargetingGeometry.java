package valdeTro.retargeting;

import valdeTro.util.PuCurvature;
import valdeTro.util.PuUtil;

import java.util.Arrays;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;

/**
 * Contains a triangle mesh plus additional data for mesh retargeting.
 * 
 */

public class PgRetargetingGeometry extends PgElementSet {
	/** Dimensions (lenghts) of the bounding box. */
	private PdVector m_dimensions;
	/** Gradients of the coordinate functions in the form of a vector field.
	 * 0=first coordinate, 1=second coordinate, ... */
	private PgVectorField[] m_coordinateGradients;
	/** Rows contain triangle gradients: [numElements][numCoordinates] */
	private PdMatrix[] m_stackedCoordinateGradients;
	/** Indices of the vertices/elements which are interpreted as important. */
	private int[] m_importantElements;
	/** A value (tpyically between 0 and 1) which indicates how important 
	 * the additional information is*/
	private double m_importance;
	/** mean curvatures of the faces of this mesh */
	private double[] m_meanCurvatures;
	/** larger principal curvatures of the faces of this mesh */
	private double[] m_lPcValues;
	/** smaller principal curvatures of the faces of this mesh */
	private double[] m_sPcValues;
	/** Array filled with 0s. Size = number of faces. */
	private double[] m_uniform0Values;
	/** Array filled with 0.5s. Size = number of faces. */
	private double[] m_uniform05Values;
	/** Custom measurement (e.g. elastic strain values).
	 *  Ranges between 0 (no change) and 1. */
	private double[] m_customMeasure;
	/** Additional user values. Size = number of faces. */
	private double[] m_userValues;
	/** 1st dimension: Number of elements. 2nd: Eigenvectors (always two) */
	private PdVector[][] m_pcDirections;
	/** 1st dimension: Eigenvalues 0 and 1. 2nd dimension: Number of elements. */
	private double[][] m_pcValues;
	/** shape operator defined by principal curvatures, one 3x3 matrix per face */
	private PdMatrix[] m_shapeOperators;
	/** for each element: Projection of 1/0/0 onto tangent plane. Same for 0/1/0
	 * and 0/0/1. */
	private PdVector[][] m_stdBasisProjectionDirs;
	/** The lengths of the projections corresponding to the projection directions.
	 * 1st dimension: coordinate, 2nd dimension: element  */
	private double[][] m_stdBasisProjectionLengths;
	/** see stdBasisProjectionDirs().
	 * 1st dimension: coordinate, 2nd dimension: element */
	private double[][] m_stdDirsShapeOpValues;
	/** Array of booleans indicating for each vertex whether it is fixed or not. */
	private boolean[] m_fixed;
	/** Target values for fixed vertices. Array size = number of coordinates.
	 * If m_fixed is null, m_fixedValues must be null, too.  */
	private PdVector[] m_fixedValues;
	/** weights for the triangles, or null for all being 1 */
	private PdVector m_weights;

	/**
	 * For subclasses init() is not called here, so it does not run before their own constructors
	 * have run.
	 */
	public PgRetargetingGeometry() {
		super();
		if (getClass() == PgRetargetingGeometry.class)
			init();
	}

	/**
	 * Initialize all the variables of this object with basic values.
	 */
	public void init() {
		// The cached values below are cleared only here, so they are not recomputed when the
		// vertices change later.
		super.init();
		m_importantElements = null;
		m_importance = 1.0;
		m_dimensions = null;
		m_coordinateGradients = null;
		m_stackedCoordinateGradients = null;
		m_meanCurvatures = null;
		m_lPcValues = null;
		m_sPcValues = null;
		m_uniform0Values = null;
		m_uniform05Values = null;
		m_customMeasure = null;
		m_userValues = null;
		m_pcDirections = null;
		m_pcValues = null;
		m_shapeOperators = null;
		m_stdBasisProjectionDirs = null;
		m_stdBasisProjectionLengths  = null;
		m_stdDirsShapeOpValues = null;
		m_fixed = null;
		m_fixedValues = null;
		m_weights = null;
	}

	// ------------------------------------------------------- "protected" methods

	/**
	 * Returns the dimensions of the bounding box.
	 * Computes the dimensions.
	 */
	protected PdVector dimensions() {
		// Lazily computed as max corner minus min corner of the ambient bounds, e.g. bounds
		// (0,0,0)..(2,1,4) give (2,1,4).
		if (m_dimensions == null) {
			PdVector[] ambientBounds = getAmbientBounds();
			m_dimensions = PdVector.subNew(ambientBounds[1], ambientBounds[0]);
		}
		return m_dimensions;
	}

	/**
	 * Computes and returns the stacked coordinate gradients.
	 * One matrix for each element: The i-th row contains the gradient of
	 * the i-th coordinate function on the element.
	 * @return stacked coordinate gradients (3x3 each)
	 */
	protected PdMatrix[] stackedCoordinateGradients() {
		// Needs vertices of dimension 3, because rows 0..2 are read from gradients[0..2].
		if (m_stackedCoordinateGradients == null) {
			PgVectorField[] gradients = coordinateGradients();
			// One 3x3 matrix per element; row i is the gradient of coordinate i on that element.
			m_stackedCoordinateGradients = new PdMatrix[m_numElements];
			for (int e=0; e<m_numElements; ++e) {
				m_stackedCoordinateGradients[e] = new PdMatrix(3);
				for (int i=0; i<3; ++i)
					m_stackedCoordinateGradients[e].setRow(i, gradients[i].getVector(e));
			}
		}
		return m_stackedCoordinateGradients;
	}

	/**
	 * Returns an array of 3 vector fields representing the gradient
	 * of the individual coordinate functions.
	 * Only for internal use - if you need to return this vector
	 * externally, create a clone first!
	 * First entry: derivative on x-axis etc.
	 */
	public PgVectorField[] coordinateGradients() {
		// Computed once from the vertex positions at the time of the first call.
		if (m_coordinateGradients == null)
			m_coordinateGradients = PnRetargeting.computeGradientFields(this, getVertices());
		return m_coordinateGradients;
	}

	/**
	 * Returns an array of 3 vector fields representing the gradient
	 * of the individual coordinate functions.
	 * First entry: derivative on x-axis etc.
	 */
	public PgVectorField[] getCoordinateGradients() {
		// Each field is cloned, so callers can change the result without altering the cached
		// gradients.
		PgVectorField[] gradients = new PgVectorField[3];
		for (int i=0; i<3; ++i)
			gradients[i] = (PgVectorField)coordinateGradients()[i].clone();
		return gradients;
	}

    /**
     * Sets the indices of vertices which are to be fixed during the retargeting.
     * If no fixed values are given they are taken from the existing coordinates.
     * @param vertices indices of the vertices which are to be fixed
     * @param positions target positions for the fixed vertices
     */
    public void setFixedVertices(PiVector vertices, PdVector[] positions) {
    	// Without positions, fixed vertices keep their current coordinates.
    	if ((vertices != null) && (positions == null)) {
    		positions = new PdVector[vertices.getSize()];
    		for (int i=0; i<vertices.getSize(); ++i)
    			positions[i] = getVertex(vertices.getEntry(i));
    	}
    	// Null vertices with null positions clears all fixed vertices.
    	setFixedTo(vertices, positions);
    }

    /**
     * Sets the indices of vertices which are to be fixed during the retargeting.
     * @param fixedVertices indices of the vertices which are to be fixed
     * @param positions target positions for the fixed vertices
     */
    private void setFixedTo(PiVector fixedVertices, PdVector[] positions) {
    	// Both null means "nothing fixed"; only one of them null, or no positions, is rejected.
    	if ((fixedVertices == null) && (positions == null)){
    		setFixed(null, null);
    		return;
    	} else if ((fixedVertices == null) || (positions == null) || (positions.length == 0)) {
    		throw new IllegalArgumentException();
    	}
    	// Indices and positions are matched pairwise, so their counts must agree.
    	if (fixedVertices.getSize() != positions.length) {
    		throw new IllegalArgumentException();
    	}
    	// Entries of fixedValues for vertices that are not fixed stay 0.
    	boolean[] fixed = new boolean[m_numVertices];
    	PdVector[] fixedValues = new PdVector[m_dim];
    	for (int d=0; d<m_dim; ++d)
    		fixedValues[d] = new PdVector(m_numVertices);
    	// Example: vertices {4,7} with positions p,q set fixed[4] and fixed[7] to true and
    	// fixedValues[d] at 4 and 7 to p[d] and q[d].
    	for (int i=0; i<fixedVertices.getSize(); ++i) {
    		fixed[fixedVertices.getEntry(i)] = true;
    		for (int d=0; d<m_dim; ++d)
    			fixedValues[d].setEntry(fixedVertices.getEntry(i), positions[i].getEntry(d));
    	}
    	setFixed(fixed, fixedValues);
    }

    /**
     * Sets the fixed vertices with an array of booleans.
     * Does not apply changes to subordinate geometries (if existent).
     * @param fixed the array of booleans
     * @param fixedValues 1st dimension: coordinate, 2nd dimension: vertex
     */
    public void setFixed(boolean[] fixed, PdVector[] fixedValues) {
    	// Only the first coordinate vector of fixedValues is checked against the vertex count.
    	if (((fixed != null) && (m_numVertices != fixed.length)) ||
			((fixedValues != null) && (m_numVertices != fixedValues[0].getSize()))) {
    		throw new IllegalArgumentException();
    	}
		// The arrays are stored as given, so later changes by the caller affect this geometry.
		m_fixed = fixed;
		m_fixedValues = fixedValues;
    }

    /**
     * Adds new fixed vertices.
     * @param vertices indices of vertices to be fixed.
     * @param positions positions of the vertices if they have been modified
     * (do not use them to set the fixed vertices initially).
     */
	public void addFixedVertices(PiVector vertices, PdVector[] positions) {
		// Without positions, the current vertex coordinates become the fixed values.
		if ((vertices != null) && (positions == null)) {
			positions = new PdVector[vertices.getSize()];
			for (int i=0; i<vertices.getSize(); ++i)
				positions[i] = getVertex(vertices.getEntry(i));
		}
		addToFixed(vertices, positions);
	}

	public PdVector getWeights() {
		return m_weights;
	}

	/**
	 * Set weights for some selected faces.
	 * @param faces indices of the specified faces
	 * @param weight value for the specified faces
	 */
	public void setWeights(PiVector faces, double weight) {
		// Faces not listed keep weight 1; e.g. 4 faces, faces {2}, weight 5 give (1,1,5,1).
		PdVector weights = new PdVector(m_numElements);
		weights.setConstant(1.0);
		for (int e=0; e<faces.getSize(); ++e)
			weights.setEntry(faces.getEntry(e), weight);
		setWeights(weights);
	}

	/**
	 * 
	 * Set weights for the faces.
	 * @param weights one value per face, or null for all being 1
	 */
	public void setWeights(PdVector weights) {
		// Null is accepted and means all weights are 1.
		if (weights != null) {
			if (m_numElements != weights.getSize()) {
				throw new IllegalArgumentException();
	    	}
	    }
    	m_weights = weights;
    }

	/**
     * Adds new fixed vertices.
     * @param fixedVertices indices of vertices to be fixed.
     * @param positions positions of the vertices if they have been modified
     * (do not use them to set the fixed vertices initially).
     */
    public void addToFixed(PiVector fixedVertices, PdVector[] positions) {
    	// Null or empty input is ignored instead of rejected.
    	if ((fixedVertices == null) || (positions == null) ||
    		(fixedVertices.getSize() == 0) || (positions.length == 0)) {
    		return;
    	}
    	// The coordinate count comes from the first position, not from the vertex dimension.
    	int numCoordinates = positions[0].getSize();
    	// Existing arrays are changed in place, so arrays obtained earlier through getFixed() and
    	// getFixedValues() also change.
    	boolean[] fixed = m_fixed;
    	PdVector[] fixedValues = m_fixedValues;
    	if (fixed == null) {
    		fixed = new boolean[m_numVertices];
    	}
    	if (fixedValues == null) {
    		fixedValues = new PdVector[numCoordinates];
    		for (int d=0; d<numCoordinates; ++d)
    			fixedValues[d] = new PdVector(m_numVertices);
    	}
    	// Vertices already fixed and not listed keep their previous target values.
    	for (int i=0; i<fixedVertices.getSize(); ++i) {
    		fixed[fixedVertices.getEntry(i)] = true;
    		for (int d=0; d<numCoordinates; ++d)
    			fixedValues[d].setEntry(fixedVertices.getEntry(i), positions[i].getEntry(d));
    	}
    	setFixed(fixed, fixedValues);
	}

    /**
     * Removes vertices from the list of fixed vertices.
     * These vertices will then be moved freely durin the retargeting.
     * @param vertices indices of the vertices which are to be moved freely.
     */
    public void removeFromFixed(PiVector vertices) {
    	// Changes the stored array in place; the target values of released vertices stay in
    	// fixedValues.
    	boolean[] fixed = m_fixed;
    	PdVector[] fixedValues = m_fixedValues;
    	// Nothing to release when no vertex is fixed; vertices is not read in that case.
    	if (fixed == null){
    		return;
    	}
		for (int i=0; i<vertices.getSize(); ++i)
			fixed[vertices.getEntry(i)] = false;
    	setFixed(fixed, fixedValues);
    }

    /**
     * Returns an array with a boolean value for each vertex.
     * If the value is true it is not to be moved during the retargeting.
     */
    public boolean[] getFixed() {
    	return m_fixed;
    }

    /**
     * Returns the target positions of the fixed vertices.
     * See the field m_fixedValues.
     */
    public PdVector[] getFixedValues() {
    	return m_fixedValues;
    }

    /**
     * Returns the indices of the fixed vertices as a vector.
     * @return indices of the fixed vertices
     */
    public PiVector getFixedVertices() {
    	// Returns an empty vector when nothing is fixed; indices come out in ascending order.
    	PiVector fixed = new PiVector();
    	if (m_fixed == null) {
    		return fixed;
    	}
    	for (int i=0; i<m_numVertices; ++i) {
    		if (m_fixed[i])
    			fixed.addEntry(i);
    	}
    	return fixed;
    }

    /**
     * Returns if there are any fixed vertices.
     */
    public boolean hasFixedVertices() {
    	if (m_fixed == null)
    		return false;
    	// An array with only false entries counts as no fixed vertices.
    	for (int i=0; i<m_fixed.length; ++i)
    		if (m_fixed[i])
    			return true;
    	return false;
    }

	/**
     * Returns the normalized mean curvature values as element values:
     * Each element gets the average of the three vertex values of its vertices.
     * @return the mean curvatures.
     */
    protected double[] meanCurvatures() {
		if (m_meanCurvatures == null) {
			// Vertex values are averaged onto elements before normalizing, so normalization works
			// on element values.
			m_meanCurvatures = PuCurvature.vertexMeanCurvatureValues(this);
			m_meanCurvatures = PuRetargeting.vertexToElementValues(m_meanCurvatures, this);
			PuUtil.normalize(m_meanCurvatures, true);
		}
    	return m_meanCurvatures;
    }

	/**
	 * Returns the normalized larger principal curvature values of the faces.
	 * @return the larger principal curvatures.
	 */
	protected double[] largerPrincipalCurvatureValues() {
		// This method, smallerPrincipalCurvatureValues() and pcValues() compute the same three
		// arrays; whichever runs first fills all of them.
		if (m_lPcValues == null) {
			m_pcValues = PuCurvature.elementPrincipalCurvatureValues(this);
			// Cloned before normalizing so that the larger and smaller values are separate arrays,
			// each normalized on its own.
			m_lPcValues = (double[])m_pcValues[0].clone();
			m_sPcValues = (double[])m_pcValues[1].clone();
			PuUtil.normalize(m_pcValues, true);
			PuUtil.normalize(m_lPcValues, true);
			PuUtil.normalize(m_sPcValues, true);
		}
		return m_lPcValues;
	}

	/**
	 * Returns the normalized smaller principal curvature values of the faces.
	 * @return the smaller principal curvatures.
	 */
	protected double[] smallerPrincipalCurvatureValues() {
		if (m_sPcValues == null) {
			m_pcValues = PuCurvature.elementPrincipalCurvatureValues(this);
			m_lPcValues = (double[])m_pcValues[0].clone();
			m_sPcValues = (double[])m_pcValues[1].clone();
			PuUtil.normalize(m_pcValues, true);
			PuUtil.normalize(m_lPcValues, true);
			PuUtil.normalize(m_sPcValues, true);
		}
		return m_sPcValues;
	}

	 /**
     * Returns an array of num-of-faces entries which is initialized with 0.
     * @return the constant 0 array
     */
	protected double[] uniform0Values() {
		if (m_uniform0Values == null)
			m_uniform0Values = new double[m_numElements];
		return m_uniform0Values;
	}

    /**
     * Returns an array of num-of-faces entries which is initialized with 0.5.
     * @return the constant 0.5 array
     */
    protected double[] uniform05Values() {
    	if (m_uniform05Values == null) {
    		m_uniform05Values = new double[m_numElements];
    		Arrays.fill(m_uniform05Values, 0.5);
    	}
    	return m_uniform05Values;
    }

    /**
     * Returns principal curvature directions of the faces.
     * For each face: Array with two directions (vectors).
     * @return principal curvature directions. [num of faces][2]
     * @see PuCurvature#elementPrincipalCurvatureDirections
     */
    protected PdVector[][] pcDirections() {
    	if (m_pcDirections == null) {
    		m_pcDirections = PuCurvature.elementPrincipalCurvatureDirections(this);
    	}
    	return m_pcDirections;
    }

    /**
     * Returns the normalized principal curvature values of the faces.
     * @see PuCurvature#elementPrincipalCurvatureValues
     */
    protected double[][] pcValues() {
    	if (m_pcValues == null) {
    		m_pcValues = PuCurvature.elementPrincipalCurvatureValues(this);
			m_lPcValues = (double[])m_pcValues[0].clone();
			m_sPcValues = (double[])m_pcValues[1].clone();
			PuUtil.normalize(m_pcValues, true);
			PuUtil.normalize(m_lPcValues, true);
			PuUtil.normalize(m_sPcValues, true);
    	}
    	return m_pcValues;
    }

    /**
     * Returns the shape operators of the elements.
     * This is a (2x3) matrix which maps a vector in tangent plane space
     * onto a vector with entries (n^T*v, -D(n)) where n is the normal on the
     * tangent plane, v a vector in the tangent plance and D is the
     * shape operator (2x2).
     * @return shape operators
     */
    protected PdMatrix[] shapeOperators() {
    	if (m_shapeOperators == null) {
    		m_shapeOperators = PuCurvature.elementShapeOperators(this);
    	}
    	return m_shapeOperators;
    }

    /**
     * For each element: Projections of 1/0/0 and 0/1/0 and 0/0/1.
     * @return the projections on the tangent planes
     * @see #stdBasisProjectionLengths()
     */
    protected PdVector[][] stdBasisProjectionDirs() {
    	if (m_stdBasisProjectionDirs == null) {
    		// Fills both directions and lengths; dimension 3 is assumed.
    		computeStdBasisProjectionDirs(m_numElements, 3);
    	}
    	return m_stdBasisProjectionDirs;
    }

    /**
     * The corresponding lengths of the projections which
     * are calculated in stdBasisProjectionDirs()
     */
    protected double[][] stdBasisProjectionLengths() {
    	if (m_stdBasisProjectionLengths == null) {
    		// Same computation as stdBasisProjectionDirs(); either accessor fills both caches.
    		computeStdBasisProjectionDirs(m_numElements, 3);
    	}
    	return m_stdBasisProjectionLengths;
    }
    
    /**
     * @see #stdBasisProjectionDirs()
     * @see #stdBasisProjectionLengths()
     */
    private void computeStdBasisProjectionDirs(int numElem, int dim) {
    	m_stdBasisProjectionDirs = PdVector.alloc(dim, numElem, dim);
    	m_stdBasisProjectionLengths = new double[dim][numElem];
    	PdVector direction = new PdVector(dim);
		// The direction vector is reused and reset to the i-th unit vector on each pass.
		for (int i=0; i<dim; ++i) {
			direction.setConstant(0.0);
			direction.setEntry(i, 1.0);
			PdVector[] dirArr = m_stdBasisProjectionDirs[i];
			for (int e=0; e<numElem; ++e) {
				// Example: with normal (0,0,1), (1,0,0) projects to (1,0,0) with length 1, while
				// (0,0,1) projects to zero length.
				PuVectorGeom.projectOntoPlane(dirArr[e], direction, getElementNormal(e));
				// The length must be stored before normalize() overwrites the vector.
				m_stdBasisProjectionLengths[i][e] = dirArr[e].length();
				dirArr[e].normalize();
			}
		}
    }

    /**
     * Returns projections of directions (1,0,0), (0,1,0) and (0,0,1) onto 
     * the tangent planes of the elements and applying the shape operator.
     * You can see this as second and third units.
     * [#coordinates][#elements]
     * This can also be seen as the absolute values of the diagonal entries 
     * of the shape operator if you would rotate the present basis
     * into another orthogonal system.  
     * @see #stdBasisProjectionDirs()
     * @see #shapeOperators()
     */
    protected double[][] stdDirsShapeOpValues() {
    	if (m_stdDirsShapeOpValues == null) {
    		m_stdDirsShapeOpValues = new double[3][m_numElements];
    		
    		PdVector[][] directions = this.stdBasisProjectionDirs();
    		PdMatrix[] shapeOps = this.shapeOperators();
    		for (int i=0; i<3; ++i) {
    			for (int e=0; e<m_numElements; ++e) {
    				// Cloned because leftMultMatrix changes the vector, which would corrupt the
    				// cached projection directions.
    				PdVector result = (PdVector)directions[i][e].clone();
    				result.leftMultMatrix(shapeOps[e]);
    				m_stdDirsShapeOpValues[i][e] = result.length();
    			}
    			// Normalized per coordinate over all elements, not per element.
    			PuUtil.normalize(m_stdDirsShapeOpValues[i], false);
    		}
    	}
    	return m_stdDirsShapeOpValues;
    }

    /**
     * @return user-defined custom measure or null if none was set
     */
    protected double[] getCustomMeasure() {
    	return m_customMeasure;
    }

    /**
     * Sets the custom measure for element colors. Ranges should be between 0 and 1.
     * @param measure
     */
    public void setCustomMeasure(double[] measure) {
    	// A null measure throws NullPointerException; the array is stored without copying.
    	if (measure.length != m_numElements)
    		throw new IllegalArgumentException();
    	m_customMeasure = measure;
    }

    /**
     * Adds more values because some face values in <code>this.setUserValues()</code>
     * might be unknown. Unknown values have to be negative.
     * @param values
     */
    public void addUserValues(double[] values) {
    	if (values.length != m_numElements)
    		throw new IllegalArgumentException();
    	// Negative values mean unknown and leave the existing entry as it is; e.g. existing (-1,
    	// 0.3) plus (0.5, -1) gives (0.5, 0.3).
    	double[] userValues = userValues();
    	for (int i=0; i<m_numElements; ++i) {
    		if (values[i] >= 0)
    			userValues[i] = values[i];
    	}
    }

    /**
     * 
     * @return additional user values to be loaded on a per-element base
     */
    protected double[] userValues() {
    	if (m_userValues == null) {
    		m_userValues = new double[m_numElements];
    		// Starts at -1 so that every face counts as unknown until a value is set.
    		Arrays.fill(m_userValues, -1.0);
    	}
    	return m_userValues;
    }

    /**
     * Sets additional user values to be loaded on a per-element base.
     * If some values are unkown they should be negative.
     * @param values
     */
    public void setUserValues(double[] values) {
    	if (values.length != m_numElements)
    		throw new IllegalArgumentException();
    	m_userValues = values;
    }

    /**
     * Returns the indices of the important elements.
     */
    protected int[] importantElements() {
    	// An empty array is returned instead of null when nothing was selected.
    	if (m_importantElements == null)
    		m_importantElements = new int[0];
    	return m_importantElements;
    }

    /**
     * Returns the indices of the important elements.
     */
    public PiVector getImportantElements() {
    	return new PiVector(importantElements());
    }

    /**
     * Sets the indices of the important elements (e.g. from user selection).
     * @param elements indices of the important elements
     */
    public void setImportantElements(int[] elements) {
    	if (elements == null)
    		throw new IllegalArgumentException();
    	m_importantElements = elements;
    }

    /**
     * Returns the importance of this mesh (typically between 0 and 1).
     */
    public double getImportance() {
    	return m_importance;
    }

    /**
     * Sets the importance of this mesh.
     */
    public void setImportance(double value) {
    	// Only negative values are rejected; there is no upper bound.
    	if (value < 0.0)
    			throw new IllegalArgumentException();
    	m_importance = value;
    }

}
