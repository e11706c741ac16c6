/*
 * Builds a closed chain of paired edge segments, the 4g-gon, in a PgGon from a triangulated
 * surface, then rewrites it in the hyperboloid model by cutting and re-gluing until its paired
 * labels take a reduced, normalized layout. Segment pairs share one name, and colouring,
 * reduction, normalization, cut, paste and cover all read the gon's neighbour table, where entries
 * 0 and 1 are the segments before and after and entry 2 is the paired segment. Most operations
 * exist twice: one form works on the static m_rGon and one on a gon passed in. The m_rGon forms
 * need compute4gGon(PgElementSet) to have filled m_rGon first. Any step that removes or adds
 * segments rebuilds indices, so callers re-read polygon and neighbour arrays after each step.
 */
package belbeLix.functions;

import belbeLix.vecmath.PuCompGeometry;
import belbeLix.vecmath.PuHyperboloid;
import belbeLix.vecmath.PuIsometry;
import belbeLix.vecmath.PuSpace;
import belbeLix.vecmath.PuSubgroup;

import java.awt.Color;

import jv.geom.PgElementSet;
import jv.geom.PuCleanMesh;
import jv.object.PsDebug;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Static toolkit with no instance state: every member is static, and m_rGon is the only gon shared
 * between calls.
 */
public class PgFourgGon extends PuPlanarMaps {
	
	/**
	 * Gon built by compute4gGon(PgElementSet) and edited in place by every method that takes no
	 * PgGon argument.
	 */
	protected static PgGon m_rGon;
	/**
	 * Reset to 0 whenever compute4gGon(PgElementSet) builds a new gon.
	 */
	protected static int m_start;

	
	/**
	 * Walks the group elements of every coset and turns each open boundary edge of the planar map,
	 * together with the edge it is glued to, into two named segments of a new m_rGon. The segment
	 * endpoints are vertex 1 of the element found for a word and of the element for that word
	 * followed by "rt". Empty slots are dropped, nearby endpoints are merged and neighbours are
	 * computed, so the result is ready for colouring and reduction.
	 */
	public static PgGon compute4gGon(PgElementSet m_planar) {
		
		m_rGon = new PgGon();	
		m_rGon.setName("Label");	
		m_start = 0;
		
		// Compute the number of Polygons;
		PiVector neighbor[] = m_planar.getNeighbours(); 
		// noe is the number of elements, since getNeighbours holds one entry per element.
		int noe = neighbor.length;
		
		int nobF = 0;
		// An element counts once if any of its neighbour entries is -1, that is, if it touches the
		// open boundary.
		for (int i = 0; i < noe; i++) {
			if(neighbor[i].getIndexOf(-1) != -1) { nobF++; }
		}
		// Each glued pair holds two boundary elements, so halving gives the number of labels. For
		// example, 8 boundary elements give 4 labels.
		nobF /= 2;
			
		// Two segments are written per label, and slots left unfilled are removed at the end, so
		// this count only has to be a starting size.
		m_rGon.setNumPolygons(nobF);
		m_rGon.setNumVertices(2 * nobF);
			
		// Label i is the decimal string of i. The label is shared by a segment and its partner and
		// is later compared by name in the reduction.
		m_name = new String[nobF];
		for (int i = 0; i < nobF; i++) {
			m_name[i] = ""+i;
		}
		
		
		// One pass of the loop below handles each coset.
		int nopgon = m_coset.length;
		
		
		String rep, nrep;
		rep = "";
		nrep = "";
		String[] nb = new String[m_p];
		nb[0] = "";
		String s = "";
		// nb[j] is "r" repeated j times. For m_p = 3 this gives "", "r" and "rr", so each coset
		// word is tried with every power of r.
		for (int i = 0; i < m_p; i++) {
			nb[i] = s;
			s = s + "r";
		}
		int index = -1, indv = 0, indp = 0, inds = 0;
		// Marks elements already used as the partner side of a pair, so that a partner reached
		// later as a starting word does not produce a second copy of the pair.
		boolean[] identified = new boolean[m_eltG.length];
		PdVector N, Nn;
		PdVector[] vertex = m_planar.getVertices();
		PiVector[] elt = m_planar.getElements();
		for (int i = 0; i < nopgon; i++) {
			// Inverse of the coset word over the alphabet "rst". The element index for each word
			// is looked up in the group listing m_rRsSt.
			String inv = PuIsometry.getInverseStringElt(m_coset[i], "rst");
			for (int j = 0; j < m_p; j++) {
				rep = inv + nb[j];
				index = PuSubgroup.getIndexOfEltInG(rep, m_rRsSt, "rst", true);
				// The pair is only started on an element whose first neighbour slot is open (-1)
				// and which has not already been claimed as a partner.
				if (neighbor[index].m_data[0] == -1 && !identified[index]) {
					// The first endpoint is vertex 1 of this element, and the second is vertex 1
					// of the element reached by appending "rt".
					N = vertex[elt[index].m_data[1]];
					// The word is printed to standard output for each pair that is found.
					nrep = rep + "rt";
					System.out.println(nrep);
					index = PuSubgroup.getIndexOfEltInG(nrep, m_rRsSt, "rst", true);
					Nn = vertex[elt[index].m_data[1]];
					// Adjacent vertex slots indv and indv+1 hold the endpoints, so each segment
					// owns its own two vertex copies until identifyVertices merges them.
					m_rGon.setVertex(indv, N);
					m_rGon.setVertex(indv + 1, Nn);
					m_rGon.setPolygon(indp, indv, indv + 1);
					m_rGon.getPolygon(indp).setName(m_name[inds]);
					indv += 2;
					indp++;
										
					// The partner element is reached by appending "rs". Its segment again runs
					// from its vertex 1 to the vertex 1 of its "rt" element.
					nrep = rep + "rs";
					index = PuSubgroup.getIndexOfEltInG(nrep, m_rRsSt, "rst", true);
					// Marks the partner element as identified so the outer loop skips it.
					identified[index] = true;
					N = vertex[elt[index].m_data[1]];
					nrep = nrep + "rt";
					index = PuSubgroup.getIndexOfEltInG(nrep, m_rRsSt, "rst", true);
					Nn = vertex[elt[index].m_data[1]];
					m_rGon.setVertex(indv, N);
					m_rGon.setVertex(indv + 1, Nn);
					// The endpoints are stored in reverse order, so the partner segment runs
					// against the first one. The orientation tests used during normalization
					// depend on this.
					m_rGon.setPolygon(indp, indv + 1, indv);
					m_rGon.getPolygon(indp).setName(m_name[inds]);
					indv += 2;
					indp++;
					inds++;
				}
			}
		}
		
		// Slots never filled have size 0. Tag 2 marks them for removeMarkedPolygons.
		for (PiVector p : m_rGon.getPolygons()) {
			if (p.getSize() == 0) { p.setTag(2); }
		}
		m_rGon.removeMarkedPolygons();
		// Segments were written with separate endpoint copies. Merging vertices closer than 0.01
		// joins consecutive segments into a chain, and only then can makeNeighbor find the
		// segments before and after each one.
		PuCleanMesh.identifyVertices(m_rGon, 0.01);
		m_rGon.makeNeighbor();
		return m_rGon;
	}
	
	/**
	 * Builds the gon into cut from two triangulations with the same element numbering. hyper gives
	 * positions and shows which edges are open; eucl gives, across each open edge, the element
	 * glued to it. Each open edge produces one segment, and its glued edge produces a second
	 * segment with the same name. Elements with one open edge are handled first and elements with
	 * two open edges second.
	 */
	public static void compute4gGon(PgElementSet hyper, PgElementSet eucl, PgGon cut) {
		
		PiVector[] hyperNeighbor = hyper.getNeighbours();
		PiVector[] euclNeighbor = eucl.getNeighbours();
		PiVector bound_elt = new PiVector();
		PiVector cone_elt = new PiVector();

		// Compute elements on the boundary and with a cone-point

		for (int i=0; i<hyper.getNumElements(); i++) {
			// Neighbour slot k of an element belongs to the edge that leaves out vertex k, so a -1
			// in slot k marks that edge as open.
			PiVector nb = hyperNeighbor[i];
			int count = 0;
			// Counts the open edges. Two open edges put the element in cone_elt and one puts it in
			// bound_elt. Closed elements are ignored.
			for (int j:nb.m_data) if (j == -1) count++;
			if (count == 2) cone_elt.addEntry(i);
			else if(count == 1) bound_elt.addEntry(i);
		}

		// Create an empty 4g-Gon of the right size.

		int nobE = bound_elt.getSize(), nocE = cone_elt.getSize();
		// Two segments are reserved per boundary or cone element. Slots that stay empty are
		// removed by the cleanup at the end.
		int nop = 2*(nobE + nocE);

		cut.setNumPolygons(nop);
		cut.setNumVertices(nop);

		String[] name = new String[nop];
		for (int i=0; i<nop; i++) name[i] = ""+i;

		PdVector N, Nn;
		PdVector[] vertex = hyper.getVertices();
		PiVector[] face = hyper.getElements();
		int noe = hyper.getNumElements();
		int aux, indelto;
		// Set for both elements of a pair, so a boundary element that is reached later as the
		// glued partner is not paired a second time.
		boolean[] visited = new boolean[noe];
		int indv = 0, indp = 0, inds = 0;

		// Process the boundary elements:

		for (int elt:bound_elt.m_data) {
			// Boundary elements whose pair was already written are skipped.
			if (!visited[elt]) {
				PiVector h_nb = hyperNeighbor[elt];
				PiVector e_nb = euclNeighbor[elt];
				// aux is the local slot of the single open edge. The edge's endpoints are the two
				// other corners, (aux+1)%3 and (aux+2)%3; for aux = 1 these are corners 2 and 0.
				aux = h_nb.getIndexOf(-1);
				N = vertex[face[elt].m_data[(aux+1)%3]];
				Nn = vertex[face[elt].m_data[(aux+2)%3]];
				cut.setVertex(indv, N);
				cut.setVertex(indv + 1, Nn);
				cut.setPolygon(indp, indv, indv + 1);
				cut.getPolygon(indp).setName(name[inds]);
				indv += 2;
				indp++;
				
				// Go to the opposite elt
				indelto = e_nb.m_data[aux];
				PiVector e_nbo = euclNeighbor[indelto];
				// a is the slot where the glued element lists elt, so corners (a+1)%3 and (a+2)%3
				// are the shared edge. They are stored as (a+2, a+1), which reverses the direction
				// against the first segment.
				int a = e_nbo.getIndexOf(elt);
				N = vertex[face[indelto].m_data[(a+2)%3]];
				Nn = vertex[face[indelto].m_data[(a+1)%3]];
				cut.setVertex(indv, N);
				cut.setVertex(indv + 1, Nn);
				cut.setPolygon(indp, indv, indv + 1);
				cut.getPolygon(indp).setName(name[inds]);

				indv += 2;
				indp++;
				inds++;
				
				// Both elements are marked so that neither creates the pair again.
				visited[indelto]=true;		
				visited[elt]=true;
				
			}
		}

		// Process the cone elements. cornerVisited flags the edges that were already considered.

		boolean[][] cornerVisited = new boolean[noe][3];
		// Cone elements have two open edges, and each open edge is considered separately.
		for (int elt:cone_elt.m_data) {
			for (int k=0; k<3; k++) {
				int inda = hyperNeighbor[elt].m_data[k];
				// Only open edges in hyper become segments.
				if (inda == -1) {
					int nb_inda = euclNeighbor[elt].m_data[k];
					// If the glued element was handled in the boundary pass, the edge already has
					// its segments. The corner is only flagged, and nothing is added.
					if (visited[nb_inda]) {
						cornerVisited[elt][k] = true;
					} else if (!cornerVisited[elt][k]) {
						// Add this edge to the 4g-gon:
						N = vertex[face[elt].m_data[(k+1)%3]];
						// The same corner convention as the boundary pass: the edge is corners
						// (k+1)%3 and (k+2)%3 of elt, and the partner is read in reverse order
						// from the glued element.
						Nn = vertex[face[elt].m_data[(k+2)%3]];
						cut.setVertex(indv, N);
						cut.setVertex(indv + 1, Nn);
						cut.setPolygon(indp, indv, indv + 1);
						cut.getPolygon(indp).setName(name[inds]);
						indv += 2;
						indp++;
						// a locates elt in the glued element's neighbour list, which gives the
						// matching edge on that side.
						PiVector e_nbo = euclNeighbor[nb_inda];
						int a = e_nbo.getIndexOf(elt);
						N = vertex[face[nb_inda].m_data[(a+2)%3]];
						Nn = vertex[face[nb_inda].m_data[(a+1)%3]];
						cut.setVertex(indv, N);
						cut.setVertex(indv + 1, Nn);
						cut.setPolygon(indp, indv, indv + 1);
						cut.getPolygon(indp).setName(name[inds]);
						// Flags the edge on both sides. When the loop later reaches the glued cone
						// element, the same pair is not emitted twice.
						cornerVisited[nb_inda][a] = true;
						cornerVisited[elt][k] = true;
						indv += 2;
						indp++;
					inds++;
					}
				}
			}
		}

		// Clean the Gon and compute the neighborhood relations.

		for (PiVector p : cut.getPolygons()) {
			if (p.getSize() == 0) p.setTag(2);
		}

		cut.removeMarkedPolygons();
		PuCleanMesh.identifyVertices(cut, 1e-6);
		cut.makeNeighbor();
	}

