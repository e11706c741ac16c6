package belbeLix.functions;
import belbeLix.sparser.PsRMDatabase;
import belbeLix.vecmath.PuCompGeometry;
import belbeLix.vecmath.PuHyperboloid;
import belbeLix.vecmath.PuIsometry;
import belbeLix.vecmath.PuSubgroup;

import jv.geom.PgElementSet;
import jv.geom.PgPolygonSet;
import jv.project.PvDisplayIf;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuMath;
import belbeLix.grid.PwPutGrid;
import belbeLix.number.PsVector;
import belbeLix.smoothing.PuPolygonSmoothing;
import belbeLix.vecmath.PuHyperbolic;
import belbeLix.vecmath.PuSpherical;
import java.awt.Color;
import jv.geom.PuCleanMesh;
import jv.vecmath.PuVectorGeom;
import jvx.geom.PwCleanMesh;

/** This class allows to create a regular map on the 2-sphere
 * or plane for a collection of given parameters. It can create the tube <S,g>,
 * the solid torus <T,h> and the regular map M_S. */
public class PuRMaps {
	
  
  protected PiVector m_sparam;
  
  public final static String TYPE_111 = "F111";
  public final static String TYPE_121 = "F121";
  public final static String TYPE_211 = "F211";  
  
  protected static final int NO_CONSTANT = 0;
  protected static final int OM_CONSTANT = 1;
  protected static final int MN_CONSTANT = 2;

  protected String m_ftype;
  
  protected String m_gen[];
  protected String[][] m_arraygen;
  protected PuRMaps m_targetMap;
  protected PuRMaps[] m_arrayTargetMap;
  protected boolean m_dual;

  protected symGroup m_symM_S;
  protected PgElementSet[] m_tri2DM_S;
  protected PgElementSet[] m_tri3DM_S;
  protected PgPolygonSet[] m_NO;
  protected String m_name;
  
  protected PgElementSet[] m_target2Dtube;
  
  protected PgElementSet[] m_tubeEdge;

  protected PgElementSet m_2D;
  protected PgElementSet m_3D;
  protected PgElementSet m_trg;
  protected PgElementSet m_fundPatch;
  protected PgElementSet m_fund2DGrid;
  
  protected PdMatrix[] m_isometry;
  protected PgPolygonSet m_skeleton;
  protected PiVector[] m_skNeighbor;
  
  protected PgPolygonSet m_NOLine;
  protected PgPolygonSet m_OMLine;
  protected PgPolygonSet m_MNLine;
  
  protected boolean m_hasSpaceModel;
  protected boolean m_hasSkeleton;
  protected boolean m_hasFundQtube;
  protected boolean m_has2DQtube;
  protected boolean m_hasfund2DGrid;
  protected boolean m_hasKnownTarget;
  
   /** Gets discretization. */
	public int getM_discr() {
		return m_discr;
	}
	
	/** Sets discretization. */
	public void setM_discr(int m_discr) {
		this.m_discr = m_discr;
	}

  protected symGroup m_symM_T;
  protected symGroup m_symS_g;

  protected double m_tubeRadius = 0.5;
  protected int m_discr = 12;

  protected static PvDisplayIf m_display;
  protected final int MAX_INTER = 100;
  

  protected PdVector m_M;
  protected PdVector m_N;
  protected PdVector m_O;
  
  protected PdVector[] m_vertex;  
  
  //the vertices M, N and O of the triangles, one array for each kind of vertex
  protected PdVector[] m_vertexM;
  protected PdVector[] m_vertexN;
  protected PdVector[] m_vertexO;


  protected String[] m_lowIndexSub;
  
  
  /** Constructor setting parameters, targetMap, and generators of isometries. */
  public PuRMaps (PiVector param, PuRMaps targetMap, String gen[], boolean dual, String ftype) {
    m_sparam = param;
    m_targetMap = targetMap;
    m_dual = dual;
    m_gen = gen;
    m_ftype = ftype;
    init();
  }
  
  /** Constructor setting parameters, targetMap, and generators of isometries. */
  public PuRMaps (PiVector param, PuRMaps[] targetMap, String gen[][], boolean dual, String ftype) {
    // Unlike the other constructor, this one does not call init, so the groups and geometry arrays
    // stay null until init is called.
    m_sparam = param;
    m_arrayTargetMap = targetMap;
    m_dual = dual;
    m_arraygen = gen;
    m_ftype = ftype;
  }
  
  public PuRMaps(String mapname){
	  m_name = mapname;
     PiVector param = new PiVector(6);
     boolean dual = false;
     // The database fills the six parameters from the map name. A name containing an apostrophe
     // marks a dual map. init is not called here.
     PsRMDatabase.getParameters(param, mapname);
     if(mapname.contains("'")){
       dual = true;
    }
    setParameters(param);
    setDual(dual);
     setName(mapname);
  }
  
  public PuRMaps getTagetMap(int i){
	  return m_arrayTargetMap[i];
  }
  
  
  /** Set target map. */
  public void setTargetMap (PuRMaps trg) {
    m_targetMap = trg;
  }
  
  /** Set whether this is a dual map */ 
  public void setDual(boolean dual) {
     m_dual = dual;
  }
  
  /** Set map name. */
  public void setName(String name) {
     m_name = name;
  }
  
  public void setTubeRadius(double r) {
    m_tubeRadius = r;
  }
  
 
  /** Set number of sampling points for all lines. */
  public void setNumSample(int discr) {
     m_discr = discr;
  }
  
  /** Set generator elements for this map. */
  public void setGenerators(String gen[]) {
     m_gen = gen;
  }
  
  public void setParameters(PiVector arr) {
     m_sparam = arr;
  }

  /** Set geometry of the map. */
  public void setGeometry(PgElementSet geom) {
    m_3D = geom;
  }
  
  public void setGeometries(PgElementSet fund2D, PgElementSet three, PgElementSet fundI, PgElementSet qtube) {
    m_2D = fund2D;
    m_3D = three;
    m_trg = qtube;
    m_fundPatch = fundI;
  }
  
   public void setGeometries(PgElementSet three, PgElementSet qtube) {
    m_3D = three;
    m_trg = qtube;
  }
   
   
   public void setLines(PgPolygonSet NO, PgPolygonSet OM, PgPolygonSet MN) {
     m_NOLine = NO;
     m_OMLine = OM;
     m_MNLine = MN;
   }
  
  /** Get name of the map. */
  public String getName() {
     return m_name;
  }

  /** Initialize this map. */
  public void init() {
    // The groups are built first because their element counts size every array below.
    m_symM_S = new symGroup(m_sparam, "rst", m_dual);
    if(m_targetMap != null) {
      m_symM_T = new symGroup(m_targetMap.getParameters(), "rst", m_targetMap.isDual());
      m_symS_g = new symGroup(m_targetMap.getParameters(), "abc", m_targetMap.isDual());
    } else {
      // Without a target map, the "abc" group is built from this map's own parameters and is never
      // dual.
      m_symS_g = new symGroup(m_sparam, "abc", false);
    }
    
    int noe = m_symM_S.getNumElements();
    int noqt = m_symS_g.getNumElements();
    
    m_tri2DM_S = new PgElementSet[noe];
    m_tri3DM_S = new PgElementSet[noqt];
    m_2D = new PgElementSet(3);
    m_3D = new PgElementSet(3);
    m_trg = new PgElementSet(3);

    m_NO = new PgPolygonSet[noe];
    
    m_target2Dtube = new PgElementSet[m_symS_g.getNumElements()];
    m_tubeEdge = new PgElementSet[m_symM_S.getNumElements()];
    m_fundPatch = new PgElementSet(3);
    m_skeleton = new PgPolygonSet(3);
    m_skNeighbor = new PiVector[noe/2]; 
    
    
    m_2D = new PgElementSet(3);
    m_3D = new PgElementSet(3);
    m_trg = new PgElementSet(3);

    m_fund2DGrid = new PgElementSet(3);
    m_fund2DGrid.setName(" ");
    m_skeleton.setName("Skeleton");
    
    initializeIsometry();
 }

  /** Collects the vertices M, N and O of the 2D triangles. */
  public void makeVertexArray() {
	  
		int nov = m_symM_S.getNumElements();

		m_vertexM = new PdVector[nov];
		m_vertexN = new PdVector[nov];
		m_vertexO = new PdVector[nov];
		
		for (int i = 0; i < nov; i++){
			// Corner 2 of each triangle is M, corner 0 is N and corner 1 is O. All three arrays
			// therefore have one entry per group element, in the same order.
			m_vertexM[i] = m_tri2DM_S[i].getVertex(2);
			m_vertexN[i] = m_tri2DM_S[i].getVertex(0);
			m_vertexO[i] = m_tri2DM_S[i].getVertex(1);
		}
  }
  
  /** Collects the vertices M, N and O of the 3D model of the map. */
  public void makeVertexArray3D() {
	  	int ind = 0;
		int nov = m_symM_S.getNumElements();
		
		// without a target map the vertices are taken from the 3D triangles
		if (m_targetMap == null) {
			m_vertexM = new PdVector[nov];
			m_vertexN = new PdVector[nov];
			m_vertexO = new PdVector[nov];

			for (int i = 0; i < nov; i++) {
				m_vertexM[i] = m_tri3DM_S[i].getVertex(2);
				m_vertexN[i] = m_tri3DM_S[i].getVertex(0);
				m_vertexO[i] = m_tri3DM_S[i].getVertex(1);
			}

			return;
		} else {

			// find one triangle that intersect quadrilateral
			int not = m_symM_S.getNumElements();
			PgElementSet[] tri = getOneRingPatchTri2D();
			PdVector[] Itri = new PdVector[3];
			Itri[0] = tri[0].getVertex(0);
			Itri[1] = tri[0].getVertex(1);
			Itri[2] = tri[0].getVertex(2);
			
			PdVector[] bQuad = getCornerPoints();

			boolean found = false;
			int index = 0;

			PdVector[] triangle = new PdVector[3];
			// This assumes at least one triangle meets the quadrilateral. If none does, index runs
			// past the end of tri.
			while (!found) {
				triangle[0] = tri[index].getVertex(0);
				triangle[1] = tri[index].getVertex(1);
				triangle[2] = tri[index].getVertex(2);
				if (PuCompGeometry.isPolygonIntersectPolygon(bQuad, triangle)) {
					found = true;
					
				} else {
					index++;
				}
			}
			
			// find genus and isometries of the tessellation
			int p = m_sparam.m_data[2];
			int q = m_sparam.m_data[3];
			int g = m_sparam.m_data[0];
			
			PdMatrix[] isom = PuIsometry.getIsometries(p, q, Itri, g);
			
			// Element names begin with a group index before the first comma, so a name such as
			// "5,2" gives 5.
			int indG = Integer.parseInt(tri[index].getElement(0).getName().split(",")[0]);
			
			
			
			PiVector indTri = new PiVector();
			PiVector indQuad = new PiVector();
			PdVector[] pos = new PdVector[nov];
			boolean onEdge = true;

			ind=0;
			int indCell = -1;
			for(int i=0; i<3; i++){
				if(PuCompGeometry.isInsidePolygon(triangle[i], bQuad, onEdge) && (indCell = PuCompGeometry.indOfCellNew(bQuad, triangle[i], m_discr)) >=0){
					indTri.addEntry(i);
					indQuad.addEntry(indCell);
					pos[ind] = triangle[i];
					ind++;
				}	
			}
			
			// transform other cells
			String[] nb = {"t","St","rt"};
			boolean[] checked = new boolean[not];
			PiVector[] processed = new PiVector[not];
			checked[indG] = true;
			
			String[] crep = new String[not];
			crep[indG] = m_symM_S.getElement(indG);
		
			processed[0] = new PiVector(1);
			processed[0].set(indG);
		
			int i=0, next = 1;
			PdMatrix trans;
			PdVector[] adjTriangle = new PdVector[3];
			
			// processed works as a breadth-first queue over the triangles. The walk ends at the
			// first empty slot, and checked lets each triangle enter only once, so at most not
			// slots are used.
			while(processed[i] != null){
				int proci = processed[i].m_data[0];
				for(int j = 0; j<3; j++) {
					String rep = crep[proci]+nb[j];
					index = PuSubgroup.getIndexOfEltInG(rep, m_symM_S.getPermutation(), "rst", true);			
					trans = PuIsometry.getTrans(rep, isom, "rst");
				
					for(int k=0; k<3; k++) {
						adjTriangle[k] = new PdVector(3);
						trans.leftMultMatrix(adjTriangle[k], Itri[k]);
					}				
			    
					// Only triangles that meet the quadrilateral are enqueued. This keeps the walk
					// inside the connected set of triangles covering it.
					if (PuCompGeometry.isPolygonIntersectPolygon(bQuad, adjTriangle) && !checked[index]) {
						checked[index] = true;
					
						for(int k=0; k<3; k++) {
							if(PuCompGeometry.isInsidePolygon(adjTriangle[k], bQuad, onEdge)) {
								indCell = PuCompGeometry.indOfCellNew(bQuad, adjTriangle[k], m_discr);
								if(indCell >= 0){
									indTri.addEntry(k);
									indQuad.addEntry(indCell);
									pos[ind] = adjTriangle[k];
									ind++;	
								}
							}
						}

						crep[index] = rep;
			     		processed[next] = new PiVector(1);
			     		processed[next].set(index);
						next++;
					}
			    }
				i++;
			}

			// count the collected vertices of each kind
			
			int numVert = 0;
			while(pos[numVert] != null) {numVert++;}
					
			int numM = 0;
			int numN = 0;
			int numO = 0;
			for(i=0; i<numVert; i++){
				if(indTri.m_data[i] == 2){
					numM++;
				} else {
					if(indTri.m_data[i] == 0){
						numN++;
					} else {
						numO++;
					}
				}	
			}
			
			// Each quadrilateral patch of m_trg has (discr-1)^2 elements. With discr = 12 that is
			// 121, so patch i starts at element i*121.
			int locnoe = (m_discr - 1) * (m_discr - 1);
			PiVector[] neighbor = m_symS_g.getNeighbor();
			int noqt = neighbor.length;
			checked = new boolean[noqt];
			m_vertexM = new PdVector[numM * noqt];
			m_vertexN = new PdVector[numN * noqt];
			m_vertexO = new PdVector[numO * noqt];
			int ind0 = 0;
			int ind1 = 0;
			int ind2 = 0;
			PdVector nP;
			nov = noqt*(numM+numN+numO);
			m_vertex = new PdVector[nov];
			
			// Every quadrilateral copy is reached through the neighbour lists and mapped once. The
			// arrays are sized numM, numN and numO times noqt.
			for(int m=0; m<noqt; m++){
				PiVector nb1 = neighbor[m];
				for (int j =0; j<3; j++) {
					i = nb1.m_data[j];
					if(!checked[i]){
						for (int k=0; k<numVert; k++) {
							nP = mapTo3D(new PdVector(3), indQuad.m_data[k], pos[k], m_fund2DGrid, m_trg, i*locnoe);
							
							// The corner index inside the triangle decides the kind: 2 is M, 0 is
							// N and anything else is O. This matches makeVertexArray.
							if (indTri.m_data[k] == 2) {
								m_vertexM[ind2] =nP;
								ind2++;	
							} else {
								if (indTri.m_data[k] == 0){
									m_vertexN[ind0] = nP;
									ind0++;
								} else {
									m_vertexO[ind1] = nP;
									ind1++;
								}
							}
						}
						checked[i] = true;
					}
				}             
			}
		}
 }
  
public void makeNO2D() {
	
	// m_NOLine must already be set through setLines. Vertex 2i is N of triangle i, vertex 2i+1 is
	// O, and each polygon is the segment between them.
	makeVertexArray();
	PgPolygonSet NOLine = m_NOLine;
	int novN = m_vertexN.length;
	int novO = m_vertexO.length;
	int nov = novN + novO;
	
	NOLine.setNumVertices(nov);
	NOLine.setNumPolygons(novN);

	for (int i = 0; i < novN; i++)
		NOLine.setVertex(2 * i, m_vertexN[i]);
	
	for (int i = 0; i < novO; i++)
		NOLine.setVertex(2 * i + 1, m_vertexO[i]);
	
	for (int i = 0; i < novN; i++) {
		NOLine.setPolygon(i, new PiVector(2 * i, 2 * i + 1));
	}
}
  
  public PgPolygonSet[] getNO2DLine(){

    symGroup G = m_symM_S;
    int nop = G.getNumElements();
    
    int discr = getM_discr();
    PgPolygonSet[] NO = new PgPolygonSet[nop];
    
    
    // NO[0] is the sampled edge from N to O in the base triangle. The other entries are moved
    // copies of it.
    NO[0] = new PgPolygonSet(3);
    NO[0].setNumVertices(discr);
    NO[0].setNumPolygons(1);
    NO[0].setName("0");
    
    
    boolean checked[] = new boolean[nop];
    checked[0] = true;
       
    PiVector param = G.getParameters();
    int p = param.m_data[2];
    int q = param.m_data[3];
    int g = param.m_data[0];
    
    // For a right-angled hyperbolic triangle with angles PI/p and PI/q, cosa and cosb are the
    // hyperbolic cosines of its two legs. For a hyperbolic {p,q} tiling both are at least 1.
    // Otherwise acosh below has no real value, and N and M are not points of the hyperboloid.
    double cosa = Math.cos(Math.PI / q) / Math.sin(Math.PI / p);
    double cosb = Math.cos(Math.PI / p) / Math.sin(Math.PI / q);
    
    // O is the apex of the hyperboloid. N lies at distance acosh(cosb) along the negative y
    // direction, and M lies at distance acosh(cosa) along z.
    PdVector O = new PdVector(1.0, 0.0, 0.0); 
    PdVector N = new PdVector(cosb, -Math.sinh(PuMath.acosh(cosb)) , 0.0);
    PdVector M = new PdVector(cosa, 0.0, PuMath.sinh(PuMath.acosh(cosa)));
    
    
    // The first two vertices hold the endpoints and vertices 2 to discr-1 hold the interior
    // samples, so the polygon index list restores path order. With discr = 4 the vertices are
    // edge[0], edge[3], edge[1], edge[2] and pol is (0, 2, 3, 1).
    PdVector[] newEdge = PuHyperboloid.makeEdge(N, O, discr);
    
    NO[0].setVertex(0, newEdge[0]);
    NO[0].setVertex(1, newEdge[discr - 1]);
    
      
    PiVector pol = new PiVector(discr);
    pol.m_data[0] = 0;
    pol.m_data[discr - 1] = 1;
    
    for (int i = 2; i < discr; i++) {
       NO[0].setVertex(i, newEdge[i - 1]);
       pol.m_data[i - 1] = i;
    }
 
    NO[0].setPolygon(0, pol);
    
    PdVector[] bTriangle = {N, O, M};
    PdMatrix[] isom = PuIsometry.getIsometries(p,q,bTriangle, g);

    PdMatrix trans;
    int index = -1;
      
    String[] coset = G.getCosetElements();
    
    // For p = 3 the loop leaves H as r, rt, rr, rrt, rrr, rrrt: alternately a rotation power, and
    // the same power followed by t.
    String[] H = new String[2*p];
    H[0] = " ";
    String rep = "r"; 
    for(int i=0; i<p; i++) {
        H[2*i + 1] = rep + "t";
        H[2*i] = rep;
        rep = rep + "r";  
    }
    
    int[][] rRsSt = G.getPermutation();
    String mov;
    
    // Each group element is built once. checked stops later words that reach the same index from
    // overwriting it. Entry 0 is the untransformed edge.
    for(int i=0; i<coset.length; i++){  
        for(int j = 0; j<H.length; j++) {
           rep = PuIsometry.getInverseStringElt(coset[i], "rst");
           mov = rep + H[j];
           index = PuSubgroup.getIndexOfEltInG(mov, rRsSt, "rst", true);
           if(!checked[index]) {
              trans = PuIsometry.getTrans(mov, isom, "rst");
              NO[index] = (PgPolygonSet)NO[0].clone();
              for(int k=0; k<discr; k++){                
                 NO[index].getVertex(k).leftMultMatrix(trans);
              }
              checked[index] = true;
           }
        }    
    }
    return NO;
}




public void makeOM2D() {
	
	// m_OMLine must already be set through setLines. Vertex 2i is M of triangle i and vertex 2i+1
	// is O.
	makeVertexArray();
	PgPolygonSet OMLine = m_OMLine;
	int novM = m_vertexM.length;
	int novO = m_vertexO.length;
	int nov = novM + novO;
	
	OMLine.setNumVertices(nov);
	OMLine.setNumPolygons(novM);

	for (int i = 0; i < novM; i++)
		OMLine.setVertex(2 * i, m_vertexM[i]);
	
	for (int i = 0; i < novO; i++)
		OMLine.setVertex(2 * i + 1, m_vertexO[i]);
	
	for (int i = 0; i < novM; i++) {
		OMLine.setPolygon(i, new PiVector(2 * i, 2 * i + 1));
	}
}
  
public void makeMN2D() {
	
	// m_MNLine must already be set through setLines. Vertex 2i is M of triangle i and vertex 2i+1
	// is N.
	makeVertexArray();
	PgPolygonSet MNLine = m_MNLine;
	int novM = m_vertexM.length;
	int novN = m_vertexN.length;
	int nov = novM + novN;
	
	MNLine.setNumVertices(nov);
	MNLine.setNumPolygons(novM);

	for (int i = 0; i < novM; i++)
		MNLine.setVertex(2 * i, m_vertexM[i]);
	
	for (int i = 0; i < novN; i++)
		MNLine.setVertex(2 * i + 1, m_vertexN[i]);
	
	for (int i = 0; i < novM; i++) {
		MNLine.setPolygon(i, new PiVector(2 * i, 2 * i + 1));
	}
} // grid discretization used for the lines
		
				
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
			checked[indG] = true;
			// Lista de patches que intersectan bQuad y cuyos vecinos aun
			// se deben revisar.
			processed = new PiVector[not];
			int next = 0;
			processed[next] = new PiVector(1);
			processed[next].set(indG);
			next++;
			crep = new String[not];
			crep[indG] = m_symM_S.getElement(indG);
			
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
				N = new PdVector(-Math.tan(Math.PI/p), 0, 0);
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
    
