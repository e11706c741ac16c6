package brilaLio.apps.qcTest;

import brilaLio.apps.PwParameterizerBase_IP;

import java.awt.Button;
import java.awt.Choice;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.object.PsDebug;
import jv.object.PsUpdateIf;

import jvx.gui.PuNameBar;

/**
 * GUI to start the whole quad cover algorithm.
 * 
 */
public class PwQuadCoverTest_IP extends PwParameterizerBase_IP implements ActionListener {

	/**
	 * QuadCover workshop.
	 */
	protected PwQuadCoverTest m_pwQuadCoverTest;
	
	//TAB NAMES
	private static final String[] TAB_NAMES = {
		"Fields",
		"Optimize",
		"Meshing",
		"Singularity"
	};
	/**
	 * Row i lists the module IDs shown on tab TAB_NAMES[i], so the rows must stay in step with the
	 * four names. Module 20 from USED_MODULES is on no tab.
	 */
	private static final int[][] TAB_MODULES = {
		//FIELDS
		{0, 1, 2},
		//OPTIMIZE
		{5, 6, 7, 8, 3},
		//MESHING
		{10, 11, 12, 13, 14, 15, 16, 19},
		//SINGULARITY
		{18, 17}
	};
	
	
	private Choice m_runConfigChoice = new Choice();
	private Button m_runButton;
	
	public PwQuadCoverTest_IP() {
		
		// Entries are added in RUN_NAMES order, so the selected index equals the run constant.
		for (int i = 0 ; i < PwQuadCoverTest.RUN_NAMES.length ; i++) {
			m_runConfigChoice.add(PwQuadCoverTest.RUN_NAMES[i]);
		}
		
		m_runButton = new Button("Start selected test");
		
		m_runButton.addActionListener(this);
		
		if (getClass() == PwQuadCoverTest_IP.class)
			init(); // must be called by all derived classes!
	}
		
	
	public void setParent(PsUpdateIf parent) {
		if (parent == null)
			return;
		// Only a PwQuadCoverTest parent is accepted; any other parent is warned about and ignored.
		if (!(parent instanceof PwQuadCoverTest)) {
			PsDebug.warning("Parent must be of type PwParameterizer");
			return;
		}
		// The workshop reference is stored before the base class handles the parent.
		m_pwQuadCoverTest = (PwQuadCoverTest) parent;
		super.setParent(parent);
	}
	
	protected String[] getTabNames() {	return TAB_NAMES;}
	protected int[][] getTabModules() { return TAB_MODULES;}
	
	public void makeLayout() {
		// Clearing first stops repeated layout calls from adding the same components twice; the
		// run controls go above the standard QuadCover layout.
		removeAll();
		
		add(new PuNameBar("Run Configurations"));
		
		add(m_runConfigChoice);
		//add combo box and button
		add(m_runButton);
		
		add(new PuNameBar("QuadCover"));
		
		
		//add QC standard frontend
		super.makeLayout();
	}
	
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == m_runButton) {
			m_pwQuadCoverTest.runTest(m_runConfigChoice.getSelectedIndex());
			
		} else { //must be some of the QC things 
			// Events from other sources go to the base class handlers.
			super.actionPerformed(e);
		}
	}

}