	/**
	 * Returns the shared gon, which is null until compute4gGon(PgElementSet) has run.
	 */
	public static PgGon get4gGon() {
		return m_rGon;
	}
	
	/**
	 * Finds the first segment of m_rGon whose two endpoints differ in whether their colour equals
	 * vertex 0's colour, and returns its index, or -1 if there is none. Colours come from
	 * computeIvertices. Reduction calls this to pick the segment it works on next.
	 */
	public static int multPol() {
		int cur=0;
		boolean found=false;
		Color col[]=m_rGon.getVertexColors();
		int nop=m_rGon.getNumPolygons();
		while(!found) {
			PiVector start=m_rGon.getPolygon(cur);
			// Colours are compared with ==, so the test is on Color references. A match needs
			// exactly one endpoint to share vertex 0's colour.
			if(col[start.m_data[0]]==col[0] && col[start.m_data[1]]!=col[0]) found=true;
			else if(col[start.m_data[1]]==col[0] && col[start.m_data[0]]!=col[0]) found=true;
			else cur++;
			// Polygons are scanned in index order, and the scan stops after the last one, so -1
			// means no polygon matched.
			if(cur>nop-1) break;
		}
		// found is only true after a match, and cur then still points at the matching polygon
		// because it is not advanced on that pass.
		if(found) return cur;
		else return -1;
	}
	
	/**
	 * The same search as multPol(), applied to gon. reductionStep(PgGon) uses it.
	 */
	public static int multPolNew(PgGon gon) {
		int cur=0;
		boolean found=false;
		Color col[]=gon.getVertexColors();
		int nop=gon.getNumPolygons();
		while(!found) {
			PiVector start=gon.getPolygon(cur);
			if(col[start.m_data[0]]==col[0] && col[start.m_data[1]]!=col[0]) found=true;
			else if(col[start.m_data[1]]==col[0] && col[start.m_data[0]]!=col[0]) found=true;
			else cur++;
			if(cur>nop-1) break;
		}
		if(found) return cur;
		else return -1;
	}
	
	/**
	 * The same search as multPolNew, used by reduction(PgGon).
	 */
	public static int multPol(PgGon gon) {
		int cur=0;
		boolean found=false;
		Color col[]=gon.getVertexColors();
		int nop=gon.getNumPolygons();
		while(!found) {
			PiVector start=gon.getPolygon(cur);
			if(col[start.m_data[0]]==col[0] && col[start.m_data[1]]!=col[0]) found=true;
			else if(col[start.m_data[1]]==col[0] && col[start.m_data[0]]!=col[0]) found=true;
			else cur++;
			if(cur>nop-1) break;
		}
		if(found) return cur;
		else return -1;
	}
	
	/**
	 * Gives every vertex of gon a random colour for its class of glued vertices. Starting at each
	 * endpoint not yet visited, the walk goes to the neighbouring segment, jumps to that segment's
	 * partner, and takes the matching endpoint, repeating until it returns to the starting vertex.
	 * All vertices met share one colour. Segments are visited in breadth order from segment 0
	 * through their previous and next neighbours.
	 */
	public static void computeIvertices(PgGon gon) {
		int nop=gon.getNumPolygons();
		int nov=gon.getNumVertices();
		PiVector polygon[]=gon.getPolygons();
		Color col[]=new Color[nov];
		int number[]= new int[nov];
		for(int i=0; i<nov ; i++) {
			// One colour is created per vertex, which is enough because there are never more
			// classes than vertices. Each channel is in 0..254.
			col[i]= new Color((int)(Math.random()*255), (int)(Math.random()*255),(int)(Math.random()*255));
		}
		PiVector neighbor[]=gon.getNeighbors();
		boolean visited[]= new boolean[nov];
		boolean visitedPol[]= new boolean[nop];
		int indCol=0;
		boolean back=false;
		int v, cur, s, start, opp, cnext,cprev;
		int next=1;
		// Queue of segment indices. next is the first free slot, and slot 0 is seeded with segment
		// 0.
		int process[]=new int[nop];
		process[0]=0;
		for(int i=0; i<nop; i++) {
			PiVector cpol=polygon[process[i]];
			for(int j=0; j<2;j++) {
				v=cpol.m_data[j];
				// A visited vertex already belongs to a class, so no new class is opened for it.
				if(!visited[v]) {
					gon.setVertexColor(v, col[indCol]);
					number[v]=indCol;
					visited[v]=true;
					back=false;
					s=j;
					cur=process[i];
					start=v;
					while(!back) {
						// s is the endpoint slot being followed. Neighbour slot s is the segment
						// that shares this endpoint.
						cnext=neighbor[cur].m_data[s];
						// Slot 2 of that neighbour is its paired segment, and the walk continues
						// on the paired copy.
						opp= neighbor[cnext].m_data[2];
						// The side on which cnext sees cur decides which endpoint of the partner
						// is the glued copy. Side 0 takes endpoint 0, and otherwise endpoint 1,
						// and s follows it so the next step continues in the same direction.
						int ind=neighbor[cnext].getIndexOf(cur);
						// With ind 0 the walk goes through endpoint 0 of the partner.
						if(ind==0) {
							v=polygon[opp].m_data[0];
							s=0;
						}
						else {
							v=polygon[opp].m_data[1];
							s=1;
						}
						visited[v]=true;
						gon.setVertexColor(v, col[indCol]);
						number[v]=indCol;
						
						cur=opp;
						// The loop stops only when the walk comes back to the start vertex, which
						// closes one class.
						if(v==start) back=true;
					}					
					indCol++;
				}
			}
			visitedPol[process[i]]=true;
			// Neighbours are queued only while next is below nov-1, which keeps the queue writes
			// inside the array sized to the polygon count.
			if(next<nov-1) {
				cnext=neighbor[process[i]].m_data[1];
				cprev=neighbor[process[i]].m_data[0];
				if(!visitedPol[cnext]){
					process[next]=cnext;
					next++;
				}
				if(!visitedPol[cprev]){
					process[next]=cprev;
					next++;
				}
			}
		}	
	}
			
		/**
		 * The same class colouring as computeIvertices(PgGon), applied to m_rGon. The colour table
		 * goes into m_col and the class number of every vertex into m_number, so later code can
		 * read them. Returns m_rGon.
		 */
		public static PgGon computeIvertices() {
			int nop=m_rGon.getNumPolygons();
			int nov=m_rGon.getNumVertices();
			PiVector polygon[]=m_rGon.getPolygons();
			// Replaced on every call, so earlier colour tables and class numbers are discarded.
			m_col=new Color[nov];
			m_number= new int[nov];
			for(int i=0; i<nov ; i++) {
				m_col[i]= new Color((int)(Math.random()*255), (int)(Math.random()*255),(int)(Math.random()*255));
			}
			PiVector neighbor[]=m_rGon.getNeighbors();
			boolean visited[]= new boolean[nov];
			boolean visitedPol[]= new boolean[nop];
			int indCol=0;
			boolean back=false;
			int v, cur, s, start, opp, cnext,cprev;
			int next=1;
			int process[]=new int[nop];
			process[0]=0;
			for(int i=0; i<nop; i++) {
				PiVector cpol=polygon[process[i]];
				for(int j=0; j<2;j++) {
					v=cpol.m_data[j];
					if(!visited[v]) {
						m_rGon.setVertexColor(v, m_col[indCol]);
						m_number[v]=indCol;
						visited[v]=true;
						back=false;
						s=j;
						cur=process[i];
						start=v;
						while(!back) {
							cnext=neighbor[cur].m_data[s];
							opp= neighbor[cnext].m_data[2];
							int ind=neighbor[cnext].getIndexOf(cur);
							if(ind==0) {
								v=polygon[opp].m_data[0];
								s=0;
							}
							else {
								v=polygon[opp].m_data[1];
								s=1;
							}
							visited[v]=true;
							m_rGon.setVertexColor(v, m_col[indCol]);
							m_number[v]=indCol;
							
							cur=opp;
							if(v==start) back=true;
						}					
						indCol++;
					}
				}
				visitedPol[process[i]]=true;
				if(next<nov-1) {
					cnext=neighbor[process[i]].m_data[1];
					cprev=neighbor[process[i]].m_data[0];
					if(!visitedPol[cnext]){
						process[next]=cnext;
						next++;
					}
					if(!visitedPol[cprev]){
						process[next]=cprev;
						next++;
					}
				}
			}	
			return m_rGon;
		}
		
		/**
		 * The same class colouring as computeIvertices(PgGon) on gon. The class numbers stay
		 * local.
		 */
		public static void coloreIvertices(PgGon gon) {
			int nop=gon.getNumPolygons();
			int nov=gon.getNumVertices();
			PiVector polygon[]=gon.getPolygons();
			Color col[]=new Color[nov];
			int number[]= new int[nov];
			for(int i=0; i<nov ; i++) {
				col[i]= new Color((int)(Math.random()*255), (int)(Math.random()*255),(int)(Math.random()*255));
			}
			PiVector neighbor[]=gon.getNeighbors();
			boolean visited[]= new boolean[nov];
			boolean visitedPol[]= new boolean[nop];
			int indCol=0;
			boolean back=false;
			int v, cur, s, start, opp, cnext,cprev;
			int next=1;
			int process[]=new int[nop];
			process[0]=0;
			for(int i=0; i<nop; i++) {
				PiVector cpol=polygon[process[i]];
				for(int j=0; j<2;j++) {
					v=cpol.m_data[j];
					if(!visited[v]) {
						gon.setVertexColor(v, col[indCol]);
						number[v]=indCol;
						visited[v]=true;
						back=false;
						s=j;
						cur=process[i];
						start=v;
						while(!back) {
							cnext=neighbor[cur].m_data[s];
							opp= neighbor[cnext].m_data[2];
							int ind=neighbor[cnext].getIndexOf(cur);
							if(ind==0) {
								v=polygon[opp].m_data[0];
								s=0;
							}
							else {
								v=polygon[opp].m_data[1];
								s=1;
							}
							visited[v]=true;
							gon.setVertexColor(v, col[indCol]);
							number[v]=indCol;
							
							cur=opp;
							if(v==start) back=true;
						}					
						indCol++;
					}
				}
				visitedPol[process[i]]=true;
				if(next<nov-1) {
					cnext=neighbor[process[i]].m_data[1];
					cprev=neighbor[process[i]].m_data[0];
					if(!visitedPol[cnext]){
						process[next]=cnext;
						next++;
					}
					if(!visitedPol[cprev]){
						process[next]=cprev;
						next++;
					}
				}
			}	
		}
		
