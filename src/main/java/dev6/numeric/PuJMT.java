package dev6.numeric;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.numeric.PnSparseMatrix;

import no.uib.cipr.matrix.AbstractVector;
import no.uib.cipr.matrix.DenseVectorSub;
import no.uib.cipr.matrix.Matrix;
import no.uib.cipr.matrix.sparse.ArpackSym;
import no.uib.cipr.matrix.sparse.FlexCompRowMatrix;

/**
 * Constants select ARPACK's Ritz mode: largest or smallest algebraic (LA, SA), largest or smallest
 * magnitude (LM, SM), or both ends (BE).
 */
public class PuJMT {
	
	/* Constants */
	public static final int LA			= 0,
						SA			= 1,
						LM			= 2,
						SM			= 3,
						BE			= 4;
	
	/**
	 * Class to store eigenpairs in.
	 */
	public static class Eigenpair {
		
		public double eval;
		public PdVector evec;
		
		public Eigenpair(double eval, PdVector evec) {
			super();
			this.eval = eval;
			this.evec = evec;
		}
		
		public String toString() {
			return "\nEigenvalue: " + eval
			     + "\nEigenvector: " + evec;
		}
		
	}
	
	/**
	 * Convert sparse matrix to jmt-sparse matrix. 
	 * @param sM the sparse matrix
	 * @return the jmt-sparse matrix
	 */
	public static Matrix toJMTSparseMatrix(PnSparseMatrix sM) {
		if (sM == null) {
			PsDebug.warning("Matrix is null.");
			return null;
		}
		System.out.println("Converting to sparse JMT matrix");
		int numRows = sM.getNumRows();
		int numCols = sM.getNumCols();
		FlexCompRowMatrix M = new FlexCompRowMatrix(numRows, numCols);
		PdVector[] entries = sM.getEntries();
		PiVector[] colIndices = sM.getColIndices();
		for (int i = 0; i < numRows; i++) {
			PdVector rowEntries = entries[i];
			PiVector rowColIndices = colIndices[i];
			for (int j = 0; j < rowEntries.getSize(); j++) {
				// set assigns, so a column index repeated in one row keeps its last value instead
				// of being summed.
				M.set(i, rowColIndices.getEntry(j), rowEntries.getEntry(j));
			}
		}
		System.out.println("done.");
		return M;
	}
	
	/**
	 * Convert no.uib AbstractVector to PdVector.
	 * @param v the AbstractVector
	 * @return the PdVector
	 */
	public static PdVector toPdVector(AbstractVector v) {
		if (v == null) {
			PsDebug.warning("Vector is null.");
			return null;
		}
		int size = v.size();
		PdVector pdVector = new PdVector(size);
		// Copied entry by entry, so the PdVector does not share storage with v.
		for (int i = 0; i < size; i++) {
			pdVector.setEntry(i, v.get(i));
		}
		return pdVector;
	}
	
	/**
	 * Compute eigenspectrum using ARPACK solver, solving pencil
	 * M*v = l*v for M given.
	 * @param sM the matrix
	 * @param numOfEvals the number of eigenvalues to compute
	 * @param whichEvals specifies which eigenvalues ARPACK solver should solve for
	 * @return a list of all eigenpairs computed
	 */
	public static List<Eigenpair> computeEigenspectrumARPACK(PnSparseMatrix sM, int numOfEvals, int whichEvals) {
		Matrix M = toJMTSparseMatrix(sM);
		
		// create solver
		ArpackSym solver = new ArpackSym(M);
		
		// determine which eigenpairs to solve for
		ArpackSym.Ritz whichRitz = null;
		// An unknown mode returns null, but only after the matrix has been converted.
		switch (whichEvals) {
			case LA:
				whichRitz = ArpackSym.Ritz.LA;
				break;
			case SA:
				whichRitz = ArpackSym.Ritz.SA;
				break;
			case LM:
				whichRitz = ArpackSym.Ritz.LM;
				break;
			case SM:
				whichRitz = ArpackSym.Ritz.SM;
				break;
			case BE:
				whichRitz = ArpackSym.Ritz.BE;
				break;
			default:
				PsDebug.warning("Not a valid eigenvalue mode.");
				return null;
		}
		
		// solve eigenproblem
		System.out.println("Calling ARPACK.solve...");
		PsDebug.notify("Calling ARPACK.solve...");
		// Results are keyed by eigenvalue, so equal eigenvalues occupy one entry and fewer than
		// numOfEvals pairs can come back.
		Map<Double, DenseVectorSub> results = solver.solve(numOfEvals, whichRitz);
		System.out.println("...done.");
		PsDebug.notify("...done.");
		// convert solutions to PdVectors
		int numOfResults = results.size();
		List<Eigenpair> eigenpairs = new ArrayList<Eigenpair>(numOfResults);
		// The list follows the map's iteration order.
		for (Map.Entry<Double, DenseVectorSub> e : results.entrySet()) {
			double eval = e.getKey();
			PdVector evec = toPdVector(e.getValue());
			Eigenpair ep = new Eigenpair(eval, evec);
			eigenpairs.add(ep);
		}
		return eigenpairs;
	}
	
}
