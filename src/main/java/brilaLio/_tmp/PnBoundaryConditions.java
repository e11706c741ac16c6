package brilaLio._tmp;

import dev.vecmath.PiDynVector;

import devCovering.PgCoveringSurface;
import devCovering.PgFrameField;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuMath;

import jvx.geom.PgVertexStar;

/**
 *	Computes the boundary condition for the registration.
 * 	Stores the map <i> from elements to the layers
 * 	(components - polygon - element - layer).
 *  
 */
public class PnBoundaryConditions {

	/**
	 * The four arrays are indexed [component][polygon] and run in parallel: entry i of m_elements,
	 * m_locVertexInd and m_layer describe the same star step.
	 */
	private PgCoveringSurface	m_geom;
	private PiVector[][] 		m_vertexPolygon;	// [c][d] = array of vertices defining a new polygon.
	private PiVector[][] 		m_elements;			// [c][d] = array of elements associated to each vertex. 
	private PiVector[][] 		m_locVertexInd;		// [c][d] = array of local (0,1,2) indices of vertices.
	private PiVector[][]	 	m_layer;			// [c][d] = array of layers for each polygon edge. 


	public PgElementSet getGeometry() {
		return m_geom;
	}
	
	public PiVector[][] getVertexPolygon() {
		return m_vertexPolygon;
	}
	
	public PiVector[][] getElements() {
		return m_elements;
	}

	public PiVector[][] getLocVertexInd() {
		return m_locVertexInd;
	}
	
	public PiVector[][] getLayer() {
		return m_layer;
	}
	
	// **************************************************
	// BOUNDARY FINDING
	// **************************************************	
	
	public void makeBoundaries(PgCoveringSurface geom, PgFrameField field) {
		// Stored results are left untouched when the input is rejected.
		if (geom == null) {
			PsDebug.warning("missing geometry.");
			return;
		}
		if (geom.getCovering() == null) {
			PsDebug.warning("missing covering in geometry.");
			return;
		}
		// Zero-length arrays, not null, so getNumBoundaryComponents() gives 0 and the first
		// appended component gets index 0.
		m_geom 			= geom;
		m_vertexPolygon = new PiVector[0][0];
		m_elements 		= new PiVector[0][0];
		m_locVertexInd	= new PiVector[0][0];
		m_layer 		= new PiVector[0][0];
		// Reset visited vertices
		int numV = m_geom.getNumVertices();
		// Marks vertices already covered by a traced boundary, so each boundary loop is traced
		// only once, from its first unvisited vertex with an open star.
		boolean[] vertexVisited = new boolean[numV];
		// Go through vertex stars to detect closed stars.
		PgVertexStar star = new PgVertexStar();
		PiVector elementPerVertex = PgVertexStar.getElementPerVertex(m_geom);
		for (int v = 0; v < numV; v++) {
			if (!vertexVisited[v]) {
				vertexVisited[v] = true;

				// Create new star.
				star.makeVertexStar(m_geom, v, elementPerVertex.m_data[v]);
				
				// Open star detected.
				if (!star.isClosed()) {
					
					// Create new component for that star.
					int index = appendBoundaryComponent();
					
					// Create boundary component starting from 
					// current vertex in current star.
					traceBoundary(index, v, vertexVisited, field);
				}
			}
		}
	}