    /**
     * Builds the 2D triangles on the hyperboloid for maps of genus at least 2.
     */
    private void make2DTile() {
        int not = m_symM_S.getNumElements();
        m_tri2DM_S = new PgElementSet[not];
        Color[] color = m_symM_S.getColors();
        boolean[] checked = new boolean[not];
        int p = m_sparam.m_data[2], q = m_sparam.m_data[3], g = m_sparam.m_data[0];
        // These are cosh of the two legs of the right triangle with angles pi/p and pi/q. They
        // exceed 1, and acosh is defined, only when 1/p + 1/q < 1/2; for p=4, q=5, cosa =
        // 0.809/0.707, about 1.144.
        double cosa = Math.cos(Math.PI / q) / Math.sin(Math.PI / p);
        double cosb = Math.cos(Math.PI / p) / Math.sin(Math.PI / q);
        // O, N and M lie on x^2 - y^2 - z^2 = 1, since cosh^2 - sinh^2 = 1.
        PdVector O = new PdVector(1.0, 0.0, 0.0);
        PdVector N = new PdVector(cosb, -Math.sinh(PuMath.acosh(cosb)), 0);
        PdVector M = new PdVector(cosa, 0, PuMath.sinh(PuMath.acosh(cosa)));
        PdVector[] bTriangle = { N, O, M };
        PdMatrix[] isom = PuIsometry.getIsometries(p, q, bTriangle, g);
        PdMatrix trans;
        String[] coset = m_symM_S.getCosetElements();
        String[] H = m_symM_S.getSubGroupElements();
        int[][] rRsSt = m_symM_S.getPermutation();
        for (int i = 0, index = -1; i < coset.length; i++) {
            for (int j = 0; j < H.length; j++) {
                String rep = PuIsometry.getInverseStringElt(coset[i], "rst");
                String mov = rep + H[j];
                index = PuSubgroup.getIndexOfEltInG(mov, rRsSt, "rst", false);
                // A group index reached again by another coset and subgroup product is built only
                // once. An index never produced leaves a null entry, and getLabel and getTri2D
                // read every entry.
                if (!checked[index]) {
                    trans = PuIsometry.getTrans(mov, isom, "rst");
                    PdVector[] transVertex = new PdVector[3];
                    PdVector.realloc(transVertex, 3, 3);
                    for (int k = 0; k < 3; k++)
                        trans.leftMultMatrix(transVertex[k], bTriangle[k]);
                    int indColor = PuSubgroup.getIndexOfEltInG(mov, m_symM_S.getCosetPermutation(), "rst", false);
                    m_tri2DM_S[index] = new PgElementSet(3);
                    m_tri2DM_S[index].setNumVertices(3);
                    m_tri2DM_S[index].setNumElements(1);
                    for (int k = 0; k < 3; k++)
                        m_tri2DM_S[index].setVertex(k, transVertex[k]);
                    m_tri2DM_S[index].setElement(0, new PiVector(0, 1, 2));
                    m_tri2DM_S[index].setElementColor(0, color[indColor]);
                    m_tri2DM_S[index].showElementColors(true);
                    // The name holds the group index before a comma; getLabel and makeFundQtube
                    // parse it back.
                    m_tri2DM_S[index].getElement(0).setName(index + ",");
                    checked[index] = true;
                }
            }
        }
    }

    /**
     * Creates and discretizes a single triangle.
     * @return PgElementSet with a single element
     */
    private PgElementSet getTriangle(PdVector[] tVert) {
        PgElementSet geom = new PgElementSet(3);
        geom.setNumVertices(3);
        geom.setNumElements(1);
        for (int i = 0; i < 3; i++)
            geom.setVertex(i, tVert[i]);
        geom.setElement(0, 0, 1, 2);
        int n = m_discr;
        int nov = 3;
        PdVector[] vertex = geom.getVertices();
        // Each edge adds its m_discr-2 interior points after the three corners.
        int newnov = 3 * (n - 2) + nov;
        geom.setNumVertices(newnov);
        PdVector[][] newEdge = new PdVector[3][n];
        for (int i = 0; i < 3; i++)
            newEdge[i] = PuHyperboloid.makeEdge(vertex[i], vertex[(i + 1) % 3], n);
        int ind = 0;
        for (int i = 0; i < 3; i++)
            for (int j = 1; j < n - 1; j++) {
                geom.setVertex(nov + ind, newEdge[i][j]);
                ind++;
            }
        PiVector index = new PiVector(newnov);
        index.setEntry(0, 0);
        index.setEntry(n - 1, 1);
        index.setEntry(2 * n - 2, 2);
        // Slots other than the corners take the appended interior points in order, so edge 0, edge
        // 1 and edge 2 follow one another around the boundary.
        for (int i = 1, s = 0; i < newnov; i++)
            if (i != n - 1 && i != 2 * n - 2) {
                index.setEntry(i, nov + s);
                s++;
            }
        PiVector newF = new PiVector(newnov);
        for (int i = 0; i < newnov; i++)
            newF.m_data[i] = index.getEntry(i);
        geom.setElement(0, newF);
        return geom;
    }

    /**
     * Builds the fundamental patch from the corner points and clips it
     * with the triangles of the symmetry group that intersect it.
     */
    public void makeFundQtube() {
        PdVector[] corner = getCornerPoints();
        if (m_ftype.equals("F121")) {
            makeHalftubeGrid(m_fundPatch, corner);
        } else if (m_ftype.equals("F111")) {
            // Any other family type leaves m_fundPatch as it was before clipping.
            m_fundPatch.copy(make2DGrid(corner, m_discr));
        }
        int not = m_symM_S.getNumElements();
        PgElementSet[] tri = getOneRingPatchTri2D();
        PdVector[] Itri = new PdVector[3];
        Itri[0] = tri[0].getVertex(0);
        Itri[1] = tri[0].getVertex(1);
        Itri[2] = tri[0].getVertex(2);
        Color[] color = m_symM_S.getColors();
        PdVector[] bQuad = new PdVector[4];
        PdVector.realloc(bQuad, 4, 3);
        for (int i = 0; i < 4; i++)
            bQuad[i].copy(m_fundPatch.getVertex(i));
        boolean found = false;
        int index = 0;
        PdVector[] triangle = new PdVector[3];
        // Expects one of the one-ring triangles to meet the quad; if none does, index runs past
        // the end of tri and throws.
        while (!found) {
            triangle[0] = tri[index].getVertex(0);
            triangle[1] = tri[index].getVertex(1);
            triangle[2] = tri[index].getVertex(2);
            if (PuCompGeometry.isPolygonIntersectPolygon(bQuad, triangle))
                found = true;
            else
                index++;
        }
        int p = m_sparam.m_data[2], q = m_sparam.m_data[3], g = m_sparam.m_data[0];
        // The isometries are built on tri[0], so every neighbour below is an image of Itri.
        PdMatrix[] isom = PuIsometry.getIsometries(p, q, Itri, g);
        // Elements from index noe on are the clipped pieces; only the original grid elements are
        // tested for removal below.
        int noe = m_fundPatch.getNumElements();
        int indG = Integer.parseInt(tri[index].getElement(0).getName().split(",")[0]);
        clip(m_fundPatch, triangle, indG, noe, tri[index].getElementColor(0));
        String[] nb = { "t", "St", "rt" };
        boolean[] checked = new boolean[not];
        PiVector[] processed = new PiVector[not];
        checked[indG] = true;
        String[] crep = new String[not];
        crep[indG] = m_symM_S.getElement(indG);
        processed[0] = new PiVector(1);
        processed[0].set(indG);
        int i = 0;
        PdMatrix trans;
        PdVector[] adjTriangle = new PdVector[3];
        // processed is a queue that ends at its first null slot. Only neighbours that meet the
        // corner polygon are clipped and queued, which keeps the search near the patch.
        for (int next = 1; processed[i] != null; i++) {
            int proci = processed[i].m_data[0];
            for (int j = 0; j < 3; j++) {
                String rep = crep[proci] + nb[j];
                index = PuSubgroup.getIndexOfEltInG(rep, m_symM_S.getPermutation(), "rst", true);
                trans = PuIsometry.getTrans(rep, isom, "rst");
                for (int k = 0; k < 3; k++) {
                    adjTriangle[k] = new PdVector(3);
                    trans.leftMultMatrix(adjTriangle[k], Itri[k]);
                }
                if (PuCompGeometry.isPolygonIntersectPolygon(corner, adjTriangle) && !checked[index]) {
                    checked[index] = true;
                    int col = PuSubgroup.getIndexOfEltInG(rep, m_symM_S.getCosetPermutation(), "rst", false);
                    clip(m_fundPatch, adjTriangle, index, noe, color[col]);
                    crep[index] = rep;
                    processed[next] = new PiVector(1);
                    processed[next].set(index);
                    next++;
                }
            }
        }
        // Original grid elements without tag 0 are marked with tag 2 and removed
        for (i = 0; i < noe; i++) {
            PiVector f = m_fundPatch.getElement(i);
            if (!f.hasTag(0)) f.setTag(2);
        }
        // Elements are removed first so that their vertices become unused before the vertex
        // cleanup. Vertices produced separately by clipping are then merged within 1.0E-4.
        m_fundPatch.removeMarkedElements();
        m_fundPatch.showElementColors(true);
        m_fundPatch.removeUnusedVertices();
        PuCleanMesh.identifyVertices(m_fundPatch, 1.0E-4);
    }

    /**
     * Returns the 2q triangles around one vertex of the base triangle
     * followed by 2p-2 triangles around another vertex.
     * @return PgElementSet[]
     */
    private PgElementSet[] getOneRingPatchTri2D() {
        int p = m_sparam.m_data[2], q = m_sparam.m_data[3];
        int g = m_sparam.m_data[0];
        // For p=4, q=5 this is 10 + 6 = 16 triangles.
        int numTri = 2 * p + 2 * q - 2;
        PgElementSet[] tri = new PgElementSet[numTri];
        Color[] color = m_symM_S.getColors();
        double cosa = Math.cos(Math.PI / q) / Math.sin(Math.PI / p);
        double cosb = Math.cos(Math.PI / p) / Math.sin(Math.PI / q);
        PdVector O = new PdVector(1.0, 0.0, 0.0);
        PdVector N = new PdVector(cosb, -Math.sinh(PuMath.acosh(cosb)), 0);
        PdVector M = new PdVector(cosa, 0, PuMath.sinh(PuMath.acosh(cosa)));
        PdVector[] bTriangle = { N, O, M };
        PdMatrix[] isom = PuIsometry.getIsometries(p, q, bTriangle, g);
        // The words are " ", "t", "s", "st", "ss", "sst", and so on up to q-1 letters s, giving 2q
        // in all.
        String[] rep_s = new String[2 * q];
        String tmp = "";
        String tmp0 = "";
        rep_s[0] = " ";
        rep_s[1] = "t";
        int ind = 2;
        for (int i = 0; i < q - 1; i++) {
            tmp += "s";
            tmp0 = tmp + "t";
            rep_s[ind] = tmp;
            rep_s[ind + 1] = tmp0;
            ind += 2;
        }
        PdMatrix trans;
        int[][] rRsSt = m_symM_S.getPermutation();
        for (int i = 0; i < 2 * q; i++) {
            trans = PuIsometry.getTrans(rep_s[i], isom, "rst");
            PdVector[] transVertex = new PdVector[3];
            PdVector.realloc(transVertex, 3, 3);
            for (int k = 0; k < 3; k++)
                trans.leftMultMatrix(transVertex[k], bTriangle[k]);
            int indColor = PuSubgroup.getIndexOfEltInG(rep_s[i], m_symM_S.getCosetPermutation(), "rst", false);
            tri[i] = new PgElementSet(3);
            tri[i].setNumVertices(3);
            tri[i].setNumElements(1);
            for (int k = 0; k < 3; k++)
                tri[i].setVertex(k, transVertex[k]);
            tri[i].setElement(0, new PiVector(0, 1, 2));
            tri[i].setElementColor(0, color[indColor]);
            tri[i].showElementColors(true);
            int index = PuSubgroup.getIndexOfEltInG(rep_s[i], rRsSt, "rst", false);
            tri[i].getElement(0).setName(index + ",");
        }
        String[] rep_r = new String[2 * p];
        tmp = "";
        tmp0 = "";
        rep_r[0] = " ";
        rep_r[1] = "t";
        ind = 2;
        for (int i = 0; i < p - 1; i++) {
            tmp += "r";
            tmp0 = tmp + "t";
            rep_r[ind] = tmp;
            rep_r[ind + 1] = tmp0;
            ind += 2;
        }
        ind = 2 * q;
        // Starts at 2 because " " and "t" are already in the first ring.
        for (int i = 2; i < 2 * p; i++) {
            PdVector[] transVertex;
            trans = PuIsometry.getTrans(rep_r[i], isom, "rst");
            transVertex = new PdVector[3];
            PdVector.realloc(transVertex, 3, 3);
            for (int k = 0; k < 3; k++)
                trans.leftMultMatrix(transVertex[k], bTriangle[k]);
            int indColor = PuSubgroup.getIndexOfEltInG(rep_r[i], m_symM_S.getCosetPermutation(), "rst", false);
            tri[ind] = new PgElementSet(3);
            tri[ind].setNumVertices(3);
            tri[ind].setNumElements(1);
            for (int k = 0; k < 3; k++)
                tri[ind].setVertex(k, transVertex[k]);
            tri[ind].setElement(0, new PiVector(0, 1, 2));
            tri[ind].setElementColor(0, color[indColor]);
            tri[ind].showElementColors(true);
            int index = PuSubgroup.getIndexOfEltInG(rep_r[i], rRsSt, "rst", false);
            tri[ind].getElement(0).setName(index + ",");
            ind++;
        }
        return tri;
    }

    /**
    * Builds the grid patch as two grids, splitting the quadrilateral
    * at the midpoints of two opposite edges.
    * @param fundPatch   the fundamental patch
    * @param corner  the corners of the quadrilateral
    */
    private void makeHalftubeGrid(PgElementSet fundPatch, PdVector[] corner) {
        // I_0 keeps the corner order of the quad. I_1 has the same orientation, so the shared edge
        // between the midpoints runs the other way in it. The clones keep the two arrays from
        // sharing vector objects.
        PdVector[] I_0 = new PdVector[4];
        I_0[0] = (PdVector) corner[0].clone();
        I_0[1] = PuHyperboloid.getMidPoint(corner[0], corner[1]);
        I_0[2] = PuHyperboloid.getMidPoint(corner[3], corner[2]);
        I_0[3] = (PdVector) corner[3].clone();
        PdVector[] I_1 = new PdVector[4];
        I_1[2] = (PdVector) I_0[1].clone();
        I_1[1] = (PdVector) I_0[2].clone();
        I_1[0] = (PdVector) corner[2].clone();
        I_1[3] = (PdVector) corner[1].clone();
        fundPatch.copy(make2DGrid(I_0, m_discr));
        fundPatch.merge(make2DGrid(I_1, m_discr));
    }

    /**
     * Builds and returns the fundamental patch
     * @return PgElementSet
     */
    public PgElementSet getFundQtube() {
        makeFundQtube();
        return m_fundPatch;
    }

    /**
     * Adds to the polygon set the edges between neighbouring elements
     * of different colors and joins them.
     * @param m_elementSet the element set
     * @param m_polySet the polygon set receiving the boundary
     */
    public void getPolygonBoundary(PgElementSet m_elementSet, PgPolygonSet m_polySet) {
        int numEl = m_elementSet.getNumElements();
        m_polySet.copy(m_elementSet);
        boolean[] marked = new boolean[numEl];
        for (int i = 0; i < numEl; i++) {
            PiVector neigh = m_elementSet.getNeighbour(i);
            PiVector elem = m_elementSet.getElement(i);
            int elSize = elem.getSize();
            for (int j = 0; j < elSize; j++)
                if (neigh.m_data[j] >= i) {
                    // Colors are compared by RGB value.
                    if ((m_elementSet.getElementColor(i).getRGB() != m_elementSet
                            .getElementColor(neigh.m_data[j]).getRGB())
                            && (m_elementSet.getElementColor(i) != m_elementSet
                                    .getElementColor(neigh.m_data[j]))) {
                        marked[i] = true;
                        marked[neigh.m_data[j]] = true;
                        PiVector poly = new PiVector(2);
                        // Neighbour j is taken as lying across the edge from vertex j+1 to vertex
                        // j+2.
                        poly.set(elem.m_data[(j + 1) % elSize], elem.m_data[(j + 2) % elSize]);
                        m_polySet.addPolygon(poly);
                    }
                }
        }
        PwCleanMesh.joinPolygons(m_polySet);
    }

    /**
     * Builds and returns the field m_tri3DM_S
     * @return PgElementSet[]
     */
    public PgElementSet[] getPatchTri3D() {
        if (m_targetMap == null)
            make3DTileKnown();
        else
            make3DTile();
        return m_tri3DM_S;
    }

    /**
     * Builds and returns the field m_tri2DM_S
     * @return PgElementSet[]
     */
    public PgElementSet[] getPatchTri2D() {
        // Genus 0 and 1 use known geometry; the hyperboloid construction needs genus at least 2.
        if (getGenus() < 2)
            make2DTileKnown();
        else
            make2DTile();
        return m_tri2DM_S;
    }

    /**
     * Returns for each 2D triangle the name of its element
     * in the symmetry group.
     */
    public String[] getLabel() {
        // Reads m_tri2DM_S, so getPatchTri2D must have run first.
        int noe = getNumElements();
        String[] label = new String[noe];
        for (int i = 0; i < noe; i++) {
            label[i] = m_tri2DM_S[i].getElement(0).getName();
            String tmp0[] = label[i].split(",");
            int tmp = Integer.parseInt(tmp0[0]);
            label[i] = m_symM_S.getElement(tmp);
        }
        return label;
    }
    
    /**
     * Merges the 2D triangles into m_2D, with curved edges for genus above 1.
     */
    public void getTri2D() {
        PgElementSet[] tile = getPatchTri2D();
        m_2D.copy(tile[0]);
        for (int i = 1; i < tile.length; i++)
            m_2D.merge(tile[i]);
        int g = m_sparam.m_data[0];           
        // Only hyperbolic triangles get curved edges; the sphere and torus cases stay straight
        // here.
        if(g>1) PwPutGrid.makeCurvedEdge( m_2D);
        m_2D.makeElementNormals();
    }
    
