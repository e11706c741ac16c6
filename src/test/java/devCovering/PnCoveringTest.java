package devCovering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import devGraph.PgGraphOnElementSet;

import jv.geom.PgElementSet;
import jv.vecmath.PiVector;

import jvx.geom.PgVertexStar;

import org.junit.Test;

/** Coverings from branch points on a plane of 7 x 7 vertices; vertex 7*i + j lies at (i, j). */
public class PnCoveringTest {
	private static PgElementSet plane() {
		PgElementSet geom = new PgElementSet();
		geom.computePlane(7, 7, 0, 0, 6, 6);
		PgElementSet.triangulate(geom);
		return geom;
	}

	/** The cut from vertex (2,3) to (4,3) and its branch points with the given shifts. */
	private static PgCovering cover(PgElementSet geom, int shift0, int shift1, int numSheets) {
		PgGraphOnElementSet cut = new PgGraphOnElementSet(geom, 0);
		cut.addEdge(17, 24);
		cut.addEdge(24, 31);
		return PnCovering.makeCoveringFromBranchPoints2(geom, new PiVector(17, 31), new PiVector(shift0, shift1), numSheets, cut);
	}

	@Test
	public void sheetsWindAroundTheBranchPoints() {
		PgElementSet geom = plane();
		PgElementSet cover = PnCovering.calcCoveringGeometry(cover(geom, 1, -1, 3));
		assertEquals(3 * geom.getNumElements(), cover.getNumElements());
		// three copies of every vertex but the branch points, where all sheets meet
		assertEquals(3 * 49 - 2 * 2, cover.getNumVertices());
		// sheet 0 keeps the numbering of the base
		assertEquals(geom.getElement(0).toString(), cover.getElement(0).toString());
		PgVertexStar star = new PgVertexStar();
		for (int bp : new int[] {17, 31}) {
			star.makeVertexStar(cover, bp, -1);
			assertTrue(star.isClosed());
			assertEquals(3 * 6, star.getSize());
		}
		// the inner vertex of the cut is no branch point: its sheets stay apart
		star.makeVertexStar(cover, 24, -1);
		assertTrue(star.isClosed());
		assertEquals(6, star.getSize());
	}

	@Test
	public void branchPointsOfAQuadMeshAreFoundAgain() {
		PgElementSet geom = new PgElementSet();
		geom.computePlane(7, 7, 0, 0, 6, 6);
		PiVector bp = new PiVector(), bt = new PiVector();
		PnCovering.filterBranchPoints(cover(geom, 1, -1, 3), bp, bt, 3);
		assertEquals(new PiVector(17, 31).toString(), bp.toString());
		assertEquals(new PiVector(1, 2).toString(), bt.toString());
	}

	@Test
	public void invalidBranchPointsAreRefused() {
		PgElementSet geom = plane();
		assertNull(cover(geom, 1, 1, 3));
		PgGraphOnElementSet cut = new PgGraphOnElementSet(geom, 0);
		cut.addEdge(3, 10);
		PgCovering border = PnCovering.makeCoveringFromBranchPoints2(geom, new PiVector(3, 10), new PiVector(1, -1), 2, cut);
		try {
			PnCovering.calcCoveringGeometry(border);
			throw new AssertionError("a branch point on the border was accepted");
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage().contains("border"));
		}
	}
}
