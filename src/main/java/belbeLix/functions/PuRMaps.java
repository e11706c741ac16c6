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
				if(PuCompGeometry.isInsidePolygon(triangle[i], bQuad, onEdge) && (indCell >=0)){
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
			checked[index] = true;
			
			String[] crep = new String[not];
			crep[index] = m_symM_S.getElement(indG);
		
			processed[0] = new PiVector(1);
			processed[0].set(index);
		
			int i=0, next = 1;
			PdMatrix trans = new PdMatrix(3);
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

    PdMatrix trans = new PdMatrix(3);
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
}

}
