package belbeLix.vecmath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.util.Arrays;

import jv.geom.PgElementSet;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import org.junit.Test;

public class PuPlanarRegularMapTest {

	/** Tilings whose p and q match no divisor of the palette, as the heptagonal one, are drawn in colours of a palette. */
	@Test
	public void heptagonalTilingsAreColoured() {
		for (int[] pq : new int[][] {{7, 3}, {8, 7}}) {
			PuPlanarRegularMap map = new PuPlanarRegularMap(null, new String[0], new int[0], 2, 1, pq[0], pq[1], 8, false);
			PgElementSet tess = map.getTesselation();
			assertTrue(tess.getNumElements() > 1);
			for (int i = 0; i < tess.getNumElements(); i++)
				assertTrue(Arrays.asList(map.defaultColoring()).contains(tess.getElementColor(i)));
		}
	}

	/** A quad of the quartertube is cut by every side of a p-gon tile: a strip through a hexagon keeps none of its corners. */
	@Test
	public void quadIsCutByEverySideOfATile() {
		PdVector[] hexagon = new PdVector[6];
		for (int j = 0; j < 6; j++)
			hexagon[j] = new PdVector(0.1 + 0.3 * Math.cos(Math.PI / 6 + j * Math.PI / 3), 0.05 + 0.3 * Math.sin(Math.PI / 6 + j * Math.PI / 3), 0.);
		PdVector[] strip = {new PdVector(-0.4, 0.03, 0.), new PdVector(0.6, 0.03, 0.), new PdVector(0.6, 0.07, 0.), new PdVector(-0.4, 0.07, 0.)};
		PgElementSet geom = new PgElementSet(3);
		geom.setNumVertices(4);
		for (int j = 0; j < 4; j++)
			geom.setVertex(j, strip[j]);
		PiVector cut = new PiVector(3);
		PuCompGeometry.computeInterQuadTriangleNew(cut, strip, hexagon, new PiVector(new int[] {0, 1, 2, 3}), geom);
		assertEquals(4, cut.getSize());
		for (int j = 0; j < cut.getSize(); j++)
			assertTrue(Math.abs(geom.getVertex(cut.getEntry(j)).m_data[0] - 0.1) < 0.3 * Math.cos(Math.PI / 6) + 1e-9);
	}
}
