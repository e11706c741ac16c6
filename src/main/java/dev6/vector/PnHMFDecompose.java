package dev6.vector;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.object.PsDebug;
import jv.vecmath.PdVector;

import jvx.numeric.PnConjugateGradientMatrix;
import jvx.numeric.PnSparseMatrix;

/**
 * Orthogonal decompositions of element-based vector fields on a simplicial complex
 * (Hodge-Morrey-Friedrich, Friedrich and five-term decompositions), computed by
 * projecting onto gradients of piecewise linear hat functions.
 *
 * @see PuHMFUtil
 */
public class PnHMFDecompose {

	/**
	 * This function projects a given vector field onto a basis of gradients of piecewise linear
	 * hat functions, giving the coefficients of the approximating gradient vector field.
	 * 
	 * Summary of Algorithm:
	 * 1. uses PuHMFUtil.assembleStiffnessMatrix() to compute the stiffness matrix.
	 * 2. assemble load vector.
	 * 3. apply Dirichlet boundary conditions if requested.
	 * 4. solve for coefficients of approximating vector field in basis of gradients of hat functions.
	 * 
	 * @param geom should be a valid simplicial complex (vertices, edges and triangles).
	 * @param vf Input vector field to be projected.
	 * Should be element-based. Otherwise, function will fail and return a null.
	 * @param conforming Selects the conforming or non-conforming basis of hat functions.
	 * @param cogradient Computes a cogradient projection when set to true.
	 * @param bndZero Applies a Dirichlet boundary condition (boundary coefficients set to zero) when true.
	 * @return The coefficients in the basis of hat function gradients defining the projection.
	 * OR null if vector field is not element based.
	 */
	public static PdVector projectOntoGradient(	PgElementSet geom, PgVectorField vf,
												boolean conforming,
												boolean cogradient,
												boolean bndZero) {
		// 1 means element-based
		if (vf.getBasedOn() != 1) {
			PsDebug.warning("Vector field is not element-based.");
			return null;
		}

		// assemble stiffness matrix:
		PnSparseMatrix A = PuHMFUtil.assembleStiffnessMatrix(geom, conforming);
		
		// assemble the RHS vector:
		PdVector b = PuHMFUtil.assembleRHS(geom, vf, conforming, cogradient);

		// allocate the result vector (coefficients of hat function basis):
		PdVector x = new PdVector(b.getSize());

		// dirichlet boundary condition (set boundary vertex coefficients to zero):
		if (bndZero) {
			PsDebug.notify("Applying Dirichlet Boundary Condition");
			// Any change applyDirichletBC makes to A and b stays local, since both were assembled
			// just above for this call.
			PuHMFUtil.applyDirichletBC(A, b, geom);
		}

		// solve for x
		PsDebug.notify("Solving system Ax=b..");
		// Conjugate gradients needs A symmetric and positive definite; x holds the solution after
		// solve returns.
		PnConjugateGradientMatrix solver = new PnConjugateGradientMatrix();
		double residual = solver.solve(A, x, b);
		System.out.println(residual);
		PsDebug.notify("..done.");

		return x;
	}

	/**
	 * Compute the components of the Hodge-Morrey-Friedrich decomposition,
	 * under Dirichlet boundary conditions on the scalar potentials.
	 * Components are returned in an array of 4 PgVectorField.
	 * 
	 * @param geom should be a valid simplicial complex (vertices, edges and triangles)
	 * @param vf Input vector field to be orthogonal decomposed.
	 * @return the components of orthogonal decomposition. Array of size 4.
	 */
	public static PgVectorField[] decomposeHMFD(PgElementSet geom, PgVectorField vf) {
		// first, get the FD decomposition:
		PgVectorField[] componentsFD = decomposeFD(geom, vf);

		// next, project the coexact part again with boundary constraints:
		PgVectorField vfCoexact = componentsFD[1];
		// If vf is not element-based, decomposeFD returns null and the index above throws a
		// NullPointerException before this call. The flags select the non-conforming basis,
		// cogradient, with boundary coefficients forced to zero.
		PdVector coexactBndConstrainedCoeffs = projectOntoGradient(	geom, vfCoexact,
																	false, true, true);
		// The conforming and cogradient flags must match those given to projectOntoGradient, or
		// the coefficients are read in the wrong basis.
		PgVectorField vfCoexactBndConstrained = PuHMFUtil.coeffsToGradientField(geom, coexactBndConstrainedCoeffs, false, true);
		vfCoexactBndConstrained.setName(vf.getName() + "_Coexact-with-Bnd-Constraints");

		// the coexact-harmonic part is what remains of the coexact part
		// of the FD decomposition:
		PgVectorField vfCoexactHarmonic = vfCoexact;
		// vfCoexactHarmonic is the same object as componentsFD[1], so this sub changes it in
		// place; the returned array uses only the result, not the original FD coexact field.
		vfCoexactHarmonic.sub(vfCoexactBndConstrained);
		vfCoexactHarmonic.setName(vf.getName() + "_Coexact-Harmonic");
		
		// set up the 4-component families:
		PgVectorField[] components = {	componentsFD[0],
										vfCoexactBndConstrained,
										vfCoexactHarmonic,
										componentsFD[2] };

		// Callers rely on this order: exact, constrained coexact, coexact-harmonic, Dirichlet
		// harmonic. decomposeFiveTerm reads indices 2 and 3.
		return components;
	}

