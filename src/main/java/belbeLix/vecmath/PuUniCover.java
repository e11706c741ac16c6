package belbeLix.vecmath;

import belbeLix.functions.symGroup;
import belbeLix.grid.PwPutGrid;

import java.awt.Color;

import jv.geom.PgElementSet;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuMath;

/**
 * Builds a tiling by copying a fundamental triangle pattern under group words in the letters r, s
 * and t; each word is turned into a matrix through m_rst.
 */
public	class PuUniCover {

	/////////////////////////////////////////////////////////////////////////////////////
	// Members 

	protected int m_p, m_q;

	protected int m_layer;

	protected static int m_discr;

	protected PdVector  m_O,m_Q,m_P;

	protected double 	m_eps = 1.e-8;

	PgElementSet 		m_elementSet;

	private PgElementSet  m_PgonPattern;

	private PgElementSet  m_Tesselation;

	protected PgElementSet  m_tubemodel;

	
	/**
	 * Shared by all instances. The next copy goes to slot m_numPpattern-1, with slot 0 holding the
	 * central pattern; getTesselation resets it to 2.
	 */
	private static int m_numPpattern=2;
	private String m_RotateQ;
	private String m_RotateP;
	private String m_Rotate2P;
	private String m_Rotate3P;

	// symmetry group (new group implementation)
	private Color           m_color[];      	// color of tile type of fund domains of elements 
	protected PiVector      m_param;			// (k,l,p,q) parameters fixing symmetry group
	protected String        m_gen;				// set of generators used  
	protected boolean       m_dual;				// twist the maps such that p-pos->p-pos & q-pos->q-pos only
	protected symGroup      m_sym;				// Group implementation 
	protected PdMatrix[]    m_rst;	    		// isometry matrices corresponding to generator elements 
	protected String[]      m_eltG;				// symmetry group elements as string 
	protected int[][] 		m_perm;				// permutation table of subgroup
	// subgroup
	protected String[]      m_eltH;    			// subgroup elements (naturally: eltH is a subset of eltG)
	protected int[][] 		m_cosetPerm; 

	public PuUniCover(symGroup sym) {
		m_sym = sym;			
		init();
	}

	private void init() {
		m_param = m_sym.getParameters(); 
		// Parameters are ordered (k,l,p,q), so p and q sit at indices 2 and 3.
		m_p = m_param.m_data[2];
		m_q = m_param.m_data[3];
		m_color = m_sym.getColors();	
		m_eltH = m_sym.getSubGroupElements();
		m_perm = m_sym.getPermutation();
		m_cosetPerm = m_sym.getCosetPermutation();

		m_PgonPattern = new PgElementSet(3);
	}

	// build fund pgon to retrieve position of vertices
	public PgElementSet fundPgon() {
		// create a triangle
		fTriangle(m_PgonPattern);

		// set element colors for the elements
		PdVector[] vertex = m_PgonPattern.getVertices();
		PuIsometry.setTriangle(vertex);
		PuIsometry.setpq(m_p,m_q);
		m_rst = PuIsometry.getIsometries();    
		m_PgonPattern.setElementColor(0,m_color[0]);
		PwPutGrid.makeCurvedEdge(m_PgonPattern);

		// Vertices and their count are read again after makeCurvedEdge, so each copy below covers
		// every vertex the pattern ends up with.
		vertex = m_PgonPattern.getVertices();
		int nov = m_PgonPattern.getNumVertices();
		int noe = m_eltH.length;
		// One copy per subgroup element; for example, 3 vertices and 4 elements give 12 vertices
		// and 4 elements.
		int newnov = nov * noe;
		int newnoe = noe;        
		m_PgonPattern.setNumVertices(newnov);
		m_PgonPattern.setNumElements(newnoe);

		m_PgonPattern.getElement(0).setName("1,I");

		PdMatrix trans = new PdMatrix(3);
		int indv = 0;
		int index = -1;
		for (int j = 0; j < m_eltH.length; j++) {                        
			String mov = m_eltH[j];	
			// The coset index picks the tile colour.
			index = PuSubgroup.getIndexOfEltInG(mov,m_cosetPerm,"rst",true);
			// transform fund Pgon by element of subgroup
			PdVector rotVertex[] = new PdVector[nov];                   
			trans = PuIsometry.getTrans(mov,m_rst,"rst");
			for (int k = 0; k < nov; k++) {
				rotVertex[k]=new PdVector(3);
				PdVector vhomo = PdVector.copyNew(vertex[k]);   
				trans.leftMultMatrix(rotVertex[k], vhomo); 
			}

			// update the element with transformed vertices
			for (int k = 0; k < nov; k++) {
				m_PgonPattern.setVertex(indv,rotVertex[k]);
				indv++;
			}

			// Element 0 still holds the original indices, and at j=0 the shift is zero, so it
			// stays unchanged. Copy j is shifted by j*nov; with nov=3 and j=2, (0,1,2) becomes
			// (6,7,8).
			PiVector tmp = PiVector.copyNew(m_PgonPattern.getElement(0));
			tmp.add(j*nov);
			m_PgonPattern.setElement(j,tmp);

			int indexG = PuSubgroup.getIndexOfEltInG(mov,m_perm,"rst",false);
			// Names use the form "index,word"; DrawPgonPattern splits on the comma and reuses the
			// word.
			m_PgonPattern.getElement(j).setName(indexG + "," + m_eltH[j]);
			// set tess color
			m_PgonPattern.setElementColor(j,m_color[index]);

			// set normal for a flat element (else probably not properly filled)
			m_PgonPattern.setElementNormal(j,new PdVector(1,0,0));
		}
		m_PgonPattern.showElementColors(true);

		return m_PgonPattern;
	}

