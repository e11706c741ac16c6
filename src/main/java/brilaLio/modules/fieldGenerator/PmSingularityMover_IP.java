package brilaLio.modules.fieldGenerator;

import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * A single Continue button that releases PmSingularityMover.start() from its wait.
 */
public class PmSingularityMover_IP extends PsPanel implements ActionListener
{
	// Attributes:
	protected PmSingularityMover m_pmSingularityMover;
	protected Button m_continueButton;


	/**
	 * Constructor
	 */
	public PmSingularityMover_IP()
	{
		if (getClass() == PmSingularityMover_IP.class)
		{
			init();
		}
	}

	/**
	 * Initialization.
	 */
	public void init()
	{
		super.init();
	}

	/**
	 * Set Parent, which must be a singularity mover.
	 *
	 * @param parent corresponding parent.
	 */
	public void setParent(PsUpdateIf parent)
	{
		if (parent == null)
			return;

		// Parents of another type are ignored and no layout is built.
		if (!(parent instanceof PmSingularityMover))
		{
			PsDebug.warning("Parent has to be of type PmCoveringEditor");
			return;
		}
		super.setParent(parent);
		m_pmSingularityMover = (PmSingularityMover) parent;
		makeLayout();
	}

	/**
	 * Build the Layout
	 */
	public void makeLayout()
	{
		// Initialize.
		removeAll();
		setInsetSize(0);

		// Finish Editing
		m_continueButton = new Button("Continue");
		Panel c = new Panel(new FlowLayout());
		c.add(m_continueButton);
		add(c);

		// Add listeners
		m_continueButton.addActionListener(this);
	}

	/**
	 * Receive update events.
	 * @param event the initiating object.
	 */
	public boolean update(Object event)
	{
		// Check if valid parent singularity mover is set.
		if (m_pmSingularityMover == null)
		{
			PsDebug.notify("missing parent");
			// Returns true without forwarding until a valid parent is set.
			return true;
		}

		return super.update(event);
	}


	/**
	 * Queue callback on button presses.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == m_continueButton)
		{
			// notify() requires holding the monitor and wakes only a thread already waiting. A
			// press while start() is not waiting is lost.
			synchronized (m_pmSingularityMover.m_continueWaiter)
			{
				m_pmSingularityMover.m_continueWaiter.notify();
			}
			// start() removes the listener again, and the hasPickListener check keeps that second
			// removal harmless.
			m_pmSingularityMover.removePickListener();
		}
	}

}
