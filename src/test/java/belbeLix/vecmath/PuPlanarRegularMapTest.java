package belbeLix.vecmath;

import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.util.Arrays;

import jv.geom.PgElementSet;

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
}