		/**
		 * The same class colouring again on gon, with nothing returned beyond the vertex colours
		 * set on gon.
		 */
		public static void computeIverticesNew(PgGon gon) {
			int nop=gon.getNumPolygons();
			int nov=gon.getNumVertices();
			PiVector polygon[]=gon.getPolygons();
			Color col[]=new Color[nov];
			int number[]= new int[nov];
			for(int i=0; i<nov ; i++) {
				col[i]= new Color((int)(Math.random()*255), (int)(Math.random()*255),(int)(Math.random()*255));
			}
			PiVector neighbor[]=gon.getNeighbors();
			boolean visited[]= new boolean[nov];
			boolean visitedPol[]= new boolean[nop];
			int indCol=0;
			boolean back=false;
			int v, cur, s, start, opp, cnext,cprev;
			int next=1;
			int process[]=new int[nop];
			process[0]=0;
			for(int i=0; i<nop; i++) {
				PiVector cpol=polygon[process[i]];
				for(int j=0; j<2;j++) {
					v=cpol.m_data[j];
					if(!visited[v]) {
						gon.setVertexColor(v, col[indCol]);
						number[v]=indCol;
						visited[v]=true;
						back=false;
						s=j;
						cur=process[i];
						start=v;
						while(!back) {
							cnext=neighbor[cur].m_data[s];
							opp= neighbor[cnext].m_data[2];
							int ind=neighbor[cnext].getIndexOf(cur);
							if(ind==0) {
								v=polygon[opp].m_data[0];
								s=0;
							}
							else {
								v=polygon[opp].m_data[1];
								s=1;
							}
							visited[v]=true;
							gon.setVertexColor(v, col[indCol]);
							number[v]=indCol;
							
							cur=opp;
							if(v==start) back=true;
						}					
						indCol++;
					}
				}
				visitedPol[process[i]]=true;
				if(next<nov-1) {
					cnext=neighbor[process[i]].m_data[1];
					cprev=neighbor[process[i]].m_data[0];
					if(!visitedPol[cnext]){
						process[next]=cnext;
						next++;
					}
					if(!visitedPol[cprev]){
						process[next]=cprev;
						next++;
					}
				}
			}	
		}
		
		
		
		/**
		 * Applies one reduction to m_rGon on the segment chosen by multPol. If the next segments
		 * of the segment and of its partner share a label, reduce1 merges them. If only the
		 * previous segments match, both segments are first mirrored so that the match counts as
		 * "next". Otherwise reduce2 is used, but only when PuSpace.SPACE is -1. Returns m_rGon.
		 */
		public static PgGon reductionStep() {
			PiVector polygon[]=m_rGon.getPolygons();
			PiVector neighbor[]=m_rGon.getNeighbors();
			// The chosen index is sent to the debug log before the case is decided.
			int cur=multPol();	
			PsDebug.message(" "+cur);
			if(cur==-1) {
				PsDebug.message("The reduction is finished");
			}
			else {
				// cp, cn and co are the previous, next and paired segment of cur. cop and con are
				// the previous and next of the partner.
				int cp=neighbor[cur].m_data[0];
				int cn=neighbor[cur].m_data[1];
				int co=neighbor[cur].m_data[2];
				int con=neighbor[co].m_data[1];
				int cop=neighbor[co].m_data[0];
				// Requires the labels to match and the segments to be distinct, so that a segment
				// is never merged with itself or with its own partner.
				if (polygon[cn].getName().equals(polygon[con].getName()) && co!=cn && cn!=con)
					reduce1(cur);
				else if ((polygon[cp].getName().equals(polygon[cop].getName())) && co!=cp && cp!=cop) {
					// Swaps the endpoints and the previous/next entries of cur and co. The
					// matching previous segments become the next ones, and reduce1, which only
					// looks forward, can then handle them.
					int tmp=polygon[cur].m_data[0];
					polygon[cur].m_data[0]=polygon[cur].m_data[1];
					polygon[cur].m_data[1]=tmp;
					tmp=polygon[co].m_data[0];
					polygon[co].m_data[0]=polygon[co].m_data[1];
					polygon[co].m_data[1]=tmp;
					tmp=neighbor[cur].m_data[0];
					neighbor[cur].m_data[0]=neighbor[cur].m_data[1];
					neighbor[cur].m_data[1]=tmp;
					tmp=neighbor[co].m_data[0];
					neighbor[co].m_data[0]=neighbor[co].m_data[1];
					neighbor[co].m_data[1]=tmp;
					reduce1(cur);
				} else {
					// reduce2 runs only when SPACE is -1. For any other value this step makes no
					// change.
					switch (PuSpace.SPACE) {
					  case -1:
						reduce2(cur);
					  break;
					}
				}
			}
			// Drops segments tagged by the reducers and vertices no longer referenced.
			m_rGon.removeMarkedPolygons();
			m_rGon.removeUnusedVertices();
			return m_rGon;
		}
		
		
		/**
		 * One reduction on gon. Unlike the m_rGon version, the fallback to reduce2 does not depend
		 * on PuSpace.SPACE.
		 */
		public static void reductionStep(PgGon gon) {
			PiVector polygon[]=gon.getPolygons();
			PiVector neighbor[]=gon.getNeighbors();
			int cur=multPolNew(gon);	
			if(cur==-1) {
				PsDebug.message("The reduction is finished");
			}
			else {
				int cp=neighbor[cur].m_data[0];
				int cn=neighbor[cur].m_data[1];
				int co=neighbor[cur].m_data[2];
				int con=neighbor[co].m_data[1];
				int cop=neighbor[co].m_data[0];
				if (polygon[cn].getName().equals(polygon[con].getName()) && co!=cn && cn!=con)
					reduce1(cur, gon);
				else if ((polygon[cp].getName().equals(polygon[cop].getName())) && co!=cp && cp!=cop) {
					int tmp=polygon[cur].m_data[0];
					polygon[cur].m_data[0]=polygon[cur].m_data[1];
					polygon[cur].m_data[1]=tmp;
					tmp=polygon[co].m_data[0];
					polygon[co].m_data[0]=polygon[co].m_data[1];
					polygon[co].m_data[1]=tmp;
					tmp=neighbor[cur].m_data[0];
					neighbor[cur].m_data[0]=neighbor[cur].m_data[1];
					neighbor[cur].m_data[1]=tmp;
					tmp=neighbor[co].m_data[0];
					neighbor[co].m_data[0]=neighbor[co].m_data[1];
					neighbor[co].m_data[1]=tmp;
					reduce1(cur, gon);
				} else {
					reduce2(cur,gon);
				}
			}
			gon.removeMarkedPolygons();
			gon.removeUnusedVertices();
		}
		
		
		/**
		 * Repeats the reduction step on gon until multPol(gon) finds no segment to work on.
		 */
		public static void reduction(PgGon gon) {
			int cur=multPol(gon);	
			while(cur!=-1) {
				// Read again on every pass, because reduce1 and reduce2 rebuild gon's arrays and
				// renumber its segments.
				PiVector polygon[]=gon.getPolygons();
				PiVector neighbor[]=gon.getNeighbors();
				int cp=neighbor[cur].m_data[0];
				int cn=neighbor[cur].m_data[1];
				int co=neighbor[cur].m_data[2];
				int con=neighbor[co].m_data[1];
				int cop=neighbor[co].m_data[0];
				if (polygon[cn].getName().equals(polygon[con].getName()) && co!=cn && cn!=con)
					reduce1(cur, gon);
				else if ((polygon[cp].getName().equals(polygon[cop].getName())) && co!=cp && cp!=cop) {
					int tmp=polygon[cur].m_data[0];
					polygon[cur].m_data[0]=polygon[cur].m_data[1];
					polygon[cur].m_data[1]=tmp;
					tmp=polygon[co].m_data[0];
					polygon[co].m_data[0]=polygon[co].m_data[1];
					polygon[co].m_data[1]=tmp;
					tmp=neighbor[cur].m_data[0];
					neighbor[cur].m_data[0]=neighbor[cur].m_data[1];
					neighbor[cur].m_data[1]=tmp;
					tmp=neighbor[co].m_data[0];
					neighbor[co].m_data[0]=neighbor[co].m_data[1];
					neighbor[co].m_data[1]=tmp;
					reduce1(cur, gon);
				} else {
					reduce2(cur,gon);
				}
				// The next segment is chosen on the updated gon.
				cur=multPol(gon);
			}			
			
		}
		
		/**
		 * Repeats the m_rGon reduction step until multPol() returns -1. If a pass makes no change,
		 * for example when SPACE is not -1 and neither label case applies, the same index is
		 * chosen again.
		 */
		public static PgGon reduction() {
			int cur=multPol();	
			while(cur!=-1) {
				PiVector polygon[]=m_rGon.getPolygons();
				PiVector neighbor[]=m_rGon.getNeighbors();
				int cp=neighbor[cur].m_data[0];
				int cn=neighbor[cur].m_data[1];
				int co=neighbor[cur].m_data[2];
				int con=neighbor[co].m_data[1];
				int cop=neighbor[co].m_data[0];
				if (polygon[cn].getName().equals(polygon[con].getName()) && co!=cn && cn!=con)
					reduce1(cur);
				else if ((polygon[cp].getName().equals(polygon[cop].getName())) && co!=cp && cp!=cop) {
					int tmp=polygon[cur].m_data[0];
					polygon[cur].m_data[0]=polygon[cur].m_data[1];
					polygon[cur].m_data[1]=tmp;
					tmp=polygon[co].m_data[0];
					polygon[co].m_data[0]=polygon[co].m_data[1];
					polygon[co].m_data[1]=tmp;
					tmp=neighbor[cur].m_data[0];
					neighbor[cur].m_data[0]=neighbor[cur].m_data[1];
					neighbor[cur].m_data[1]=tmp;
					tmp=neighbor[co].m_data[0];
					neighbor[co].m_data[0]=neighbor[co].m_data[1];
					neighbor[co].m_data[1]=tmp;
					reduce1(cur);
				} else {
					switch (PuSpace.SPACE) {
					  case -1:
						reduce2(cur);
					  break;
					}
				}
				cur=multPol();			
				
			}
			
			return m_rGon;
		}
		
		/**
		 * Merges segment a with its next segment an, and a's partner ao with the partner's next
		 * segment aon. The two absorbed segments are removed and the chain is relinked around
		 * them. reductionStep calls it when those two next segments carry the same label.
		 */
		public static void reduce1(int a) {
			PiVector polygon[]=m_rGon.getPolygons();
			PiVector neighbor[]=m_rGon.getNeighbors();
			int an=neighbor[a].m_data[1];
			int ao=neighbor[a].m_data[2];
			int ann=neighbor[an].m_data[1];
			int aon=neighbor[ao].m_data[1];
			int aonn=neighbor[aon].m_data[1];
			// (x+1)%2 turns slot 0 into 1 and slot 1 into 0. Starting from the slot getLocIndVert
			// reports for a in an, it picks an's other slot.
			int ind=(m_rGon.getLocIndVert(an,a)+1)%2;
			// a takes over an's far endpoint, and ao takes the same slot of aon. This assumes aon
			// runs like an relative to its predecessor.
			polygon[a].m_data[1]=polygon[an].m_data[ind];
			polygon[ao].m_data[1]=polygon[aon].m_data[ind];
			// a and ao now point past the removed segments to ann and aonn, and those segments
			// point back, so the chain stays closed.
			neighbor[a].m_data[1]=ann;
			ind=m_rGon.getLocIndVert(ann, an);
			neighbor[ann].m_data[ind]=a;
			neighbor[ao].m_data[1]=aonn;
			ind=m_rGon.getLocIndVert(aonn, aon);
			neighbor[aonn].m_data[ind]=ao;
			// Tag 2 marks the absorbed segments for removeMarkedPolygons, and makeNeighbor then
			// renumbers the remaining segments.
			polygon[an].setTag(2);
			polygon[aon].setTag(2);
			m_rGon.removeMarkedPolygons();
			m_rGon.removeUnusedVertices();
			m_rGon.makeNeighbor();
	
		}
		/**
		 * The same merge as reduce1(int) on gon.
		 */
		public static void reduce1(int a, PgGon gon) {
			PiVector polygon[]=gon.getPolygons();
			PiVector neighbor[]=gon.getNeighbors();
			int an=neighbor[a].m_data[1];
			int ao=neighbor[a].m_data[2];
			int ann=neighbor[an].m_data[1];
			int aon=neighbor[ao].m_data[1];
			int aonn=neighbor[aon].m_data[1];
			int ind=(gon.getLocIndVert(an,a)+1)%2;
			polygon[a].m_data[1]=polygon[an].m_data[ind];
			polygon[ao].m_data[1]=polygon[aon].m_data[ind];
			neighbor[a].m_data[1]=ann;
			ind=gon.getLocIndVert(ann, an);
			neighbor[ann].m_data[ind]=a;
			neighbor[ao].m_data[1]=aonn;
			ind=gon.getLocIndVert(aonn, aon);
			neighbor[aonn].m_data[ind]=ao;
			polygon[an].setTag(2);
			polygon[aon].setTag(2);
			gon.removeMarkedPolygons();
			gon.removeUnusedVertices();
			gon.makeNeighbor();
		}
		
