package belbeLix.vecmath;

import java.awt.Color;

import jv.geom.PgElementSet;
import jv.project.PvDisplayIf;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

public class PuPlanarRegularMap {
	
	/* Global variables */
	protected Color c0;	   /* LIGHT RED */
	protected Color c1;    /* YELLOW */
	protected Color c2;    /* BLUE */
	protected Color c3;    /* LIGHT GREEN */
	protected Color c4;
	protected int m_p;				// tilling type
	protected int m_q;				// tilling type
	protected int m_ordG;
	protected String[] m_elt;
	protected int m_discrEdge; 			//edge points each triangle has
	protected int m_discrEdgeT; 		//edge points each triangle has
	protected PuSearchGenAndSpaceModel m_rep;
	
	//store for each triangle in the tesselation, the list of the subelements given by intersection with quartertube  
	protected PiVector[][] m_subElt; 
	protected Color[][] m_col;       //same but for the colors
	protected PiVector[] m_edgeinterpolation;
	protected int[] m_deletedElt;
	
	protected Color[] m_color;
	protected PuLorentz3D m_A;    /* Fundamental transformations */
	protected PuLorentz3D m_B;
	protected PuLorentz3D m_C;
	protected PuLorentz3D m_ABC;
	protected PuLorentz3D m_AB;
	protected int m_numPpattern;
	protected PvDisplayIf m_display;
	protected boolean m_dualIsEnable;
	
	public PuPlanarRegularMap (PvDisplayIf currDisp, String[] elt, int[] ordElt, int g, int i, int p, int q, int discr, boolean dualIsEnable) {
		
		// m_discrEdgeT stays at 8 and drives the tile and fundamental-triangle meshes. m_discrEdge
		// only refines the quartertube, so setNumDiscr affects only the quartertube.
		m_elt=elt; m_p=p; m_q=q; m_discrEdge=discr; m_discrEdgeT=8;
		// m_ordG is the number of names passed in elt, not a separately supplied group order.
		m_ordG=m_elt.length;
		m_display=currDisp;
		m_dualIsEnable=dualIsEnable;
		// The dual swaps p and q before the palette is chosen and before the search model is
		// built, so everything below sees the swapped values. elt is passed on unchanged.
		if(m_dualIsEnable){
			m_p=q; m_q=p;
		}
		c0 = new Color(232,159,155);
		c1 = new Color(242,231,145);
	    c3 = new Color(190,217,130);
	    c2 = new Color(156,191,235);
	    c4 = new Color(201,159,223);
		// The first matching divisor wins, so q=20 gets five colours (via %5), not four. q=6 gets
		// three (via %3), not two. The last branch of each chain takes the remaining q or p, such
		// as {8,7} or the heptagonal {7,3}, with two colours.
		if(m_p%2==0){
			if(m_q%5==0){
				m_color=new Color[]{c0, c1, c2, c3, c4};
			}else if(m_q%4==0){
				m_color=new Color[]{c0, c1, c2, c3};
			}else if(m_q%3==0){
				m_color=new Color[]{c0, c1, c2};
			}else{
				m_color=new Color[]{c0, c1};
			}
		}else{
			if(m_p%3==0 && m_q%2!=0){
				m_color=new Color[]{Color.darkGray, Color.orange};
			}else if(m_p%3==0 && (m_q%2==0 || m_q%3==0) ){
				m_color=new Color[]{ c0, c1, c2, c3};
			}else{
				m_color=new Color[]{c3, c4};
			}
		}
		m_rep=new PuSearchGenAndSpaceModel(m_p, m_q, g, i, elt, ordElt, dualIsEnable);					
		m_rep.getGenerator();

	}
	
	
	public void setNumDiscr(int discr){
	    m_discrEdge=discr;
	}
	
	public Color[] defaultColoring() {
	    return m_color;
	}
	
