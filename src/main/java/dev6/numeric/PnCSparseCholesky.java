/*
 * Solves sparse symmetric positive definite systems A x = b with a CSparse Cholesky factorization
 * and returns the factor so later right-hand sides can reuse it. solve converts A to compressed
 * columns, runs ordering and symbolic analysis, then the numeric factorization. If x and b are
 * both given, it permutes b, does forward and back substitution with L, and permutes back.
 * solveUseFactorization repeats only those last three steps with a stored factor.
 */
package dev6.numeric;

import dev6.thirdParty.csparsej.Dcs;
import dev6.thirdParty.csparsej.Dcs_chol;
import dev6.thirdParty.csparsej.Dcs_common;
import dev6.thirdParty.csparsej.Dcss;

import jv.vecmath.PdVector;

import jvx.numeric.PnSparseMatrix;

public class PnCSparseCholesky {
	
	public static class PnCSparseCholeskyFactor {
		public Dcs_common.Dcsn N;
		public Dcss S;
	}
	
	/**
	 * Returns null if A is null or either factorization stage fails, leaving x untouched; if x or
	 * b is null it only factors.
	 */
	public static PnCSparseCholeskyFactor solve(final PnSparseMatrix A, PdVector x, PdVector b) {
		if (A == null)
			return null;
		
		Dcs dcs = new Dcs(A).toCSC();
		Dcss S = Dcs_chol.cs_schol(1, dcs); // ordering and symbolic analysis
		Dcs_common.Dcsn N = Dcs_chol.cs_chol(dcs, S);      // numeric Cholesky factorization
		
		if (S == null || N == null)
			return null;
		
		PnCSparseCholeskyFactor fact = new PnCSparseCholeskyFactor(); 
		fact.S = S;
		
		int[] p = fact.S.pinv;
		// A null pinv means no reordering, so an identity map of length n is used for this solve.
		if (p == null) {
			p = new int[N.L.n];
			for (int i = 0; i < N.L.n; i++)
				p[i] = i;
		}
		fact.N = N;
		
		if (x != null && b != null) {
			x.copyArray(b);
			// The work vector is double, so the solution is carried in double precision.
			double[] invX = ipvec(x.m_data, p); // x = P*b
			solve(fact, invX);                 // x = A\b
			pvec(x.m_data, p, invX);           // x = P'*x
		}

		return fact;
	}
	
	/**
	 * Undoes ipvec: with pinv {2,0,1}, ipvec puts x[0] at index 2 and pvec reads x[0] back from
	 * index 2.
	 */
	private static void pvec(double[] x, int[] pinv, double[] invX) {
	    int size = x.length;

			for (int k = 0; k < size; k++)
				x[k] = invX[pinv[k]];
	}
	
	/**
	 * fact must come from solve, and x ends up holding the solution for b.
	 */
	public static void solveUseFactorization(PnCSparseCholeskyFactor fact, PdVector x, PdVector b) {
		x.copyArray(b);
		double[] invX = ipvec(x.m_data, fact.S.pinv); // x = P*b
		solve(fact, invX);            // x = A\b
		pvec(x.m_data, fact.S.pinv, invX);           // x = P'*x
	}
	
	/* x = A\b by forward and backward substitution with the Cholesky factor L */
	private static final void solve(PnCSparseCholeskyFactor fact, double[] invX) {
	    // The loops assume each column j of L starts with its diagonal at p[j] and lists the
	    // entries below it after that. The first loop solves L y = b by columns; the second solves
	    // L^T x = y, reading the same columns as rows.
	    Dcs L = fact.N.L;
	    
	    int n = L.n;
	    int p[] = L.p;
	    int ind[] = L.ind;
	    double Lx[] = L.values;
	    
	    for (int j = 0; j < n; j++) {
	        // Example: with L = [[2,0],[1,3]] and b = [4,5], forward substitution gives y = [2,1],
	        // and back substitution gives x1 = 1/3, x0 = 5/6, which satisfies L L^T x = b.
	        invX[j] /= Lx[p[j]];
	    
	        int from = p[j] + 1;
	    	int to   = p[j + 1];
	        for (int i = from; i < to; i++) {
	        	int i1 = ind[i];
	            invX[i1] -= Lx[i] * invX[j];
	        }
	    }
	    
	    for (int j = n - 1; j >= 0; j--) {
	    	int from = p[j] + 1;
	    	int to   = p[j + 1];
	        for (int i = from; i < to; i++) {
	            invX[j] -= Lx[i] * invX[ind[i]];
	        }
	        
	        invX[j] /= Lx[p[j]];
	    }
	}
	
	/**
	 * Scatters each x[k] to position p[k]; pvec applies the inverse map.
	 */
	private static double[] ipvec(double[] x, int[] p) {
	    int size = x.length;
	    
	    double[] invX = new double[size];
	    
		for (int k = 0; k < size; k++)
			invX[p[k]] = x[k];
		
		return invX;
	}
	
	
}
