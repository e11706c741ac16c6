package belbeLix.functions;

import belbeLix.grid.PwPutGrid;
import belbeLix.vecmath.PuCompGeometry;
import belbeLix.vecmath.PuIsometry;
import belbeLix.vecmath.PuSubgroup;

import java.awt.Color;

import jv.geom.PgElementSet;
import jv.geom.PgPolygonSet;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuMath;

public class PuRMaps {

		protected PiVector m_sparam;
		// sparam holds g at index 0, p at index 2 and q at index 3; describes a regular-map
		
		// Every map can be the target of a dual map.
		protected PuRMaps   m_targetMap;
		protected symGroup      m_symM_S;
		protected PgElementSet  [] m_tri2DM_S;
		// 2D fundamental region of the symmetry group S 
		protected PgElementSet  [] m_target2Dtube;
		protected boolean m_dual;
		
		
		// 2D-points of the grid on the fundamental region of S.
		protected PgElementSet		m_fund2DGrid;
		
		// Toric representation does not depend on m_trg
		protected PgElementSet      m_trg;
		
		protected PgPolygonSet m_NOLine, m_OMLine, m_MNLine;
		
		protected PdVector m_M, m_N, m_O;
		// vertices of the bounding triangle of the fundamental region S
		
		protected PdVector [] m_vertex;
		
		protected PdVector [] m_vertexM, m_vertexN, m_vertexO;
		// vertices of three polygonal lines separating neighboring hyper quadrilaterals.
		
		protected PdMatrix [] m_isometry;
	
		// The points in the grid are calculated in the 2D-fundamental domain of the group S
		// (above), then transformed to the 3D Domain.
		protected symGroup  m_symS_g;
			
