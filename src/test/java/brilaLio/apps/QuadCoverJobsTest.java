/*
 * Drives the QuadCover and parameterizer demo projects end to end, each on a fresh display. Each
 * test builds a project, runs its workshop's modules with startUsedModulesFromCurrent, then
 * waitForModules, and inspects the resulting geometry. The QuadCover test checks the
 * parameterization, saves it as a .gp file in a temporary folder and reads it back through the
 * import panel's OK action. The demo tests first see that two bad meshes are refused, then remesh
 * pretzels through remeshAndCheck, which reloads the saved OBJ and checks it is a closed all-quad
 * mesh of unchanged Euler characteristic. A last test builds a quad layout straight from plane
 * coordinates.
 */
package brilaLio.apps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import brilaLio.geom.PgParamGeom;
import brilaLio.geom.PwBaseComplexParam;
import brilaLio.modules.PnModule;
import brilaLio.modules.fieldGenerator.PmSingularityViewer;
import brilaLio.modules.parameterizer.PmTextureSmoother;

import java.awt.event.ActionEvent;
import java.io.File;

import jv.geom.PgElementSet;
import jv.loader.PgLoader;
import jv.vecmath.PdVector;
import jv.viewer.PvDisplay;

import org.junit.Rule;
import org.junit.After;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The jobs of the QuadCover application and of the demo, through their projects. */
public class QuadCoverJobsTest {
	/** The projects switch the workshop backup off for all; other tests need it. */
	@After
	public void enableWorkshopBackup() {
		// Runs after every test, passed or failed, so the global flag the projects cleared does
		// not leak into later tests.
		jv.rsrc.PsJavaView.setEnabledWorkshopBackup(true);
	}

	/**
	 * TemporaryFolder makes a new directory before each test and deletes it afterwards, so the
	 * saved .gp and .obj files of different tests never meet.
	 */
	@Rule
	public TemporaryFolder m_dir = new TemporaryFolder();

	@Test
	public void quadCoverParameterizesThePretzelAndReadsBackItsGpFile() throws Exception {
		PjQuadCover project = new PjQuadCover();
		project.setDisplay(new PvDisplay());
		PwQuadCover ws = project.m_pwQuadCover;
		// Blocking on waitForModules right after the start keeps the checks below from reading a
		// parameterization that is still being built.
		ws.startUsedModulesFromCurrent(null);
		ws.waitForModules();
		PgParamGeom geom = project.m_geom;
		// The bound is one percent of the elements in integer division: a mesh of 1000 elements
		// allows at most 9 flipped ones.
		assertTrue("few flipped quads", PmTextureSmoother.countFlipped(geom.getParamTexture()) < geom.getNumElements()/100);
		// The module with global id 17 is cast to PmSingularityViewer; its point set must hold one
		// vertex per branch point of the covering.
		assertEquals("every singularity shown", geom.getCovering().getBranchPoints().getSize(),
			((PmSingularityViewer)ws.getUsedModuleGlobalID(17)).getSingularities().getNumVertices());
		String file = new File(m_dir.getRoot(), "pretzel.gp").getPath();
		assertTrue(project.m_import.saveFile(file));
		assertTrue(project.m_import.load(file));
		// After the OK event the project holds the loaded file as its geometry, which the next two
		// asserts check: a new object, and the same one the workshop holds.
		project.actionPerformed(new ActionEvent(project.m_import, ActionEvent.ACTION_PERFORMED, "OK"));
		assertNotSame(geom, project.m_geom);
		assertSame(project.m_geom, ws.getGeometry());
		// Element 7, corner 2 is one sample; the tolerance of 1e-12 asks the .gp round trip to
		// keep the texture coordinates to near double precision.
		assertArrayEquals("the parameterization comes back", geom.getParamTexture()[7][2].m_data, project.m_geom.getParamTexture()[7][2].m_data, 1e-12);
		assertTrue(project.m_geom.isShowingElementTexture());
	}

	/** Three triangles on one edge, or two quads. */
	private static PgElementSet badMesh(boolean quads) {
		// Vertex v sits at (v%3, v/3) with only vertex 5 lifted to z = 1: (0,0,0), (1,0,0),
		// (2,0,0), (0,1,0), (1,1,0), (2,1,1).
		PgElementSet g = new PgElementSet(3);
		g.setNumVertices(6);
		for (int v=0; v<6; v++)
			g.setVertex(v, v%3, v/3, v == 5 ? 1 : 0);
		// The quads 0-1-4-3 and 1-2-5-4 share the edge 1-4; the triangles 0-1-2, 0-1-3 and 0-1-5
		// all share the edge 0-1, so that edge has three faces.
		if (quads) {
			g.addElement(new jv.vecmath.PiVector(0, 1, 4, 3));
			g.addElement(new jv.vecmath.PiVector(1, 2, 5, 4));
		} else
			for (int c : new int[] {2, 3, 5})
				g.addElement(new jv.vecmath.PiVector(0, 1, c));
		return g;
	}