		/**
		 * Used when no label match exists. The chain is cut from endpoint 0 of a to the far
		 * endpoint of the next segment an, and an is then glued onto its partner.
		 */
		public static void reduce2(int a) {		
			int nov=m_rGon.getNumVertices();
			PiVector neighbor[]=m_rGon.getNeighbors();
			// The vertex count is raised by one before the cut. cut then appends two more vertex
			// copies after this slot.
			m_rGon.setNumVertices(nov+1);
			int an=neighbor[a].m_data[1];
			int ind=m_rGon.getLocIndVert(an, a);
			// Same index idea as in reduce1: (ind+1)%2 takes the other endpoint slot of an.
			cutAndPaste(a, 0, an, (ind+1)%2,
					an, m_rGon.getOpposite(an));
		}
		
		/**
		 * The same cut-and-paste step as reduce2(int) on gon.
		 */
		public static void reduce2(int a, PgGon gon) {		
			int nov=gon.getNumVertices();
			PiVector neighbor[]=gon.getNeighbors();
			gon.setNumVertices(nov+1);
			int an=neighbor[a].m_data[1];
			int ind=gon.getLocIndVert(an, a);
			cutAndPaste(a, 0, an, (ind+1)%2,
					an, gon.getOpposite(an), gon);
		}
	
		/**
		 * Alternates step 1 and step 2 on m_rGon until step 1 finds no alternating pair left. The
		 * temporary gon only receives copies for inspection.
		 */
		public static PgGon normalization() {
			PgGon test= new PgGon();
			while(normalizationStep1(test))
				normalizationStep2(test);
			return m_rGon;
		}

		/**
		 * The same loop on gon.
		 */
		public static void normalization(PgGon gon) {
			PgGon test= new PgGon();
			while(normalizationStep1(test,gon))
				normalizationStep2(test,gon);
		}
		
		/**
		 * Looks for a label pair that alternates with another. If one is found, either reorients
		 * so the pair lies next to a matching neighbour, or cuts and pastes so it does, and sets
		 * the start segment for step 2. g gets a copy of gon in both outcomes. Returns false when
		 * nothing remains to normalize.
		 */
		public static boolean normalizationStep1(PgGon g, PgGon gon) {
			PiVector alternateInd= new PiVector(2);
			// alternateInd receives the two segments a and b found by the search.
			if(searchForAlternateLabel(alternateInd,gon)) {
				int a=alternateInd.m_data[0];
				int b=alternateInd.m_data[1];
				int bo=gon.getOpposite(b);
				int ao=gon.getOpposite(a);
				
				// If the segment before a already fits, a's partner is oriented like it and the
				// start moves to the partner. Otherwise the segment after a is tried, with a as
				// the start.
				if(gon.scanPrev(a)) {
					gon.giveSameOrientation(ao,gon.getPrev(a));
					gon.setStart(gon.getOpposite(a));
				}
				else if(gon.scanNext(a)) {
					gon.giveSameOrientation(a, gon.getNext(a));	
					gon.setStart(a);
				}
				else {
					// The hyperboloid origin decides which piece moves in cutAndPaste: the piece
					// containing the origin stays fixed.
					PdVector O=PuHyperboloid.m_O;
					
					cutAndPaste(a,1,ao,1,b,bo,O,gon);
					
					gon.setStart(a);
				}
				// g is overwritten on every call, so it always shows the latest state.
				g.copy(gon);
				return true;
			}
			else {
				PsDebug.message("Normalization is finished");
				g.copy(gon);
				return false;
			}
			
		}
		
		
		/**
		 * The m_rGon form of normalizationStep1(PgGon, PgGon). It also logs the chosen start and
		 * the gon's text form.
		 */
		public static boolean normalizationStep1(PgGon g) {
			PiVector alternateInd= new PiVector(2);
			if(searchForAlternateLabel(alternateInd)) {
				int a=alternateInd.m_data[0];
				int b=alternateInd.m_data[1];
				int bo=m_rGon.getOpposite(b);
				int ao=m_rGon.getOpposite(a);
				PsDebug.message("Start at "+a);
				if(m_rGon.scanPrev(a)) {
					m_rGon.giveSameOrientation(ao,m_rGon.getPrev(a));
					m_rGon.setStart(m_rGon.getOpposite(a));
				}
				else if(m_rGon.scanNext(a)) {
					m_rGon.giveSameOrientation(a, m_rGon.getNext(a));	
					m_rGon.setStart(a);
				}
				else {
					PdVector O=PuHyperboloid.m_O;
					
					cutAndPaste(a,1,ao,1,b,bo,O);
					
					m_rGon.setStart(a);
				}
				PsDebug.message(m_rGon.read());
				g.copy(m_rGon);
				return true;
			}
			else {
				PsDebug.message("Normalization is finished");
				g.copy(m_rGon);
				return false;
			}
			
		}

		/**
		 * Searches m_rGon for a segment c and a segment a whose labels alternate with c's by
		 * check(c, a). Both segments and their partners get tag 0 so later searches skip them. The
		 * indices are placed in alt. Returns true only when c is not yet normalized.
		 */
		public static boolean searchForAlternateLabel(PiVector alt) {
		
			PiVector neighbor[]=m_rGon.getNeighbors();
			PiVector polygon[]=m_rGon.getPolygons();
			// The loop bound is the vertex count. The inner walk uses the same value as its step
			// limit.
			int nop=m_rGon.getNumVertices();
			for(int i=0; i< nop ; i++) {
				boolean found=false;
				int c=i;
				int ind,a,an;
				int cn=m_rGon.getNext(c);
				
				// Tag 0 means the segment was already used as part of an alternating pair.
				if(!polygon[c].hasTag(0)) {
					a=c;
					an=cn;
					ind=0;
					while(!found && ind < nop) {
						// Each step moves to the neighbour of an that is not the segment it came
						// from. This follows the chain whichever way each segment is oriented.
						if(neighbor[an].m_data[1]==a) {
							a=an;
							an=neighbor[an].m_data[0];
						}
						else {
							a=an;
							an=neighbor[an].m_data[1];
						}
						// Segments that are already tagged are passed over but still walked
						// through.
						if(!(polygon[a].hasTag(0))) found=check(c,a);
						ind++;
					}
					// a holds the segment that passed check, because the walk stops as soon as
					// found becomes true.
					if(found) {
						alt.m_data[0]=c;
						alt.m_data[1]=a;
						PsDebug.message(c+","+a);
						// add marking
						polygon[c].setTag(0);
						// Partners are tagged together with c and a, so neither side of either
						// pair is picked again.
						polygon[a].setTag(0);
						polygon[neighbor[c].m_data[2]].setTag(0);
						polygon[neighbor[a].m_data[2]].setTag(0);
						// A pair that is already normalized at c makes the search report false,
						// and normalization ends.
						if(m_rGon.isNormalized(c))
							return false;
						else return true;
					}
				}
			}
			return false;
		}
		
		/**
		 * The same search as searchForAlternateLabel(PiVector) on gon, using checkNew for the
		 * alternation test.
		 */
		public static boolean searchForAlternateLabel(PiVector alt, PgGon gon) {
		
			PiVector neighbor[]=gon.getNeighbors();
			PiVector polygon[]=gon.getPolygons();
			int nop=gon.getNumVertices();
			for(int i=0; i< nop ; i++) {
				boolean found=false;
				int c=i;
				int a,an,ind;
				int cn=gon.getNext(c);
				
				if(!polygon[c].hasTag(0)) {
					a=c;
					an=cn;
					ind=0;
					while(!found && ind < nop) {
						if(neighbor[an].m_data[1]==a) {
							a=an;
							an=neighbor[an].m_data[0];
						}
						else {
							a=an;
							an=neighbor[an].m_data[1];
						}
						if(!(polygon[a].hasTag(0))) found=checkNew(c,a,gon);
						ind++;
					}
					if(found) {
						alt.m_data[0]=c;
						alt.m_data[1]=a;
						polygon[c].setTag(0);
						polygon[a].setTag(0);
						polygon[neighbor[c].m_data[2]].setTag(0);
						polygon[neighbor[a].m_data[2]].setTag(0);
						if(gon.isNormalized(c)) 
							return false;
						else return true;
					}
				}
			}
			return false;
		}
		
		/**
		 * Completes the block started by step 1: if m_rGon is not normalized at its start segment
		 * a, the chain is cut between the far endpoints of a's next segment b and its partner, and
		 * a's partner is pasted onto a. The origin keeps its piece fixed. Always returns true.
		 */
		public static boolean normalizationStep2(PgGon g) {
			int a=m_rGon.getStart();
			int ao=m_rGon.getOpposite(a);
			int b=m_rGon.getNext(a);
			int bo=m_rGon.getOpposite(b);
			PdVector O=PuHyperboloid.m_O;
			// Already normalized blocks are left as they are, and g still gets the copy.
			if(!m_rGon.isNormalized(a))
				cutAndPaste(b,1,bo,1,ao,a,O,m_rGon);
			g.copy(m_rGon);
			return true;
		}
		
		/**
		 * The same completion step as normalizationStep2(PgGon) on gon.
		 */
		public static boolean normalizationStep2(PgGon g, PgGon gon) {
			int a=gon.getStart();
			int ao=gon.getOpposite(a);
			int b=gon.getNext(a);
			int bo=gon.getOpposite(b);
			PdVector O=PuHyperboloid.m_O;
			if(!gon.isNormalized(a))
				cutAndPaste(b,1,bo,1,ao,a,O,gon);
			g.copy(gon);
			
			return true;
		}
		
		/**
		 * Moves g's start forward until scanNext holds, then flips segments so that, counted from
		 * the start, segments at odd distances share its orientation and segments at even
		 * distances oppose it. Always returns true.
		 */
		public static boolean asureOrientation(PgGon g) {
			int a=g.getStart();
			int ind=1;
			// followNextBy(ind) counts from the current start, so ind grows by one to test each
			// later segment in turn.
			while(!g.scanNext(a)) {
				a=g.followNextBy(ind);
				ind++;
			}
			g.setStart(a);
			int nop=g.getNumPolygons();
			int b;
			boolean[] flipped = new boolean[nop];
			// i runs over distances 1..nop-1 from the start a.
			for(int i=1; i<nop; i++) {
				b=g.followNextBy(i);
				// flipped covers both segments of a pair, so a partner reached later is not
				// flipped back.
				if((i%2==0) && g.hasSameOrientation(a, b) && !flipped[b]) {
					g.flip(b); flipped[b] = true; flipped[g.getOpposite(b)] = true;
				}
				else if((i%2!=0) && !g.hasSameOrientation(a, b) && !flipped[b]) {
					g.flip(b); flipped[b] = true; flipped[g.getOpposite(b)] = true;
				}
			}
			return true;
		}
		