	/**
	 *	Traces a single open boundary component starting for the current boundary star.
	 */	
	private void traceBoundary(int component, int startV, boolean[] vertexVisited, PgFrameField field) {
		
		// Current vertex star.
		PgVertexStar star = new PgVertexStar();
		// Gives the element each vertex star is built from, so stars of the same vertex come out
		// the same on every visit.
		PiVector elementPerVertex = PgVertexStar.getElementPerVertex(m_geom);
		
		// Current vertex around which we are walking on boundary [v].
		// The walk starts at vertex startV.
		int v = startV;
		
		// Accumulated (local) layer. 
		// Denotes the matching parity at the current vertex.
		int r = 0;
		
		// Current polygon containing all points, elements and layers
		// for a single boundary component.
		PiDynVector dynVertexPolygon = new PiDynVector();
		PiDynVector dynElements 	 = new PiDynVector();
		PiDynVector dynLocVertexInd  = new PiDynVector();
		PiDynVector dynLayer 	     = new PiDynVector();
		
		// Current element in the ring of elements [e].
		// Always starts at first element.
		int e = -1;
		
		// Set the initial layer only on the first pass.
		boolean firstTime = true;
		
		// Set once the walk has moved on from startV.
		boolean advanced = false;
		
		// To compensate at parity changes.
		int finish = -1;
		
		// Walking loop.
		for (;;) {
			// Collect information: Elements and indices around current vertex.
			// The elements are assumed to be ordered around the vertex v.
			star.makeVertexStar(m_geom, v, elementPerVertex.m_data[v]);
			PiVector elements 	= star.getElement(); 
			PiVector link 		= star.getLink();
			PiVector vLocInd 	= star.getVertexLocInd();
			int dim = elements.getSize();
			
			// Set initial layers. 
			// Use rotation fields to determine which layers cross the boundary.
			if (firstTime) {
				// Edge from the first link vertex to v. The initial layer is odd (r = 1) when
				// field 1 is less aligned with this edge than field 0, otherwise even (r = 0).
				PdVector	bndEdge = PdVector.subNew(m_geom.getVertex(v), m_geom.getVertex(link.getFirstEntry()));
				e = elements.getFirstEntry();
				boolean diriOddLayer = (Math.abs(field.getField(1).getVector(e).dot(bndEdge)) < Math.abs(field.getField(0).getVector(e).dot(bndEdge)));
				r = diriOddLayer ? 1 : 0;
			}
			
			// Get local layer at beginning of this star. 
			// Needed to have symmetric layers at corner changes.
			int startR = r;
						
			// Update indices and layers in current and neighbour elements.
			for (int i = 0; i < dim; i++) {
				
				// Walk around vertex v and increase local layer r by the matchings
				// crossed. Cross the element e at local edge (v[VInd], v[VInd+1]).
				e = elements.m_data[i];
				// Local edge opposite to the next vertex index; for example vertex index 2 gives
				// edge 0. The matching across this edge is added to r modulo 4.
				int locEdgeInd = (vLocInd.m_data[i]+1) % 3;
				dynElements.appendEntry(e);
				dynLocVertexInd.appendEntry(vLocInd.m_data[i]);
				dynLayer.appendEntry(r);
				// Only the dim-1 edges between consecutive star elements are crossed, so r ends as
				// the layer of the last element in the star.
				if (i < dim-1) {
					r = PuMath.modulo(r + m_geom.getCovering().getMatching(e, locEdgeInd), 4);
				}
			}
	
			// Do not continue for this vertex if we already traced that vertex.
			if (finish >= 0) {
				
				// Correct the parity.
				int num =  m_layer[component][0].getSize();
				// When finish equals num, no layer was stored before the prepended part, so there
				// is nothing to compare.
				if (finish < num){
					// Adding 2 keeps the parity but flips the direction. For example, if the
					// stored layer is 1 and r is 3, every entry from finish on is shifted by 2 (1
					// becomes 3).
					if (r != m_layer[component][0].m_data[finish]) {
						for (int i = finish; i < num;i++)
							m_layer[component][0].m_data[i] = PuMath.modulo(m_layer[component][0].m_data[i]+2, 4);
					}
				}
				return;
			}
	
			// Remember link vertex nv for later trace when we close the boundary.
			int	nv = link.getLastEntry();
			
			// Marking the next vertex keeps makeBoundaries from starting a second component on
			// this loop.
			vertexVisited[nv] = true;
			
			// Find corner.
			PdVector	bndEdge = PdVector.subNew(m_geom.getVertex(nv), m_geom.getVertex(v));
			
			boolean diriOddLayer = (Math.abs(field.getField(1).getVector(e).dot(bndEdge)) < Math.abs(field.getField(0).getVector(e).dot(bndEdge)));
			// A corner is set where the parity of the accumulated layer disagrees with the parity
			// the field gives for the next boundary edge.
			boolean setCorner = (((PuMath.modulo(r, 2) == 1) ^ diriOddLayer)); 			
			
			// Append current vertex always to current polygon list.
			dynVertexPolygon.appendEntry(v); 
			
			// v is appended first, so the corner vertex closes the finished polygon. v is not
			// advanced here, so the next pass walks the same star again and the new polygon also
			// starts at the corner vertex.
			if (setCorner) {
				// Create new polygon when a corner could be traveled from odd to odd layer.
				// Flip direction at boundary change.
				// In another words: if we end up with even layers with same parity.
				appendBoundaryPolygon(
					component,
					dynVertexPolygon.toPiVector(),
					dynElements.toPiVector(), 
					dynLocVertexInd.toPiVector(), 
					dynLayer.toPiVector()
				);
				dynVertexPolygon.setSize(0);
				dynElements.setSize(0);
				dynLocVertexInd.setSize(0);
				dynLayer.setSize(0);
				// For example, startR 0 gives 1 and startR 1 gives 0, which changes the parity for
				// the next polygon.
				r = PuMath.modulo(1 - startR, 4);  // this will be layer of the corner edge in the other comp.
			} else {
				// Continue same polygon list.
				// Check if we arrived again at start vertex.
				// It can happen that we could not start at a corner vertex.
				// In that case only store the accumulated polygon at the current component; do not create a 
				// second component.
				if (v == startV && advanced) {
					// Append the currently traced points, elements, and layers to the first polygon and leave the loop.
					prependFirstBoundaryPolygon(
						component,
						dynVertexPolygon.toPiVector(),
						dynElements.toPiVector(), 
						dynLocVertexInd.toPiVector(), 
						dynLayer.toPiVector());
					// Index in the merged first polygon where its previously stored entries begin;
					// the correction step above uses it.
					finish = dynLayer.getSize();		
				} else {
					// Set next current vertex to close last boundary.
					v = nv;
					advanced = true;
				} 
			}
			// The initial layer is set only on the first pass.
			firstTime = false;
		}
	}

	
	/**
	 * concatNew(new, old) puts the newly traced segment first. A null row means no corner was
	 * found, so the whole boundary becomes one polygon.
	 */
	private void prependFirstBoundaryPolygon(int component, PiVector vertexPolygon, PiVector elements, PiVector locVInd, PiVector layer) {
		
		if (m_vertexPolygon[component] == null) {
			m_vertexPolygon[component] 	= new PiVector[1];
			m_vertexPolygon[component][0] 	= vertexPolygon;
			m_elements[component] 			= new PiVector[1];
			m_elements[component][0] 		= elements;
			m_locVertexInd[component] 		= new PiVector[1];
			m_locVertexInd[component][0] 	= locVInd;
			m_layer[component] 				= new PiVector[1];
			m_layer[component][0] 			= layer;
			
		} else {
			
			m_vertexPolygon[component][0] = PiVector.concatNew(vertexPolygon, m_vertexPolygon[component][0]);
			m_elements[component][0] 	  = PiVector.concatNew(elements, m_elements[component][0]);
			m_locVertexInd[component][0]  = PiVector.concatNew(locVInd, m_locVertexInd[component][0]);
			m_layer[component][0]         = PiVector.concatNew(layer, m_layer[component][0]);
		}
	}