    /**
     * Merges the 3D triangles into m_3D.
     */
    public void getTri3D() {
        PgElementSet[] tile = getPatchTri3D();
        m_3D.copy(tile[0]);
        for (int i = 1; i < tile.length; i++) {
            tile[i].showElementColors(true);
            m_3D.merge(tile[i]);
        }
        m_3D.makeElementNormals();
    }

    /**
    * Builds the 3D triangles of the symmetry group from a known base triangle:
    * on the sphere for genus 0, and mapped onto a torus for genus 1.
    */
    private void make3DTileKnown() {
        int not = m_symM_S.getNumElements();
        m_tri3DM_S = new PgElementSet[not];
        for (int i = 0; i < not; i++) {
            m_tri3DM_S[i] = new PgElementSet(3);
            m_tri3DM_S[i].setNumElements(1);
            m_tri3DM_S[i].setNumVertices(3);
            m_tri3DM_S[i].setElement(0, 0, 1, 2);
            m_tri3DM_S[i].showElementColors(true);
        }
        Color[] color = m_symM_S.getColors();
        int g = m_sparam.m_data[0], p = m_sparam.m_data[2], q = m_sparam.m_data[3];
        PdVector M = new PdVector(3), N = new PdVector(3), O = new PdVector(3);
        // For genus 0, cosa and cosb are cosines of spherical legs and must be at most 1, i.e. 1/p
        // + 1/q > 1/2; for p=q=3, cosa = 0.5/0.866, about 0.577. Any genus above 1 leaves M, N and
        // O as zero vectors.
        if (g == 0) {
            PuIsometry.isSpherical2D(false);
            double cosa = Math.cos(Math.PI / q) / Math.sin(Math.PI / p);
            double cosb = Math.cos(Math.PI / p) / Math.sin(Math.PI / q);
            M = new PdVector(0, cosa, Math.sin(Math.acos(cosa)));
            N = new PdVector(Math.sin(Math.acos(cosb)), cosb, 0);
            O = new PdVector(0.0, 1.0, 0.0);
        }
        else if (g == 1) {
            // The flat base triangle lies in the plane z = 1, with legs 0.5 and 0.5*tan(pi/p).
            O = new PdVector(0.0, 0.0, 1.0);
            M = new PdVector(0, 0.5, 1);
            N = new PdVector(-0.5 * Math.tan(Math.PI / p), 0, 1);
        }
        PdVector[] bTriangle = { N, O, M };
        PdMatrix[] isom = PuIsometry.getIsometries(p, q, bTriangle, g);
        int[] processed = new int[not];
        boolean[] checked = new boolean[not];
        String[] crep = new String[not];
        crep[0] = "";
        processed[0] = 0;
        String[] nb = { "t", "St", "rt" };
        // Breadth-first walk over the group. crep holds the word that reaches each index, and
        // neighbours follow by appending "t", "St" or "rt".
        for (int i = 0, next = 1; i < not; i++) {
            for (int j = 0; j < 3; j++) {
                String rep = crep[processed[i]] + nb[j];
                int index = PuSubgroup.getIndexOfEltInG(rep, m_symM_S.getPermutation(), "rst", true);
                if (!checked[index]) {
                    PdMatrix trans = PuIsometry.getTrans(rep, isom, "rst");
                    PdVector[] transVertex = m_tri3DM_S[index].getVertices();
                    for (int k = 0; k < 3; k++)
                        trans.leftMultMatrix(transVertex[k], bTriangle[k]);
                    for (int k = 0; k < 3; k++)
                        m_tri3DM_S[index].setVertex(k, transVertex[k]);
                    int indColor = PuSubgroup.getIndexOfEltInG(rep, m_symM_S.getCosetPermutation(), "rst", false);
                    m_tri3DM_S[index].setElementColor(0, color[indColor]);
                    int label = PuSubgroup.getIndexOfEltInG(rep, m_symM_S.getPermutation(), "rst", false);
                    m_tri3DM_S[index].getElement(0).setName(label + ",");
                    // Refinement runs before the torus mapping and the inversion, so the added
                    // vertices are mapped and every sub-element is flipped.
                    refineTriangle(m_tri3DM_S[index], g);
                    if (g == 1) {
                        // map the parallelogram coordinates onto a torus
                        PdVector[] vGrid = m_tri3DM_S[index].getVertices();
                        PdMatrix SR = getParallelogram();
                        for (int k = 0; k < vGrid.length; k++) {
                            vGrid[k].m_data[2] = 0.0;
                            vGrid[k].leftMultMatrix(SR);
                            double t = vGrid[k].m_data[0];
                            double s = vGrid[k].m_data[1];
                            // Torus with radii 2 and 1; t=0, s=0 maps to (3, 0, 0).
                            vGrid[k].m_data[0] = (2 + Math.cos(t)) * Math.cos(s);
                            vGrid[k].m_data[1] = (2 + Math.cos(t)) * Math.sin(s);
                            vGrid[k].m_data[2] = Math.sin(t);
                        }
                    }
                    if (!m_symM_S.getElementOrientation()[index])
                        for (int k = 0; k < m_tri3DM_S[index].getNumElements(); k++)
                            m_tri3DM_S[index].getElement(k).invert();
                    crep[index] = rep;
                    checked[index] = true;
                    processed[next] = index;
                    // next stays below processed.length, so a write never runs past the array.
                    if (next < processed.length - 1) next++;
                }
            }
        }
    }//this number controls the refinement of the map.
										//This keeps the no. of vertices on the edges shared by two adjacent triangles.
	
	/**This method refines a single triangle based on the discretization parameter */
	private void refineTriangle(PgElementSet geom, int g){
		// geom must hold exactly one triangle with three vertices. New vertices are written from
		// index nov onward and fill newnov exactly only when nov is 3.
		int n = m_discr;
		int nov = geom.getNumVertices();
		PdVector[] vertex = geom.getVertices();
		// Colour, label and corner positions are read before resizing, and every new element gets
		// the first element's colour and name.
		Color[] ecolor = geom.getElementColors();
		String label=geom.getElement(0).getName();
		// Element count is n-1 triangles plus (n-1)(n-2)/2 quads; for n = 12 that is 11 + 55 = 66.
		int newnoe = n-1;
		 for(int k = 0; k < n - 2; k++){
		 	for(int l = 0; l < n - 2 - k; l++) {
				newnoe++;
			}
		 }
		// Vertex count of a triangular grid with n points per side is n(n+1)/2, so n = 12 gives
		// 78. Row k starts at index n*k - k(k-1)/2, the same formula used for a, b, c and d below.
		int newnov=(int)((n+.5)*n-0.5*(n*n));
		geom.setNumVertices(newnov);
		geom.setNumElements(newnoe);
		//first side
		PdVector[] firstSide= makeEdge(vertex[1],vertex[2],n,g);
		//second side
		PdVector[] secondSide= makeEdge(vertex[2],vertex[0],n,g);
		//rows between the second and the first side
		int ind = 0;
		int prevnov = nov+ind;
		// Row i holds n-i points running from the second side to the first. Only the interior of
		// row 0 is stored because its ends are corners 0 and 1. The last row, a single point, is
		// corner 2 and is never generated.
		for(int i=0;i<(n-1);i++){
			PdVector[] v = makeEdge(secondSide[n-1-i],firstSide[i],n-i,g);
			if(i!=0){
				for(int j=0;j<n-i;j++){
					geom.setVertex(nov+ind,v[j]);
					ind++;
				}
			} else {
				for(int j=1;j<(n-1);j++){
					geom.setVertex(nov+ind,v[j]);
					ind++;
					}
			}
		}

		PiVector index = new  PiVector(newnov);
		index.setEntry(0,0);
		index.setEntry(n-1,1);
		index.setEntry(newnov-1,2);

		//Save the index of the remaining vertices on edges;
		int s = 0;
		// Every grid slot except the three corners maps, in row order, onto the vertices appended
		// after the original ones.
		for(int i=1;i<(newnov-1);i++){
			if (i!=(n-1)) {
				index.setEntry(i,prevnov+s);	
				s++;
 			}
		}

		int indOfe = 0;
		for(int k=0;k<(n-1);k++){
   			int a = (int)((n+.5)*k-0.5*(k*k));
			int b=(int) ((n+.5)*k-0.5*(k*k)+1);
			int c=(int) ((n+.5)*(k+1)-0.5*((k+1)*(k+1)));
   			geom.setElement(indOfe,index.m_data[a],index.m_data[b],index.m_data[c]);
			geom.setElementColor(indOfe,ecolor[0]);
			geom.getElement(indOfe).setName(label);
   			indOfe++;
		}
		for(int k = 0; k < (n - 2); k++){
			for(int l = 0; l < (n - 2 - k); l++){
   				int a=(int) ((n+.5)*l-0.5*(l*l)+1+k);
   				int b=(int) ((n+.5)*l-0.5*(l*l)+2+k);
  				int c=(int) ((n+.5)*(l+1)-0.5*((l+1)*(l+1))+1+k);
 				int d=(int) ((n+.5)*(l+1)-0.5*((l+1)*(l+1))+k); 
   				geom.setElement(indOfe,index.m_data[a],index.m_data[b],index.m_data[c],index.m_data[d]);
				geom.setElementColor(indOfe,ecolor[0]);
				geom.getElement(indOfe).setName(label);
   				indOfe++;
			}
		}
		geom.makeNeighbour();
	}
	
	
	private PdVector[] makeEdge(PdVector p1,PdVector p2, int n, int g){
		PdVector[] edge = new PdVector[n];
		//spherical 3-geometry
		if (g==0){
			edge=PuSpherical.makeEdge(p1,p2,n);
		//Euclidean 3-geometry
		} else if (g==1){
			PdVector dir = PdVector.subNew(p2,p1);//direction
			double l = dir.length();//distance between two points			
			dir.normalize();
			for(int i=0;i<n;i++){
				edge[i]=new PdVector(3);
				// t runs from 0 to the full length, so edge[0] is p1 and edge[n-1] is p2. This
				// needs n of at least 2.
				double t = i*l/(n-1);
				edge[i].multScalar(dir,t);
				edge[i].add(p1);
			}
		return edge;
		}
	// For a geometry code other than 0 or 1 the array comes back with null entries.
	return edge;
	}

	private PdMatrix getParallelogram() {
	 double a = m_sparam.m_data[4];
	 double b = m_sparam.m_data[5];
	 int p = m_sparam.m_data[2];
	 int q = m_sparam.m_data[3];
	 PdMatrix R;
	 // Entries 2 to 5 of m_sparam are read as p, q, a and b. a is scaled by tan(pi/p), which is 1
	 // for p = 4.
	 double scale=Math.tan(Math.PI/p);
	 double theta = 2*Math.PI/q;
		// For p = 6 the angle is halved, so q = 3 gives pi/3 instead of 2pi/3.
		if(p==6){ theta = 2*Math.PI/(double)q/2; }
		R= new PdMatrix(3);
		R.set(new double[][]
			{{Math.cos(theta),-Math.sin(theta),0.},
			{Math.sin(theta),Math.cos(theta),0.},
			{0.,0.,1.}});
		a*=scale;//scale by tan(pi/p)
		if (Math.abs(b)<1e-10 && p==6) {
            PdVector dir = new  PdVector(a,0.,0.);
            PdVector Rdir = new PdVector(3);
            Rdir.leftMultMatrix(R, dir);
            PdVector sum = PdVector.addNew(dir, Rdir);
        	a=sum.m_data[0];//reset a and b
        	b=sum.m_data[1];
        }

		// This compares the raw parameters, not the scaled a, so the branch depends on the
		// requested values only.
		if(m_sparam.m_data[4]==m_sparam.m_data[5]) {
			if (p==6) {
                PdVector dir = new  PdVector(a,0.,0.);
                PdVector Rdir = new PdVector(3);
                Rdir.leftMultMatrix(R, dir);
                PdVector dir1 = PdVector.addNew(dir, Rdir);
                PdVector dir2 = new PdVector(3);
                dir2.leftMultMatrix(R, dir1);
                PdVector sum = PdVector.addNew(dir1, dir2);
            	a=sum.m_data[0];
            	b=sum.m_data[1];
            } else {
                PdVector dir = new  PdVector(a,0.,0.);
                PdVector Rdir = new PdVector(3);
                Rdir.leftMultMatrix(R, dir);
                PdVector sum = PdVector.addNew(dir, Rdir);
            	a=sum.m_data[0];
            	b=sum.m_data[1];
        	}
        }
		PdVector v = new  PdVector(3);
		// R is rebuilt with the same theta, so v is (a,b) rotated by theta about the z-axis.
		R.set(new double[][]{{Math.cos(theta),-Math.sin(theta),0.}, {Math.sin(theta),Math.cos(theta),0.}, {0.,0.,1.}});
		R.leftMultMatrix(v, new PdVector(a,b,0.));
		PdVector u = new PdVector(a,b,0.);
		PdVector w = new PdVector(1.,0.,0.);
		PdVector z = new PdVector(0.,1.,0.);
		PdMatrix SR = PuIsometry.mapXtoY(u,v,w,z);//apply qISO to u,v to align them
		SR.multScalar(Math.PI*2);
		return SR;
	}

	/**
	* This method takes the refined 2D qtube and starting with the central triangle will compute the image
	* of that triangle (3D-positions) and assign vertex normals. It then goes to the next triangle
	* under the group action and uses the mapping of the first triangle to send up the xy coordinates
	* from the z=0 plane to the sphere of that tile. It repeats this process for all triangles of a model in spherical 
	* 3-geometry.
	*/
	private void make3DTile(){
		//compute fund patch (2D qtube) on the Cartesian plane if not already done
		if(!m_hasfund2DGrid){
			// The mapping reads m_fundPatch, m_fund2DGrid and m_trg, so all of them must exist
			// before the branch below.
			makeFundGridPatch();
		}
		if(!m_hasFundQtube){
			makeFundQtube();
		}
		if(!m_has2DQtube){
			make2Dqtube();
		}
		if(!m_hasSpaceModel&&m_targetMap!=null){
			computeTargetTube();//compute target space model.
		}
		PgElementSet twoDFundPatch = m_fundPatch;
		PiVector[] neighbor = m_symS_g.getNeighbor();

		// Any other m_ftype leaves m_tri3DM_S unchanged. m_ftype must not be null.
		if(m_ftype.equals("F121")){
			makeHalfTube3DMapping(neighbor,twoDFundPatch,m_fund2DGrid,m_trg);
		} else if(m_ftype.equals("F111")){
			makeQuarterTube3DMapping(neighbor,twoDFundPatch,m_fund2DGrid,m_trg);
		}
	}

	/**
	* Maps every qtube of S_g onto the 3D target.
	*@param neighbor tells how to go across fundamental domains
	*@param twoDFundPatch is the 2D qtube computed.
	*@param twoDGridPatch is the grid.
	*@param threeDTube is the target (xyz) for the map.
   */
	private void makeQuarterTube3DMapping(PiVector[] neighbor, PgElementSet twoDFundPatch, PgElementSet twoDGridPatch, PgElementSet threeDTube){
		//setup used to propagate triangle colorings across the fundamental domain.
		int nov = twoDFundPatch.getNumVertices();
		int noe = twoDFundPatch.getNumElements();
		// Faces per qtube in the target. Tube i starts at face i*locnoe; with m_discr = 12 that is
		// 121 faces and offset 242 for tube 2.
		int locnoe = (m_discr-1)*(m_discr-1);
		int noqt = neighbor.length;
		// Each qtube is built at most once, the first time it appears in some neighbour list. A
		// qtube listed by no tube is never built. m_tri3DM_S must already have one slot per qtube,
		// because this method does not allocate it.
		boolean checked[] = new boolean[noqt];//keeps track of which fundamental domains have been processed
		PiVector[] elt = twoDFundPatch.getElements();
		PdVector[] vertex = twoDFundPatch.getVertices();
		String[] eltS_g = m_symS_g.getElements();
		String[] eltM_S = m_symM_S.getElements();
		Color[] color = m_symM_S.getColors();
		for(int m = 0; m < noqt; m++){
			PiVector nb = neighbor[m];

			//need to go to the neighbor
			for(int j = 0; j < 3; j++){
				// Every neighbour entry needs at least three indices.
				int i = nb.m_data[j];
				if(!checked[i]){
					m_tri3DM_S[i] = new PgElementSet(3);//set up a qtube body
					m_tri3DM_S[i].copy(twoDFundPatch);
					PdVector[] newPos= new PdVector[nov];
					PdVector[] normal= new PdVector[nov];
					String repQtube = convertToRST(eltS_g[i]);//convert into reflection form suitable for code below
					for(int k = 0; k < noe; k++){//element loop on the qtube
						PiVector f = elt[k];
						// Element names have the form "c,b". c indexes the triangle's element of
						// M_S, and b is passed on to mapTo3D.
						String[] label = f.getName().split(",");
						int c = Integer.parseInt(label[0]);
						String repTri = eltM_S[c];
						// Composing the tube's element with the triangle's element gives the
						// triangle's index in M_S. The second lookup reduces it to its coset,
						// which picks the colour.
						int index = PuSubgroup.getIndexOfEltInG(repQtube+repTri,m_symM_S.getPermutation(),"rst",false);
						int b = Integer.parseInt(label[1]);
						m_tri3DM_S[i].getElement(k).setName(index+","+b);//switch names of the triangles
						index = PuSubgroup.getIndexOfEltInG(eltM_S[index],m_symM_S.getCosetPermutation(),"rst",true);
						m_tri3DM_S[i].setElementColor(k,color[index]);//color is determined by coset of the triangle
						for(int s=0;s<f.getSize();s++){
							PdVector tp = vertex[elt[k].m_data[s]];
							normal[f.m_data[s]]= new PdVector(3);
							newPos[f.m_data[s]] = mapTo3D(normal[f.m_data[s]],b,tp,twoDGridPatch,threeDTube,i*locnoe);//map2t3D
            	}//end loop vertices
					}//end loop on elements
					for(int k=0;k<nov;k++){
						m_tri3DM_S[i].setVertex(k,newPos[k]);
						m_tri3DM_S[i].setVertexNormal(k,normal[k]);
					}
					checked[i]=true;
      		}
			}//end loop on "neighbors" of this tube
 	 	}//end loop on fundamental domains
	}
		

	/**This method makes a half tube from a quarter tube.
	* The half tube will be the quarter tube + a reflection through an edge.
	* <br>It takes the quarter tube neighbors and creates an array of the tiles that belong to the half tube.
	* @param neighbor neighbors of the quarter tubes.
	*/
	private PiVector[] makeHalftubeFromQuarterTube(PiVector[] neighbor){
		// Exactly half of the tiles must be oriented. More would overrun the array, and fewer
		// leave null entries at its end.
		int noe=neighbor.length/2;
		PiVector[] halftube = new PiVector[noe];
		boolean[] oriented = m_symS_g.getElementOrientation();//orientation of each tile
		int ind =0;
		for(int i=0;i<neighbor.length;i++){
			if(oriented[i]){
				halftube[ind] = new PiVector(2);
				halftube[ind].m_data[0]=i;
				// Each oriented tile is paired with its neighbour across edge 2, and the pair
				// forms one half tube.
				halftube[ind].m_data[1]=neighbor[i].m_data[2];//[index of neighbor]
               ind++;
			}
		}
		return halftube;
    }

