package dev6.vector;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.numeric.PnSparseMatrix;

/**
 * Assembly routines for matrices yielding a discrete orthogonal decomposition theorem on the space 
 * of (discrete) 1-forms on a mesh.
 */
public class PnHMFBases {
	
	/**
	 * Specifiers accepted by assembleExactHarmonicBasisMatrix; any other value returns null.
	 */
	public final static int EXACT_DIRICHLET = 0;
	public final static int COEXACT_NEUMANN = 1;
	
	public static PnSparseMatrix assembleHarmonicBasisMatrix(PgElementSet geom, boolean potBndZero, boolean copotBndZero) {

		// Edges and edge stars must exist before getElementEdges is used, and the element normals
		// feed the cross products.
		geom.setEnabledEdges(true);
		geom.makeEdgeStars();
		geom.makeElementNormals();

		// GET GEOMETRY DATA
		final int numVertices = geom.getNumVertices();
		final int numElements = geom.getNumElements();
		final int numEdges = geom.getNumEdges();

		// vectors are in R^3 parameterized by forms on the element level
		final int dimR = 3*numElements;

		// three submatrices
		PnSparseMatrix mGrad		= new PnSparseMatrix(numVertices, dimR);
		PnSparseMatrix mCograd		= new PnSparseMatrix(numEdges, dimR);
		PnSparseMatrix mNormal		= new PnSparseMatrix(numElements, dimR);

		// vertex coordinates
		PdVector[] vertices = geom.getVertices();

		PdVector grad;
		PdVector cograd;
		PdVector normal;
		int iMGrad;
		int iMCograd;
		int j;

		// edge vectors opposite to the local vertices
		PdVector[] edges = {
				new PdVector(3),
				new PdVector(3),
				new PdVector(3)
		};

		PiVector element;
		PiVector elementEdgeIndices;

		// ASSEMBLING MATRIX

		grad = new PdVector(3); // storage

		PsDebug.notify("Assembling matrix...");

		for (int f=0; f<numElements; f++) {

			element = geom.getElement(f);
			elementEdgeIndices = geom.getElementEdges()[f];

			// copy in canonical local ordering
			edges[0].sub(vertices[element.m_data[2]], vertices[element.m_data[1]]);
			edges[1].sub(vertices[element.m_data[0]], vertices[element.m_data[2]]);
			edges[2].sub(vertices[element.m_data[1]], vertices[element.m_data[0]]);

			for (int locIdx=0; locIdx<3; locIdx++) {

				iMGrad		= element.m_data[locIdx];
				// Position locIdx of the element's edge list is paired with edges[locIdx], the
				// vector opposite local vertex locIdx.
				iMCograd	= elementEdgeIndices.m_data[locIdx];

				// compute gradient in given face and oppEdge
				grad.cross(geom.getElementNormal(f), edges[locIdx]);
				// This aliases edges[locIdx]. That works because its entries are appended before
				// edges is overwritten for the next element.
				cograd = edges[locIdx];

				// for all three coordinates of R^3
				for (int k=0; k<3; k++) {
					j = 3*f+k;
					// Each vertex and edge appears once per face, and faces use disjoint column
					// triples, so appended entries never share a position.
					mGrad.appendEntry(iMGrad, j, grad.m_data[k]);
					mCograd.appendEntry(iMCograd, j, cograd.m_data[k]);
				}
			}
			
			normal = geom.getElementNormal(f);
			mNormal.appendEntry(f, 3*f, 	normal.m_data[0]);
			mNormal.appendEntry(f, 3*f+1, 	normal.m_data[1]);
			mNormal.appendEntry(f, 3*f+2, 	normal.m_data[2]);
		}

		// The factor one half applies to all gradient rows before any rows are deleted.
		mGrad.multScalar(0.5);
		mGrad.validate();
		mCograd.validate();
		mNormal.validate();
		
		// exclude boundary gradients from representation in the potential domain
		if (potBndZero) {
			PiVector bndVertexIndices = PuHMFUtil.getBndVertexIndices(geom);
			bndVertexIndices.invert(); // the inverse is to be excluded
			int numBndVertices = bndVertexIndices.getSize();
			for (int i=0; i<numBndVertices; ++i) {
				mGrad.deleteRow(bndVertexIndices.getEntry(i));
			}		
		} else {
			// undo rank deficiency - exclude constant function
			mGrad.deleteRow(0);
		}
		
		// exclude boundary edges from representation in the copotential domain
		if (copotBndZero) {
			PiVector bndEdgeIndices = PuHMFUtil.getBndEdgeIndices(geom);
			bndEdgeIndices.invert(); // the inverse is to be excluded
			int numBndEdges = bndEdgeIndices.getSize();
			for (int i=0; i<numBndEdges; ++i) {
				mCograd.deleteRow(bndEdgeIndices.getEntry(i));
			}
		} else {
			// undo rank deficiency - exclude one cogradient row
			mCograd.deleteRow(0);
		}

		// stack matrices on top of each other
		PnSparseMatrix sA = PnSparseMatrix.vstackSparseMatrices(new PnSparseMatrix[]{mGrad, mCograd, mNormal});

		return sA;

	}
	
