package dev.numeric;

import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.numeric.PnSparseMatrix;

/**
 * Utilities for sparse linear systems A x = b in which some unknowns have fixed values
 * (Dirichlet conditions): the system of the free unknowns alone, and the way back to all unknowns.
 */
public class PuSparseMatrix {

	/**
	 * For every unknown its index among the free unknowns, -1 for a fixed one.
	 */
	public static PiVector getReducedIndices(boolean[] isFixed) {
		PiVector map = new PiVector(isFixed.length);
		int n = 0;
		for (int i=0; i<isFixed.length; i++)
			map.m_data[i] = isFixed[i] ? -1 : n++;
		return map;
	}

	/**
	 * Makes the system of the free unknowns: reduced = A[free, free] and
	 * reducedRV = rv[free] - A[free, fixed] * fixedValues[fixed].
	 *
	 * @param	matrix		the full square matrix A
	 * @param	reduced		receives the reduced matrix
	 * @param	fixedValues	the values of the fixed unknowns (other entries are not read)
	 * @param	rv			the full right side b
	 * @param	reducedRV	receives the reduced right side
	 * @param	isFixed		which unknowns are fixed
	 * @param	reducedInd	the result of getReducedIndices(isFixed), or null to compute it here
	 */
	public static void getReducedSystem(PnSparseMatrix matrix, PnSparseMatrix reduced, PdVector fixedValues,
			PdVector rv, PdVector reducedRV, boolean[] isFixed, PiVector reducedInd) {
		if (reducedInd == null)
			reducedInd = getReducedIndices(isFixed);
		int n = matrix.getNumRows(), numFree = 0;
		for (int i=0; i<n; i++)
			if (!isFixed[i]) numFree++;
		reduced.setSize(0, 0);
		reduced.setSize(numFree, numFree);
		reducedRV.setSize(numFree);
		for (int i=0; i<n; i++) {
			int r = reducedInd.m_data[i];
			if (r < 0)
				continue;
			double b = rv.m_data[i];
			for (int k=0; k<matrix.getNumEntries(i); k++) {
				int j = matrix.getColIndex(i, k);
				double a = matrix.getEntrySparse(i, k);
				if (isFixed[j])
					b -= a*fixedValues.m_data[j];
				else
					reduced.appendEntry(r, reducedInd.m_data[j], a);
			}
			reducedRV.m_data[r] = b;
		}
		reduced.validate();
	}

	/** The matrix of the free unknowns alone: reduced = A[free, free]; see getReducedSystem. */
	public static void getReducedSystemMatrix(PnSparseMatrix matrix, PnSparseMatrix reduced, boolean[] isFixed, PiVector reducedInd) {
		int n = matrix.getNumRows();
		getReducedSystem(matrix, reduced, new PdVector(n), new PdVector(n), new PdVector(), isFixed, reducedInd);
	}

	/** The right side of the free unknowns alone: rv[free] - A[free, fixed] * fixedValues[fixed]; see getReducedSystem. */
	public static void getReducedSystemRV(PnSparseMatrix matrix, PdVector fixedValues, PdVector rv, PdVector reducedRV,
			boolean[] isFixed, PiVector reducedInd) {
		getReducedSystem(matrix, new PnSparseMatrix(), fixedValues, rv, reducedRV, isFixed, reducedInd);
	}

	/**
	 * Makes the vector of all unknowns from the fixed values and the solution of the reduced system.
	 *
	 * @param	fixedValues	the values of the fixed unknowns
	 * @param	isFixed		which unknowns are fixed
	 * @param	reduced		the values of the free unknowns, in their order
	 * @param	full		receives all values; it takes the size of isFixed
	 */
	public static void enlargeReducedSolutionVector(PdVector fixedValues, boolean[] isFixed, PdVector reduced, PdVector full) {
		full.setSize(isFixed.length);
		for (int i=0, r=0; i<isFixed.length; i++)
			full.m_data[i] = isFixed[i] ? fixedValues.m_data[i] : reduced.m_data[r++];
	}
}