		/**
		 * Tests whether the pair (b, bo) interleaves with the pair (a, ao) while walking from a to
		 * ao. a, ao, b and bo each weigh 1. If followNextBy(org, 0) is org itself, a and ao give 2
		 * of the count, so 3 means exactly one of b and bo lies between them. For example, a b ao
		 * bo gives true, and a b bo ao gives false.
		 */
		public static boolean check(int a, int b, PgGon g) {
			int nop=g.getNumPolygons();
			int ao=g.getOpposite(a);
			int bo=g.getOpposite(b);
			int index[];
			index = new int[nop];
			for(int i=0; i<nop; i++) index[i]=0;
			// Marks the four segments of the two pairs. Every other segment adds 0.
			index[a]=1;
			index[ao]=1;
			index[b]=1;
			index[bo]=1;
			int count=0;
			int ind=0;
			int cnt=0;
			int org=a;
			// The walk is capped at 101 steps, so a neighbour table that never reaches ao ends
			// with an error message and false.
			do {
				if(a==ao) {
					// Reaching ao ends the walk. Only then is the count compared with 3.
					if(count==3) return true;
					else return false;
				}
				else {
					// Steps are counted from the fixed origin org, so ind is the distance walked
					// from a.
					a=g.followNextBy(org,ind);
					count+=index[a];
					ind++;
				}
			}while(++cnt<=100);
			System.err.println("Check does not return, check neighbor");
			return false;
		}
		
	
		/**
		 * The same interleaving test as check(int, int, PgGon) on m_rGon.
		 */
		public static boolean check(int a, int b) {
			int nop=m_rGon.getNumPolygons();
			int ao=m_rGon.getOpposite(a);
			int bo=m_rGon.getOpposite(b);
			int index[];
			index = new int[nop];
			for(int i=0; i<nop; i++) index[i]=0;
			index[a]=1;
			index[ao]=1;
			index[b]=1;
			index[bo]=1;
			int count=0;
			int ind=0;
			int cnt=0;
			int org=a;
			do {
				if(a==ao) {
					if(count==3) return true;
					else return false;
				}
				else {
					a=m_rGon.followNextBy(org,ind);
					count+=index[a];
					ind++;
				}
			}while(++cnt<=100);
			System.err.println("Check does not return, check neighbor");
			return false;
		}
		
		/**
		 * The same interleaving test on gon, used by searchForAlternateLabel(PiVector, PgGon).
		 */
		public static boolean checkNew(int a, int b, PgGon gon) {
			int nop=gon.getNumPolygons();
			int ao=gon.getOpposite(a);
			int bo=gon.getOpposite(b);
			int index[];
			index = new int[nop];
			for(int i=0; i<nop; i++) index[i]=0;
			index[a]=1;
			index[ao]=1;
			index[b]=1;
			index[bo]=1;
			int count=0;
			int ind=0;
			int cnt=0;
			int org=a;
			do {
				if(a==ao) {
					if(count==3) return true;
					else return false;
				}
				else {
					a=gon.followNextBy(org,ind);
					count+=index[a];
					ind++;
				}
			}while(++cnt<=100);
			System.err.println("Check does not return, check neighbor");
			return false;
		}
		
		
		/**
		 * Moves g's vertices onto a regular polygon in the hyperboloid model. The points lie at
		 * distance 1 from the origin (1,0,0), at equal angles 2π/(4·m_g) apart, and are assigned
		 * in the order the chain walk first meets the vertices.
		 */
		public static void regularize(PgGon g) {
			g.makeNeighbor();
			double radius=1;
			int nov=g.getNumVertices();
			PdVector regVertex[] = new PdVector[nov];
				for (int i=0;i<nov;i++) { regVertex[i] = new PdVector(3); }
				// (cosh 1, sinh 1, 0) is the hyperboloid point at distance 1 from (1,0,0) along
				// the second axis.
				regVertex[0] = new PdVector(Math.cosh(radius),Math.sinh(radius),0);
				PdMatrix r = new PdMatrix(3);
				for ( int i=1; i<nov; i++) {
					// Rotation angle for point i. With m_g = 2 the step is π/4, so 8 points close
					// the circle when nov is 8.
					double alpha=2*i*Math.PI/(4*m_g);
					PuHyperboloid.rotateAroundPoint(r,new PdVector(1,0,0),alpha);
					r.leftMultMatrix(regVertex[i],regVertex[0]);
				}
			PiVector polygon[]=g.getPolygons();
			PiVector neighbor[]=g.getNeighbors();
			PdVector vertex[]=g.getVertices();
			// The walk starts at segment 0, and ind is the next free regular position.
			int a=0; int ind=0;
			int an=neighbor[a].m_data[1];
			boolean mooved[]=new boolean[nov];
			// The walk stops when the next segment is 0 again, so every segment on the loop
			// through segment 0 is visited once.
			while(an!=0) {
				// copy writes into the existing vertex object, so other references to that vertex
				// see the new position.
				if(!mooved[polygon[a].m_data[0]]) {
					vertex[polygon[a].m_data[0]].copy(regVertex[ind]);
					
					mooved[polygon[a].m_data[0]]=true;
					ind++;
				}
				if(!mooved[polygon[a].m_data[1]]) {
					vertex[polygon[a].m_data[1]].copy(regVertex[ind]);
					
					mooved[polygon[a].m_data[1]]=true;
					ind++;
				}
				// Moves to whichever neighbour of an is not the segment just left, the same rule
				// as in searchForAlternateLabel.
				if(neighbor[an].m_data[1]==a) {
					a=an;
					an=neighbor[an].m_data[0];
				}
				else {
					a=an;
					an=neighbor[an].m_data[1];
				}		
			}
		}
		
		
		/**
		 * First move toward a symmetric layout. It orients m_rGon globally and then cuts between
		 * endpoint 1 of the segments one and four steps after the start, gluing the fourth segment
		 * onto its partner. The start is restored afterwards.
		 */
		public static PgGon symmetricNormalizedStep1() {
			m_rGon.makeGlobalOrientation();
			int start= m_rGon.getStart();
			int l_4=m_rGon.followNextBy(4);
			int l_1=m_rGon.followNextBy(1);
			// Index counts are taken before the cut, because cutAndPaste renumbers the segments.
			cutAndPaste(l_1,1,l_4,1,l_4);
			// cutAndPaste resets the start to 0, so the original start index is set again.
			m_rGon.setStart(start);
			return m_rGon;
		}
	
		/**
		 * Second move: the cut runs from endpoint 0 of the partner of the third segment to
		 * endpoint 0 of the segment after the third, and that partner is glued. The start is
		 * restored.
		 */
		public static PgGon symmetricNormalizedStep2() {
			int start=m_rGon.getStart();
			int l_3=m_rGon.followNextBy(3);
			int l_3o=m_rGon.getOpposite(l_3);
			int l_3n=m_rGon.getNext(l_3);
			cutAndPaste(l_3o,0,l_3n,0,l_3o);
			m_rGon.setStart(start);
			return m_rGon;
		}
		
		
		/**
		 * Runs four cut-and-paste moves in a row on m_rGon: the two steps above, then the same
		 * pattern around the third and fifth segments. Positions are recomputed with followNextBy
		 * before each move because the previous move renumbered the segments.
		 */
		public static PgGon symmetricNormalized() {
			m_rGon.makeGlobalOrientation();
			int start= m_rGon.getStart();

			int l_4=m_rGon.followNextBy(4);
			int l_1=m_rGon.followNextBy(1);
			cutAndPaste(l_1,1,l_4,1,l_4);
			m_rGon.setStart(start);
			
			// Counted from the restored start, after the first move has changed the chain.
			int l_3=m_rGon.followNextBy(3);
			int l_3o=m_rGon.getOpposite(l_3);
			int l_3n=m_rGon.getNext(l_3);
			cutAndPaste(l_3o,0,l_3n,0,l_3o);
			m_rGon.setStart(start);
			
			// Third move: cut from endpoint 1 of the third segment to endpoint 1 of the segment
			// before its partner.
			l_3=m_rGon.followNextBy(3);
			l_3o=m_rGon.getOpposite(l_3);
			int l_3op=m_rGon.getPrev(l_3o);
			cutAndPaste(l_3,1,l_3op,1,l_3op);
			
			// Fourth move: cut from endpoint 0 of the fifth segment's partner to endpoint 0 of the
			// segment after the fifth.
			int l_5=m_rGon.followNextBy(5);
			int l_5o=m_rGon.getOpposite(l_5);
			int l_5n=m_rGon.getNext(l_5);
			cutAndPaste(l_5o,0,l_5n,0,l_5o);
		
			return m_rGon;
		}
		
		/**
		 * Splits m_rGon at the far ends of a and b and moves the piece from a to b by the isometry
		 * that relates segment c to its partner. When c is a's next segment, c is then rewired
		 * onto the copied endpoints. Orientations of b and c are adjusted first so the endpoint
		 * slots used below are the intended ones.
		 */
		public static PgGon cutAndPaste(int a, int b, int c){
			
			m_rGon.setStart(a);
			// b is made to run against the chain direction and c to run with it.
			if(m_rGon.isEdgeOriented(b))
				m_rGon.flip(b);
			if(!m_rGon.isEdgeOriented(c))
				m_rGon.flip(c);
	
			int nov;
			PiVector polygon[]=m_rGon.getPolygons();
			PiVector neighbor[]=m_rGon.getNeighbors();
			// Clones of endpoint 1 of a and of b become new vertices nov and nov+1. They carry
			// vertex 0's colour.
			PdVector v1=(PdVector)m_rGon.getVertex(polygon[a].m_data[1]).clone();
			PdVector v2=(PdVector)m_rGon.getVertex(polygon[b].m_data[1]).clone();
			nov=m_rGon.getNumVertices();
			m_rGon.setNumVertices(nov+2);
			m_rGon.setVertex(nov,v1);
			m_rGon.setVertex(nov+1,v2);
			m_rGon.setVertexColor(nov,m_rGon.getVertexColor(0));
			m_rGon.setVertexColor(nov+1,m_rGon.getVertexColor(0));
			int an=neighbor[a].m_data[1];
			int bn=neighbor[b].m_data[1];
			int cn=neighbor[c].m_data[1];
			// The segments after a and after b are moved onto the clones, which opens the chain at
			// those two points.
			int ind=m_rGon.getLocIndVert(an, a);
			polygon[an].m_data[ind]=nov;
			ind=m_rGon.getLocIndVert(bn, b);
			polygon[bn].m_data[ind]=nov+1;
			PdVector vertex[]=m_rGon.getVertices();
			int co=neighbor[c].m_data[2];
			// Each segment is mapped to a standard position by mapToCoshCurve. T2 is inverted
			// before being combined with T1, so the result relates the two segments of the pair c,
			// co.
			PdMatrix T1= PuHyperboloid.mapToCoshCurve(vertex[polygon[c].m_data[0]],vertex[polygon[c].m_data[1]]);
			PdMatrix T2= PuHyperboloid.mapToCoshCurve(vertex[polygon[co].m_data[0]],vertex[polygon[co].m_data[1]]);
			T2.invert();
			T1.leftMult(T2);
			// The piece from a to b, as gathered by getComponent, is the part that moves.
			PiVector pol=getComponent(a,b);
			int len=pol.getSize();
			boolean checked[] = new boolean[nov+2];
			for(int i=0; i<len; i++) {
				PiVector cPol = polygon[pol.m_data[i]];
				for(int j=0; j<2; j++) {
					// checked makes sure a vertex shared by two segments is transformed once and
					// not twice.
					if(!checked[cPol.m_data[j]]) {
						vertex[cPol.m_data[j]].leftMultMatrix(T1);
						checked[cPol.m_data[j]]=true;
					}
				}
			}
			// In this case c becomes the segment from a's endpoint to the partner of a's endpoint,
			// and its partner's endpoint 1 becomes clone nov+1.
			if(c==an) {
				ind=m_rGon.getLocIndVert(cn, c);
				polygon[cn].m_data[ind]=polygon[co].m_data[1];
				polygon[c].m_data[0]=polygon[a].m_data[1];
				polygon[c].m_data[1]=polygon[m_rGon.getOpposite(a)].m_data[1];
				polygon[co].m_data[0]=polygon[co].m_data[0];
				polygon[co].m_data[1]=nov+1;
			}
			else {
				int cp=neighbor[c].m_data[0];
				ind=m_rGon.getLocIndVert(cp, c);
			}
			m_rGon.removeUnusedVertices();
			m_rGon.makeNeighbor();
			
			return m_rGon;
			
		}
	