	//initialization of the generators of the group
	public PuLorentz3D[] getGenTransformations(){
		// These fields are null until initTransformations has run, which only getFoldout triggers.
		return new PuLorentz3D[] {m_A, m_B, m_C, m_AB, m_ABC};
	}
	
	
	/* Method to obtain the FUNDAMENTAL PLANAR REGULAR MAP*/
	public PgElementSet getPlanarRM(){
		// Builds the fundamental map: the fundamental tile plus one translated copy per name in
		// m_elt. Each copy's colour follows where its transformation sends colour 0.
		int color=m_color.length;
		// The utility is initialised with the palette size, so the colour permutations index into
		// m_color.
		PuLorentz3D.initLorentzUtility(m_p, m_q, color);
		/* Initialise the fundamental elementSet CUbAse */
		PgElementSet PgonPattern= PuHyperbolic.getFundTriangle(m_p, m_q, m_discrEdgeT);
		PgonPattern.getElement(0).setName("I");
		PgonPattern.setElementColor(0, m_color[0]);
		int numVert=PgonPattern.getNumVertices();
		PdVector[] vertex = PgonPattern.getVertices();
		// The Lorentz matrices act on hyperboloid points. The disk vertices are lifted first and
		// projected back once all copies are built.
		PuHyperbolic.liftToHyperboloid(vertex);		//put back on hyperboloid
		PuLorentz3D trans=new PuLorentz3D();
		for(int n=0; n<m_elt.length; n++){
			PdVector[] rotVertex = new PdVector[numVert];
			for(int i=0; i<numVert; i++) {
				rotVertex[i] = new PdVector(3);
				// trans is reassigned on every vertex, but it depends only on n. The value left
				// after the loop gives the copy's colour below.
				trans=PuHyperbolic.getTrans(m_elt[n]);
				trans.getMatrix().leftMultMatrix(rotVertex[i], vertex[i]);
			}
			
			PuHyperbolic.projectToPoincareDisk(rotVertex);
			int currnumVert=PgonPattern.getNumVertices();
			int currnumElt=PgonPattern.getNumElements();			
			// Each copy is appended as a new block of numVert vertices. With 21 base vertices, the
			// third copy occupies indices 42..62.
			PgonPattern.setNumVertices(numVert+currnumVert);
			PgonPattern.setNumElements(currnumElt+1);
			for(int i=0; i<numVert; i++) 
				PgonPattern.setVertex(currnumVert + i, rotVertex[i]);
			// Element 0 is cloned and every index is shifted by the block offset, so the copy
			// reuses the base connectivity.
			PiVector tmp=(PiVector) PgonPattern.getElement(0).clone();
			tmp.add(currnumVert);
			PgonPattern.setElement(currnumElt, tmp);
			PgonPattern.getElement(currnumElt).setName(m_elt[n]);
			PgonPattern.setElementColor(currnumElt, m_color[(int) trans.getColorPermutation().getEntry(0)]);
		}
		PuHyperbolic.projectToPoincareDisk(vertex);
		PgonPattern.showElementColors(true);
		PgonPattern.setName("Planar Regular Map");
		return PgonPattern;
	}
	
	
	/* Method to obtain the infinite PLANAR REGULAR MAP*/
	public PgElementSet getTesselation(){
		int p = m_p;
		// Block 0 of Tesselation is the pattern itself, so DrawPgonPattern starts writing at block
		// 1.
		m_numPpattern=2; 			//number of Pgons to be included
		int q = m_q;
		// Replicate receives nLayers-2, so each neighbour of the centre recurses one more level.
		int nLayers = 3;			//number of replications layers
		PuLorentz3D.initLorentzUtility(m_p, m_q, m_color.length);
		
		PuLorentz3D RotateQ = PuLorentz3D.RotateQ();
		PuLorentz3D RotateP = PuLorentz3D.RotateP();
		PuLorentz3D Rotate2P = new PuLorentz3D();
		PuLorentz3D Rotate3P = new PuLorentz3D();
		Rotate2P.TransMult(RotateP, RotateP);
		Rotate3P.TransMult(RotateP, Rotate2P);
		PuLorentz3D[] trans={RotateP, RotateQ, Rotate2P, Rotate3P};
	    
	    PgElementSet PgonPattern=getPlanarRM();
	    PgElementSet Tesselation=(PgElementSet) PgonPattern.clone();
	    for(int i=0; i<Tesselation.getNumElements(); i++)
	    	Tesselation.setElementColor(i, m_color[0]);

	    /*Now let's get to the fun part, Drawing this mess.*/
	    PuLorentz3D RotateCenter=PuLorentz3D.Identity(); /* Center Pattern + Pgons added to the center */
	    PuLorentz3D RotateVertex=new PuLorentz3D();  /* to each vertex */

	    for(int i=0; i<p; ++i) {
	    	// Around each of the p corners of the centre, one vertex-type unit is placed, followed
	    	// by q-3 edge-type units, each a further step of RotateQ.
	    	RotateVertex.TransMult(RotateCenter, RotateQ);
	    	/* take care of vertex */
	    	Replicate(RotateVertex, nLayers - 2, 1, p, q, trans, PgonPattern, Tesselation);   /* first pgon for vertex */
	    	for (int j = 0; j < q - 3; ++j) {
		    	RotateVertex.TransMult(RotateVertex, RotateQ);
		    	Replicate(RotateVertex, nLayers - 2, 0, p, q, trans, PgonPattern, Tesselation);  /* last pgon for vertex */	 
	    	}
	    	RotateCenter.TransMult(RotateCenter, RotateP);
	    }
	    Tesselation.showElementColors(true);
		return Tesselation;
	}
	
	
	/**
	 * The triangle has a corner at the origin, one on the x axis, and one on the ray at angle
	 * pi/p. It is reflected and then rotated p times, giving 2p elements.
	 */
	public PgElementSet fundPgon(int p, int q, int discr){
		PgElementSet triangle = new PgElementSet(3);

		    /*initialize the first point*/
		    PdVector firstPoint = new PdVector(0.0, 0.0, 0.0);   //at the center
		    
		    /* Putting 2nd point at the correct position */
		    double sinPi_p = Math.sin(Math.PI/p);
		    double cosPi_q = Math.cos(Math.PI/q);
		    
		    // tan2 is below 1 only when sin(pi/p) < cos(pi/q), which holds exactly when 1/p+1/q <
		    // 1/2. For p=q=4, tan2 is 1 and dDist divides by zero. Outside that range the square
		    // root is NaN.
		    double tan2= (sinPi_p*sinPi_p)/(cosPi_q*cosPi_q);
		    double cotan2=(cosPi_q*cosPi_q)/(sinPi_p*sinPi_p);
		    
		    double dDist = 1/Math.sqrt(1 - tan2);
		    double rDist = 1/Math.sqrt(cotan2 - 1);
		    PdVector secondPoint = new PdVector(3);
		    secondPoint.m_data[0]=dDist-rDist;
		    
		    /*initialize the third point*/
		    double tanPi_p = Math.tan(Math.PI/p);
		    // sinTerm is positive under the same hyperbolic condition. It is 0 for p=q=4.
		    double sinTerm = Math.sin(Math.PI*(0.5 - 1/ (double)p - 1/ (double)q));
		    
		    double xthirdPoint =  sinTerm / Math.sqrt(sinTerm*sinTerm*(1 - tanPi_p*tanPi_p) + 2*tanPi_p*sinTerm*Math.sqrt(1 - sinTerm*sinTerm));
		    double ythirdPoint = tanPi_p*xthirdPoint ;
		    PdVector thirdPoint = new PdVector(xthirdPoint, ythirdPoint,0.0);
		    
		    // Initialization of the fundamental Pgon
		    triangle.setNumVertices(p*(discr-1));
		    // Element 2i is rotated sector i and element 2i+1 is its reflected partner.
		    triangle.setNumElements(2*p);
		    
		    /* Creating the EDGES of the fundamental triangle */
		    PdVector[] Edge1 =PuHyperbolic.makeEdge(firstPoint, secondPoint, discr);
		    PdVector[] Edge2 =PuHyperbolic.makeEdge(secondPoint, thirdPoint, discr);
		    PdVector[] Edge3 =PuHyperbolic.makeEdge(thirdPoint, firstPoint, discr);
		    
		    int ind=0;
		    // Each edge contributes all its points except the last, which is the first point of
		    // the next edge. With discr=8 the boundary has 3*7=21 vertices.
		    PiVector elt=new PiVector(3*(discr-1));
		    for(PdVector[] e:new PdVector[][]{Edge1, Edge2, Edge3}) 
				for(int k=0; k<e.length-1; k++){
					triangle.setVertex(ind, e[k]);
					elt.setEntry(ind, ind);
					ind++;
				}
			triangle.setElement(0,elt);
		    /* Set fundamental triangle/Pgon */
		    PuHyperbolic.reflect(triangle, discr);
		    
		    /*rotate to construct the pgon*/
		    for(int i=1; i<p; i++){
	    		// Both halves of sector 0 are rotated by 2*pi*i/p to fill sectors 1..p-1.
	    		triangle.setElement(2*i, PuHyperbolic.rotate(triangle.getElement(0), triangle, 2*i*Math.PI/p, discr));
	    		triangle.setElement(2*i+1, PuHyperbolic.rotate(triangle.getElement(1), triangle, 2*i*Math.PI/p, discr));
		    }
	    	triangle.removeUnusedVertices();
	    return triangle;
	} 
	
