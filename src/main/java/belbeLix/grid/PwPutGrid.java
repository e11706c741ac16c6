package belbeLix.grid;

import belbeLix.functions.PuPlanarMaps;
import belbeLix.vecmath.PuHyperboloid;
import belbeLix.vecmath.PuSpace;
import belbeLix.vecmath.PuSpherical;

import java.awt.Color;

import jv.geom.PgElementSet;
import jv.geom.PgPolygonSet;
import jv.project.PgGeometryIf;
import jv.project.PvDisplayIf;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuMath;

/**
 * Subdivides triangle meshes and polygon sets into finer grids whose edges follow the geometry
 * picked by PuSpace.SPACE or by a genus. All methods act on the one static m_elementSet.
 */
public class PwPutGrid extends PuPlanarMaps {

	/**
	 * Shared by every instance and static call; refineGrid, setGeometry and makeCurvedEdge all
	 * replace it.
	 */
	static PgElementSet m_elementSet;

	/**
	 * These values match the case labels in makeEdge(p1, p2, numDiscr).
	 */
	protected static final int HYPERBOLIC=-1;
	protected static final int EUCLIDEAN=0;
	protected static final int SPHERICAL=1;
	/** Points per edge of the grid that makeGrid puts on each triangle. */
	protected static int m_numDiscr = 7;

	/**
	 * The workshop in the display; it works on the set handed in by setGeometry.
	 */
	public PwPutGrid(PvDisplayIf currDisp){
		m_display = currDisp; 
		
	}
	public static void setNumDiscr(int numDiscr){
		m_numDiscr=numDiscr;
	}

