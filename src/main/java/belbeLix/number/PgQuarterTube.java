/*
 * Builds the geometry of one piece in two forms: a flat quad patch and a half-round tube that
 * follows a polygon in space. For the flat form, `init` first stores four corners shared by all
 * instances. The `rep` constructor and `getGrid2D` then map those corners by an isometry chosen
 * from `rep`, reorder them, and refine the quad into a grid. For the tube form, `setNeighbor` must
 * first fill the static neighbour tables. The polygon-set constructor and `get3DQuarterTube` then
 * sweep a half-circle cross-section along the polygon's first polygon. Each end of the tube is cut
 * to the angle made with the neighbouring polygon. Each get call rebuilds its result from scratch.
 */
package belbeLix.number;

import belbeLix.functions.PuPlanarMaps;
import belbeLix.grid.PwPutGrid;
import belbeLix.vecmath.PuIsometry;
import belbeLix.vecmath.PuQuadTesselation;

import jv.geom.PgElementSet;
import jv.geom.PgPolygonSet;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;

/********************************************
 * The QuarterTube class is a support class to construct a quarter tube in three
 * and two dimensions using given parameters
 *
 ********************************************/

public class PgQuarterTube extends PuQuadTesselation {

	// Global Stuff that needs to be set only once
	protected static PdVector[] m_N = null; // vertices of quarter

	// Variables Used
	protected PgElementSet m_elementSet;
	/**
	 * Slot in `m_elementSet` that corner i of `m_N` is written to, set by `makeGrid2D`.
	 */
	protected PiVector m_perm;
	protected String m_rep;
	protected PgPolygonSet m_pol; // used for 3D Tube
	protected int m_indPol; // used for 3D Tube

	protected PgElementSet m_tube; // resulting 3D quarter tube

	protected static int m_tDiscr = 13; // resolution of tube
	protected static double m_tubeRadius = 0.2; // radius of tube
	/**
	 * Polygon sets looked up by the indices stored in `m_neighbor`.
	 */
	protected static PgPolygonSet[] m_NO;
	/**
	 * One index vector per polygon. `make3DQtube` reads entry 0 as the neighbour at the vertex-0
	 * end and entry 2 as the neighbour at the vertex-1 end.
	 */
	protected static PiVector[] m_neighbor;
	protected int LOCAL_SPACE;

	protected int m_discr = 7; // resolution of 2D quarter

	/**
	 * Must be called before `getGrid2D`, since `makeGrid2D` reads entries 0 to 3 of this array.
	 */
	public static void init(PdVector[] N) {
		m_N = N;
	}

	/**
	 * Must be called before `get3DQuarterTube`, which indexes both arrays.
	 */
	public static void setNeighbor(PgPolygonSet[] NO, PiVector[] neighbor) {
		m_neighbor = neighbor;
		m_NO = NO;
	}

	/**
	 * Sets up only the flat path; `m_pol` and `m_indPol` stay unset.
	 */
	public PgQuarterTube(String rep) {
		m_elementSet = new PgElementSet(3);
		m_rep = rep;
	}

	public PgQuarterTube(PgPolygonSet pol, int ind) {
		m_pol = pol;
		m_indPol = ind;
	}

	/////// get 2D

	public PgElementSet getGrid2D() {
		makeGrid2D();
		return m_elementSet;
	}

	private void makeGrid2D() {
		m_elementSet.setNumVertices(4);
		m_elementSet.setNumElements(1);

		PdMatrix M = PuIsometry.getTrans(m_rep, m_abc, "abc");
		m_perm = getIndexPermutation(m_rep);

		for (int i = 0; i < 4; i++) {
			PdVector v = new PdVector(3);
			// Corner i lands in slot `m_perm[i]`, so a reversing permutation flips the winding of
			// the quad built below.
			v.leftMultMatrix(M, m_N[i]);
			getElementSet().setVertex(m_perm.m_data[i], v);
		}

		m_elementSet.setElement(0, 0, 1, 2, 3);

		// Refines the single quad into a grid with resolution 7.
		PwPutGrid.makeQuadGrid(m_elementSet, 7);
	}

	/**
	 * Since the reversal `c` is its own inverse, the result depends only on how many times `c` or
	 * `C` occurs. An even count gives the identity; an odd count gives [3,2,1,0]. For example,
	 * "cbc" gives the identity and "ac" gives [3,2,1,0].
	 */
	private PiVector getIndexPermutation(String rep)

