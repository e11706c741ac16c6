/*
 * Tests the QuadCover steps on coverings: frame field, cut paths and gaps, the Hodge solve,
 * harmonic and quantized textures, overlap removal and frame field smoothing. Most tests build a
 * known texture on the torus with angleTexture, turning each element by a seeded random number of
 * quarters so that the matchings are nontrivial. frameField then derives the frame field and
 * covering from that texture's gradients, and cut paths and bridges are computed before any gaps
 * are read. unfold lines the exact texture up across the uncut edges, and discontinuity measures
 * how far a texture is from being continuous up to the matchings. Other tests use Brezel_480 with
 * a random field, or one or two hand-built triangles.
 */
package brilaLio.covering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import brilaLio.geom.PgParamGeom;

import devCovering.PgCovering;
import devCovering.PgFrameField;
import devCovering.PgPathOnCovering;
import devCovering.PnFrameField;

import java.util.HashSet;
import java.util.Random;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.loader.PgLoader;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PgUtil;

import org.junit.Test;

/**
 * The QuadCover steps on the shipped torus (R = 1, r = 0.4): its frame field is the gradient of
 * the angle coordinates (u, v) scaled to (R u, r v), each element's frame turned by a random number
 * of quarters, so that the covering has matchings all over.
 */
public class PgTextureMapOnCoveringTest {
	/**
	 * u is scaled by R and v by r, so the texture periods are 2 pi R and 2 pi r.
	 */
	public static final double R = 1, r = 0.4;

	/** The torus as a parameterized geometry, its caches loaded as the projects do. */
	public static PgParamGeom torus() {
		PgParamGeom geom = new PgParamGeom();
		geom.copy((PgElementSet)new PgLoader().loadGeometry(null, "models/primitive/Torus_1680.byu")[0]);
		geom.loadCache();
		return geom;
	}

	/** Per element corner the coordinates (R u, r v), the angles unwrapped within each element, turned by -turn[e] quarters. */
	public static PdVector[][] angleTexture(PgElementSet geom, int[] turn) {
		PdVector[][] tex = new PdVector[geom.getNumElements()][3];
		for (int e=0; e<tex.length; e++) {
			for (int i=0; i<3; i++) {
				PdVector p = geom.getVertex(geom.getElement(e).m_data[i]);
				double rho = Math.hypot(p.m_data[0], p.m_data[1]);
				// u = R atan2(y, x) is the angle around the z axis, v = r atan2(z, rho - R) the
				// angle around the tube, with rho the distance from the z axis.
				tex[e][i] = new PdVector(R*Math.atan2(p.m_data[1], p.m_data[0]), r*Math.atan2(p.m_data[2], rho - R));
				for (int k=0; k<2 && i>0; k++) {
					// Corners 1 and 2 move by whole periods to lie within half a period of corner
					// 0: with R = 1, u0 = 3.1 and u1 = -3.1 give d = -6.2, round(-6.2 / 6.283) =
					// -1, and u1 becomes -3.1 + 6.283 = 3.183.
					double period = 2*Math.PI*(k == 0 ? R : r), d = tex[e][i].m_data[k] - tex[e][0].m_data[k];
					tex[e][i].m_data[k] -= period*Math.round(d/period);
				}
			}
			// The turn comes after the unwrapping, so the period shifts are done in unturned
			// coordinates where u and v each have their own period.
			for (int i=0; i<3; i++)
				PnFrameField.rot(tex[e][i], -turn[e], 4);
		}
		return tex;
	}

	/** The frame field of the gradients of the texture, with its covering made from it. */
	public static PgFrameField frameField(PgParamGeom geom, PdVector[][] tex) {
		// Each texture component k gives one element-based field, its linear gradient over each
		// triangle; the two fields are then joined into an order 4 frame field.
		PgVectorField[] f = new PgVectorField[2];
		for (int k=0; k<2; k++) {
			f[k] = new PgVectorField(3, PgVectorField.ELEMENT_BASED);
			f[k].setGeometry(geom);
			for (int e=0; e<geom.getNumElements(); e++)
				PgUtil.calcLinearGradient(geom, e, new PdVector(tex[e][0].m_data[k], tex[e][1].m_data[k], tex[e][2].m_data[k]), f[k].getVector(e));
		}
		PgFrameField field = PnFrameField.makeFrameFieldFromVectorFields(geom, f[0], f[1], 4);
		// The covering made from the field is stored on the geometry with the field, and the tests
		// read it later through geom.getCovering().
		PnFrameField.makeCovering(field, null, 0);
		geom.setCovering(field.getCovering());
		geom.setFrameField(field);
		return field;
	}