	/**
	 * Splits every triangle into a strip of n-1 triangles and (n-2)(n-1)/2 quads; with n=7 that is
	 * 6 + 15 = 21 pieces. Neighbour -1 marks an open edge.
	 */
	public static void makeGrid() {

		int n=m_numDiscr;

		int nov=m_elementSet.getNumVertices();
		int noe=m_elementSet.getNumElements();
		PiVector[] neighbor=m_elementSet.getNeighbours();
		PiVector[] face=m_elementSet.getElements();
		PdVector[] vertex=m_elementSet.getVertices();
		m_elementSet.assureElementColors();
		Color[] ecolor=m_elementSet.getElementColors();
    	
		//stores sides of new triangles as index to vertices
		PiVector[][] newSides=new PiVector[noe][3];
    	
		for(int i=0;i<noe;i++){
			for(int j=0;j<3;j++){
				newSides[i][j]=new PiVector(n);
			}
		}

		// n(n+1)/2 grid points per triangle, which the float form gives exactly: n=7 gives 28, of
		// which 25 are new. Each triangle adds 21 elements while the original keeps its slot until
		// removal, so n=7 gives 22*noe slots.
		int newnov=nov+(int) ((n+0.5)*n-0.5*(n*n)-3)*noe;
		int newnoe=(int)(1+(n-1)/2.0*n)*noe;
		m_elementSet.setNumVertices(newnov);
		m_elementSet.setNumElements(newnoe);

		// Triangles already refined. A later neighbour reuses their edge points instead of its
		// own.
		boolean[] generated = new boolean[noe];

		//new vertex number 
		int ind = 0;
		//new element number
		int indOfe=0;
		
		//local number of vertices
		int locnov= (int) ((n+0.5)*n-0.5*(n*n));
		// Reused for every triangle; every entry is rewritten before the elements are built.
		PiVector index = new PiVector(locnov);
		for (int m=0; m<noe;m++){
			if(!generated[m]){
				//first search for sharpest vertex in current triangle
				//which will be used as starting point for generation of new vertices

				double[] alpha=new double[3];
				for(int i=0;i<3;i++)
					alpha[i]=PdVector.angle(vertex[face[m].m_data[i]],vertex[face[m].m_data[(i+1)%3]],vertex[face[m].m_data[(i+2)%3]]);
				//sort angles
				int[] rindex=new int[3];
				PuMath.heapsort(3,alpha,rindex);
				// The corner that heapsort places last among the three angles. The rotation below
				// makes neighbor[m] entry j the element across newSides[m][j], because side j
				// joins the two corners other than imax+j.
				int imax=rindex[2];
				//copy neighbours info into right order
				neighbor[m]=new PiVector(neighbor[m].m_data[imax],neighbor[m].m_data[(imax+1)%3],neighbor[m].m_data[(imax+2)%3]);

				//create two edges (as arrays) with PuSpace.SPACE as the curvature on which this edges are lying at.
				PdVector[] firstSide = makeEdge(vertex[face[m].m_data[imax]], vertex[face[m].m_data[(imax+1)%3]], n);
				// firstSide runs from imax to imax+1 and secondSide from imax+1 to imax+2. Both
				// have n points including their ends.
				PdVector[] secondSide = makeEdge(vertex[face[m].m_data[(imax+1)%3]], vertex[face[m].m_data[(imax+2)%3]], n);
				
				//create new Sides
				newSides[m][0].setEntry(0, face[m].m_data[(imax+1)%3]);
				newSides[m][0].setEntry(n-1, face[m].m_data[(imax+2)%3]);
				newSides[m][1].setEntry(0, face[m].m_data[(imax+2)%3]);
				newSides[m][1].setEntry(n-1, face[m].m_data[imax]);
				newSides[m][2].setEntry(0, face[m].m_data[imax]);
				newSides[m][2].setEntry(n-1, face[m].m_data[(imax+1)%3]);
				// number of new vertex in this element
				int prevnov = nov+ind;
				//create vertices v
				for(int i=0;i<n-1;i++){
					// Row i runs from secondSide[n-1-i] to firstSide[i] with n-i points. Row 0
					// lies on an original edge, so only its n-2 interior points are new. With n=7
					// this adds 5+6+5+4+3+2 = 25 points, which is the 28 minus three corners.
					PdVector[] v = makeEdge(secondSide[n-1-i], firstSide[i], n-i);
					// The first and last points of each row are recorded in the sides, so shared
					// edges can be matched later.
					if( i != 0){
						newSides[m][0].setEntry(i, nov+ind);
						newSides[m][2].setEntry(n-i-1, nov+ind+n-i-1);
						for(int j= 0; j<n-i; j++){
							m_elementSet.setVertex(nov+ind, v[j]);
							ind++;
						}
					}
					else{
						for(int j=1; j<n-1; j++){
							m_elementSet.setVertex(nov+ind, v[j]);
							newSides[m][1].setEntry(n-j-1, nov+ind);
							ind++;
						}
					}
				}

				//triangle information:
				//compute index array containing local vertex information
				//determine index of this triangle's corners
				//First and last row
				index.setEntry(0,face[m].m_data[(imax+2)%3]);
				index.setEntry(n-1,face[m].m_data[imax]);
				index.setEntry(locnov-1,face[m].m_data[(imax+1)%3]);
				// Rows are stored one after another, and row k starts at k*n - k(k-1)/2: for n=7
				// at 0, 7, 13, 18, 22, 25, 27. Skipping slots 0, n-1 and locnov-1 hands out the
				// new points in creation order from prevnov.
				int s=0;
				for(int i=1;i<locnov-1;i++){
					if(i!=n-1){
						index.setEntry(i,prevnov+s);
						s++;
					}
				}
	
				// middle column
				//loop over all three side of the sharpest angle and create index array:
				for(int j=0;j<3;j++){
					// On an open edge the points stay as they were created.
					if(neighbor[m].m_data[j] != -1){
						// Only a neighbour refined earlier already owns points on this edge.
						if(generated[neighbor[m].m_data[j]]){
							//compare sides of the current triangle whith
							//sides of the adjacent triangle
							PiVector cside=newSides[m][j];
							PiVector nside=new PiVector(cside.getSize());
							// The neighbour walks the shared edge the other way, so its ends are
							// swapped and position p here is position n-1-p there.
							if(cside.m_data[0]==newSides[neighbor[m].m_data[j]][0].m_data[n-1] && cside.m_data[n-1]==newSides[neighbor[m].m_data[j]][0].m_data[0])
								nside=newSides[neighbor[m].m_data[j]][0];
							else if(cside.m_data[0]==newSides[neighbor[m].m_data[j]][1].m_data[n-1] && cside.m_data[n-1]==newSides[neighbor[m].m_data[j]][1].m_data[0])
								nside=newSides[neighbor[m].m_data[j]][1];
							else if(cside.m_data[0]==newSides[neighbor[m].m_data[j]][2].m_data[n-1] && cside.m_data[n-1]==newSides[neighbor[m].m_data[j]][2].m_data[0])
								nside=newSides[neighbor[m].m_data[j]][2];

							// Points on the shared edge are redirected to the neighbour's points
							// and tagged 2 as duplicates. They were still written and counted in
							// ind.
							s=0;
							for(int k=1; k<locnov-1;k++){
								if(k!=n-1){	
									int p=cside.getIndexOf(prevnov+s);
									if(p!=-1){
										index.setEntry(k,nside.m_data[n-1-p]);
										//mark vertex as double vertex
										m_elementSet.getVertex(prevnov+s).setTag(2);
									}
									s++;
								}
							}
						}
					}
				}

				// compute all Elements for this triangle and add them to the elementSet
				for(int k=0; k<n-1;k++){
					// Strip triangle built from the first two points of row k and the first point
					// of row k+1. n=7, k=0 gives slots 0, 1, 7.
					int a = (int) ((n+0.5)*k-0.5*k*k);
					int b = (int) ((n+0.5)*k-0.5*k*k+1);
					int c = (int) ((n+0.5)*(k+1)-0.5*(k+1)*(k+1));
					// New elements go after the noe originals, which stay in place until removed.
					m_elementSet.setElement(noe+indOfe, index.m_data[a], index.m_data[b], index.m_data[c]);
					m_elementSet.setElementColor(noe+indOfe, ecolor[m]);
					indOfe++;
				}
				for(int k=0; k<n-2;k++){
					for(int l=0; l<n-2-k;l++){
						// Quad at (row l, col k+1), (l, k+2), (l+1, k+1), (l+1, k). n=7, k=0, l=0
						// gives slots 1, 2, 8, 7.
						int a = (int) ((n+0.5)*l-0.5*l*l+1+k);
						int b = (int) ((n+0.5)*l-0.5*l*l+2+k);
						int c = (int) ((n+0.5)*(l+1)-0.5*(l+1)*(l+1)+1+k);
						int d = (int) ((n+0.5)*(l+1)-0.5*(l+1)*(l+1)+k);
						m_elementSet.setElement(noe+indOfe, index.m_data[a], index.m_data[b], index.m_data[c],index.m_data[d]);
						m_elementSet.setElementColor(noe+indOfe, ecolor[m]);
						indOfe++;
					}
				}
				
				// The tag lets the removal below drop the original triangle, together with the
				// tag-2 duplicate vertices.
				m_elementSet.getElement(m).setTag(2);

				// mark current triangle as generated
				generated[m]=true;
			}

		}
		// Removal runs once after the loop, since it could renumber the indices held in newSides
		// and index.
		m_elementSet.removeMarkedVertices();
		m_elementSet.removeMarkedElements();


	}
	 
	 
	/**
	 * Refines a set holding one triangle with corners at vertices 0, 1, 2 into the same 21-piece
	 * grid as makeGrid, writing elements from index 0. The fixed 28-point count fits only when nov
	 * is 3 (3 + 25 new points).
	 */
	private static void refineTriangle(){
		
		int n = 7;
		
		int nov=m_elementSet.getNumVertices();
		PdVector[] vertex=m_elementSet.getVertices();
		Color[] ecolor=m_elementSet.getElementColors();
		
		//clalculate new noe
		int newnoe = n-1;
		// The count is n-1 + (n-2)(n-1)/2; n=7 gives 6 + 15 = 21.
		for(int k=0; k<n-2;k++) 
			for(int l=0; l<n-2-k;l++) 
				newnoe++;
		//calculate new nov
		int newnov=(int) ((n+0.5)*n-0.5*(n*n));
		
		m_elementSet.setNumVertices(newnov);
		m_elementSet.setNumElements(newnoe);
		
		 // create two edges (as arrays) with PuSpace.SPACE as the curvature on which this edges are lying at.
		PdVector[] firstSide = makeEdge(vertex[1], vertex[2], n);
		PdVector[] secondSide = makeEdge(vertex[2], vertex[0], n);
		
		//create vertex'
		int ind = 0;
		// number of new vertex in this element
		int prevnov = nov+ind;
		//create vertices v
		for(int i=0;i<n-1;i++){
			PdVector[] v = makeEdge(secondSide[n-1-i], firstSide[i], n-i);
			if( i != 0){
				for(int j= 0; j<n-i; j++){
					m_elementSet.setVertex(nov+ind, v[j]);
					ind++;
				}
			}
			else{
				for(int j=1; j<n-1; j++){
					m_elementSet.setVertex(nov+ind, v[j]);
					ind++;
				}
			}
		}
		
		//triangle information:
		//compute index array containing local vertex information
		//determine index of this triangle's corners
		//First and last row
		PiVector index = new PiVector(newnov);
		// Row 0 runs from vertex 0 to vertex 1, and the last row is vertex 2, as secondSide and
		// firstSide produce them.
		index.setEntry(0,0);
		index.setEntry(n-1,1);
		index.setEntry(newnov-1,2);
		int s=0;
		for(int i=1;i<newnov-1;i++){
			if(i!=n-1){
				index.setEntry(i,prevnov+s);
				s++;
			}
		}
			
		// compute all Elements for this triangle and add them to the elementSet
		int indOfe = 0;
		for(int k=0; k<n-1;k++){
			int a = (int) ((n+0.5)*k-0.5*k*k);
			int b = (int) ((n+0.5)*k-0.5*k*k+1);
			int c = (int) ((n+0.5)*(k+1)-0.5*(k+1)*(k+1));
			m_elementSet.setElement(indOfe, index.m_data[a], index.m_data[b], index.m_data[c]);
			// Every piece takes the colour of element 0.
			m_elementSet.setElementColor(indOfe, ecolor[0]);
			indOfe++;
		}
		for(int k=0; k<n-2;k++){
			for(int l=0; l<n-2-k;l++){
				int a = (int) ((n+0.5)*l-0.5*l*l+1+k);
				int b = (int) ((n+0.5)*l-0.5*l*l+2+k);
				int c = (int) ((n+0.5)*(l+1)-0.5*(l+1)*(l+1)+1+k);
				int d = (int) ((n+0.5)*(l+1)-0.5*(l+1)*(l+1)+k);
				m_elementSet.setElement(indOfe, index.m_data[a], index.m_data[b], index.m_data[c],index.m_data[d]);
				m_elementSet.setElementColor(indOfe, ecolor[0]);
				indOfe++;
			}
		}				
				
	}
	 
	
	
	
	/**
	 * Points the shared set at geom and refines its single triangle in place.
	 */
	public static void refineGrid(PgElementSet geom) {

		m_elementSet=geom;

		refineTriangle();		
	}
	
	
	public void setGeometry(PgGeometryIf geom) {
		super.setGeometry(geom);
		m_elementSet=(PgElementSet)geom;

	}
	
	
	/**
	 * Treats each polygon as a segment from entry 0 to entry 1 and resizes it to n points,
	 * appending n-2 new vertices per polygon: 10 polygons with n=12 add 100. genus picks the curve
	 * as in makeEdge(p1, p2, n, genus).
	 */
	public static void refinePolygonSet(PgPolygonSet pol, int n, int genus) {
		int nov = pol.getNumVertices();
		int nop = pol.getNumPolygons();
		pol.setDimOfPolygons(n);
		PiVector[] polygon = pol.getPolygons();
		PdVector[] vertex = pol.getVertices();
		
		int newnov = nov+(n-2)*nop;
		pol.setNumVertices(newnov);
		
		int indv =0;
		for(int i=0; i<nop; i++){
			PiVector p = polygon[i];
			p.setSize(n);
			//create edge
			
			PdVector[] newv = makeEdge(vertex[p.m_data[0]], vertex[p.m_data[1]], n,genus);
			// This must run before the loop, because j=1 overwrites entry 1, the segment's end.
			// Reading entry 1 after setSize relies on the resize keeping existing entries.
			p.setEntry(n-1, p.m_data[1]);
			for(int j=1; j<n-1; j++){
				pol.setVertex(nov+indv, newv[j]);
				p.setEntry(j,nov+indv);
				indv++;
			}
		}
		
	}	
	
/**
 * Same as above, with the curve chosen by PuSpace.SPACE.
 */
public static void refinePolygonSet(PgPolygonSet pol, int n) {
		
		int nov = pol.getNumVertices();
		int nop = pol.getNumPolygons();
		pol.setDimOfPolygons(n);
		PiVector[] polygon = pol.getPolygons();
		PdVector[] vertex = pol.getVertices();
		
		int newnov = nov+(n-2)*nop;
		pol.setNumVertices(newnov);
		
		int indv =0;
		for(int i=0; i<nop; i++){
			PiVector p = polygon[i];
			p.setSize(n);
			//create edge
			
			PdVector[] newv = makeEdge(vertex[p.m_data[0]], vertex[p.m_data[1]], n);
			p.setEntry(n-1, p.m_data[1]);
			for(int j=1; j<n-1; j++){
				pol.setVertex(nov+indv, newv[j]);
				p.setEntry(j,nov+indv);
				indv++;
			}
		}
		
	}	

	
	/**
	 * Trims each segment by one step at both ends, keeping points 1 and n-2 of an n-point split.
	 * It then resubdivides with 12 points regardless of n and copies the result into pol.
	 */
	public static void refinePolygonSetHalf(PgPolygonSet pol, int n){
		int nov = pol.getNumVertices();
		int nop = pol.getNumPolygons();
		pol.setDimOfPolygons(n);
		PdVector[] vertex = pol.getVertices();
	
		int newnov = nov+(n-2)*nop;
		pol.setNumVertices(newnov);
		
		//First cut all polygons
		PgPolygonSet tmpPol = new PgPolygonSet(3);
		tmpPol.setNumVertices(2*nop);
		tmpPol.setNumPolygons(nop);
		
		int indv = 0;
		for(int i=0; i<nop; i++){
			PiVector p = pol.getPolygon(i);
			PdVector[] newv = makeEdge(vertex[p.m_data[0]], vertex[p.m_data[1]], n);
			tmpPol.setVertex(indv, newv[1]);
			tmpPol.setVertex(indv+1, newv[n-2]);
			tmpPol.setPolygon(i, new PiVector(indv,indv+1));
			indv+=2;
		}
		
		//refine polygonset
		refinePolygonSet(tmpPol, 12);
		
		pol.copy(tmpPol);
	}
	
