package dev6.thirdParty.csparsej;

import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.numeric.PnSparseMatrix;

/**
 * Sparse matrix in one of two layouts. In triplet format nz >= 0 and p holds each entry's column.
 * In CSC format nz is -1, and p has n+1 column starts with p[n] equal to the entry count.
 */
public class Dcs {
	public int nzmax;			// maximum number of entries
	public int m;				// number of rows (maximum)
	public int n;				// number of columns (maximum)
	
	public int p[];				// column start (in CSC format) or index (in triplet format)
    public int ind[];			// row index
    public double values[];
	public int nz;				// index of arrays to fill (for triplet format)
   
    public Dcs(PnSparseMatrix A) {
    	// nzmax is set to the total entry count, so the addEntry calls below never need to grow
    	// the arrays.
    	this(A.getNumRows(),A.getNumCols(),A.getNumEntries().sum(),true,true);
    	m = A.getNumRows();
    	n = A.getNumCols();
    	for (int row = 0; row < A.getNumRows(); row++) {
    		PiVector indices = A.getColIndices(row);
    		PdVector vals = A.getEntries(row);
    		for (int j = 0; j < A.getNumEntries(row); j++) {
    			int col = indices.getEntry(j);
    			double entry = vals.getEntry(j);
    			addEntry(row, col, entry);
    		}
    	}
    }
    
	/**
	 * Sum an entry to a sparse matrix in triplets format.
	 * @param i matrix line
	 * @param j matrix column
	 * @param x entry to sum
	 * @return true if the sum was done, false otherwise
	 */
    public boolean addEntry(int i, int j, double x) {
    	// Entries can only be added in triplet format. CSC matrices and negative indices are
    	// rejected without change.
    	if (!hasTripletFormat() || i < 0 || j < 0) return false;
    	// Capacity doubles when full. nzmax is at least 1, so doubling always grows it.
    	if (nz >= nzmax) Dcs_util.cs_sprealloc(this, 2 * nzmax);
    	if (values != null) values[nz] = x;
    	ind[nz] = i;
    	p[nz++] = j;
		// The size grows to cover each new index. For example, adding (4,2) to a 3-by-3 matrix
		// makes it 5-by-3.
		m = Math.max(m, i + 1);
		n = Math.max(n, j + 1);
    	return true;
    }
    
	/**
	 * Convert this sparse matrix to a PnSparseMatrix of the JavaView library.
	 * @return a sparse matrix of JavaView library
	 */
    public PnSparseMatrix toPnSparseMatrix() {
    	PnSparseMatrix mat = new PnSparseMatrix(m,n);
    	if (hasCSCFormat()) {
    		for (int j = 0; j < n; j++) {
    			// Pattern-only matrices (values null) are converted with every entry set to 1.
    			for (int pj = p[j]; pj < p[j+1]; pj++) 
    				mat.addEntry(ind[pj], j, values != null ? values[pj] : 1);
    		}
    		return mat;
    	}
    	for (int pj =0; pj < nz; pj++)
    		mat.addEntry(ind[pj], p[pj], values != null ? values[pj] : 1);
    	mat.validate();
    	return mat;
    }
    
	/**
	 * Allocate a sparse matrix in compact column format.
	 * @param m number of rows
	 * @param n number of columns
	 * @param nzmax maximum number of entries
	 * @param values allocate the values flag
	 * @param triplet false for CSC matrices, true otherwise
	 */
    public Dcs(int m,int n,int nzmax,boolean values,boolean triplet) {
		this.m = m;
		this.n = n;
		// Forced to at least 1 so that allocation and the doubling in addEntry work for empty
		// matrices.
		this.nzmax = nzmax = Math.max(nzmax, 1);
	    // This sign encodes the format that hasCSCFormat and hasTripletFormat test.
	    nz = triplet ? 0 : -1;						// allocate the nz index e set it to -1 if in CSC format
	    p = triplet ? (new int[nzmax]) : (new int[n+1]);	// allocate pointer
		ind = new int[nzmax];					// allocate index
		this.values = values ? (new double[nzmax]) : null;	// allocate values if requested
    }
    