	public static int[] randomTurns(int n) {
		// The fixed seed 9 gives the same turns on every run and in every test that asks for the
		// same count.
		Random rnd = new Random(9);
		int[] turn = new int[n];
		for (int e=0; e<n; e++)
			turn[e] = rnd.nextInt(4);
		return turn;
	}

	public static HashSet<Long> cutEdges(PgPathOnCovering[] paths) {
		HashSet<Long> cut = new HashSet<Long>();
		// Each pair of consecutive vertices on a path is one cut edge, stored under its unordered
		// key.
		for (PgPathOnCovering p : paths)
			for (int i=0; i+1<p.getVertexIndices().getSize(); i++)
				cut.add(key(p.getVertexIndices().m_data[i], p.getVertexIndices().m_data[i+1]));
		return cut;
	}

	/** Shifts the texture by periods so that it is continuous across the edges that are no cut. */
	public static void unfold(PgElementSet geom, PgCovering cov, HashSet<Long> cut, PdVector[][] tex) {
		// Breadth-first search from element 0: each element is shifted once, by the first
		// neighbour that reaches it across an uncut edge, and is never touched again.
		boolean[] done = new boolean[tex.length];
		java.util.ArrayDeque<Integer> queue = new java.util.ArrayDeque<Integer>();
		done[0] = true;
		queue.add(0);
		while (!queue.isEmpty()) {
			int e = queue.poll();
			int[] el = geom.getElement(e).m_data;
			for (int k=0; k<3; k++) {
				// Side k is the edge opposite corner k, between el[(k+1)%3] and el[(k+2)%3]; a
				// negative neighbour index would fail at done[nb], so the mesh must be closed like
				// the torus.
				int nb = geom.getNeighbour(e).m_data[k];
				if (done[nb] || cut.contains(key(el[(k+1)%3], el[(k+2)%3])))
					continue;
				int loc = (k+1)%3, nloc = geom.getElement(nb).getIndexOf(el[loc]);
				// The shift makes nb's corner at the shared vertex el[loc] equal e's value turned
				// by the matching of side k; adding it to all three corners moves nb by a
				// translation without changing its shape.
				PdVector shift = PnFrameField.rot(new PdVector(tex[e][loc].m_data), cov.getMatching(e, k), 4);
				shift.sub(tex[nb][nloc]);
				for (PdVector t : tex[nb])
					t.add(shift);
				done[nb] = true;
				queue.add(nb);
			}
		}
	}

	/** The largest change of the texture across an edge that is no cut, and of the jump along a cut edge. */
	public static double[] discontinuity(PgElementSet geom, PgCovering cov, PgPathOnCovering[] paths, double[][][] tex) {
		HashSet<Long> cut = cutEdges(paths);
		double[] worst = new double[2];
		for (int e=0; e<geom.getNumElements(); e++) {
			for (int k=0; k<3; k++) {
				int nb = geom.getNeighbour(e).m_data[k];
				int[] el = geom.getElement(e).m_data;
				// For both shared corners, c = 1 and 2, the jump is nb's value minus e's value
				// turned by the matching across side k.
				double[][] jump = new double[2][];
				for (int c=1; c<3; c++) {
					int loc = (k+c)%3, nloc = geom.getElement(nb).getIndexOf(el[loc]);
					PdVector t = PnFrameField.rot(new PdVector(tex[e][loc]), cov.getMatching(e, k), 4);
					jump[c-1] = new double[] {tex[nb][nloc][0] - t.m_data[0], tex[nb][nloc][1] - t.m_data[1]};
				}
				// An uncut edge adds the jump sizes at both ends, zero only if the texture is
				// continuous there; a cut edge takes the difference of the two jumps, zero when
				// both ends move by the same translation. Jumps (2, 0) and (2, 0) count 0 on a cut
				// edge but 4 on an uncut one.
				boolean isCut = cut.contains(key(el[(k+1)%3], el[(k+2)%3]));
				for (int c=0; c<2; c++)
					worst[isCut ? 1 : 0] = Math.max(worst[isCut ? 1 : 0], isCut ? Math.abs(jump[0][c] - jump[1][c]) : Math.abs(jump[0][c]) + Math.abs(jump[1][c]));
			}
		}
		return worst;
	}