	{
		PiVector p = new PiVector(4);
		PiVector c = new PiVector(4);
		PiVector pc = new PiVector(4);

		// init p as identity permutation
		for (int i = 0; i < 4; i++) {
			p.m_data[i] = i;
		}
		c.m_data[0] = 3;
		c.m_data[1] = 2;
		c.m_data[2] = 1;
		c.m_data[3] = 0;

		// apply the reversal permutation once for every 'c' in rep, read from the end
		char[] ch = rep.toCharArray();
		int len = ch.length;
		for (int i = 0; i < len; i++) {
			if (ch[len - 1 - i] == 'c' || ch[len - 1 - i] == 'C') {
				for (int j = 0; j < 4; j++) {
					pc.m_data[j] = p.m_data[c.m_data[j]];
				}
				p.copy(pc);
			}
		}
		return p;
	}

	public PgElementSet getElementSet() {
		return m_elementSet;
	}

	/////// get 3D

	public PgElementSet get3DQuarterTube() {
		make3DQtube();

		return m_tube;
	}

	private void make3DQtube() {
		m_tube = new PgElementSet(3);

		// `polIndex` needs at least `polyDiscr` (7) entries, because the frames below read
		// `polIndex[0]` to `polIndex[6]`.
		PiVector polIndex = m_pol.getPolygon(0); // discretization of 1 wall
		PdVector[] vertex = m_pol.getVertices(); // polygon vertices

		int radialDiscr = 7;
		int polyDiscr = 7;

		// 7 frames along the polygon times 7 samples on each half-circle gives 49 vertices.
		m_tube.setNumVertices(polyDiscr * radialDiscr);

		// base of quarter
		PdVector[] frame_e2 = new PdVector[polyDiscr];
		PdVector[] frame_e3 = new PdVector[polyDiscr];
		PdVector[] frame_base = new PdVector[polyDiscr];

		PdVector[] polygon = m_pol.getVertices();
		PdVector[] normal = m_pol.getVertexNormals();

		// neighboring polygons at both ends
		PiVector nb = m_neighbor[m_indPol];
		PgPolygonSet nPol0 = m_NO[nb.m_data[0]];
		PgPolygonSet nPol1 = m_NO[nb.m_data[2]];

		PdVector dir1 = PdVector.subNew(vertex[polIndex.m_data[1]], m_pol.getVertex(0)); // tangent of first face
		PdVector dir2 = PdVector.subNew(nPol0.getVertex(polIndex.m_data[1]), nPol0.getVertex(0)); // tangent of other face
		PdVector normAtN = m_pol.getVertexNormal(0);
		// Crossing twice with the normal removes each tangent's normal component, so the angle is
		// measured in the tangent plane at vertex 0.
		dir1 = PdVector.crossNew(normAtN, PdVector.crossNew(dir1, normAtN));
		dir2 = PdVector.crossNew(normAtN, PdVector.crossNew(dir2, normAtN));
		// `PdVector.angle` is taken here as degrees and converted to radians.
		double angleEnd = Math.PI / 180.0 * PdVector.angle(dir1, dir2);

		dir1 = PdVector.subNew(vertex[polIndex.m_data[polyDiscr - 2]], m_pol.getVertex(1));
		dir2 = PdVector.subNew(nPol1.getVertex(polIndex.m_data[polyDiscr - 2]), nPol1.getVertex(1));
		PdVector normAtO = m_pol.getVertexNormal(1);
		dir1 = PdVector.crossNew(normAtO, PdVector.crossNew(dir1, normAtO));
		dir2 = PdVector.crossNew(normAtO, PdVector.crossNew(dir2, normAtO));

		// The stored orientation of this polygon picks the turning sense used for every rotation
		// and cross product below.
		int sign = (PuPlanarMaps.getOrientation()[m_indPol]) ? 1 : -1;

		// The angle on the tile's side at O, above pi where the edge through O bends away from it.
		double angleStart;
		if (sign == -1) {
			angleStart = PdVector.angleWithOrientation(dir1, dir2, normAtO);
		} else {
			angleStart = PdVector.angleWithOrientation(dir2, dir1, normAtO);
		}
		// Wraps the signed angle into [0, 2π).
		if (angleStart < 0) angleStart += 2 * Math.PI;

		// The end angles must lie strictly between 0 and 2 pi; an angle of 0 makes this cotangent
		// and the later 1/sin infinite.
		double dEnd = 1.0 / Math.tan(angleEnd / 2.0);
		double dStart = 1.0 / Math.tan(angleStart / 2.0);

		// first orthogonal box
		frame_e2[0] = m_pol.getVertexNormal(1);
		PdVector tanDir = PdVector.subNew(vertex[polIndex.m_data[polyDiscr - 2]],
				vertex[polIndex.m_data[polyDiscr - 1]]);
		// Both orderings yield the part of `tanDir` orthogonal to `frame_e2[0]`, scaled by its
		// squared length.
		if (sign == +1) {
			PdVector n = PdVector.crossNew(frame_e2[0], tanDir);
			frame_e3[0] = PdVector.crossNew(n, frame_e2[0]);
		} else {
			PdVector n = PdVector.crossNew(tanDir, frame_e2[0]);
			frame_e3[0] = PdVector.crossNew(frame_e2[0], n);
		}

		frame_e3[0].normalize();

		// Turning the tangent by half the corner angle puts the cross-section in the bisecting
		// plane. Stretching it by 1/sin keeps the tube radius on each side. For angleStart = π/2,
		// it turns 45° and the length becomes √2 ≈ 1.414.
		PuVectorGeom.rotatePointAroundVector(frame_e3[0], // out
				frame_e3[0], // in
				frame_e2[0], // axis
				-sign * angleStart / 2.0); // angle

		frame_e3[0].setLength(1.0 / Math.sin(angleStart / 2.0));

		frame_base[0] = polygon[1];

		for (int i = 1; i < polyDiscr - 1; i++) {
			frame_e2[i] = normal[polIndex.m_data[polyDiscr - 1 - i]];
			frame_e2[i].normalize();

			tanDir = PdVector.subNew(vertex[polIndex.m_data[polyDiscr - i - 2]],
					vertex[polIndex.m_data[polyDiscr - 1 - i]]);

			// Here `e3` is perpendicular to both the tangent and the normal, and sign picks which
			// side.
			if (sign == +1) {
				frame_e3[i] = PdVector.crossNew(tanDir, frame_e2[i]);
			} else {
				frame_e3[i] = PdVector.crossNew(frame_e2[i], tanDir);
			}
			frame_e3[i].normalize();

			// angle relation here
			double t = (double) i / (polyDiscr - 1);
			double di = (1 - t) * dStart + t * dEnd;
			double alphai = Math.atan(1.0 / di);
			double ri = 1.0 / Math.sin(alphai);

			PuVectorGeom.rotatePointAroundVector(frame_e3[i], // out
					frame_e3[i], // in
					frame_e2[i], // axis
					-sign * (Math.PI / 2.0 - alphai)); // angle

			frame_e3[i].setLength(ri);

			frame_base[i] = polygon[polIndex.m_data[polyDiscr - 1 - i]];
		}

		// last orthogonal frame
		frame_e2[polyDiscr - 1] = normal[polIndex.m_data[0]];
		frame_e2[polyDiscr - 1].normalize();

		tanDir = PdVector.subNew(vertex[polIndex.m_data[1]], vertex[polIndex.m_data[0]]);
		if (sign == +1) {
			PdVector n = PdVector.crossNew(frame_e2[polyDiscr - 1], tanDir);
			frame_e3[polyDiscr - 1] = PdVector.crossNew(n, frame_e2[polyDiscr - 1]);
		} else {
			PdVector n = PdVector.crossNew(tanDir, frame_e2[polyDiscr - 1]);
			frame_e3[polyDiscr - 1] = PdVector.crossNew(frame_e2[polyDiscr - 1], n);
		}

		frame_e3[polyDiscr - 1].normalize();

		PuVectorGeom.rotatePointAroundVector(frame_e3[polyDiscr - 1], // out
				frame_e3[polyDiscr - 1], // in
				frame_e2[polyDiscr - 1], // axis
				sign * angleEnd / 2.0); // angle

		frame_e3[polyDiscr - 1].setLength(1.0 / Math.sin(angleEnd / 2.0));

		frame_base[polyDiscr - 1] = polygon[0];

		double[] vcos = new double[radialDiscr];
		double[] vsin = new double[radialDiscr];

		// The samples span 0 to π in 6 steps, so each cross-section runs from +e2 through e3 to
		// −e2.
		double vFac = Math.PI / (radialDiscr - 1);
		PdVector[] m_vertex = new PdVector[polyDiscr * radialDiscr];

		// first we need cos and sin's
		for (int j = 0; j < radialDiscr; j++) {
			double t = vFac * j;
			vcos[j] = Math.cos(t);
			vsin[j] = Math.sin(t);
		}

		// Slots 0 to 3 hold the four corners of the sweep: +e2 and −e2 at each end frame.
		m_vertex[0] = PdVector.blendNew(+1, frame_e2[polyDiscr - 1], 0, frame_e3[polyDiscr - 1]);
		m_vertex[1] = PdVector.blendNew(+1, frame_e2[0], 0, frame_e3[0]);
		m_vertex[2] = PdVector.blendNew(-1, frame_e2[0], 0, frame_e3[0]);
		m_vertex[3] = PdVector.blendNew(-1, frame_e2[polyDiscr - 1], 0, frame_e3[polyDiscr - 1]);
		m_vertex[0].multScalar(m_tubeRadius);
		m_vertex[1].multScalar(m_tubeRadius);
		m_vertex[2].multScalar(m_tubeRadius);
		m_vertex[3].multScalar(m_tubeRadius);
		m_tube.setVertex(0, PdVector.blendNew(+1, m_vertex[0], +1, frame_base[polyDiscr - 1]));
		m_tube.setVertex(1, PdVector.blendNew(+1, m_vertex[1], +1, frame_base[0]));
		m_tube.setVertex(2, PdVector.blendNew(+1, m_vertex[2], +1, frame_base[0]));
		m_tube.setVertex(3, PdVector.blendNew(+1, m_vertex[3], +1, frame_base[polyDiscr - 1]));

		// Appends the remaining vertices in frame-major order, skipping the corners already
		// placed. That gives 5 + 5×7 + 5 = 45 vertices, filling slots 4 to 48.
		int ind = 4;
		for (int j = 1; j < radialDiscr - 1; j++) {
			m_vertex[ind] = PdVector.blendNew(vcos[j], frame_e2[0], vsin[j], frame_e3[0]);
			m_vertex[ind].multScalar(m_tubeRadius);
			m_tube.setVertex(ind, PdVector.blendNew(+1, m_vertex[ind], +1, frame_base[0]));
			ind++;
		}
		for (int i = 1; i < polyDiscr - 1; i++) {
			for (int j = 0; j < radialDiscr; j++) {
				m_vertex[ind] = PdVector.blendNew(vcos[j], frame_e2[i], vsin[j], frame_e3[i]);
				m_vertex[ind].multScalar(m_tubeRadius);
				m_tube.setVertex(ind, PdVector.blendNew(+1, m_vertex[ind], +1, frame_base[i]));
				ind++;
			}
		}
		for (int j = 1; j < radialDiscr - 1; j++) {
			m_vertex[ind] = PdVector.blendNew(vcos[j], frame_e2[polyDiscr - 1], vsin[j], frame_e3[polyDiscr - 1]);
			m_vertex[ind].multScalar(m_tubeRadius);
			m_tube.setVertex(ind, PdVector.blendNew(+1, m_vertex[ind], +1, frame_base[polyDiscr - 1]));
			ind++;
		}

		int n = polyDiscr;
		int noe = (n - 1) * (n - 1);
		m_tube.setNumElements(noe);
		// Maps grid position (frame i, sample j) at i*n+j to a vertex number. Positions 0, 6, 42
		// and 48 are the corners 1, 2, 0 and 3.
		PiVector index = new PiVector(n * n);
		index.setEntry(0, 1);
		index.setEntry(n - 1, 2);
		index.setEntry(n * (n - 1), 0);
		index.setEntry((n + 1) * (n - 1), 3);
		ind = 0;
		for (int i = 0; i < n * n; i++) {
			// The non-corner positions are numbered in row-major order, which must match the order
			// the vertices were appended above.
			if (i != 0 && i != n - 1 && i != n * (n - 1) && i != (n + 1) * (n - 1)) {
				index.setEntry(i, 4 + ind);
				ind++;
			}
		}

		ind = 0;
		// Each of the 36 quads links two neighbouring samples on two neighbouring frames.
		for (int i = 0; i < n - 1; i++) {
			for (int j = 0; j < n - 1; j++) {
				int a = index.m_data[i * n + j];
				int b = index.m_data[i * n + j + 1];
				int c = index.m_data[(i + 1) * n + j + 1];
				int d = index.m_data[(i + 1) * n + j];
				m_tube.setElement(ind, a, b, c, d);
				ind++;
			}
		}

		m_tube.makeVertexNormals();
	}

}