	@Test
	public void demoRefusesBadMeshesRunsRemeshesAndSavesAClosedQuadMesh() throws Exception {
		PjParameterizerDemo project = new PjParameterizerDemo();
		project.setDisplay(new PvDisplay());
		Object before = project.m_geom;
		// Each refused setGeometry returns false and must leave m_geom as it was, which the
		// assertSame below checks after both calls.
		assertFalse("not a manifold", project.setGeometry(badMesh(false)));
		assertFalse("no triangles", project.setGeometry(badMesh(true)));
		assertSame(before, project.m_geom);
		// The first remesh runs on the geometry the demo starts with.
		remeshAndCheck(project, "remesh.obj");
		// the pretzel of 1920 triangles holds branch points that rounding each gap on its own moved off their places
		project.m_import.load("models/byu/Brezel_1920.byu");
		project.actionPerformed(new ActionEvent(project.m_import, ActionEvent.ACTION_PERFORMED, "OK"));
		remeshAndCheck(project, "remesh1920.obj");
	}

	@Test
	public void demoRemeshesThePretzelWhoseGapsJoinTwoSingularitiesWithAVertexBetween() throws Exception {
		PjParameterizerDemo project = new PjParameterizerDemo();
		project.setDisplay(new PvDisplay());
		project.m_import.load("models/byu/Brezel_13824.byu");
		project.actionPerformed(new ActionEvent(project.m_import, ActionEvent.ACTION_PERFORMED, "OK"));
		remeshAndCheck(project, "remesh13824.obj");
	}

	@Test
	public void quadLayoutOfAnOpenSquareHasAQuadInEachCell() {
		PgElementSet geom = new PgElementSet(3);
		// Five by five vertices over [0,4]^2 give 4 x 4 unit cells, which triangulate splits into
		// 32 triangles.
		geom.computePlane(5, 5, 0, 0, 4, 4);
		PgElementSet.triangulate(geom);
		PdVector[][] tex = new PdVector[geom.getNumElements()][3];
		for (int e=0; e<tex.length; e++)
			for (int k=0; k<3; k++) {
				PdVector p = geom.getVertex(geom.getElement(e).m_data[k]);
				// Each corner's texture is its vertex's x and y, so the integer lines of the
				// texture run along the cell borders and each of the 16 cells should give one
				// quad.
				tex[e][k] = new PdVector(p.m_data[0], p.m_data[1]);
			}
		// the layout that Remesh builds, here of the lattice of the plane's own coordinates
		assertEquals(16, new PwBaseComplexParam.QuadLayout(geom, tex, 1).m_quads.getNumElements());
	}

	/**
	 * Runs the demo on its geometry, the anti spiraler apart to see that it flips no triangle,
	 * remeshes, saves the remesh and checks the saved file: a closed quad mesh of the geometry's V-E+F.
	 */
	private void remeshAndCheck(PjParameterizerDemo project, String name) throws Exception {
		PwParameterizerDemo ws = project.m_pwQuadCover;
		// The module with global id 19 is switched off for the full run, so the flipped count read
		// next is what it starts from; it then runs alone on that result.
		PnModule antiSpiraler = ws.getUsedModuleGlobalID(19);
		antiSpiraler.setEnabled(false);
		ws.startUsedModulesFromCurrent(null);
		ws.waitForModules();
		int flipped = PmTextureSmoother.countFlipped(ws.getGeometry().getParamTexture());
		antiSpiraler.setEnabled(true);
		// startModule runs just this module; the assert allows it to leave no more flipped
		// triangles than it found.
		ws.startModule(antiSpiraler);
		assertTrue("the anti spiraler flips no triangle", PmTextureSmoother.countFlipped(ws.getGeometry().getParamTexture()) <= flipped);
		PgElementSet quads = ws.remesh();
		// The remesh becomes the import panel's geometry, which is why saveFile below writes the
		// quads.
		assertSame(quads, project.m_import.getGeometry());
		String file = new File(m_dir.getRoot(), name).getPath();
		assertTrue(project.m_import.saveFile(file));
		// The file is read back by a separate PgLoader, taking its first geometry, so the checks
		// see what was actually written.
		PgElementSet read = (PgElementSet)new PgLoader().loadGeometry(null, file)[0];
		int numQuads = 0, numBorder = 0;
		for (int e=0; e<read.getNumElements(); e++) {
			numQuads += read.getDimOfElement(e) == 4 ? 1 : 0;
			// A negative neighbour index marks an element side with no face across it, that is a
			// border edge.
			for (int nb : read.getNeighbour(e).m_data)
				numBorder += nb < 0 ? 1 : 0;
		}
		assertEquals("every face a quad", read.getNumElements(), numQuads);
		assertTrue(numQuads > 100);
		assertEquals("no holes", 0, numBorder);
		// With every face a quad and no border, an equal V-E+F means the quad mesh is closed with
		// the same genus as the input.
		assertEquals("the pretzel's V-E+F", ((PgElementSet)project.m_geom).getEulerCharacteristic(), read.getEulerCharacteristic());
	}
}