	/**
	 * 	Appends a new polygon component containing a polygon array of vertices (0...n), 
	 * 	elements (0...n-1 with v_[i,i+1] edges) and accumulated layer parity (0...n-1).
	 */
	private void appendBoundaryPolygon(int component, PiVector vertexPolygon, PiVector elements, PiVector locVInd, PiVector layer) {
		
		// First time or second time?
		int num = (m_vertexPolygon[component] == null) ? 0 : m_vertexPolygon[component].length;
		
		// Duplicate arrays for all boundary components.
		PiVector[] newVertexPolygon = new PiVector[num+1];
		PiVector[] newElements 		= new PiVector[num+1];
		PiVector[] newLocVInd 		= new PiVector[num+1];
		PiVector[] newLayer 		= new PiVector[num+1];
		if (num > 0) {
			System.arraycopy(m_vertexPolygon[component], 0, newVertexPolygon, 0, num);
			System.arraycopy(m_elements[component], 0, newElements, 0, num);
			System.arraycopy(m_locVertexInd[component], 0, newLocVInd, 0, num);
			System.arraycopy(m_layer[component], 0, newLayer, 0, num);
		}
	
		// Set current point list of each polygon.
		newVertexPolygon[num] 	= vertexPolygon;
		newElements[num]      	= elements;
		newLocVInd[num] 		= locVInd;
		newLayer[num] 			= layer;
		
		// Store polygon in arrays.
		m_vertexPolygon[component] 	= newVertexPolygon;
		m_elements[component] 		= newElements;
		m_locVertexInd[component] 	= newLocVInd;
		m_layer[component] 			= newLayer;
	}