	/**
	 * Same as makeCurvedEdge(geom, n) with n=7.
	 */
	public static void makeCurvedEdge(PgElementSet geom) {
		m_elementSet=geom;

		int n=7;

		int nov=m_elementSet.getNumVertices();
		int noe=m_elementSet.getNumElements();
	
		PiVector[] neighbor=m_elementSet.getNeighbours();
		PiVector[] face=m_elementSet.getElements();
		PdVector[] vertex=m_elementSet.getVertices();
		Color[] ecolor=m_elementSet.getElementColors();
    	
		//stores sides of new triangles as index to vertices
		PiVector[][] newSides=new PiVector[noe][3];
    	
		for(int i=0;i<noe;i++){
			for(int j=0;j<3;j++){
				newSides[i][j]=new PiVector(n);
			}
		}

		int newnov= 3*noe*(n-2)+nov;
		m_elementSet.setNumVertices(newnov);

		boolean[] generated = new boolean[noe];

		//new vertex number inside of element
		int ind = 0;
		
		
		
		//local number of vertices
		int locnov= 3*(n-2)+3;
		// The boundary loop has 3(n-2)+3 points; n=7 gives 18. Corners sit at 0, n-1 and 2n-2, and
		// the interiors of firstSide, secondSide and thirdSide follow in creation order between
		// them.
		PiVector index = new PiVector(locnov);
	
		for (int m=0; m<noe;m++){
			if(!generated[m]){
				//first search for sharpest vertex in current triangle
				//which will be used as starting point for generation of new vertices

				double[] alpha=new double[3];
				for(int i=0;i<3;i++)
					alpha[i]=PdVector.angle(vertex[face[m].m_data[i]],vertex[face[m].m_data[(i+1)%3]],vertex[face[m].m_data[(i+2)%3]]);
				//sort angles
				int[] rindex=new int[3];
				PuMath.heapsort(3,alpha,rindex);
				// As in makeGrid, the rotation below lines up neighbor[m] entry j with
				// newSides[m][j].
				int imax=rindex[2];
				//copy neighbours info into right order
				neighbor[m]=new PiVector(neighbor[m].m_data[imax],neighbor[m].m_data[(imax+1)%3],neighbor[m].m_data[(imax+2)%3]);

				//create three edges (as arrays) with PuSpace.SPACE as the curvature on which this edges are lying at.
				PdVector[] firstSide = makeEdge(vertex[face[m].m_data[imax]], vertex[face[m].m_data[(imax+1)%3]], n);
				PdVector[] secondSide = makeEdge(vertex[face[m].m_data[(imax+1)%3]], vertex[face[m].m_data[(imax+2)%3]], n);
				// thirdSide closes the loop from imax+2 back to imax.
				PdVector[] thirdSide = makeEdge(vertex[face[m].m_data[(imax+2)%3]], vertex[face[m].m_data[(imax)]], n);
				//create new Sides
				newSides[m][0].setEntry(0, face[m].m_data[(imax+1)%3]);
				newSides[m][0].setEntry(n-1, face[m].m_data[(imax+2)%3]);
				newSides[m][1].setEntry(0, face[m].m_data[(imax+2)%3]);
				newSides[m][1].setEntry(n-1, face[m].m_data[imax]);
				newSides[m][2].setEntry(0, face[m].m_data[imax]);
				newSides[m][2].setEntry(n-1, face[m].m_data[(imax+1)%3]);
				// number of new vertex in this element
				int prevnov = nov+ind;
				//create vertices v
				for(int i=1;i<n-1;i++)
					{
						m_elementSet.setVertex(nov+ind, firstSide[i]);
						newSides[m][2].setEntry(i, nov+ind);
						ind++;
					}
				
				for(int i=1;i<n-1;i++)
				{
					m_elementSet.setVertex(nov+ind, secondSide[i]);
					newSides[m][0].setEntry(i, nov+ind);
					ind++;
				}
				
				for(int i=1;i<n-1;i++)
				{
					m_elementSet.setVertex(nov+ind, thirdSide[i]);
					newSides[m][1].setEntry(i, nov+ind);
					ind++;
				}

				//triangle information:
				//compute index array containing local vertex information
				//determine index of this triangle's corners
				//First and last row
				index.setEntry(0,face[m].m_data[(imax)]);
				index.setEntry(n-1,face[m].m_data[(imax+1)%3]);
				index.setEntry(2*n-2,face[m].m_data[(imax+2)%3]);
				int s=0;
				for(int i=1;i<locnov;i++){
					if((i!=n-1) && (i!=2*n-2)){
						index.setEntry(i,prevnov+s);
						s++;
					}
				}
	
				// middle column
				//loop over all three side of the sharpest angle and create index array:
				for(int j=0;j<3;j++){
					if(neighbor[m].m_data[j] != -1){
						if(generated[neighbor[m].m_data[j]]){
							//compare sides of the current triangle whith
							//sides of the adjacent triangle
							PiVector cside=newSides[m][j];
							PiVector nside=new PiVector(cside.getSize());
							if(cside.m_data[0]==newSides[neighbor[m].m_data[j]][0].m_data[n-1] && cside.m_data[n-1]==newSides[neighbor[m].m_data[j]][0].m_data[0])
								nside=newSides[neighbor[m].m_data[j]][0];
							else if(cside.m_data[0]==newSides[neighbor[m].m_data[j]][1].m_data[n-1] && cside.m_data[n-1]==newSides[neighbor[m].m_data[j]][1].m_data[0])
								nside=newSides[neighbor[m].m_data[j]][1];
							else if(cside.m_data[0]==newSides[neighbor[m].m_data[j]][2].m_data[n-1] && cside.m_data[n-1]==newSides[neighbor[m].m_data[j]][2].m_data[0])
								nside=newSides[neighbor[m].m_data[j]][2];

							s=0;
							for(int k=1; k<locnov;k++){
								if(k!=n-1 && k!=2*n-2){	
									int p=cside.getIndexOf(prevnov+s);
									if(p!=-1){
										index.setEntry(k,nside.m_data[n-1-p]);
										//mark vertex as double vertex
										m_elementSet.getVertex(prevnov+s).setTag(2);
									}
									s++;
								}
							}
						}
					}
				}

				// replace triangle with the new vertex indexes to triangle of discretized size
				PiVector newF = new PiVector(locnov);
				for(int i=0; i< locnov; i++)
					newF.m_data[i]=index.getEntry(i);
				String name=m_elementSet.getElement(m).getName();
				// The triangle becomes one polygon of locnov vertices, and its name and colour are
				// reattached to the new element.
				m_elementSet.setElement(m,newF);
				m_elementSet.getElement(m).setName(name);
				m_elementSet.setElementColor(m, ecolor[m]);
				m_elementSet.setElementNormal(m,new PdVector(1,0,0));
				
				// mark current triangle as generated
				generated[m]=true;
			}

		}
		// Neighbours are rebuilt because the elements are now polygons and the duplicate edge
		// points are gone.
		m_elementSet.removeMarkedVertices();
		m_elementSet.removeUnusedVertices();
		m_elementSet.makeNeighbour();
		
		
	}
	
	
	/**
	 * Replaces each triangle by a single polygon whose edges carry n-2 extra points following
	 * PuSpace.SPACE; the interior is not subdivided. Edges shared with an already processed
	 * triangle reuse its points.
	 */
	public static void makeCurvedEdge(PgElementSet geom, int n) {
		m_elementSet=geom;

		int nov=m_elementSet.getNumVertices();
		int noe=m_elementSet.getNumElements();
	
		PiVector[] neighbor=m_elementSet.getNeighbours();
		PiVector[] face=m_elementSet.getElements();
		PdVector[] vertex=m_elementSet.getVertices();
		Color[] ecolor=m_elementSet.getElementColors();
    	
		//stores sides of new triangles as index to vertices
		PiVector[][] newSides=new PiVector[noe][3];
    	
		for(int i=0;i<noe;i++){
			for(int j=0;j<3;j++){
				newSides[i][j]=new PiVector(n);
			}
		}

		int newnov= 3*noe*(n-2)+nov;
		m_elementSet.setNumVertices(newnov);

		boolean[] generated = new boolean[noe];

		//new vertex number inside of element
		int ind = 0;
		
		
		
		//local number of vertices
		int locnov= 3*(n-2)+3;
		PiVector index = new PiVector(locnov);
	
		for (int m=0; m<noe;m++){
			if(!generated[m]){
				//first search for sharpest vertex in current triangle
				//which will be used as starting point for generation of new vertices

				double[] alpha=new double[3];
				for(int i=0;i<3;i++)
					alpha[i]=PdVector.angle(vertex[face[m].m_data[i]],vertex[face[m].m_data[(i+1)%3]],vertex[face[m].m_data[(i+2)%3]]);
				//sort angles
				int[] rindex=new int[3];
				PuMath.heapsort(3,alpha,rindex);
				int imax=rindex[2];
				//copy neighbours info into right order
				neighbor[m]=new PiVector(neighbor[m].m_data[imax],neighbor[m].m_data[(imax+1)%3],neighbor[m].m_data[(imax+2)%3]);

				//create three edges (as arrays) with PuSpace.SPACE as the curvature on which this edges are lying at.
				PdVector[] firstSide = makeEdge(vertex[face[m].m_data[imax]], vertex[face[m].m_data[(imax+1)%3]], n);
				PdVector[] secondSide = makeEdge(vertex[face[m].m_data[(imax+1)%3]], vertex[face[m].m_data[(imax+2)%3]], n);
				PdVector[] thirdSide = makeEdge(vertex[face[m].m_data[(imax+2)%3]], vertex[face[m].m_data[(imax)]], n);
				//create new Sides
				newSides[m][0].setEntry(0, face[m].m_data[(imax+1)%3]);
				newSides[m][0].setEntry(n-1, face[m].m_data[(imax+2)%3]);
				newSides[m][1].setEntry(0, face[m].m_data[(imax+2)%3]);
				newSides[m][1].setEntry(n-1, face[m].m_data[imax]);
				newSides[m][2].setEntry(0, face[m].m_data[imax]);
				newSides[m][2].setEntry(n-1, face[m].m_data[(imax+1)%3]);
				// number of new vertex in this element
				int prevnov = nov+ind;
				//create vertices v
				for(int i=1;i<n-1;i++)
				{
					m_elementSet.setVertex(nov+ind, firstSide[i]);
					newSides[m][2].setEntry(i, nov+ind);
					ind++;
				}

				for(int i=1;i<n-1;i++)
				{
					m_elementSet.setVertex(nov+ind, secondSide[i]);
					newSides[m][0].setEntry(i, nov+ind);
					ind++;
				}

				for(int i=1;i<n-1;i++)
				{
					m_elementSet.setVertex(nov+ind, thirdSide[i]);
					newSides[m][1].setEntry(i, nov+ind);
					ind++;
				}

				//triangle information:
				//compute index array containing local vertex information
				//determine index of this triangle's corners
				//First and last row
				index.setEntry(0,face[m].m_data[(imax)]);
				index.setEntry(n-1,face[m].m_data[(imax+1)%3]);
				index.setEntry(2*n-2,face[m].m_data[(imax+2)%3]);
				int s=0;
				for(int i=1;i<locnov;i++){
					if((i!=n-1) && (i!=2*n-2)){
						index.setEntry(i,prevnov+s);
						s++;
					}
				}

				// middle column
				//loop over all three side of the sharpest angle and create index array:
				for(int j=0;j<3;j++){
					if(neighbor[m].m_data[j] != -1){
						if(generated[neighbor[m].m_data[j]]){
							//compare sides of the current triangle whith
							//sides of the adjacent triangle
							PiVector cside=newSides[m][j];
							PiVector nside=new PiVector(cside.getSize());
							if(cside.m_data[0]==newSides[neighbor[m].m_data[j]][0].m_data[n-1] && cside.m_data[n-1]==newSides[neighbor[m].m_data[j]][0].m_data[0])
								nside=newSides[neighbor[m].m_data[j]][0];
							else if(cside.m_data[0]==newSides[neighbor[m].m_data[j]][1].m_data[n-1] && cside.m_data[n-1]==newSides[neighbor[m].m_data[j]][1].m_data[0])
								nside=newSides[neighbor[m].m_data[j]][1];
							else if(cside.m_data[0]==newSides[neighbor[m].m_data[j]][2].m_data[n-1] && cside.m_data[n-1]==newSides[neighbor[m].m_data[j]][2].m_data[0])
								nside=newSides[neighbor[m].m_data[j]][2];

							s=0;
							for(int k=1; k<locnov;k++){
								if(k!=n-1 && k!=2*n-2){	
									int p=cside.getIndexOf(prevnov+s);
									if(p!=-1){
										index.setEntry(k,nside.m_data[n-1-p]);
										//mark vertex as double vertex
										m_elementSet.getVertex(prevnov+s).setTag(2);
									}
									s++;
								}
							}
						}
					}
				}

				// replace triangle with the new vertex indexes to triangle of discretized size
				PiVector newF = new PiVector(locnov);
				for(int i=0; i< locnov; i++)
					newF.m_data[i]=index.getEntry(i);
				String name=m_elementSet.getElement(m).getName();
				m_elementSet.setElement(m,newF);
				m_elementSet.getElement(m).setName(name);
				m_elementSet.setElementColor(m, ecolor[m]);
				m_elementSet.setElementNormal(m,new PdVector(1,0,0));
				
				// mark current triangle as generated
				generated[m]=true;
			}

		}
		m_elementSet.removeMarkedVertices();
		m_elementSet.removeUnusedVertices();
		m_elementSet.makeNeighbour();
		
		
	}
	
	
	/**
	 * Returns numDiscr points from p1 to p2, both ends included. Genus above 1 uses the
	 * hyperboloid, genus 1 a straight line, and anything lower the sphere. The straight case needs
	 * numDiscr of at least 2, since it divides by numDiscr-1.
	 */
	public static PdVector[] makeEdge(PdVector p1, PdVector p2, int numDiscr, int genus) {

		PdVector[] edge=new PdVector[numDiscr];

		if(genus>1){
			edge=PuHyperboloid.makeEdge(p1,p2,numDiscr);
		}
		else if(genus==1){
			PdVector dir= PdVector.subNew(p2,p1);
			double l=dir.length();
			dir.normalize();
			for(int i=0; i<numDiscr; i++){
				edge[i] = new PdVector(3);
				// For numDiscr=7 and length 3, the points step by 0.5 from p1, and the last one is
				// at t=3, which is p2.
				double t = i*l/(numDiscr-1);
				edge[i].multScalar(dir, t);
				edge[i].add(p1);
			}
		}
		else{
			edge=PuSpherical.makeEdge(p1,p2,numDiscr);
		}
		
		return edge;
	}

