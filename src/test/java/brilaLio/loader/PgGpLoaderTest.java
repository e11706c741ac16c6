/*
 * Saves parameterized geometries of the torus and the plane to files and reads them back, checking
 * that what was written is what comes back. The .gp tests save through one `PjImportParamModel`
 * and load into a fresh one. They compare name, vertices, elements, textures, element tree,
 * covering, frame field, gaps, bridges and cut paths, and a null texture or a null cut path must
 * come back as null. The frame-field file is written by `PgFFLoader` and read onto a newly built
 * torus. The .ndf files are written here by hand and read by `PmFrameFieldLoader` or
 * `PgNdfLoader`, which must derive the covering and the frames from jumps and angles.
 */
package brilaLio.loader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import brilaLio.covering.PgTextureMapOnCoveringTest;
import brilaLio.covering.PnTopologyOnCovering;
import brilaLio.geom.PgParamGeom;
import brilaLio.modules.fieldGenerator.PmFrameFieldLoader;

import devCovering.PgCovering;
import devCovering.PgFrameField;
import devCovering.PgPathOnCovering;

import devGraph.PgGraphOnElementSet;
import devGraph.PnGraphOnElementSet;

import java.io.File;
import java.io.FileWriter;

import jv.geom.PgElementSet;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The file formats of parameterized geometries, read back from what was written, on the torus. */
public class PgGpLoaderTest {
	/**
	 * Gives each test method a new directory that is deleted afterwards, so the fixed file names
	 * such as torus.gp never meet a file left by another test.
	 */
	@Rule
	public TemporaryFolder m_dir = new TemporaryFolder();

	/** The torus with the frame field and covering of the parameterization test. */
	private static PgParamGeom fieldTorus() {
		PgParamGeom geom = PgTextureMapOnCoveringTest.torus();
		// One random turn count per element, fed into the texture that the frame field is built
		// from.
		int[] turn = PgTextureMapOnCoveringTest.randomTurns(geom.getNumElements());
		PgTextureMapOnCoveringTest.frameField(geom, PgTextureMapOnCoveringTest.angleTexture(geom, turn));
		return geom;
	}

	/**
	 * A tolerance of 0 demands bit-equal coordinates; it is used where the format must keep
	 * doubles exactly.
	 */
	private static void assertSameVectors(PdVector[] a, PdVector[] b, double eps) {
		assertEquals(a.length, b.length);
		for (int i=0; i<a.length; i++)
			assertArrayEquals(a[i].m_data, b[i].m_data, eps);
	}

	/**
	 * Rows are compared only up to the length of a's matching, so b having more rows than a would
	 * not fail; the entries themselves must be equal.
	 */
	private static void assertSameMatching(PgCovering a, PgCovering b) {
		assertEquals(a.getSymmetryOrder(), b.getSymmetryOrder());
		for (int e=0; e<a.getMatching().length; e++)
			assertArrayEquals(a.getMatching()[e].m_data, b.getMatching()[e].m_data);
	}

	@Test
	public void gpFileKeepsTheParameterization() throws Exception {
		PgParamGeom geom = fieldTorus();
		geom.setName("torus");
		PiVector bridges = new PiVector();
		// The empty bridges vector handed to this call is the one stored and compared after
		// loading, so whatever the call leaves in it must survive the file.
		PgPathOnCovering[] paths = PnTopologyOnCovering.computePathsOnCovering(geom, geom.getCovering(), null, bridges, 4);
		geom.setCutPaths(paths);
		geom.setBridges(bridges);
		geom.setGaps(new PdVector(new double[] {0, 2.5, 6.25, 2.5}));
		PgGraphOnElementSet tree = new PgGraphOnElementSet(geom, 1);
		PnGraphOnElementSet.makeShortestPathTree(tree);
		geom.setElementTree(tree);
		// The texture uses all-zero turns, so it differs from the turned texture behind the frame
		// field, and both are checked separately.
		geom.setParamTexture(PgTextureMapOnCoveringTest.angleTexture(geom, new int[geom.getNumElements()]));
		// Branch points 3 and 7 with types 1 and 3; the assertions after loading expect exactly
		// these arrays.
		geom.getCovering().setBranchPoints(new PiVector(3, 7), new PiVector(1, 3));

		PjImportParamModel model = new PjImportParamModel();
		model.setGeometry(geom);
		String file = new File(m_dir.getRoot(), "torus.gp").getPath();
		// `saveFile` and `load` report success with true; a false result fails the test before any
		// field is compared.
		assertTrue(model.saveFile(file));
		PjImportParamModel loaded = new PjImportParamModel();
		assertTrue(loaded.load(file));
		PgParamGeom g = (PgParamGeom)loaded.getGeometry();

		assertEquals("torus", g.getName());
		assertSameVectors(geom.getVertices(), g.getVertices(), 0);
		for (int e=0; e<geom.getNumElements(); e++) {
			assertArrayEquals(geom.getElement(e).m_data, g.getElement(e).m_data);
			assertSameVectors(geom.getParamTexture()[e], g.getParamTexture()[e], 0);
			// The loaded tree is compared with the tree built above, neighbour list by neighbour
			// list, for each element.
			assertArrayEquals(tree.getNeighbours(e).m_data, g.getElementTree().getNeighbours(e).m_data);
		}
		assertSameMatching(geom.getCovering(), g.getCovering());
		assertArrayEquals(new int[] {3, 7}, g.getCovering().getBranchPoints().m_data);
		assertArrayEquals(new int[] {1, 3}, g.getCovering().getBranchTypes().m_data);
		assertSameVectors(geom.getFrameField().getField(0).getVectors(), g.getFrameField().getField(0).getVectors(), 0);
		assertArrayEquals(geom.getGaps().m_data, g.getGaps().m_data, 0);
		assertArrayEquals(bridges.m_data, g.getBridges().m_data);
		assertEquals(paths.length, g.getCutPaths().length);
		for (int p=0; p<paths.length; p++) {
			assertArrayEquals(paths[p].getVertexIndices().m_data, g.getCutPaths()[p].getVertexIndices().m_data);
			// Each loaded cut path must point to the very covering object of the loaded geometry,
			// not to an equal copy.
			assertSame(g.getCovering(), g.getCutPaths()[p].getCovering());
			for (int i=0; i<paths[p].getElementLayers().length; i++)
				assertArrayEquals(paths[p].getElementLayers()[i].m_data, g.getCutPaths()[p].getElementLayers()[i].m_data);
		}
	}