		protected int m_discr = 12; // grid discretization used for the lines
		
				
		/**
		 * Builds one separating line for genus above 1. It clips edge s of every triangle
		 * overlapping the corner polygon bQuad, then replicates the result over the group.
		 */
		public void make3DLine(PgPolygonSet line, int indice) {
			// linea representa la poligonal cerrada entre dos vertices (3-map)
			// indice es el numero 0, 1 o 2 que mide la posicion del punto dentro del triangulo.
			int p, q, g;
			int s, ind, indVert, indPol, index, not; 
			PdMatrix [] isom;
			PdMatrix trans;
			PgElementSet [] tri;
			PdVector [] bQuad, Itri, triangle, adjTriangle, interPoints;
			PiVector [] polygon, processed, indCell;	
			PiVector newIndCell;
			boolean [] checked;
			PdVector [][] vertex;
			int indG, novp, numVert, numPol;
			String [] crep, nb;
			PdVector start, end;
			String rep;
			boolean found;
			
			
			not = m_symM_S.getNumElements();
			tri = getOneRingPatchTri2D();
			Itri = new PdVector[3];
			Itri[0] = tri[0].getVertex(0);
			Itri[1] = tri[0].getVertex(1);    
			Itri[2] = tri[0].getVertex(2);

			// Calculate the vertices of the basic polygon bQuad.
			bQuad = getCornerPoints();
			
			
			// 1st we need to find a triangle patch intersecting with bQuad.
			found = false;
			ind = 0;
			adjTriangle = new PdVector[3];
			triangle = new PdVector[3];
			// This relies on some triangle of the patch intersecting bQuad. The search has no
			// other exit.
			while(found == false){
				triangle[0] = tri[ind].getVertex(0);
				triangle[1] = tri[ind].getVertex(1);    
				triangle[2] = tri[ind].getVertex(2);

				if (PuCompGeometry.isPolygonIntersectPolygon(bQuad, triangle)){
					found = true;
				}
				else{
					ind++;
				}
			}
		
			p = m_sparam.m_data[2];
			q = m_sparam.m_data[3];
			g = m_sparam.m_data[0];
			isom = PuIsometry.getIsometries(p, q, Itri, g); 
		
			// Detectar los patches vecinos y superponerlos a bQuad.		
			indG = Integer.parseInt(tri[ind].getElement(0).getName().split(",")[0]);
			
			indVert = 0;
			indPol = 0;
			numVert = 0;
			numPol = 0;
			// The fixed capacity allows at most 100 line pieces, and each indCell row holds at
			// most 100 points.
			vertex = new PdVector[100][];
    		polygon = new PiVector[100];
    		indCell = new PiVector[100];
			
			// Draw the line.
			s = -1;
			// indice 0 or 1 selects that edge start. Any other value selects 2. The edge runs from
			// triangle[s] to triangle[(s+1)%3], so s = 2 means vertex 2 to vertex 0.
			if (indice == 0){
				s = 0;
			}
			else if (indice == 1){
				s = 1;
			}
			else{
				s = 2;
			}
			
			// Ahora preguntar si cada borde interno se incluye en esta poligonal.
			start = triangle[s];
			end = triangle[(s+1)% 3];
			interPoints = PuCompGeometry.getInterGridLine(start, end, bQuad, m_discr);
			// ahora guardar estos puntos en vertex y polygon
			novp = interPoints.length;
			vertex[indVert] = new PdVector[novp];
			polygon[indPol] = new PiVector(novp);
			numVert = numVert + novp;
			numPol++;
			
			indCell[indVert]= new PiVector(100);
			for (int k = 0; k < novp; k++) {
				indCell[indVert].m_data[k] = PuCompGeometry.indOfCellNew(bQuad, interPoints[k], m_discr);
				vertex[indVert][k] = interPoints[k];
				// indVert and indPol are both 0 here, so this fills the polygon allocated just
				// above.
				polygon[indVert].m_data[k] = k; 
			}
    	    
			indVert++;
			// numVert started at 0, so this equals numVert, the first free vertex number.
			indPol = novp;
			
			// Generators appended to a representative to reach the neighbouring triangles.
			nb = new String[3];
			nb[0] = "t";
			nb[1] = "St";
			nb[2] = "rt";
			
			checked = new boolean[not];
			checked[ind] = true;
			// Lista de patches que intersectan bQuad y cuyos vecinos aun
			// se deben revisar.
			processed = new PiVector[not];
			int next = 0;
			processed[next] = new PiVector(1);
			processed[next].set(ind);
			next++;
			crep = new String[not];
			crep[ind] = m_symM_S.getElement(indG);
			
			trans = new PdMatrix(3);		
			ind = 0;
			// This is a breadth-first walk. processed is a queue, written at next and read at ind.
			// The walk ends at the first empty slot, once every enqueued triangle has been
			// expanded.
			while(processed[ind] != null){
				int proci = processed[ind].m_data[0];
				for (int i = 0; i < 3; i++) {
					String temp = crep[proci];
					// Appending one generator word to the word that reached this triangle gives
					// the word of a neighbouring triangle. crep keeps the word that first reached
					// each index.
					rep = temp + nb[i];
				
					index = PuSubgroup.getIndexOfEltInG(rep, m_symM_S.getPermutation(), "rst", true);
					trans = PuIsometry.getTrans(rep, isom, "rst");
					for (int j1 = 0; j1 < 3; j1++) {
						adjTriangle[j1] = new PdVector(3);
						trans.leftMultMatrix(adjTriangle[j1], Itri[j1]);
					}
					// Only triangles that meet bQuad and have not been seen are queued, so the
					// walk stays inside the triangles overlapping bQuad, and each group index is
					// queued at most once.
					if (PuCompGeometry.isPolygonIntersectPolygon(bQuad, adjTriangle) && checked[index]==false){
						// updates the array
						checked[index] = true;
						crep[index] = rep;
						processed[next] = new PiVector(1);
						processed[next].set(index);
						next++;
						
						// Ahora preguntar si cada borde interno se incluye en esta poligonal.
						start = adjTriangle[s];
						end = adjTriangle[(s+1)% 3];
						
						
						if (PuCompGeometry.isLineIntersectPolygon(start, end, bQuad, true) || PuCompGeometry.isSegmentInsidePolygon(start, end, bQuad, true)){
							interPoints = PuCompGeometry.getInterGridLine(start, end, bQuad, m_discr);
							// ahora guardar estos puntos en vertex y polygon
							novp = interPoints.length;
							
							vertex[indVert] = new PdVector[novp];
							polygon[indVert] = new PiVector(novp);
							numVert = numVert + novp;
							numPol++;
							indCell[indVert]= new PiVector(100);
							for (int k = 0; k < novp; k++) {
								indCell[indVert].m_data[k] = PuCompGeometry.indOfCellNew(bQuad, interPoints[k], m_discr);
								vertex[indVert][k] = interPoints[k];
								// Vertex numbers continue across pieces. If the first piece has 5
								// points (0–4), a next piece of 7 points uses 5–11, and indPol
								// becomes 12.
								polygon[indVert].m_data[k] = k + indPol; 
							}
							indVert ++;
							indPol = numVert;	
						}
					}
				}
				ind = ind + 1;
			}
			
			newIndCell = new PiVector(numVert);
			line.setNumVertices(numVert);
			line.setNumPolygons(numPol);
			for (int k0 = 0; k0 < indVert; k0++) {
				for (int j1 = 0; j1 < vertex[k0].length; j1++) {
					line.setVertex(polygon[k0].m_data[j1], vertex[k0][j1]);
					// newIndCell is indexed by global vertex number and gives replicate the grid
					// cell of each vertex.
					newIndCell.m_data[polygon[k0].m_data[j1]] = indCell[k0].m_data[j1];  
				}
				line.setPolygon(k0, polygon[k0]);
			}
			
			// Replicate the line according to the quotient group.
			replicate(line, newIndCell);
		}
		
