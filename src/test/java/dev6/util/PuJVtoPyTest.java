/*
 * Round-trip tests for the text dumps of vectors and sparse matrices: each test writes into a
 * JUnit temporary folder, reloads the file and compares the result. Vectors are expected to come
 * back rounded to two decimals, while sparse entries such as 1/3 and 1e-12 must return bit for
 * bit. A missing file makes both loaders return null, and an empty vector is not written.
 */
package dev6.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jv.vecmath.PdVector;
import jvx.numeric.PnSparseMatrix;

public class PuJVtoPyTest {
	@Rule
	public TemporaryFolder m_dir = new TemporaryFolder();

	@Test
	public void vectorRoundTripKeepsTwoDecimals() throws Exception {
		String file = new File(m_dir.getRoot(), "v.txt").getPath();
		assertTrue(PuJVtoPy.dumpVector(new PdVector(new double[] {1.25, -3.5, 2.004}), file));
		PdVector v = PuJVtoPy.loadTxtVector(file);
		assertEquals(3, v.getSize());
		assertEquals(1.25, v.getEntry(0), 0);
		assertEquals(-3.5, v.getEntry(1), 0);
		// 2.004 comes back as 2.0 at zero tolerance, which shows the dump keeps two decimals; 1.25
		// and -3.5 survive only because they need no more.
		assertEquals(2.0, v.getEntry(2), 0);
	}

	@Test
	public void sparseMatrixRoundTripIsExact() throws Exception {
		PnSparseMatrix a = new PnSparseMatrix(3, 4);
		a.setEntry(0, 3, 1.0 / 3);
		a.setEntry(2, 0, -7.5);
		a.setEntry(2, 2, 1e-12);
		String file = new File(m_dir.getRoot(), "m.txt").getPath();
		assertTrue(PuJVtoPy.dumpSparseMatrix(a, file));
		PnSparseMatrix b = PuJVtoPy.loadSparseMatrix(file);
		assertEquals(3, b.getNumRows());
		assertEquals(4, b.getNumCols());
		// Row 1 was never set and must still hold no stored entries after reloading, so zeros are
		// not written out as entries.
		assertEquals(0, b.getNumEntries(1));
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 4; j++) assertEquals(a.getEntry(i, j), b.getEntry(i, j), 0);
	}

	@Test
	public void sparseMatrixWithoutEntriesReloads() throws Exception {
		String file = new File(m_dir.getRoot(), "z.txt").getPath();
		assertTrue(PuJVtoPy.dumpSparseMatrix(new PnSparseMatrix(2, 3), file));
		PnSparseMatrix b = PuJVtoPy.loadSparseMatrix(file);
		assertEquals(2, b.getNumRows());
		assertEquals(3, b.getNumCols());
		// getNumEntries() holds one count per row; a sum of zero means the header alone restored
		// the 2 x 3 shape.
		assertEquals(0, b.getNumEntries().sum());
	}

	@Test
	public void missingOrEmptyInputIsRefused() {
		assertNull(PuJVtoPy.loadTxtVector(new File(m_dir.getRoot(), "none.txt").getPath()));
		assertNull(PuJVtoPy.loadSparseMatrix(new File(m_dir.getRoot(), "none.txt").getPath()));
		// A zero-length vector yields false, so no file is produced.
		assertFalse(PuJVtoPy.dumpVector(new PdVector(0), new File(m_dir.getRoot(), "e.txt").getPath()));
	}
}
