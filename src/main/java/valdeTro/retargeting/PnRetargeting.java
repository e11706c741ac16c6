package valdeTro.retargeting;

import dev.numeric.PnTaucsSolver;
import dev.numeric.PuSparseMatrix;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.object.PsDebug;
import jv.vecmath.PdVector;

import jvx.numeric.PnConjugateGradientMatrix;
import jvx.numeric.PnPreconditionerJacobi;
import jvx.numeric.PnSparseMatrix;
import jvx.numeric.PnStiffMatrix;

/**
 * Contains algorithms for retargeting meshes.
 * 
 */
public class PnRetargeting {

	/** for debugging purposes */
	private static final boolean PRINT_SOLVING_TIME = false;
	/** flag for solver constant */
	private static final int SOLVER_JV_CONJUGATE_CG = 0;
	/** flag for solver constant */
	private static final int SOLVER_TAUCS = 1;

	/** Sets which solver type to be used:
	 * <code>SOLVER_JV_CONJUGATE_CG</code>, <code>SOLVER_TAUCS</code>.
	 */
	private int m_solverType = SOLVER_TAUCS;

	private PgRetargetingGeometry m_geom;
	/** Stiffness matrix using the triangle weights.
	 * This matrix represents the system for all coordinates. */
	private PnSparseMatrix m_matrix;
	/** Reduced stiffness matrix which only applies to the non-fixed
	 * vertices of the input mesh. This matrix represents the system
	 * for all coordinates. */
	private PnSparseMatrix m_reducedMatrix;
	private PnPreconditionerJacobi m_preconditioner;
	/** handle for TAUCS solver */
	private long m_cholFact;

	/** boolean value for each vertex whether it is fixed or not */
	private boolean[] m_fixed;
	/** desired positions for all vertices */
	private PdVector[] m_fixedValues;
	/** weights for the triangles, or null for all being 1 */
	private PdVector m_weights;



	public PnRetargeting() {
		// Falls back to conjugate gradients when the TAUCS library cannot be loaded.
		if (m_solverType == SOLVER_TAUCS) {
			if (!PnTaucsSolver.isAvailable()) {
				PsDebug.warning("TAUCS solver selected, but library not found.");
				m_solverType = SOLVER_JV_CONJUGATE_CG;
			}
		}
	}

	/**
	 * Set the input mesh and reset everything.
	 * @param geom
	 */
	public void setGeometry(PgRetargetingGeometry geom) {
		m_geom = geom;
		// Only references are taken here; a geometry that gets new fixed arrays or weights must be
		// set again.
		m_fixed = geom.getFixed();
		m_fixedValues = geom.getFixedValues();
		m_weights = geom.getWeights();
		// Dropping the matrices and the factorization makes the next retarget() rebuild them for
		// this geometry.
		m_matrix = null;
		m_reducedMatrix = null;
		m_preconditioner = null;
		PnTaucsSolver.freeFactorization(m_cholFact);
		m_cholFact = 0;
	}

	public void computeAndFactorizeStiffnessMatrix() {
		// compute matrix and factorize
		m_matrix = PnStiffMatrix.computeStiffnessMatrix(m_geom, true, m_weights);
		m_matrix.compress();
		// Constant functions lie in the kernel of the stiffness matrix; this small diagonal term
		// makes the system solvable when no vertex is fixed.
		m_matrix.addDiagonal(1.e-6);
		// get reduced matrix and prepare solver
		if (m_fixed != null) {
			m_reducedMatrix = new PnSparseMatrix();
			// Rows and columns of fixed vertices are removed; m_matrix is still kept because the
			// right-hand side reduction needs it.
			PuSparseMatrix.getReducedSystemMatrix(m_matrix, m_reducedMatrix, m_fixed, null);
		} else {
			m_reducedMatrix = m_matrix;
		}
		// factorize matrix
		switch (m_solverType) {
			case SOLVER_JV_CONJUGATE_CG:
				m_preconditioner = new PnPreconditionerJacobi(m_reducedMatrix);
				break;
			case SOLVER_TAUCS:
				// The factorization is done once and reused for every coordinate solved later.
				m_cholFact = PnTaucsSolver.getCholeksyFactorization(m_reducedMatrix, true, true);
				break;
			default:
				break;
		}
	}

