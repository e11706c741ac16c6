package belbeLix.functions;

import belbeLix.gui.PwShow;
import belbeLix.vecmath.PuHyperboloid;
import belbeLix.vecmath.PuIsometry;
import belbeLix.vecmath.PuSpace;
import belbeLix.vecmath.PuSubgroup;

import java.awt.Color;

import jv.geom.PgElementSet;
import jv.geom.PgPolygonSet;
import jv.geom.PuCleanMesh;
import jv.object.PsDebug;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuMath;

import jvx.project.PjWorkshop;

/**
 * The planar view of a regular map {p,q}: the group tables from the coset enumerator, the
 * isometries r, s, t of the characteristic triangle N, O, M, and one triangle per group element,
 * face by face, as a tiling of the sphere (drawn in stereographic projection), of the plane, or
 * of the hyperbolic plane (drawn in the Poincaré disc). The tables are static: they are shared by
 * the 3-d view, the tiles and the 4g-gon.
 */
public class PuPlanarMaps extends PjWorkshop {

	/** Words of the group elements, of the subgroup H = <t,rt> and of the face (coset) representatives. */
	protected static String[] m_eltG, m_eltH, m_coset;
	/** Rows r, R, s, S, t of the permutation table, 1-based. */
	protected static int[][] m_rRsSt;
	/** The isometries r, s, t. */
	protected static PdMatrix[] m_rst;
	protected static int m_g, m_i, m_p, m_q, m_a, m_b;
	/** One colour per face. */
	protected static Color[] m_color;
	/** Elements whose word has no t. */
	protected static boolean[] m_oriented;
	protected static PiVector[] m_neighbor;
	/** Edge names, colours and numbers of vertex classes of the 4g-gon. */
	protected static String[] m_name;
	protected static Color[] m_col;
	protected static int[] m_number;
	protected static boolean m_dual;
	protected static String[] m_generatorABC;
	protected static PgPolygonSet m_OM = new PgPolygonSet(3), m_MN = new PgPolygonSet(3), m_NO = new PgPolygonSet(3);
	/** The map on the tube around its target, made when a view of it is shown. */
	protected static PuRMaps m_rmap;

	/** The planar geometry: element k is the triangle (M, N, O) of group element k. */
	protected PgElementSet m_planar = new PgElementSet(3);
	/** The group element of each element of m_planar. */
	protected int[] m_eltIndex = new int[0];
	protected PwShow m_pShow;
	protected Pu3Dmaps m_pu3Dmap;
	protected boolean m_isVisible = true;

	public PuPlanarMaps() {
		super("Planar Map");
		m_planar.setName("planar");
	}

	public void setParameterRM(int[] param) {
		m_g = param[0];
		m_i = param[1];
		m_p = param[2];
		m_q = param[3];
	}

	public void setab(int[] ab) {
		m_a = ab[0];
		m_b = ab[1];
	}

	public void isEnabledDual(boolean dual) {
		m_dual = dual;
	}

	/** The words A, B, C of the generators of the space model. */
	public void setGeneratorABC(String[] gen) {
		m_generatorABC = gen;
	}

	public void setShow(PwShow show) {
		m_pShow = show;
	}

	public static PgPolygonSet getOM() { return m_OM; }
	public static PgPolygonSet getMN() { return m_MN; }
	public static PgPolygonSet getNO() { return m_NO; }
	public static boolean[] getOrientation() { return m_oriented; }
	/** Per element the indices of its neighbours w·t, w·St and w·rt. */
	public static PiVector[] getNeighbor() { return m_neighbor; }

	public PgElementSet getGeometry() { return m_planar; }


	/**
	 * Runs the enumerator for the map and builds the tiling. A map the enumerator or the data
	 * cannot give is reported and leaves the previous map in place.
	 */
	public void computePlanarMap() {
		symGroup group = new symGroup(new PiVector(new int[] {m_g, m_i, m_p, m_q, m_a, m_b}), "rst", m_dual && m_g > 1);
		if (group.getElements() == null || group.getCosetElements() == null || group.getElements().length < 2) {
			PsDebug.warning("no group table for the map R" + m_g + "." + m_i + " {" + m_p + "," + m_q + "}");
			return;
		}
		m_rmap = null;
		m_eltG = group.getElements();
		m_rRsSt = group.getPermutation();
		m_eltH = group.getSubGroupElements();
		m_oriented = group.getElementOrientation();
		m_neighbor = group.getNeighbor();
		m_coset = faceWords();
		m_color = new Color[m_coset.length];
		for (int j = 0; j < m_coset.length; j++)
			m_color[j] = Color.getHSBColor((float)j / m_coset.length, 0.4f, 1.0f);
		PdVector[] tri = fundTriangle();
		m_rst = PuIsometry.getIsometries(m_p, m_q, tri, m_g > 1 ? 2 : m_g);
		makeTiling(tri);
		if (m_isVisible && m_display != null) show();
	}