		/**
		 * Builds the N–O line: straight segments on the sphere, the refined line mapped onto a
		 * torus for genus 1, and a group walk otherwise.
		 */
		public void makeNO3D(){
			int genus, novN, novO, nov;
			PdVector [] vGrid;
			PdMatrix SR; 
			double t, s;
			
			genus = getGenus();
			
			if (genus == 0){
				makeVertexArray3D();
				novN = m_vertexN.length;
				novO = m_vertexO.length;
				
				nov = novN + novO;
				m_NOLine.setNumVertices(nov);
				// Segment i joins m_vertexN[i] at vertex 2i to m_vertexO[i] at vertex 2i+1, so
				// both arrays are expected to have the same length. Four of each give 8 vertices
				// and 4 segments.
				m_NOLine.setNumPolygons(novN);
							
				for (int i = 0; i < novN; i++){
					m_NOLine.setVertex(2*i, m_vertexN[i]);
				}
				
				for (int i = 0; i < novO; i++){
					m_NOLine.setVertex(2*i+1, m_vertexO[i]);
				}
								
				for (int i = 0; i < novN; i++){
					m_NOLine.setPolygon(i, new PiVector(2*i, 2*i+1));
				}
				
				return;
			}
			else if (genus == 1){
				
				// Build the N-O line in the 2D tile, refine it and map it onto the torus.
				if (m_tri2DM_S[0] == null) {
					make2DTileKnown();
				}
				makeVertexArray();
				
				novN = m_vertexN.length;
				novO = m_vertexO.length;
				nov = novN + novO;
				m_NOLine.setNumVertices(nov);
				m_NOLine.setNumPolygons(novN);
							
				for (int i = 0; i < novN; i++){
					m_NOLine.setVertex(2*i, m_vertexN[i]);
				}
				
				for (int i = 0; i < novO; i++){
					m_NOLine.setVertex(2*i+1, m_vertexO[i]);
				}
								
				for (int i = 0; i < novN; i++){
					m_NOLine.setPolygon(i, new PiVector(2*i, 2*i+1));
				}
		
				// Refining before the torus map adds points along each segment, so the mapped line
				// follows the curved surface instead of keeping only its end points.
				PwPutGrid.refinePolygonSet(m_NOLine, m_discr, 1);
				
				
				vGrid = m_NOLine.getVertices();
				
				// Map to the 2D fundamental region for the toroidal representation
				SR = getParallelogram();
				for (int k = 0; k < vGrid.length; k++) {
					// The third coordinate is cleared, so only x and y feed the parallelogram
					// transform.
					vGrid[k].m_data[2] = 0;
					vGrid[k].leftMultMatrix(SR);
					// Map to R3
					t = vGrid[k].m_data[0];
					s = vGrid[k].m_data[1];
					// This is a torus with major radius 2 and minor radius 1. t = 0, s = 0 maps to
					// (3, 0, 0), and t = π maps to (1, 0, 0).
					vGrid[k].m_data[0] = (2 + Math.cos(t))*Math.cos(s);
					vGrid[k].m_data[1] = (2 + Math.cos(t))*Math.sin(s);
					vGrid[k].m_data[2] = Math.sin(t);	
				}	
	
			}
			else{
			
				make3DLine(m_NOLine, 0);
			}
		}
		
		
		
