package eldaBex;

import eldaBex.branchgraph.PgBranchCut;
import eldaBex.branchgraph.PgBranchGraph;

import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.List;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import jv.object.PsDialog;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.project.PjProject_IP;

/** 
 *  PjRiemannSurfGen_IP: user interface to the project
 *  PjRiemannSurfGen. 
 */
public class PjRiemannSurfGen_IP extends PjProject_IP
	implements ActionListener, WindowListener {

/*--------------------------------------------------------------------------
 * Variables 
 *-------------------------------------------------------------------------*/
	
	/** Corresponding project to edit */
	PjRiemannSurfGen m_pjRiemannGen;
	// data related to problem description
	PgBranchGraph	m_branchGraph;
	
	// GUI dialog
	PsAddBranchCutDlg m_dlgAddBranchCut;
	
	// == GUI ==
	
	// list with all branchpoints already entered
	List			m_awtlBranchCuts;
	// button to add a new branch cut
	Button			m_bAddBranchCut;
	// button to reset all parameters
	Button			m_bReset;
	Button			m_bComputeModel;

	
	/**
	 *	Constructor: most initialisation is done in method "init()",
	 *  which is called here only if this is in fact of exact type 
	 *  PjRiemannSurfGen_IP, i.e. not for derived classes.
	 */
	public PjRiemannSurfGen_IP() {
		super();
		if(this.getClass() == PjRiemannSurfGen_IP.class)
			init();	
	}

	/** initialisation of the GUI */
	public void init() {
		super.init();
	
		// === layout plugin GUI ===	
		addTitle("Riemann Surface Generation");		
		PsPanel pList = new PsPanel(new GridLayout(2,1));
		pList.addTitle("Branch Cuts");
		m_awtlBranchCuts = new List();
		pList.add(m_awtlBranchCuts);
		
		add(pList);
		PsPanel pButtons = new PsPanel(new FlowLayout(FlowLayout.CENTER));
		m_bAddBranchCut = new Button("Add new Branch Cut");
		m_bAddBranchCut.addActionListener(this);
		pButtons.add(m_bAddBranchCut);
		m_bComputeModel = new Button("Compute Model");
		m_bComputeModel.addActionListener(this);
		// Compute stays disabled until the first dialog closes with OK.
		m_bComputeModel.setEnabled(false);
		pButtons.add(m_bComputeModel);
		m_bReset = new Button("Reset");
		m_bReset.addActionListener(this);
		pButtons.add(m_bReset);
		
		add(pButtons);
	}
	
	/**
	 * Initialise the working data, i.e. base geometry as well as branch graph.
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_pjRiemannGen = (PjRiemannSurfGen) parent;
		// The graph is built on the project's base mesh, so vertex indices entered in the dialog
		// refer to that mesh; the parent must be a PjRiemannSurfGen or the cast throws.
		m_branchGraph=new PgBranchGraph(m_pjRiemannGen.m_baseGeom);
	}
	
	/** 
	 * Event distribution: This method listens to all buttons 
	 * events and distributes control. 
	 */
	public void actionPerformed(ActionEvent event) {
		Object obj = event.getSource();
		if (obj == m_bAddBranchCut) {
			// Each click creates a new non-modal dialog; the field always refers to the latest
			// one, while windowClosed reads the dialog that closed.
			m_dlgAddBranchCut = new PsAddBranchCutDlg(null, "Add Branch Cut", false, m_pjRiemannGen.m_baseGeom);
			// Registering this panel as window listener is what delivers the dialog's result
			// through windowClosed.
			m_dlgAddBranchCut.addWindowListener(this);
			m_dlgAddBranchCut.setParent(m_pjRiemannGen);
			m_dlgAddBranchCut.setVisible(true);
		}
		else if (obj == m_bComputeModel) {
			// Adding and computing stay locked after a computation; only Reset enables adding
			// again, and only a later OK enables Compute.
			m_bAddBranchCut.setEnabled(false);
			m_bComputeModel.setEnabled(false);
			m_pjRiemannGen.computeModel();
		}
		else if (obj == m_bReset) {
			m_bAddBranchCut.setEnabled(true);
			// A fresh graph replaces the old one while the project resets its own graph and
			// display, so both sides start empty.
			m_awtlBranchCuts.removeAll();
			m_pjRiemannGen.reset();
			m_branchGraph = new PgBranchGraph(m_pjRiemannGen.m_baseGeom);
		}
	}

	
	public void windowActivated(WindowEvent e) {
	}
	
	/** 
	 * Event distribution: This method reacts on the closing of the
	 * branch cut dialog depending on the user action taken there. 
	 */
	public void windowClosed(WindowEvent e) {
		System.out.println("Window Closed");
		// Only CANCEL and OK are handled; any other closing code changes nothing.
		PsAddBranchCutDlg dlg = (PsAddBranchCutDlg) e.getWindow();
		int userAction = dlg.getUserAction();
		switch(userAction) {
		case PsDialog.CANCEL:
			System.out.println("Cancel pressed");
			break;
		case PsDialog.OK:
			PgBranchCut bc = dlg.getBranchCut();
			if (bc != null) {
				int bpStartVertex = bc.getBpStartVertex();
				int bpStartType = bc.getBPStartShift();
				int bpStartBasis = bc.getBpStartBasis();
				// Each cut adds two nodes, start and end branch point, then one edge between the
				// returned node indices that carries the full vertex path, endpoints included.
				int startBPInd =m_branchGraph.addNode(bpStartVertex, bpStartType, bpStartBasis);
				int bpEndVertex = bc.getBpEndVertex();
				int bpEndType = bc.getBpEndShift();
				int bpEndBasis = bc.getBpEndBasis();
				int endBPInd =m_branchGraph.addNode(bpEndVertex, bpEndType, bpEndBasis);
				
				m_branchGraph.addEdge(startBPInd, endBPInd,bc.getVertices(), 0, 0);
				
				// build the string entry for the List of Choice (GUI element)
				String entry = new StringBuilder(String.valueOf(bpStartVertex)).
					append(" (").append(bpStartType).append("/").append(bpStartBasis)
					.append(") ---> ").append(bpEndVertex).append(" (").append(bpEndType)
					.append("/").append(bpEndBasis).append(")").toString();
					
				// Entry format is "start (shift/index) ---> end (shift/index)", e.g. "12 (1/0)
				// ---> 40 (-1/0)".
				m_awtlBranchCuts.add(entry);
				// Passing the same graph object again refreshes the project's visualizing geometry
				// with the new edge.
				m_pjRiemannGen.setBranchGraph(m_branchGraph);
			}
			else {
				System.out.println("BranchCut not correct.");
			}
			System.out.println("OK Pressed");
			m_bComputeModel.setEnabled(true);
			break;
		}
	}
	
	public void windowClosing(WindowEvent e) {
		
	}
	public void windowDeactivated(WindowEvent e) {
		
	}
	public void windowDeiconified(WindowEvent e) {
		
	}
	public void windowIconified(WindowEvent e) {
		
	}
	public void windowOpened(WindowEvent e) {
		
	}

	
}