	@Test
	public void gpFileKeepsMissingTexturesAndCutPaths() throws Exception {
		PgParamGeom geom = new PgParamGeom();
		geom.computePlane(3, 3, 0, 0, 1, 1);
		PgElementSet.triangulate(geom);
		// Only element 1 gets a texture: three 2-dimensional vectors, the last set to (1, 2). The
		// other entries stay null and must be read back as null.
		PdVector[][] tex = new PdVector[geom.getNumElements()][];
		tex[1] = PdVector.realloc(null, 3, 2);
		tex[1][2].set(1, 2);
		geom.setParamTexture(tex);
		// An array with a single null path checks that the file keeps both the count of 1 and the
		// null entry.
		geom.setCutPaths(new PgPathOnCovering[1]);
		PjImportParamModel model = new PjImportParamModel();
		model.setGeometry(geom);
		String file = new File(m_dir.getRoot(), "plane.gp").getPath();
		assertTrue(model.saveFile(file));
		PjImportParamModel loaded = new PjImportParamModel();
		assertTrue(loaded.load(file));
		PgParamGeom g = (PgParamGeom)loaded.getGeometry();
		assertNull(g.getParamTexture()[0]);
		assertSameVectors(tex[1], g.getParamTexture()[1], 0);
		assertEquals(1, g.getCutPaths().length);
		assertNull(g.getCutPaths()[0]);
	}

	@Test
	public void frameFieldFileKeepsFieldAndCovering() throws Exception {
		PgParamGeom geom = fieldTorus();
		String file = new File(m_dir.getRoot(), "torus.ff").getPath();
		assertTrue(new PgFFLoader().saveFrameField(geom, file));
		PgParamGeom g = PgTextureMapOnCoveringTest.torus();
		assertTrue(new PgFFLoader().read(file, g));
		assertSameMatching(geom.getCovering(), g.getCovering());
		// The frame vectors are compared within 1e-9, unlike the exact comparisons of the .gp
		// file.
		assertSame("the frame field lives on the covering read", g.getCovering(), g.getFrameField().getCovering());
		for (int k=0; k<2; k++)
			assertSameVectors(geom.getFrameField().getField(k).getVectors(), g.getFrameField().getField(k).getVectors(), 1e-9);
	}

