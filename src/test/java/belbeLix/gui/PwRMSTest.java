package belbeLix.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import belbeLix.functions.Pu3Dmaps;
import belbeLix.functions.PuFtube;
import belbeLix.functions.PuGenerateListOfElements;
import belbeLix.functions.PuPlanarMaps;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import jv.viewer.PvDisplay;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The regular map jobs as the start joins them. The program runs the coset enumerator through
 * "cmd" on the PATH, as bin/run sets it, so the jobs run in a second JVM with that PATH, and
 * print what the tests compare.
 */
public class PwRMSTest {

	private static final Map<String, String> m_out = new HashMap<String, String>();

	/** The jobs, run in the second JVM: one line "key=value" for each result. */
	public static void main(String[] args) {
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
			String key = rms.m_rmName[pick[1]];
			System.out.println(key + "=" + PuGenerateListOfElements.getOrdG() + "," + planar.getGeometry().getNumElements());
		}
		show.showNumLabel();
		System.out.println("number label=" + planar.getGeometry().getElement(5).getName());
		show.showStringLabel();
		System.out.println("word label=" + planar.getGeometry().getElement(5).getName());
		rms.m_genus.setValue(3);
		rms.setSelectedRM(0);
		rms.defaultRM();
		System.out.println("genus 3=" + rms.m_rmName.length + "," + PuGenerateListOfElements.getOrdG());
		System.exit(0);
	}

	@BeforeClass
	public static void runJobs() throws Exception {
		ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
			System.getProperty("java.class.path"), PwRMSTest.class.getName());
		pb.environment().put("PATH", new File("stubs/ace").getAbsolutePath() + File.pathSeparator + System.getenv("PATH"));
		pb.redirectErrorStream(true);
		Process p = pb.start();
		BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
		for (String line; (line = r.readLine()) != null;) {
			System.out.println(line);
			int i = line.indexOf('=');
			if (i > 0) m_out.put(line.substring(0, i), line.substring(i + 1));
		}
		p.waitFor();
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