	/**
	 * Retargets the input mesh by computing new coordinates which comply
	 * with the input coordinate gradient field(s) in the least squares sense.
	 * Also takes care about the fixed vertices (if there are any).
	 * The input gradients might be modified to comply with the given
	 * constraints.
	 * @param grad the desired gradient fields
	 * @return the new coordinates
	 */
	public PdVector[] retarget(PgVectorField[] grad) {
		long startTime = 0;
		if (PRINT_SOLVING_TIME) {
			startTime = System.currentTimeMillis();
		}

		// Built lazily only when no matrix exists yet; changes to fixed vertices after that are
		// not picked up until setGeometry() runs again.
		if (m_matrix == null) {
			computeAndFactorizeStiffnessMatrix();
		}


		// number of new positions: number of old positions (=vertices of input mesh)
		int nov = m_geom.getNumVertices();
		// 3D or 2D?
		int dim = grad.length;
		// One vector of size dim per vertex, filled coordinate by coordinate below.
		PdVector[] coordinates = PdVector.realloc(null, nov, dim);
		// solve separately for all coordinates
		for (int i=0; i<dim; ++i) {
			// When fixed vertices exist, m_fixedValues needs an entry for each coordinate of grad.
			PdVector fixedValues = (m_fixedValues != null) ? m_fixedValues[i] : null;
			PdVector coord = solve(grad[i], fixedValues, true, false);
			grad[i].update(grad[i]);
			for (int v=0; v<nov; ++v)
				coordinates[v].m_data[i] = coord.m_data[v];
		}

		if (PRINT_SOLVING_TIME)
			PsDebug.message("solving time: "+(System.currentTimeMillis()-startTime)/1000.0+" secs");

		return coordinates;
	}

	private PdVector solve(PgVectorField field,
						   PdVector fixedValues,
						   boolean conforming,
						   boolean rotateGradient) {
		PdVector rightVector = PnStiffMatrix.computeRightVector(m_geom, field, conforming, rotateGradient, m_weights);
		if (rightVector == null)
			return null;
		if (m_fixed != null) {
    		PdVector reducedRV = new PdVector();
    		// Moves the contribution of fixed vertices to the right-hand side, which is why the
    		// full matrix is passed here.
    		PuSparseMatrix.getReducedSystemRV(m_matrix, fixedValues, rightVector, reducedRV, m_fixed, null);
    		rightVector = reducedRV;
		}
		// Sized by the reduced system, so it holds only the non-fixed vertices.
		PdVector coordinates = new PdVector(m_reducedMatrix.getNumCols());
		switch (m_solverType) {
			case SOLVER_JV_CONJUGATE_CG:
				PnConjugateGradientMatrix solver = new PnConjugateGradientMatrix();
				solver.setPreconditioner(m_preconditioner);
				solver.solve(m_reducedMatrix, coordinates, rightVector);
				break;
			case SOLVER_TAUCS:
				PnTaucsSolver.solveUseFactorization(m_cholFact, coordinates.m_data, rightVector.m_data);
				break;
			default:
				break;
		}
		if (m_fixed != null) {
    		// calculate full solution vector from reduced solution vector
    		PdVector enlargedCoords = new PdVector();
    		// Reinserts the fixed target values so the result has one entry per vertex.
    		PuSparseMatrix.enlargeReducedSolutionVector(fixedValues, m_fixed, coordinates, enlargedCoords);
    		coordinates = enlargedCoords;
		}
		return coordinates;
	}