	/** The harmonic texture of the gaps across the cut paths. */
	public static PgTextureMapOnCovering harmonic(PgParamGeom geom, PgPathOnCovering[] paths, PiVector bridges, PdVector gaps) {
		// The cut paths and bridges are set before the gaps become a summand, and the conjugate
		// gradient solve comes last.
		PgTextureMapOnCovering harmonic = new PgTextureMapOnCovering();
		harmonic.setGeometry(geom);
		harmonic.setCutPaths(paths, bridges, null);
		harmonic.makeSummandFromGaps(gaps);
		harmonic.harmonify(PnFrameFieldHodge.SOLVER_CG, null, null);
		return harmonic;
	}

	/** Brezel_480 with a frame field of the symmetry order turned at random in each element, and its covering made from it. */
	public static PgParamGeom brezelWithRandomField(int order, Random rnd) {
		PgParamGeom geom = new PgParamGeom();
		geom.copy((PgElementSet)new PgLoader().loadGeometry(null, "models/byu/Brezel_480.byu")[0]);
		geom.loadCache();
		PgVectorField[] f = new PgVectorField[2];
		for (int k=0; k<2; k++) {
			f[k] = new PgVectorField(3, PgVectorField.ELEMENT_BASED);
			f[k].setGeometry(geom);
		}
		for (int e=0; e<geom.getNumElements(); e++) {
			// d is normal to the element normal and turned about n by a uniform random angle; the
			// second field is d turned a further 2 pi / order, a quarter turn for order 4.
			PdVector n = geom.getElementNormal(e), d = PdVector.normalToVectorNew(n);
			jv.vecmath.PuVectorGeom.rotatePointAroundVector(d, d, n, 2*Math.PI*rnd.nextDouble());
			f[0].setVector(e, d);
			jv.vecmath.PuVectorGeom.rotatePointAroundVector(f[1].getVector(e), d, n, 2*Math.PI/order);
		}
		PgFrameField field = PnFrameField.makeFrameFieldFromVectorFields(geom, f[0], f[1], order);
		PnFrameField.makeCovering(field, null, 0);
		geom.setCovering(field.getCovering());
		return geom;
	}

	public static long key(int a, int b) {
		// Packs an unordered vertex pair into one long, smaller index first: key(7, 3) = 3 *
		// 100000 + 7 = 300007; pairs stay distinct while indices are below 100000.
		return Math.min(a, b)*100000L + Math.max(a, b);
	}

	public static double[][][] values(PdVector[][] tex) {
		// The arrays are cloned, so later changes to the texture maps do not reach what
		// discontinuity reads.
		double[][][] v = new double[tex.length][3][];
		for (int e=0; e<tex.length; e++)
			for (int i=0; i<3; i++)
				v[e][i] = tex[e][i].m_data.clone();
		return v;
	}