	/* function that draws the replicating units of the tesselation */
	/* Input is: AdjacencyType=1 for vertex, and  AdjacencyType=0 for edge pgons */
	private void Replicate(PuLorentz3D InitialTran, 
			int LayersTodo, int AdjacencyType, int p, int q, 
			PuLorentz3D[] trans, PgElementSet PgonPattern, PgElementSet Tesselation){
	    // The transformations are local per call because the recursion below would otherwise
	    // overwrite a caller's RotateCenter and RotateVertex.
	    PuLorentz3D RotateCenter= new PuLorentz3D();
	    /* Center Pgons(cubases) to be added in center */
	    PuLorentz3D RotateVertex= new PuLorentz3D();
	    /* to each vertex */

	    DrawPgonPattern(InitialTran, PgonPattern, Tesselation);

	    // At depth 0 only the pattern itself is drawn.
	    if(LayersTodo > 0) {
	    		int ExposedEdges;
		    // A vertex unit leaves p-3 edges exposed and starts from Rotate3P. An edge unit leaves
		    // p-2 and starts from Rotate2P.
		    if(AdjacencyType == 1){
		    	/* Working in vertex layer Unit*/
				ExposedEdges = p - 3;
				RotateCenter.TransMult(InitialTran, trans[3]);
			}else {
				/* Working in edge layer Unit */
				ExposedEdges = p - 2;
				RotateCenter.TransMult(InitialTran, trans[2]);
			}
			/* Building unit according to the type */
			for(int i = 0; i < ExposedEdges;++i){
				RotateVertex.TransMult(RotateCenter, trans[1]);
				/* take care of vertex */
				Replicate(RotateVertex, LayersTodo - 1, 1, p, q, trans, PgonPattern, Tesselation);   /* first pgon for vertex */
				int VertexPgons;
				// On the last exposed edge the vertex receives q-4 further units instead of q-3.
				if(i < ExposedEdges -1) VertexPgons = q - 3;
				else VertexPgons = q - 4;

				for(int j = 0; j < VertexPgons; ++j) {
					RotateVertex.TransMult(RotateVertex, trans[1]);
					Replicate(RotateVertex, LayersTodo - 1, 0, p, q, trans, PgonPattern, Tesselation);  /* last pgon for vertex */
				}
				RotateCenter.TransMult(RotateCenter, trans[0]);
			}
	    }
	}