	public int getNumBoundaryComponents() {
		// 0 before makeBoundaries has run.
		return (m_vertexPolygon == null) ? 0 : m_vertexPolygon.length;
	}

	
	private int appendBoundaryComponent() {
	
		// New rows stay null until appendBoundaryPolygon or prependFirstBoundaryPolygon fill them.
		int index = getNumBoundaryComponents();
		
		// Duplicate arrays for all boundary components.
		PiVector[][] newVertexPolygon 	= new PiVector[index+1][];
		PiVector[][] newElements 		= new PiVector[index+1][];
		PiVector[][] newLocVertexInd 	= new PiVector[index+1][];
		PiVector[][] newLayer 			= new PiVector[index+1][];
		if (index > 0) {
			System.arraycopy(m_vertexPolygon, 0, newVertexPolygon, 0, index);
			System.arraycopy(m_elements, 0, newElements, 0, index);
			System.arraycopy(m_locVertexInd, 0, newLocVertexInd, 0, index);
			System.arraycopy(m_layer, 0, newLayer, 0, index);
		}
			
		// Store arrays.
		m_vertexPolygon = newVertexPolygon;
		m_elements 		= newElements;
		m_locVertexInd 	= newLocVertexInd;
		m_layer 		= newLayer;
		return index;
	}	
	
	
	/**
	 *	Creates the constraints for the gradients.
	 */
	public PdVector[][] makeGradientConstraints() {
		
		// Preallocate gradients.
		int numE = m_geom.getNumElements();
		// Elements without constraints keep a null entry.
		PdVector[][] gradientConstraints = new PdVector[numE][];
		
		// Go through all components.
		int numC = (m_vertexPolygon == null) ? 0 : m_vertexPolygon.length;
		for (int c = 0; c < numC; c++) {
			// Go through all polygons.
			int numD = m_vertexPolygon[c].length;
			for (int d = 0; d < numD; d++) {
				// Pairs (i, i+1) are compared, so the last entry has no partner.
				int dim = m_elements[c][d].getSize() - 1;
				for (int i = 0; i < dim; i++) {
					// Add constraints for each element (but not if link is target of v and v = source of next element). 
					// Currently not reordered; hence we need to check which index is source and which one is target.
					if (m_elements[c][d].m_data[i] == m_elements[c][d].m_data[i+1]) {
						// Constraint we need (vector between all constrained vertices).
						int e0 = m_elements[c][d].m_data[i];
						int e1 = m_elements[c][d].m_data[i+1];
						int locV0 = m_locVertexInd[c][d].m_data[i];
						int locV1 = m_locVertexInd[c][d].m_data[i+1];
						int v0 = m_geom.getElement(e0).m_data[locV0];
						int v1 = m_geom.getElement(e1).m_data[locV1];
						int layer0 = m_layer[c][d].m_data[i];
						
						PdVector constr = PdVector.subNew(m_geom.getVertex(v1), m_geom.getVertex(v0));

						// Preallocate.
						int len = (gradientConstraints[e0] == null) ? 0 : gradientConstraints[e0].length;
						// The array grows by one for each constraint on element e0.
						PdVector[] gc = new PdVector[len+1];
						// Copy array.
						for (int j = 0; j < len; j++)
							gc[j] = gradientConstraints[e0][j];
						// Add new entry.
						gc[len] = new PdVector(6);
						// Layers are kept in 0..3 by PuMath.modulo. Even layers fill slots 0..2 of
						// the 6-vector and odd layers fill slots 3..5.
						if ((layer0 % 2) == 0) {
							for (int j = 0; j < 3; j++)
								gc[len].m_data[j] = constr.m_data[j];
						} else {
							for (int j = 0; j < 3; j++)
								gc[len].m_data[3+j] = constr.m_data[j];
						}
						// Store into correct location.
						gradientConstraints[e0] = gc;
					}
				}
			}
		}
		return gradientConstraints;
	}

}