	private void makeHalfTube3DMapping(PiVector[] neighbor, PgElementSet twoDFundPatch, PgElementSet twoDGridPatch, PgElementSet threeDTube){
		//setup
		PiVector[] halftube= makeHalftubeFromQuarterTube(neighbor);
		int nov = twoDFundPatch.getNumVertices();
		int noe = twoDFundPatch.getNumElements();
		int noehalftube=halftube.length;
		int locnoe = (m_discr-1)*(m_discr-1);
		PiVector[] elt = twoDFundPatch.getElements();
		PdVector[] vertex = twoDFundPatch.getVertices();
		String[] eltS_g = m_symS_g.getElements();
		String[] eltM_S = m_symM_S.getElements();
		Color[] color = m_symM_S.getColors();
		// One slot per pair of S_g elements; the array is replaced on every call.
		m_tri3DM_S = new PgElementSet[(eltS_g.length)/2];
		for(int i = 0; i < noehalftube; i++){
			m_tri3DM_S[i] = new PgElementSet(3);//set up element
			m_tri3DM_S[i].copy(twoDFundPatch);//2D qtube
			PdVector[] newPos= new PdVector[nov];
			PdVector[] normal= new PdVector[nov];
      	for(int k = 0; k < noe; k++){//element loop on the qtube
				PiVector f = elt[k];
            	String[] label = f.getName().split(",");
         	int c = Integer.parseInt(label[0]);
				int b = Integer.parseInt(label[1]);
				int shift=-1;
				//set group-theory shorthand for elements in the sphere model S
				String repQtube = convertToRST(eltS_g[halftube[i].m_data[0]]);
				String repTri = eltM_S[c];
				int index = PuSubgroup.getIndexOfEltInG(repQtube+repTri,m_symM_S.getPermutation(),"rst",false);
				m_tri3DM_S[i].getElement(k).setName(index+","+b);//switch names of the triangles
				index = PuSubgroup.getIndexOfEltInG(eltM_S[index],m_symM_S.getCosetPermutation(),"rst",true);
				m_tri3DM_S[i].setElementColor(k,color[index]);//based on the coset of the triangle
				//determine if index belongs to 1st or 2nd element of this half tube
				if(b < locnoe){
					shift=halftube[i].m_data[0]*locnoe;//1st element
				} else{
					shift=halftube[i].m_data[1]*locnoe;//2nd element
				}
				//set the face normal of the new element from the face normal of the target.
				//shift is the face number of this part of the qtube.
				m_tri3DM_S[i].setElementNormal(k,m_trg.getElementNormal(shift+k));
				for(int s=0;s<f.getSize();s++){
					PdVector tp = vertex[elt[k].m_data[s]];
					normal[f.m_data[s]]= new PdVector(3);
					newPos[f.m_data[s]] = mapTo3D(normal[f.m_data[s]],b,tp,twoDGridPatch,threeDTube,shift); 
				}//end loop vertices
			}//end loop on elements
			for(int k=0;k<nov;k++){
				m_tri3DM_S[i].setVertex(k,newPos[k]);
				m_tri3DM_S[i].setVertexNormal(k,normal[k]);
			}
		}//end loop on fundamental domains
	}

	
	/** This method clips a triangle region out of a quad mesh of the regular map.*/
	private void clip(PgElementSet geom, PdVector[] ct, int indTri, int numElt, Color col){
		PdVector[] quadvertex= geom.getVertices();
     	PiVector count = new PiVector(1);
     	count.setEntry(0,0);
     	//let every fundamental domain be oriented counterclockwise
			if(!m_symM_S.getElementOrientation()[indTri]){
				PdVector tmp = (PdVector)ct[1].clone();//swap second and third vertices
				ct[1].copy(ct[2]);
				ct[2].copy(tmp);
			}
			if(!PuCompGeometry.ccw(ct)){
				System.out.println("not ccw");
			}
		//search over all existing mesh quads
		 for(int j=0;j<numElt;j++){
		 	PiVector cquad=geom.getElement(j);	//this quad
		 	PdVector[] cqpos = {quadvertex[cquad.getEntry(0)], quadvertex[cquad.getEntry(1)],// quad in ccw
						quadvertex[cquad.getEntry(2)], quadvertex[cquad.getEntry(3)] };
		 	if(PuCompGeometry.quadInsideTriangle(cqpos,ct)){
		 		
		 		geom.setElementColor(j,col);//set coloring
		 		cquad.setName(indTri+","+j);//remember which fundamental domain
		 		// A quad that lies fully inside keeps its place and only gets the colour, tag 0
		 		// and the name "indTri,j".
		 		cquad.setTag(0);//tag fund domain
		 	} else if(PuCompGeometry.isPolygonIntersectPolygon(cqpos,ct)){
		 			int currentnoe=geom.getNumElements();
		 			if(!PuCompGeometry.ccw(ct)){//make sure triangle is oriented counterclockwise
		 				 System.out.print("not counterclockwise");
		 			}
		 			PiVector cutQuad = new PiVector(1);
		 			PuCompGeometry.computeInterQuadTriangleNew(cutQuad,cqpos,ct,cquad,geom);
		 		//add the point if one vertex of the triangle is inside the quad
		 			PdVector tpoint = new PdVector(3);//temporary point
		 			PiVector i_point = new PiVector();
		 			// Only a cut polygon with at least two vertices and no -1 entry is used.
		 			if(cutQuad.getSize()>=2 && cutQuad.getIndexOf(-1)==-1){//need at least intersection to make sense
		 				 if(PuCompGeometry.isPointInsideQuad(ct,cqpos,tpoint,i_point)){
		 				 		int currentnov= geom.getNumVertices();//place on the updated list
		 				 		int n = cutQuad.getSize();
		 						geom.setNumVertices(currentnov+1);
		 				 		geom.setVertex(currentnov,tpoint);//set vertex
								PdVector p1 = ct[(i_point.m_data[0]+2)%3];//end point 1 of the triangle edge
          			 	// insert the new vertex after the cut vertex lying on this edge
								PdVector p2 = ct[i_point.m_data[0]];
								// The new vertex is spliced in after the first cut vertex on the
								// edge from ct[(i+2)%3] to ct[i]. For example, with k = 1,
								// [a,b,c,d] becomes [a,b,new,c,d].
								for(int k=0;k<n;k++){
									if(PuCompGeometry.liesOnSegment(geom.getVertex(cutQuad.m_data[k]),p1,p2)){										
										PiVector c_tmp=	(PiVector) cutQuad.clone();//save the polygon before insertion
             	   		 		cutQuad.setSize(n+1);//resize
										cutQuad.setEntry(k+1,currentnov);
                		 			for(int l1=k+2;l1<n+1;l1++){
											cutQuad.setEntry(l1,c_tmp.m_data[l1-1]);//+1 index
			 							}
                    		 		break;
                       	 	}
                        }
		 				 }//end if
       			 if(cutQuad.getSize()>2){//if the resulting polygon is a triangle or more
		 			currentnoe=geom.getNumElements();
		 			// Dimension -1 lets elements of different lengths coexist. The cut polygon is
		 			// appended, and quad j stays in the set.
		 			geom.setDimOfElements(-1);
		 			geom.setNumElements(currentnoe+1);//increase number
		 			geom.setElement(currentnoe,cutQuad);//point to the polygon just found and replace
		 			geom.getElement(currentnoe).setName(indTri+","+j);//name it for later
		 			geom.setElementColor(currentnoe,col);//set color
		 		 }//end if polygon found
		 	  }//end if enough intersection points
		  }//end if polygon intersect polygon
       }//end for j
   }//end clip

	public void setNO( PgPolygonSet[] NO ) { m_NO = NO; }

	public void setSkeleton( PgPolygonSet skeleton ) { m_skeleton = skeleton; }

	public void updateTargetNO( PgPolygonSet skeleton){
		boolean[] oriented  = m_symM_T.getElementOrientation();
		PiVector[] neighbor = m_symM_T.getNeighbor();
		PdVector[] skVert = skeleton.getVertices();
		int noe = m_symM_T.getNumElements();
		// Every skeleton polygon must have as many vertices as polygon 0.
		int lenPol = skeleton.getPolygon(0).getSize();
		int locnov=lenPol;
		int index = 0;//count the indexes
		int nop = skeleton.getNumPolygons();
		// NO has one slot per element of M_T, so M_T must have 2*nop elements, nop of them
		// oriented.
		PgPolygonSet[] NO = new PgPolygonSet[2*nop];
		PiVector rindex = new PiVector(nop);
		for(int i = 0; i<noe;i++){
			if(oriented[i]){
				rindex.m_data[index] = i;
				index++;
			}
		}
		PiVector f = new PiVector(lenPol);
		f.m_data[0]=0;
		f.m_data[lenPol-1]=1;
		// Both end points are stored first, in slots 0 and 1, and the interior points follow. f
		// walks them in the original order: for lenPol = 4 the slots hold p0,p3,p1,p2 and f is
		// [0,2,3,1].
		for(int j = 1; j<lenPol-1;j++){
			f.setEntry(j,j+1);//indices
		}
		for(int i = 0; i<nop;i++){
			int a = rindex.m_data[i];
			PiVector pol = skeleton.getPolygon(i);
			NO[a] = new PgPolygonSet(3);
			NO[a].setNumVertices(locnov);
			NO[a].setNumPolygons(1);
			NO[a].setVertex(0,skVert[pol.m_data[0]]);
			NO[a].setVertex(1,skVert[pol.m_data[locnov-1]]);
			NO[a].setVertexNormal(0,skeleton.getVertexNormal(pol.m_data[0]));
			NO[a].setVertexNormal(1,skeleton.getVertexNormal(pol.m_data[locnov-1]));
			for(int j = 1; j<locnov - 1; j++){
			 NO[a].setVertex(j+1,skVert[pol.m_data[j]]);
			 NO[a].setVertexNormal(j+1,skeleton.getVertexNormal(pol.m_data[j])); 
			}
			NO[a].setPolygon(0,f);
			//neighbor
			int nb = neighbor[a].m_data[1];//across one direction is good
			// The neighbour across direction 1 gets the same polygon and shares the same index
			// vector f.
			NO[nb]=new PgPolygonSet(3);
			NO[nb].setNumVertices(locnov);
			NO[nb].setNumPolygons(1);
			NO[nb].setVertex(0,skVert[pol.m_data[0]]);
			NO[nb].setVertex(1,skVert[pol.m_data[locnov-1]]);
			NO[nb].setVertexNormal(0,skeleton.getVertexNormal(pol.m_data[0]));
			NO[nb].setVertexNormal(1,skeleton.getVertexNormal(pol.m_data[locnov-1]));
			for(int j=1;j<locnov-1;j++){
				NO[nb].setVertex(j+1, skVert[pol.m_data[j]]);
				NO[nb].setVertexNormal(j+1,skeleton.getVertexNormal(pol.m_data[j]));
			}
			NO[nb].setPolygon(0,f);
		}
	// m_targetMap must be non-null here.
	m_targetMap.setNO(NO);
	}

	public PgPolygonSet[] getNO(){
		if(m_hasSkeleton){
			return  m_NO;
		}
		if(m_targetMap==null){//if no target map
			makeSkeletonKnown();//then the known target.
		}else{
			makeSkeleton();
		}
		return  m_NO;
	}
	
	public void hasSkeleton(boolean e){
		m_hasSkeleton=e;
	}
	
	public void has2DGridPatch(boolean e) { m_hasfund2DGrid = e; }

   public void hasKnownTarget(boolean e) { m_hasKnownTarget = e; }
	
	
	
	private void computeControlSkeleton(PgPolygonSet skeleton){
  		PgPolygonSet[] NO = new PgPolygonSet[3];
  		NO= m_targetMap.getNO();  		
  		String[] elt = m_symM_T.getElements();
  		int noe=elt.length;
  		int nop=elt.length/2;
  		skeleton.init();
  		skeleton.setNumVertices(NO[0].getNumVertices()*nop);
  		skeleton.setNumPolygons(nop);
  		PiVector index = new PiVector(nop);
  		boolean[] oriented = m_symM_T.getElementOrientation();
   	int inde = 0;
  		for(int i = 0; i < noe; i++){
  			if (oriented[i]){
  				// index[a] is the element of M_T for skeleton polygon a, which is the a-th
  				// oriented element in order.
  				index.m_data[inde]=i;
  				inde++;
  			}
  		}
  		// m_skNeighbor has to exist before the loop and before the normals are made, because both
  		// read it.
  		makeSkeletonNeighbor();
  		// Every NO entry is assumed to have as many vertices as NO[0].
  		int locnov=NO[0].getNumVertices();
  		boolean[] checked = new boolean[nop];
  		for(int i=0;i<nop;i++){
  			PiVector nb = m_skNeighbor[i];//across one direction is good
  			//need to go to the neighbor
  			for(int j=0;j<2;j++){
  				int a= nb.m_data[j];
  				if(!checked[a]){
 
  					for(int k=0;k<locnov;k++){//first vertices
  						// Each polygon gets its own block of locnov vertices starting at a*locnov,
  						// and its indices are shifted by the same offset.
  						skeleton.setVertex(a*locnov+k, NO[index.m_data[a]].getVertex(k));
  						skeleton.setVertexNormal(a*locnov+k, NO[index.m_data[a]].getVertexNormal(k));
  					}
					PiVector tmp = new PiVector(locnov);
  					tmp.copy(NO[index.m_data[a]].getPolygon(0));
  					tmp.add(a*locnov);
  					skeleton.setPolygon(a,tmp);
  					checked[a]=true;
  				}//end if not checked
  			}//end for on neighbors of a
  		}//end for on nop
  		// Duplicate end points are merged with tolerance 0.01 before unused vertices are removed.
  		// In the other order nothing would be unused yet, and the duplicates would stay.
  		PuCleanMesh.identifyVertices(skeleton,0.01);
  		skeleton.removeUnusedVertices(); 
  		PuPolygonSmoothing.makeNormals(skeleton,m_skNeighbor,false); 
  	}
	
	/** Builds the neighborhood of the skeleton polygons from the
	 * oriented elements of m_symM_T.
	 */
	public void makeSkeletonNeighbor() {
		PiVector[] neighborM_T = m_symM_T.getNeighbor();
		boolean[] oriented = m_symM_T.getElementOrientation();
		String[] elt = m_symM_T.getElements();
		// Assumes exactly half of the elements are oriented; index maps a compact position to its
		// element number in m_symM_T.
		int nop = elt.length/2;
		PiVector index = new PiVector(nop);
		int noe = elt.length;
		
		// indices of the oriented elements
		int inde = 0;
		for (int i = 0; i < noe; i++) {
			if (oriented[i]) {
				index.m_data[inde] = i;
				inde++;
			}
		}
		
		inde = 0;
		for (int i = 0; i < noe; i++) {
			if (oriented[i]) {
				// m_skNeighbor must already hold one slot per oriented element; neighbor entries
				// are turned back into compact positions through index.
				m_skNeighbor[inde] = new PiVector(2);
				m_skNeighbor[inde].m_data[0] = index.getIndexOf(neighborM_T[neighborM_T[i].m_data[0]].m_data[1]);
				m_skNeighbor[inde].m_data[1] = index.getIndexOf(neighborM_T[neighborM_T[i].m_data[2]].m_data[1]);
				inde++;
			}
		}
	}
	
	/** Computes the control skeleton if none is known yet and a target map exists.
	 * 
	 * @param skeleton
	 */
	public void getSkeleton(PgPolygonSet skeleton) {
		// m_hasSkeleton is not set here, so callers decide when the skeleton counts as known.
		if (!m_hasSkeleton && m_targetMap != null) {
			computeControlSkeleton(skeleton);
		}
	}
	
	public PiVector[] getSkeletonNeighbor() {
		return m_skNeighbor;
	}
	
	public void setSkeletonNeighbor(PiVector[] sk) {
		m_skNeighbor = sk;
	}
	
	/** Builds the control polygons from the known 3D patches.
	 * 
	 */
	private void makeSkeletonKnown() {
		// get the patches
		int nop = m_symM_S.getNumElements();
		// The order matters: getNOKnown copies vertex normals from the tiles, so the tile normals
		// must be finished before the NO lines are built.
		m_tri3DM_S = getPatchTri3D();
				
		// make vertex normals
		makeVertexNormalsKnown(m_tri3DM_S);
		
		// get the NO lines for each patch
		m_NO = new PgPolygonSet[nop];
		for (int i = 0 ; i < nop; i++) {
			m_NO[i] = getNOKnown(m_tri3DM_S[i]);
		}
	}
		
	/** Builds the NO line of a tile as a polygon of m_discr vertices.
	 * 
	 * @param tile
	 * @return
	 */
	private PgPolygonSet getNOKnown(PgElementSet tile) {
		
		PgPolygonSet pol = new PgPolygonSet(3);
		int n = m_discr;
		pol.setNumVertices(n);
		pol.setNumPolygons(1);
		
		// Tile vertices 0 and 1 become the two ends; tile vertices 3 to n become polygon vertices
		// 2 to n-1, and tile vertex 2 is never used.
		PdVector[] vertex = tile.getVertices();
		pol.setVertex(0,vertex[0]);
		pol.setVertex(1,vertex[1]);
		pol.setVertexNormal(0, tile.getVertexNormal(0));
		pol.setVertexNormal(1, tile.getVertexNormal(1));
		// The polygon runs from vertex 0 through the inner vertices and ends at vertex 1; for
		// m_discr = 12 it is 0,2,3,...,11,1.
		PiVector f = new PiVector(n);
		f.m_data[0] = 0;
		f.m_data[n-1] = 1;
		for (int i = 1; i < n-1; i++) {
			pol.setVertex(i+1, vertex[i+2]);
			pol.setVertexNormal(i+1, tile.getVertexNormal(i+2));
		}
		for (int i = 1; i < n-1; i++) {
				f.m_data[i] = i+1;
		}
		pol.setPolygon(0, f);
		
		return pol;
	}
	