	private static PnSparseMatrix assembleExactHarmonicBasisMatrix(PgElementSet geom, int which) {
		if (which != EXACT_DIRICHLET && which != COEXACT_NEUMANN) {
			PsDebug.warning("Not a valid specifier.");
			return null;
		}
		
		geom.setEnabledEdges(true);
		geom.makeEdgeStars();
		geom.makeElementNormals();
		
		int numVertices 	= geom.getNumVertices();
		int numEdges 		= geom.getNumEdges();
		
		PnSparseMatrix mGrad 	= null;
		PnSparseMatrix mCograd 	= null;
		PnSparseMatrix excludeKernel = null;
		
		// Both lists are built before branching. Each branch inverts one list for deleteRow and
		// passes the other unchanged to extractRows.
		PiVector bndVertexIndices = PuHMFUtil.getBndVertexIndices(geom);
		PiVector bndEdgeIndices = PuHMFUtil.getBndEdgeIndices(geom);
		int numBndVertices = bndVertexIndices.getSize();
		int numBndEdges = bndEdgeIndices.getSize();
		
		if (which == EXACT_DIRICHLET) {
			
			// assemble stiffness matrix (grad x grad)
			mGrad = PuHMFUtil.assembleStiffnessMatrix(geom, true);
			bndVertexIndices.invert();
			for (int k=0; k<numBndVertices; ++k) {
				mGrad.deleteRow(bndVertexIndices.getEntry(k));
			}
			
			// assemble mixed stiffness matrix (L^2 F,grad)
			PnSparseMatrix mixedStiffnessMatrix = PuHMFUtil.assembleMixedStiffnessMatrix(geom, 
					PuHMFUtil.FemType.CROUZEIX_RAVIART, PuHMFUtil.OperatorType.COGRADIENT,
					PuHMFUtil.FemType.LAGRANGE, PuHMFUtil.OperatorType.GRADIENT);
			mCograd = PnSparseMatrix.extractRows(mixedStiffnessMatrix, bndEdgeIndices);
			
			// assemble kernel matrix
			excludeKernel = new PnSparseMatrix(1,numVertices);
			// A single row with a 1 in column 0 pins the first potential value to fix the constant
			// kernel, e.g. [1,0,...,0] of length numVertices.
			excludeKernel.setEntry(0, 0, 1);
		} else if (which == COEXACT_NEUMANN) {

			// assemble stiffness matrix (cograd x cograd)
			mCograd = PuHMFUtil.assembleStiffnessMatrix(geom, false);
			bndEdgeIndices.invert();
			for (int k=0; k<numBndEdges; ++k) {
				mCograd.deleteRow(bndEdgeIndices.getEntry(k));
			}
			
			// assemble mixed stiffness matrix (L^2 F,curl(cogradients))
			PnSparseMatrix mixedStiffnessMatrix = PuHMFUtil.assembleMixedStiffnessMatrix(geom, 
					PuHMFUtil.FemType.LAGRANGE, PuHMFUtil.OperatorType.GRADIENT,
					PuHMFUtil.FemType.CROUZEIX_RAVIART, PuHMFUtil.OperatorType.COGRADIENT);
			mGrad = PnSparseMatrix.extractRows(mixedStiffnessMatrix, bndVertexIndices);
			
			// assemble kernel matrix
			excludeKernel = new PnSparseMatrix(1,numEdges);
			// The same pinning is applied to the first copotential value, over numEdges columns.
			excludeKernel.setEntry(0, 0, 1);
			
		}
		
		// stack matrices on top of each other
		mGrad.validate();
		mCograd.validate();
		excludeKernel.validate();
		PnSparseMatrix sA = PnSparseMatrix.vstackSparseMatrices(new PnSparseMatrix[]{mGrad, mCograd, excludeKernel});
		
		return sA;
	}
	
	/**
	 * Assembles the Dirichlet basis of the discrete harmonic forms of a mesh.
	 * @param geom
	 * 			The mesh.
	 * @return
	 * 			The matrix.
	 */
	public static PnSparseMatrix assembleDirichletMatrix(PgElementSet geom) {
		// Boundary vertex gradients are removed, while all cogradient rows except row 0 are kept.
		return assembleHarmonicBasisMatrix(geom, true, false);
	}
	
	/**
	 * Assembles the Neumann basis of the discrete harmonic forms of a mesh.
	 * @param geom
	 * 			The mesh.
	 * @return
	 * 			The matrix.
	 */
	public static PnSparseMatrix assembleNeumannMatrix(PgElementSet geom) {
		// Boundary edge cogradients are removed, while all gradient rows except row 0 are kept.
		return assembleHarmonicBasisMatrix(geom, false, true);
	}

	/**
	 * Assembles the exact Dirichlet basis matrix of a mesh.
	 * @param geom
	 * 			The mesh.
	 * @return
	 * 			The matrix.
	 */
	public static PnSparseMatrix assembleExactDirichletMatrix(PgElementSet geom) {
		return assembleExactHarmonicBasisMatrix(geom,EXACT_DIRICHLET);
	}

	/**
	 * Assembles the coexact Neumann basis matrix of a mesh.
	 * @param geom
	 * 			The mesh.
	 * @return
	 * 			The matrix.
	 */
	public static PnSparseMatrix assembleCoexactNeumannMatrix(PgElementSet geom) {
		return assembleExactHarmonicBasisMatrix(geom,COEXACT_NEUMANN);
	}


}
