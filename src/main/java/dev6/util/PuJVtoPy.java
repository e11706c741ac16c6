package dev6.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import jv.geom.PgVectorField;
import jv.object.PsDebug;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.numeric.PnSparseMatrix;

/**
 * Utility class transforming the usual JV data outputs into a format for Python.
 */
public class PuJVtoPy {
	
	// this is to circumvent a formatting problem with '.' and ','
	public static Locale LOCALE = Locale.ENGLISH; 
	
	/**
	 * Values are written with two decimals, so a reload returns rounded numbers: 1.23456 is stored
	 * as "1.23".
	 */
	public static String FORMAT = "%.2f";	
	private static String SPACE = " ";
	
	/**
	 * Dump a 2D (multidimensional) Java array to file.
	 * 
	 * @param array
	 * 			The matrix (rows are given by array).
	 * @param filename
	 * 			The path to the file to dump the vector to.
	 * 
	 * @return
	 * 		Success.
	 */
	public static boolean dumpMatrix(double[][] array, String filename) {
		assert array != null;
		// The array needs at least one row, and the column count n is taken from that first row.
		double[] tempRow = array[0];
		int m = array.length;
		assert tempRow != null;
		int n = tempRow.length;
		try {
			BufferedWriter out = new BufferedWriter(new FileWriter(filename));
			for (int i=0; i<m; ++i) {
				// Every row must have exactly n entries. Otherwise the writer is closed, and the
				// rows written so far stay in the file. The exception is caught below and turned
				// into a false return.
				if (array[i].length != n) {
					out.close();
					throw new ArrayIndexOutOfBoundsException("Row " + i + " does not have " + n + " entries.");
				}
				// Each line holds n numbers separated by one space, with no trailing space.
				for (int j=0; j<n-1; ++j) {
					String aij= String.format(LOCALE, FORMAT, array[i][j]);
					out.write(aij+SPACE);
				}
				// omit the trailing space in the line
				String aij= String.format(Locale.ENGLISH, FORMAT, array[i][n-1]);
				out.write(aij);
				out.newLine();
			}
			out.flush();
			out.close();
		} catch (IOException e) {
			System.out.println("Could not create file " + filename);
			return false;
		} catch (ArrayIndexOutOfBoundsException e) {
			System.out.println("Row sizes not equal");
			return false;
		}
		return true;
	}
	
	/**
	 * Dump a PnSparseMatrix to file.
	 * 
	 * @param sm
	 * 			The sparse matrix.
	 * @param filename
	 * 			The path to the file to dump the vector to.
	 * 
	 * @return
	 * 		Success.
	 */
	public static boolean dumpMatrix(PnSparseMatrix sm, String filename) {
		// The sparse matrix is expanded to a dense one, so memory grows with rows times columns.
		PdMatrix m = sm.toPdMatrix();
		return dumpMatrix(m, filename);
	}
	
	/**
	 * Dump a PdMatrix to file.
	 * 
	 * @param m
	 * 			The matrix.
	 * @param filename
	 * 			The path to the file to dump the vector to.
	 * 
	 * @return
	 * 		Success.
	 */
	public static boolean dumpMatrix(PdMatrix m, String filename) {
		return dumpMatrix(m.m_data, filename);
	}
	
	public static boolean dumpVectorField(PgVectorField v) {
		// The file name comes from the field name, e.g. "field" becomes "field.txt" in the working
		// directory.
		String filename = v.getName() + ".txt";
		return dumpVectorField(v, filename);
	}
	
	/**
	 * Dump a PgVectorField to file.
	 * 
	 * @param v
	 * 			The vectorField.
	 * @param filename
	 * 			The path to the file to dump the vector to.
	 * 
	 * @return
	 * 		Success.
	 */
	public static boolean dumpVectorField(PgVectorField v, String filename) {
		int k = v.getDimOfVectors();
		int l = v.getNumVectors();
		PdVector[] vectors = v.getVectors();
		try {
			BufferedWriter out = new BufferedWriter(new FileWriter(filename));
			// All vectors go onto one line with no line break. Two vectors of dimension 3 give six
			// numbers, which loadTxtVector reads back as a single vector of size 6.
			for (int n=0; n<l; ++n) {
				for (int i=0; i<k; ++i) {
					String vi= String.format(Locale.ENGLISH, FORMAT, vectors[n].getEntry(i));
					out.write(vi+SPACE);
				}
			}
			out.flush();
			out.close();
		} catch (IOException e) {
			System.out.println("Could not create file " + filename);
			return false;
		}
		return true;
	}
	