	/** Computes the vertex normals along the NO lines using the adjacent tiles.
	 * 
	 * @param tile
	 * @return
	 */
	private boolean makeVertexNormalsKnown(PgElementSet[] tile) {
		int not = tile.length;
		
		int n = m_discr;
		
		for (int i = 0; i < not; i++) {
			// Default normals come first so that every vertex has one; the loop below then
			// overwrites only the vertices lying on the NO line.
			tile[i].makeVertexNormals();
		}
		
		
		PdVector edgeB, edgeC;
		edgeB = new PdVector(3);
		edgeC = new PdVector(3);
		
		int q = m_sparam.m_data[3];
		
		int indexSt, indexS;
		String[] eltM_S = m_symM_S.getElements();
		for (int i = 0; i < not; i++) {
			
			// At the start vertex, element 0 of each of the 2q surrounding tiles is read, and only
			// its first three vertices.
			PdVector[][] vpos = new PdVector[2*q][3];
			PiVector[] vind = new PiVector[2*q];
			String rep = eltM_S[i];
			PiVector nb = new PiVector(2*q);
			int index = -1;
			int ind   = -1;
			
			for(int m = 0; m < n; m++) {
				if (m == 0) {
					// set positions of vertices at the end
					for(int j = 0; j<q;j++) {
						// For an element word w and q = 3 the tiles visited are wt, wst, wsst here
						// and ws, wss, wsss in the second loop.
						index = PuSubgroup.getIndexOfEltInG(rep+"t", m_symM_S.getPermutation(), "rst", true);
						nb.m_data[j] = index;
						vind[j] = tile[index].getElement(0);
						for (int k = 0; k < 3; k++ ) {
							vpos[j][k] = (PdVector) tile[index].getVertex( vind[j].m_data[k] );
						}
						rep+="s";
					}
				
					rep = eltM_S[i];
					for(int j = 0; j<q;j++) {
						index = PuSubgroup.getIndexOfEltInG(rep+"s", m_symM_S.getPermutation(), "rst", true);
						vind[j+q] = tile[index].getElement(0);
						nb.m_data[j+q] = index;
						for (int k = 0; k < 3; k++ ) {
							vpos[j+q][k] = (PdVector) tile[index].getVertex( vind[j+q].m_data[k] );
						}
						rep+="s";
					}
					ind  = 0;
				} 
				else if (m > 0 && m < n-1) {
					// vertex normals of the inner vertices of the line
					vpos = new PdVector[4][4];
					vind = new PiVector[4];
					nb   = new PiVector(1);
					index = PuSubgroup.getIndexOfEltInG(rep+"St", m_symM_S.getPermutation(), "rst", true);
					
					// positions and tile index
					indexS  = i;
					indexSt = index;
					
					// array index a and b
					int a = m*n - m*(1+m)/2;
					int b = (m-1)*n - (m-1)*m/2;
					// a and b select the two elements of a tile beside inner vertex m; for n = 12,
					// m = 1 gives a = 11, b = 0 and m = 2 gives a = 21, b = 11. The same two
					// elements are read in this tile and in its St neighbor.
					vind[0] = tile[indexS].getElement(a);
					for (int k = 0; k < vind[0].getSize(); k++) {
						vpos[0][k] = (PdVector) tile[indexS].getVertex(vind[0].m_data[k]);		
					}
					vind[1] = tile[indexS].getElement(b);
					for (int k = 0; k < vind[1].getSize(); k++) {
						vpos[1][k] = (PdVector) tile[indexS].getVertex(vind[1].m_data[k]);		
					}
					vind[2] = tile[indexSt].getElement(a);
					for (int k = 0; k < vind[2].getSize(); k++) {
						vpos[2][k] = (PdVector) tile[indexSt].getVertex(vind[2].m_data[k]);		
					}
					vind[3] = tile[indexSt].getElement(b);
					for (int k = 0; k < vind[3].getSize(); k++) {
						vpos[3][k] = (PdVector) tile[indexSt].getVertex(vind[3].m_data[k]);		
					}
					// Inner line vertex m is tile vertex m+2, matching the numbering used by
					// getNOKnown.
					ind = m+2;
				}
				else if (m == n-1){
					// vertex normals of end
					vpos = new PdVector[4][4];
					vind = new PiVector[4];
					nb   = new PiVector(3);
					index = PuSubgroup.getIndexOfEltInG(rep+"St", m_symM_S.getPermutation(), "rst" , true);
					int index2 = PuSubgroup.getIndexOfEltInG(rep+"rt", m_symM_S.getPermutation(), "rst",true);
					int index3 = PuSubgroup.getIndexOfEltInG(rep+"rs", m_symM_S.getPermutation(), "rst",true);
					
					// positions and tile index
					indexS  = i;
					indexSt = index;
					
					// array index a 
					int a = m*n - m*(1+m)/2 - 1;
					// The end vertex uses one element per tile, from this tile and its St, rt and
					// rs neighbors; for n = 12, m = 11 gives a = 65.
					vind[0] = tile[indexS].getElement(a);
					for (int k = 0; k < vind[0].getSize(); k++) {
						vpos[0][k] = (PdVector) tile[indexS].getVertex(vind[0].m_data[k]);		
					}
					vind[1] = tile[indexSt].getElement(a);
					for (int k = 0; k < vind[1].getSize(); k++) {
						vpos[1][k] = (PdVector) tile[indexSt].getVertex(vind[1].m_data[k]);		
					}
					
					// other two polygons
					vind[2] = tile[index2].getElement(a);
					for (int k = 0; k < vind[2].getSize(); k++) {
						vpos[2][k] = (PdVector) tile[index2].getVertex(vind[2].m_data[k]);		
					}
					vind[3] = tile[index3].getElement(a);
					for (int k = 0; k < vind[3].getSize(); k++) {
						vpos[3][k] = (PdVector) tile[index3].getVertex(vind[3].m_data[k]);		
					}
					
					ind = 1;
				} 
				
				// get the normal vector as the addition of the
				// normal vectors on each triangle 
				PdVector N = new PdVector(3);
				N.setConstant(0);
				int numAdj = vind.length;
				for (int j = 0; j < numAdj; j++) {
					// Vertex ind is looked up by the same number in every adjacent tile, so the
					// tiles must number their NO-line vertices alike.
					int l = vind[j].getIndexOf(ind);
					int noE  = vind[j].getSize();
					PdVector vertexO = vpos[j][l];
					PdVector vertexB = vpos[j][(l+1)%noE];
					PdVector vertexC = vpos[j][(l+noE-1)%noE];
					edgeB.sub(vertexB, vertexO);
					edgeC.sub(vertexC, vertexO);
					// The cross product is not normalized, so each face contributes in proportion
					// to its area; edgeB and edgeC are scratch vectors reused for every face.
					N.add(PdVector.crossNew(edgeB, edgeC));
				}
				N.normalize();
				tile[i].setVertexNormal(ind, N);
			}
		}
		 
		return true;

	}
	
	/** Builds the skeleton according to the type of the map.
	 * 
	 */
	private void makeSkeleton() {
		// Types other than these two leave m_NO untouched.
		if (m_ftype.equals("F111")) {
			makeSkeletonQuartertubes();
		}
		if (m_ftype.equals("F121")) {
			makeNOLinesForHalftube();
		}
	}

	/** Parametrizes the NO lines over the halftubes.
	 * 
	 */
	private void makeNOLinesForHalftube() {		
		// initializations
		int nol = m_symM_S.getNumElements();
		
		m_NO = getNO2D();

		// get neighbors of halftubes
		PiVector[] neighborHalftube = makeHalftubeFromQuarterTube(m_symS_g.getNeighbor());
		
		// corner[i][j] gives the word generating the j-th corner point
		// at end i
		PsVector[][] corner = new PsVector[nol][2];
		
	
		// ihtubeEnds[i][j] gives the index of the halftube
		// at the j-th end of line i
		PiVector[] ihtubeEnds = new PiVector[nol];
		PiVector.realloc(ihtubeEnds, nol, 2);
		
		
		// Get Lamination cube
		PdVector[] bQuad = getCornerPoints();
		
		// Isometry mapping the identical quad to the above
		PdMatrix[] isom = getABC(bQuad, m_ftype);
		
		// We need to figure out which of the control points
		// lies in the quad, and then we go from
		// that point on.
		int indl = -1;
		int ind  = 0;
		
		boolean found = false;
		// Relies on some line starting inside bQuad; the scan stops only when one is found.
		while(!found) {
			PdVector N = (PdVector) m_NO[ind].getVertex(0);
			if (PuCompGeometry.isInsidePolygon(N, bQuad, true)) {
				indl = ind;
				found = true;
				continue;
			}
			ind++;
		}
				
		corner[indl][0] = new PsVector(m_fund2DGrid.getName());
		ihtubeEnds[indl].m_data[0] = 0;
		
		parametrizePolygonHalftube(ihtubeEnds[indl], corner[indl], isom, neighborHalftube, m_NO[indl], m_fund2DGrid);
		
		// Now that we parametrized one, we have to distribute all to the neighbors
		// of the processed vertices and we repeat the same process on the neighbors
		// of the neighbors and so on....
		int[] processed = new int[nol];
		boolean[] checked = new boolean[nol];
		String[] crep = new String[nol];
		
		// Representation of i-th element of the polygon
		// in terms of the generators r, s, t
		crep[indl] = m_NO[ind].getName();
		processed[0] = indl;
		checked[indl] = true;
		// The three words lead to the lines next to this one; each case below fixes how the ends
		// carry over.
		String[] nb = {"t","St","rt"};
		int next = 1;
		for (int i = 0; i< nol; i++) {
			int proci = processed[i];
			
			for (int j = 0; j < 3; j++) {
				
				String rep  = crep[proci]+nb[j];
				int index = PuSubgroup.getIndexOfEltInG(rep, m_symM_S.getPermutation(), "rst", true);
				
				// if it is a new line we have to distribute all
				if(!checked[index]) {
					// A t-neighbor shares the starting end, so it starts in the same halftube with
					// the same corner word and is parametrized anew.
					if (j==0) {
						corner[index][0] = corner[proci][0];
						ihtubeEnds[index].m_data[0]= ihtubeEnds[proci].m_data[0];
						parametrizePolygonHalftube(ihtubeEnds[index], corner[index], isom, neighborHalftube, m_NO[index], m_fund2DGrid);
					}
					else if (j==1) {
						// An St-neighbor takes over the whole parametrized polygon and both ends;
						// its normals are cleared to zero.
						corner[index][0] = corner[proci][0];
						corner[index][1] = corner[proci][1];
						ihtubeEnds[index].copy(ihtubeEnds[processed[i]]);
						m_NO[index].copy(m_NO[proci]);
						int no = m_NO[proci].getNumVertices();
						for(int k = 0; k < no; k++) {
							m_NO[index].setVertexNormal(k, new PdVector(0.,0.,0.));
						}
					}
					else { // j == 2
						corner[index][0] = new PsVector(corner[proci][1].m_s);
						ihtubeEnds[index].m_data[0] = ihtubeEnds[proci].m_data[1];
						// An rt-neighbor is entered from the far end of this line, so its polygon
						// is reversed for parametrizing and restored afterwards.
						m_NO[index].getPolygon(0).invert();
						parametrizePolygonHalftube(ihtubeEnds[index], corner[index],isom, neighborHalftube, m_NO[index], m_fund2DGrid);
						m_NO[index].getPolygon(0).invert();							
						// Swapping the corners and the halftube ends makes index 0 refer again to
						// the end at polygon vertex 0.
						String stmp = corner[index][1].m_s;
						corner[index][1].setString(corner[index][0].m_s);
						corner[index][0].setString(stmp);
						
						int aux = ihtubeEnds[index].m_data[0];
						ihtubeEnds[index].m_data[0] = ihtubeEnds[index].m_data[1];
						ihtubeEnds[index].m_data[1] = aux;						
					}
					crep[index] = rep;
					checked[index] = true;
					processed[next] = index;
					if (next < processed.length) next++;
				}
			}
		}
	}

	/** Parametrizes the vertices of a polygon over the halftubes, starting
	 * at the halftube given by ihtubeEnds and corner[0].
	 * 
	 * @param ihtubeEnds
	 * @param corner
	 * @param isom
	 * @param neighborHalftube
	 * @param pol
	 * @param twoDGridPatch
	 */
	private void parametrizePolygonHalftube(PiVector ihtubeEnds, PsVector[] corner, PdMatrix[] isom, PiVector[] neighborHalftube, PgPolygonSet pol, PgElementSet twoDGridPatch) {
		// alocated memory and get needed elements
		int noht = neighborHalftube.length;
		int numVert = pol.getNumVertices();
		
		int indh = ihtubeEnds.m_data[0];
		PdVector[] bQuad = new PdVector[4];
		bQuad[0] = (PdVector) twoDGridPatch.getVertex(0).clone();
		// Corners of the fundamental quad in the 2D grid; for m_discr = 12 these are vertices 0,
		// 147, 144 and 3.
		bQuad[1] = (PdVector) twoDGridPatch.getVertex(m_discr*m_discr+3).clone();
		bQuad[2] = (PdVector) twoDGridPatch.getVertex(m_discr*m_discr).clone();
		bQuad[3] = (PdVector) twoDGridPatch.getVertex(3).clone();
		
		PiVector polygon = pol.getPolygon(0);
		
		// N and O are copied before any vertex is moved, so the segment test below uses the
		// untransformed positions.
		PdVector N = (PdVector) pol.getVertex(0).clone();
		PdVector O = (PdVector) pol.getVertex(1).clone();
		PdVector[] adjQuad;

		// Need to store if a vertex has been parametrized or not 
		boolean[] parametrized = new boolean[numVert];
		
		String hName = corner[0].m_s;
		PdVector[] vertex = pol.getVertices();
		int shift = 0;
		
		// Map the vertices inside the starting quad back and parametrize them,
		// then use that quad as an entrance to propagate the mapping to neighbors	
		PdMatrix trans = PuIsometry.getTrans(hName, isom, "abc");
		// adjQuad is formed with the forward map; trans is inverted only afterwards to carry
		// vertices back into the fundamental quad.
		adjQuad = PuHyperboloid.transform(trans, bQuad);
		
		if(	!PuCompGeometry.isInsidePolygon(vertex[polygon.m_data[0]], adjQuad, true))
			System.out.println("Vertex is not inside the transformed quad");
			
		// invert changes trans in place, and the loop below relies on it staying inverted. The
		// vertex entries are transformed in place.
		trans.invert();
		vertex[polygon.m_data[0]].leftMultMatrix(trans);
		parametrizeVertexHalftube(vertex[polygon.m_data[0]], polygon.m_data[0], indh, neighborHalftube, twoDGridPatch, pol );
		parametrized[0] = true;
		shift++;
		boolean finish = false;
		for (int i = 1; i < numVert; i++) {
			if(!parametrized[i] && PuCompGeometry.isInsidePolygon(vertex[polygon.m_data[i]], adjQuad, true)) {
				vertex[polygon.m_data[i]].leftMultMatrix(trans);
				parametrizeVertexHalftube(vertex[polygon.m_data[i]], polygon.m_data[i], indh, neighborHalftube, twoDGridPatch, pol );
				parametrized[i] = true;
				shift++;
				// Once the last polygon vertex is placed, its quad word and halftube become the
				// far end and the search stops.
				if(parametrized[polygon.getSize()-1]) {
					corner[1] = new PsVector(hName);
					ihtubeEnds.m_data[1] = indh;
					finish = true;
				}
			}
		}
		
		// Words of the four quads next to the current one; checked has one column per direction
		// plus column 0 for the start.
		String[] nb = {"ab","a","cab","bab"};
		boolean[][] checked = new boolean[noht][5];
		PiVector[] processed = new PiVector[2*noht];
		checked[indh][0] = true;
		
		// Representation of the processed halftubes
		// in terms of the generators a, b, c
		String[] crep = new String[noht];
		// The queue is seeded only if vertices remain, so a polygon already done skips the search.
		if (shift != numVert) {
			crep[indh] = hName;
			processed[0] = new PiVector(1);
			processed[0].set(indh);
		}
			
		int next = 1;
		int index = -1;
		boolean found = false;
		// processed is a queue of boxed halftube indices; it ends at the first empty slot.
		for (int i = 0; processed[i] != null && !finish ; i++) {
			int proci = processed[i].m_data[0];	
			
			for (int j = 0; j < 4; j++) {
				String rep = crep[proci]+nb[j];

				trans = PuIsometry.getTrans(rep,isom, "abc");
				adjQuad = PuHyperboloid.transform(trans, bQuad);
				// if the quad meets the segment NO we have to distribute all
				if( PuCompGeometry.quadIntersectSegment(adjQuad, N, O)) {
					// find the index of the quad in the group
					index = PuSubgroup.getIndexOfEltInG(rep, m_symS_g.getPermutation(), "abc", true);
					
					
					// find the halftube containing this quad
					for(int k = 0; k < noht; k++) {
						// neighborHalftube[k] holds the two quartertubes of halftube k, so the
						// quad index is replaced by the halftube containing it.
						for (int l = 0; l < 2; l++) {
							if (neighborHalftube[k].m_data[l] == index) {
								index = k;
								found = true;
							}
						}
						if (found) {
							found = false;
							break;
						}
					}
				
					if(!checked[index][j+1]) {
						checked[index][j+1] = true;
						
						for (int k = 1; k < numVert; k++) {
							if(!parametrized[k] && PuCompGeometry.isInsidePolygon(vertex[polygon.m_data[k]], adjQuad, true)) {
								// trans is rebuilt and inverted per vertex because adjQuad must
								// keep the forward map for the remaining vertices.
								trans = PuIsometry.getTrans(rep,isom, "abc");
								trans.invert();
								vertex[polygon.m_data[k]].leftMultMatrix(trans);
								parametrizeVertexHalftube(vertex[polygon.m_data[k]], polygon.m_data[k], index, neighborHalftube, twoDGridPatch, pol );
								parametrized[k] = true;
								shift++;
								if(parametrized[polygon.getSize()-1]) {
									corner[1] = new PsVector(rep);
									ihtubeEnds.m_data[1] = index;
									finish = true;
								}
							}										
						}
						
						if (shift != numVert) {
							crep[index] = rep;
							processed[next] = new PiVector(1);
							processed[next].set(index);
							
							next++;
						}
					}
				}	
			}	
		}
		if (corner[1] == null) {
			System.out.println("Did not succeed to parametrize polygon");
		}
	}
	
	/** Maps a vertex of the 2D grid to the target tube and sets its normal.
	 * 
	 * @param v
	 * @param indv
	 * @param indh
	 * @param neighborHalftube
	 * @param twoDGridPatch
	 * @param pol
	 */
	private void parametrizeVertexHalftube(PdVector v, int indv, int indh, PiVector[] neighborHalftube, PgElementSet twoDGridPatch, PgPolygonSet pol)  {
		// Cells per quartertube; for m_discr = 12 this is 121.
		int locnoe = (m_discr -1)*(m_discr-1);
		
		int s = indOfCell(twoDGridPatch, v);
		if (s == -1) {
			System.err.println("Cell is not found");
		}
		
		// if cell belongs to s< locnoe then it'll correspond to the
		// first quartertube of the halftube
		PdVector normal = new PdVector(3);
		// Cells below locnoe lie in the first quartertube of the halftube; for
		// neighborHalftube[indh] = (4,5) and s = 130 the offset is 5*121 = 605.
		int shift = s < locnoe ? neighborHalftube[indh].m_data[0]*locnoe : neighborHalftube[indh].m_data[1]*locnoe;
		v.copy(mapTo3D(normal, s, v, twoDGridPatch, m_trg, shift));
		
		pol.setVertexNormal(indv, normal);
	}
	
	/** Parametrizes the NO lines over the quartertubes.
	 * 	
	 */
	private void makeSkeletonQuartertubes() {
		
		int nol = m_symM_S.getNumElements();
		int noqt = m_symS_g.getNumElements();
		
		// get the discretized NO lines for this polygon
		m_NO = getNO2D();
		
		// discretize the quartertubes
		makeTargetTube();
		m_target2Dtube  = get2Dtube();
		
		// corner[i][j] gives the word generating the j-th corner point
		// at end i
		PsVector[][] corner = new PsVector[nol][2];
		
		// Get the isometry identifying the 3D tube with fundamental quadrilateral
		PiVector[] iqtubeEnds = new PiVector[nol];
		PdVector[] bQuad = new PdVector[4];
		PdVector.realloc(bQuad,4,3);
		for(int i = 0; i < 4; i++) {
			bQuad[i].copy(m_target2Dtube[0].getVertex(i));
		}
		PdMatrix[] isom = getABC(bQuad, m_ftype);
	
		// iqtubeEnds[i][j] gives the index of the quartertube
		// at the j-th end of line i
		PiVector.realloc(iqtubeEnds, nol, 2);
		
		// Our initial vertex is the first one of the polygon
		PdVector N = (PdVector) m_NO[0].getVertex(0).clone();
	
		int indq = -1;
		PdVector[] tmp = new PdVector[4];
		// m_NO[0] must start inside one of the quartertubes for indq to be set.
		for(int i = 0; i < noqt; i++) {
			for (int j = 0; j < 4; j++) {
				tmp[j] = m_target2Dtube[i].getVertex(j);
			}
			boolean inside = PuCompGeometry.isPointInsidePolygon(N, tmp, true);
			if(inside) {
				indq = i;
				break;
			}
		}
		
		corner[0][0] = new PsVector(m_target2Dtube[indq].getName());
		iqtubeEnds[0].m_data[0] = indq;
		
		PgElementSet identity = m_target2Dtube[0];
		
		// Tube 0 serves as the identity patch for every line.
		parametrizePolygon(iqtubeEnds[0], corner[0], isom, m_NO[0], identity);
		
		// Now that we parametrized one, we have to distribute all to the neighbors
		// of the processed vertices and we repeat the same process on the neighbors
		// of the neighbors and so on....
		int[] processed = new int[nol];
		boolean[] checked = new boolean[nol];
		String[] crep = new String[nol];
		
		// Representation of i-th element of the polygon
		// in terms of the generators r, s, t
		crep[0] = "";
		// Line 0 is the start, written as the empty word; the cases below follow the same end
		// rules as in the halftube version.
		processed[0] = 0;
		checked[0] = true;
		String[] nb = {"t","St","rt"};
		int next = 1;
		for (int i = 0; i< nol; i++) {
			int proci = processed[i];
			
			for (int j = 0; j < 3; j++) {
				
				String rep  = crep[proci]+nb[j];
				int index = PuSubgroup.getIndexOfEltInG(rep, m_symM_S.getPermutation(), "rst", true);
				
				// if it is a new line we have to distribute all
				if(!checked[index]) {
					if (j==0) {
						corner[index][0] = corner[proci][0];
						iqtubeEnds[index].m_data[0]= iqtubeEnds[proci].m_data[0];
						parametrizePolygon(iqtubeEnds[index], corner[index], isom, m_NO[index], identity);
					}
					else if (j==1) {
						corner[index][0] = corner[processed[i]][0];
						corner[index][1] = corner[processed[i]][1];
						iqtubeEnds[index].copy(iqtubeEnds[processed[i]]);
						m_NO[index].copy(m_NO[processed[i]]);
						int no = m_NO[processed[i]].getNumVertices();
						for(int k = 0; k < no; k++) {
							m_NO[index].setVertexNormal(k, new PdVector(0.,0.,0.));
						}
					}
					else { // j == 2
						corner[index][0] = new PsVector(corner[proci][1].m_s);
						iqtubeEnds[index].m_data[0] = iqtubeEnds[proci].m_data[1];
						m_NO[index].getPolygon(0).invert();
						parametrizePolygon(iqtubeEnds[index], corner[index],isom, m_NO[index], identity);
						m_NO[index].getPolygon(0).invert();								
						String stmp = corner[index][1].m_s;
						corner[index][1].setString(corner[index][0].m_s);
						corner[index][0].setString(stmp);
						
						int aux = iqtubeEnds[index].m_data[0];
						iqtubeEnds[index].m_data[0] = iqtubeEnds[index].m_data[1];
						iqtubeEnds[index].m_data[1] = aux;	
					}
					crep[index] = rep;
					checked[index] = true;
					processed[next] = index;
					if (next < processed.length-1) next++;
				}
			}
		}
	}    // discretization parameter


