package eldaBex;

import eldaBex.branchgraph.PgBranchCut;

import java.awt.Button;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.util.Vector;

import jv.geom.PgElementSet;
import jv.object.PsDialog;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.project.PgGeometryIf;
import jv.project.PvPickEvent;
import jv.project.PvPickListenerIf;
import jv.vecmath.PdBary;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * PsAddBranchCutDlg: GUI for adding a branch cut (dialog).
 *
 */
public class PsAddBranchCutDlg extends PsDialog implements PvPickListenerIf {
	// valid actions
	private static final int MODE_ADD_START_BP = 1;
	/**
	 * Next and Previous move the mode by plus or minus 1, so the three modes must stay consecutive
	 * values 1 to 3.
	 */
	private static final int MODE_ADD_END_BP = 2;
	private static final int MODE_ADD_VERTICES = 3;
	
	private final Color COL_BP_START = Color.green;
	private final Color COL_BP_END = Color.blue;
	private final Color COL_CUT_VERTEX = Color.yellow;
	/**
	 * Must stay the same red the project paints on every base vertex, so a released vertex regains
	 * its original look.
	 */
	private final Color COL_VERTEX_DEFAULT = Color.red;
	
	// the current status of the GUI
	int m_curMode = MODE_ADD_START_BP;
	// the vertices of the cut line
	Vector<Integer> m_vertices;
	// the geometry to work on
	PgElementSet m_geom;
	
	// Starting Branch Point parameters
	PsPanel m_pBranchPoints;
	PsPanel m_pStartBP;
	/**
	 * Each branch point column holds vertex index, branch shift and branch index, in the row order
	 * of pLabels.
	 */
	TextField m_tfStartBPVertex, m_tfStartBPType, m_tfStartBPBasis;
	
	// Ending Branch Point parameters
	PsPanel m_pEndBP;
	TextField m_tfEndBPVertex, m_tfEndBPType, m_tfEndBPBasis;
	
	// branch cut vertices data
	PsPanel m_pAddVertices;
	List m_lVertices;
	Button m_bShortestLine;
	
	// navigation functionality
	PsPanel m_pNavi;
	Button m_bNext, m_bPrevious;


	/* CONSTRUCTOR */
	/** 
	 * Constructor.
	 * @param awtFrame
	 * @param sTitle
	 * @param bModal
	 * @param geom		the 2D plane geometry to work on
	 */
	public PsAddBranchCutDlg(Frame awtFrame, String sTitle, boolean bModal,
			PgElementSet geom) {
		super(awtFrame, sTitle, bModal);
		m_geom = geom;
		m_vertices = new Vector<Integer>();
		// branchpoints data stuff
		m_pStartBP = new PsPanel(new GridLayout(4,1));
		m_tfStartBPVertex = new TextField();
		m_tfStartBPType = new TextField();
		m_tfStartBPBasis = new TextField();
		
		// set colors
		m_tfStartBPVertex.setBackground(Color.yellow);
		
		m_pStartBP.add(new Label("Starting Branch Point"));
		m_pStartBP.add(m_tfStartBPVertex);
		m_pStartBP.add(m_tfStartBPType);
		m_pStartBP.add(m_tfStartBPBasis);
		
		m_pEndBP = new PsPanel(new GridLayout(4,1));
		m_tfEndBPVertex = new TextField();
		m_tfEndBPType = new TextField();
		m_tfEndBPBasis = new TextField();
		m_pEndBP.add(new Label("Ending Branch Point"));
		m_pEndBP.add(m_tfEndBPVertex);
		m_pEndBP.add(m_tfEndBPType);
		m_pEndBP.add(m_tfEndBPBasis);
		
		// end branch point GUI is initially disabled (will be enabled
		// after moving on from the start BP)
		m_pEndBP.setEnabled(false);
		
		// Labels of text fields, put here into extra panel
		PsPanel pLabels = new PsPanel(new GridLayout(4,1));
		pLabels.add(new Label(""));
		pLabels.add(new Label("Vertex"));
		pLabels.add(new Label("Branch Shift"));
		pLabels.add(new Label("Branch Index"));

		// labels, start and end branch point side by side
		m_pBranchPoints = new PsPanel(new GridLayout(1,3));
		m_pBranchPoints.add(pLabels);
		m_pBranchPoints.add(m_pStartBP);
		m_pBranchPoints.add(m_pEndBP);	
		
		// PANEL for adding the corresponding vertices
		m_pAddVertices = new PsPanel(new GridLayout(1,3));
		m_pAddVertices.addTitle("Vertices of cut line");
		m_lVertices = new List(5);
		m_bShortestLine = new Button("Shortest Line");
		m_bShortestLine.addActionListener(this);
		m_pAddVertices.add(m_lVertices);
		m_pAddVertices.add(m_bShortestLine);
		// is disabled at first
		m_pAddVertices.setEnabled(false);
		
		// PANEL for navigation commands
		m_pNavi = new PsPanel(new GridLayout(1,3));
		
		m_bNext = new Button(">");
		m_bNext.addActionListener(this);
		m_bPrevious = new Button("<");
		m_bPrevious.addActionListener(this);
		// previous is not active at startup
		m_bPrevious.setEnabled(false);
		m_pNavi.add(m_bPrevious);
		m_pNavi.add(m_bNext);
		
		// ok and cancel button; OK is not active at startup, only after
		// entering the branch points
		Panel pBottomActions = getBottomButtons(PsDialog.OK|PsDialog.CANCEL);
		// OK becomes enabled only on reaching vertex mode.
		m_bOk.setEnabled(false);
		m_pNavi.add(pBottomActions);
		
		add(m_pBranchPoints);
		add(m_pAddVertices);
		add(m_pNavi);
		pack();
		init();
	}
	
	
	/** 
	 *	Delegates to the update of the super class.
	 */
	public boolean update(Object event) {
		return super.update(event);
	}