	/**
	 * Appends one transformed copy of PgonPattern as block m_numPpattern-1. This requires
	 * Tesselation to hold exactly m_numPpattern-1 blocks. With numVert=30 and m_numPpattern=2, the
	 * arrays grow to 60 and the copy fills 30..59.
	 */
	private void DrawPgonPattern(PuLorentz3D rotateVertex2,  
			PgElementSet PgonPattern, PgElementSet Tesselation){

		int numVert=PgonPattern.getNumVertices();
		int numElement=PgonPattern.getNumElements();
		
		PdVector[] vertex = PgonPattern.getVertices();
		PuHyperbolic.liftToHyperboloid(vertex);
	    PdVector[] rotVertex = new PdVector[numVert];
	    for(int i=0; i<numVert; i++) {
	    	rotVertex[i] = new PdVector(3);
		    rotateVertex2.getMatrix().leftMultMatrix(rotVertex[i], vertex[i]);
	    }
	    PuHyperbolic.projectToPoincareDisk(rotVertex);
		// The pattern is lifted again for every copy, so its own vertices must be back on the disk
		// afterwards.
		PuHyperbolic.projectToPoincareDisk(vertex);
		Tesselation.setNumVertices(m_numPpattern*numVert);
		Tesselation.setNumElements(m_numPpattern*numElement);
		for(int i=0; i<numVert; i++) 
			Tesselation.setVertex((m_numPpattern-1)*numVert + i, rotVertex[i]);
		for(int i=0; i<numElement; i++){
			PiVector tmp=(PiVector) PgonPattern.getElement(i).clone();
			tmp.add((m_numPpattern-1)*numVert);
			Tesselation.setElement(i+(m_numPpattern-1)*numElement, tmp);
			Tesselation.setElementColor(i+(m_numPpattern-1)*numElement, m_color[(int) rotateVertex2.getColorPermutation().getEntry(0)]);
		}
		m_numPpattern++;
	}

	//get foldout of quartertube
    private PgElementSet getFoldout(boolean clip) {
    	// Calling this sets m_A, m_B, m_C, m_AB and m_ABC as a side effect. getTubeFoldout relies
    	// on that.
    	PgElementSet foldout = new PgElementSet(3);
    	foldout.setName("Foldout");
    	PdVector N1 = new PdVector(0.0, 0.0, 0.0);
    	String[] generator=m_rep.getGenerator();
    	PuLorentz3D.initLorentzUtility(m_p, m_q, m_color.length);
		initTransformations(generator);
    	if(generator[1].charAt(0) == 's') {
			//map base point to fundamental triangle for proper rotation
    		PuHyperbolic.mapToPointTriangle(N1, PuHyperbolic.getPofTriangle(m_p, m_q));
    	}
		// The corner order matters. The checks below reorder the corners so that triangles 0-1-2
		// and 0-2-3 are counter-clockwise.
		PdVector[] baseCorner = PuHyperbolic.getOtherPointQuarterTube(N1, generator);   //corners of the quartertube base
		
		PdVector[] ct1={baseCorner[0], baseCorner[1], baseCorner[2]};
		PdVector[] ct2={baseCorner[0], baseCorner[2], baseCorner[3]};
		//making sure the triangles are counterclock-wise, otherwise the rest of the code (specially when deleting edges, computation of intersections, etc) is compromised.
		if(!PuHyperbolic.ccw(ct1)){
			PdVector tmp = baseCorner[1];
			baseCorner[1] = baseCorner[3];
			baseCorner[3] = tmp;
		}else if(!PuHyperbolic.ccw(ct2)){
			PdVector tmp = baseCorner[2];
			baseCorner[2] = baseCorner[3];
			baseCorner[3] = tmp;
		}
		PuHyperbolic.makeInitQtube(baseCorner,foldout, m_discrEdge);  //creates the first quartertube on top of the fundamental domain
		if(clip){
			foldout=PuHyperbolic.refinedPolygon(baseCorner[0], baseCorner[1], baseCorner[3], baseCorner[2], m_discrEdge);  //creates the refined polygon of the first quartertube
			// Capacity is fixed: at most 10 clipped pieces per foldout element are recorded, and
			// 1000 interpolation slots.
			m_subElt=new PiVector[foldout.getNumElements()][10];
			m_deletedElt=new int[foldout.getNumElements()];
			m_col=new Color[foldout.getNumElements()][10];
			m_edgeinterpolation = new PiVector[1000];
			foldout= generateClipedQuartertubeNew(foldout, baseCorner);  //creates a clipped quartertube on top of the fundamental domain
		}else{
			foldout=PuHyperbolic.refinedPolygon(baseCorner[0], baseCorner[1], baseCorner[3], baseCorner[2], m_discrEdge);  //creates the refined polygon of the first quartertube
		}
		return foldout;
    }


