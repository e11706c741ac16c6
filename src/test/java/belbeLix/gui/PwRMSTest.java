package belbeLix.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import belbeLix.functions.Pu3Dmaps;
import belbeLix.functions.PuFtube;
import belbeLix.functions.PuGenerateListOfElements;
import belbeLix.functions.PuPlanarMaps;

import java.util.HashMap;
import java.util.Map;

import jv.viewer.PvDisplay;

import org.junit.BeforeClass;
import org.junit.Test;

/** The regular map jobs as the start joins them; the build puts the coset enumerator on the PATH. */
public class PwRMSTest {

	private static final Map<String, String> m_out = new HashMap<String, String>();

	/** The jobs, each result kept under its name. */
	@BeforeClass
	public static void runJobs() {
		PvDisplay disp = new PvDisplay();
		PuPlanarMaps planar = new PuPlanarMaps();
		Pu3Dmaps threeD = new Pu3Dmaps();
		PuFtube tube = new PuFtube();
		planar.setDisplay(disp);
		threeD.setDisplay(disp);
		tube.setDisplay(disp);
		threeD.setPlanarMap(planar);
		tube.setPlanar(planar);
		PwShow show = new PwShow();
		show.setPlanarMap(planar);
		PwRMS rms = new PwRMS(planar, threeD, tube);
		rms.setShow(show);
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
		show.showNumLabel();
		m_out.put("number label", planar.getGeometry().getElement(5).getName());
		show.showStringLabel();
		m_out.put("word label", planar.getGeometry().getElement(5).getName());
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

	@Test
	public void labelsAsNumbersAndWords() {
		assertEquals("5", m_out.get("number label"));
		assertTrue(m_out.get("word label").matches("[rRsSt]+"));
	}

	/** A genus without maps in the data is reported; the last map stays. */
	@Test
	public void genusWithoutMapsKeepsTheMap() {
		assertEquals("0,96", m_out.get("genus 3"));
	}
}