	/**
	 * Decompose an input vector field into the components of the Hodge-Morrey-Friedrich decomposition.
	 * Under Neumann boundary conditions on the scalar potentials.
	 * 
	 * @param geom should be a valid simplicial complex (vertices, edges and triangles)
	 * @param vf Input vector field to be orthogonal decomposed.
	 * @return the components of orthogonal decomposition. Array of size 4.
	 */
	public static PgVectorField[] decomposeHMFN(PgElementSet geom, PgVectorField vf) {
		// first, get the FN decomposition:
		PgVectorField[] componentsFN = decomposeFN(geom, vf);

		// next, project the exact part again with boundary constraints:
		PgVectorField vfExact = componentsFN[0];
		// Conforming gradient basis with zero boundary coefficients; coeffsToGradientField below
		// must be given the same flags.
		PdVector exactBndConstrainedCoeffs = projectOntoGradient(	geom, vfExact,
																	true, false, true);
		PgVectorField vfExactBndConstrained = PuHMFUtil.coeffsToGradientField(geom, exactBndConstrainedCoeffs, true, false);
		vfExactBndConstrained.setName(vf.getName() + "_Exact-with-Bnd-Constraints");

		// the exact-harmonic part is what remains of the exact part
		// of the FN decomposition:
		PgVectorField vfExactHarmonic = vfExact;
		// vfExactHarmonic is componentsFN[0] itself, changed in place; only the remainder goes
		// into the result.
		vfExactHarmonic.sub(vfExactBndConstrained);
		vfExactHarmonic.setName(vf.getName() + "_Exact-Harmonic");
		
		// set up the 4-component families:
		PgVectorField[] components = {	vfExactBndConstrained,
										componentsFN[1],
										vfExactHarmonic,
										componentsFN[2] };

		// Order: constrained exact, coexact, exact-harmonic, Neumann harmonic.
		return components;
	}

	/**
	 * Hodge-Morrey-Friedrich decomposition under Dirichlet boundary conditions. Not implemented.
	 * 
	 * @param geom should be a valid simplicial complex (vertices, edges and triangles)
	 * @param vf Input vector field to be orthogonal decomposed.
	 * @return always null.
	 */
	public static PgVectorField[] decomposeHMFDdTGS(PgElementSet geom, PgVectorField vf) {
		PsDebug.warning("Not implemented yet.");
		return null;
	}

	/**
	 * Hodge-Morrey-Friedrich decomposition under Neumann boundary conditions. Not implemented.
	 * 
	 * @param geom should be a valid simplicial complex (vertices, edges and triangles)
	 * @param vf Input vector field to be orthogonal decomposed.
	 * @return always null.
	 */
	public static PgVectorField[] decomposeHMFNdTGS(PgElementSet geom, PgVectorField vf) {
		PsDebug.warning("Not implemented yet.");
		return null;
	}
	
	/**
	 * Decompose an input vector field into an exact part (with boundary constraints),
	 * a coexact part and a Dirichlet harmonic remainder.
	 * 
	 * @param geom should be a valid simplicial complex (vertices, edges and triangles)
	 * @param vf Input vector field to be orthogonal decomposed (should be element-based).
	 * @return the 3 components of orthogonal decomposition, or null if vf is not element-based.
	 * 0: exact, 1: coexact, 2: harmonic Dirichlet. Array of size 3.
	 */
	public static PgVectorField[] decomposeFD(PgElementSet geom, PgVectorField vf) {
		// is vector field element based? (1 means element-based)
		if (vf.getBasedOn() != 1) {
			PsDebug.warning("Vector field is not element-based.");
			return null;
		}
		
		// The subtractions below act on this clone object rather than on vf, and setGeometry ties
		// the clone to geom before it is projected.
		PgVectorField vfc = (PgVectorField) vf.clone();
		vfc.setGeometry(geom);
		
		// first, the exact part with boundary constraints:
		PdVector exactBndConstrainedCoeffs = projectOntoGradient(	geom, vfc,
																	true, false, true);
		PgVectorField vfExactBndConstrained = PuHMFUtil.coeffsToGradientField(geom, exactBndConstrainedCoeffs, true, false);
		vfExactBndConstrained.setName(vf.getName() + "_Exact-with-Bnd-Constraints");
		// subtract:
		vfc.sub(vfExactBndConstrained);

		// next, the cogradient part:
		PdVector coexactCoeffs = projectOntoGradient(	geom, vfc,
														false, true, false);
		PgVectorField vfCoexact = PuHMFUtil.coeffsToGradientField(geom, coexactCoeffs, false, true);
		vfCoexact.setName(vf.getName() + "_Coexact");

		// subtract:
		vfc.sub(vfCoexact);

		// the remaining fields are then "Dirichlet harmonic".
		// name it so:
		vfc.setName(vf.getName() + "_Harmonic-Dirichlet");
		PgVectorField vfHarmonicDirichlet = vfc;

		// set up the 3-component families:
		PgVectorField[] components = {	vfExactBndConstrained,
										vfCoexact,
										vfHarmonicDirichlet };
		return components;
	}