		/**
		 * Builds one copy of the line per group index listed in the neighbour table, and merges
		 * all copies into line.
		 */
		public void replicate(PgPolygonSet line, PiVector indCell){
			PdVector [] vertex;
			boolean [] checked;
			PgPolygonSet [] orbit;
			int i, j, k, m, numVert, not, locnoe;
			PiVector nb1;
			PiVector [] neighbor;

			// This is the number of grid cells per copy. With m_discr = 12 it is 121, so copy 3
			// uses cells from 363 on.
			locnoe = (m_discr - 1) * (m_discr - 1);
			
			neighbor = m_symS_g.getNeighbor();
			
			not = neighbor.length;
			checked = new boolean[not];
		
			orbit = new PgPolygonSet[not];
			
			vertex = line.getVertices();
			numVert = line.getNumVertices();
			for (m = 0; m < not; m++) {
				nb1 = neighbor[m];
				for (j = 0; j < 3; j++) {
					i = nb1.m_data[j];
					if (checked[i] == false){
						// Performs the replication in here!
						orbit[i] = new PgPolygonSet(3);
						orbit[i].copy(line);
						for (k = 0; k < numVert; k++) {
							// Every copy is mapped from the vertex array read before the loop, so
							// each one starts from the unmapped points.
							orbit[i].setVertex(k,  mapTo3D(new PdVector(3), indCell.m_data[k], vertex[k], m_fund2DGrid, m_trg, i*locnoe));
						}
						checked[i] = true;
					}
				}
			}
			// Now merge everything
			line.setVertices(orbit[0].getVertices());
			for (i = 1; i < not; i++) {
				line.merge(orbit[i]);
				
			}
		}