	/**
	 * Convert a sparse matrix from triplet format to column compressed format.
	 * @return a matrix in column compressed format
	 */
    public Dcs toCSC() {
    	if (!hasTripletFormat()) return this;
    	Dcs C = new Dcs(m,n, nz, values != null,false);
    	int[] w = new int[n];
    	// Counts entries per column. After the cumulative sum, C.p[j] and w[j] hold each column's
    	// start.
    	for (int k = 0; k < nz; k++) w[p[k]]++;		// column counts
    	Dcs_cumsum.cs_cumsum(C.p, w,n);				// column pointers
    	for (int k = 0; k < nz; k++) {
    		// Each entry goes to the next free slot of its column, and w[col] moves past it.
    		// Entries keep their triplet order within a column. Duplicates are not summed.
    		int pp = w[p[k]]++;
    		C.ind[pp] = ind[k];
    	    if (values != null) C.values[pp] = values[k];
    	}
    	return C;
    }
    
    public boolean hasCSCFormat() { if (nz == -1) return true; else return false; }
    
    public boolean hasTripletFormat() { if (nz >= 0) return true; else return false; }
    
	/**
	 * Compute the 1-norm of the matrix (i.e. the maximum over the sums of the columns)
	 * @param A sparse matrix in compact column format
	 * @return computed 1-norm
	 */
    public static double cs_norm(Dcs A) {
    	return A.norm();
    }
    
    public double norm() {
    	// Returns -1 when there are no values or the matrix is in triplet format.
    	if (!hasCSCFormat() || values == null) return -1;
		double norm = 0;
		for (int j = 0; j < n; j++) {
		    double s = 0;
		    for (int i = p[j]; i < p[j+1]; i++) s += Math.abs(values[i]);
		    norm = Math.max(norm,s);
		}
		return norm;
    }

	/**
	 * Print info about this sparse matrix.
	 * @param brief true if a brief output is required, false otherwise
	 * @return info text
	 */
    public String print(boolean brief) {
    	StringBuffer str = new StringBuffer();
    	if (nz < 0) {	// CSC matrix
    		str.append(String.format("%d-by-%d, nzmax: %d nnz: %d, 1-norm: %g\n",m,n,nzmax,p[n],Dcs.cs_norm(this)));
    		for (int j = 0; j < n; j++) {
    			str.append(String.format("    col %d : locations %d to %d\n",j,p[j],p[j+1]-1));
    			for (int pj = p[j]; pj < p[j+1]; pj++) {
    				str.append(String.format("      %d : %g\n",ind[pj],values != null ? values[pj] : 1));
    				// pj is the overall entry index, so brief output stops after 22 entries (pj 0
    				// to 21) across all columns.
    				if (brief && pj > 20) { str.append("  ...\n"); return str.toString(); }
    			}
    		}
    	}
    	else {			// Triplet matrix
    		str.append(String.format("triplet: %d-by-%d, nzmax: %d nnz: %d\n",m,n,nzmax,nz));
    		for (int pj =0; pj < nz; pj++) {
    			str.append(String.format("    %d %d : %g\n", ind[pj], p[pj], values != null ? values[pj] : 1));
    			if (brief && pj > 20) { str.append("  ...\n"); return str.toString(); }
    		}
    	}
    	return str.toString();
    }

