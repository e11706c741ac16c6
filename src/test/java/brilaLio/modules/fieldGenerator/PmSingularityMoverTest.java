/*
 * Drives the quad-cover workshop on a pretzel mesh to move singularities of the smoothed field.
 * `smoothPretzel` copies the loaded model into the shared geometry, enables only modules 0, 2 and
 * 18, and runs 0 then 2. After that the smoother's indices and the covering's branch points are
 * available. The tests move a singularity with a simulated pick and drag, move one along a vertex
 * path with `applyChange`, and compare index sum and viewer colours. JUnit builds a new instance
 * per test, so each test gets its own display, workshop and geometry.
 */
package brilaLio.modules.fieldGenerator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import brilaLio.apps.PwQuadCover;
import brilaLio.geom.PgParamGeom;

import java.awt.Color;
import java.awt.event.ActionEvent;

import jv.geom.PgElementSet;
import jv.loader.PgLoader;
import jv.project.PvPickEvent;
import jv.vecmath.PdBary;
import jv.vecmath.PiVector;
import jv.viewer.PvDisplay;

import jvx.geom.PgVertexStar;

import org.junit.Test;

/** Moving singularities of the smoothed field of the pretzel, by hand and by changing matchings. */
public class PmSingularityMoverTest {
	private final PvDisplay m_display = new PvDisplay();
	private final PwQuadCover m_ws = new PwQuadCover();
	/**
	 * The geometry is filled by `copy` rather than replaced, so the workshop and the picks refer
	 * to this one object.
	 */
	private final PgParamGeom m_geom = new PgParamGeom();

	/** The pretzel with the sparse field and the smoothed frame field with its covering. */
	private void smoothPretzel() {
		m_geom.copy((PgElementSet)new PgLoader().loadGeometry(null, "models/byu/Brezel_480.byu")[0]);
		m_geom.loadCache();
		m_ws.setDisplay(m_display);
		m_ws.setGeometry(m_geom);
		// Every other used module is switched off, so only the three modules named run.
		for (int id : m_ws.getUsedModulesID())
			m_ws.getUsedModuleGlobalID(id).setEnabled(id == 0 || id == 2 || id == 18);
		m_ws.startModule(m_ws.getUsedModuleGlobalID(0));
		m_ws.startModule(m_ws.getUsedModuleGlobalID(2));
	}

	/** A neighbour of the vertex that is no singularity, other than the vertex not. */
	private int regularNeighbour(int v, int not) {
		for (int w : PgVertexStar.makeVertexNeighbours(m_geom)[v].m_data)
			if (m_ws.getSmoother().getIndex(w) == 0 && w != not)
				return w;
		throw new IllegalStateException();
	}

	/** A singularity of index 1 or -1 (in quarter turns). */
	private int quarterSingularity() {
		// Branch points are scanned in stored order, and the first with index +1 or -1 is
		// returned; if there is none, it throws `IllegalStateException`.
		for (int v : m_geom.getCovering().getBranchPoints().m_data)
			if (Math.abs(m_ws.getSmoother().getIndex(v)) == 1)
				return v;
		throw new IllegalStateException();
	}

	/** A pick on the element corner at the vertex. */
	private PvPickEvent pickAt(int v) {
		// The barycentric coordinate is 1 at the vertex's corner of one element containing it and
		// 0 elsewhere, so the pick lands exactly on the vertex.
		int e = PgVertexStar.getElementPerVertex(m_geom).m_data[v];
		PdBary b = new PdBary(3);
		b.setElementInd(e);
		b.m_data[m_geom.getElement(e).getIndexOf(v)] = 1;
		return new PvPickEvent(m_display, m_geom.getVertex(v), m_geom, b, null);
	}

	@Test
	public void dragMovesASingularityAndContinueEndsTheMover() throws Exception {
		smoothPretzel();
		PmSingularityMover mover = (PmSingularityMover)m_ws.getUsedModuleGlobalID(18);
		m_ws.startUsedModulesFromCurrent(mover);
		// The mover becomes a pick listener only after starting, so the test polls for at most 200
		// × 50 ms = 10 s.
		for (int i=0; i<200 && !m_display.hasPickListener(mover); i++)
			Thread.sleep(50);
		// The index is read before the move, since the drag takes it from v to w.
		int v = quarterSingularity(), index = m_ws.getSmoother().getIndex(v), w = regularNeighbour(v, v);
		mover.pickInitial(pickAt(v));
		mover.dragInitial(pickAt(w));
		assertTrue(m_geom.getCovering().getBranchPoints().getIndexOf(v) < 0);
		assertEquals("the singularity is at the vertex dragged to", index, m_ws.getSmoother().getIndex(w));
		PmSingularityMover_IP ip = (PmSingularityMover_IP)mover.getInfoPanel();
		// Continue is pressed up to 100 times, 100 ms apart, until the workshop stops running.
		for (int i=0; i<100 && m_ws.isRunning(); i++) {
			ip.actionPerformed(new ActionEvent(ip.m_continueButton, ActionEvent.ACTION_PERFORMED, "Continue"));
			Thread.sleep(100);
		}
		assertFalse("Continue ended the run", m_ws.isRunning());
		assertFalse(m_display.hasPickListener(mover));
	}

	@Test
	public void changeAlongAPathMovesTheIndexFromItsStartToItsEnd() {
		smoothPretzel();
		PmVectorAngleSmoother sm = m_ws.getSmoother();
		int v = quarterSingularity(), index = sm.getIndex(v);
		int a = regularNeighbour(v, v), b = regularNeighbour(a, v);
		// The path runs v → a → b over regular vertices. Adding -index removes the index at v and
		// places it at b; for an index of 1, v goes from 1 to 0, b from 0 to 1, and a stays 0.
		sm.applyChange(new PiVector(v, a, b), -index);
		assertEquals(0, sm.getIndex(v));
		assertEquals("on the way the index stays", 0, sm.getIndex(a));
		assertEquals(index, sm.getIndex(b));
	}

	@Test
	public void indicesAddUpToTheEulerCharacteristicAndNegativeHalvesAreBlue() {
		smoothPretzel();
		PmSingularityViewer viewer = (PmSingularityViewer)m_ws.getUsedModuleGlobalID(17);
		viewer.setEnabled(true);
		m_ws.startModule(viewer);
		PiVector bp = m_geom.getCovering().getBranchPoints();
		int sum = 0, negativeHalves = 0;
		// The i-th viewer vertex is taken to be the i-th branch point, coloured blue for a
		// negative index and red otherwise.
		for (int i=0; i<bp.getSize(); i++) {
			int index = m_ws.getSmoother().getIndex(bp.m_data[i]);
			sum += index;
			negativeHalves += index == -2 ? 1 : 0;
			assertEquals(index < 0 ? Color.blue : Color.red, viewer.getSingularities().getVertexColor(i));
		}
		// Indices count quarter turns, so they sum to 4χ; a χ of -2, for example, needs a sum of
		// -8, and an index of -2 is a half singularity.
		assertEquals("quarter indices add up to 4 chi", 4*m_geom.getEulerCharacteristic(), sum);
		assertTrue("the pretzel has singularities of index -1/2", negativeHalves > 0);
	}
}
