package belbeLix.number;

import belbeLix.functions.PuPlanarMaps;
import belbeLix.grid.PwPutGrid;
import belbeLix.vecmath.PuHyperboloid;
import belbeLix.vecmath.PuIsometry;
import belbeLix.vecmath.PuSpace;
import belbeLix.vecmath.PuSubgroup;

import jv.geom.PgElementSet;
import jv.geom.PgPolygonSet;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 *This class is used to compute the geometry in each tile.
 * 
 */

public class PgTile extends PuPlanarMaps {
	
        /**
         * Each instance keeps its word; the geometry below is built from the static fields and
         * takes the word as an argument.
         */
        protected String m_rep;
    	
    	protected static PdVector m_O;
    	protected static PdVector m_N;
    	protected static PdVector m_M;
    	protected static PgElementSet m_elementSet;
    	protected static PdMatrix m_SR;
   
    public PgTile( String rep  ) {
    	m_rep = rep;
    	
    }

    /**
     * The references are kept, not copied; changing these vectors later changes every tile built
     * afterwards.
     */
    public static void init(PdVector M, PdVector N ,PdVector O){  
    	m_O=O;
    	m_M=M;
    	m_N=N;
    }
    /**
     * Reads m_a, m_b, m_p and m_q, so they must be set first. m_SR is read only in the torus case
     * of makeGrid.
     */
    public static void initParallelogram(){ 		
   		m_SR=getParallelogram();
    }
    /**
     * 
     * @param pol		polygon set of whole pattern 
     */
    public static void makeLines(PgPolygonSet pol
    		){	
    	PdVector[] vertex = pol.getVertices();

    	
    	int newnov = 2 * m_eltH.length * m_coset.length;
    	int newnop = m_coset.length * m_eltH.length;
    	pol.setNumVertices(newnov);
    	pol.setNumPolygons(newnop);

    	PdMatrix trans = new PdMatrix(3);
    	int indv = 0;
    	int inde = 0;
    	// Indexed by position in G, so an element reached from several coset and H pairs gets its
    	// edge only once.
    	boolean [] checked = new boolean[newnop+1];  
    	int index=-1;
    	for (int i=0; i<m_coset.length; i++){

    		for (int j=0; j<m_eltH.length; j++){	
    			String inv = PuIsometry.getInverseStringElt(m_coset[i], "rst");
    			String mov = new StringBuilder().append(inv).append(m_eltH[j]).toString();	
    			// the index in group G
    			index = PuSubgroup.getIndexOfEltInG(mov, m_rRsSt, "rst", true);
    			if (!checked[index]){//if the edge not checked
    			PdVector[] rotVertex = new PdVector[2];
    			trans = PuIsometry.getTrans(mov, m_rst, "rst");  
    			// compute rotated vertex
    			for (int k=0; k<2; k++){
    				rotVertex[k] = new PdVector(3);
    				PdVector vhomo= PdVector.copyNew(vertex[k]);
    				trans.leftMultMatrix(rotVertex[k], vhomo);

    			}

    			for (int k=0; k<2; k++){
    				pol.setVertex(indv, rotVertex[k]);
    				indv++;
    			}
    	        // The template polygon 0 is shifted onto the pair just written: for the third edge
    	        // (inde = 2), indices {0, 1} become {4, 5}.
    	        PiVector tmp = PiVector.copyNew(pol.getPolygon(0));
    	        tmp.add(inde*2);

    	        // Stored at the group index, not in creation order.
    	        pol.setPolygon(index, tmp);
    	        pol.setPolygonSize(index, 1.0);
    	        
                checked[index]=true;
                inde++; 			
    			}   
    		}    		
    	}

    	// Refinement runs only after every edge is placed.
    	PwPutGrid.refinePolygonSet(pol, 10);  
    	if(PuSpace.SPACE==0) mapToTorus(pol.getVertices(), pol.getNumVertices());
    }
  

