package brilaLio.modules.fieldGenerator;

import devGraph.PnGraphOnElementSet;

import brilaLio.geom.PgParamGeom;
import brilaLio.modules.PnModule;

import jv.geom.PgVectorField;
import jv.object.PsDebug;
import jv.project.PgGeometryIf;
import jv.project.PvDisplayIf;
import jv.project.PvPickEvent;
import jv.project.PvPickListenerIf;
import jv.vecmath.PdBary;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Move branchpoint to another position.
 */
public class PmSingularityMover extends PnModule implements PvPickListenerIf
{
	private static final long serialVersionUID = -573247245347272514L;
	// Index in branch point list.
	private int m_bpInd;
	protected final Object m_continueWaiter;
	protected PmRelaxEnergyCurl m_energy;

	/**
	 * Constructor
	 */
	public PmSingularityMover()
	{
		setName("Singularity Mover");
		setStatusMessage("Move Singularities");
		m_continueWaiter = new Object();
		m_energy = new PmRelaxEnergyCurl();
		if (getClass() == PmSingularityMover.class)
			init();
	}

	/**
	 * Individual initialization.
	 */
	public void init()
	{
		super.init();
		// Disabled by default and must be enabled explicitly to run.
		setEnabled(false);
	}

	/**
	 * Set the geometry m_geom for this module and register as its update listener.
	 * @param geom the Geometry, which must be of type PgParamGeom.
	 * @return false if geometry is incompatible.
	 */
	public boolean setGeometry(PgParamGeom geom)
	{
		if (m_geom != null)
			m_geom.removeUpdateListener(this);
		if (!super.setGeometry(geom))
		{
			if (m_geom != null)
				m_geom.addUpdateListener(this);
			return false;
		}
		super.setGeometry(geom);
		if (m_geom != null)
			m_geom.addUpdateListener(this);
		// A stored branch point index refers to the old list, so any selection is dropped.
		m_bpInd = -1;
		return true;
	}

	/**
	 * Get the display for this module.
	 *
	 * @return display
	 */
	public PvDisplayIf getDisplay()
	{
		return m_display;
	}

	/**
	 * Set the display for this module.
	 *
	 * @param display the display
	 */
	public void setDisplay(PvDisplayIf display)
	{
		if (m_display != null)
			m_display.removePickListener(this);
		super.setDisplay(display);
		// The pick listener is re-added in start() on the new display.
		m_bpInd = -1;
	}

