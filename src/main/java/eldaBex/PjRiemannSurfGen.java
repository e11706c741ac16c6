package eldaBex;

import devCovering.PgCovering;
import devCovering.PnCovering;

import eldaBex.branchgraph.PgBranchGraph;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.object.PsDebug;
import jv.project.PjProject;
import jv.project.PvPickListenerIf;

/** 
 *	PjRiemannSurfGen: main class for Riemann Surface generation
 */
public class PjRiemannSurfGen extends PjProject implements PvPickListenerIf {
	
/*--------------------------------------------------------------------------
 * Variables 
 *-------------------------------------------------------------------------*/

	// --- default mesh data ---
	private final int		NOV_HOR = 71;
	/**
	 * Grid resolution of the base plane in each direction; changing it changes the vertex indices
	 * that the branch cut dialog records and shows.
	 */
	private final int		NOV_VER = 71;

	// --- 2D geometry data ---
	/**
	 * base geometry of the surface (commonly a mesh)
	 */
	protected PgElementSet 	m_baseGeom;
	
	// --- associated covering data ---
	
	/**
	 * branch graph to define the covering.
	 */
	private PgBranchGraph m_branchGraph;
	
	/**
	 * geometry for visualization purposes only of the branch graph
	 */
	private PgPointSet m_branchGraphGeom;
	
	
/*--------------------------------------------------------------------------
 * Constructors 
 *-------------------------------------------------------------------------*/
	/** 
	 *	Constructor of PjRiemannSurfGen 
	 */
	public PjRiemannSurfGen() {
		super("Template");
		// reset() builds the base mesh, so m_baseGeom is set once the constructor returns; the
		// interface panel reads it in setParent.
		reset();
	}
	
	/**
	 * Set/change the current branch graph.
	 * 
	 * @param	bc		the new branch graph (geometry) to add
	 */
	public void setBranchGraph(PgBranchGraph bc) {
		// A null graph keeps the current graph and only refreshes the existing visualizing
		// geometry.
		if (bc != null) {
			if (m_branchGraphGeom != null) {
				// Removing the old visualizing geometry first keeps a single branch graph display
				// across repeated calls.
				removeGeometry(m_branchGraphGeom);
			}
			m_branchGraph = bc;
			m_branchGraphGeom = bc.makeGraphOnElementSet().getVisualizingGeometry();
			addGeometry(m_branchGraphGeom);
		}
		
		// update the viewer
		m_branchGraphGeom.update(m_branchGraphGeom);
	}
	
	/**
	 * (Re)sets the base geometry and its visualizing features, as
	 * well as removing any branchGraph and computed model.
	 */
	public void reset() {
		// empty display
		removeGeometries();
		
		// branch graph related data
		m_branchGraph=null;
		// With both fields cleared, computeModel refuses to run until a new graph is set.
		m_branchGraphGeom=null;
		
		// create base mesh of plane from -5 to 5 in both directions
		m_baseGeom = new PgElementSet();
		m_baseGeom.showVertices(true);
		m_baseGeom.showVertexColors(true);
		m_baseGeom.computePlane(NOV_HOR, NOV_VER, -5, -5, 5, 5);
		int nov = m_baseGeom.getNumVertices();
		for (int i=0;i<nov;i++) {
			// Red matches the default color the dialog restores when a marked vertex is released.
			m_baseGeom.setVertexColor(i, Color.red);
		}
		// Triangulating makes every element a triangle; the pick handler of the dialog reads
		// vertex slots 0 to 2 of the picked element.
		PgElementSet.triangulate(m_baseGeom);
		addGeometry(m_baseGeom);
	}