	private void parametrizePolygon(PiVector iqtubeEnds, PsVector[] corner, PdMatrix[] isom, PgPolygonSet pol, PgElementSet identity) {
		int noqt = m_symS_g.getNumElements();
		int numVert = pol.getNumVertices();
		int indq = iqtubeEnds.m_data[0];
		PdVector[] bQuad = new PdVector[4];
		PdVector.realloc(bQuad, 4, 3);
		for (int i=0;i<4;i++) bQuad[i].copy(identity.getVertex(i));
		// check if first vertex is inside the fundamental quad tube
		PiVector polygon = pol.getPolygon(0); // there is only one
		// The segment endpoints are cloned because the polygon vertices are moved back into the
		// fundamental quad as they get parametrized.
		PdVector N = (PdVector)pol.getVertex(0).clone();
		PdVector O = (PdVector)pol.getVertex(1).clone();
		boolean[] parametrized = new boolean[numVert];
		PiVector finished = new PiVector();
		
		String qName = corner[0].m_s;// fundamental tube representative as a string
		PdVector[] vertex = pol.getVertices();
		PdMatrix trans = PuIsometry.getTrans(qName, isom, "abc");
		PdVector[] adjQuad = new PdVector[4];
		for (int k=0;k<4;k++) {adjQuad[k]=new PdVector(3); trans.leftMultMatrix(adjQuad[k], bQuad[k]); }
		if (!PuCompGeometry.isPointInsidePolygon(vertex[polygon.m_data[0]],adjQuad,true)) {
			System.out.println("Vertex is not inside");
			}
		// invert() changes trans in place, so each later vertex calls getTrans again before
		// inverting.
		trans.invert();
		// Moved into the fundamental quad because the cell lookup and the 3D tube are both indexed
		// in the untransformed grid.
		vertex[polygon.m_data[0]].leftMultMatrix(trans);
		parametrizeVertex(vertex[polygon.m_data[0]],polygon.m_data[0],indq,identity,pol);
		parametrized[0] = true;
		finished.addEntry(1);
		for (int i=0; i<numVert;i++) {
				if (parametrized[i]) continue;
				if (PuCompGeometry.isPointInsidePolygon(vertex[polygon.m_data[i]],adjQuad,true)) {
					// construct corresponding vertex of the fund polygon
					trans = PuIsometry.getTrans(qName, isom, "abc");
					trans.invert();
					vertex[polygon.m_data[i]].leftMultMatrix(trans);
					parametrizeVertex(vertex[polygon.m_data[i]],polygon.m_data[i],indq,identity,pol);
					parametrized[i]=true;
					finished.addEntry(1);
					// Once the end vertex is placed, its tile word and qtile index are recorded as
					// the end tube.
					if (parametrized[polygon.getSize()-1]) {
						corner[1]  = new PsVector(qName);
						iqtubeEnds.m_data[1]=indq;
						}
					}
			}
			// Words appended to a tile's representative to reach its four edge neighbours.
			String[] nb = {"bc", "c", "abc", "C"};
			boolean[][] checked = new boolean[noqt][5];
			PiVector[] processed = new PiVector[2*noqt];// processed for neighbours
			// One flag per tile and neighbour direction, so each quad crossed by the segment is
			// scanned at most once per direction.
			checked[indq][0]=true;
			String[] crep = new String[noqt];  // coset representatives as strings
			if (finished.getSize()!=numVert) {
				crep[indq]=qName;
				processed[0]= new PiVector(1);
			
			processed[0].set(indq);
			}
			int next = 1; // next element to fill with neighbours
			int index = -1;
			int i=0;
			// traverse successively the neighbours of the first quad 
			while (processed[i]!=null) {
				int proci = processed[i].m_data[0];
				for (int j=0; j<4; j++) {
					String rep = crep[proci]+nb[j];
					index = PuSubgroup.getIndexOfEltInG(rep, m_symS_g.getPermutation(),"abc", true);
					trans = PuIsometry.getTrans(rep, isom, "abc");								
					for (int k=0;k<4;k++) {adjQuad[k]=new PdVector(3); trans.leftMultMatrix(adjQuad[k], bQuad[k]); }
					if (PuCompGeometry.quadIntersectSegment(adjQuad, N, O)) {
						if (!checked[index][j+1]) {
							checked[index][j+1]=true;
							// now parametrize the vertices inside this quad
							for (int k=0;k<numVert;k++){
								if (parametrized[k]) continue;
								if (PuCompGeometry.isPointInsidePolygon(vertex[polygon.m_data[k]], adjQuad, true)) {
									trans = PuIsometry.getTrans(rep, isom, "abc");								
									trans.invert();
									vertex[polygon.m_data[k]].leftMultMatrix(trans);
									parametrizeVertex(vertex[polygon.m_data[k]],polygon.m_data[k],index,identity,pol);
									parametrized[k]=true;
									finished.addEntry(1);
									if (parametrized[polygon.getSize()-1]) {
										corner[1]  = new PsVector(rep);
										iqtubeEnds.m_data[1]=index;
										}									
									
									}
								}
							if (finished.getSize()!=numVert) {
								// redefine the next element to be processed
								crep[index] = rep;
								processed[next]= new PiVector(1);
								processed[next].set(index);
								next++;
								}
							}
						}
					}
				i++;
			}
	}
	
	// parametrize a vertex with index indv in a given polygon, lying in the
	// fundamental qtile with index indq
	
	private void parametrizeVertex(PdVector v, int indv, int indq, PgElementSet cqtube, PgPolygonSet pol) {
		// With m_discr=12 this gives 11*11=121 cells, so qtile indq's cells start at element
		// indq*121 of m_trg.
		int locnoe = (m_discr-1)*(m_discr-1); // for each fundamental qtile there are locnoe 2-cells 
		PdVector[] corner = new PdVector[4];
		for (int i=0;i<4;i++) corner[i] = (PdVector)cqtube.getVertex(i).clone();
		int s = PuCompGeometry.indOfCellNew(corner, v, m_discr);
		if (s==-1) System.err.println("Cell is not found");
		
		PdVector normal = new PdVector(3);
		// interpolate position and normal from the corresponding 3D cell
		v.copy(mapTo3D(normal,s,v,cqtube,m_trg,indq*locnoe));
		pol.setVertexNormal(indv,normal);
	}
	
	public PgPolygonSet[] getNO2D() {
		int nop=m_symM_S.getNumElements();
		PgPolygonSet[] NO = new PgPolygonSet[nop];
		PgElementSet tri2DI = getPatchTri2D()[0];
		tri2DI = getTriangle(tri2DI.getVertices());
		NO[0] = getNOTri(tri2DI);
		NO[0].setName(" ");

		int[] processed = new int[nop];		// processed for neighbours
		boolean[] checked = new boolean[nop];
		String[] crep = new String[nop];	 // coset representatives as strings
        // compute the images of the fundamental domains using the group of the surface
		int p = m_sparam.m_data[2];
		int q = m_sparam.m_data[3];
		int g = m_sparam.m_data[0]; // genus
		// Right-triangle relations for angles pi/p and pi/q: cosa and cosb are the cosh of the
		// legs on the hyperboloid. A triangle exists only when both are at least 1. For p=4, q=5,
		// cosb is about 1.144.
		double cosa = Math.cos(Math.PI/q)/Math.sin(Math.PI/p);
		double cosb = Math.cos(Math.PI/p)/Math.sin(Math.PI/q);
		PdVector O = new PdVector(1.,0,0);
		PdVector N = new PdVector(cosb,-Math.sinh(PuMath.acosh(cosb)),0);
		PdVector M = new PdVector(cosa,0,PuMath.sinh(PuMath.acosh(cosa)));
		PdVector[] bTriangle = {N,O,M};
		PdMatrix[] isom= PuIsometry.getIsometries(p, q, bTriangle, g);
		PdMatrix trans;
		crep[0]=" ";
		processed[0]=0;
		checked[0]=true;
		// Neighbour words. Each new group element gets a copy of NO[0] moved by the isometry of
		// its word.
		String[] nb = {"t", "St", "rt"};
		int next=1;
		for (int i=0;i<nop;i++)
			for (int j=0;j<3;j++) {
		
				String rep = crep[processed[i]]+nb[j];
				int index = PuSubgroup.getIndexOfEltInG(rep, m_symM_S.getPermutation(),"rst", true);
				if (!checked[index]){
					trans = PuIsometry.getTrans(rep, isom, "rst");
					NO[index]=(PgPolygonSet)NO[0].clone();
					NO[index].setName(rep);
					// Only the first m_discr vertices exist, one per polyline point.
					for (int k=0;k<m_discr;k++) NO[index].getVertex(k).leftMultMatrix(trans); // do not update normals
					crep[index]=rep;
					checked[index]=true;
					processed[next] = index; 
					// The queue index is capped at the last slot, so it never runs past nop
					// entries.
					if (next<processed.length-1) next++;
					}
				
				}
			
		return NO;
		}
	
	private PdVector mapTo3D(PdVector normal, int b, PdVector p, PgElementSet twoD, PgElementSet threeD, int indexQtube) {
		PdVector Pp = (PdVector)p.clone();
		int nov = twoD.getNumVertices();
		int locnoe = (m_discr-1)*(m_discr-1);

		PdVector Pvertex[] = new PdVector[nov];
		PiVector Helt[] = twoD.getElements();
		for(int i=0 ; i<nov ; i ++) Pvertex[i] = (PdVector)twoD.getVertex(i).clone();
		double triangleArea[] = new double[4];
		PdVector tmp,tmp1,tmp2,nP;
		double area;
		// Projection changes its argument in place, which is why p and the grid vertices were
		// cloned first.
		PuHyperbolic.projectToPoincareDisk(Pp);
		PuHyperbolic.projectToPoincareDisk(Pvertex);
		for(int j=0 ; j<4 ; j++) {
			tmp = Pvertex[Helt[b].m_data[(j+3)%4]];
			tmp1 = Pvertex[Helt[b].m_data[j]];
			tmp2 = Pvertex[Helt[b].m_data[(j+1)%4]];
			
			area = PuHyperbolic.computeAreaHyperbolic(tmp,tmp1,tmp2);
			triangleArea[j] = area;
		}
		
		double localArea[] = new double[4];
		double w[] = new double[4];
		for(int j=0 ; j<4 ; j++) localArea[j] = PuHyperbolic.computeAreaHyperbolic(Pp, Pvertex[Helt[b].m_data[j]], Pvertex[Helt[b].m_data[(j+1)%4]]);
		double sum = 0;
		for(int j=0 ; j<4 ; j++){
			// These are Wachspress-style quad weights: the corner triangle at vertex j times the
			// areas of p with the two edges not touching j. If p equals corner j, every other
			// weight is zero and the corner is reproduced exactly.
			w[j] =
				triangleArea[j]*localArea[(j+1)%4]*localArea[(j+2)%4];
			sum += w[j];
		}
		
		nP = new PdVector(0,0,0);
		// The 3D tube stores locnoe cells per qtile, so the local cell index must lie in [0,
		// locnoe) before the qtile offset is added.
		if (b>=locnoe) b-=locnoe;
		PiVector threeDElt = threeD.getElement(indexQtube+b);
		for(int j=0 ; j<4 ; j++){
			nP = PdVector.blendNew(1.0, nP, w[j], threeD.getVertex(threeDElt.m_data[j]));
			// Normals accumulate into the caller's vector, so it must be zero on entry.
			// parametrizeVertex passes a fresh vector for this.
			normal.copy(PdVector.blendNew(1.0, normal, w[j], threeD.getVertexNormal(threeDElt.m_data[j])));
		}
		nP.multScalar(1.0/sum);
		normal.multScalar(1.0/sum);
		normal.normalize();
		return nP;
	}
	
	private int indOfCell(PgElementSet geom, PdVector p) {
		// returns index of a cell containing the vertex p
		int ind = -1;
		int noc = geom.getNumElements();
		boolean insideQuad = false;
		PiVector[] cell = geom.getElements();
		PdVector[] cv = new PdVector[4];
		for (int i=0;i<noc;i++) {
			for (int j=0;j<4;j++) cv[j]=geom.getVertex(cell[i].m_data[j]);
			if (m_ftype.equals("F111") || m_ftype.equals("F121")) insideQuad = PuCompGeometry.isInsidePolygon(p, cv, false);
			if (m_ftype.equals("F121") && insideQuad) {ind = i; return ind;}
		}
		return ind;
		
	}
		
	private PgPolygonSet getNOTri(PgElementSet tile) {
		PgPolygonSet pol = new PgPolygonSet(3);
		int n = m_discr;
		pol.setNumVertices(n);
		pol.setNumPolygons(1);
		PdVector[] vertex = tile.getVertices();
		pol.setVertex(0,vertex[0]);
		pol.setVertex(1,vertex[1]);
		PiVector f = new PiVector(n);
		f.m_data[0]=0;
		f.m_data[n-1]=1;
		for (int i=1;i<n-1;i++){ pol.setVertex(i+1,vertex[i+2]); }
		// This yields f = {0,2,3,...,n-1,1}, so the polyline starts at tile vertex 0, ends at tile
		// vertex 1 and runs through tile vertices 3..n on the way. For n=12 that is 0,2,...,11,1.
		for (int i=1;i<n-1;i++){ f.m_data[i]=i+1; }
		pol.setPolygon(0,f);
		return pol;
		
	}

	public PgElementSet getI2DTargetQtube() {
		return m_fund2DGrid;
	}
	
	public PgElementSet[] get2Dtube() {
		// The tubes are rebuilt on every call when a target map exists. Otherwise the last stored
		// array, possibly null, is returned.
		if (m_targetMap!=null){
			if (m_ftype.equals("F111")) make2Dqtube();
			if (m_ftype.equals("F121")) make2Dhtube();
			}
		return m_target2Dtube;
	}
	
	private void make2Dhtube() {
		// Fixed layout: the fundamental patch plus its images under the four words below.
		int noqt = 5;
		m_target2Dtube = new PgElementSet[noqt];
		m_target2Dtube[0]=m_fundPatch;
		PdVector[] bQuad = getCornerPoints();
		PdMatrix[] isom = getABC(bQuad, m_ftype);
		String[] trans={"bab", "ab", "a", "cab"};
		for (int i=0;i<trans.length;i++) {
			PdMatrix M = PuIsometry.getTrans(trans[i], isom,"abc");
			PdVector[] AbQuad = PuHyperboloid.transform(M, bQuad);
			PgElementSet f = new PgElementSet(3);
			f.setName(trans[i]);
			makeHalftubeGrid(f, AbQuad);
			m_target2Dtube[i+1]=f;
		}
	}
	
	public void make2Dqtube(){
		int noqt = m_symS_g.getNumElements();
		m_target2Dtube = new PgElementSet[noqt];
		// parametrize fundamental quadrilateral
		PdVector[] bQuad = getCornerPoints();

		PdMatrix[] isom = getABC(bQuad, m_ftype);
		m_target2Dtube[0] = make2DGrid(bQuad, m_discr);
		PiVector[] gridNeighbor = m_target2Dtube[0].getNeighbours();
		String[] coset = m_symS_g.getCosetElements();
		String[] sub = m_symS_g.getSubGroupElements();
		boolean[] oriented = m_symS_g.getElementOrientation();
		int clen = coset.length;
		int slen = sub.length;
		
		for (int i=0; i<clen;i++) {
			// handle now coset elements
			String inv = PuIsometry.getInverseStringElt(coset[i],"abc");
			for(int j=0;j<slen;j++) {
				String mov = inv + sub[j];
				int index = PuSubgroup.getIndexOfEltInG(mov, m_symS_g.getPermutation(),"abc", true);
				PdMatrix trans = PuIsometry.getTrans(mov, isom,"abc");
				PdVector[] transVertex = new PdVector[4]; PdVector.realloc(transVertex, 4, 4);
				for (int k=0;k<4;k++) trans.leftMultMatrix(transVertex[k], bQuad[k]);
				m_target2Dtube[index] = (PgElementSet)make2DGrid(transVertex, m_discr);
				m_target2Dtube[index].setName(" "+mov);
				// Orientation-reversing tiles get their element vertex order reversed. Their
				// neighbour lists come from the fundamental grid reversed the same way, so the two
				// stay matched.
				if (!oriented[index]){
					for (int k=0;k<m_target2Dtube[index].getNumElements();k++)
						m_target2Dtube[index].getElement(k).invert();
					for (int k=0;k<m_target2Dtube[index].getNumElements();k++) {
						PiVector aux =(PiVector)gridNeighbor[k].clone();
						aux.invert();
						m_target2Dtube[index].setNeighbour(k, aux);
					}
				}
			}
		}
		
	}

	public void makeFundGridPatch() {
		PdVector[] corner = getCornerPoints();
		// The grid is copied into the existing m_fund2DGrid, so that set must already exist.
		if (m_ftype.equals("F121")) makeHalftubeGrid(m_fund2DGrid,corner);
		else 
			m_fund2DGrid.copy(make2DGrid(corner, m_discr));
		}

	public PgElementSet getFundGridPatch()  {
		return m_fund2DGrid;
	}
	
	private PdVector[] fundQuadrilateral() {
		int p = (int)(m_sparam.m_data[2]);
		double a2;
		double b1;
	
		double phi = Math.PI/p;
		double a1 = PuHyperboloid.dist(PuHyperboloid.m_O,
							   		   PuHyperboloid.m_P);
		a2 = PuMath.asinh(Math.cos(phi)/Math.sinh(a1));
		b1 = PuMath.acosh(Math.cosh(a1)/Math.sin(phi));
		PdVector N0 = new PdVector(	Math.cosh(b1),
								   -Math.sinh(b1),
								   0);
		PdVector N1 = new PdVector(	1,0,0);

		PdVector N2 = new PdVector(	Math.cosh(2*a2), 
						  		0,
						  		PuMath.sinh(2*a2) );

		PdMatrix m = new PdMatrix(3);
		double theta = PuHyperboloid.orientedAngle(N1, N2, N0);
		PuHyperboloid.translateToOrigin(m,N2);
		PdMatrix minv = PdMatrix.copyNew(m);
		minv.invert();
		// N3 is the image of N2 under a translation by -b1 and a rotation by -theta, both taken
		// about N2.
		m.leftMult(PuIsometry.translate(-b1));
		m.leftMult(PuIsometry.rotation(-theta));
		m.leftMult(minv);
		PdVector N3 = new PdVector(3);
		N3.leftMultMatrix(m, N2);
		PdVector[] bQuad = {N0, N1, N2, N3};		
		return bQuad;
	}
	
	public PgElementSet[] generateSymmetryGroup() {
		PdVector[] bQuad = fundQuadrilateral();
		PdMatrix[] isom = getABC(bQuad, m_ftype);
		PgElementSet[] geom = new PgElementSet[(int)m_symS_g.getNumElements()];
		geom[0] = (PgElementSet) make2DGrid(bQuad, m_discr);
		PiVector[] gridNeighbor = geom[0].getNeighbours();
		String[] coset = m_symS_g.getCosetElements();
		String[] sub = m_symS_g.getSubGroupElements();

		boolean[] oriented = m_symS_g.getElementOrientation();
		Color[] color = m_symM_S.getColors();
		int clen = coset.length;
		int slen = sub.length;
		for (int i=0; i<clen;i++) {
			String inv = PuIsometry.getInverseStringElt(coset[i],"abc");
			for(int j=0;j<slen;j++) {
					String mov = inv + sub[j];
				int index = PuSubgroup.getIndexOfEltInG(mov, m_symS_g.getPermutation(),"abc", true);
				PdMatrix trans = PuIsometry.getTrans(mov, isom,"abc");
				PdVector[] transVertex = new PdVector[4]; PdVector.realloc(transVertex, 4, 4);
				for (int k=0;k<4;k++) trans.leftMultMatrix(transVertex[k], bQuad[k]);
				geom[index] = (PgElementSet)make2DGrid(transVertex, m_discr);
				geom[index].setName(" "+mov);
				// Every tile from the same coset gets that coset's colour.
				for (int k=0;k<geom[index].getNumElements();k++) geom[index].setElementColor( k, color[i]);
				if (!oriented[index]){
					for (int k=0;k<geom[index].getNumElements();k++)
						geom[index].getElement(k).invert();
					for (int k=0;k<geom[index].getNumElements();k++) {
						PiVector aux =(PiVector)gridNeighbor[k].clone();
						aux.invert();
						geom[index].setNeighbour(k, aux);
					}
				}
				geom[index].showElementColors(true);
				}
			}
		return geom;
	}
		