	// ============================================================================
	// ====================== GUI EVENT DISTRIBUTION ==============================
	// ============================================================================
	
	/** 
	 * Event distribution: This method listens to the specific dialog's buttons 
	 * events and distributes control. 
	 */
	public void actionPerformed(ActionEvent event) {
		// Sources other than Next, Previous and Shortest Line return before the mode switch.
		super.actionPerformed(event);
		Object obj = event.getSource();	
		// next, previous and shortest line actions
		if (obj == m_bNext) {
			// Next is disabled in vertex mode and Previous in start mode, which keeps m_curMode
			// within 1 to 3.
			++m_curMode;
		}
		else if (obj == m_bPrevious) {
			--m_curMode;
		}
		else if (obj == m_bShortestLine) {
			// get values of start bp and end bp
			int startVertex=-1,endVertex=-1;
			// catch invalid input
			try {
				// A parse failure returns before any path is computed, leaving the list and the
				// mode unchanged.
				startVertex = Integer.parseInt(m_tfStartBPVertex.getText());
				endVertex = Integer.parseInt(m_tfEndBPVertex.getText());
			}
			catch (Exception e) {
				System.out.println("At least one branch point vertex index is not valid");
				return;
			}
			// get the shortest line using Dijkstra's algorithm
			PiVector vertices = PnDijkstra.getShortestPathBetween(m_geom, startVertex, endVertex);
			int size = vertices.getSize();
			Vector<Integer> tmpVertices = new Vector<Integer>(size-2);
			// release the previous cut vertices and their list rows
			for (int i=0;i<m_vertices.size();i++)
				m_geom.setVertexColor(m_vertices.get(i).intValue(), COL_VERTEX_DEFAULT);
			m_lVertices.removeAll();
			// Index 0 and size-1 are the branch points themselves, so only inner vertices are
			// stored; getBranchCut adds the endpoints back. The path [7, 8, 9, 15] stores 8 and 9.
			for (int i=1;i<size-1;i++) {
				int v =vertices.getEntry(i);
				m_lVertices.add(Integer.toString(v));
				tmpVertices.addElement(v);
				m_geom.setVertexColor(v, COL_CUT_VERTEX);
			}
			// copy the tmp Vector to m_vertices
			m_vertices = tmpVertices;

			m_geom.update(m_geom);
		}
		else {
			return;
		}
		
		// The switch also runs after Shortest Line, so the panel states are reapplied for the
		// current mode.
		switch (m_curMode) {
		case MODE_ADD_START_BP:
			// ok certainly not ready yet,
			// but we may go into "more-forward" mode
			m_bNext.setEnabled(true);
			m_bPrevious.setEnabled(false);
			// OK not possible here, must at least enter
			// the end bp
			m_bOk.setEnabled(false);
			
			// set enabled/disabled for BP fields
			m_tfStartBPVertex.setBackground(Color.yellow);
			m_tfEndBPVertex.setBackground(Color.white);
			m_pStartBP.setEnabled(true);
			m_pEndBP.setEnabled(false);
			m_pAddVertices.setEnabled(false);

			break;
		case MODE_ADD_END_BP:
			
			// check validity of values in the start BP text fields,
			// every start bp value may be represented by an int number
			try {
				Integer.parseInt(m_tfStartBPVertex.getText());
				Integer.parseInt(m_tfStartBPType.getText());
				Integer.parseInt(m_tfStartBPBasis.getText());
			}
			catch (Exception e) {
				System.out.println("Starting Branch Point not specified correctly.");
				// On invalid input the mode steps back to start mode and the panels are left as
				// they were.
				--m_curMode;
				break;
			}
			
			// set opposite branchpoint shift automatically
			int startType = Integer.parseInt(m_tfStartBPType.getText());
			// The end branch point gets the negated shift and the same branch index, e.g. start
			// shift 1, index 0 gives end shift -1, index 0. The fields stay editable while end
			// mode is active, and the value was already parsed above, so this parse cannot fail.
			m_tfEndBPType.setText(Integer.toString(-startType));
			// as well as the basis shift
			m_tfEndBPBasis.setText(m_tfStartBPBasis.getText());
			
			// everything was fine
			m_bNext.setEnabled(true);
			m_bPrevious.setEnabled(true);
			m_bOk.setEnabled(false);
			
			// set enabled/disabled for BP fields
			m_tfStartBPVertex.setBackground(Color.white);
			m_tfEndBPVertex.setBackground(Color.yellow);
			m_lVertices.setBackground(Color.white);
			m_pStartBP.setEnabled(false);
			m_pEndBP.setEnabled(true);
			m_pAddVertices.setEnabled(false);
			
			break;
		case MODE_ADD_VERTICES:
			
			// check validity of values in the end BP text fields,
			// every end bp value may be represented by an int number
			try {
				Integer.parseInt(m_tfEndBPVertex.getText());
				Integer.parseInt(m_tfEndBPType.getText());
				Integer.parseInt(m_tfEndBPBasis.getText());
			}
			catch (Exception e) {
				System.out.println("Ending Branch Point not specified correctly.");
				// On invalid input the mode steps back to end point mode and the panels are left
				// as they were.
				--m_curMode;
				break;
			}
			
			
			// everything was fine
			m_bPrevious.setEnabled(true);
			m_bNext.setEnabled(false);
			m_bOk.setEnabled(true);
			
			// change visibility of GUI components, opened and closed function
			m_tfEndBPVertex.setBackground(Color.white);
			m_lVertices.setBackground(Color.yellow);
			m_pStartBP.setEnabled(false);
			m_pEndBP.setEnabled(false);
			m_pAddVertices.setEnabled(true);

			break;
		}
		
			
	}