		// MAKE O-M 3D 
		public void makeOM3D(){
			int genus, novM, novN, novO, nov;
			PdVector [] vGrid;
			PdMatrix SR; 
			double t, s;
			
			genus = getGenus();
			
			if (genus == 0){
				makeVertexArray3D();
				novM = m_vertexM.length;
				novO = m_vertexO.length;
				
				nov = novM + novO;
				m_OMLine.setNumVertices(nov);
				m_OMLine.setNumPolygons(novM);
							
				for (int i = 0; i < novM; i++){
					m_OMLine.setVertex(2*i, m_vertexM[i]);
				}
				
				for (int i = 0; i < novO; i++){
					m_OMLine.setVertex(2*i+1, m_vertexO[i]);
				}
				
				for (int i = 0; i < novM; i++){
					m_OMLine.setPolygon(i, new PiVector(2*i, 2*i+1));
				}
				
				return;
			}
			else if (genus == 1){
				if (m_tri2DM_S[0] == null) {
					make2DTileKnown();
				}
				
				makeVertexArray();
				
				// In this branch novN counts the M vertices.
				novN = m_vertexM.length;
				novO = m_vertexO.length;
				nov = novN + novO;
				m_OMLine.setNumVertices(nov);
				m_OMLine.setNumPolygons(novN);
							
				for (int i = 0; i < novN; i++){
					m_OMLine.setVertex(2*i, m_vertexM[i]);
				}
				
				for (int i = 0; i < novO; i++){
					m_OMLine.setVertex(2*i+1, m_vertexO[i]);
				}
				
				for (int i = 0; i < novN; i++){
					m_OMLine.setPolygon(i, new PiVector(2*i, 2*i+1));
				}
		
				PwPutGrid.refinePolygonSet(m_OMLine, m_discr, 1);
				
				
				vGrid = m_OMLine.getVertices();
				
				// Map to the 2D fundamental region for the toroidal representation
				SR = getParallelogram();
				for (int k = 0; k < vGrid.length; k++) {
					vGrid[k].m_data[2] = 0;
					vGrid[k].leftMultMatrix(SR);
					// Map to R3
					t = vGrid[k].m_data[0];
					s = vGrid[k].m_data[1];
					vGrid[k].m_data[0] = (2 + Math.cos(t))*Math.cos(s);
					vGrid[k].m_data[1] = (2 + Math.cos(t))*Math.sin(s);
					vGrid[k].m_data[2] = Math.sin(t);	
				}	
	
			}
			else{
				make3DLine(m_OMLine, 1);
			}
		}
		
		// MAKE M-N 3D 
			public void makeMN3D(){
				int genus, novM, novN, novO, nov;
				PdVector [] vGrid;
				PdMatrix SR; 
				double t, s;
				
				genus = getGenus();
				
				if (genus == 0){
					makeVertexArray3D();
					novM = m_vertexM.length;
					novO = m_vertexN.length;
					
					nov = novM + novO;
					m_MNLine.setNumVertices(nov);
					m_MNLine.setNumPolygons(novM);
								
					for (int i = 0; i < novM; i++){
						m_MNLine.setVertex(2*i, m_vertexM[i]);
					}
					
					for (int i = 0; i < novO; i++){
						m_MNLine.setVertex(2*i+1, m_vertexN[i]);
					}
					
					for (int i = 0; i < novM; i++){
						m_MNLine.setPolygon(i, new PiVector(2*i, 2*i+1));
					}
					
					return;
				}
				else if (genus == 1){
					if (m_tri2DM_S[0] == null) {
						make2DTileKnown();
					}
					
					makeVertexArray();
					novN = m_vertexM.length;
					// In this branch novO counts the N vertices.
					novO = m_vertexN.length;
					nov = novN + novO;
					m_MNLine.setNumVertices(nov);
					m_MNLine.setNumPolygons(novN);
								
					for (int i = 0; i < novN; i++){
						m_MNLine.setVertex(2*i, m_vertexM[i]);
					}
					
					for (int i = 0; i < novO; i++){
						m_MNLine.setVertex(2*i+1, m_vertexN[i]);
					}
					
					for (int i = 0; i < novN; i++){
						m_MNLine.setPolygon(i, new PiVector(2*i, 2*i+1));
					}
			
					PwPutGrid.refinePolygonSet(m_MNLine, m_discr, 1);
					
					vGrid = m_MNLine.getVertices();
					// Map to the 2D fundamental region for the toroidal representation
					SR = getParallelogram();
					for (int k = 0; k < vGrid.length; k++) {
						vGrid[k].m_data[2] = 0;
						vGrid[k].leftMultMatrix(SR);
						// Map to R3
						t = vGrid[k].m_data[0];
						s = vGrid[k].m_data[1];
						vGrid[k].m_data[0] = (2 + Math.cos(t))*Math.cos(s);
						vGrid[k].m_data[1] = (2 + Math.cos(t))*Math.sin(s);
						vGrid[k].m_data[2] = Math.sin(t);	
					}	
		
				}
				else{
					make3DLine(m_MNLine, 2);
				}
			}
		