	public static PdVector[] makeEdge(PdVector p1, PdVector p2, int numDiscr) {
		
		PdVector[] edge = new PdVector[numDiscr];
		// Any SPACE other than -1, 0 or 1 returns an array of numDiscr nulls.
		switch (PuSpace.SPACE) {
		case -1:
			edge=PuHyperboloid.makeEdge(p1,p2,numDiscr);
			break;

		case 0:
			PdVector dir = PdVector.subNew(p2,p1);
			double l=dir.length();
			dir.normalize();
			for(int i=0; i<numDiscr; i++){
				edge[i] = new PdVector(3);
				double t = i*l/(numDiscr-1);
				edge[i].multScalar(dir, t);
				edge[i].add(p1);
			}

			break;

		case 1:
			edge=PuSpherical.makeEdge(p1,p2,numDiscr);
			break;
		}
		return edge;
	}
	
	/**
	 * Fills the quad with corners at vertices 0..3 with an n by n grid and (n-1)² quads. The n*n
	 * count fits only when geom holds just those four corners; n=4 adds 12 points and 9 quads.
	 */
	public static void makeQuadGrid(PgElementSet geom, int n) {

		int nov=geom.getNumVertices();
		int newnov=n*n;
		int newnoe=(n-1)*(n-1);

		int ind=0;
		
		PdVector[] vertex=geom.getVertices();
		geom.setNumVertices(newnov);
		geom.setNumElements(newnoe);
		
		// create two edges (as arrays) with PuSpace.SPACE as the curvature on which this edges are lying at.
		PdVector[] N1N0 = makeEdge(vertex[1], vertex[0], n);
		PdVector[] N2N3 = makeEdge(vertex[2], vertex[3], n);
		
		for(int i=0;i<n;i++){
			// Row i runs from N1N0[i] to N2N3[i]. The first and last rows already have their
			// corners, so only their n-2 interior points are new.
			PdVector[] s = makeEdge(N1N0[i], N2N3[i], n);
			if(i!=0 && i!=n-1){
				for(int j=0;j<n;j++){
					geom.setVertex(nov+ind,s[j]);
					ind++;
				}
			}
			else{
				for(int j=1;j<n-1;j++){
					geom.setVertex(nov+ind,s[j]);
					ind++;
				}
			}
		}


		//quad information:
		//compute index array containing local vertex information
		//determine index of this quad's corners
		//First and last row
		PiVector index = new PiVector(n*n);
		// Slots are row-major: row 0 ends at vertices 1 and 2, and row n-1 at vertices 0 and 3.
		// n=4 puts them at slots 0, 3, 12, 15.
		index.setEntry(0, 1);
		index.setEntry(n-1, 2);
		index.setEntry(n*(n-1), 0);
		index.setEntry((n+1)*(n-1), 3);
		
		ind=0;
		for(int i=0; i<n*n; i++){
			if(i!=0 && i!=n-1 && i!=n*(n-1) && i!=(n+1)*(n-1)){
				index.setEntry(i,nov+ind);
				ind++;
			}
		}
		
		// create elements
		ind=0;
		for(int i=0; i<n-1; i++){
			for(int j=0; j<n-1; j++){
				// The quad at row i, column j is walked (i,j), (i,j+1), (i+1,j+1), (i+1,j).
				int a = index.m_data[i*n+j];
				int b = index.m_data[i*n+j+1];
				int c = index.m_data[(i+1)*n+j+1];
				int d = index.m_data[(i+1)*n+j];
				geom.setElement(ind,a,b,c,d);
				ind++;
			}
		}
		geom.makeVertexNormals();
		
	}


	/**
	 * Refines the shared set and calls its update so displays show the new grid.
	 */
	public void showGrid() {

		makeGrid();
		m_elementSet.update(m_elementSet);	
	}

}