	// ============================================================================
	// ================================ NO PLUGIN ================================
	// ============================================================================
	public void setParent(PsUpdateIf object) {
		// The cast requires the parent to be a PjRiemannSurfGen; registering with its display
		// routes mesh picks to pickInitial.
		super.setParent(object);
		
		// add the dialog as PickListener directly to the main display
		((PjRiemannSurfGen)object).getDisplay().addPickListener(this);
	}
	
    /**
  	 *	Pick on mesh is done here
  	 *	find the vertex index of the closest vertex according to the
  	 *	bary coordinates and copy it to the currently activated text
  	 *	field or vertex list
  	 * @param pos represents a picking position (bary coordinate)
  	 */
    public void pickInitial(PvPickEvent pos) {
    	PdBary bary = pos.getBary();
    	// get the element index, int <index>
		int el=bary.getElementInd();
		// The corner with the largest barycentric weight is taken as the closest vertex; ties go
		// to the higher slot, e.g. weights (0.4, 0.4, 0.2) give slot 1.
		int index=0;
    	// find logical (0,1, or 2) vertex index of the vertex with the largest bary coordinate
		if ((bary.m_data[0]>bary.m_data[1]) && (bary.m_data[0]>bary.m_data[2]))
			index=0;
		else if ((bary.m_data[1]>bary.m_data[2])) 
			index=1;
		else
			index=2;
		
		// returns the vertex index of the element, could be -1, e.g. the pick
		// took place outside the mesh
		int v=m_geom.getElement(el).m_data[index];
		
		// inside mesh: set corresponding variables and text fields according to 
		// the current mode (START BP, END BP or Vertex Picking)
		if (v!=-1) {
			// Colors are set on the picked geometry, cast to PgElementSet, while the vertex index
			// v was read from m_geom.
			PgElementSet geom = (PgElementSet) pos.getGeometry();
			switch (m_curMode) {
			case MODE_ADD_START_BP:
				// The text field holds the previously marked vertex, whose color is reset before
				// marking the new one; an empty or non-numeric field skips the reset.
				String s = m_tfStartBPVertex.getText();
				try {
					// if old vertex present, reset its color
					int oldV = Integer.parseInt(s);
					geom.setVertexColor(oldV, COL_VERTEX_DEFAULT);
				}
				catch (NumberFormatException e) {
				}
				// mark the picked vertex
				geom.setVertexColor(v, COL_BP_START);
				m_tfStartBPVertex.setText(Integer.toString(v));
				break;
			case MODE_ADD_END_BP:
				s = m_tfEndBPVertex.getText();
				try {
					// if old vertex present, reset its color
					int oldV = Integer.parseInt(s);
					geom.setVertexColor(oldV, COL_VERTEX_DEFAULT);
				}
				catch (NumberFormatException e) {
				}
				// mark the picked vertex
				geom.setVertexColor(v, COL_BP_END);
				m_tfEndBPVertex.setText(Integer.toString(v));
				break;
			case MODE_ADD_VERTICES:
				// if not already contained, add v to
				// the Vertex List
				int ind = m_vertices.indexOf(v);
				// Picking a listed vertex again removes it, so each vertex appears at most once.
				// List rows and vector entries share indices, so ind also selects the matching
				// row.
				if (-1 != ind) {
					// v present in Vector, delete it from there and from 
					// the List
					geom.setVertexColor(v, COL_VERTEX_DEFAULT);
					m_lVertices.remove(ind);
					m_vertices.removeElement(v);
				}
				else {
					// add v
					geom.setVertexColor(v, COL_CUT_VERTEX);
					m_lVertices.add(Integer.toString(v));
					m_vertices.addElement(v);
				}
				break;
			default: break;
			}
			geom.update(geom);
		}
    }
	