		// Returns an empty index vector.
		public PiVector getFundVertices(){
			PiVector ind;
			
			ind = new PiVector();
			
			return ind;
		}
		
		
	
	private void initializeIsometry() {
		
		// Corners N, O, M of the bounding triangle and its isometries.
		int p, q, g;
		double cosa, cosb;

		p = m_sparam.m_data[2];
		q = m_sparam.m_data[3];
		g = m_sparam.m_data[0];
		cosa = Math.cos((Math.PI)/(q))/Math.sin((Math.PI)/(p));
		cosb = Math.cos((Math.PI)/(p))/Math.sin((Math.PI)/(q));
		m_O = new PdVector(1, 0, 0);
		// N and M lie on the hyperboloid x² − y² − z² = 1, because cosh² − sinh² = 1. acosh needs
		// an argument of at least 1. For p = q = 5, cosb = 0.809/0.588 ≈ 1.376, which gives N ≈
		// (1.376, −0.945, 0).
		m_N = new PdVector(cosb, -Math.sinh(PuMath.acosh(cosb)), 0);
		m_M = new PdVector(cosa, 0, PuMath.sinh(PuMath.acosh(cosa)));
		PdVector [] bTriangle = {m_N, m_O, m_M};
		// list of isometries.
		m_isometry = PuIsometry.getIsometries(p, q, bTriangle, g);
	}
	
	public PdVector [] getVertices() {
		return m_vertex;
	}
	
	public int getNumElements() {
		return m_tri2DM_S.length;
	}
	
	public int getNumQtube() {
		return m_target2Dtube.length;
	}
	
	public PuRMaps getTargetMap() {
		return m_targetMap;
	}
	
	public symGroup getSymmetryGroup() {
		return m_symM_S;
	}
	
	public PiVector getParameters() {
		return m_sparam;
	}
	
	public boolean isDual() {
		return m_dual;
	}
	
	public int getNumVertices() {
		// Integer division: 48 triangles with q = 4 give 6 vertices.
		return getNumElements()/(2*m_sparam.m_data[3]);
	}

