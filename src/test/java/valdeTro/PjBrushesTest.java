/*
 * Drives PjBrushes through its info panel on the bumpy grid. Tests tag vertices to mark or fix
 * them, press buttons by label through PjRetargetingTest's helpers, and check the output geometry,
 * texture, local frames and fixed flags. markCentre turns the tagged centre vertices into marked
 * elements through markVertices(null). vertices() clones each output position so later steps can
 * be compared with a snapshot.
 */
package valdeTro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Choice;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.io.File;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.object.PsObject;
import jv.vecmath.PdVector;
import jv.viewer.PvDisplay;

import valdeTro.retargeting.PuRetargeting;

import org.junit.Before;
import org.junit.Test;

/**
 * The brush jobs through the project's panel on the bumpy grid of PjRetargetingTest, vertex
 * 11*i + j at (-1 + i/5, -1 + j/5); the marked region is the square of vertices i, j in 4..6
 * around the centre.
 */
public class PjBrushesTest {
	private PjBrushes m_project;
	private PjBrushes_IP m_ip;

	@Before
	public void setUp() {
		m_project = new PjBrushes();
		m_project.setDisplay(new PvDisplay());
		// Button presses below go to this panel as their action listener.
		m_ip = (PjBrushes_IP)m_project.getInfoPanel();
		m_project.setGeometry(PjRetargetingTest.bumpyGrid());
	}

	private void markCentre() {
		PgElementSet out = m_project.m_outputGeometry;
		for (int i=4; i<=6; ++i)
			for (int j=4; j<=6; ++j)
				out.setTagVertex(11*i+j, PsObject.IS_SELECTED);
		// Vertices i, j in 4..6 are tagged first; markVertices(null) then builds the marked
		// region, which the first test expects to be 8 elements.
		m_project.markVertices(null);
	}

	private PdVector[] vertices() {
		PdVector[] v = new PdVector[m_project.m_outputGeometry.getNumVertices()];
		for (int i=0; i<v.length; ++i)
			v[i] = (PdVector)m_project.m_outputGeometry.getVertex(i).clone();
		return v;
	}

	private void press(String label) {
		PjRetargetingTest.press(m_ip, PjRetargetingTest.find(m_ip, label));
	}

	@Test
	public void eachBrushChangesTheOutputOnlyNearTheMarkedRegion() {
		PdVector[] before = vertices();
		// With the boundary fixed, vertices far from the centre should move less than 0.02.
		m_project.setFixBoundary(true);
		Choice chooser = m_ip.m_cBrushChooser;
		assertEquals(4, chooser.getItemCount());
		for (int b=0; b<chooser.getItemCount(); ++b) {
			chooser.select(b);
			// Selecting a Choice in code fires no item event, so the panel's itemStateChanged is
			// called by hand to switch the brush.
			m_ip.itemStateChanged(new ItemEvent(chooser, ItemEvent.ITEM_STATE_CHANGED, chooser.getItem(b), ItemEvent.SELECTED));
			markCentre();
			assertEquals(8, m_project.markedElements().length);
			press("Apply brush to marked elements.");
			press("Retarget");
			PdVector[] after = vertices();
			double near = 0;
			for (int v=0; v<after.length; ++v) {
				double d = after[v].dist(before[v]);
				PdVector p = before[v];
				// Far means outside |x|, |y| <= 0.75; the marked square spans only |x|, |y| <=
				// 0.2.
				if (Math.max(Math.abs(p.m_data[0]), Math.abs(p.m_data[1])) > 0.75)
					assertEquals(chooser.getItem(b) + " moved far vertex " + v, 0, d, 0.02);
				else
					near = Math.max(near, d);
			}
			// Each brush must move some vertex near the centre by more than 0.005.
			assertTrue(chooser.getItem(b) + " moved nothing", near > 0.005);
			press("Revert to domain");
			// Vertex 60 is the centre, i = j = 5, and Revert to domain must put it back exactly
			// before the next brush.
			assertEquals(0, vertices()[60].dist(before[60]), 1e-12);
		}
	}

	@Test
	public void retargetingRenewsTheFramesOfTheOutput() {
		markCentre();
		press("Apply brush to marked elements.");
		press("Retarget");
		PgElementSet out = m_project.m_outputGeometry;
		// Frames recomputed from the retargeted output, with fresh element normals, must match all
		// three of m_frames to 1e-12.
		out.makeElementNormals();
		PgVectorField[] fresh = PuRetargeting.computeLocalFrames(out);
		for (int k=0; k<3; ++k)
			for (int e=0; e<out.getNumElements(); ++e)
				assertEquals(0, fresh[k].getVector(e).dist(m_project.m_frames[k].getVector(e)), 1e-12);
	}