	/**
	 * Dump a PdVector to file.
	 * 
	 * @param v
	 * 			The vector.
	 * @param filename
	 * 			The path to the file to dump the vector to.
	 * 
	 * @return
	 * 		Success.
	 */
	public static boolean dumpVector(PdVector v, String filename) {
		// Null or empty input returns false before any file is created.
		if (v==null) {
			PsDebug.warning("Vector is null");
			return false;
		}
		int l = v.getSize();
		if (l == 0) {
			PsDebug.warning("Vector has no entries.");
			return false;
		}
		try {
			BufferedWriter out = new BufferedWriter(new FileWriter(filename));
			// Everything goes onto one line with a trailing space. split drops the trailing empty
			// token, so loadTxtVector reads exactly the entries back.
			for (int n=0; n<l; ++n) {
				String vi= String.format(Locale.ENGLISH, FORMAT, v.getEntry(n));
				out.write(vi+SPACE);
			}
			out.flush();
			out.close();
		} catch (IOException e) {
			System.out.println("Could not create file " + filename);
			return false;
		}
		return true;
	}
	
	/**
	 * Load a vector from file.
	 * 
	 * @param filename
	 * 			The path to the file where the vector is saved.
	 * 
	 * @return
	 * 		Loaded vector.
	 */
	public static PdVector loadTxtVector(String filename) {
		PdVector v=null;
		String line;
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(filename));
			// Only the first line is read, and an empty file yields null. Tokens must be separated
			// by exactly one space, since an empty token fails parseDouble.
			if ((line = br.readLine()) != null) {
				String[] theline = line.split(SPACE);
				int m = theline.length;
				v = new PdVector(m);
				for (int i=0; i<m; ++i) {
					v.setEntry(i, Double.parseDouble(theline[i]));
				}		
			}
			br.close();
		} catch (FileNotFoundException fN) {
			PsDebug.warning("Could not find file " + filename);
			return v;
		} catch (IOException e) {
			PsDebug.warning("IO problem during file read");
			e.printStackTrace();
		} finally {
			if (br != null) {
				try { br.close(); } catch (IOException e) { }
			}
		}
		return v;
	}
	
	/**
	 * Dump a bunch of PdVector to file.
	 * 
	 * @param vectors
	 * 			The vectors.
	 * @param filename
	 * 			The path to the file to dump the vector to.
	 * 
	 * @return
	 * 		Success.
	 */
	public static boolean dumpVectors(PdVector[] vectors, String filename) {
		if (vectors==null) {
			PsDebug.warning("Vector array is null");
			return false;
		}
		int l = vectors.length;
		if (l == 0) {
			PsDebug.warning("Array has no entries.");
			return false;
		}
		try {
			BufferedWriter out = new BufferedWriter(new FileWriter(filename));
			// Each vector gets its own line, and the lines may have different lengths.
			for (PdVector v:vectors) {
				for (int n=0; n<v.getSize(); ++n) {
					String vi= String.format(Locale.ENGLISH, FORMAT, v.getEntry(n));
					out.write(vi+SPACE);
				}
				// The line break is a plain "\n" here, unlike newLine in dumpMatrix.
				out.write("\n");
			}
			
			out.flush();
			out.close();
		} catch (IOException e) {
			System.out.println("Could not create file " + filename);
			return false;
		}
		return true;
	}
	
	/**
	 * Load an array of PdVector from file.
	 * 
	 * @param filename
	 * 			The path to the file where the vector is saved.
	 * 
	 * @return
	 * 		Loaded vector.
	 */
	public static PdVector[] loadVectors(String filename) {
		List<PdVector> vectors = new LinkedList<PdVector>();
		String line;
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(filename));
			// Each line becomes one vector. An empty line splits to one empty token, which
			// parseDouble rejects.
			while ((line = br.readLine()) != null) {
				String[] theline = line.split(SPACE);
				int m = theline.length;
				PdVector v = new PdVector(m);
				for (int i=0; i<m; ++i) {
					v.setEntry(i, Double.parseDouble(theline[i]));
				}
				vectors.add(v);
			}
			br.close();
		} catch (FileNotFoundException fN) {
			PsDebug.warning("Could not find file " + filename);
			return null;
		} catch (IOException e) {
			PsDebug.warning("IO problem during file read");
			e.printStackTrace();
			return null;
		} finally {
			if (br != null) {
				try { br.close(); } catch (IOException e) { }
			}
		}

		// convert to array:
		PdVector[] vectorsArray = new PdVector[vectors.size()];
		vectorsArray = vectors.toArray(vectorsArray);
		
		return vectorsArray;
	}
	
	// Format: nr of rows, nr of columns, nnz
	// vector of row entries
	// vector of col entries
	// vector of values
	public static boolean dumpSparseMatrix(PnSparseMatrix sA, String filename) {
		if (sA==null) {
			PsDebug.warning("Matrix is null.");
			return false;
		}
		try {
			BufferedWriter out = new BufferedWriter(new FileWriter(filename));
			int nCols = sA.getNumCols();
			int nRows = sA.getNumRows();
			// The nnz in the header is the sum of the per-row stored entry counts.
			int nnz = sA.getNumEntries().sum();
			PiVector[] colIndices = sA.getColIndices();
			PdVector[] values = sA.getEntries();

			String sMatrixInfo="";
			StringBuilder rowIndicesBuilder = new StringBuilder();
			StringBuilder colIndicesBuilder = new StringBuilder();
			StringBuilder valuesBuilder = new StringBuilder();
			PiVector ci;
			PdVector vi;
			int numEntries;
			for (int i=0; i<nRows; ++i) { // go over all rows
				ci = colIndices[i];
				// Rows without a column index vector contribute no entries.
				if (ci == null) continue;
				vi = values[i];
				numEntries = ci.getSize();
				for (int j=0; j<numEntries; ++j) { // go over all stored entries of the row
					// This is triplet format: the k-th token of each of the three lines describes
					// one entry. Entry (2,5)=1.5 adds "2 ", "5 " and "1.5 " to the three lines.
					// Values use Double's full-precision text, not FORMAT.
					rowIndicesBuilder.append(i).append(SPACE);				
					colIndicesBuilder.append(ci.getEntry(j)).append(SPACE);
					valuesBuilder.append(vi.getEntry(j)).append(SPACE);
				}
			}
			// The space before %n makes the header "m n nnz " with a trailing space. split still
			// gives exactly three tokens, which the loader checks for.
			sMatrixInfo = String.format(Locale.ENGLISH, "%d %d %d %n", nRows, nCols, nnz);
			rowIndicesBuilder.append("\n");
			colIndicesBuilder.append("\n");
			valuesBuilder.append("\n");
			
			// The order is header, rows, columns, values, and loadSparseMatrix reads the lines in
			// exactly this order.
			out.write(sMatrixInfo);
			out.write(rowIndicesBuilder.toString());
			out.write(colIndicesBuilder.toString());
			out.write(valuesBuilder.toString());
			out.flush();
			out.close();
		} catch (IOException e) {
			PsDebug.warning("IO problem during file read");
			e.printStackTrace();
			return false;
		}
		return true;
	}
		
	// Format: nr of rows m, nr of columns n, nnz
	public static PnSparseMatrix loadSparseMatrix(String filename) {
		PnSparseMatrix sA=null;
		String line;
		BufferedReader br = null;
		String[] lineEntries;
		int m,n,nnz;
		String[] lineRowIdxEntries,lineColIdxEntries,lineValuesEntries;
		double value;
		int rowIdx,colIdx;
		try {
			br = new BufferedReader(new FileReader(filename));
			// An empty file returns null.
			if ((line = br.readLine()) != null) { // read the number of rows, columns and nonzeros
				lineEntries = line.split(SPACE);
				if (lineEntries.length != 3) {
					PsDebug.warning("First line of sparse matrix file has wrong format (not 'm n nnz')");
					br.close();
					return null;
				}
				m = Integer.parseInt(lineEntries[0]);
				n = Integer.parseInt(lineEntries[1]);
				nnz = Integer.parseInt(lineEntries[2]);
				PsDebug.notify("Parsing sparse matrix with " + nnz + " nonzero entries.");
				sA = new PnSparseMatrix(m,n);
				// The three index and value lines must follow the header.
				lineRowIdxEntries = br.readLine().split(SPACE); // split the line at spaces
				lineColIdxEntries = br.readLine().split(SPACE); // split the line at spaces
				lineValuesEntries = br.readLine().split(SPACE); // split the line at spaces
				// m is reused as the entry count from the row-index line, and nnz is only logged.
				// The column and value lines need at least that many tokens.
				m = lineRowIdxEntries[0].isEmpty() ? 0 : lineRowIdxEntries.length;
				for (int i=0; i<m; ++i) {
					rowIdx = Integer.parseInt(lineRowIdxEntries[i]);
					colIdx = Integer.parseInt(lineColIdxEntries[i]);
					value = Double.parseDouble(lineValuesEntries[i]);
					sA.setEntry(rowIdx, colIdx, value);
				}	
			}
			br.close();
		} catch (FileNotFoundException fN) {
			PsDebug.warning("Could not find file " + filename);
			return null;
		} catch (IOException e) {
			PsDebug.warning("IO problem during file read");
			e.printStackTrace();
		} finally {
			if (br != null) {
				try { br.close(); } catch (IOException e) { }
			}
		}
		// After a read error, a partly filled matrix is still validated and returned.
		if (sA != null) {
			sA.validate();
		}
		return sA;
	}

}
