/*
 * Drives PjRetargeting through its info panel and the constraint module's panel on the 11 x 11
 * bumpy grid. Vertices are tagged, added to the fixed set by button and one is dragged. retarget()
 * must then keep fixed vertices in place while neighbours follow. bumpyGrid, press and find are
 * package-level, so PjBrushesTest reuses the same grid and button lookup. Other tests import a new
 * mesh, whose fixed set starts empty, and check that a rejected field value is reported.
 */
package valdeTro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import valdeTro.retargeting.RmConstraints_IP;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.geom.PgElementSet;
import jv.object.PsObject;
import jv.vecmath.PdVector;
import jv.viewer.PvDisplay;

import org.junit.Before;
import org.junit.Test;

/**
 * The retargeting job through the project's panels, on a bumpy grid of 11 x 11 vertices over
 * [-1,1]^2: vertex 11*i + j lies at (-1 + i/5, -1 + j/5, bump).
 */
public class PjRetargetingTest {
	private PjRetargeting m_project;
	private RmConstraints_IP m_moduleIP;

	/** The grid of the tests: z = 0.2 sin(pi x) sin(pi y). */
	static PgElementSet bumpyGrid() {
		PgElementSet grid = new PgElementSet(3);
		grid.computePlane(11, 11, -1, -1, 1, 1);
		for (int v=0; v<grid.getNumVertices(); ++v) {
			double[] p = grid.getVertex(v).m_data;
			// The bump vanishes on the border and along x = 0 and y = 0, and reaches 0.2 at (0.5,
			// 0.5).
			p[2] = 0.2*Math.sin(Math.PI*p[0])*Math.sin(Math.PI*p[1]);
		}
		return grid;
	}

	static void press(ActionListener l, Object button) {
		l.actionPerformed(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, ""));
	}

	/** The button of the label, or the text field after the label, in the panel. */
	static Component find(Container panel, String label) {
		Component[] c = panel.getComponents();
		for (int i=0; i<c.length; ++i) {
			// A Label counts only when a TextField directly follows it in the same container, and
			// then the field is returned. Children are searched depth first, so the first match in
			// layout order wins.
			if (c[i] instanceof Button && ((Button)c[i]).getLabel().equals(label)
				|| c[i] instanceof Label && ((Label)c[i]).getText().equals(label) && i+1 < c.length && c[i+1] instanceof TextField)
				return c[i] instanceof Button ? c[i] : c[i+1];
			Component found = c[i] instanceof Container ? find((Container)c[i], label) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	@Before
	public void setUp() {
		m_project = new PjRetargeting();
		m_project.setDisplay(new PvDisplay());
		m_project.getInfoPanel();
		m_project.setGeometry(bumpyGrid());
		m_moduleIP = (RmConstraints_IP)m_project.getModule().getInfoPanel();
	}

	@Test
	public void fixedVerticesStayWhereTheyWereDraggedAndTheRestFollows() {
		PgElementSet out = m_project.getOutputGeometry();
		// The four corners and the centre vertex 60.
		int[] fixed = {0, 10, 110, 120, 60};
		for (int v : fixed)
			out.setTagVertex(v, PsObject.IS_SELECTED);
		press(m_moduleIP, find(m_moduleIP, "Add marked to fixed"));
		// Adding to the fixed set clears the selection tags.
		assertTrue(out.getMarkedVertices(PsObject.IS_SELECTED).getSize() == 0);
		PdVector target = new PdVector(0.3, 0.2, 0.0);
		// Vertex 60 is moved to (0.3, 0.2, 0), and retarget solves with the corners at their input
		// positions and 60 at the target.
		m_project.dragVertex(out, 60, target);
		PdVector neighbourBefore = (PdVector)out.getVertex(61).clone();
		m_project.retarget();
		for (int v : fixed)
			assertEquals(0, out.getVertex(v).dist(v == 60 ? target : m_project.getInputGeometry().getVertex(v)), 1e-9);
		// the neighbour of the dragged vertex moves along with it, toward +x
		assertTrue(out.getVertex(61).m_data[0] - neighbourBefore.m_data[0] > 0.1);
		// the revert restores the input
		press((ActionListener)m_project.getInfoPanel(), find(m_project.getInfoPanel(), "Revert to input"));
		// Revert to input makes every output vertex equal its input position exactly.
		for (int v=0; v<out.getNumVertices(); ++v)
			assertEquals(0, out.getVertex(v).dist(m_project.getInputGeometry().getVertex(v)), 0);
	}

	@Test
	public void aMeshLoadedAfterAnotherStartsWithNoFixedVertices() {
		PgElementSet out = m_project.getOutputGeometry();
		out.setTagVertex(0, PsObject.IS_SELECTED);
		out.setTagVertex(120, PsObject.IS_SELECTED);
		press(m_moduleIP, find(m_moduleIP, "Add marked to fixed"));
		PgElementSet small = new PgElementSet(3);
		small.computePlane(4, 4, -1, -1, 1, 1);
		m_project.m_import.setGeometry(small);
		// The 4 x 4 plane is imported as if OK were pressed in the import dialog, replacing the
		// grid.
		m_project.m_import.fireAction(ActionEvent.ACTION_PERFORMED, "OK");
		out = m_project.getOutputGeometry();
		assertEquals(16, out.getNumVertices());
		// Mark fixed selects the fixed vertices; since none get selected, the old mesh's fixed set
		// is gone.
		press(m_moduleIP, find(m_moduleIP, "Mark fixed"));
		assertEquals(0, out.getMarkedVertices(PsObject.IS_SELECTED).getSize());
		out.setTagVertex(0, PsObject.IS_SELECTED);
		out.setTagVertex(15, PsObject.IS_SELECTED);
		press(m_moduleIP, find(m_moduleIP, "Add marked to fixed"));
		// On the 4 x 4 plane, vertex 15 is the corner (1, 1), so the target moves it 0.5 toward
		// +x.
		PdVector target = new PdVector(1.5, 1.0, 0.0);
		m_project.dragVertex(out, 15, target);
		m_project.retarget();
		assertEquals(0, out.getVertex(0).dist(m_project.getInputGeometry().getVertex(0)), 1e-9);
		assertEquals(0, out.getVertex(15).dist(target), 1e-9);
		// the vertex next to the dragged one follows it toward +x
		assertTrue(out.getVertex(14).m_data[0] - m_project.getInputGeometry().getVertex(14).m_data[0] > 0.1);
	}

	@Test
	public void aRejectedValueIsReportedAndChangesNothing() {
		TextField lowerBound = (TextField)find(m_moduleIP, "Lower bound");
		lowerBound.setText("0.9");
		// Entering the text is modelled by firing the field's action at the module panel; 0.9 is
		// refused, the bound stays 0.2, and the field is rewritten to show it.
		press(m_moduleIP, lowerBound);
		assertEquals(0.2, m_project.getModule().getDistLowerBound(), 0);
		assertEquals("0.2", lowerBound.getText());
	}
}