    private static void makeGrid( 
    		String rep, int index) {


    	// init geometry
    	m_elementSet = new PgElementSet(3);
    	m_elementSet.setNumVertices(3);
    	m_elementSet.setNumElements(1);
    	// The word rep over the generators in m_rst selects the isometry that carries the base
    	// triangle N, O, M into this tile.
    	PdMatrix M = PuIsometry.getTrans(rep, m_rst, "rst"); 

    	// init face vertices
    	PdVector[] vertex = {m_N, m_O, m_M};
    	PdVector rotVertex[] = new PdVector[3];
    	for (int i=0; i<3; i++){
    		rotVertex[i] = new PdVector(3);
    		M.leftMultMatrix(rotVertex[i], vertex[i]);
    	}

    	// set vertices
    	for (int i=0; i<3; i++)
    		m_elementSet.setVertex(i, rotVertex[i]);

    	// init single face
    	m_elementSet.setElement(0, 0, 1, 2);
    	// m_color must have an entry at index.
    	m_elementSet.setElementColor(0, m_color[index]);
    	m_elementSet.makeVertexNormals();

    	// Other spaces keep the single unrefined triangle.
    	if(PuSpace.SPACE==0||PuSpace.SPACE==1){
    	// make triangle grid
    	PwPutGrid.refineGrid(m_elementSet);
    	}


       //make grid in torus case
    	if(PuSpace.SPACE==0) mapToTorus(m_elementSet.getVertices(), m_elementSet.getNumVertices());
    	// The NO lines and their tubes carry these normals: on the sphere and the torus those of
    	// the surface, the same from the tiles on both sides of an edge, on the side the oriented
    	// tiles face: out of the sphere, into the torus (mapToTorus turns the plane's +z inwards).
    	m_elementSet.makeVertexNormals();
    	for (int i=0; (PuSpace.SPACE==0||PuSpace.SPACE==1) && i<m_elementSet.getNumVertices(); i++) {
    		PdVector v = m_elementSet.getVertex(i);
    		// away from the centre, on the torus from its centre circle of radius 2
    		double c = PuSpace.SPACE==0 ? 1-2/Math.hypot(v.m_data[0], v.m_data[1]) : 1;
    		PdVector n = new PdVector(c*v.m_data[0], c*v.m_data[1], v.m_data[2]);
    		n.multScalar((PuSpace.SPACE==0 ? -1 : 1)/n.length());
    		m_elementSet.setVertexNormal(i, n);
    	}


    	int dim=PuSpace.SPACE;

    }

    /** Maps the first nov points of the plane through m_SR onto the torus. */
    private static void mapToTorus(PdVector[] vGrid, int nov) {
    	for (int i = 0; i < nov; i++) {
    		// The third coordinate is cleared before m_SR is applied, so only the planar position
    		// feeds the torus map.
    		vGrid[i].m_data[2] = 0; // factor for torus

    		vGrid[i].leftMultMatrix(m_SR);
    		double t=vGrid[i].m_data[0];
    		double s=vGrid[i].m_data[1];
    		// (t, s) goes to a torus with centre-circle radius 2 and tube radius 1: t = 0, s = 0
    		// gives (3, 0, 0).
    		vGrid[i].m_data[0]=(2+Math.cos(t))*Math.cos(s);
    		vGrid[i].m_data[1]=(2+Math.cos(t))*Math.sin(s);
    		vGrid[i].m_data[2]=Math.sin(t);   		

    	}
    }

  public static PgElementSet getGeometry( 
    		String rep, int index) {
	 
	  
    	// init geometry
	  	makeGrid(rep, index);	
	  	// makeGrid allocates a new element set on each call, so a returned set is not changed by
	  	// later calls.
	  	return m_elementSet;
    }
    