		/**
		 * Cuts m_rGon along a new diagonal from endpoint inda of a to endpoint indb of b. Both
		 * endpoints are cloned, one new segment joins the originals and another joins the clones.
		 * The segments beside the cut points are then moved onto the clones, so the chain splits
		 * into two loops, each closed by one of the new segments.
		 */
		public static void cut(int a, int inda, int b, int indb){
			PdVector v1, v2;
			int nov, nop;
			PiVector polygon[]=m_rGon.getPolygons();
			// Clones are taken before any rewiring, and they get the colours of the vertices they
			// copy.
			v1=(PdVector)m_rGon.getVertex(polygon[a].m_data[inda]).clone();
			v2=(PdVector)m_rGon.getVertex(polygon[b].m_data[indb]).clone();
			nov=m_rGon.getNumVertices();
			nop=m_rGon.getNumPolygons();
			m_rGon.setNumVertices(nov+2);
			m_rGon.setVertex(nov,v1);
			m_rGon.setVertex(nov+1,v2);
			// The clones are given the same colour as the vertex they copy, which keeps them in
			// the same class.
			m_rGon.setVertexColor(nov,m_rGon.getVertexColor(polygon[a].m_data[inda]));
			m_rGon.setVertexColor(nov+1,m_rGon.getVertexColor(polygon[b].m_data[indb]));
			// newc joins the original endpoints and newco joins the clones. Together they form the
			// pair created by the cut.
			PiVector newc = new PiVector(2);
			PiVector newco = new PiVector(2);
			newc.m_data[0]=polygon[a].m_data[inda];
			newc.m_data[1]=polygon[b].m_data[indb];
			newco.m_data[0]=nov;
			newco.m_data[1]=nov+1;
			m_rGon.setNumPolygons(nop+2);
			m_rGon.setPolygon(nop, newc);
			m_rGon.setPolygon(nop+1, newco);
			// The placeholder name "-1" marks the new pair until paste gives it the label of the
			// pair it glues.
			m_rGon.getPolygon(nop).setName("-1");
			m_rGon.getPolygon(nop+1).setName("-1");
			// Whether a and b run the same way, together with the two slots, decides which
			// neighbour of each is moved onto its clone. For example, with opposite directions and
			// both slots 1, the next segments of a and b move to nov and nov+1.
			boolean orient=m_rGon.hasSameOrientation(a,b);
			int ind=-1;
			int bn=m_rGon.getNext(b);
			int an =m_rGon.getNext(a);
			int bp=m_rGon.getPrev(b);
			int ap=m_rGon.getPrev(a);
			// In the mixed-slot cases a or b itself is moved onto its clone, and not a neighbour
			// of it.
			if(!orient) {
				if(indb==inda) {
					if(indb==0) {
						ind=m_rGon.getLocIndVert(ap, a);
						polygon[ap].m_data[ind]=nov;
						ind=m_rGon.getLocIndVert(bp, b);
						polygon[bp].m_data[ind]=nov+1;
					}
					else if(indb==1) {
						ind=m_rGon.getLocIndVert(bn, b);
						polygon[bn].m_data[ind]=nov+1;
						ind=m_rGon.getLocIndVert(an, a);
						polygon[an].m_data[ind]=nov;
					}
				}
				else if(indb!=inda) {
					if(indb==0 && inda==1) {
						ind=m_rGon.getLocIndVert(an, a);
						polygon[an].m_data[ind]=nov;
						polygon[b].m_data[0]=nov+1;
					}
					else if (indb==1 && inda==0) {
						polygon[a].m_data[0]=nov;
						ind=m_rGon.getLocIndVert(bn, b);
						polygon[bn].m_data[ind]=nov+1;
					}
				}
			}
			else {
				if(indb==inda) {
					if(indb==0) {
						polygon[a].m_data[0]=nov;
						ind=m_rGon.getLocIndVert(bp, b);
						polygon[bp].m_data[ind]=nov+1;
					}
					else if(indb==1) {
						ind=m_rGon.getLocIndVert(an, a);
						polygon[an].m_data[ind]=nov;
						polygon[b].m_data[1]=nov+1;
					}
				}
				else if(indb!=inda) {
					if(indb==0 && inda==1) {
						ind=m_rGon.getLocIndVert(an, a);
						polygon[an].m_data[ind]=nov;
						ind=m_rGon.getLocIndVert(bp, b);
						polygon[bp].m_data[ind]=nov+1;
					}
					else if (indb==1 && inda==0) {
						ind=m_rGon.getLocIndVert(ap, a);
						polygon[ap].m_data[ind]=nov;
						ind=m_rGon.getLocIndVert(bn, b);
						polygon[bn].m_data[ind]=nov+1;
					}
				}
			}	
			// Neighbours are rebuilt from the rewired endpoints, and this is what splits the chain
			// into two loops.
			m_rGon.makeNeighbor();
			
		}
		
		/**
		 * The same cut as cut(int, int, int, int) on gon.
		 */
		public static void cut(int a, int inda, int b, int indb, PgGon gon){
			int nov, nop;
			PiVector polygon[]=gon.getPolygons();
			PdVector v1=(PdVector)gon.getVertex(polygon[a].m_data[inda]).clone();
			PdVector v2=(PdVector)gon.getVertex(polygon[b].m_data[indb]).clone();
			nov=gon.getNumVertices();
			nop=gon.getNumPolygons();
			gon.setNumVertices(nov+2);
			gon.setVertex(nov,v1);
			gon.setVertex(nov+1,v2);
			gon.setVertexColor(nov,gon.getVertexColor(polygon[a].m_data[inda]));
			gon.setVertexColor(nov+1,gon.getVertexColor(polygon[b].m_data[indb]));
			PiVector newc = new PiVector(2);
			PiVector newco = new PiVector(2);
			newc.m_data[0]=polygon[a].m_data[inda];
			newc.m_data[1]=polygon[b].m_data[indb];
			newco.m_data[0]=nov;
			newco.m_data[1]=nov+1;
			gon.setNumPolygons(nop+2);
			gon.setPolygon(nop, newc);
			gon.setPolygon(nop+1, newco);
			gon.getPolygon(nop).setName("-1");
			gon.getPolygon(nop+1).setName("-1");
			boolean orient=gon.hasSameOrientation(a,b);
			int ind=-1;
			int bn=gon.getNext(b);
			int an =gon.getNext(a);
			int bp=gon.getPrev(b);
			int ap=gon.getPrev(a);
			if(!orient) {
				if(indb==inda) {
					if(indb==0) {
						ind=gon.getLocIndVert(ap, a);
						polygon[ap].m_data[ind]=nov;
						ind=gon.getLocIndVert(bp, b);
						polygon[bp].m_data[ind]=nov+1;
					}
					else if(indb==1) {
						ind=gon.getLocIndVert(bn, b);
						polygon[bn].m_data[ind]=nov+1;
						ind=gon.getLocIndVert(an, a);
						polygon[an].m_data[ind]=nov;
					}
				}
				else if(indb!=inda) {
					if(indb==0 && inda==1) {
						ind=gon.getLocIndVert(an, a);
						polygon[an].m_data[ind]=nov;
						polygon[b].m_data[0]=nov+1;
					}
					else if (indb==1 && inda==0) {
						polygon[a].m_data[0]=nov;
						ind=gon.getLocIndVert(bn, b);
						polygon[bn].m_data[ind]=nov+1;
					}
				}
			}
			else {
				if(indb==inda) {
					if(indb==0) {
						polygon[a].m_data[0]=nov;
						ind=gon.getLocIndVert(bp, b);
						polygon[bp].m_data[ind]=nov+1;
					}
					else if(indb==1) {
						ind=gon.getLocIndVert(an, a);
						polygon[an].m_data[ind]=nov;
						polygon[b].m_data[1]=nov+1;
					}
				}
				else if(indb!=inda) {
					if(indb==0 && inda==1) {
						ind=gon.getLocIndVert(an, a);
						polygon[an].m_data[ind]=nov;
						ind=gon.getLocIndVert(bp, b);
						polygon[bp].m_data[ind]=nov+1;
					}
					else if (indb==1 && inda==0) {
						ind=gon.getLocIndVert(ap, a);
						polygon[ap].m_data[ind]=nov;
						ind=gon.getLocIndVert(bn, b);
						polygon[bn].m_data[ind]=nov+1;
					}
				}
			}	
			gon.makeNeighbor();		
		}

		/**
		 * Glues the loop containing c to the loop containing d by moving c's loop with the
		 * isometry that relates segment c to segment d. c's neighbours are then attached to d's
		 * endpoints, and the pair c, d is removed. Nothing is done, apart from a log message, if
		 * both already lie on one loop.
		 */
		public static void paste(int c, int d) {
			// Gluing is only done across two separate loops, as produced by cut.
			if(!isInSameComponent(c,d)) {
				int cp, cn, ind;
				String label;
				PiVector polygon[]=m_rGon.getPolygons();
				PdVector vertex[]=m_rGon.getVertices();
				int nov=m_rGon.getNumVertices();
				// T1 ends up combined with the inverse of d's standard map, so the result relates
				// c's segment to d's.
				PdMatrix T1= PuHyperboloid.mapToCoshCurve(vertex[polygon[c].m_data[0]],vertex[polygon[c].m_data[1]]);
				PdMatrix T2= PuHyperboloid.mapToCoshCurve(vertex[polygon[d].m_data[0]],vertex[polygon[d].m_data[1]]);
				T2.invert();
				T1.leftMult(T2);
				// The whole loop of c, from c round to the segment before it, moves as one piece.
				PiVector pol=getComponent(c,m_rGon.getPrev(c));
				int len=pol.getSize();
				boolean checked[] = new boolean[nov];
				for(int i=0; i<len; i++) {
					PiVector cPol = m_rGon.getPolygon(pol.m_data[i]);
					for(int j=0; j<2; j++) {
						if(!checked[cPol.m_data[j]]) {
						vertex[cPol.m_data[j]].leftMultMatrix(T1);
						checked[cPol.m_data[j]]=true;
						}
					}
				}
				// Previous and next are read after the move, and their endpoints at c switch to
				// d's endpoints 0 and 1.
				cp=m_rGon.getPrev(c);
				cn=m_rGon.getNext(c);
				polygon=m_rGon.getPolygons();
				ind=m_rGon.getLocIndVert(cp, c);
				polygon[cp].m_data[ind]=polygon[d].m_data[0];
				ind=m_rGon.getLocIndVert(cn, c);
				polygon[cn].m_data[ind]=polygon[d].m_data[1];
				// c and d are tagged 2 so removeMarkedPolygons drops the glued pair.
				m_rGon.getPolygon(c).setTag(2);
				m_rGon.getPolygon(d).setTag(2);
				
				// The cut diagonal, still named "-1", takes over c's label. It then stands in for
				// the pair that was just glued away.
				label=m_rGon.getPolygon(c).getName();
				PiVector[] polygons;
				int length = (polygons = m_rGon.getPolygons()).length;
				for (int i = 0; i < length; i++) {
					PiVector p = polygons[i];
					if(p.getName()=="-1")
						p.setName(label);
				}
				// Segments are removed before the start is reset to 0 and neighbours and vertex
				// use are rebuilt.
				m_rGon.removeMarkedPolygons();
				m_rGon.setStart(0);
				m_rGon.makeNeighbor();
				m_rGon.removeUnusedVertices();
			}
			else PsDebug.message("The two polygons are in the same component");
		}
		
