package belbeLix.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import belbeLix.functions.Pu3Dmaps;
import belbeLix.functions.PuFtube;
import belbeLix.functions.PuGenerateListOfElements;
import belbeLix.functions.PuPlanarMaps;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import jv.geom.PgElementSet;
import jv.geom.PgPolygonSet;
import jv.geom.PuCleanMesh;
import jv.project.PgGeometryIf;
import jv.vecmath.PdVector;
import jv.viewer.PvDisplay;

import org.junit.BeforeClass;
import org.junit.Test;

/** The regular map jobs as the start joins them; the build puts the coset enumerator on the PATH. */
public class PwRMSTest {

	private static final Map<String, String> m_out = new HashMap<String, String>();
	private static PgElementSet m_3D, m_tube, m_3D22, m_tube22, m_3D21d;
	private static String m_lines;

	/** The jobs, each result kept under its name. */
	@BeforeClass
	public static void runJobs() {
		PvDisplay disp = new PvDisplay();
		PwRMS rms = PaRegularMap.join(disp);
		PuPlanarMaps planar = rms.m_puPlanar;
		Pu3Dmaps threeD = rms.m_pu3Dmap;
		PuFtube tube = rms.m_puFtube;
		PwShow show = rms.m_pShow;
		int[][] picks = {{0, 0}, {0, 2}, {0, 7}, {1, 9}, {2, 0}, {2, 1}};
		for (int[] pick : picks) {
			rms.m_genus.setValue(pick[0]);
			rms.setSelectedRM(0);
			rms.defaultRM();
			rms.setSelectedRM(pick[1]);
			rms.compute();
			rms.update();
			m_out.put(rms.m_rmName[pick[1]], PuGenerateListOfElements.getOrdG() + "," + planar.getGeometry().getNumElements());
		}
		// the 3-d view and the tube of R2.1, whose data names a target
		rms.setSelectedRM(0);
		rms.compute();
		threeD.show();
		show.update();
		m_3D = shown(disp);
		m_lines = show.m_NO.getNumPolygons() + "," + show.m_OM.getNumPolygons() + "," + show.m_MN.getNumPolygons();
		tube.show();
		m_tube = shown(disp);
		show.showNumLabel();
		m_out.put("number label", planar.getGeometry().getElement(5).getName());
		show.showStringLabel();
		m_out.put("word label", planar.getGeometry().getElement(5).getName());
		// R2.2 picked from the list while the tube shows, then its 3-d view; then the dual R2.1' in 3-d
		rms.setSelectedRM(2);
		rms.compute();
		rms.update();
		m_tube22 = shown(disp);
		int tubeLines = show.m_NO.getNumPolygons();
		tube.setVisible(false);
		threeD.show();
		show.update();
		m_3D22 = shown(disp);
		m_out.put("lines R2.2", tubeLines + "," + show.m_NO.getNumPolygons());
		rms.setSelectedRM(1);
		rms.compute();
		rms.update();
		m_3D21d = shown(disp);
		// the lines of the cube and of a torus in space
		for (int g = 0; g < 2; g++) {
			rms.m_genus.setValue(g);
			rms.setSelectedRM(0);
			rms.defaultRM();
			rms.setSelectedRM(g == 0 ? 2 : 9);
			rms.compute();
			rms.update();
			threeD.show();
			show.showOM(true);
			show.showMN(true);
			m_out.put("lines " + g, onSurface(show.m_OM, g) + "," + onSurface(show.m_MN, g) + "," + show.m_MN.getNumPolygons());
			tube.show();
			PgElementSet t = shown(disp);
			double edge = 0;
			for (int i = 0; i < t.getNumElements(); i++)
				for (int k = 0, d[] = t.getElement(i).m_data; k < d.length; k++) edge = Math.max(edge, t.getVertex(d[k]).dist(t.getVertex(d[(k + 1) % d.length])));
			m_out.put("tube " + g, String.valueOf(edge));
			m_out.put("closed tube " + g, welded(t, 1e-4));
		}
		planar.show();
		rms.m_genus.setValue(3);
		rms.setSelectedRM(0);
		rms.defaultRM();
		m_out.put("genus 3", rms.m_rmName.length + "," + PuGenerateListOfElements.getOrdG());
	}
	/** Group order 4E and the planar tiles: the face at infinity of a sphere map is left out. */
	@Test
	public void genus0Maps() {
		assertEquals("24,18", m_out.get("tetrahedron {3,3}"));
		assertEquals("48,40", m_out.get("cube {4,3}"));
		assertEquals("20,16", m_out.get("hosohedra {2,5}"));
	}

	@Test
	public void genus1TorusMap() {
		assertEquals("144,144", m_out.get("torus {4,4}3,3"));
	}

	/** The maps of the data file and their duals, with relators from OrientableRegularMaps101.txt. */
	@Test
	public void genus2MapsFromTheData() {
		assertEquals("96,96", m_out.get("R2.1{3,8}"));
		assertEquals("96,96", m_out.get("R2.1'{8,3}"));
	}