    public static boolean makeVertexNormals(
		PgElementSet[] tile
		)
	{
    		
		int not = tile.length;
		// n fixes the row numbering of faces that is assumed below.
		int n=7; int ind=0;
		for (int i = 0; i < not; i++) {
	    	// Every vertex first gets a normal from its own tile. The loop below then overwrites
	    	// vertex 0, vertices 3 to n and vertex 1, averaging over faces of the neighbouring
	    	// tiles.
	    	tile[i].makeVertexNormals();	    	
	    }
		
		PdVector edgeB = new PdVector(3);
	    PdVector edgeC = new PdVector(3);
		
		for (int i = 0;  i < not; i++)	    	
	    {
			//initial
			PdVector[][] vpos = new PdVector[2*m_q][3];
			PiVector vind[] = new PiVector[2*m_q];			
			String rep=m_eltG[i];
			PiVector nb = new PiVector(2*m_q);
			
			for (int m=0 ;m<n; m++) {
				rep=m_eltG[i]; 
											     
				
				if(m==0){
					for(int j=0;j<m_q;j++){  
					//build neighbor and edge
					 int index = PuSubgroup.getIndexOfEltInG(new StringBuilder().append(rep).append("t").toString(), m_rRsSt, "rst",true);
				     nb.m_data[j]=index;
					 vind[j]= tile[index].getElement(0);
					 for (int k = 0; k < 3; k++) {
	    				 vpos[j][k] = tile[index].getVertex(vind[j].m_data[k]);
	    			 }     rep = new StringBuilder().append(rep).append("s").toString();
	    			 }
					
					rep=m_eltG[i];  
					for(int j=0;j<m_q;j++){  
					//build neighbor and edge
					 int index = PuSubgroup.getIndexOfEltInG(new StringBuilder().append(rep).append("s").toString(), m_rRsSt, "rst",true);
					 
					 vind[j+m_q] = tile[index].getElement(0);
						 nb.m_data[j+m_q]=index;	
	     			 for (int k = 0; k < 3; k++) {
	    				 vpos[j+m_q][k] = tile[index].getVertex(vind[j+m_q].m_data[k]);
	    			 }
	    			 rep = new StringBuilder().append(rep).append("s").toString();
					
	    			
	    		}
					ind=0;
				}
				else if(m>0&&m<n-1){  //not for the apex and base
					vpos = new PdVector[4][4];
					vind = new PiVector[4];
					nb = new PiVector(1);
					//use m_q, m index of points = m-1, n points on each circle 
					 int index = PuSubgroup.getIndexOfEltInG(new StringBuilder().append(rep).append("St").toString(), m_rRsSt, "rst",true);
					 // Faces of the refined grid are numbered row by row with n, n-1, ... faces
					 // per row, so a is where row m starts and b is where row m-1 starts: with n =
					 // 7, m = 1 gives a = 6, b = 0 and m = 2 gives a = 11, b = 6.
					 int a=m*n-m*(1+m)/2;
					 int b=(m-1)*n-(m-1)*(m)/2;
				     vind[0]= tile[i].getElement(a); 
					 for (int k = 0; k < vind[0].getSize(); k++) {
	    				 vpos[0][k] = tile[i].getVertex(vind[0].m_data[k]);
	    			 }  
					 vind[1]= tile[i].getElement(b);    			 
	    			 for (int k = 0; k < vind[1].getSize(); k++) {
	    				 vpos[1][k] = tile[i].getVertex(vind[1].m_data[k]);
	    			 } 
	    			 vind[2]= tile[index].getElement(a); 
	    			 for (int k = 0; k < vind[2].getSize(); k++) {
	    				 vpos[2][k] = tile[index].getVertex(vind[2].m_data[k]);
	    			 } 
	    			 vind[3]= tile[index].getElement(b);   
	    			 for (int k = 0; k < vind[3].getSize(); k++) {
	    				 vpos[3][k] = tile[index].getVertex(vind[3].m_data[k]);
	    			 }  
	    			 ind=m+2;
				}
				else if(m==n-1){  
					//apex
					vpos = new PdVector[4][4];
					vind = new PiVector[4];
					nb = new PiVector(3);
					int index = PuSubgroup.getIndexOfEltInG(new StringBuilder().append(rep).append("St").toString(), m_rRsSt, "rst",true);
					int index2 = PuSubgroup.getIndexOfEltInG(new StringBuilder().append(rep).append("rt").toString(), m_rRsSt, "rst",true);
					int index3 = PuSubgroup.getIndexOfEltInG(new StringBuilder().append(rep).append("rs").toString(), m_rRsSt, "rst",true);				
					// One before the start of row n-1: with n = 7 this is face 42 - 21 - 1 = 20.
					int a=m*n-m*(1+m)/2-1;
				     vind[0]= tile[i].getElement(a); 
					 for (int k = 0; k < vind[0].getSize(); k++) {
	    				 vpos[0][k] = tile[i].getVertex(vind[0].m_data[k]);
	    			 }  
					 vind[1]= tile[index].getElement(a); 
					 for (int k = 0; k < vind[1].getSize(); k++) {
	    				 vpos[1][k] = tile[index].getVertex(vind[1].m_data[k]);
	    			 }  
					 vind[2]= tile[index2].getElement(a); 
					 for (int k = 0; k < vind[2].getSize(); k++) {
	    				 vpos[2][k] = tile[index2].getVertex(vind[2].m_data[k]);
	    			 }   
					 vind[3]= tile[index3].getElement(a); 	 
					 for (int k = 0; k < vind[3].getSize(); k++) {
	    				 vpos[3][k] = tile[index3].getVertex(vind[3].m_data[k]);
	    			 }      			 
	    			 ind=1;
					
				}
				 
						
					// make vertex normal as average of all face normals
					PdVector normal = new PdVector(3);
					normal.setConstant(0.);
					
						int numAdj = vind.length;
						
						for (int j = 0; j < numAdj; j++) {
						
							// Neighbouring tiles come from the same grid, so vertex ind sits at
							// the same local index in their faces as in tile i.
							int l = vind[j].getIndexOf(ind); // index of c in other face
							
							int noE = vind[j].getSize();
							PdVector vertexO = vpos[j][l]; // pos. of vertex c
							PdVector vertexB = vpos[j][(l+1) % noE]; // pos. of vertex b
							PdVector vertexC = vpos[j][(l+noE-1) % noE]; // pos. of vertex a
							edgeB.sub(vertexB, vertexO);
							edgeC.sub(vertexC, vertexO);	
							// contribution of face m to vertex normal
							normal.add(PdVector.crossNew(edgeB, edgeC));
						}
					

					// set normalized vertex normal
					normal.normalize();
					
			    	tile[i].setVertexNormal(ind, normal);	
			}
	 }
		return true;
		}
  
   
    /**
     * The parallelogram group to get scaling matrix in E3, also can be used in Esphere
     */
    private static PdMatrix getParallelogram(){   	
    	double a=m_a;
    	double b=m_b;
    	double scale=Math.tan(Math.PI/m_p);//rescale a and b, for theta=2PI/m_q 
    	// Rotation angle between the two sides. It is halved for p = 6, so q = 3 gives 2π/3 and
    	// then π/3.
    	double theta=(2*Math.PI)/(m_q);
    	//  R contains the piecewise transformation information
    	if(m_p==6){
    		theta=theta/2;
    	}    	
    	PdMatrix R = new PdMatrix(3);
    	R.set(new double[][]{{Math.cos(theta), -Math.sin(theta), 0.},
    			{Math.sin(theta), Math.cos(theta), 0.},
    			{0., 0., 1.}});
    	a=a*scale;
    	//for E2 case to let a=b
    	if(m_b==0&&m_p==6){
    		PdVector dir=new PdVector(a,0.,0.);
    		PdVector Rdir = new PdVector(3); 
    		Rdir.leftMultMatrix(R, dir);
    		PdVector sum= PdVector.addNew(dir, Rdir);
    		a=sum.m_data[0];
    		b=sum.m_data[1];
    	}
    	// The original b is discarded here; both components come from a.
    	if (m_a==m_b){//rotate to get right parallelogram
    		if(m_p!=6){
    		PdVector dir=new PdVector(a,0.,0.);
    		PdVector Rdir = new PdVector(3); 
    		Rdir.leftMultMatrix(R, dir);
    		PdVector sum= PdVector.addNew(dir, Rdir);
    		a=sum.m_data[0];
    		b=sum.m_data[1];
    		}
    		else{
    			//for p=6 case, rotate twice
        		PdVector dir=new PdVector(a,0.,0.);
        		PdVector Rdir = new PdVector(3); 
        		Rdir.leftMultMatrix(R, dir);
        		PdVector dir1=PdVector.addNew(dir, Rdir);
        		PdVector dir2 = new PdVector(3); 
        		dir2.leftMultMatrix(R, dir1);
        		PdVector sum= PdVector.addNew(dir1, dir2);
        		a=sum.m_data[0];
        		b=sum.m_data[1];
    			
    		}
    	}
    	// rotate (a,b) by theta to get the second side
    	PdVector v=new PdVector(3);
    	R.set(new double[][]{{Math.cos(theta), -Math.sin(theta), 0.},
    			{Math.sin(theta), Math.cos(theta), 0.},
    			{0., 0., 1.}});
    	// v is (a, b) turned by theta about the z axis.
    	R.leftMultMatrix(v,new PdVector(a,b,0.));
    
    	
    	
    	//initial transformation from the parallelogram in E2 to a real world in E3
    	PdVector u=new PdVector(a,b,0.);  	
    	PdVector w=new PdVector(1.,0.,0.);
    	PdVector z=new PdVector(0.,1.,0.);
    	PdMatrix SR=PuIsometry.mapXtoY(u,v,w,z);
    	
    	// The 2π factor turns the coordinates produced by SR into the angles t and s used by the
    	// torus formula in makeGrid.
    	SR.multScalar(2*Math.PI);
		return SR;
    	
    }
    