	/** 
	 * The main computing method, called by GUI
	 */
	public void computeModel() {
		
		/**  check validity of branch graph and cut surfaces */
		if (m_branchGraph == null) {
			System.out.println("No branch graph specified.");
			return;
		}
		PsDebug.notify("Computing model...");
		PsDebug.notify("Validity check of entered branch graph... ");

		List<PgElementSet> cutGeoms = null;
		// Any exception from complete() or from cutting is printed and the model is not built,
		// leaving the base geometry displayed.
		try {
			m_branchGraph.complete();
			PsDebug.notify("OK");
			PsDebug.notify("Adjust topology, cut plane...");
			cutGeoms = createCutSheets(m_branchGraph);
		}
		catch (Exception e) {
			System.out.println(e);
			return;
		}
		PsDebug.notify("OK");
		
		/** 
		 * compute the level function on each sheet of the covering
		 */
		
		// remove base geometry
		removeGeometry(m_baseGeom);
		
		// create level function
		LevelFunction f = new HarmonicLevelFunction();
		// for every single geometry apply level function
		int size = cutGeoms.size();
		for (int i = 0; i < size; i++) {
			PsDebug.notify("Apply level function to sheet " + i);
			PgElementSet curSheet = cutGeoms.get(i);
			// Before this call all sheets are identical clones of sheet 0, so the index i is what
			// tells them apart here.
			f.applyTo(curSheet, this.m_branchGraph, i);
			// Experimental colorizing code:
			int r = 127 * (i%3);
			// r cycles 0, 127, 254 (period 3), g cycles 0, 85, 170, 255 (period 4), b falls from
			// 255 to 3 (period 13), so every component stays in 0 to 255. Sheet 5 gets (254, 85,
			// 150).
			int g = 85 * (i%4);
			int b = 255 - 21 * (i%13);		
			// create new color based on the 3 components
			curSheet.showElementColors(false);
			curSheet.setGlobalElementColor(new Color(r, g, b));
			
			// have normals, for self illuminating light
			curSheet.makeElementNormals();
			
			// add geometry and update the viewer.
			addGeometry(curSheet);
			curSheet.update(curSheet);
			System.out.println("Done.");
		}
		
	}
	
	/**
	 * Create a cut surface, i.e. cutting the covering along the branch cut
	 * specified in the associated branch graph.
	 * 
	 * @param cov	the covering to cut
	 * 
	 * @return		the cut surface (geometry)
	 */
	public static PgElementSet createCutSheet(PgCovering cov) throws Exception{
		// counter type geom num elements
		int noeGeom = cov.getGeometry().getNumElements();
	
		PgElementSet geom = null;
		
		try {
			// Any failure of the covering computation is rethrown with one fixed message, and the
			// original exception is dropped.
			geom = PnCovering.calcCoveringGeometry(cov);
		}
		catch (Exception e) {
			throw new Exception("Invalid branch graph, probably vertices on the border");
		}
		
		// number of elements of the covering
		int noeCovGeom = geom.getNumElements();
		
		// mark elements from index noeGeom on
		for (int i=noeGeom;i<noeCovGeom;i++) {
			// Elements from index noeGeom upward come from the covering computation beyond the
			// base mesh's element count; tagging them for removal leaves a sheet with the base
			// element count.
			geom.setTagElement(i, 2);
		}
		
		// remove marked elements
		geom.removeMarkedElements();
		// Vertices used only by removed elements are dropped as well.
		geom.removeUnusedVertices();
		return geom;		
	}
	/**
	 * Create a cut surface, i.e. cutting the covering along the branch cut
	 * specified in the associated branch graph.
	 * 
	 * @param branchgraph	the branch graph to create the cut surface.
	 * 
	 * @return		the cut surface (geometry)
	 */
	public static PgElementSet createCutSheet(PgBranchGraph branchgraph) throws Exception{
		PgCovering cov = branchgraph.getAssociatedCovering();
		return createCutSheet(cov);
	}

	/**
	 * Creates the cut sheets of every layer (or "sheet") of the
	 * Riemann Surface.
	 * 
	 * @param branchgraph	the branch graph where the layers are defined
	 * 
	 * @return list of the covered cut sheets, indexed by the corresponding 
	 * layer number.
	 */
	public static List<PgElementSet> createCutSheets(PgBranchGraph branchgraph) throws Exception{
		PgCovering cov = branchgraph.getAssociatedCovering();
		int n = branchgraph.getNumOfSheets();
		return createCutSheets(cov, n);
	}

	public static List<PgElementSet> createCutSheets(PgCovering cov, int n) throws Exception{
		// Sheet 0 is cut once and the other n-1 sheets are clones of it, so the covering is
		// computed only once. With n of 0 or 1 the list still holds sheet 0, and a negative n
		// makes the ArrayList constructor throw.
		List<PgElementSet> l = new ArrayList<PgElementSet>(n);

		PgElementSet cutGeom = createCutSheet(cov);
		cutGeom.setName("Layer 0");
		l.add(cutGeom);
		
		for (int i = 1; i < n; i++) {
			PgElementSet clone = (PgElementSet) cutGeom.clone();
			clone.setName("Layer " + i);
			l.add(clone);
		}
		
		return l;
	}
}
