/*
 * Checks curvature and neighbourhood routines against cases whose answers are known. The first
 * test refines a solid, scales every vertex to length 2 so that it lies on a sphere of curvature
 * 1/2, and builds element normals before any curvature call reads them. The second test
 * fan-triangulates a flat 4 x 4 grid and compares neighbourhoods, stencils, marks and elements
 * near a vertex with counts that follow from that triangulation.
 */
package valdeTro.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import jv.geom.PgElementSet;
import jv.object.PsObject;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;

import jvx.geom.PwPlatonic;
import jvx.geom.PwRefineElementSet;

import org.junit.Test;

/** Curvatures of a sphere, and neighbourhoods on a grid of 4 x 4 vertices (vertex 4*i + j). */
public class PuCurvatureTest {

	@Test
	public void aSphereOfRadiusTwoHasCurvatureOneHalfEverywhere() {
		PgElementSet sphere = PwPlatonic.getSolid(2);
		for (int k=0; k<3; ++k)
			PwRefineElementSet.quadrisection(sphere, 0);
		// setLength scales each position vector from the origin to length 2, so every vertex lands
		// on the sphere of radius 2, whose principal and mean curvatures are 1/2.
		for (int v=0; v<sphere.getNumVertices(); ++v)
			sphere.getVertex(v).setLength(2);
		// The normals must exist before the loop below, which reads them with getElementNormal;
		// without this call that getter returns null.
		sphere.makeElementNormals();
		double[][] k = PuCurvature.elementPrincipalCurvatureValues(sphere);
		PdMatrix[] ops = PuCurvature.elementShapeOperators(sphere);
		double[] mean = PuCurvature.vertexMeanCurvatureValues(sphere);
		// on the whole exact within 2 %, element by element (distorted near the octahedron's corners) within 0.15
		double sum = 0;
		for (int e=0; e<sphere.getNumElements(); ++e) {
			assertEquals(0.5, k[0][e], 0.15);
			assertEquals(0.5, k[1][e], 0.15);
			// The shape operator applied to the element normal must give the zero vector, so the
			// normal lies in its kernel.
			assertEquals(0, ops[e].leftMultMatrix(null, sphere.getElementNormal(e)).length(), 1e-12);
			sum += (k[0][e]+k[1][e])/2;
		}
		// The errors at single elements largely cancel, so the average is held to 0.01 although
		// each element is only held to 0.15.
		assertEquals(0.5, sum/sphere.getNumElements(), 0.01);
		for (double h : mean)
			assertEquals(0.5, h, 0.15);
		// the directions are unit vectors in the element planes
		PdVector[][] dirs = PuCurvature.elementPrincipalCurvatureDirections(sphere);
		assertEquals(1, dirs[0][7].length(), 1e-12);
		assertEquals(0, dirs[1][7].dot(sphere.getElementNormal(7)), 1e-12);
	}

	@Test
	public void neighbourhoodsStencilsAndMarks() {
		PgElementSet grid = new PgElementSet(3);
		// Vertex (i, j) sits at (i/3, j/3) with index 4*i + j, and the quadrilateral with first
		// corner v runs v, v+4, v+5, v+1.
		grid.computePlane(4, 4, 0, 0, 1, 1);
		// Each quadrilateral becomes the triangles (v, v+4, v+5) and (v, v+5, v+1), so every
		// diagonal joins v with v+5.
		PgElementSet.triangulate(grid);
		assertArrayEquals(new int[] {5}, PuGeometry.getNeighbourhood(grid, new int[] {5}, 0));
		// the fan triangulation joins 5 with 0 and 10 too
		assertArrayEquals(new int[] {0, 1, 4, 5, 6, 9, 10}, PuGeometry.getNeighbourhood(grid, new int[] {5}, 1));
		// Vertex 5 lies in six triangles (two from each of the quadrilaterals at 0 and 5, one from
		// those at 1 and 4), and corner 3 lies in only (2, 7, 3). The stencil lengths agree with
		// these counts.
		assertEquals(6, PuGeometry.getStencil(grid, new int[] {5}).length);
		assertEquals(1, PuGeometry.getStencil(grid, new int[] {3}).length);
		PuGeometry.setMarkedVertices(grid, new int[] {2, 7});
		assertArrayEquals(new int[] {2, 7}, grid.getMarkedVertices(PsObject.IS_SELECTED).m_data);
		// Passing null leaves no vertex selected.
		PuGeometry.setMarkedVertices(grid, null);
		assertEquals(0, grid.getMarkedVertices(PsObject.IS_SELECTED).getSize());
		PdVector distances = new PdVector();
		// The radius 0.3 is below the grid spacing 1/3, and the result holds the six triangles at
		// vertex 5; distances is filled with one entry per returned element.
		assertEquals(6, PuGeometry.getElementsAroundVertex(grid, 5, 0.3, null, distances).getSize());
		assertEquals(6, distances.getSize());
	}
}