    /* Make curved edge
     */
    public static void makeCurvedEdge(PgElementSet geom) {
    	//parameter for level of density
    	int n =7; 
    	//get original triangle, initial with (virtual) equal distant points
    	int nov = 3;
    	PdVector[] vertex = geom.getVertices();

    	// Each edge has n points including both corners: with n = 7 that is 3·5 + 3 = 18 vertices.
    	int newnov = nov*(n-2)+nov;
    	geom.setNumVertices(newnov);
    	PdVector[][] newEdge= new PdVector[3][n];
    	//build points in new edge
    	for (int i=0; i<3; i++){
    		// Edge i runs from corner i to corner i+1, wrapping to corner 0.
    		newEdge[i]= PuHyperboloid.makeEdge(vertex[i], vertex[(i+1)%3], n );
    	}
    	int ind=0;
    	// Inner points are appended after the three corners, edge by edge: with n = 7, edge 0 gets
    	// 3..7, edge 1 gets 8..12 and edge 2 gets 13..17.
    	for (int i=0; i<3; i++){ 
    		for(int j=1; j<n-1; j++){

    	//set inner edge vertex
    			geom.setVertex(nov+ind,newEdge[i][j]);
	    		ind++;
    			
    		}
    	}
    	// set face index of a triangle in a tile   	
    	PiVector index = new PiVector(newnov);
    	// The face walks the boundary. Positions 0, n-1 and 2n-2 hold the corners and the rest
    	// take the inner points in order, giving one 18-sided face for n = 7.
    	index.setEntry(0, 0);
    	index.setEntry(n-1, 1);
    	index.setEntry(2*n-2, 2);
    	int s=0;
    	for (int i=1; i<newnov; i++){
    		if(i==n-1||i==2*n-2){
    			
    		}
    		else{
    			index.setEntry(i, nov+s);
    			s++;	
    		}
    	}
    	PiVector newF= new PiVector(newnov);
    	for (int i=0; i<newnov; i++){
    		newF.m_data[i]=index.getEntry(i);
    	}
    	geom.setElement(0,newF);
    	
		}
    
	

	@Override
	public PgElementSet getTriangle(PdVector[] tVert) {
		PgElementSet geom = new PgElementSet(3);
			geom.setNumVertices(3);
			geom.setNumElements(1);
			for (int i=0; i<3; i++)	geom.setVertex(i, tVert[i]);
			geom.setElement(0, 0, 1, 2);
			// The triangle face is replaced by one polygon with 3(n-1) vertices.
			makeCurvedEdge(geom);		
		return geom;
	}




   }
