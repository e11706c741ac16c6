package belbeLix.functions;

import static org.junit.Assert.assertEquals;

import belbeLix.sparser.PsRMDatabase;
import belbeLix.vecmath.PuCompGeometry;
import belbeLix.vecmath.PuSpace;

import jv.geom.PgElementSet;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import org.junit.BeforeClass;
import org.junit.Test;

/** The fundamental patch of R2.1 on the quad its generators span, as the tube of its target is made from it. */
public class PuRMapsTest {

	private static PuRMaps m_map;

	@BeforeClass
	public static void makeMap() {
		PuSpace.setSpace(2);
		PiVector target = new PiVector(6);
		PsRMDatabase.getParameters(target, "hosohedron-3");
		m_map = new PuRMaps(new PiVector(new int[] {2, 1, 3, 8, 0, 0}), new PuRMaps(target, (PuRMaps)null, (String[])null, false, "F111"),
			PsRMDatabase.getGenerator("R2.1{3,8}", "hosohedron-3"), false, "F111");
		m_map.makeFundGridPatch();
	}

	/** The pieces of the triangles fill each cell of the grid, also where a corner of a triangle lies on a grid line. */
	@Test
	public void patchFillsTheQuad() {
		PgElementSet grid = m_map.getFundGridPatch();
		PgElementSet patch = m_map.getFundQtube();
		double[] cover = new double[grid.getNumElements()];
		for (int i = 0; i < patch.getNumElements(); i++)
			cover[Integer.parseInt(patch.getElement(i).getName().split(",")[1])] += Math.abs(area(patch, patch.getElement(i)));
		for (int j = 0; j < cover.length; j++)
			assertEquals("cell " + j, Math.abs(area(grid, grid.getElement(j))), cover[j], 1e-9);
	}

	/** The cell that holds a point is the one of the grid the patch is made of. */
	@Test
	public void cellOfAPoint() {
		PgElementSet grid = m_map.getFundGridPatch();
		PdVector[] quad = {grid.getVertex(0), grid.getVertex(1), grid.getVertex(2), grid.getVertex(3)};
		for (int j = 0; j < grid.getNumElements(); j++) {
			PdVector c = new PdVector(3);
			for (int v : grid.getElement(j).m_data) c.add(grid.getVertex(v));
			c.multScalar(1 / Math.sqrt(c.m_data[0] * c.m_data[0] - c.m_data[1] * c.m_data[1] - c.m_data[2] * c.m_data[2]));
			assertEquals(j, PuCompGeometry.indOfCellNew(quad, c, m_map.getM_discr()));
		}
		assertEquals(-1, PuCompGeometry.indOfCellNew(quad, new PdVector(Math.cosh(9), Math.sinh(9), 0), m_map.getM_discr()));
	}

	/** Each cell of a tile of the tube lists the cells it shares a side with, and only those. */
	@Test
	public void gridCellsListTheirNeighbours() {
		PgElementSet grid = m_map.get2Dtube()[0];
		for (int j = 0; j < grid.getNumElements(); j++) {
			int sides = 0, listed = 0;
			for (int k = 0; k < grid.getNumElements(); k++)
				if (k != j && shared(grid, j, k) == 2) sides++;
			for (int k : grid.getNeighbours()[j].m_data)
				if (k >= 0) { listed++; assertEquals("cells " + j + " and " + k, 2, shared(grid, j, k)); }
			assertEquals("cell " + j, sides, listed);
		}
	}

	private static int shared(PgElementSet g, int j, int k) {
		int n = 0;
		for (int v : g.getElement(j).m_data) if (g.getElement(k).getIndexOf(v) >= 0) n++;
		return n;
	}

	/** The area of the polygon in the Klein model. */
	private static double area(PgElementSet g, PiVector f) {
		double a = 0;
		for (int k = 0; k < f.getSize(); k++) {
			PdVector p = g.getVertex(f.m_data[k]), q = g.getVertex(f.m_data[(k + 1) % f.getSize()]);
			a += (p.m_data[1] * q.m_data[2] - q.m_data[1] * p.m_data[2]) / (p.m_data[0] * q.m_data[0]);
		}
		return a / 2;
	}
}