	public static PdMatrix[]  getABC(PdVector[] N, String ftype) {
	PdMatrix[] iso = new PdMatrix[3]; // A, B, C
	double theta =  PuHyperboloid.orientedAngle(N[3], N[0], N[2]);
	double alpha = PuHyperboloid.orientedAngle(N[0], N[1], N[3]);
	PdMatrix T = new PdMatrix(3);
	PdMatrix Tinv = new PdMatrix(3);
	
	if (ftype.equals("F111")){
		// translate N0 to the origin
		PuHyperboloid.translateToOrigin(T,N[0]);
		// Tinv is copied before T is reused as iso[1], because leftMult changes iso[1] in place.
		Tinv.copy(T);
		Tinv.invert();
		iso[1]=T;
		// The rotation is conjugated by the translation of N0 to the origin, so B rotates about N0
		// by alpha+theta.
		iso[1].leftMult(PuIsometry.rotation(alpha+theta));
		iso[1].leftMult(Tinv);
		PdVector midN1N2 = PuHyperboloid.getMidPoint(N[1],N[2]);
		double phi = Math.PI;
		PdMatrix R0 = new PdMatrix(3);
		PuHyperboloid.rotateAroundPoint(R0, midN1N2, phi);
		PdVector tN0 = new PdVector(3);
		PdVector tN3 = new PdVector(3);
		tN0.leftMultMatrix(R0, N[0]);
		tN3.leftMultMatrix(R0, N[3]);
		PdVector mid = PuHyperboloid.getMidPoint(tN0,tN3);
		PdMatrix R1 = new PdMatrix(3);
		PuHyperboloid.rotateAroundPoint(R1, mid, phi);
		// Two half-turns about different points compose to a translation along the line through
		// both points. This is A.
		R0.leftMult(R1);
		iso[0]=R0;
		// C carries edge N3-N2 onto edge N0-N1.
		iso[2] = PuHyperboloid.translateEdge(N[3], N[2], N[0], N[1]);
	}
	else if (ftype.equals("F121")){
		iso[0] = PuHyperboloid.translateEdge(N[0],N[3],N[1],N[2]);
		// translate N0 to the origin
		PuHyperboloid.translateToOrigin(T,N[0]);
		Tinv.copy(T);
		Tinv.invert();
		iso[1] = T ;
		iso[1].leftMult(PuIsometry.rotation(alpha+theta));
		iso[1].leftMult(Tinv); 
		PdMatrix AB = new PdMatrix(3);
		AB.copy(iso[1]);
		// AB applies B first, then A. C then maps the AB-images of N2 and N3 back onto N3 and N2.
		AB.leftMult(iso[0]);
		PdVector transN2 = new PdVector(3);
		PdVector transN3 = new PdVector(3);
		transN2.leftMultMatrix(AB, N[2]);
		transN3.leftMultMatrix(AB, N[3]);
		iso[2]=PuHyperboloid.translateEdge(transN2, transN3, N[3], N[2]);
	}
	
	return iso;
	}

	public PgElementSet getTargetTube() {
		return m_trg;
	}

	public void makeTargetTube() {
		if (m_targetMap!=null) computeTargetTube();
	}


	/**
	 * The geometry is stored by reference. Later parametrization reads its vertices and vertex
	 * normals.
	 */
	public void setSpaceModel(PgElementSet geom) {
			m_trg = geom;
			hasSpaceModel(true);
	}
	public void hasSpaceModel(boolean flag) {
		m_hasSpaceModel = flag;
	}

	public void has2DQtube(boolean flag) {
		m_has2DQtube = flag;
		
	}
	
	private void computeTargetTube(){

		// The skeleton is built only once; later calls reuse it.
		if(!m_hasSkeleton) computeControlSkeleton(m_skeleton);

		updateTargetNO(m_skeleton);
		
		PgPolygonSet[] NO = m_targetMap.m_NO;
		int noqt = NO.length;
		
		//at this point, NO-qtubes is not sorted in the same way as  m_symM_T and m_symS_g
		
		String[] eltM_T = m_symM_T.getElements();
		PgElementSet[] qtube3D = new PgElementSet[noqt];

		//get not-sorted qtubes
		for(int i=0; i<noqt; i++){

			qtube3D[i] = getQtube(NO, NO[i], i, m_symM_T);

		}

		PgElementSet[] tmp = new PgElementSet[noqt];

		for(int i=0; i<noqt; i++){

			String repM_T = eltM_T[i];
			String repS_g = convertToABC( repM_T );

			// The tubes are reordered so that each position matches the element's index in
			// m_symS_g, since the neighbour data used below is indexed that way.
			int index = PuSubgroup.getIndexOfEltInG(repS_g, m_symS_g.getPermutation(), "abc", true);
			tmp[index] = qtube3D[i];

		}

		//create the target surface, making the union of the qtubes (sorted according to the symGroup)

		m_trg.copy( tmp[0] );//first qtube

		int locnov = m_trg.getNumVertices();
		int locnoe = m_trg.getNumElements();
		// Tube k occupies vertices k*locnov.. and elements k*locnoe..; its element indices are
		// shifted by the same vertex offset below.
		m_trg.setNumVertices(noqt*locnov);
		m_trg.setNumElements(noqt*locnoe);

		PiVector[] neighbor = m_symS_g.getNeighbor();

		boolean[] checked = new boolean[noqt];


		//use neighbourhood data, to assign the correct indices
		for(int i=0; i<noqt; i++){

			PiVector nb = neighbor[i];

			for(int j=0; j<3; j++){

				// A tube is placed only when it appears in some neighbour list, and checked keeps
				// it from being written twice.
				if(!checked[nb.m_data[j]]){

					PgElementSet nt = tmp[nb.m_data[j]];

					for(int k=0; k<locnov; k++) {
						m_trg.setVertex(nb.m_data[j]*locnov + k, nt.getVertex(k) );

					}

					for(int k=0; k<locnoe; k++) {

						PiVector f = nt.getElement(k);
						f.add(nb.m_data[j]*locnov);
						m_trg.setElement(nb.m_data[j]*locnoe + k, f );
						m_trg.getElement(nb.m_data[j]*locnoe + k).setName( "Q :"+nb.m_data[j]+","+k );
					}

					checked[nb.m_data[j]] = true;
				}

			}

		}

		m_trg.showElementColors(true);


		//glue neighbouring qtubes: elements along a shared border take the smaller vertex index
		//take elt
		PiVector[] elt = m_trg.getElements();

		// n must equal the m_discr used in getQtube, because the index arithmetic below assumes
		// each tube has (n-1)*(n-1) elements.
		int n = m_discr;

		PiVector celt = new PiVector(n-1);
		PiVector nbelt = new PiVector(n-1);

		//the trg has noqt tubes, each accessible from the 0-th vertex of tube

		for(int i=0; i<noqt; i++){

			int cshifte = i*locnoe;

			PiVector nb = neighbor[i];

			for(int j=0; j<3; j++){

				int nbshifte = nb.m_data[j]*locnoe;

				if(j==0){

					//consider a y-constant line

					for(int k=0; k<n-1; k++){
						// This glues the last element row of this tube to the last row of
						// neighbour 0, with columns reversed: this tube's column k meets the
						// neighbour's column n-1-k.
						celt.m_data[k] = cshifte + (n-2)*(n-1) + k;
						nbelt.m_data[k] = nbshifte + (n-2)*n - k;						
					}

					for(int k=0; k<n-1; k++){

						// Keeping the smaller of the two indices gives the same result whichever
						// tube of a pair is visited first, so a pair reached from both tubes stays
						// consistent. The larger index becomes unreferenced and is dropped by
						// removeUnusedVertices.
						if(elt[celt.m_data[k]].m_data[3] < elt[nbelt.m_data[k]].m_data[2]){
							elt[nbelt.m_data[k]].m_data[2] = elt[celt.m_data[k]].m_data[3];
						}else{
							elt[celt.m_data[k]].m_data[3] = elt[nbelt.m_data[k]].m_data[2];
						}

						if(elt[celt.m_data[k]].m_data[2] < elt[nbelt.m_data[k]].m_data[3]){
							elt[nbelt.m_data[k]].m_data[3] = elt[celt.m_data[k]].m_data[2];
						}else{
							elt[celt.m_data[k]].m_data[2] = elt[nbelt.m_data[k]].m_data[3];
						}

					}


				}else if(j==1){

					//consider a x-constant line

					for(int k=0; k<n-1; k++){
						// This glues column 0 of this tube (the j=0 edge of each half circle) to
						// column n-1 of neighbour 1. The next pass joins this tube's column n-1 to
						// the neighbour's column 0.
						celt.m_data[k] = cshifte + k*(n-1);
						nbelt.m_data[k] = nbshifte + k*(n-1) + (n-2);						
					}

					for(int k=0; k<n-1; k++){

						if(elt[celt.m_data[k]].m_data[0] < elt[nbelt.m_data[k]].m_data[1]){
							elt[nbelt.m_data[k]].m_data[1] = elt[celt.m_data[k]].m_data[0];
						}else{
							elt[celt.m_data[k]].m_data[0] = elt[nbelt.m_data[k]].m_data[1];
						}

						if(elt[celt.m_data[k]].m_data[3] < elt[nbelt.m_data[k]].m_data[2]){
							elt[nbelt.m_data[k]].m_data[2] = elt[celt.m_data[k]].m_data[3];
						}else{
							elt[celt.m_data[k]].m_data[3] = elt[nbelt.m_data[k]].m_data[2];
						}

					}

					for(int k=0; k<n-1; k++){
						celt.m_data[k] = cshifte + k*(n-1) + (n-2);
						nbelt.m_data[k] = nbshifte + k*(n-1) ;						
					}

					for(int k=0; k<n-1; k++){

						if(elt[celt.m_data[k]].m_data[1] < elt[nbelt.m_data[k]].m_data[0]){
							elt[nbelt.m_data[k]].m_data[0] = elt[celt.m_data[k]].m_data[1];
						}else{
							elt[celt.m_data[k]].m_data[1] = elt[nbelt.m_data[k]].m_data[0];
						}

						if(elt[celt.m_data[k]].m_data[2] < elt[nbelt.m_data[k]].m_data[3]){
							elt[nbelt.m_data[k]].m_data[3] = elt[celt.m_data[k]].m_data[2];
						}else{
							elt[celt.m_data[k]].m_data[2] = elt[nbelt.m_data[k]].m_data[3];
						}

					}

				}else if(j==2){

					//consider a y-constant line

					for(int k=0; k<n-1; k++){
						// This glues the first element row to the first row of neighbour 2, again
						// with columns reversed.
						celt.m_data[k] = cshifte + k;
						nbelt.m_data[k] = nbshifte + n-2 - k;						
					}

					for(int k=0; k<n-1; k++){

						if(elt[celt.m_data[k]].m_data[0] < elt[nbelt.m_data[k]].m_data[1]){
							elt[nbelt.m_data[k]].m_data[1] = elt[celt.m_data[k]].m_data[0];
						}else{
							elt[celt.m_data[k]].m_data[0] = elt[nbelt.m_data[k]].m_data[1];
						}

						if(elt[celt.m_data[k]].m_data[1] < elt[nbelt.m_data[k]].m_data[0]){
							elt[nbelt.m_data[k]].m_data[0] = elt[celt.m_data[k]].m_data[1];
						}else{
							elt[celt.m_data[k]].m_data[1] = elt[nbelt.m_data[k]].m_data[0];
						}

					}


				}//j==2

			}//for j

		}//for i

		//remove unused vertices
		m_trg.removeUnusedVertices();

		//create neighbours
		m_trg.makeNeighbour();

		//create normals
		m_trg.makeVertexNormals();
		// Normals come last, after the gluing and the removal of unused vertices, which renumbers
		// the vertices.
		m_trg.makeElementNormals();

	}

	/** Convert to rst notation
	 * The convertion is always meant to be a) from tube Notation (MTr set) to ABC, b) from ABC to rst helping us to avoid useless change of index */
	private String convertToRST(String s) {

		String rep = "";

		for(int i=0; i<s.length(); i++){

			// Characters other than a, A, b, B, c and C add nothing, and c and C map to the same
			// generator.
			if(s.charAt(i) == 'c' || s.charAt(i) == 'C')
				rep += m_gen[1]; //c~
			if(s.charAt(i) == 'a')
				rep += m_gen[0]; //a
			if(s.charAt(i) == 'b')
				rep += m_gen[2]; //b
			if(s.charAt(i) == 'A')
				rep += PuIsometry.getInverseStringElt( m_gen[0], "rst" );
			if(s.charAt(i) == 'B')
				rep += PuIsometry.getInverseStringElt( m_gen[2], "rst" );

		}

		return rep;

	}

	private String convertToABC(String s) {

		String rep = "";
		for(int i=0; i<s.length(); i++){

			// Letters other than these are dropped. For example, "rs" becomes "ab" and "R" becomes
			// "bcabc".
			if(s.charAt(i) == 't' || s.charAt(i) == 'T')
				rep += "bc";
			if(s.charAt(i) == 'r')
				rep += "a";
			if(s.charAt(i) == 's')
				rep += "b";
			if(s.charAt(i) == 'R')
				rep += "bcabc";
			if(s.charAt(i) == 'S')
				rep += "B";

		}

		return rep;

	}