	@Test
	public void parameterizesTheTorusAlongItsFrameField() {
		PgParamGeom geom = torus();
		int[] turn = randomTurns(geom.getNumElements());
		PdVector[][] exact = angleTexture(geom, turn);
		PgFrameField field = frameField(geom, exact);
		PgCovering cov = geom.getCovering();
		assertEquals("a smooth frame field has no branch points", 0, cov.getBranchPoints().getSize());
		PiVector bridges = new PiVector();
		PgPathOnCovering[] paths = PnTopologyOnCovering.computePathsOnCovering(geom, cov, null, bridges, 4);
		assertEquals("two loops cut the torus open", 2, paths.length);

		// the gaps of the exact texture across the cuts, read at the bridges
		PgTextureMapOnCovering tex = new PgTextureMapOnCovering();
		tex.setGeometry(geom);
		tex.setCutPaths(paths, bridges, null);
		// The exact texture is unfolded before setSummand, so it is continuous off the cuts and
		// the gaps read at the bridges come only from the cuts.
		unfold(geom, cov, cutEdges(paths), exact);
		tex.setSummand(exact);
		PdVector ug = new PdVector(), vg = new PdVector();
		assertTrue(tex.computeGaps(paths, bridges, ug, vg));
		PdVector gaps = PgTextureMapOnCovering.flattenValues(ug, vg, null);
		// The summed absolute gaps must exceed 2 pi r, about 2.51, which rules out cuts with no
		// jump at all.
		double periods = 0;
		for (double g : gaps.m_data)
			periods += Math.abs(g);
		assertTrue("the cuts cross the periods 2 pi R and 2 pi r", periods > 2*Math.PI*r);

		// the Hodge solve with these gaps gives the texture back
		tex.makeSummandFromGaps(gaps);
		PnFrameFieldHodge hodge = new PnFrameFieldHodge();
		hodge.setGeometry(geom);
		hodge.setField(field);
		// The texture solved here from the field and the gaps must match the field within 1e-4 in
		// distL2 and give the same gaps back, as the checks below show.
		hodge.calcDivAndHarmonicPotential(tex);
		assertEquals(0, tex.distL2(field), 1e-4);
		double[] jump = discontinuity(geom, cov, paths, values(tex.getTextureValues(null)));
		assertEquals("continuous where no cut", 0, jump[0], 1e-9);
		assertEquals("one translation along each cut edge", 0, jump[1], 1e-9);
		PdVector u2 = new PdVector(), v2 = new PdVector();
		tex.computeGaps(paths, bridges, u2, v2);
		assertEquals(0, PdVector.subNew(PgTextureMapOnCovering.flattenValues(u2, v2, null), gaps).length(), 1e-12);

		// the harmonic texture of the same gaps is continuous up to the transitions too
		PgTextureMapOnCovering harmonic = harmonic(geom, paths, bridges, gaps);
		jump = discontinuity(geom, cov, paths, values(harmonic.getTextureValues(null)));
		assertEquals(0, jump[0], 1e-9);
		assertEquals(0, jump[1], 1e-9);
		// a harmonic texture is a fixed point of the cotangent smoothing, lifted over the cuts
		PdVector u = PdVector.copyNew(harmonic.getUValues());
		PwSmoothTextures.smooth(harmonic, false);
		assertEquals(0, PdVector.subNew(u, harmonic.getUValues()).length(), 1e-6*u.length());

		// quantized: integer translations across the cuts, and no flipped triangle left
		PnTextureQuantizer quantizer = new PnTextureQuantizer(4);
		quantizer.setGeometry(geom);
		quantizer.setTextureMap(tex);
		quantizer.setPaths(paths, bridges);
		quantizer.setGaps(gaps);
		PgIntTextureMapOnCovering intTex = quantizer.makeQuantizedTextures();
		// The integer texture is checked below for flipped triangles and for continuity, after
		// removeNegativeTriangles has run on it.
		PgIntTextureMapOnCovering.removeNegativeTriangles(geom, intTex);
		PiVector[][] it = intTex.getTextureValues(null);
		double[][][] iv = new double[it.length][3][];
		int flipped = 0;
		for (int e=0; e<it.length; e++) {
			for (int i=0; i<3; i++)
				iv[e][i] = new double[] {it[e][i].m_data[0], it[e][i].m_data[1]};
			// The signed area is the 2D cross product of (t1 - t0) and (t2 - t0); a negative value
			// means the corners are reversed in the texture.
			double area = (iv[e][1][0]-iv[e][0][0])*(iv[e][2][1]-iv[e][0][1]) - (iv[e][1][1]-iv[e][0][1])*(iv[e][2][0]-iv[e][0][0]);
			if (area < 0)
				flipped++;
		}
		assertEquals("no flipped triangles", 0, flipped);
		jump = discontinuity(geom, cov, paths, iv);
		// The integer values must be exactly continuous, hence a tolerance of 0.
		assertEquals(0, jump[0], 0);
		assertEquals(0, jump[1], 0);
	}