	/**
	 * Draws the pattern at InitialTran, then recurses into the tiles around it. Type 1 means the
	 * tile was reached across an edge, type 0 that it touches at a vertex. LayersTodo of zero or
	 * less only draws.
	 */
	private void Replicate(String InitialTran, int LayersTodo, int AdjacencyType) {
		String RotateCenter = new String ();
		String RotateVertex = new String ();
		DrawPgonPattern(InitialTran);
		if(LayersTodo>0) { //number of layers to calculate still positive
			int ExposedEdges;
			if(AdjacencyType==1) { //normal case, rotate around center
				ExposedEdges =m_p-3; //number of exposed edges, don't rotate to edge which is already calculated
				RotateCenter =InitialTran+m_Rotate3P; //find new center of tile
			} else { //we have reached the edge, need to start in middle
				ExposedEdges =m_p-2; //number of exposed edges
				RotateCenter =InitialTran+m_Rotate2P; //find new center of tile
			}

			for(int i=0; i<ExposedEdges; i++) { //for each edge of the new tile
				RotateVertex =RotateCenter+m_RotateQ; //rotate to new edge
				Replicate(RotateVertex,LayersTodo-1,1); //adjacency type 1 since came from edge

				int VertexPgons;
				// On the last edge one fewer vertex tile is added, because that tile is reached
				// from the next edge.
				if(i<ExposedEdges-1) { //normal case, rotate around vertex
					VertexPgons =m_q-3;
				} else { //at edge visible from origin, need to start there
					VertexPgons =m_q-4; //don't rotate to edge already calculated
				}
				for(int j=0; j<VertexPgons; j++) { //for each tile on this vertex
					RotateVertex =RotateVertex+m_RotateQ; //rotate to new edge
					Replicate(RotateVertex,LayersTodo-1,0); //adjacency 0, the tile touches at a vertex
				}
				RotateCenter =RotateCenter+m_RotateP; //rotate to edge of new tile to step around center
			}

			return;
		} else { //no more layers left to calculate
			return;
		}
	}

	/////////////////////////////////////////////////////////////////////////////
	// appends a copy of the pattern transformed by the given group word
	private void DrawPgonPattern(String rep) {

		// Each call appends one copy of the pattern. With 12 vertices, 4 elements and
		// m_numPpattern=3, the set grows to 36 vertices, and the copy fills vertices 24 to 35 and
		// elements 8 to 11.
		int numVert = m_PgonPattern.getNumVertices();
		int numElement = m_PgonPattern.getNumElements();

		PdVector[] vertex = m_PgonPattern.getVertices();
		PdVector[] rotVertex = new PdVector[numVert];

		PdMatrix rotateVertex2 = PuIsometry.getTrans(rep,m_rst,"rst");
		int index = PuSubgroup.getIndexOfEltInG(rep,m_cosetPerm,"rst",false);
		for (int i = 0; i < numVert; i++) {
			rotVertex[i]=new PdVector(3);
			rotateVertex2.leftMultMatrix(rotVertex[i],vertex[i]);                      
		}

		m_Tesselation.setNumVertices(m_numPpattern*numVert);
		m_Tesselation.setNumElements(m_numPpattern*numElement);

		for (int i = 0; i < numVert; i++) {
			m_Tesselation.setVertex((m_numPpattern-1)*numVert+i,rotVertex[i]);                        
		}

		String repG = "";
		for (int i = 0; i < numElement; i++) {
			PiVector tmp = (PiVector)m_PgonPattern.getElement(i).clone();
			String[] name = m_PgonPattern.getElement(i).getName().split(",");
			// A name without a comma adds no word suffix.
			if (name.length > 1) {
				repG=name[1];
			} else {
				repG="";
			}
			tmp.add((m_numPpattern-1)*numVert);
			m_Tesselation.setElement(i+(m_numPpattern-1)*numElement,tmp);
			m_Tesselation.setElementColor(i+(m_numPpattern-1)*numElement,m_color[index]);
			m_Tesselation.setElementNormal(i+(m_numPpattern-1)*numElement,new PdVector(1,0,0));

			int indexG = PuSubgroup.getIndexOfEltInG(rep + repG,m_perm,"rst",false);
			m_Tesselation.getElement(i+(m_numPpattern-1)*numElement).setName(indexG + "," +rep+repG);
		}

		m_numPpattern++;
	}