	/**
	 * Compute the transpose of sparse matrix A in compact column format.
	 * @param A sparse matrix in compact column format
	 * @param values true to copy the values, false to transpose the pattern only
	 * @return transposed matrix
	 */
    public static Dcs cs_transpose(Dcs A,boolean values) {
    	if (A == null || !A.hasCSCFormat()) return null;	/* check inputs */
    	int p,j = 0;
    	int m = A.m;
    	int n = A.n;
    	int[] Ap = A.p;
    	int[] Ai = A.ind; 
    	double[] Ax = A.values;
    	// The transpose swaps dimensions: an m-by-n input gives an n-by-m result with the same
    	// number of entries.
    	Dcs C = new Dcs(n,m, Ap[n], values && Ax != null,false);		/* allocate result */
    	int[] w = new int[m];	/* get workspace */
    	int[] Cp = C.p;
    	int[] Ci = C.ind;
    	double[] Cx = C.values;
    	// Each row of A becomes a column of C. Counting rows and summing them gives where each
    	// column of C starts.
    	for (p = 0; p < Ap[n]; p++) w[Ai[p]]++;			/* row counts */
    	Dcs_cumsum.cs_cumsum(Cp, w, m);				/* row pointers */
    	for (j = 0; j < n; j++) {
    		for (p = Ap[j]; p < Ap[j+1]; p++) {
    			int i = Ai[p];
    			// Columns of A are visited in increasing order, so the row indices inside each
    			// column of C come out sorted.
    			Ci[w[i]] = j;			/* place A(i,j) as entry C(j,i) */
    			if (Cx != null) Cx[w[i]] = Ax[p];
    			w[i]++;
    		}
    	}
    	return C;
    }
    
	/**
	 * Permute a sparse matrix A in compact column format.
	 * @param A sparse matrix
	 * @param pinv connectivity of permutation (null to denote identity)
	 * @param q connectivity of permutation (null to denote identity)
	 * @param values true to copy the values, false to permute the pattern only
	 * @return permuted matrix
	 */
    public static Dcs cs_permute(Dcs A, int[] pinv, int[] q, boolean values) {
    	if (A == null || !A.hasCSCFormat()) return null;	// check inputs
    	int t,j,k;
    	int nz = 0;
    	int m = A.m;
    	int n = A.n;
    	int[] Ap = A.p;
    	int[] Ai = A.ind;
    	double[] Ax = A.values;
    	Dcs C = new Dcs(m,n,Ap[n],values && Ax != null,false);		// alloc result
    	int[] Cp = C.p;
    	int[] Ci = C.ind;
    	double[] Cx = C.values;
    	for(k = 0; k < n; k++) {
    		Cp[k] = nz;							// column k of C is column q[k] of A
    		j = q != null ? q[k] : k;
    		for (t = Ap[j]; t < Ap[j+1]; t++) {
    			if (Cx != null) Cx[nz] = Ax[t];			// row i of A is row pinv[i] of C
    			// pinv maps old row indices to new ones, which is the inverse of the row
    			// permutation.
    			Ci[nz++] = pinv != null ? pinv[Ai[t]] : Ai[t];
    		}
    	}
    	Cp[n] = nz;								// finalize the last column ofC
    	return C;
    }
    
	/**
	 * Multiply two matrices: C = A * B.
	 * @param A sparse matrix
	 * @param B sparse matrix
	 * @return the result C
	 */
    public static Dcs cs_multiply(Dcs A, Dcs B) {
    	if (A == null || !A.hasCSCFormat() || B == null || !B.hasCSCFormat()) return null; // check inputs
    	int nz = 0;
    	// The inner dimensions must agree. Otherwise null is returned, as for invalid input.
    	if (A.n != B.m) return null;
    	int m = A.m;
    	int anz = A.p[A.n];
    	int n = B.n;
    	int[] Bp = B.p;
    	int[] Bi = B.ind;
    	double[] Bx = B.values;
    	int bnz = Bp[n];
    	int[] w = new int[m];					// get workspace
    	boolean values = (A.values != null) && (Bx != null);
    	double[] x = values ? new double[m] : null;   		// get workspace
    	Dcs C = new Dcs(m, n, anz + bnz, values, false);	// alloc result
    	int[] Cp = C.p;
    	for (int j = 0; j < n; j++) {
    		// One column of C has at most m entries. This check guarantees room for it before
    		// scattering.
    		if (nz + m > C.nzmax) Dcs_util.cs_sprealloc(C, 2 * C.nzmax + m);// double C if needed
    		// These arrays are fetched after the possible reallocation, because cs_sprealloc may
    		// replace them.
    		int[] Ci = C.ind;							// C.ind and C.values may be reallocated
    		double[] Cx = C.values;
    		Cp[j] = nz;									// column j of C starts here
    		for (int p = Bp[j]; p < Bp[j+1]; p++)
    			nz = Dcs_scatter.cs_scatter(A, Bi[p], (Bx != null) ? Bx[p] : 1, w, x, j+1, C, nz); // alpha * A * B(:,j)
    		// Values build up in the dense x during the scatter and are copied out only once the
    		// column is complete.
    		if (values)
    			for (int p = Cp[j]; p < nz; p++) Cx[p] = x[Ci[p]];
    	}                            					
    	Cp[n] = nz;										// finalize the last column of C
    	Dcs_util.cs_sprealloc(C, 0);									// remove extra space from C
    	return C;
    }
    