	@Test
	public void removingTheOverlapTakesAFlippedVertexBackBetweenItsNeighbours() {
		PgParamGeom geom = torus();
		int[] turn = randomTurns(geom.getNumElements());
		PdVector[][] exact = angleTexture(geom, turn);
		frameField(geom, exact);
		PgCovering cov = geom.getCovering();
		PiVector bridges = new PiVector();
		PgPathOnCovering[] paths = PnTopologyOnCovering.computePathsOnCovering(geom, cov, null, bridges, 4);
		PgTextureMapOnCovering tex = new PgTextureMapOnCovering();
		tex.setGeometry(geom);
		tex.setCutPaths(paths, bridges, null);
		unfold(geom, cov, cutEdges(paths), exact);
		tex.setSummand(exact);
		PdVector ug = new PdVector(), vg = new PdVector();
		tex.computeGaps(paths, bridges, ug, vg);
		PgTextureMapOnCovering harmonic = harmonic(geom, paths, bridges, PgTextureMapOnCovering.flattenValues(ug, vg, null));
		// move one vertex a whole period away, which flips the triangles around it
		int vertex = 100;
		double u = harmonic.getUValues().m_data[vertex], v = harmonic.getVValues().m_data[vertex];
		harmonic.getUValues().m_data[vertex] += 2*Math.PI*R;
		harmonic.getVValues().m_data[vertex] += 2*Math.PI*r;
		// The element textures are rewritten from the vertex values so that markNegativeVertices
		// sees the moved vertex.
		geom.assureElementTextures();
		harmonic.getTextureValues(geom.getElementTextures());
		assertTrue(PwSmoothTextures.markNegativeVertices(geom) > 0);
		PwSmoothTextures.removeOverlap(harmonic);
		// Overlap removal must bring the vertex back within 1e-3 of its old place, not just to a
		// copy of it one period away.
		assertEquals(u, harmonic.getUValues().m_data[vertex], 1e-3);
		assertEquals(v, harmonic.getVValues().m_data[vertex], 1e-3);
	}

	/** The largest length of the difference of two frame fields, or of one where b is null. */
	static double maxDiff(PgFrameField a, PgFrameField b) {
		// The loop bounds come from a, so b must have at least as many vectors per field.
		double d = 0;
		for (int k=0; k<2; k++)
			for (int e=0; e<a.getField(k).getNumVectors(); e++)
				d = Math.max(d, b == null ? a.getField(k).getVector(e).length() : a.getField(k).getVector(e).dist(b.getField(k).getVector(e)));
		return d;
	}

	@Test
	public void hodgeDecompositionOfAGradientFieldIsItsDivPart() {
		PgParamGeom geom = torus();
		int[] turn = randomTurns(geom.getNumElements());
		PdVector[][] coords = new PdVector[geom.getNumElements()][3];
		for (int e=0; e<coords.length; e++)
			for (int i=0; i<3; i++) {
				PdVector p = geom.getVertex(geom.getElement(e).m_data[i]);
				// The coordinates are (z, x), turned by -turn[e] quarters as in angleTexture, so
				// the field is a turned gradient field.
				coords[e][i] = PnFrameField.rot(new PdVector(p.m_data[2], p.m_data[0]), -turn[e], 4);
			}
		PgFrameField field = frameField(geom, coords);
		// the gradients of z vanish at the top, so the matchings are set from the turns
		for (int e=0; e<coords.length; e++)
			for (int k=0; k<3; k++)
				field.getCovering().setMatching(e, k, turn[e] - turn[geom.getNeighbour(e).m_data[k]]);
		PnFrameFieldHodge hodge = new PnFrameFieldHodge();
		hodge.setGeometry(geom);
		hodge.setField(field);
		// A gradient field is all div part: that part must equal the field, while the rot and
		// harmonic parts must vanish, measured by maxDiff with null as their largest vector
		// length.
		assertEquals(0, maxDiff(hodge.calcDivField(), field), 1e-6);
		assertEquals(0, maxDiff(hodge.calcRotFieldNonConforming(), null), 1e-6);
		assertEquals(0, maxDiff(hodge.calcHarmonicField(), null), 1e-6);
	}