    //creates the body of the atope by replicating the fundamental domain and quartertubes into the right position
    public PgElementSet getTubeFoldout(boolean clip){
    	//creates the foldout of a quartertube, then adds its images under C, AB and ABC
    	PgElementSet foldout=getFoldout(clip);
    	// Only the original quartertube is captured here, so each of the three images copies it
    	// alone and not the images already appended.
    	PiVector[] baseQuad=foldout.getElements();
    	Color[] eltcol=foldout.getElementColors();
    	PdVector[] currVertex=foldout.getVertices();
		PuHyperbolic.liftToHyperboloid(currVertex);
    	PuLorentz3D BC= new PuLorentz3D();
		BC.TransMult(m_B, m_C);
		PuLorentz3D ABC= new PuLorentz3D();
		ABC.TransMult(m_A, BC);
		PuLorentz3D AB= new PuLorentz3D();
		AB.TransMult(m_A, m_B);
		PuLorentz3D[] posReflection={m_C, AB, ABC}; 
    	
    	// Images under C, AB and ABC are appended in that order, each as a new block of vertices
    	// and elements.
    	for(int j=0; j<3; j++){
    		int currnumVertices=foldout.getNumVertices();
    		int currnumElements=foldout.getNumElements();
    		foldout.setNumElements(currnumElements+baseQuad.length);
    		PiVector[] newbaseQuad=new PiVector[baseQuad.length];
    		for(int k=0; k<newbaseQuad.length; k++){
    			newbaseQuad[k]=new PiVector(baseQuad[k].getSize());
				for(int l=0; l<newbaseQuad[k].getSize(); l++){
					newbaseQuad[k].setEntry(l, baseQuad[k].getEntry(l)+currnumVertices);
				}
				foldout.setElement(currnumElements+k, newbaseQuad[k]);
				if(clip){
					// A piece's colour is found by matching its RGB against m_color and then
					// mapping that index through the permutation. A colour outside the palette
					// becomes black. Without clipping the copies get no colour.
					Color inducedcol=new Color(0);
					if((int)eltcol[k].getRGB() == (int)m_color[0].getRGB())
						inducedcol=m_color[(int) posReflection[j].getColorPermutation().getEntry(0)];
					if((int)eltcol[k].getRGB() == (int)m_color[1].getRGB())
    					inducedcol=m_color[(int) posReflection[j].getColorPermutation().getEntry(1)];
					if(m_color.length>2 && (int)eltcol[k].getRGB() == (int)m_color[2].getRGB())
						inducedcol=m_color[(int) posReflection[j].getColorPermutation().getEntry(2)];
					if(m_color.length>3 && (int)eltcol[k].getRGB() == (int)m_color[3].getRGB())
						inducedcol=m_color[(int) posReflection[j].getColorPermutation().getEntry(3)];
					if(m_color.length>4 && (int)eltcol[k].getRGB() == (int)m_color[4].getRGB())
						inducedcol=m_color[(int) posReflection[j].getColorPermutation().getEntry(4)];
					foldout.setElementColor(currnumElements+k, inducedcol);
				}
    		}
			foldout.setNumVertices(currnumVertices+currVertex.length);
			for(int k=0; k<currVertex.length; k++){
				PdVector tmp=new PdVector(3);
			    posReflection[j].getMatrix().leftMultMatrix(tmp, currVertex[k]);
				foldout.setVertex(currnumVertices+k, tmp);
				
			}
    	}
    	// The vertices were lifted for the Lorentz matrices and are returned to the disk only
    	// after all three images are added.
    	PuHyperbolic.projectToPoincareDisk(foldout.getVertices());
    	foldout.makeElementNormals();
    	
    	return foldout;
    }
    
    private void replicateFoldout(PiVector[] neighbor, int numPol,  PgElementSet fundTube, boolean colored){
		int currentindex=0;
    	int nextfreeindex=1;
		int[] processed=new int[numPol];
		int[] reflectsign=new int[numPol];
		PuLorentz3D[] currentTrans=new PuLorentz3D[numPol];
		boolean[] tobeChecked=new boolean[numPol];
		tobeChecked[0]=true;
		processed[0]=currentindex;
		reflectsign[0]=1;
		currentTrans[0]=PuLorentz3D.Identity();  
		PiVector[] baseQuad=fundTube.getElements();
    	Color[] eltcol=fundTube.getElementColors();
    	PdVector[] currVertex=fundTube.getVertices();
		PuHyperbolic.liftToHyperboloid(currVertex);
		PuLorentz3D invB=m_B.inverse();
    	PuLorentz3D ABB= new PuLorentz3D();
		ABB.TransMult(m_B, m_B);
		ABB.TransMult(m_A, ABB);
		PuLorentz3D[] posReflection={m_B, invB,  ABB, m_A}; 
				
		for(int i=0; i<processed.length; i++){
			PiVector nbh=neighbor[processed[i]];
			PuLorentz3D[] trans=new PuLorentz3D[3];
			for(int j=0; j<1; j++){
				if(!tobeChecked[nbh.m_data[j]]){
					trans=posReflection;
					processed[nextfreeindex]=nbh.m_data[j];
					tobeChecked[nbh.m_data[j]]=true;
					currentTrans[nextfreeindex]=new PuLorentz3D();
					currentTrans[nextfreeindex].TransMult(currentTrans[i], trans[j]);
					
					//Now we have all the transformation necessary to get the new tube and the position and color of it.
					// Lets create it.
					int currnumVertices=fundTube.getNumVertices();
		    		int currnumElements=fundTube.getNumElements();
		    		fundTube.setNumElements(currnumElements+baseQuad.length);
		    		PiVector[] newbaseQuad=new PiVector[baseQuad.length];
		    		Color tubCol=Color.getHSBColor((float) Math.random()*100.0F, (float) Math.random()*200.0F, (float) Math.random()*200.0F);
		    		for(int k=0; k<newbaseQuad.length; k++){
		    			newbaseQuad[k]=new PiVector(baseQuad[k].getSize());
						for(int l=0; l<newbaseQuad[k].getSize(); l++){
							newbaseQuad[k].setEntry(l, baseQuad[k].getEntry(l)+currnumVertices);
						}
						fundTube.setElement(currnumElements+k, newbaseQuad[k]);
						fundTube.getElement(currnumElements+k).setName("Q"+j);
						if(colored){
							Color inducedcol=new Color(0);
							if((int)eltcol[k].getRGB() == (int)c0.getRGB())
								inducedcol=m_color[(int) currentTrans[nextfreeindex].getColorPermutation().getEntry(0)];
							if((int)eltcol[k].getRGB() == (int)c1.getRGB())
								inducedcol=m_color[(int) currentTrans[nextfreeindex].getColorPermutation().getEntry(1)];
							if((int)eltcol[k].getRGB() == (int)c2.getRGB())
								inducedcol=m_color[(int) currentTrans[nextfreeindex].getColorPermutation().getEntry(2)];
							if((int)eltcol[k].getRGB() == (int)c3.getRGB())
								inducedcol=m_color[(int) currentTrans[nextfreeindex].getColorPermutation().getEntry(3)];
							if((int)eltcol[k].getRGB() == (int)c4.getRGB())
								inducedcol=m_color[(int) currentTrans[nextfreeindex].getColorPermutation().getEntry(4)];
							fundTube.setElementColor(currnumElements+k, inducedcol);
						}else
							fundTube.setElementColor(currnumElements+k, tubCol);
					}
					fundTube.setNumVertices(currnumVertices+currVertex.length);
					for(int k=0; k<currVertex.length; k++){
						PdVector tmp=new PdVector(3);
					    currentTrans[nextfreeindex].getMatrix().leftMultMatrix(tmp, currVertex[k]);
						fundTube.setVertex(currnumVertices+k, tmp);
						
					}
					if(nextfreeindex<processed.length-1)nextfreeindex++;
				}
			}
		}
    }
	
	
	private void initTransformations(String[] Generator){
		m_A=PuHyperbolic.getTrans(Generator[0]);
		m_B=PuHyperbolic.getTrans(Generator[1]);
		m_C=PuHyperbolic.getTrans(Generator[2]);
		m_AB=new PuLorentz3D();
		m_ABC=new PuLorentz3D();
		m_AB.TransMult(m_A, m_B);
		m_ABC.TransMult(m_AB, m_C);
	}
	
