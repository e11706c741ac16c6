/*
 * Gives the band eigensolver's Lanczos iteration products with the inverse of a sparse matrix,
 * computed by solving with a MUMPS factorization. setMatrix supplies the matrix. run factors it on
 * first use, keeps the native handle in m_factorization and reuses it for each later vector.
 * shiftSpectrum subtracts a shift from the stored diagonal and then calls destroy, so the next run
 * refactors the shifted matrix.
 */
package dev6.numeric;

import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.numeric.PnBandEigenSolver;
import jvx.numeric.PnLanczos;
import jvx.numeric.PnSparseMatrix;

/**
 * Band-by-band generalized eigensolver which is based on Lanczos algorithm and uses MUMPS
 * solver for the solution of linear systems. 
 */
public class PnBandEigenSolverMumps extends PnBandEigenSolver implements PnLanczos.PnMatrixVectorProductIf {
	protected PnSparseMatrix m_matrix;
	/**
	 * NULL means no factorization is held; a held handle is released only through destroy.
	 */
	protected long           m_factorization = PnMumpsSolver.NULL;

	public PnBandEigenSolverMumps() {
		setName("band-by-band MUMPS");
		// The guard runs init only for this exact class, so a subclass constructor gets no init
		// call from here.
		if (getClass() == PnBandEigenSolverMumps.class)
			init();
	}

	protected PnLanczos getLanczos() {
		return new PnLanczos(this);
	}

	protected void shiftSpectrum(double shift) {
		PdVector[] entries = m_matrix.getEntries();
		for (int i = 0; i < m_matrix.getNumRows(); i++) {
			PiVector indices = m_matrix.getColIndices(i);
			for (int j = 0; j < indices.getSize(); j++) {
				// Only stored diagonal entries are shifted; a diagonal with no stored entry stays
				// zero. For example, diagonal 4 with shift 1 becomes 3.
				if (indices.m_data[j] == i) {
					entries[i].m_data[j] -= shift;
				}
			}
		}
		// Without this, run would keep solving with the factorization of the unshifted matrix.
		destroy();
	}
	
	@Override
	public void init() {
		super.init();
	}
	
	protected void destroy() {
		if (m_factorization != PnMumpsSolver.NULL) {
			try {
				PnMumpsSolver.free(m_factorization);
			} catch (Exception e) {
				PsDebug.error("Error freeing memory in MUMPS: " + e.getMessage());
			}

			// The handle is reset even if freeing failed, so the next run factors afresh.
			m_factorization = PnMumpsSolver.NULL;
		}
	}
	
	public int getDimension() {
		return m_matrix.getNumRows();
	}

	public PdVector run(final PdVector v) {
		// Factor lazily once and reuse it for every Lanczos product until destroy; a factoring
		// error is thrown, errors from solving are only logged.
		if (m_factorization == PnMumpsSolver.NULL) {
			try {
				m_factorization = PnMumpsSolver.factor(m_matrix, PnMumpsSolver.Type.GENERAL_SYMMETRIC);
			} catch (Exception e) {
				PsDebug.error("Unable to factorize matrix with Mumps.", e);
				throw new IllegalStateException("Unable to factorize matrix with Mumps.", e);
			}
		}
		PdVector w = new PdVector(v.getSize());
		try {
			PnMumpsSolver.solve(m_factorization, w, v);
		} catch (Exception e) {
			// A failed solve is only logged, so the caller receives whatever w holds.
			PsDebug.error("Unable to solve linear system using Mumps.", e);
		}
		return w;
	}

	public Object getMatrix() {
		return m_matrix;
	}

	public void setMatrix(Object matrix) {
		m_matrix = (PnSparseMatrix)matrix;
	}

	public boolean isAvailable() {
		return PnMumpsSolver.isAvailable();
	}

	public int getInputType() {
		return 1;
	}

}