	/**
	 * Decompose an input vector field into an exact part, a coexact part
	 * (with boundary constraints) and a Neumann harmonic remainder.
	 * 
	 * @param geom should be a valid simplicial complex (vertices, edges and triangles)
	 * @param vf Input vector field to be orthogonal decomposed (should be element-based).
	 * @return the 3 components of orthogonal decomposition, or null if vf is not element-based.
	 * 0: exact, 1: coexact, 2: harmonic Neumann. Array of size 3.
	 */
	public static PgVectorField[] decomposeFN(	PgElementSet geom, PgVectorField vf)
	{
		// is vector field element based? (1 means element-based)
		if (vf.getBasedOn() != 1) {
			PsDebug.warning("Vector field is not element-based.");
			return null;
		}
		
		PgVectorField vfc = (PgVectorField) vf.clone();
		vfc.setGeometry(geom);
		
		// first, the exact part:
		PdVector exactCoeffs = projectOntoGradient(	geom, vfc,
													true, false, false);
		PgVectorField vfExact = PuHMFUtil.coeffsToGradientField(geom, exactCoeffs, true, false);
		vfExact.setName(vf.getName() + "_Exact");
		// subtract:
		vfc.sub(vfExact);
		
		// next, the cogradient part:
		PdVector coexactBndConstrainedCoeffs = projectOntoGradient(	geom, vfc,
																	false, true, true);
		PgVectorField vfCoexactBndConstrained = PuHMFUtil.coeffsToGradientField(geom, coexactBndConstrainedCoeffs, false, true);
		vfCoexactBndConstrained.setName(vf.getName() + "_Coexact-with-Bnd-Constraints");

		// subtract:
		vfc.sub(vfCoexactBndConstrained);

		// the remaining fields are then "Neumann harmonic". 
		// name it so:
		vfc.setName(vf.getName() + "_Harmonic-Neumann");
		PgVectorField vfHarmonicNeumann = vfc;

		// set up the 3-component families:
		PgVectorField[] components = {	vfExact,
										vfCoexactBndConstrained,
										vfHarmonicNeumann };
		return components;
	}
	
	/**
	 * Decompose an input vector field into the 5 components of the five-term decomposition.
	 * The coexact-harmonic part is further divided into "harmonic center" and "harmonic neumann".
	 * 
	 * @param geom should be a valid simplicial complex (vertices, edges and triangles).
	 * @param vf Input vector field to be orthogonal decomposed.
	 * @return the 5 components of the orthogonal decomposition. Array of size 5.
	 */
	public static PgVectorField[] decomposeFiveTerm(PgElementSet geom, PgVectorField vf) {
		PgVectorField[] componentsHMFD = decomposeHMFD(geom, vf);
		
		// take the coexact-harmonic part and project it onto the exact gradients:
		PgVectorField vfCoexactHarmonic = componentsHMFD[2];
		// Unconstrained conforming gradient projection of the coexact-harmonic part; the gradient
		// component it yields becomes the harmonic center.
		PdVector harmonicCenterCoeffs = projectOntoGradient(	geom, vfCoexactHarmonic,
																true, false,
																false);
		PgVectorField vfHarmonicCenter = PuHMFUtil.coeffsToGradientField(geom, harmonicCenterCoeffs, true, false);
		vfHarmonicCenter.setName(vf.getName() + "_Harmonic-Center");
		// the remainder is the Neumann harmonic part:
		vfCoexactHarmonic.sub(vfHarmonicCenter);
		// The sub above changed componentsHMFD[2] in place, and that slot is left out of the
		// result, so no returned field is the unsplit coexact-harmonic part.
		vfCoexactHarmonic.setName(vf.getName() + "_Harmonic-Neumann");
		PgVectorField vfHarmonicNeumann = vfCoexactHarmonic;
		
		// set up the 5-component families:
		PgVectorField[] components = {	componentsHMFD[0],
										componentsHMFD[1],
										vfHarmonicCenter,
										vfHarmonicNeumann,
										componentsHMFD[3]
		};
		// Order: exact, constrained coexact, harmonic center, Neumann harmonic, Dirichlet
		// harmonic.
		return components;
	}

}