	/**
	 * C = alpha*A + beta*B.
	 * @param A sparse matrix
	 * @param B sparse matrix
	 * @param alpha alpha value
	 * @param beta beta value
	 * @return the result C
	 */
    public static Dcs cs_add(Dcs A, Dcs B, double alpha, double beta) {
    	if (A == null || !A.hasCSCFormat() || B == null || !B.hasCSCFormat()) return null; // check inputs
    	int nz = 0;
    	if (A.m != B.m || A.n != B.n) return null;
    	int m = A.m;
    	int anz = A.p[A.n];
    	int n = B.n;
    	int[] Bp = B.p;
    	double[] Bx = B.values;
    	int bnz = Bp[n];
    	int[] w = new int[m];					// get workspace
    	boolean values = (A.values != null) && (Bx != null) ;
    	double[] x = values ? new double[m] : null;   		// get workspace
    	// anz + bnz is an upper bound on the entries of the sum, so no growth is needed inside the
    	// loop.
    	Dcs C = new Dcs(m, n,anz + bnz, values, false);		// alloc result
    	int[] Cp = C.p;
    	int[] Ci = C.ind;
    	double[] Cx = C.values;
    	for( int j = 0; j < n; j++) {
    		Cp[j] = nz;									// column j of C starts here
    		// Entries of A and B in the same row share one slot of x, so they are summed, not
    		// duplicated.
    		nz = Dcs_scatter.cs_scatter(A, j, alpha, w, x, j+1, C, nz);// alpha*A(:,j)
    		nz = Dcs_scatter.cs_scatter(B, j, beta, w, x, j+1, C, nz);	// beta*B(:,j)
    		if (values) for (int p = Cp[j]; p < nz; p++) Cx[p] = x[Ci[p]];
    	}
    	Cp[n] = nz;									// finalize the last column of C
    	Dcs_util.cs_sprealloc(C, 0);									//remove extra space from C
    	return C;
    }
    
	/**
	 * Solve Ux=b where x and b are dense.
	 * @param U upper triangular matrix in column-compressed format, diagonal stored as the last entry of each column
	 * @param x on input it matches b
	 * @return true if successful, false if the input is invalid
	 */
    public static boolean cs_usolve(Dcs U, double[] x) {
    	if (U == null || !U.hasCSCFormat() || x == null) return false;
    	int p,j,n = U.n;
    	int[] Up = U.p;
    	int[] Ui = U.ind;
    	double[] Ux = U.values;
    	// Columns run backwards because x[j] is final only after every later column has been
    	// subtracted.
    	for (j = n-1; j >= 0; j--) {
    	    // The diagonal must be the last stored entry of column j. Row indices in the column
    	    // must be sorted so this holds.
    	    x[j] /= Ux[Up[j+1]-1];
    	    for (p = Up[j]; p < Up[j+1]-1; p++) x[Ui[p]] -= Ux[p]*x[j];
    	}
    	return true;
    }

}