		/**
		 * The same gluing as paste(int, int) on gon.
		 */
		public static void paste(int c, int d, PgGon gon) {
			if(!isInSameComponent(c,d,gon)) {
				int cp, cn, ind;
				String label;
				PiVector polygon[]=gon.getPolygons();
				PdVector vertex[]=gon.getVertices();
				int nov=gon.getNumVertices();
				PdMatrix T1= PuHyperboloid.mapToCoshCurve(vertex[polygon[c].m_data[0]],vertex[polygon[c].m_data[1]]);
				PdMatrix T2= PuHyperboloid.mapToCoshCurve(vertex[polygon[d].m_data[0]],vertex[polygon[d].m_data[1]]);
				T2.invert();
				T1.leftMult(T2);
				PiVector pol=getComponent(c,gon.getPrev(c),gon);
				int len=pol.getSize();
				boolean checked[] = new boolean[nov];
				for(int i=0; i<len; i++) {
					PiVector cPol = gon.getPolygon(pol.m_data[i]);
					for(int j=0; j<2; j++) {
						if(!checked[cPol.m_data[j]]) {
						vertex[cPol.m_data[j]].leftMultMatrix(T1);
						checked[cPol.m_data[j]]=true;
						}
					}
				}
				cp=gon.getPrev(c);
				cn=gon.getNext(c);
				polygon=gon.getPolygons();
				ind=gon.getLocIndVert(cp, c);
				polygon[cp].m_data[ind]=polygon[d].m_data[0];
				ind=gon.getLocIndVert(cn, c);
				polygon[cn].m_data[ind]=polygon[d].m_data[1];
				gon.getPolygon(c).setTag(2);
				gon.getPolygon(d).setTag(2);
				
				label=gon.getPolygon(c).getName();
				PiVector[] polygons;
				int length = (polygons = gon.getPolygons()).length;
				for (int i = 0; i < length; i++) {
					PiVector p = polygons[i];
					if(p.getName()=="-1")
						p.setName(label);
				}
				gon.removeMarkedPolygons();
				gon.setStart(0);
				gon.makeNeighbor();
				gon.removeUnusedVertices();
			}
			else PsDebug.message("The two polygons are in the same component");
		}
		
		
		/**
		 * Walks forward from c one step at a time with followNextBy until it returns to c. Returns
		 * true if d is met on the way, so separate loops give false.
		 */
		public static boolean isInSameComponent(int c, int d) {
			int cur=-1;
			int ind=1;
			while(cur!=c) {
				cur=m_rGon.followNextBy(c, ind);
				if(cur==d) return true;
				else ind++;
			}
			return false;
		}
		
		/**
		 * The same loop test on gon.
		 */
		public static boolean isInSameComponent(int c, int d, PgGon gon) {
			int cur=-1;
			int ind=1;
			while(cur!=c) {
				cur=gon.followNextBy(c, ind);
				if(cur==d) return true;
				else ind++;
			}
			return false;
		}
	
		
		/**
		 * Cut between the given endpoints, then glue c onto d.
		 */
		public static void cutAndPaste(int a, int inda, int b, int indb, int c, int d){
			cut(a,inda,b,indb);
			paste(c,d);
			
		}
		
		/**
		 * The same two-step operation on gon.
		 */
		public static void cutAndPaste(int a, int inda, int b, int indb, int c, int d, PgGon gon){
			cut(a,inda,b,indb,gon);
			paste(c,d,gon);
		}
		
		/**
		 * Cuts, then glues so that the piece containing point v stays where it is. If v lies
		 * inside c's loop, d's loop is moved onto c; otherwise c's loop is moved onto d.
		 */
		public static void cutAndPaste(int a, int inda, int b, int indb, int c, int d, PdVector v ){
			cut(a,inda,b,indb);
			PiVector c_comp=getComponent(c,m_rGon.getPrev(c));
			// paste moves the loop of its first argument, so the argument order decides which side
			// stays fixed.
			if (isPointInsideComponent(v,c_comp)) paste(d,c);
			else  paste(c,d);
			
		}	
		
		/**
		 * The same operation on gon.
		 */
		public static void cutAndPaste(int a, int inda, int b, int indb, int c, int d, PdVector v, PgGon gon ){
			cut(a,inda,b,indb,gon);
			PiVector c_comp=getComponent(c,gon.getPrev(c), gon);
			if (isPointInsideComponent(v,c_comp, gon)) paste(d,c,gon);
			else  paste(c,d, gon);
			
		}	
		
		/**
		 * Tests whether v lies inside the polygon outlined by the segments in comp. The vertices
		 * are taken in order of first use, put into counter-clockwise order, and passed to the
		 * library inside test.
		 */
		public static boolean isPointInsideComponent(PdVector v, PiVector comp) {
			int nov=comp.getSize();
			// A closed loop has as many distinct vertices as segments, so the segment count sizes
			// the array.
			PdVector pos[] =new PdVector[nov];
			PiVector pol[] =m_rGon.getPolygons();
			int indVert;
			boolean check[]=new boolean[m_rGon.getNumVertices()];
			int ind=0;
			for(int i=0;i<nov; i++) {
				for(int j=0; j<2; j++) {
					indVert=pol[comp.m_data[i]].m_data[j];
					// Each shared endpoint is collected once.
					if(!check[indVert]) {
						pos[ind]=m_rGon.getVertex(indVert);
						check[indVert]=true;
						ind++;
					}
				}
			}
			// isInsidePolygon is given the outline after checkCCW has put it into
			// counter-clockwise order.
			PuCompGeometry.checkCCW(pos);
			return PuCompGeometry.isInsidePolygon(v,pos,true);
		}	
		
		/**
		 * The same inside test against gon's vertices.
		 */
		public static boolean isPointInsideComponent(PdVector v, PiVector comp, PgGon gon) {
			int nov=comp.getSize();
			PdVector pos[] =new PdVector[nov];
			PiVector pol[] =gon.getPolygons();
			int indVert;
			boolean check[]=new boolean[gon.getNumVertices()];
			int ind=0;
			for(int i=0;i<nov; i++) {
				for(int j=0; j<2; j++) {
					indVert=pol[comp.m_data[i]].m_data[j];
					if(!check[indVert]) {
						pos[ind]=gon.getVertex(indVert);
						check[indVert]=true;
						ind++;
					}
				}
			}
			PuCompGeometry.checkCCW(pos);
			return PuCompGeometry.isInsidePolygon(v,pos,true);
		}	
		
		/**
		 * Combined cut and paste on m_rGon. The cut is made as in cut(int, int, int, int), then
		 * the loop of the clone segment is moved by the isometry relating c and its partner co,
		 * and c is glued onto co. The new pair takes c's label.
		 */
		public static void cutAndPaste(int a, int inda, int b, int indb, int c){
			PdVector v1, v2;
			int nov, nop;
			int cn, cp;
			PiVector polygon[]=m_rGon.getPolygons();
			// c's label is saved first because c is removed at the end.
			String name=polygon[c].getName();
			v1=(PdVector)m_rGon.getVertex(polygon[a].m_data[inda]).clone();
			v2=(PdVector)m_rGon.getVertex(polygon[b].m_data[indb]).clone();
			nov=m_rGon.getNumVertices();
			nop=m_rGon.getNumPolygons();
			m_rGon.setNumVertices(nov+2);
			m_rGon.setVertex(nov,v1);
			m_rGon.setVertex(nov+1,v2);
			m_rGon.setVertexColor(nov,m_rGon.getVertexColor(0));
			m_rGon.setVertexColor(nov+1,m_rGon.getVertexColor(0));
			PiVector newc = new PiVector(2);
			PiVector newco = new PiVector(2);
			newc.m_data[0]=polygon[a].m_data[inda];
			newc.m_data[1]=polygon[b].m_data[indb];
			newco.m_data[0]=nov;
			newco.m_data[1]=nov+1;
			m_rGon.setNumPolygons(nop+2);
			m_rGon.setPolygon(nop, newc);
			m_rGon.setPolygon(nop+1, newco);
			// "new" is only a temporary name. Both segments are renamed to c's label below.
			m_rGon.getPolygon(nop).setName("new");
			m_rGon.getPolygon(nop+1).setName("new");
			boolean orient=m_rGon.hasSameOrientation(a,b);
			int ap,bp,bn,an;
			int ind=-1;
			bn=m_rGon.getNext(b);
			an =m_rGon.getNext(a);
			bp=m_rGon.getPrev(b);
			ap=m_rGon.getPrev(a);
			if(!orient) {
				if(indb==inda) {
					if(indb==0) {
						ind=m_rGon.getLocIndVert(bp, b);
						polygon[bp].m_data[ind]=nov+1;
						ind=m_rGon.getLocIndVert(ap, a);
						polygon[ap].m_data[ind]=nov;
					}
					else if(indb==1) {
						ind=m_rGon.getLocIndVert(bn, b);
						polygon[bn].m_data[ind]=nov+1;
						ind=m_rGon.getLocIndVert(an, a);
						polygon[an].m_data[ind]=nov;
					}
				}
				else if(indb!=inda) {
					if(indb==0 && inda==1) {
						polygon[b].m_data[0]=nov+1;
						ind=m_rGon.getLocIndVert(an, a);
						polygon[an].m_data[ind]=nov;	
					}
					else if (indb==1 && inda==0) {
						polygon[a].m_data[0]=nov;
						ind=m_rGon.getLocIndVert(bn, b);
						polygon[bn].m_data[ind]=nov+1;
					}
				}
			}
			else {
				if(indb==inda) {
					if(indb==0) {
						polygon[a].m_data[0]=nov;
						ind=m_rGon.getLocIndVert(bp, b);
						polygon[bp].m_data[ind]=nov+1;
					}
					else if(indb==1) {
						ind=m_rGon.getLocIndVert(an, a);
						polygon[an].m_data[ind]=nov;
						polygon[b].m_data[1]=nov+1;
					}
				}
				else if(indb!=inda) {
					if(indb==0 && inda==1) {
						ind=m_rGon.getLocIndVert(bp, b);
						polygon[bp].m_data[ind]=nov+1;
						ind=m_rGon.getLocIndVert(an, a);
						polygon[an].m_data[ind]=nov;
					}
					else if (indb==1 && inda==0) {
						polygon[a].m_data[0]=nov;
						ind=m_rGon.getLocIndVert(bn, b);
						polygon[bn].m_data[ind]=nov+1;
					}
				}
			}	
			
			// Neighbours must be rebuilt after the cut, or the partner and the loop walk below
			// would use stale links.
			m_rGon.makeNeighbor();
			PdVector vertex[]=m_rGon.getVertices();
			int co=m_rGon.getOpposite(c);
			PdMatrix T1= PuHyperboloid.mapToCoshCurve(vertex[polygon[c].m_data[0]],vertex[polygon[c].m_data[1]]);
			PdMatrix T2= PuHyperboloid.mapToCoshCurve(vertex[polygon[co].m_data[0]], vertex[polygon[co].m_data[1]]);
			T2.invert();
			T1.leftMult(T2);
			// The loop through the clone segment nop+1 is the piece that moves. checked keeps
			// repeated entries from moving a vertex twice.
			PiVector pol=getComponent(nop+1,nop+1);
			pol.addEntry(nop+1);
			int len=pol.getSize();
			boolean checked[] = new boolean[nov+2];
			for(int i=0; i<len; i++) {
				PiVector cPol = m_rGon.getPolygon(pol.m_data[i]);
				for(int j=0; j<2; j++) {
					if(!checked[cPol.m_data[j]]) {
					vertex[cPol.m_data[j]].leftMultMatrix(T1);
					checked[cPol.m_data[j]]=true;
					}
				}
			}
			// c's neighbours are moved onto co's endpoints, which glues the moved piece to the
			// fixed piece.
			cp=m_rGon.getPrev(c);
			cn=m_rGon.getNext(c);
			polygon=m_rGon.getPolygons();
			ind=m_rGon.getLocIndVert(cp, c);
			polygon[cp].m_data[ind]=polygon[co].m_data[0];
			ind=m_rGon.getLocIndVert(cn, c);
			polygon[cn].m_data[ind]=polygon[co].m_data[1];
			// The new pair carries the label of the glued pair c, co.
			polygon[nop].setName(name);
			polygon[nop+1].setName(name);
			m_rGon.getPolygon(c).setTag(2);
			m_rGon.getPolygon(co).setTag(2);
			m_rGon.removeMarkedPolygons();
			m_rGon.setStart(0);
			m_rGon.makeNeighbor();
			m_rGon.removeUnusedVertices();
		
			
		}
	
		
		/**
		 * Lists segment indices from a along the chain to b. The loop test starts with getNext(a),
		 * so if b is a's next segment only a is returned. Otherwise the result runs through b
		 * inclusive, for example [a, x, y, b]. Sets m_rGon's start to a as a side effect.
		 */
		public static PiVector getComponent(int a, int b){
			PiVector pol = new PiVector();
			pol.addEntry(a);
			m_rGon.setStart(a);
			int ind;
			// followNextBy(ind) counts from the start, which is why the start is set to a first.
			int an=m_rGon.getNext(a);
			ind=1;
			while(an!=b) {
				an=m_rGon.followNextBy(ind);
				pol.addEntry(an);
				ind++;
			}
			return pol;
		}
		
