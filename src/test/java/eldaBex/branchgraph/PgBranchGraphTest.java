package eldaBex.branchgraph;

import static org.junit.Assert.assertEquals;

import jv.geom.PgElementSet;
import jv.vecmath.PiVector;

import org.junit.Test;

/** Branch graphs on a plane of 7 x 7 vertices; vertex 7*i + j lies at (i, j). */
public class PgBranchGraphTest {
	private static PgElementSet plane() {
		PgElementSet geom = new PgElementSet();
		geom.computePlane(7, 7, 0, 0, 6, 6);
		PgElementSet.triangulate(geom);
		return geom;
	}

	@Test
	public void cutsOfIndexTwoAndThreeGiveSixSheets() throws Exception {
		PgBranchGraph bg = new PgBranchGraph(plane());
		bg.addEdge(bg.addNode(9, 1, 2), bg.addNode(11, -1, 2), new PiVector(new int[] {9, 10, 11}), 0, 0);
		bg.addEdge(bg.addNode(37, 1, 3), bg.addNode(39, -1, 3), new PiVector(new int[] {37, 38, 39}), 0, 0);
		bg.complete();
		assertEquals(6, bg.getNumOfSheets());
		assertEquals("[3, -3, 2, -2]", bg.getNodeShift().toString());
		// the edge types read back from the covering carry the shifts along the cuts
		PgBranchCut[] cuts = bg.getBranchCuts();
		assertEquals(2, cuts.length);
		assertEquals(3, Math.abs(cuts[0].getShift()));
		assertEquals(2, Math.abs(cuts[1].getShift()));
	}

	@Test
	public void branchPointsAreJoinedAlongAShortestTree() {
		PgElementSet geom = plane();
		PgBranchGraph bg = PnBranchGraph.makeBranchGraphFromBranchPoints(geom, new PiVector(16, 20), new PiVector(1, -1), 2, null);
		assertEquals(1, bg.countEdges());
		assertEquals("[20, 19, 18, 17, 16]", bg.getEdgeVertices(1, 0).toString());
	}
}