	@Test
	public void derivedPotentialTurnsTheCornersBySixthsOnASixfoldCovering() {
		PgElementSet geom = new PgElementSet(3);
		// The triangle is (0,0,0), (1,0,0), (0,1,0); vertex 0 keeps its starting coordinates.
		geom.setNumVertices(3);
		geom.setVertex(1, 1, 0, 0);
		geom.setVertex(2, 0, 1, 0);
		geom.addElement(new PiVector(0, 1, 2));
		// u = x and v = 0 at the vertices, each corner turned by three sixths: a half turn
		PdVector coord = new PdVector(new double[] {0, 0, 1, 0, 0, 0});
		PgFrameField grad = PnFrameFieldHodge.derivePotential(geom, new PgCovering(geom, 6), coord, null, new PiVector[] {new PiVector(3, 3, 3)});
		// The gradient of u = x is (1, 0, 0), and the half turn makes it (-1, 0, 0).
		assertEquals(0, grad.getField(0).getVector(0).dist(new PdVector(-1, 0, 0)), 1e-12);
	}

	@Test
	public void smoothingLowersTheEnergyOfANoisyField() {
		PgParamGeom geom = torus();
		// With every turn 0 the field is the unturned gradient of the angle texture.
		PgFrameField field = frameField(geom, angleTexture(geom, new int[geom.getNumElements()]));
		Random rnd = new Random(3);
		PgVectorField[] f = field.getFields();
		for (int e=0; e<geom.getNumElements(); e++) {
			// Each element gets one random angle in [-0.4, 0.4) radians, applied to both vectors
			// so its frame turns as a whole.
			double angle = 0.8*(rnd.nextDouble() - .5);
			for (PgVectorField fk : f)
				jv.vecmath.PuVectorGeom.rotatePointAroundVector(fk.getVector(e), fk.getVector(e), geom.getElementNormal(e), angle);
		}
		// The covering is remade after the noise so its matchings fit the noisy frames.
		PnFrameField.makeCovering(field, null, 0);
		PdVector weights = new PdVector(geom.getNumElements());
		weights.setConstant(1.);
		PnFrameFieldSmoother before = new PnFrameFieldSmoother();
		before.setSmoothingFactor(1.);
		before.setWeights(weights);
		before.setFrameField(geom, f[0], field.getCovering(), 4);
		// A zero vector of per-element angles gives the energy of the fields as they stand.
		double start = before.eval(new PdVector(geom.getNumElements()));
		// smoothCurvatureField turns the fields in place and returns the final energy, which must
		// fall below a tenth of the start.
		double end = PnFrameFieldSmoother.smoothCurvatureField(geom, f, weights, 1., field.getCovering(), 4, false, null, null, 0);
		assertTrue(start + " -> " + end, end < 0.1*start);
		PnFrameFieldSmoother after = new PnFrameFieldSmoother();
		after.setSmoothingFactor(1.);
		after.setWeights(weights);
		after.setFrameField(geom, f[0], field.getCovering(), 4);
		assertEquals("the fields are turned to the minimum", end, after.eval(new PdVector(geom.getNumElements())), 1e-6*start);
	}
	@Test
	public void aVertexBasedFieldWeighsEachVertexByAThirdOfTheAreaAroundIt() {
		// Two triangles split the unit square along the diagonal 0-2, so vertices 0 and 2 lie in
		// both and vertices 1 and 3 in one.
		PgElementSet geom = new PgElementSet(3);
		geom.setNumVertices(4);
		geom.setVertex(1, 1, 0, 0);
		geom.setVertex(2, 1, 1, 0);
		geom.setVertex(3, 0, 1, 0);
		geom.addElement(new PiVector(0, 1, 2));
		geom.addElement(new PiVector(0, 2, 3));
		PgVectorField f = new PgVectorField(3, PgVectorField.VERTEX_BASED);
		f.setGeometry(geom);
		for (int v=0; v<4; v++)
			f.setVector(v, new PdVector(1, 0, 0));
		PdVector weights = new PdVector(4);
		weights.setConstant(1.);
		PnFrameFieldSmoother smoother = new PnFrameFieldSmoother();
		smoother.setSmoothingFactor(0.);
		smoother.setWeights(weights);
		smoother.setVectorField(geom, f, 4);
		// vertex areas 1/3, 1/6, 1/3, 1/6, scaled to sum to the 4 vertices and halved in the energy
		assertEquals(2/3., smoother.eval(new PdVector(new double[] {1, 0, 0, 0})), 1e-12);
		assertEquals(1/3., smoother.eval(new PdVector(new double[] {0, 1, 0, 0})), 1e-12);
	}