	////////////////////////////////////////////////////////////////////////////////////
	// public methods
	
	public PgElementSet getTesselation(int nLayers) {
		// Must be reset before filling, so the first appended copy lands in slot 1, right after
		// the central clone.
		m_numPpattern = 2;

		fundPgon();
		// Words are built by appending these letters, so they must be set before Replicate runs.
		m_RotateQ="s";
		m_RotateP="r";
		m_Rotate2P="rr";
		m_Rotate3P="rrr";

		// The central copy keeps the base pattern, recoloured uniformly with colour 0.
		m_Tesselation = (PgElementSet)m_PgonPattern.clone();
		for(int i=0; i < m_Tesselation.getNumElements(); i++)
			m_Tesselation.setElementColor(i,m_color[0]);

		String RotateCenter="";
		String RotateVertex = new String();
		// Around each vertex of the central tile, q-1 tiles other than the central one meet: the
		// one across this edge, q-3 touching only at the vertex, and the one across the next edge,
		// which the next iteration draws.
		for(int i=0; i< m_p; i++) {
			RotateVertex=RotateCenter+m_RotateQ;
			// Any nLayers of 2 or less still draws one full ring.
			Replicate(RotateVertex,nLayers-2,1);
			for(int j=0; j<m_q-3; j++) {
				RotateVertex=RotateVertex+m_RotateQ;
				Replicate(RotateVertex,nLayers-2,0);
			}
			RotateCenter=RotateCenter+m_RotateP;
		}

		m_Tesselation.showElementColors(true);
		return m_Tesselation;
	}

	public void fTriangle(PgElementSet geom) {
		geom.setNumVertices(3);		
		geom.setNumElements(1);

		switch (PuSpace.SPACE) {
		case -1:
			// hyperbolic plane
			geom.setVertex(2,new PdVector(1,0,0));
			// Hyperboloid model with vertex 2 at the centre (1,0,0). The cosh of each side length
			// is a ratio of trig values; for p=7 and q=3, cosa = 0.5/0.434 ≈ 1.152. Values below 1
			// make acosh undefined.
			double cosa = Math.cos(Math.PI/m_q)/Math.sin(Math.PI/m_p);
			double cosb = Math.cos(Math.PI/m_p)/Math.sin(Math.PI/m_q);
			geom.setVertex(1,new PdVector(cosb, -Math.sinh(PuMath.acosh(cosb)), 0));
			geom.setVertex(0,new PdVector(cosa, 0, PuMath.sinh(PuMath.acosh(cosa))));
			break;

		case 0:
			// euclidean plane
			geom.setVertex(2,new PdVector(0,0,0));
			geom.setVertex(0,new PdVector(0,0.5,0));
			// For p=4, tan(π/4)=1, so vertex 1 lies at x=-0.5.
			geom.setVertex(1,new PdVector(-0.5*Math.tan(Math.PI/m_p),0,0));
			break;

		case 1:
			// sphere
			PuIsometry.isSpherical2D(true);
			geom.setVertex(2,new PdVector(0,0,0));
			geom.setVertex(0,new PdVector(0,1.,0));
			// tan(π/2) diverges, so p=2 uses a fixed finite angle instead.
			if(m_p == 2) 
				geom.setVertex(1,new PdVector(-Math.tan(0.9424777960769379)));
			else
				geom.setVertex(1,new PdVector(-Math.tan(Math.PI/m_p))); 
			break;

		default :
			break;
		}
		geom.setElement(0,0,1,2);
	}
}
