package dev6.numeric;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.numeric.PnSparseMatrix;

/**
 * A parallel version of the conjugate gradient solver with Jacobi preconditioning.
 * The algorithm is distributed and solved on an ExecutorService.
 */

public class PnConjugateGradientMatrixMT {
	
	// Setting variables
	protected int m_iter;	// Actual number of iterations done.
	protected double m_err;	// Actual estimated error.
	
	/**
	 * setConvergenceTest accepts only values 1 to 4.
	 */
	protected int m_itol=1;		//convergence test method. 1..4
	protected int m_itmax=10000;	//maximum of numer iterations to take.
	protected double m_tol=1.0e-10;	//desired error for estimators of error.

	
	// Variables necessary fot the compution
	private double[] m_invdiag;		// inverted diagonal of the matrix, used as preconditioner.
	private double m_rho;
	private double m_rho_1;
	private double m_dot;
	private PnSparseMatrix m_smat;	// Points on the actual Matrix to solve the problem with.
	private double[] m_x;
	private double[] m_p;
	private double[] m_q;
	private double[] m_r;
	
	
	private ExecutorService m_threadPool;	// ThreadPool to run the conjugate gradient algorithm on.

	
	/**
	 * Constructor
	 */
	public PnConjugateGradientMatrixMT() 	{					
	}
	
	public boolean converged() {
		if(m_err < m_tol)
			return true;
		return false;
	}
	
	public double getActualEstimatedError() {
		return m_err;
	}
	
	public int getActualNumOfTakenIterations() {
		return m_iter;
	}
	
	public void setMaxNumIterations(int itmax) {
		m_itmax = itmax;
	}
	
	public int getMaxNumIterations() {
		return m_itmax;
	}
	
	public void setTolerance(double tol) {
		m_tol = tol;
	}
	
	public double getTolerance() {
		return m_tol;
	}
	
	public void setConvergenceTest(int aTest) {
		if(aTest <= 4 && aTest >= 1)
			m_itol = aTest;
		else
			PsDebug.warning("Cannot set convergence test method, desired method is unknown.");
	}
	
	public double getConvergenceTest() {
		return m_itol;
	}
	
	
	/**
	 * Returns -1 for null or mismatched input, NaN if a step failed or was interrupted, otherwise
	 * the final residual norm |b - A*x|; x is the start guess and is overwritten with the result.
	 */
	public double solve(PnSparseMatrix smat, PdVector x, PdVector b) {

		if(smat == null || x == null || b == null) {
			 PsDebug.warning("One of the arguments is null");
			 return -1;
		}

		if(!smat.isSquare()) {
			PsDebug.warning("Matrix is not square.");		
			return -1;			
		}
		
		
		m_smat = smat;	// Save pointer to the actual stiffness matrix.
		final int size = smat.getNumRows();
		
		if(b.getSize() != size) {
			PsDebug.warning("Dimension of b and smat does not match");
			return -1;
		}
		if(x.getSize() != size) {
				x.setSize(size);
		}
		
		m_x = x.m_data;
		
		m_rho_1 = 0;	
		m_p = new double[size];
		m_q = new double[size];
		m_r = new double[size];
		m_invdiag = new double[size];
		
		// A zero diagonal gets weight 1, so the Jacobi preconditioner never divides by zero.
		for (int i = 0; i < size; i++) {
			double val = smat.getEntry(i, i);
			if(val == 0)
				m_invdiag[i] = 1;
			else
				m_invdiag[i] = 1./val;
		}
		
		int numThreads = Runtime.getRuntime().availableProcessors();
		
		// A pool is created per call only when none was set, and only that one is shut down at the
		// end.
		ExecutorService threadPool = (m_threadPool == null) ? Executors.newFixedThreadPool(numThreads) : m_threadPool;
		
		// compute the start residuum:
		for (int i=0; i < size; i++) {
			double sum = 0.;
			int noe = smat.getNumEntries(i);
			for(int j=0; j < noe; j++) {
				sum += smat.getEntrySparse(i, j)*x.m_data[smat.getColIndex(i, j)];
			}
			m_r[i] = b.m_data[i]-sum;
		}

		m_err = 0;
		for(int i=0;i<size;i++)
			m_err += m_r[i]*m_r[i];
		m_err = Math.sqrt(m_err);
		
		/* iteration of the computation algorithm */
		m_iter = 0;
		// No step runs when the start residual is already within m_tol; otherwise m_itmax caps the
		// loop.
		while(m_err > m_tol && m_iter < m_itmax) {
			
			m_err = conjugateGradientStep(threadPool, numThreads);
			m_iter++;
									
		}
	    
		if(threadPool != m_threadPool)
			threadPool.shutdown();
		
		return m_err;
	}
	
	
	/**
	 * Each submitThreads call waits for all chunks, so the four phases act as barriers: q and rho,
	 * then p, then q = A*p, then x and r.
	 */
	private double conjugateGradientStep(ExecutorService threadPool, int numThreads) {
		m_rho = submitThreads(threadPool, numThreads, 0);
		if(Double.isNaN(m_rho) || Double.isNaN(submitThreads(threadPool, numThreads, 1)))
			return Double.NaN;
		// Set after task1, which still needs the previous rho for beta; task3 then uses it as the
		// current rho.
		m_rho_1 = m_rho;
		m_dot = submitThreads(threadPool, numThreads, 2);
		if(Double.isNaN(m_dot))
			return Double.NaN;
		
		double err = submitThreads(threadPool, numThreads, 3);
		
		return Math.sqrt(err);
	}
	