	/**
	 * Face representatives found face by face across edges, from the face of the identity, as
	 * inverse words: face j consists of the elements inverse(m_coset[j]) followed by H. The words
	 * cross an edge by the half-turn rs about its midpoint, so they keep the orientation, as the
	 * 4g-gon expects.
	 */
	private static String[] faceWords() {
		int nof = m_eltG.length / m_eltH.length;
		String[] face = new String[nof];
		java.util.HashSet<Integer> seen = new java.util.HashSet<Integer>();
		face[0] = "";
		addFace("", seen);
		for (int f = 0, n = 1; f < n && n < nof; f++) {
			String r = "";
			for (int k = 0; k < m_p && n < nof; k++, r += "r") {
				String w = face[f] + r + "rs";
				if (addFace(w, seen)) face[n++] = w;
			}
		}
		for (int f = 0; f < nof; f++) face[f] = PuIsometry.getInverseStringElt(face[f], "rst");
		return face;
	}

	private static boolean addFace(String w, java.util.HashSet<Integer> seen) {
		int min = Integer.MAX_VALUE;
		for (String h : m_eltH) min = Math.min(min, PuSubgroup.getIndexOfEltInG(w + h, m_rRsSt, "rst", true));
		return seen.add(min);
	}

	/** The triangle {N, O, M} of the space. */
	private static PdVector[] fundTriangle() {
		double cosa = Math.cos(Math.PI / m_q) / Math.sin(Math.PI / m_p);
		double cosb = Math.cos(Math.PI / m_p) / Math.sin(Math.PI / m_q);
		switch (PuSpace.SPACE) {
		case PuSpace.SPHERICAL:
			return new PdVector[] {new PdVector(Math.sin(Math.acos(cosb)), cosb, 0), new PdVector(0, 1, 0),
				new PdVector(0, cosa, Math.sin(Math.acos(cosa)))};
		case PuSpace.EUCLIDEAN:
			return new PdVector[] {new PdVector(-0.5 * Math.tan(Math.PI / m_p), 0, 1), new PdVector(0, 0, 1), new PdVector(0, 0.5, 1)};
		default:
			return new PdVector[] {new PdVector(cosb, -Math.sinh(PuMath.acosh(cosb)), 0), new PdVector(1, 0, 0),
				new PdVector(cosa, 0, Math.sinh(PuMath.acosh(cosa)))};
		}
	}

	/** A triangle of the three points. */
	public PgElementSet getTriangle(PdVector[] tVert) {
		PgElementSet geom = new PgElementSet(3);
		geom.setNumVertices(3);
		geom.setNumElements(1);
		for (int i = 0; i < 3; i++) geom.setVertex(i, tVert[i]);
		geom.setElement(0, 0, 1, 2);
		return geom;
	}

	/** One triangle (M, N, O) per group element, and the OM, MN, NO segments of each. */
	private void makeTiling(PdVector[] tri) {
		int n = m_eltG.length;
		m_planar.setNumVertices(3 * n);
		m_planar.setNumElements(n);
		PgPolygonSet[] lines = {m_OM, m_MN, m_NO};
		int[][] ends = {{2, 0}, {0, 1}, {1, 2}};
		for (PgPolygonSet l : lines) {
			l.setNumVertices(2 * n);
			l.setNumPolygons(n);
		}
		for (int i = 0; i < m_coset.length; i++) {
			String inv = PuIsometry.getInverseStringElt(m_coset[i], "rst");
			for (String h : m_eltH) {
				String w = inv + h;
				int index = PuSubgroup.getIndexOfEltInG(w, m_rRsSt, "rst", true);
				PdMatrix trans = PuIsometry.getTrans(w, m_rst, "rst");
				PdVector[] v = new PdVector[3];
				for (int k = 0; k < 3; k++) {
					v[k] = new PdVector(3);
					trans.leftMultMatrix(v[k], tri[(k + 2) % 3]);
				}
				PgElementSet t = getTriangle(v);
				for (int k = 0; k < 3; k++) m_planar.setVertex(3 * index + k, t.getVertex(k));
				m_planar.setElement(index, 3 * index, 3 * index + 1, 3 * index + 2);
				m_planar.setElementColor(index, m_color[i]);
				for (int l = 0; l < 3; l++) {
					lines[l].setVertex(2 * index, v[ends[l][0]]);
					lines[l].setVertex(2 * index + 1, v[ends[l][1]]);
					lines[l].setPolygon(index, 2 * index, 2 * index + 1);
				}
			}
		}
		m_eltIndex = new int[n];
		for (int i = 0; i < n; i++) m_eltIndex[i] = i;
		if (PuSpace.SPACE == PuSpace.HYPERBOLIC) {
			PuHyperboloid.hyperboloidToPoincare(m_planar.getVertices());
		} else if (PuSpace.SPACE == PuSpace.SPHERICAL) {
			stereographic(lines);
		}
		PuCleanMesh.identifyVertices(m_planar, 1e-6);
		m_planar.makeNeighbour();
		m_planar.showElementColors(true);
		setElementLabel(false);
	}