	@Test
	public void branchPointCornersGoOnAcrossTheSidesAroundThem() {
		Random rnd = new Random(5);
		PgParamGeom geom = brezelWithRandomField(4, rnd);
		PgCovering cov = geom.getCovering();
		// More than 20 branch points make sure the checks reach many corners around them.
		assertTrue(cov.getBranchPoints().getSize() > 20);
		PiVector bridges = new PiVector();
		PgPathOnCovering[] paths = PnTopologyOnCovering.computePathsOnCovering(geom, cov, null, bridges, 4);
		PgTextureMapOnCovering tex = new PgTextureMapOnCovering();
		tex.setGeometry(geom);
		tex.setCutPaths(paths, bridges, null);
		// Two gaps per path, one in u and one in v, spread wide with a standard deviation of 10.
		PdVector gaps = new PdVector(2*paths.length);
		for (int i=0; i<gaps.getSize(); i++)
			gaps.m_data[i] = 10*rnd.nextGaussian();
		tex.makeSummandFromGaps(gaps);
		// The vertex values are set at random, u and v alike; continuity up to the matchings must
		// hold whatever they are.
		for (int v=0; v<geom.getNumVertices(); v++)
			tex.getUValues().m_data[v] = tex.getVValues().m_data[v] = rnd.nextDouble();
		double[] jump = discontinuity(geom, cov, paths, values(tex.getTextureValues(null)));
		assertEquals("continuous where no cut, at the branch points too", 0, jump[0], 1e-9);
		assertEquals(0, jump[1], 1e-9);
	}

	@Test
	public void aBridgeWithoutTurnLeavesTheGapOnASixfoldCovering() {
		PgParamGeom geom = brezelWithRandomField(6, new Random(5));
		PgCovering cov = geom.getCovering();
		PiVector bridges = new PiVector();
		PgPathOnCovering[] paths = PnTopologyOnCovering.computePathsOnCovering(geom, cov, null, bridges, 6);
		int p = 0;
		// The loop expects some path to have a bridge index of at least 1 and stops at the first
		// one.
		while (PgTextureMapOnCovering.calcBridgeIndex(geom, 6, paths[p], bridges.m_data[p]) < 1)
			p++;
		// turn the matching across the bridge back by the bridge index, so that the index is 0
		int bridge = bridges.m_data[p], el = paths[p].getElementNeighbours()[bridge+1].m_data[0];
		int side = (paths[p].getVertexLocInd()[bridge+1].m_data[0] + 2)%3, nb = geom.getNeighbour(el).m_data[side];
		int back = geom.getNeighbour(nb).getIndexOf(el), index = PgTextureMapOnCovering.calcBridgeIndex(geom, 6, paths[p], bridge);
		// The matching drops by index on one side and rises by index on the other, so the two
		// sides change by opposite amounts.
		cov.setMatching(el, side, cov.getMatching(el, side) - index);
		cov.setMatching(nb, back, cov.getMatching(nb, back) + index);
		assertEquals(0, PgTextureMapOnCovering.calcBridgeIndex(geom, 6, paths[p], bridge));
		PiVector u = new PiVector(), v = new PiVector();
		// With a bridge index of 0 the gaps 3 and -2 reach the summand unchanged.
		PgIntTextureMapOnCovering.gapToSummand(new PgPathOnCovering[] {paths[p]}, new PiVector(new int[] {bridge}), new PiVector(new int[] {3}), new PiVector(new int[] {-2}), u, v);
		assertEquals(3, u.m_data[0]);
		assertEquals(-2, v.m_data[0]);
		// the loops about the torus have no bridge (index -1): their gaps stay too
		PgParamGeom torus = torus();
		cov = new PgCovering(torus, 6);
		paths = PnTopologyOnCovering.computePathsOnCovering(torus, cov, null, bridges, 6);
		assertEquals(-1, PgTextureMapOnCovering.calcBridgeIndex(torus, 6, paths[0], bridges.m_data[0]));
		// The two loops' gaps come out in order, u then v: 3 and 1, then -2 and 4.
		PgIntTextureMapOnCovering.gapToSummand(paths, bridges, new PiVector(3, 1), new PiVector(-2, 4), u, v);
		org.junit.Assert.assertArrayEquals(new int[] {3, 1, -2, 4}, new int[] {u.m_data[0], u.m_data[1], v.m_data[0], v.m_data[1]});
	}
}