	private PgElementSet getQtube(PgPolygonSet[] NO, PgPolygonSet pol,
			int indPol, symGroup sym){

		PgElementSet tube = new PgElementSet(3);//dimension
		PiVector polIndex = pol.getPolygon(0);

		PdVector[] vertex = pol.getVertices();

		int radialDiscr = m_discr;
		int polyDiscr = m_discr;
		tube.setNumVertices(polyDiscr*radialDiscr);

		PdVector[] frame_e2 = new PdVector[polyDiscr];
		PdVector[] frame_e3 = new PdVector[polyDiscr];
		PdVector[] frame_base = new PdVector[polyDiscr];

		PdVector[] polygon = pol.getVertices();
		PdVector[] normal = pol.getVertexNormals();
		PiVector[] neighbor = sym.getNeighbor();
		PiVector nb = neighbor[indPol];

		//get neighbouring qtubes
		PgPolygonSet nPol0 = NO[nb.m_data[0]];
		PgPolygonSet nPol1 = NO[nb.m_data[2]];


		//first end frame
		PdVector dir1 = PdVector.subNew( vertex[ polIndex.m_data[1] ], pol.getVertex(0) );
		// Neighbour 0's polygon is read with this polygon's indices, so all NO polygons must share
		// the same vertex layout.
		PdVector dir2 = PdVector.subNew( nPol0.getVertex( polIndex.m_data[1] ), nPol0.getVertex(0) );

		PdVector normAtN = pol.getVertexNormal(0);
		// n×(d×n) drops the part of d along the normal, so the angle is measured in the tangent
		// plane.
		dir1 = PdVector.crossNew( normAtN, PdVector.crossNew( dir1, normAtN ) );
		dir2 = PdVector.crossNew( normAtN, PdVector.crossNew( dir2, normAtN ) );

		// PdVector.angle is taken in degrees here, hence the conversion.
		double angleEnd = (Math.PI/180) * PdVector.angle(dir1, dir2);//in rad


		//second end frame
		dir1 = PdVector.subNew( vertex[ polIndex.m_data[polyDiscr-2] ], pol.getVertex(1) );
		dir2 = PdVector.subNew( nPol1.getVertex( polIndex.m_data[polyDiscr-2] ), nPol1.getVertex(1) );

		PdVector normAtO = pol.getVertexNormal(1);
		dir1 = PdVector.crossNew( normAtO, PdVector.crossNew( dir1, normAtO ) );
		dir2 = PdVector.crossNew( normAtO, PdVector.crossNew( dir2, normAtO ) );

		// sign comes from the element orientation. It flips e2, the rotation direction and the
		// argument order of the oriented angle.
		int sign = (sym.getElementOrientation()[indPol]) ? 1: -1;

		double angleStart;

		if(sign == -1)
			angleStart = Math.abs( PdVector.angleWithOrientation(dir1, dir2, normAtO) );//in rad
		else
			angleStart = Math.abs( PdVector.angleWithOrientation(dir2, dir1, normAtO) );//in rad

		// d is the cotangent of the half angle. Example: angleStart 90° and angleEnd 120° give
		// dStart 1 and dEnd ≈0.577; halfway along, d≈0.789, alpha≈51.7° and the radius factor is
		// ≈1.27.
		final double dEnd = 1/Math.tan(angleEnd/2);
		final double dStart = 1/Math.tan(angleStart/2);

		//the frame along the polygon
		frame_e2[0] = pol.getVertexNormal(1);
		PdVector tanDir = PdVector.subNew( vertex[ polIndex.m_data[polyDiscr-2] ], vertex[ polIndex.m_data[polyDiscr-1] ] );
		if(sign==1){
			PdVector n = PdVector.crossNew(frame_e2[0], tanDir);
			frame_e3[0] = PdVector.crossNew(n, frame_e2[0]);
		}else{
			PdVector n = PdVector.crossNew(tanDir, frame_e2[0]);
			frame_e3[0] = PdVector.crossNew(frame_e2[0], n);
		}
		frame_e3[0].normalize();

		//rotate it by half angle
		PuVectorGeom.rotatePointAroundVector(frame_e3[0], frame_e3[0], frame_e2[0], -sign*angleStart/2);

		frame_e3[0].setLength(1/Math.sin(angleStart/2));//at the very beginning


		//put base vertex on first half
		frame_base[0] = polygon[1];

		//fix e2, NB assumes mean curvature normal encodes its own direction
		frame_e2[0].multScalar(sign);

		//alpha is half the angle between neighbouring qtubes:
		//d=cot(alpha) is interpolated along the polygon,
		//the radius is 1/sin(alpha), clamped when alpha is below 30 deg
		final double threshold = Math.PI/6;//30 deg

		//inner frames via interpolation
		for(int i=1; i<polyDiscr-1; i++) {

			// Frames run backwards along polIndex: frame i sits on entry polyDiscr-1-i. Frame 0 is
			// therefore at polygon vertex 1 and the last frame at vertex 0.
			frame_e2[i] = normal[polIndex.m_data[polyDiscr-1-i]];
			frame_e2[i].normalize();

			tanDir = PdVector.subNew( vertex[ polIndex.m_data[polyDiscr-i-2] ], vertex[ polIndex.m_data[polyDiscr-1-i] ] );

			if(sign==1){
				frame_e3[i] = PdVector.crossNew(tanDir, frame_e2[i]);
			}else{
				frame_e3[i] = PdVector.crossNew(frame_e2[i], tanDir);
			}

			frame_e3[i].normalize();

			//interpolate
			double t = (i)/(double)(polyDiscr-1);
			double di = (1-t)*dStart + t*dEnd;
			double alphai = Math.atan(1/di);
			double ri = 1/Math.sin(alphai);

			//clamp the radius when alpha is too small
			if(alphai < threshold)
				ri = 1/Math.sin(threshold);

			PuVectorGeom.rotatePointAroundVector(frame_e3[i], frame_e3[i], frame_e2[i], -sign*(Math.PI/2-alphai) );

			// At angle alpha from the tangent with length 1/sin(alpha), the frame's reach
			// perpendicular to the polygon stays 1 while the section tilts toward the neighbour.
			// Below 30° the factor is held at 2.
			frame_e3[i].setLength(ri);

			//set base vertex
			frame_base[i] = polygon[polIndex.m_data[polyDiscr-1-i]];

			//fix e2, NB assumes mean curvature normal encodes its own direction
			frame_e2[i].multScalar(sign);

		}

		//last frame (see first frame)
		frame_e2[polyDiscr-1] = normal[polIndex.m_data[0]];
		frame_e2[polyDiscr-1].normalize();

		tanDir = PdVector.subNew( vertex[ polIndex.m_data[1] ], vertex[ polIndex.m_data[0] ] );

		if(sign==1){
			PdVector n = PdVector.crossNew(frame_e2[polyDiscr-1], tanDir);
			frame_e3[polyDiscr-1] = PdVector.crossNew(n, frame_e2[polyDiscr-1]);
		}else{
			PdVector n = PdVector.crossNew(tanDir, frame_e2[polyDiscr-1]);
			frame_e3[polyDiscr-1] = PdVector.crossNew(frame_e2[polyDiscr-1], n);
		}
		frame_e3[polyDiscr-1].normalize();

		PuVectorGeom.rotatePointAroundVector(frame_e3[polyDiscr-1], frame_e3[polyDiscr-1], frame_e2[polyDiscr-1], sign*angleEnd/2);

		double len = -1.;

		if(angleEnd/2 < threshold)
			len = 1/Math.sin(threshold);
		else
			len = 1/Math.sin(angleEnd/2);

		frame_e3[polyDiscr-1].setLength( len );//at the very end

		//put base vertex on last half
		frame_base[polyDiscr-1] = polygon[0];

		//fix e2, NB assumes mean curvature normal encodes its own direction
		frame_e2[polyDiscr-1].multScalar(sign);

		//cosines and sines of the half circle
		double[] vcos = new double[radialDiscr];
		double[] vsin = new double[radialDiscr];
		// t runs from 0 to π in n-1 steps, tracing a half circle from +e2 to -e2; n=12 gives steps
		// of π/11.
		double vFac = Math.PI / (radialDiscr - 1);

		//radial index : quanti punti ho per ciascun cerchio della tube
		//length: quanti cerchi
		m_vertex = new PdVector[polyDiscr * radialDiscr];

		for (int j = 0; j < radialDiscr; j++) {
			double t = vFac * j;
			vcos[j] = Math.cos(t);
			vsin[j] = Math.sin(t);
		}

		// The four ends of the first and last half circles are set first so they take vertex ids
		// 0..3, which the corner slots below refer to.
		m_vertex[0] = PdVector.blendNew(1, frame_e2[polyDiscr-1], 0, frame_e3[polyDiscr-1]);
		m_vertex[1] = PdVector.blendNew(1, frame_e2[0], 0, frame_e3[0]);
		m_vertex[2] = PdVector.blendNew(-1, frame_e2[0], 0, frame_e3[0]);
		m_vertex[3] = PdVector.blendNew(-1, frame_e2[polyDiscr-1], 0, frame_e3[polyDiscr-1]);

		//scala vertici per raggio
		m_vertex[0].multScalar(m_tubeRadius);
		m_vertex[1].multScalar(m_tubeRadius);
		m_vertex[2].multScalar(m_tubeRadius);
		m_vertex[3].multScalar(m_tubeRadius);

		//traslazione vettori rispetto al vertice base
		tube.setVertex(0,PdVector.blendNew(1, m_vertex[0], 1, frame_base[polyDiscr-1]));
		tube.setVertex(1,PdVector.blendNew(1, m_vertex[1], 1, frame_base[0]));
		tube.setVertex(2,PdVector.blendNew(1, m_vertex[2], 1, frame_base[0]));
		tube.setVertex(3,PdVector.blendNew(1, m_vertex[3], 1, frame_base[polyDiscr-1]));

		int ind = 4;

		for (int j = 1; j < radialDiscr - 1; j++) {

			m_vertex[ind] = PdVector.blendNew(vcos[j], frame_e2[0], vsin[j], frame_e3[0]);
			m_vertex[ind].multScalar(m_tubeRadius);
			tube.setVertex(ind,PdVector.blendNew(1, m_vertex[ind], 1, frame_base[0]));

			ind++;
		}

		for(int i=1;i<polyDiscr-1;i++){

			for (int j = 0; j < radialDiscr; j++) {

				m_vertex[ind] = PdVector.blendNew(vcos[j], frame_e2[i], vsin[j], frame_e3[i]);
				m_vertex[ind].multScalar(m_tubeRadius);

				tube.setVertex(ind,PdVector.blendNew(1, m_vertex[ind], 1, frame_base[i]));

				ind++;
			}

		}

		//infine 1/2 cerchio
		for (int j = 1; j < radialDiscr - 1; j++) {

			m_vertex[ind] = PdVector.blendNew(vcos[j], frame_e2[polyDiscr-1], vsin[j], frame_e3[polyDiscr-1]);
			m_vertex[ind].multScalar(m_tubeRadius);

			tube.setVertex(ind,PdVector.blendNew(1, m_vertex[ind], 1, frame_base[polyDiscr-1]));


			ind++;
		}

		//make elements
		int n = polyDiscr;
		int noe = (n-1)*(n-1);
		tube.setNumElements( noe );

		// Each tube is an n×n vertex grid. Row 0 is the half circle at frame 0, rows 1..n-2 are
		// the inner frames, and row n-1 is the last half circle. The four grid corners map to
		// vertices 1, 2, 0 and 3. Every other slot takes 4, 5, … in row order, matching the order
		// the vertices were set above. For n=12 that gives 144 slots and 121 quads.
		PiVector index = new PiVector(n*n);
		index.setEntry(0, 1);
		index.setEntry(n-1, 2);
		index.setEntry(n*(n-1), 0);
		index.setEntry((n+1)*(n-1), 3);

		//set intermediate indices (lower and upper faces)
		ind = 0;
		for(int i=0; i<n*n; i++){
			if(i==0 || i==n-1 || i==n*(n-1) || i==(n+1)*(n-1))//exclude ab cd
				continue;
			else{
				index.setEntry(i, 4+ind);
				ind++;
			}
		}

		ind = 0;
		for(int i=0; i<n-1; i++) {
			for(int j=0; j<n-1; j++) {

				int a = index.m_data[i*n+j];
				int b = index.m_data[i*n+j+1];

				int c = index.m_data[(i+1)*n+j+1];
				int d = index.m_data[(i+1)*n+j];

				// Corners a, b, c, d are (row i, col j), (i, j+1), (i+1, j+1), (i+1, j), so
				// element i*(n-1)+j holds slots 0..3 in that order. The gluing in
				// computeTargetTube depends on exactly this layout.
				tube.setElement(ind, a, b, c, d);

				ind++;
			}
		}

		tube.makeVertexNormals();
		return tube;

	}

	private PgElementSet make2DGrid(PdVector[] N, int n) {
		PgElementSet geom = new PgElementSet(3);
		geom.setNumVertices(4);
		// mesh 2D 
		for (int i = 0; i < 4; i++) {
			geom.setVertex(i, N[i]);
		}
		// Corners go to the Klein model, where geodesics are straight lines, so grid points can be
		// found by intersecting lines; the last step maps all vertices back to the hyperboloid.
		PuHyperboloid.hyperboloidToKlein(geom.getVertices());
		int nov = 4;
		int newnov = n*n;
		int newnoe = (n-1)*(n-1);
		int ind = 0;
		PdVector[] vertex = N;
		// With n points per side the grid has n*n vertices and (n-1)*(n-1) quads, e.g. n=4 gives
		// 16 and 9; the corners keep indices 0 to 3.
		geom.setNumVertices(newnov);
		geom.setNumElements(newnoe);
		PdVector[] N1N0 = PuHyperboloid.makeEdge(vertex[1],
								vertex[0], n);
		PdVector[] N2N3 = PuHyperboloid.makeEdge(vertex[2],
				vertex[3], n);
		PdVector[] N1N2 = PuHyperboloid.makeEdge(vertex[1],
				vertex[2], n);
		PdVector[] N0N3 = PuHyperboloid.makeEdge(vertex[0],
				vertex[3], n);
		PuHyperboloid.hyperboloidToKlein(N1N0);
		PuHyperboloid.hyperboloidToKlein(N2N3);
		PuHyperboloid.hyperboloidToKlein(N1N2);
		PuHyperboloid.hyperboloidToKlein(N0N3);
		// New vertices are appended row by row: inner points of N1N2, then rows 1 to n-2 with n
		// intersection points each, then inner points of N0N3, so 4+(n-2)+n(n-2)+(n-2)=n*n. The
		// index map below relies on this order.
		for (int j = 1; j<n-1; j++) {
			geom.setVertex(nov+ind, N1N2[j]);
			ind++;
		}
		for(int i=1; i<n-1; i++) {
			PdVector dir = PdVector.subNew(N1N0[i], N2N3[i]);
			dir.normalize();
			for(int j=0; j<n; j++) {
				PdVector iPoint = new PdVector(3);
				PdVector dir1 = PdVector.subNew(N0N3[j], N1N2[j]);
				dir1.normalize();
				PuVectorGeom.intersectionOfLineAndLine(iPoint,N0N3[j],dir1,N1N0[i],dir);
				geom.setVertex(nov+ind, iPoint);
				ind++;
			}
		}
		for (int i = 1; i<n-1; i++) {
			geom.setVertex(nov+ind, N0N3[i]);
			ind++;
		}

		// grid position -> vertex index; the four corners keep their original indices
		PiVector index = new PiVector(n*n);
		// Grid position 0 is corner 1, n-1 is corner 2, n(n-1) is corner 0 and n*n-1 is corner 3;
		// for n=4 these are positions 0, 3, 12 and 15.
		index.setEntry(0,1);
		index.setEntry(n-1,2);
		index.setEntry((n)*(n-1),0);
		index.setEntry((n+1)*(n-1),3);
		ind = 0;
		for(int i=0;i<n*n;i++) {
			if (i!=0&&i!=n-1&&i!=(n)*(n-1)&&i!=(n+1)*(n-1)) {
				index.setEntry(i,nov+ind);
				ind++;
			}
		}
		ind = 0;
		for(int i=0; i<n-1; i++) {
			for(int j=0; j<n-1; j++) {
				int a= index.m_data[i*n+j];
				int b= index.m_data[i*n+j+1];
				int c= index.m_data[(i+1)*n+j+1];
				int d= index.m_data[(i+1)*n+j];
				geom.setElement(ind, a, b, c, d);
				ind++;
			}
		}
		geom.makeVertexNormals();
		// neighbour elements of each quad, -1 on the boundary
		PiVector[] neighbor = new PiVector[newnoe];
		PiVector.realloc(neighbor, newnoe, 4);
		// Each entry lists the next quad in the row, the quad in the next row, the previous quad
		// in the row and the quad in the previous row; a row holds n-1 quads.
		neighbor[0].set(new int[]{1, n-1, -1, -1});
		neighbor[n-2].set(new int[]{ -1, 2*n-3, n-3, -1 });
		neighbor[(n-1)*(n-2)].set(new int[] { (n-1)*(n-2)+1, -1, -1, (n-1)*(n-2)-(n-1) });
		neighbor[n*(n-2)].set(new int[] { -1, -1, n*(n-2)-1, n*(n-2)-(n-1) });
		for (int i=1; i<=n-3; i++) {
			neighbor[i*(n-1)].set(new int[]{ i*(n-1)+1, (i+1)*(n-1), -1, (i-1)*(n-1) });
			int aux = (n-1)*(n-2)+i;
			neighbor[aux].set(new int[]{ aux+1, -1, aux-1, aux-(n-1) });
			aux=i*(n-1)+(n-2);
			neighbor[aux].set(new int[]{ -1, aux+(n-1),aux-1, aux-(n-1) });
			neighbor[i].set(new int[]{ i+1, i+(n-1), i-1, -1 });
		}
		for(int i=0; i<n-3; i++) {
			for(int j=0; j<n-3; j++) {
				int aux = n+i*(n-1)+j;
				neighbor[aux].set(new int[] { aux+1, aux+(n-1), aux-1, aux-(n-1) });
			}
		}

		geom.setNeighbours(neighbor);
		PuHyperboloid.kleinToHyperboloid(geom.getVertices());
		return geom;
	}
	/**
	 * subgroup search
	 * @param genH
	 * @return m_lowIndexSub
	 */
	public String[] getLowIndexSubGroup(String genH) {
		searchLowIndexSubGroup(genH);
		return m_lowIndexSub;
	}
	/**
	 * subgroup search
	 * @param genH
	 */
	private void searchLowIndexSubGroup(String genH) {
		// PuSubgroup is used through static calls, so the group and its elements are set just
		// before each search.
		String[] elt = m_symM_S.getCosetElements();
		String G[] = new String[3];
		G[0] = "group name:g;";
		G[1] = "group generators:rst;";
		G[2] = "group relators:"+m_symM_S.getRelators();
		PuSubgroup.setGroup(G);
		PuSubgroup.setElementOfGroup(elt);
	    m_lowIndexSub = PuSubgroup.searchSubgroup(genH);
	}

	/**
	 * Qtube of each edge
	 * @return m_tubeEdge
	 */
	public PgElementSet[] getTubifiedEdge() {
		makeTubeEdge();
		return m_tubeEdge;
	}
	private void makeTubeEdge() {
		// m_tubeEdge must already have a slot for every entry returned by getNO.
		PgPolygonSet[] NO = getNO();
		for (int i=0;i<NO.length;i++) {
			m_tubeEdge[i]=getQtube(NO,NO[i],i,m_symM_S);
		}
	}
	/**
	 * @param b false/true
	 */
	public void hasFundQtube(boolean b) {
		this.m_hasFundQtube = b;
	}	  

	public static void setDisplay(PvDisplayIf display) {
		m_display=display;
	}
	public PgPolygonSet[] getPipe() {
		PdVector[] corner = getCornerPoints();
		// Only pipe[0] is filled; the other entries stay null.
		int noqt = m_symS_g.getNumElements();
		PgPolygonSet[] pipe = new PgPolygonSet[noqt];
		pipe[0] = new PgPolygonSet(3);
		PgPolygonSet pol = pipe[0];
		pol.setNumVertices(4);
		pol.setNumPolygons(1);
		pol.setVertices(corner);
		PiVector quadIndex = new PiVector(5);
		quadIndex.m_data[0]=0;
		quadIndex.m_data[1]=1;
		quadIndex.m_data[2]=2;
		quadIndex.m_data[3]=3;
		quadIndex.m_data[4]=0;
		pol.setPolygon(0,quadIndex);
		// Each side is sampled with n=2*m_discr points, 24 with the default of 12, so shared
		// corners appear twice.
		int n = 2*m_discr;
		int nov = pol.getNumVertices();
		int noe = pol.getNumPolygons();
		int newnov=(nov+4*(n-1))*noe;
		pol.setNumVertices(newnov);
		int indv=0;
		for(int i=0; i<noe; i++) {
			PiVector index = new PiVector(4*n);
			for(int j=0;j<4;j++) {
				PdVector[] e = PuHyperboloid.makeEdge(corner[j],corner[(j+1)%4],n);
				for(int k=0;k<n;k++) {
					pol.setVertex( indv,e[k]);
					index.setEntry( indv,indv);
					indv++;
				}
			}
			pol.setPolygon(i,index);
		}
		return pipe;

	}
	private PdVector[] getCornerPoints() {
		PdVector[] corner = new PdVector[4];
		for(int i=0;i<4;i++) {
			corner[i] = new PdVector(3);
		}
		// corner[0] is the field m_N or m_M itself, not a copy, so writing into corner[0] changes
		// that field.
		if (m_gen[2].contains("s"))
				corner[0]=m_N;
			else
				corner[0]=m_M;
		// compute the corners of a fundamental domain
		PdMatrix A= PuIsometry.getTrans(m_gen[0],m_isometry, "rst");
		PdMatrix B= PuIsometry.getTrans(m_gen[2],m_isometry, "rst");
		PdMatrix C= PuIsometry.getTrans(m_gen[1],m_isometry, "rst");

		// F111 corners are the base point, the midpoint to its A-image, the midpoint of its C- and
		// CA-images, and its C-image. For other types than F111 and F121 corners 1 to 3 stay zero
		// vectors.
		if (m_ftype.equals("F111")) {
			PdVector AN = new PdVector(3);
			PdVector CN = new PdVector(3);
			PdVector CAN = new PdVector(3);
			AN.leftMultMatrix(A,corner[0]);
			CN.leftMultMatrix(C,corner[0]);
			CAN.leftMultMatrix(C,AN);
			corner[1].copy(PuHyperboloid.getMidPoint(corner[0],AN));
			corner[2].copy( PuHyperboloid.getMidPoint(CN, CAN));
			corner[3].copy(CN);
		}
		else if (m_ftype.equals("F121")) {
			// Corner 1 is A applied to corner 0, corner 3 is the first fixed point of B*C^-1 and
			// corner 2 is A applied to corner 3.
			corner[1].leftMultMatrix(A,corner[0]);
			PdMatrix C_i = new PdMatrix(3);
			C_i.copy(C);
			C_i.invert();	
			PdVector[] pf = new PdVector[10];
			PdMatrix BC_i = new PdMatrix(3);
			BC_i.mult(B, C_i);
			// fixed point of B*C^-1
			pf=PuHyperboloid.getFixePoints(BC_i);
			corner[3].copy(pf[0]);
			corner[2].leftMultMatrix(A,corner[3]);
		}
		return corner;
	}
	public PiVector[] getSkeletonVertexNeighbor() {
		int nov = m_skeleton.getNumVertices();
		int nop = m_skeleton.getNumPolygons();
		PiVector[] neighbor = new PiVector[nov];
		PiVector[] polygon = m_skeleton.getPolygons();
		for (int i=0;i<nop;i++) {
			int polSize = polygon[i].getSize();
			// Inner vertices of each skeleton polygon get their successor and predecessor.
			for(int j=1; j<polSize-1;j++) {
				neighbor[polygon[i].m_data[j]]=new PiVector(2);
				neighbor[polygon[i].m_data[j]].m_data[0]=polygon[i].m_data[j+1];
				neighbor[polygon[i].m_data[j]].m_data[1]=polygon[i].m_data[j-1];
			}
		}
		// The last vertex of polygon i is joined to its own second-to-last vertex and to the
		// second-to-last vertex of polygon m_skNeighbor[i][1], which must have the same size.
		for (int i=0;i<nop;i++) {
			int polSize = polygon[i].getSize();
			PiVector npol= m_skeleton.getPolygon(m_skNeighbor[i].m_data[1]);
			neighbor[polygon[i].m_data[polSize-1]]=new PiVector(2);
			neighbor[polygon[i].m_data[polSize-1]].m_data[0]=polygon[i].m_data[polSize-2];
			neighbor[polygon[i].m_data[polSize-1]].m_data[1]=npol.m_data[polSize-2];
		}
		boolean[] checked = new boolean[nov];
		// The first vertex is shared by several polygons; it gets valence neighbours, the second
		// vertex of each polygon reached through m_skNeighbor[t][0], and checked stops it being
		// rebuilt. Vertices on no polygon stay null.
		int valence = m_targetMap.getParameters().m_data[3];
		for (int i=0;i<nop;i++) {
			int s = polygon[i].m_data[0];
			if (!checked[s]) {
				neighbor[s] = new PiVector(valence);
				neighbor[s].m_data[0]= polygon[i].m_data[1];
				int t = i;
				for (int r=1;r<valence;r++) {
					t=m_skNeighbor[t].m_data[0];
					neighbor[s].m_data[r]= polygon[t].m_data[1];
				}
				checked[s]=true;
			}

		}
		return neighbor;
	}
	public void makeSkeletonVertexNormals(PgPolygonSet skeleton) {
		PuPolygonSmoothing.makeNormals(skeleton, m_skNeighbor, false);
	}
	public int getGenus() {
		return m_symM_S.getParameters().m_data[0];
	}
	public void setTargetMaps(PuRMaps[] targetMaps) {
	}
	public PuRMaps[] getTargetMaps() {
		return null;
	}
	public symGroup getSymM_T() {
		return m_symM_T;
	}
	public void setSymM_T(symGroup m_symM_T) {
		this.m_symM_T = m_symM_T;
	}
	public String getFtype() {
		return m_ftype;
	}
	public void setFtype(String m_ftype) {
		this.m_ftype = m_ftype;
	}

}
