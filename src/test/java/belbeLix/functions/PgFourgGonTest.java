package belbeLix.functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import belbeLix.vecmath.PuHyperboloid;
import belbeLix.vecmath.PuSpace;

import java.util.HashSet;
import java.util.Set;

import jv.geom.PgElementSet;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import org.junit.Test;

/** The 4g-gon of a genus-2 map, reduced to one vertex and normalized to commutator form. */
public class PgFourgGonTest {

	@Test
	public void genus2MapGivesTwoCommutators() {
		PuSpace.setSpace(2);
		PuPlanarMaps planar = new PuPlanarMaps();
		planar.setParameterRM(new int[] {2, 1, 3, 8});
		planar.isEnabledDual(false);
		planar.computePlanarMap();
		// the cut and paste moves pieces by isometries of the hyperboloid
		PgElementSet hyper = new PgElementSet(3);
		hyper.copy(planar.getGeometry());
		hyper.makeNeighbour();
		PuHyperboloid.poincareToHyperboloid(hyper.getVertices());

		PgGon gon = PgFourgGon.compute4gGon(hyper);
		// 16 faces joined by 15 of the 24 edges: the other 9 bound the polygon twice
		assertEquals(18, gon.getNumPolygons());
		PgFourgGon.computeIvertices();
		assertEquals("the 6 vertices of the map", 6, classes(gon));

		PgFourgGon.reduction();
		assertEquals(8, gon.getNumPolygons());
		PgFourgGon.computeIvertices();
		assertEquals(1, classes(gon));

		PgFourgGon.normalization();
		String[] w = gon.read().split(" ");
		assertEquals(8, w.length);
		boolean commutators = false;
		for (int k = 0; k < 4; k++)
			commutators |= commutator(w, k) && commutator(w, k + 4);
		assertTrue(gon.read(), commutators);
		for (int e = 0; e < 8; e++)
			assertEquals("glued edges are congruent", length(gon, e), length(gon, gon.getOpposite(e)), 1e-6);
	}

	/** A cut across a square from vertex 1 to vertex 3 leaves two closed triangles, whichever way its sides run. */
	@Test
	public void cutAcrossASquareGivesTwoClosedCycles() {
		for (int k = 0; k < 4; k++) {
			boolean sameWay = k % 2 == 0;
			PgGon gon = new PgGon();
			gon.setNumVertices(4);
			for (int v = 0; v < 4; v++) gon.setVertex(v, new PdVector(1, 0.1 * Math.cos(v * Math.PI / 2), 0.1 * Math.sin(v * Math.PI / 2)));
			gon.setNumPolygons(4);
			gon.setPolygon(0, 0, 1);
			if (sameWay) { gon.setPolygon(1, 1, 2); gon.setPolygon(2, 2, 3); }
			else { gon.setPolygon(1, 2, 1); gon.setPolygon(2, 3, 2); }
			gon.setPolygon(3, 3, 0);
			gon.makeNeighbor();
			if (k < 2) PgFourgGon.cut(0, 1, 2, sameWay ? 1 : 0, gon);
			else { PgFourgGon.m_rGon = gon; PgFourgGon.cut(0, 1, 2, sameWay ? 1 : 0); }
			int[] edges = new int[gon.getNumVertices()];
			for (int e = 0; e < gon.getNumPolygons(); e++)
				for (int v : gon.getPolygon(e).m_data) edges[v]++;
			for (int v = 0; v < edges.length; v++) assertEquals("edges at vertex " + v, 2, edges[v]);
		}
	}

	private static int classes(PgGon gon) {
		Set<Integer> s = new HashSet<Integer>();
		for (int v = 0; v < gon.getNumVertices(); v++) s.add(PuPlanarMaps.m_number[v]);
		return s.size();
	}

	/** x y x⁻¹ y⁻¹ at position k of the cyclic word. */
	private static boolean commutator(String[] w, int k) {
		String[] x = new String[4];
		for (int j = 0; j < 4; j++) x[j] = w[(k + j) % w.length];
		return base(x[0]).equals(base(x[2])) && base(x[1]).equals(base(x[3]))
			&& x[0].endsWith("^-1") != x[2].endsWith("^-1") && x[1].endsWith("^-1") != x[3].endsWith("^-1");
	}

	private static String base(String s) { return s.replace("^-1", ""); }

	private static double length(PgGon gon, int e) {
		PiVector p = gon.getPolygon(e);
		return PuHyperboloid.dist(gon.getVertex(p.m_data[0]), gon.getVertex(p.m_data[1]));
	}
}