	//get the FundSquare mapped onto the refined fundamental triangle of the fundamental planar regular map.
	public PgElementSet getFundSquare(){
		//lo que devolvemos es un planar regular map (que es un PgElementSet) pero que solo tiene el fundamental square en la posicion del planar regular map
		//obtenemos los datos de las superficies que el planar regular map necesita, y los transformamos al squarePlanarRegularMap
		//lo que se pide es la malla del square (discretizada), sin imponer las restricciones del espacio (por eso el spaceModel)
		PgElementSet planarSurface= getClipFoldout();  //obtiene el foldout recortado
		// The clipped foldout must be built first: it fills m_subElt and m_col, and the unclipped
		// call below leaves them untouched.
		PgElementSet planarGrid=getUnClipFoldout(); //obtiene el foldout sin recortar
		PiVector[][] subElt=getSubEltIndex();  //subelementos resultado de recortar el foldout con la teselacion
		Color[][] color= getTileColors(); //los colores de intersectar ambas mallas
		PgElementSet squareGridI=new PgElementSet(3);
		// Only the first m_discrEdge squared vertices are set here. They form a grid starting at
		// (-1,0) with step 1/m_discrEdge.
		squareGridI.setNumVertices(m_discrEdge*m_discrEdge*4);
		int ind=0;
		for (int j=0; j<m_discrEdge; j++){
			for (int i=0; i<m_discrEdge; i++){
				PdVector vert = new PdVector(-1+(double) i/m_discrEdge, (double) j/m_discrEdge, 0.0);
				squareGridI.setVertex(ind, vert);
				ind++;
			}
		}
		squareGridI.setNumElements((m_discrEdge-1)*(m_discrEdge-1));
		// This needs planarGrid to have the same (m_discrEdge-1) squared quads in the same order,
		// because element i of both meshes is paired below.
		squareGridI.makeQuadrConn(m_discrEdge,m_discrEdge);
		
		PdVector[] vertex=squareGridI.getVertices();
		PiVector[] element=squareGridI.getElements();
		PdVector[] planarGridVertex=planarGrid.getVertices();
		boolean[] oriented=new boolean[squareGridI.getNumElements()];
		
		
		int numVert=planarGrid.getNumVertices();
		int numElt=planarGrid.getNumElements();
		
		/* Computes area for linear interpolation weights*/
		double[] triangleArea=new double[4];
		for(int i=0; i<numElt; i++){
			PiVector squareElt=element[i];
			PiVector planElt=planarGrid.getElement(i);

			// oriented starts all false, so every square quad is reversed once by swapping entries
			// 1 and 3.
			if(!oriented[i]){
				int tmp=squareElt.getEntry(1);
				squareElt.setEntry(1, squareElt.getEntry(3));
				squareElt.setEntry(3, tmp);
				oriented[i]=true;
			}
			// triangleArea[l] is the hyperbolic area of the corner triangle at vertex l, spanned
			// by its two neighbours.
			for(int l=0; l<4; l++){
				triangleArea[l]=PuHyperbolic.computeAreaHyperbolic(planarGridVertex[planElt.m_data[((l+3)%4)]], planarGridVertex[planElt.m_data[l]], planarGridVertex[planElt.m_data[((l+1)%4)]]);
			}
			PiVector[] currPlanSubElt=subElt[i];
			// A quad that has clipped pieces is tagged and removed at the end; its pieces replace
			// it.
			if(currPlanSubElt[0]!=null)
				squareElt.setTag(2);
			for(int j=0; j<currPlanSubElt.length; j++){
				if(currPlanSubElt[j]==null)break;
				PiVector elt=currPlanSubElt[j];
				for(int k=0; k<elt.getSize(); k++){
					// Indices below numVert are grid vertices and are kept. Only vertices created
					// by clipping are mapped into the square.
					if(elt.getEntry(k)<numVert) continue;
					PdVector planVert=planarSurface.getVertex(elt.m_data[k]);
					
					/*Computes area for linear interpolation weights*/
					double[] localArea=new double[4];
					double[] w=new double[4];
					for(int l=0; l<4; l++){
						localArea[l]=PuHyperbolic.computeAreaHyperbolic(planVert, planarGridVertex[planElt.m_data[l]], planarGridVertex[planElt.m_data[((l+1)%4)]]);
					}
					double sum=0.0;
					for(int l=0; l<4; l++){
						// These are Wachspress-type weights. If planVert equals corner 0, then
						// localArea[0] and localArea[3] are 0, which zeroes w1, w2 and w3. The
						// point then maps exactly onto square corner 0.
						w[l]=triangleArea[l]*localArea[((l+1)%4)]*localArea[((l+2)%4)];
						sum+=w[l];
					}
					PdVector nv=new PdVector(0.0, 0.0, 0.0);
					for(int l=0; l<4; l++){
						nv=PdVector.blendNew(1.0, nv, w[l], vertex[squareElt.m_data[l]]);
					}
					nv.multScalar(1.0/sum);
					int nov=squareGridI.getNumVertices();
					squareGridI.setNumVertices(nov+1);
					squareGridI.setVertex(nov, nv);
					// This rewrites the PiVector held in m_subElt, so afterwards its entries index
					// squareGridI, not the foldout.
					elt.setEntry(k, nov);
				}
				
				int noes=squareGridI.getNumElements();
				squareGridI.setDimOfElements(-1);
				squareGridI.setNumElements(noes+1);
				squareGridI.setElement(noes, elt);
				squareGridI.setElementColor(noes, color[i][j]);
			}
		}
		
		squareGridI.removeMarkedElements();
		squareGridI.showElementColors(true);
		squareGridI.makeElementNormals();
		return squareGridI;
	}
	
