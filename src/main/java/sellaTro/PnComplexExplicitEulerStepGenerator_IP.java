/*
 * Shows and edits the settings of a complex explicit Euler step generator: a fixed description,
 * the generator's right hand side, time increment and order panels, and a current-time label.
 * setParent attaches the generator and builds the content. update rewrites the time label whenever
 * the event is the generator itself, which the generator sends from next and reset.
 */
package sellaTro;

import java.awt.GridLayout;
import java.awt.Label;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.objectGui.PsMultiLineLabel;

/*==========================================================================
  CLASS PnComplexExplicitEulerStepGenerator_IP
  ==========================================================================*/
/**
 * Interactive panel for a PnComplexExplicitEulerStepGenerator.
 *
 */
public class PnComplexExplicitEulerStepGenerator_IP extends PsPanel {
	
	/*------------------------------------------------------------------------
		D A T A
	  ------------------------------------------------------------------------*/
	protected Label m_lCurTime;
	protected PnComplexExplicitEulerStepGenerator m_pnCESGen;
	protected PsPanel m_pRhs;
	/* About */

	private static final String DESCRIPTION = 
			"Enter the right hand side 'f' of an ODE in the variables "
			+ "'w' (time), 'z', 'z1', ..., 'zn', where (n+1) is the order "
			+ "of the ODE, corresponding to the equation z^(n+1) = "
			+ "f(w,z,z',...,z^(n)). The time increment denotes the "
			+ "discretization step width used for the explicit Euler "
			+ "scheme.";
	/*------------------------------------------------------------------------
		C O N S T R U C T O R S
	  ------------------------------------------------------------------------*/
	/**
	 * Construct an empty PnComplexExplicitEulerStepGenerator_IP.
	 */
	public PnComplexExplicitEulerStepGenerator_IP() {
		if(  this.getClass() == PnComplexExplicitEulerStepGenerator_IP.class)
			this.init();
		// The label exists before setParent, which adds it to the panel.
		m_lCurTime = new Label(""); 
	}
	
	/*------------------------------------------------------------------------
		M E T H O D S
	  ------------------------------------------------------------------------*/
	/** Set parent of interactive panel. */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		
	
		add(new PsMultiLineLabel(PnComplexExplicitEulerStepGenerator_IP.DESCRIPTION));
		// The cast requires the parent to be the step generator; any other parent throws
		// ClassCastException.
		m_pnCESGen = (PnComplexExplicitEulerStepGenerator)parent;
		m_pRhs = m_pnCESGen.m_rhs.getInfoPanel();
		this.add(m_pRhs);
		
		this.add(m_pnCESGen.m_timeIncr.getInfoPanel());
		this.add(m_pnCESGen.m_order.getInfoPanel());
		
		PsPanel p = new PsPanel(new GridLayout(1, 2));
		p.add(new Label("Current Time: "));
		p.add(m_lCurTime); 
		this.add(p);
	}
	
	/** Update. */
	public boolean update(Object event) {
		// Only the real part of the current time is shown, since the generator sets and advances
		// time with real values.
		if (event == m_pnCESGen) {
			System.out.println("Update time");
			m_lCurTime.setText(Double.toString(m_pnCESGen.m_curTime.re));
		}
		return super.update(event);
	}
	/** Initialize. */
	public void init() {
		super.init();
		
	}
}