	private double submitThreads(ExecutorService threadPool, int numThreads, final int task) {
		Future[] future = new Future[numThreads];
		
		final int size = m_smat.getNumCols();
		
		for (int j = 0; j < numThreads; j++) {
    	    
    	    // Rows are split evenly and the last chunk takes the rest, e.g. size 10 on 4 threads
    	    // gives [0,2), [2,4), [4,6), [6,10); with fewer rows than threads the last chunk takes
    	    // all. Each task writes only its own range.
    	    final int from = j * (size / numThreads);
    	    final int to = (j == numThreads - 1) ? size
    	    		: (j + 1) * (size / numThreads);

    	    future[j] = threadPool.submit(new Callable<Double>() {
    	        public Double call() {
    	        	switch(task){
    	        	case 0:
    	        		return task0(from, to);
    	        	case 1:
    	        		return task1(from, to);
    	        	case 2:
    	        		return task2(from, to);
    	        	case 3:
    	        		return task3(from, to);
    	        	}
    	        	return 0.0;
    	        }
    	    });
    	    
    	}
		
		double res = 0.;
		try {
			// On interrupt or a failed task the stack trace is printed and NaN is returned; the
			// interrupt status is kept.
			for(int j = 0; j < future.length; j++)
				res += ((Double) future[j].get()).doubleValue();
			return res;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return Double.NaN;
	}
	
	// preconditioned residual and its dot product with the residual
	protected final double task0(int from, int to) {
		//  preconditioner solve of r=u
		double rho = 0;
		for(int i = from; i < to; i++) {
			m_q[i] = m_r[i] * m_invdiag[i];
			rho += m_r[i] * m_q[i];
		}
		return rho;
	}
	
	// direction vectors
	protected final double task1(int from, int to) {
		if (m_iter==0) {
			for(int i = from; i < to; i++)
				m_p[i] = m_q[i];
		} else {
			double beta = m_rho/m_rho_1;
			for(int i = from; i < to; i++) {
				m_p[i] = beta*m_p[i] + m_q[i];
			}
		} 
		return 0;
	}
	
	// dot product:
	protected final double task2(int from, int to) {
		double dot=0;

		PdVector[] stiff = m_smat.getEntries();
		PiVector[] index = m_smat.getColIndices();
		int[] noe = m_smat.getNumEntries().m_data;

		// compute the needed mat*x dot-products of the matrix with the vector
		for(int i = from; i < to; i++) {
			double sum = 0.;
			int noe_i = noe[i];
			double[] stiff_i = stiff[i].m_data;
			int[] index_i = index[i].m_data;
			for(int j = 0; j < noe_i; j++) {
				// Reads p at any index, so it relies on phase 1 having finished in every chunk.
				sum += stiff_i[j]*m_p[index_i[j]];
			}
			m_q[i] = sum;
			dot += m_p[i]*sum;
		}
		
		return dot;
	}
	
	// then do the rest of the calculation:
	protected final double task3(int from, int to) {
		double err = 0;
		// alpha = rho / (p·A*p).
		double alpha = m_rho_1/m_dot;
		for(int i = from; i < to; i++) {
			// x += alpha*p
			m_x[i] += alpha*m_p[i];
			// r -= alpha*q
			m_r[i] -= alpha*m_q[i];
			// Squared norm; conjugateGradientStep takes the root.
			err +=m_r[i]*m_r[i];
		}
		return err;
	}

	public ExecutorService getThreadPool() {
		return m_threadPool;
	}

	public void setThreadPool(ExecutorService threadPool) {
		m_threadPool = threadPool;
	}

}
