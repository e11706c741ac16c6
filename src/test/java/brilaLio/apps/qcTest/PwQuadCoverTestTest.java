/*
 * Starts configurations of the test suite through PwQuadCoverTest.runTest and checks what each
 * leaves behind. The torus run is waited for and read as a quad layout. The all-modules run is
 * polled until the module with global id 18 becomes current, then pushed on by Continue clicks
 * sent straight to that module's info panel. The sparse complex run is read back from the
 * geometries its display holds. The @After method restores the workshop backup flag that the
 * projects switch off globally.
 */
package brilaLio.apps.qcTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import brilaLio.geom.PgParamGeom;
import brilaLio.geom.PwBaseComplexParam;
import brilaLio.modules.PnModule;
import brilaLio.modules.parameterizer.PmGapEstimator;
import brilaLio.modules.parameterizer.PmTextureSmoother;

import java.awt.Button;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.geom.PgElementSet;
import jv.geom.PgPolygonSet;
import jv.project.PgGeometryIf;
import jv.vecmath.PdVector;
import jv.viewer.PvDisplay;

import org.junit.After;
import org.junit.Test;

/** The run configurations of the test suite, as the choice box starts them. */
public class PwQuadCoverTestTest {
	/** The projects switch the workshop backup off for all; other tests need it. */
	@After
	public void enableWorkshopBackup() {
		jv.rsrc.PsJavaView.setEnabledWorkshopBackup(true);
	}

	/**
	 * Every test gets a new project on a new display, so no geometry or module state carries over
	 * between tests.
	 */
	private static PjQuadCoverTest project() {
		PjQuadCoverTest p = new PjQuadCoverTest();
		p.setDisplay(new PvDisplay());
		return p;
	}

	@Test
	public void torusConfigurationGivesAGridOfQuads() throws Exception {
		PjQuadCoverTest p = project();
		p.m_pwQuadCover.runTest(PwQuadCoverTest.RUN_LOAD_AND_TEST_SIMPLE);
		p.m_pwQuadCover.waitForModules();
		PgParamGeom geom = p.m_geom;
		assertEquals(1680, geom.getNumElements());
		PwBaseComplexParam.QuadLayout layout = new PwBaseComplexParam.QuadLayout(geom, geom.getParamTexture(), 1);
		assertEquals("no singular point on the torus", 0, layout.m_numSingular);
		// On a closed quad mesh each edge borders two four-sided faces, so E = 2F, and V - E + F =
		// 0 on the torus gives V = F: one quad per vertex.
		assertEquals("a quad at each vertex", layout.m_quads.getNumVertices(), layout.m_quads.getNumElements());
		assertTrue(layout.m_quads.getNumElements() > 200);
	}

	@Test
	public void allModulesConfigurationMeetsTheConstraintsAndEndsValid() throws Exception {
		PjQuadCoverTest p = project();
		PwQuadCoverTest ws = p.m_pwQuadCover;
		ws.runTest(PwQuadCoverTest.RUN_TEST_ALL);
		PnModule mover = ws.getUsedModuleGlobalID(18);
		// Polls every 50 ms for at most 1200 rounds, 60 seconds, until the mover is current; on
		// timeout the loop just ends and the checks run anyway.
		for (int i=0; i<1200 && ws.getCurrentModule() != mover; i++)
			Thread.sleep(50);
		// The flipped count is taken while the mover waits, before Continue lets the run go on.
		int flipped = PmTextureSmoother.countFlipped(p.m_geom.getParamTexture());
		PmGapEstimator estimator = (PmGapEstimator)ws.getUsedModuleGlobalID(12);
		// gaps is the estimator's own vector and valid is a copy that
		// makeValidGapsAndConstraintValues changes in place; agreement within 1e-6 below means the
		// estimate already met the constraints.
		PdVector gaps = estimator.getEstimatedGaps(), valid = PdVector.copyNew(gaps);
		PmGapEstimator.makeTextureMap(estimator).makeValidGapsAndConstraintValues(valid);
		// the mover waits for Continue
		Button cont = (Button)((Container)((Container)mover.getInfoPanel()).getComponent(0)).getComponent(0);
		// Sends Continue every 100 ms, at most 100 times, for as long as the workshop reports it
		// is running.
		for (int i=0; i<100 && ws.isRunning(); i++) {
			((ActionListener)mover.getInfoPanel()).actionPerformed(new ActionEvent(cont, ActionEvent.ACTION_PERFORMED, "Continue"));
			Thread.sleep(100);
		}
		for (int i=0; i<gaps.getSize(); i++)
			assertEquals("the estimated gap " + i + " meets the constraints", valid.m_data[i], gaps.m_data[i], 1e-6);
		// 24 is five percent of the 480 triangles.
		assertTrue(flipped + " of 480 triangles flipped", flipped < 24);
	}

	@Test
	public void sparseComplexConfigurationSubdividesTheSavedBretzel() throws Exception {
		PjQuadCoverTest p = project();
		p.m_pwQuadCover.runTest(PwQuadCoverTest.SPARSE_COMPLEX_TEST);
		PgElementSet quads = null;
		PgPolygonSet complex = null;
		// The result geometries are found by name prefix; if none matches, quads or complex stays
		// null and the checks below throw.
		for (PgGeometryIf g : ((PvDisplay)p.getDisplay()).getGeometries()) {
			if (g.getName().startsWith("Subdivision"))
				quads = (PgElementSet)g;
			if (g.getName().startsWith("Base Complex"))
				complex = (PgPolygonSet)g;
		}
		// Every open AWT window is disposed once the geometries are taken, so no frame of this run
		// stays open.
		for (Window w : Window.getWindows())
			w.dispose();
		int numQuads = 0, numBorder = 0;
		for (int e=0; e<quads.getNumElements(); e++) {
			numQuads += quads.getDimOfElement(e) == 4 ? 1 : 0;
			for (int nb : quads.getNeighbour(e).m_data)
				numBorder += nb < 0 ? 1 : 0;
		}
		assertTrue(numQuads + " quads of " + quads.getNumElements(), numQuads == quads.getNumElements() && numQuads > 300);
		// the file saved by the nice brezel configuration: a closed pretzel
		assertEquals("no holes", 0, numBorder);
		// For a closed orientable surface V - E + F = 2 - 2g, so -4 gives g = 3 handles.
		assertEquals(-4, quads.getEulerCharacteristic());
		assertTrue("separatrices join the singular points", complex.getNumPolygons() > 20);
	}
}