	// ============================================================================
	// ============ DUMMIES FOR UNIMPLEMENTED PRIMITIVE PICKING ===================
	// ============================================================================
    
    public void pickVertex(PgGeometryIf geom, int index, PdVector vertex) {}

    public void pickDisplay(PvPickEvent pos) {}

    public void dragInitial(PvPickEvent pos) {}

    public void dragVertex(PgGeometryIf geom, int index, PdVector vertex) {}

    public void dragDisplay(PvPickEvent pos) {}

    public void markVertices(PvPickEvent pos) {}

    public void unmarkVertices(PvPickEvent pos) {}
	
    public void selectGeometry(PgGeometryIf geom) {}

	/**
	 * Recollects the branch point data and the cut line vertices from the GUI,
	 * returning the branch cut built from these values.
	 * @return the corresponding branch cut
	 * @throws NumberFormatException if a text field does not hold a number
	 */
	public PgBranchCut getBranchCut() throws NumberFormatException{
		int startBPVertex, endBPVertex, startBPType, endBPType;
		int startBPBasis, endBPBasis;
		
		// An empty or non-numeric field makes this method throw NumberFormatException.
		startBPVertex = Integer.parseInt(m_tfStartBPVertex.getText());
		startBPType = Integer.parseInt(m_tfStartBPType.getText());
		startBPBasis = Integer.parseInt(m_tfStartBPBasis.getText());
		endBPVertex = Integer.parseInt(m_tfEndBPVertex.getText());
		endBPType = Integer.parseInt(m_tfEndBPType.getText());
		endBPBasis = Integer.parseInt(m_tfEndBPBasis.getText());
		
		int vertSize = m_vertices.size();
		// Path layout is the start vertex, then the inner vertices in pick order, then the end
		// vertex; start 7, inner [8, 9] and end 15 give [7, 8, 9, 15].
		PiVector vertices = new PiVector(vertSize+2);
		vertices.setEntry(0, startBPVertex);
		vertices.setEntry(vertSize+1, endBPVertex);
		for (int i =0;i<vertSize;i++)
			vertices.setEntry(i+1, m_vertices.get(i).intValue());
		
		PgBranchCut bc = new PgBranchCut(
				startBPVertex, startBPType, startBPBasis,
				endBPVertex, endBPType, endBPBasis,
				vertices, 0, 0
		);
		return bc;
	}
}