	/**
	 * Projects the spherical tiling from the centre of a face far from O onto the plane; the
	 * tiles of that face, which would reach infinity, are left out.
	 */
	private void stereographic(PgPolygonSet[] lines) {
		PdVector[] v = m_planar.getVertices();
		PdVector pole = null;
		for (int e = 0; e < m_planar.getNumElements(); e++) {
			PdVector c = v[m_planar.getElement(e).m_data[0]];
			if (pole == null || c.m_data[1] < pole.m_data[1]) pole = PdVector.copyNew(c);
		}
		PdVector e1 = Math.abs(pole.m_data[0]) < 0.9 ? new PdVector(1, 0, 0) : new PdVector(0, 0, 1);
		e1.add(-e1.dot(pole), pole);
		e1.normalize();
		PdVector e2 = PdVector.crossNew(pole, e1);
		for (int e = 0; e < m_planar.getNumElements(); e++)
			if (v[m_planar.getElement(e).m_data[0]].dist(pole) < 1e-6) m_planar.getElement(e).setTag(2);
		for (PgPolygonSet l : lines) {
			for (int k = 0; k < l.getNumPolygons(); k++)
				if (m_planar.getElement(k).hasTag(2)) l.getPolygon(k).setTag(2);
			l.removeMarkedPolygons();
			l.removeUnusedVertices();
			project(l.getVertices(), l.getNumVertices(), pole, e1, e2);
		}
		project(v, m_planar.getNumVertices(), pole, e1, e2);
		int k = 0;
		for (int e = 0; e < m_planar.getNumElements(); e++)
			if (!m_planar.getElement(e).hasTag(2)) m_eltIndex[k++] = e;
		m_eltIndex = java.util.Arrays.copyOf(m_eltIndex, k);
		m_planar.removeMarkedElements();
	}

	private static void project(PdVector[] v, int n, PdVector pole, PdVector e1, PdVector e2) {
		for (int i = 0; i < n; i++) {
			double d = 1 - v[i].dot(pole);
			if (d < 1e-9) d = 1e-9;
			v[i].set(v[i].dot(e1) / d, v[i].dot(e2) / d, 0);
		}
	}

	/** Names the elements by their group index (numbers) or by their words. */
	public void setElementLabel(boolean numbers) {
		for (int i = 0; i < m_planar.getNumElements() && i < m_eltIndex.length; i++) {
			String w = m_eltG[m_eltIndex[i]].trim();
			m_planar.getElement(i).setName(numbers ? String.valueOf(m_eltIndex[i]) : (w.length() == 0 ? "1" : w));
		}
	}

	public boolean isVisible() { return m_isVisible; }

	public void setVisible(boolean flag) {
		m_isVisible = flag;
		m_planar.setVisible(flag);
		m_planar.update(m_planar);
	}

	public void show() {
		updateDisplay();
		if (m_pu3Dmap != null) m_pu3Dmap.setVisible(false);
	}

	public void updateDisplay() {
		if (!m_display.containsGeometry(m_planar)) m_display.addGeometry(m_planar);
		else m_planar.update(m_planar);
		m_display.selectCamera(PuSpace.SPACE == PuSpace.HYPERBOLIC ? 3 : 0);
		setVisible(true);
		m_display.fit();
		m_display.update(m_display);
	}
}