	/** The map lies on the tube around its target, a closed surface of genus 2, and covers it with all its 16 faces. */
	@Test
	public void genus2MapOnTheTubeOfItsTarget() {
		assertEquals("-2,0", welded(m_tube, 1e-4));
		assertTrue("map on the tube", near(m_3D, m_tube) < 0.2);
		assertTrue("tube covered by the map", near(m_tube, m_3D) < 0.2);
		Set<Integer> faces = new HashSet<Integer>();
		for (int i = 0; i < m_3D.getNumElements(); i++) faces.add(m_3D.getElementColor(i).getRGB());
		assertEquals(16, faces.size());
		assertTrue(m_lines, m_lines.matches("[1-9]\\d*,[1-9]\\d*,[1-9]\\d*"));
	}

	/** R2.2, picked while the tube shows, gets the tube and its lines at once; in the 3-d view it and the dual R2.1' are closed surfaces that cover the tube once. */
	@Test
	public void genus2MapClosedOnItsTube() {
		String[] lines = m_out.get("lines R2.2").split(",");
		assertEquals(lines[1], lines[0]);
		assertEquals("-2,0", welded(m_3D22, 1e-3));
		assertEquals(area(m_tube22), area(m_3D22), 1e-3);
		assertEquals("-2,0", welded(m_3D21d, 1e-3));
		assertEquals(area(m_tube22), area(m_3D21d), 1e-3);
	}

	/** OM and MN in the 3-d view lie on the sphere and on the torus, one MN segment per group element. */
	@Test
	public void linesInSpace() {
		assertEquals("true,true,48", m_out.get("lines 0"));
		assertEquals("true,true,144", m_out.get("lines 1"));
	}

	/** The tubes about the edges of the cube and of a torus are swept by frames from the normals of the tiles: short mesh edges, no spikes. */
	@Test
	public void tubesAreSmooth() {
		assertTrue(m_out.get("tube 0"), Double.parseDouble(m_out.get("tube 0")) < 0.15);
		assertTrue(m_out.get("tube 1"), Double.parseDouble(m_out.get("tube 1")) < 0.4);
	}

	/** The quarter tubes of neighbouring tiles meet: the tube about the edges of the cube has genus 5, that of the torus map {4,4}3,3 genus 19. */
	@Test
	public void tubesAreClosed() {
		assertEquals("-8,0", m_out.get("closed tube 0"));
		assertEquals("-36,0", m_out.get("closed tube 1"));
	}

	@Test
	public void labelsAsNumbersAndWords() {
		assertEquals("5", m_out.get("number label"));
		assertTrue(m_out.get("word label").matches("[rRsSt]+"));
	}

	/** A genus without maps in the data is reported; the last map stays. */
	@Test
	public void genusWithoutMapsKeepsTheMap() {
		assertEquals("0,144", m_out.get("genus 3"));
	}

	/** The visible element set of the display. */
	private static PgElementSet shown(PvDisplay disp) {
		PgElementSet r = null;
		for (PgGeometryIf g : disp.getGeometries())
			if (g instanceof PgElementSet && ((PgElementSet)g).isVisible()) r = (PgElementSet)g;
		return (PgElementSet)r.clone();
	}

	/** V-E+F and the number of border edges with the vertices welded within tol; faces that shrink to fewer than three vertices are left out. */
	private static String welded(PgElementSet g, double tol) {
		PgElementSet t = new PgElementSet(3);
		t.copy(g);
		PuCleanMesh.identifyVertices(t, tol);
		Map<Long, Integer> edges = new HashMap<Long, Integer>();
		Set<Integer> vertices = new HashSet<Integer>();
		int faces = 0, border = 0;
		for (int i = 0; i < t.getNumElements(); i++) {
			int[] d = t.getElement(i).m_data;
			Set<Integer> f = new HashSet<Integer>();
			for (int v : d) f.add(v);
			if (f.size() < 3) continue;
			faces++;
			vertices.addAll(f);
			for (int k = 0; k < d.length; k++)
				if (d[k] != d[(k + 1) % d.length]) edges.merge(Math.min(d[k], d[(k + 1) % d.length]) * 100000L + Math.max(d[k], d[(k + 1) % d.length]), 1, Integer::sum);
		}
		for (int n : edges.values()) if (n == 1) border++;
		return (vertices.size() - edges.size() + faces) + "," + border;
	}

	/** The area of the faces. */
	private static double area(PgElementSet g) {
		double a = 0;
		for (int i = 0; i < g.getNumElements(); i++)
			a += g.getAreaOfElement(i);
		return a;
	}

	/** The largest distance from a vertex of a to the vertices of b. */
	private static double near(PgElementSet a, PgElementSet b) {
		double max = 0;
		for (int i = 0; i < a.getNumVertices(); i++) {
			double min = Double.MAX_VALUE;
			for (int j = 0; j < b.getNumVertices(); j++) min = Math.min(min, a.getVertex(i).dist(b.getVertex(j)));
			max = Math.max(max, min);
		}
		return max;
	}

	/** All vertices on the unit sphere (genus 0) or on the torus of radii 2 and 1. */
	private static boolean onSurface(PgPolygonSet l, int genus) {
		for (int i = 0; i < l.getNumVertices(); i++) {
			PdVector v = l.getVertex(i);
			double r = genus == 0 ? v.length() : Math.hypot(Math.hypot(v.m_data[0], v.m_data[1]) - 2, v.m_data[2]);
			if (Math.abs(r - 1) > 1e-6) return false;
		}
		return l.getNumVertices() > 0;
	}
}