	/** Each retarget factorizes anew; the factorization of the one before is dropped. */
	@Test
	public void retargetingAgainKeepsOneFactorization() throws Exception {
		// s_factors is a static map in the solver, read by reflection. Growth of at most one over
		// three retargets means only one factorization stays held.
		java.lang.reflect.Field held = dev.numeric.PnTaucsSolver.class.getDeclaredField("s_factors");
		held.setAccessible(true);
		int before = ((java.util.Map<?, ?>)held.get(null)).size();
		for (int i=0; i<3; ++i)
			press("Retarget");
		assertTrue(((java.util.Map<?, ?>)held.get(null)).size() - before <= 1);
	}

	@Test
	public void fixedVerticesStayAndBrushingNothingIsReported() {
		PgElementSet out = m_project.m_outputGeometry;
		// Vertices 0 and 120 are opposite corners of the grid.
		out.setTagVertex(0, PsObject.IS_SELECTED);
		out.setTagVertex(120, PsObject.IS_SELECTED);
		press("Add selected to fixed");
		assertTrue(m_project.m_fixed[0] && m_project.m_fixed[120] && !m_project.m_fixed[1]);
		PdVector[] gradientsBefore = m_project.m_coordinateGradients[0].getVectors();
		press("Apply brush to marked elements.");
		// With nothing marked, the brush leaves the gradients as they were.
		assertArrayEquals(gradientsBefore, m_project.m_coordinateGradients[0].getVectors());
		markCentre();
		press("Apply brush to marked elements.");
		press("Retarget");
		assertEquals(0, out.getVertex(0).dist(m_project.m_domain.getVertex(0)), 1e-9);
		assertEquals(0, out.getVertex(120).dist(m_project.m_domain.getVertex(120)), 1e-9);
		// The fixed corners stay within 1e-9 of the domain, while the centre moves by more than
		// 0.01.
		assertTrue(out.getVertex(60).dist(m_project.m_domain.getVertex(60)) > 0.01);
		out.setTagVertex(0, PsObject.IS_SELECTED);
		press("Remove selected from fixed");
		assertTrue(!m_project.m_fixed[0] && m_project.m_fixed[120]);
		// the output becomes the domain; the fixed vertices stay fixed
		press("Update domain");
		assertEquals(0, m_project.m_domain.getVertex(60).dist(out.getVertex(60)), 0);
		// Update domain replaces the output geometry object, but the fixed flag of vertex 120
		// survives.
		assertTrue(m_project.m_outputGeometry != out && m_project.m_fixed[120]);
	}

	@Test
	public void theTextureFollowsTheBrushWhereTextureVerticesAreFixed() {
		PgElementSet out = m_project.m_outputGeometry;
		out.setTagVertex(0, PsObject.IS_SELECTED);
		out.setTagVertex(120, PsObject.IS_SELECTED);
		// With the texture constraint on, Add selected to fixed sets m_fixedTexture instead of
		// m_fixed.
		m_ip.m_cConstrainTexture.setState(true);
		press("Add selected to fixed");
		assertTrue(m_project.m_fixedTexture[0] && !m_project.m_fixed[0]);
		PdVector centre = (PdVector)m_project.m_texture[61].clone();
		markCentre();
		press("Apply brush to marked elements.");
		press("Retarget");
		assertEquals(0, m_project.m_texture[0].length(), 1e-9);
		assertTrue(m_project.m_texture[61].dist(centre) > 0.01);
		// The project's texture value for vertex 61 must be what the output's element textures
		// hold for it.
		assertEquals(m_project.m_texture[61].m_data[1], textureOf(out, 61), 0);
	}

	private static double textureOf(PgElementSet g, int v) {
		// Returns the second texture coordinate of v in the first element holding it, or -1 if no
		// element does.
		for (int e=0; e<g.getNumElements(); ++e) {
			int k = g.getElement(e).getIndexOf(v);
			if (k >= 0)
				return g.getElementTextures()[e][k].m_data[1];
		}
		return -1;
	}

	@Test
	public void theScreenshotIsAPng() throws Exception {
		m_project.getDisplay().getCanvas().setSize(200, 150);
		// Only a free name is wanted, so the file is deleted; the screenshot is then expected at
		// that name plus .png.
		File file = File.createTempFile("brushes", "");
		file.delete();
		m_project.saveScreenshot(file.getPath());
		File png = new File(file.getPath() + ".png");
		// The PNG width must match the 200-pixel canvas set above.
		assertEquals(200, javax.imageio.ImageIO.read(png).getWidth());
		png.delete();
	}
}