	@Test
	public void ndfFileGivesQuarterCoveringAndFrames() throws Exception {
		PgParamGeom geom = fieldTorus();
		PgFrameField field = geom.getFrameField();
		int noe = geom.getNumElements();
		// jumps in the order the reader visits the edges, negated; angles from edge 0-2 of each element
		StringBuilder jumps = new StringBuilder("Pjumps=[");
		// An element is marked only after its edges are written, and an edge is written only while
		// the neighbour across it is unmarked. So each shared edge is written once, from its
		// lower-numbered element, with local edges taken in the order 2, 0, 1.
		boolean[] checked = new boolean[noe];
		for (int e=0; e<noe; e++) {
			for (int j=0; j<3; j++)
				if (!checked[geom.getNeighbour(e).m_data[(j+2)%3]])
					jumps.append(-geom.getCovering().getMatching(e, (j+2)%3)).append(';');
			checked[e] = true;
		}
		// Each angle runs from the edge vertex 0 to vertex 2 to the first frame vector, oriented
		// by the element normal.
		StringBuilder thetas = new StringBuilder("Thetas=[");
		for (int e=0; e<noe; e++) {
			int[] t = geom.getElement(e).m_data;
			PdVector diff = PdVector.subNew(geom.getVertex(t[2]), geom.getVertex(t[0]));
			thetas.append(PdVector.angleWithOrientation(diff, field.getField(0).getVector(e), geom.getElementNormal(e))).append(';');
		}
		File file = m_dir.newFile("torus.ndf");
		try (FileWriter w = new FileWriter(file)) {
			// The singular types 1 and -1 written here are expected back as 1 and 3 below, so -1
			// is read as 3 quarter turns.
			w.write("Faces " + noe + "\nVertices " + geom.getNumVertices() + "\nSingularities 2\n[Pjumps]\n" + jumps + "]\n[Theta]\n"
				+ thetas + "]\n[Singularities]\nIndices=[5;9;]\nSingularTypes=[1;-1;]\n");
		}
		PgParamGeom g = PgTextureMapOnCoveringTest.torus();
		PmFrameFieldLoader loader = new PmFrameFieldLoader();
		loader.setEnabled(true);
		loader.setGeometry(g);
		loader.setFileName(file.getPath());
		assertTrue(loader.start());
		assertNotNull(g.getCovering());
		assertSameMatching(geom.getCovering(), g.getCovering());
		assertArrayEquals(new int[] {5, 9}, g.getCovering().getBranchPoints().m_data);
		assertArrayEquals(new int[] {1, 3}, g.getCovering().getBranchTypes().m_data);
		assertSame(g.getCovering(), g.getFrameField().getCovering());
		// The file holds only an angle per element. So the expected frame is the unit first vector
		// and its normal cross product, whatever the lengths of the original frame were.
		for (int e=0; e<noe; e++) {
			PdVector f0 = PdVector.copyNew(field.getField(0).getVector(e));
			f0.normalize();
			assertArrayEquals(f0.m_data, g.getFrameField().getField(0).getVector(e).m_data, 1e-9);
			PdVector f1 = PdVector.crossNew(g.getElementNormal(e), f0);
			assertArrayEquals(f1.m_data, g.getFrameField().getField(1).getVector(e).m_data, 1e-9);
		}
		// a missing file is refused, though the field read before is still there
		loader.setFileName(new File(m_dir.getRoot(), "missing.ndf").getPath());
		assertFalse(loader.start());
	}

	@Test
	public void ndfFileOfAnOpenMeshGivesItsCovering() throws Exception {
		PgParamGeom g = new PgParamGeom();
		g.computePlane(3, 3, 0, 0, 1, 1);
		PgElementSet.triangulate(g);
		g.makeElementNormals();
		int noe = g.getNumElements();
		File file = m_dir.newFile("plane.ndf");
		try (FileWriter w = new FileWriter(file)) {
			// One jump of 1 per edge of the plane, boundary edges included, and an angle of 0 per
			// element.
			w.write("Faces " + noe + "\nVertices 9\nSingularities 0\n[Pjumps]\nPjumps=[" + "1;".repeat(g.getNumEdges()) + "]\n[Theta]\nThetas=["
				+ "0;".repeat(noe) + "]\n[Singularities]\nIndices=[]\nSingularTypes=[]\n");
		}
		assertTrue(new PgNdfLoader().read(file.getPath(), g));
		PgCovering cov = g.getCovering();
		for (int e=0; e<noe; e++)
			for (int k=0; k<3; k++) {
				int f = g.getNeighbour(e).m_data[k];
				// A boundary edge (no neighbour, f < 0) must get matching -1. An interior edge
				// must get the negative of the matching stored from the neighbour's side, found at
				// the neighbour's local index of the same edge.
				assertEquals(f < 0 ? -1 : -cov.getMatching(f, g.getOppVertexLocInd(e, k)), cov.getMatching(e, k));
			}
	}

	@Test
	public void panelLoadsTheTypedFileAndTellsTheProject() throws Exception {
		String file = new File(m_dir.getRoot(), "square.gp").getPath();
		PgParamGeom geom = new PgParamGeom();
		// The plane is saved without triangulation, so it has the 4 elements asserted after
		// loading.
		geom.computePlane(3, 3, 0, 0, 1, 1);
		PjImportParamModel model = new PjImportParamModel();
		model.setGeometry(geom);
		assertTrue(model.saveFile(file));
		PjImportParamModel loaded = new PjImportParamModel();
		// A one-element array lets the lambda store the event, since a captured local variable
		// must stay effectively final.
		final java.awt.event.ActionEvent[] heard = new java.awt.event.ActionEvent[1];
		loaded.addActionListener(e -> heard[0] = e);
		PjImportParamModel_IP panel = (PjImportParamModel_IP)loaded.getInfoPanel();
		// The test relies on the panel's first component being the file name field; any other
		// component makes the cast fail.
		java.awt.TextField name = (java.awt.TextField)panel.getComponent(0);
		name.setText(file);
		panel.actionPerformed(new java.awt.event.ActionEvent(name, java.awt.event.ActionEvent.ACTION_PERFORMED, file));
		assertSame(loaded, heard[0].getSource());
		assertEquals(4, ((PgParamGeom)loaded.getGeometry()).getNumElements());
		assertEquals(file, name.getText());
	}
}