	public PiVector[][] getSubEltIndex(){
		return 	m_subElt;	
	}
	
	public Color[][] getTileColors(){
		return m_col;	
	}

	public PiVector[] getEdgeInterpolation(){
		return m_edgeinterpolation;	
	}
	
	public int[] getDeletedElements(){
		return m_deletedElt;
	}
	
	/**
	 * Get the so called Foldout of the Quartertube, i.e. the polygon 
	 * that encloses the quartertube from the bottom.
	 * The polygon is refined to have a higher resolution in the final surface.
	 * Some of its elements cut the tiles of the tesselation, so they are 
	 * clipped by generateClipedQuartertubeNew to obtain the clipped quartertube.
	 */
    public PgElementSet getClipFoldout() {
    	    	
    	return getFoldout(true);	
    }

  //get foldout without clipping
    public PgElementSet getUnClipFoldout() {
    	return getFoldout(false);
    }

    
    /**
     * This method generates the quartertube clipped when necessary to allow continuity. 
     * Returns the clipped quartertube, whose clipped pieces get the colour of the tile
     * they lie in; the pieces and their colours are also stored in m_subElt and m_col.
     * @param geom, element set that contains the fundamental domain of the quartertube
     * @param baseCorner corners of the quartertube base
     * @return the clipped quartertube
     */
    private PgElementSet generateClipedQuartertubeNew(PgElementSet geom, PdVector[] baseCorner) {
	    	
		// The output contains only clipped pieces. Every original element is tagged and removed
		// below, and each piece takes the colour of the tile it lies in.
		PgElementSet tesselation=getTesselation();
	    	int numElement = geom.getNumElements();
	    	int discr=m_discrEdgeT;
	    	// In the Klein model geodesics are straight lines, so the planar segment tests below
	    	// apply. All vertices are converted to Poincare at the end.
	    	PuHyperbolic.projectToKlein(geom.getVertices()); 
	    	PuHyperbolic.projectToKlein(tesselation.getVertices()); 
	    	PuHyperbolic.projectToKlein(baseCorner);
			PiVector tileIntersect = new PiVector();
			//collect the tiles of the tesselation whose boundary intersects the quartertube base
			PdVector[] tessVertex=tesselation.getVertices();
			PiVector[] tessElement=tesselation.getElements();
			for(int i=0; i<tesselation.getNumElements(); i++) {
				boolean intersect=false;
				PiVector celt=tessElement[i];
				PdVector[] ct=new PdVector[m_p];
				// Tile corners sit every discr-1 entries of a tile element: with discr=8, entries
				// 0, 7, 14 and so on.
				for(int j=0; j<m_p; j++)ct[j]=tessVertex[celt.getEntry(j*(discr-1))];
				for(int j=0; j<m_p; j++){
					PdVector ts0 = ct[j];
					PdVector ts1 = ct[(j+1)%m_p];
					intersect = PuCompGeometry.intersect2D_SegPoly(ts0, ts1, baseCorner);
					if(intersect) break;
				}
				if(intersect) {
					tileIntersect.addEntry(i);
				}
			}

		PiVector count=new PiVector(1); 
		count.setEntry(0, 0);
	    	/* Obtain both intersections and differences for fTriangle and Quartertube */
		for(int i=0; i<tileIntersect.getSize(); i++){
			int l=tileIntersect.getEntry(i);
    		PiVector celt=new PiVector(m_p);
    		PdVector[] ct=new PdVector[m_p];
			for(int j=0; j<m_p; j++){
				celt.m_data[j]=tessElement[l].m_data[j*(discr-1)];
				ct[j]=tessVertex[celt.m_data[j]]; 
			}
		    PdVector[] firstTri={ct[0], ct[1], ct[2]};
		    // Tiles are made counter-clockwise so the clipping routines always see the same
		    // orientation.
		    if(!PuHyperbolic.ccw(firstTri)){
		    	celt.invert();
		    	for(int j=0; j<m_p; j++)
		    		ct[j]=tessVertex[celt.m_data[j]];
		    }   
		    Color ccol=tesselation.getElementColor(tileIntersect.getEntry(i));
			PiVector cqintersect = new PiVector();
		    /* Obtaining the index of the polygons in quartertube that intersect fTriange*/

		    PdVector[] quadvertex=geom.getVertices();
			for(int j=0; j<numElement; j++){
				int inside2=0;
				// Tag 2 marks the element for removeMarkedElements.
				geom.getElement(j).setTag(2);
				boolean intersect=false;
				PiVector cquad=geom.getElement(j);
				PdVector[] cqpos={quadvertex[cquad.getEntry(0)], quadvertex[cquad.getEntry(1)], quadvertex[cquad.getEntry(2)], quadvertex[cquad.getEntry(3)]};
				//check whether there is an intersection with the edges
				for (int k=0; k<4; k++) {
					PdVector qs0 = cqpos[k];
					PdVector qs1 = cqpos[(k+1)%4];
					intersect = PuCompGeometry.intersect2D_SegPoly(qs0, qs1, ct);
					if(intersect)break;
					if(PuCompGeometry.insideTriangle(qs0, ct, false))inside2++;
				}
				// inside2 counts corners only until the first crossing, so it reaches 4 only for a
				// quad that has no crossing and lies wholly inside the tile.
				if(intersect || inside2==4){
					cqintersect.addEntry(j);
				}
			}
				
		    for(int j=0; j<cqintersect.getSize(); j++) {

			    int indexElt=cqintersect.getEntry(j);
			    //since quartertube polygons already have ccw order, we don't need to consider that
			    PiVector quadIndex=geom.getElement(indexElt);
			    PdVector[] cqpos={quadvertex[quadIndex.getEntry(0)], quadvertex[quadIndex.getEntry(1)], quadvertex[quadIndex.getEntry(2)], quadvertex[quadIndex.getEntry(3)]};

			    int currentnoe= geom.getNumElements();//coger la primera posicion libre de geom
			    		
				//intersect function to ID pt. of intersections of the rest of edges
			    PiVector cutQuad = new PiVector(3);
			    PuCompGeometry.computeInterQuadTriangleNew(cutQuad, cqpos, ct, quadIndex, geom);
				PdVector tpoint=new PdVector(3);
			    PiVector i_point=new PiVector();
			    if(PuCompGeometry.isPointInsideQuad(ct, cqpos, tpoint, i_point)){	
					/* Building the new clipped polygons */
					/*Add intersection vertices to target element */
					int currentnov=geom.getNumVertices();
					int n=cutQuad.getSize();
					geom.setNumVertices(currentnov+1);
					geom.setVertex(currentnov, tpoint);
					
					//drop a repeated closing vertex
					if (cutQuad.m_data[0]==cutQuad.m_data[n-1]){
						// A repeated closing vertex is dropped before the intersection point is
						// inserted.
						cutQuad.removeEntry(n-1);
						n--;
					}
					// p1-p2 is the tile edge ending at corner i_point[0]. The new vertex goes
					// right after the first cutQuad vertex lying on that edge.
					PdVector p1=ct[(i_point.m_data[0]+(m_p-1))%m_p]; PdVector p2=ct[i_point.m_data[0]];
	    			/* Insert the new vertex after the first vertex of cutQuad lying on the tile edge p1-p2 */
					for (int k = 0; k < n; ++k) {
						if(PuCompGeometry.liesOnSegment(geom.getVertex(cutQuad.m_data[k]),p1,p2)){
							PiVector c_tmp=(PiVector) cutQuad.clone();
							cutQuad.setSize(n + 1);
	    					cutQuad.setEntry(k + 1,currentnov);
	    					for(int l1 = k + 2; l1 < n + 1; ++l1) cutQuad.setEntry(l1, c_tmp.m_data[l1 - 1]);
							break;
						}          					
					}   							
				}
				if(cutQuad.getSize()>2){
		
		    		// Dimension -1 lets elements of different sizes coexist.
		    		geom.setDimOfElements(-1);
		    		geom.setNumElements(currentnoe+1);
		    		geom.setElement(currentnoe, cutQuad);
		    		geom.setElementColor(currentnoe, ccol);
		    		// Pieces beyond the tenth are still added to geom but are not recorded in
		    		// m_subElt or m_col. The piece held by geom is recorded, so the vertex removal
		    		// at the end renumbers it too.
		    		if(m_subElt[indexElt]!=null){
		    			for(int k=0; k<10; k++){
			    			if(m_subElt[indexElt][k]==null && cutQuad.getSize()>2){
			    				m_subElt[indexElt][k]=geom.getElement(currentnoe);
			    				m_col[indexElt][k]=ccol;
			    				break;
			    			}
			    		}
		    		}else{
		    		  	m_subElt[indexElt]=new PiVector[10];
		    			m_subElt[indexElt][0]=geom.getElement(currentnoe);
		    			m_col[indexElt][0]=ccol;
		    		}
		    	}
		    }
		}
		PuHyperbolic.projectfromKleintoPoincare(geom.getVertices()); 
		PuHyperbolic.projectfromKleintoPoincare(tesselation.getVertices()); 
    	geom.showElementColors(true);
    	geom.makeNeighbour();
    	// Neighbours are computed before the tagged originals are removed.
    	geom.removeMarkedElements();
    	geom.makeElementNormals();
    	geom.removeUnusedVertices();
		return geom;
	}

}