	/**
	 * Solve for one single fixed vector field.
	 * 
	 * @param domain
	 *            the mesh to be retargeted and colored afterwards
	 * @param stiffnessMatrix
	 *            its corresponding stiffness matrix
	 * @param gradientField
	 *            the target vector field
	 * @param weights
	 *            weights for the faces
	 * @param fixed
	 *            boolean array to mark fixed vertices , or null for no fixed vertices
	 * @param fixedValues
	 *            desired target positions for all mesh vertices
	 * @param conforming
	 *            true: conforming, false: nonconforming
	 * @param rotateGradient
	 *            passed on to the computation of the right-hand side
	 * @return resulting coordinate values or null if the right-hand side
	 *         could not be computed
	 */
	private static PdVector solve(PgElementSet domain,
								  	   PnSparseMatrix stiffnessMatrix,
								  	   PgVectorField gradientField,
								  	   PdVector weights,
								  	   boolean[] fixed,
								  	   PdVector fixedValues,
								  	   boolean conforming,
								  	   boolean rotateGradient) {
		PdVector rightVector = PnStiffMatrix.computeRightVector(domain, gradientField, conforming, rotateGradient, weights);
		if (rightVector == null)
			return null;

		PdVector coord = new PdVector(stiffnessMatrix.getNumCols());
		PnConjugateGradientMatrix solver = new PnConjugateGradientMatrix();
		// Fixed vertices are used only when both the mask and the values are given.
		if ((fixed == null) || (fixedValues == null)) {
			solver.solve(stiffnessMatrix, coord, rightVector);
		} else {
			// get reduced system
    		PnSparseMatrix reducedMatrix = new PnSparseMatrix();
    		PdVector reducedRV = new PdVector();
    		PuSparseMatrix.getReducedSystem(stiffnessMatrix, reducedMatrix, fixedValues, rightVector,
    										reducedRV, fixed, null);
    		PdVector reducedCoord = new PdVector();
    		// solve
    		solver.solve(reducedMatrix, reducedCoord, reducedRV);
    		// calculate full solution vector from reduced solution vector
    		PuSparseMatrix.enlargeReducedSolutionVector(fixedValues, fixed, reducedCoord, coord);
		}
		return coord;
	}

	/**
	 * Integrates until the old shape fits the gradients as good as possible (least
	 * squares). Takes fixed vertices into consideration. Uses the given weights
	 * for the triangles.
	 * 
	 * @param domain
	 *            the mesh to be retargeted
	 * @param gradients
	 *            the desired gradients (one vector field for each coordinate in the old mesh)
	 * @param weights
	 *            weights for the triangles, or null for all being 1
	 * @param fixed
	 *            vertices fixed during integration
	 * @param fixedValues
	 * @return desired positions of all vertices for each coordinate
	 */
	public static PdVector[] integrate(PgElementSet domain, PgVectorField[] gradients,
									   PdVector weights, boolean[] fixed, PdVector[] fixedValues) {
		// Assembled once and shared by all coordinates; the same small diagonal term keeps the
		// unconstrained system solvable.
		PnSparseMatrix matrix = PnStiffMatrix.computeStiffnessMatrix(domain, true, weights);
		matrix.compress();
		matrix.addDiagonal(1.e-6);
		int nov = domain.getNumVertices();
		// 3D or 2D?
		int numCoords = gradients.length;
		PdVector[] coordinates = PdVector.realloc(null, nov, numCoords);
		for (int i=0; i<numCoords; ++i) {
			// A null fixedValues array leaves every coordinate unconstrained.
			PdVector values = (fixedValues == null) ? null : fixedValues[i];
		    PdVector coord = solve(domain, matrix, gradients[i], weights, fixed, values, true, false);
		    gradients[i].update(gradients[i]);
		    for (int v=0; v<nov; ++v)
		    	coordinates[v].m_data[i] = coord.m_data[v];
		}
		return coordinates;
	}



	/**
	 * Computes the gradient fields of the given coordinates (one vector field
	 * for each coordinate).
	 * 
	 * @param domain mesh to which the gradients belong
	 * @param coordinates set of coordinates (e.g. vertices of a mesh)
	 * @return gradients (one vector field for each coordinate)
	 */
	public static PgVectorField[] computeGradientFields(PgElementSet domain,
														PdVector[] coordinates) {
		// One gradient field per vertex coordinate, e.g. three for 3D vertices.
		int dim = domain.getDimOfVertices();
		PgVectorField[] fields = new PgVectorField[dim];
		for (int i=0; i<dim; ++i) {
			fields[i] = new PgVectorField(3, 1);
			fields[i].setName("Gradient "+i);
			// The geometry is set before computeGradient() so that each field is attached to the
			// mesh.
			fields[i].setGeometry(domain);
		}

		// Compute gradients
		for (int i=0; i<dim; ++i)
			fields[i].computeGradient(domain, coordinates, i);

		return fields;
	}

}