	/**
	 * Places one copy of the base triangle N, O, M at each group index of m_tri2DM_S, which must
	 * hold at least getNumElements() entries.
	 */
	private void make2DTileKnown() {
		
		int not, p, q, g, j, indv, index, k;
		Color [] color;
		PdMatrix [] isom;
		PdMatrix trans;
		PdVector [] bTriangle, rotVertex;
		PdVector N, M, O, vhomo;
		String [] eltH, coset;
		String inv, mov;
		
		not = m_symM_S.getNumElements();
		color = m_symM_S.getColors();
		for (j = 0; j < not; j++) {
			m_tri2DM_S[j] = new PgElementSet(3);
			m_tri2DM_S[j].showElementColors(true);
			m_tri2DM_S[j].setNumElements(1);
			m_tri2DM_S[j].setNumVertices(3);
		}
		
		g = m_sparam.m_data[0];
		p = m_sparam.m_data[2];
		q = m_sparam.m_data[3];
		
		M = new PdVector(3);
		N = new PdVector(3);
		O = new PdVector(3);
		
		// Plot the 2D triangle O, N, M
		// for spherical case just draw each individual triangle.
		if (g == 0) {
			PuIsometry.isSpherical2D(true);
			O = new PdVector (0, 0, 0);
			M = new PdVector (0, 1, 0);
			if (p ==2){
			
				M = new PdVector (0, 0, 0);
				N = new PdVector (0, 1, 0);
				O = new PdVector(-Math.tan(Math.PI/q), 0, 0);
			}
			else{
				N = new PdVector(-Math.tan(Math.PI/p));
			}
		}	
		else if (g == 1) {
			O = new PdVector (0, 0, 0);
			M = new PdVector(0, 0.5, 0);
			// For p = 4, tan(π/4) = 1, so N = (−0.5, 0, 0).
			N = new PdVector(-0.5*Math.tan(Math.PI/p), 0, 0);
		}
		
		bTriangle = new PdVector[3];
		bTriangle[0] = N;
		bTriangle[1] = O;	
		bTriangle[2] = M;
		
		// Calculate the set of isometrys of the triangle.
		isom = PuIsometry.getIsometries(p, q, bTriangle, g); 		
		coset = m_symM_S.getCosetElements();
		eltH = m_symM_S.getSubGroupElements();
		indv = 0;
		
		rotVertex = new PdVector[3];
			
		// particular cases
		if (p == 2) {
			// Map the fundamental triangle to each one of the rep of cosets
			eltH = new String [] {" ", "t", "r", "rt"};
			for (int i = 0; i < coset.length; i++){
				// Now the local representation contains elements from the symmetry group.
				for (int jj = 0; jj < eltH.length ; jj++) {
					indv = 0;
					inv = PuIsometry.getInverseStringElt(coset[i], "rst");  
					mov = inv + eltH[jj];
					index = PuSubgroup.getIndexOfEltInG(mov, m_symM_S.getPermutation(), "rst", false);
					trans = PuIsometry.getTrans(mov, isom, "rst");
					for (k = 0; k < 3; k++) {
						// Attach it to each particular vertex.
						rotVertex[k] = new PdVector(3);
						// Make a homogeneous vector from each vertex.
						vhomo = PdVector.copyNew(bTriangle[k]);
						// The third entry is set to 1 so that the transform also applies its
						// translation part. It is reset to 0 afterwards.
						vhomo.setEntry(2, 1.0);
						trans.leftMultMatrix(rotVertex[k], vhomo);
						rotVertex[k].setEntry(2, 0.0);
					}
					for (k = 0; k < 3; k++) {
						m_tri2DM_S[index].setVertex(indv, rotVertex[k]);
						indv++;
					}
					m_tri2DM_S[index].setElement(0, 0, 1, 2);
					m_tri2DM_S[index].setElementColor(0, color[i]);
					// The trailing comma is needed: make3DLine reads the index back by splitting
					// the name at ",".
					m_tri2DM_S[index].getElement(0).setName(index + ",");
				}
			}
			return;
		}
		
		
	
		for (int i = 0; i < coset.length; i++){
			
			// Now the local representation contains elements from the symmetry group.
			for (int jj = 0; jj < eltH.length ; jj++) {
				indv = 0;
				inv = PuIsometry.getInverseStringElt(coset[i], "rst");  
				mov = inv + eltH[jj];
				index = PuSubgroup.getIndexOfEltInG(mov, m_symM_S.getPermutation(), "rst", false);
				trans = PuIsometry.getTrans(mov, isom, "rst");
				for (k = 0; k < 3; k++) {
					// Attach it to each particular vertex.
					rotVertex[k] = new PdVector(3);
					// Make a homogeneous vector from each vertex.
					vhomo = PdVector.copyNew(bTriangle[k]);
					vhomo.setEntry(2, 1.0);
					trans.leftMultMatrix(rotVertex[k], vhomo);
					rotVertex[k].setEntry(2, 0.0);
				}
				for (k = 0; k < 3; k++) {
					m_tri2DM_S[index].setVertex(indv, rotVertex[k]);
					indv++;
				}
				m_tri2DM_S[index].setElement(0, 0, 1, 2);
				m_tri2DM_S[index].setElementColor(0, color[i]);
				m_tri2DM_S[index].getElement(0).setName(index + ",");
			}
		}
	}

}