		/**
		 * The same list on gon. It also moves gon's start to a.
		 */
		public static PiVector getComponent(int a, int b, PgGon gon){
			PiVector pol = new PiVector();
			pol.addEntry(a);
			gon.setStart(a);
			int ind;
			int an=gon.getNext(a);
			ind=1;
			while(an!=b) {
				an=gon.followNextBy(ind);
				pol.addEntry(an);
				ind++;
			}
			return pol;
		}
		
		
	/**
	 * Translates m_rGon so that the midpoint between the start segment and the segment 2·m_g−1
	 * steps later lies at the origin. Each vertex is moved by the same matrix.
	 */
	public static PgGon symPointToOrigin() {
		PdVector vertex[]=m_rGon.getVertices();
		PiVector polygon[]=m_rGon.getPolygons();
		int nov= m_rGon.getNumVertices();
		int a=m_rGon.getStart();
		// The segment 2·m_g−1 steps past the start. Its endpoint is paired with the start's first
		// endpoint below.
		int ao=m_rGon.followNextBy(2*m_g-1);
		boolean oriented=m_rGon.hasSameOrientation(a, ao);
		PdVector a_vs, ao_vs;
		// If the two segments run the same way their first endpoints are used. Otherwise the
		// second endpoint of ao is used, so both endpoints sit at the same end.
		if(oriented) {
			a_vs=vertex[polygon[a].m_data[0]];
			ao_vs=vertex[polygon[ao].m_data[0]];
		}
		else {
			a_vs=vertex[polygon[a].m_data[0]];
			ao_vs=vertex[polygon[ao].m_data[1]];
		}
			// The matrix maps this hyperboloid midpoint to the origin.
			PdVector mid=PuHyperboloid.getMidPoint(a_vs,ao_vs);
			PdMatrix m=new PdMatrix(3);
			PuHyperboloid.translateToOrigin(m,mid);
			for(int i=0;i<nov;i++) {
				vertex[i].leftMultMatrix(m);
			}
		
		return m_rGon;
	}

	/**
	 * Applies makeGlobalOrientation to m_rGon and returns it, for callers that want the gon back.
	 */
	public static PgGon makeGlobalOrientation() {
		m_rGon.makeGlobalOrientation();
		return m_rGon;
	}
	
	/**
	 * Builds a triangle fan over gon g: its vertices in counter-clockwise order, plus its gyro
	 * barycenter as centre at index numVert.
	 */
	public static PgElementSet triangulate(PgGon g) {
		PgElementSet tri = new PgElementSet(3);
		PdVector bar=g.getGyroBarycenter();
		PdVector[] ordVertex=g.getccwVertices();
		int numVert = ordVertex.length;
		tri.setNumVertices(numVert+1);
		tri.setNumElements(numVert);
		// The centre is stored after the boundary vertices, at index numVert.
		tri.setVertex(numVert, bar);
		for(int i=0;i<numVert;i++) {
			tri.setVertex(i, ordVertex[i]);
		}
		for(int i=0;i<numVert;i++) {
				// Triangle i joins the centre to boundary vertices i and i+1. With 8 vertices the
				// last one is (8, 7, 0), which closes the fan.
				tri.setElement(i, numVert, i, (i+1)%numVert);
		}
		return tri;
	}


	/**
	 * Extends hyper across each cut segment. Triangles crossing a segment, or lying to its right,
	 * are copied with the transformation that carries the segment to its partner and appended as
	 * new elements. Duplicate vertices are then merged. Both meshes are converted from the Klein
	 * model first when hyper is not already on the hyperboloid.
	 */
	public static void cover(PgElementSet hyper, PgGon cut) {
		// Both meshes are converted together so the intersection tests compare points in one
		// model.
		if(!PuHyperboloid.isHyperboloid(hyper)) {
			PuHyperboloid.kleinToHyperboloid(hyper.getVertices());
			PuHyperboloid.kleinToHyperboloid(cut.getVertices());
		}
		int nop=cut.getNumPolygons();
		int index = 0;
		PdVector vertex[] = hyper.getVertices();
		PdVector pvertex[] = cut.getccwVertices();
		PiVector polygon[] = cut.getPolygons();
		PdVector cvertex[] = cut.getVertices();
		PiVector interPol[]=new PiVector[nop];
		for(int i=0; i<nop; i++) {
			interPol[i]=new PiVector();
		}
		// index follows the element number of e, because it is incremented once per element.
		for (PiVector e: hyper.getElements()) {
			PdVector pos[]=new PdVector[3];
			for(int n=0;n<3;n++) {
				pos[n]=vertex[e.m_data[n]];
			}
			// Corners 1 and 2 are swapped when needed, so every triangle given to the geometry
			// tests is counter-clockwise.
			if(!PuCompGeometry.ccw(pos)) {
				PdVector tmp=pos[1];
				pos[1]=pos[2];
				pos[2]=tmp;
			}
			// The cheaper test against the whole outline runs first, and only triangles that
			// overlap the gon are tested segment by segment.
			if(PuCompGeometry.isPolygonIntersectPolygon(pos, pvertex)) {
				for (int k = 0; k < nop; k++) {
					int start = polygon[k].m_data[0];
					int end = polygon[k].m_data[1];
					// A triangle is listed at most once per segment.
					if(PuCompGeometry.isLineIntersectPolygon(cvertex[start], cvertex[end], pos) && (interPol[k].getIndexOf(index)==-1)) {
						interPol[k].addEntry(index);
					}
				}
			}
			index++;
		}	
		PiVector neighbor[] = hyper.getNeighbours(), element[] = hyper.getElements();
		int noe=hyper.getNumElements();
		// The flood queue holds each crossing and each reached triangle, and an empty slot ends it.
		PiVector processed[]; boolean checked[]; int size, step, nb[], cur; PiVector newInter[]=new PiVector[nop];
		// Each segment is handled on its own, starting from the triangles that cross it.
		for(int i=0; i<nop; i++) {
			int start = polygon[i].m_data[0];
			int end = polygon[i].m_data[1];
			// The endpoints are ordered by ccwOrientLine, so "right of the line" means the same
			// side for every segment.
			if(!PuCompGeometry.ccwOrientLine(cvertex[start], cvertex[end])) {
				int aux=start; start=end; end=aux;
			}
			PdVector line[] = {cvertex[start], cvertex[end]};
			size=interPol[i].getSize();
			if (size!=0) {
				cur = interPol[i].m_data[0];
				element[cur].setTag(1);
				// Every triangle enters the flood at most once because of checked, and the seeds
				// add size more entries. size+noe+1 slots therefore always leave a null slot to
				// stop the loop.
				processed = new PiVector[size+noe+1];
				checked = new boolean[noe];
				// All crossing triangles are seeds, but only the first is marked checked and
				// listed in newInter.
				for (int j=0; j<interPol[i].getSize(); j++) { processed[j] = new PiVector(); processed[j].addEntry(interPol[i].m_data[j]); }
				checked[cur]=true;
				step=0;
				int next=interPol[i].getSize();
				newInter[i]=new PiVector();
				newInter[i].addEntry(cur);
				// The flood continues while the queue has entries, and the first null slot ends
				// it.
				while (processed[step]!=null) {
					cur=processed[step].m_data[0];
					nb=neighbor[cur].m_data;
					for(int j=0, b; j < neighbor[cur].getSize(); j++) {
						b=nb[j];
						if(b!=-1 && !checked[b]) {
							PiVector e = element[b];
							PdVector pos[]=new PdVector[3];
							for(int m=0;m<3;m++) {
								pos[m]=vertex[e.m_data[m]];
							}
							if(!PuCompGeometry.ccw(pos)) {
								PdVector tmp=pos[1];
								pos[1]=pos[2];
								pos[2]=tmp;
							}
							// A neighbour joins when it lies right of the segment or crosses it.
							// The flood then spreads only through triangles on that side.
							if(PuCompGeometry.isTriangleRightToLine(pos,line) || PuCompGeometry.isLineIntersectPolygon(line[0], line[1], pos)) {
								e.setTag(1);
								newInter[i].addEntry(b);
								checked[b]=true;
								processed[next]= new PiVector();
								processed[next].addEntry(b);
								next++;
							}
						}
					}
					step++;
				}		
			}		
		}	
			// Each collected triangle gets its own element and three new vertices. Shared corners
			// are merged later.
			int noeTrans=0;
			for(int i=0; i<nop; i++) noeTrans+=newInter[i].getSize();
			int nov=hyper.getNumVertices();
			// Space is added for all copies before any are written, and copies go after the
			// original noe elements and nov vertices.
			hyper.setNumElements(noe+noeTrans);
			hyper.setNumVertices(nov+3*noeTrans);
			int indv=0, inde=0;
			PdVector copyTri[] = new PdVector[3];
			for(int i=0; i<nop; i++) {
				// The transformation from segment i to its partner is applied to every triangle
				// collected for i.
				PdMatrix T = cut.getTrans(i,cut.getOpposite(i));
				PiVector t_i=newInter[i];
				for(int j=0; j<t_i.getSize(); j++) {
					PiVector f=hyper.getElement(t_i.m_data[j]);
					for (int m=0; m<3; m++) copyTri[m] = (PdVector) hyper.getVertex(f.m_data[m]).clone();
					copyTri[0].leftMultMatrix(T);
					copyTri[1].leftMultMatrix(T);
					copyTri[2].leftMultMatrix(T);
					hyper.setVertex(nov+indv, copyTri[0]);
					hyper.setVertex(nov+indv+1, copyTri[1]);
					hyper.setVertex(nov+indv+2, copyTri[2]);
					hyper.setElement(noe+inde, nov+indv, nov+indv+1, nov+indv+2);
					// Each copy keeps the name of the triangle it came from.
					hyper.getElement(noe+inde).setName(f.getName());
					indv+=3; inde++;
				}
			}
			// Corners closer than 1e-5 are merged, which joins the copies to each other and to the
			// original mesh before neighbours are rebuilt.
			PuCleanMesh.identifyVertices(hyper, 1e-5);
			hyper.makeNeighbour();
	}
	
	public static void translate(PdMatrix T, PgElementSet geom, PiVector tri) {
		
	}
	
	
}