	/**
	 * Start module to move singularities interactively, waiting until continue is
	 * pressed. Returns true when successfully executed.
	 *
	 * @return true, if completed with success.
	 */
	public boolean start()
	{
		// Returns false without waiting when the covering has no branch points.
		if (super.start() && m_geom.getCovering().getBranchPoints().getSize() != 0)
		{
			if (m_geom.getFixMatching())
				m_geom.setFixMatching(false);
			if (!m_display.hasPickListener(this))
				m_display.addPickListener(this);

			m_geom.showGradientField(true);
			m_geom.showField(true);

			PgVectorField[] field = new PgVectorField[2];
			field[0] = m_geom.getFrameField().getField(0);
			field[1] = m_geom.getFrameField().getField(1);

			m_geom.setGradientField(field);
			m_geom.update(m_geom);

			m_energy.setParameterizer(getParameterizer());

			// Make textures
			PdVector[][] texture = new PdVector[m_geom.getNumElements()][];
			int noe = m_geom.getNumElements();
			for (int e = 0; e < noe; e++)
			{
				texture[e] = PdVector.realloc(null, m_geom.getDimOfElement(e), 2);
			}
			m_geom.setTmpTexture(texture);
			
			m_geom.assureElementTextures();
			m_energy.show(m_energy.eval());

			// wait for message to continue
			try
			{
				synchronized (m_continueWaiter)
				{
					// Blocks the calling thread until the panel's Continue button notifies
					// m_continueWaiter. There is no loop, so any notify ends the wait.
					m_continueWaiter.wait();
				}
			}
			catch (Exception e)
			{
				System.err.println("Exception in start() in PmSparseFieldEditor");
			}

			removePickListener();

			// clean up
			m_geom.showGradientField(false);
			m_geom.showField(false);
			m_geom.update(m_geom);
			update(this);
			
			m_geom.setTmpTexture(null);

			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Set end point as new position for current singularity.
	 *
	 * @param bpInd Index in branch point list.
	 * @param destV Destination vertex index.
	 */
	private void moveSingularity(int bpInd, int destV)
	{
		m_geom.assureElementTextures();
		// Starting vertex index
		int v = m_geom.getCovering().getBranchPoints().m_data[bpInd];
		// A null path means no route was found, and the move is skipped.
		PiVector path = PnGraphOnElementSet.makeShortestPath(m_geom, v, destV, 0);
		PmVectorAngleSmoother smoother = getParameterizer().getSmoother();

		if (smoother != null && path != null)
		{
			m_geom.clearTagVertex(v, 1);
			m_geom.setTagVertex(destV, 1);

			// The change uses the negated sign of the branch point's index. An index of 0 yields a
			// change of 0.
			smoother.applyChange(path, -(int) Math.signum(smoother.getIndex(v)));
			m_geom.setUpdateBranchpoints(true);
			smoother.start();
			m_geom.setUpdateField(true);

			PgVectorField[] field = new PgVectorField[2];
			field[0] = m_geom.getFrameField().getField(0);
			field[1] = m_geom.getFrameField().getField(1);
			m_geom.setGradientField(field);
			m_energy.show(m_energy.eval());
			m_geom.update(m_geom);
		}
	}

	/**
	 * Check if corresponding field geometry initiated update.
	 *
	 * @param event the initiating object.
	 */
	public boolean update(Object event)
	{
		if (event == null)
			super.update(null);

		if (event == m_geom)
		{
			update(this);
			return true;
		}

		return super.update(event);
	}

	/**
	 * Select a new geometry. Not used by this module.
	 *
	 * @param geom the Geometry.
	 */
	public void selectGeometry(PgGeometryIf geom)
	{
	}

	public void pickDisplay(PvPickEvent pos)
	{
	}
	public void dragDisplay(PvPickEvent pos)
	{
	}


	/**
	 * Pick a Branch point for singularity movement.
	 *
	 * @param pos
	 */
	public void pickInitial(PvPickEvent pos)
	{
		if (pos.getGeometry() != m_geom)
			return;

		if (m_geom == null || m_geom.getFrameField() == null)
		{
			PsDebug.warning("Missing geometry or field set.");
			return;
		}
		PdBary b = pos.getBary();
		int e = b.getElementInd();
		if (e < 0)
			return;

		// Get closest vertex to the pick point.
		int locInd = b.m_data[0] >= b.m_data[1] && b.m_data[0] >= b.m_data[2] ? 0 :
				b.m_data[1] >= b.m_data[2] ? 1 : 2;
		int v = m_geom.getElement(e).m_data[locInd];
		// The previous tag is cleared before the pick is validated, so a miss leaves nothing
		// tagged while m_bpInd keeps its old value.
		if (m_bpInd > -1)
			m_geom.clearTagVertex(m_geom.getCovering().getBranchPoints().m_data[m_bpInd], 1);
		// Exclude not a branch point from starting point.
		int bpInd = m_geom.getCovering().getBranchPoints().getIndexOf(v);
		if (bpInd < 0)
		{
			PsDebug.warning("Pick a branch point.");
			return;
		}
		m_geom.setTagVertex(v, 1);
		m_geom.update(m_geom);
		m_bpInd = bpInd;
		update(this);
	}

	/**
	 * Drag the picked branch point to the vertex closest to the pick point.
	 *
	 * @param pos
	 */
	public void dragInitial(PvPickEvent pos)
	{
		if (pos.getGeometry() != m_geom)
			return;

		if (m_geom == null || m_geom.getFrameField() == null)
		{
			PsDebug.warning("Missing geometry or field set.");
			return;
		}
		PdBary b = pos.getBary();
		int e = b.getElementInd();
		if (e < 0)
			return;

		// Get closest vertex to the pick point.
		int locInd = b.m_data[0] >= b.m_data[1] && b.m_data[0] >= b.m_data[2] ? 0 :
				b.m_data[1] >= b.m_data[2] ? 1 : 2;
		int v = m_geom.getElement(e).m_data[locInd];
		// Without a prior pick, the drag starts at the vertex under the cursor if it is a branch
		// point.
		if (m_bpInd < 0)
			m_bpInd = m_geom.getCovering().getBranchPoints().getIndexOf(v);

		// Exclude not a branch point from starting point.
		if (m_bpInd < 0)
			return;

		moveSingularity(m_bpInd, v);

		// The list is searched again for the destination. The result is -1 if no branch point
		// ended up there.
		m_bpInd = m_geom.getCovering().getBranchPoints().getIndexOf(v);
		m_geom.setUpdateBranchpoints(true);
		if (m_bpInd > -1)
			m_geom.clearTagVertex(m_geom.getCovering().getBranchPoints().m_data[m_bpInd], 1);
		
		m_geom.update(m_geom);
		update(this);
	}


	public void pickVertex(PgGeometryIf geom, int inx, PdVector pos)
	{
	}


	public void dragVertex(PgGeometryIf geom, int inx, PdVector pos)
	{
	}

	public void markVertices(PvPickEvent e)
	{
	}

	public void unmarkVertices(PvPickEvent e)
	{
	}

	/**
	 * Disable Pick listener.
	 */
	public void removePickListener()
	{
		if (m_display.hasPickListener(this))
			m_display.removePickListener(this);
	}

}
