/*
 * Builds the geometry of a closed regular map from words in its symmetry group: 2D triangle tiles,
 * their 3D embedding, the edge polylines kept in m_NO, and tubes around those polylines. Without a
 * target map, spherical (g == 0) and toroidal (g == 1) tilings are placed directly. With a target
 * map, a fundamental quad patch is clipped against the tiles, mapped onto the target's tubified
 * surface and copied to every tile. Group words use the "rst" and "abc" alphabets, which
 * convertToRST and convertToABC translate between. Several placements walk the group
 * breadth-first, appending "t", "St" and "rt" to a tile's word and resolving the tile index with
 * PuSubgroup.getIndexOfEltInG. The static m_discr and m_tubeRadius are shared by every instance
 * and must be set first, because the constructor may already sample tiles with m_discr.
 */
package belbeLix.groups;

import belbeLix.number.PsVector;
import belbeLix.smoothing.PuPolygonSmoothing;
import belbeLix.vecmath.PuCompGeometry;
import belbeLix.vecmath.PuHyperbolic;
import belbeLix.vecmath.PuHyperboloid;
import belbeLix.vecmath.PuIsometry;
import belbeLix.vecmath.PuSpherical;
import belbeLix.vecmath.PuSubgroup;

import java.awt.Color;

import jv.geom.PgElementSet;
import jv.geom.PgPolygonSet;
import jv.geom.PuCleanMesh;
import jv.project.PvDisplayIf;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuMath;
import jv.vecmath.PuVectorGeom;

import jvx.geom.PwCleanMesh;

/**
* Computes a closed regular map and its properties.
**/
public class RMap {
	/**
	* Parameters for building a map.
	*/
	protected PiVector m_sparam;

	/**
	* Fundamental domain's types.
	*/
	public final static String TYPE_111 = "F111";
	/**
	 * Only TYPE_111 (quarter-tube) and TYPE_121 (half-tube) are tested anywhere below; every
	 * branch on m_ftype compares against these two strings with equals.
	 */
	public final static String TYPE_121 = "F121";
	public final static String TYPE_211 = "F211";
	/**
	 * Selects the fundamental-domain construction; a value matching neither TYPE_111 nor TYPE_121
	 * skips every type-specific branch, so no patch or tube is built.
	 */
	protected String m_ftype;
	/**
	* Target map.
	*/
	protected RMap m_targetMap;
	
	/**
	* Symmetry group.
	*/
	protected symGroup m_symM_S;

	/**
	* Tile geometry in 2D.
	*/
	protected PgElementSet[] m_tri2DM_S;

	/**
	* Tile geometry in 3D.
	*/
	protected PgElementSet[] m_tri3DM_S;

	/**
	* Non-overlapping polygon.
	*/
	protected PgPolygonSet[] m_NO;

	/**
	* Target map in 3D.
	*/
	protected PgElementSet m_target3DQtube;

	/**
	* Target map in 2D
	*/
	protected PgElementSet[] m_target2Dtube;
	
	/**
	* Duality: to construct the dual maps.
	*/
	protected boolean m_dual;

	/**
	* Fundamental domain's cell in 2D.
	*/
	protected PgElementSet m_fundPatch;
	
	/**
	* 3D Tubified edges.
	*/
	protected PgElementSet[] m_tubeEdge;
	
	/**
	* Non Overlapping lines in 2D.
	*/
	protected PgPolygonSet m_NOLines2D;

	/**
	* Non Overlapping lines in 3D.
	*/
	protected PgPolygonSet m_NOLines3D;

	/**
	* Non Overlapping lines of the fundamenta domain quad-tube.
	*/
	protected PgPolygonSet m_NOLinesFqtube;
	
	/**
	* Vertices of the base triangle.
	*/
	protected PdVector m_M;
	/**
	 * Corners of the base right triangle on the hyperboloid, set by initializeIsometry;
	 * getCornerPoints hands out m_N or m_M itself as its first corner, so that corner shares the
	 * object with this field.
	 */
	protected PdVector m_N;
	protected PdVector m_O;

	/**
	* Vertices.
	*/
	protected PdVector[] m_vertex;

	/**
	* Generators.
	*/
	protected PdMatrix[] m_isometry;

	/**
	* Control skeleton.
	*/
	protected PgPolygonSet m_skeleton;

	/**
	* Skeleton's neighbors.
	*/
	protected PiVector[] m_skNeighbor;

	/**
	* Flag: true iff there is a target Qtube.
	*/
	protected boolean m_hasTargetQtube;

	/**
	* Flag: true iff there is a skeleton.
	*/
	protected boolean m_hasSkeleton;

	/**
	   Flag: true iff there is a fundamental Qtube.
	*/
	protected boolean m_hasFundQtube;
	
	/**
	 * m_symM_T is the target map's "rst" group and exists only when a target is given; m_symS_g
	 * uses the "abc" alphabet and is built from the target's parameters when there is one,
	 * otherwise from this map's own.
	 */
	protected symGroup m_symM_T;
	protected symGroup m_symS_g;
	
	/**
	* Generators of M.
	*/
	protected String[] m_gen;

	/**
	* Low-index subgroups found by the last search.
	*/
	protected String[] m_lowIndexSub;	

	/**
	   Variables that fix the appearance of the map.
	*/
	protected static double m_tubeRadius;

	/**
	 * Samples per edge, shared by all instances: grids get n*n vertices and (n-1)*(n-1) quads,
	 * tile edges get n points, and each target quad-tube owns a block of (n-1)*(n-1) elements.
	 */
	protected static int m_discr;

	/**
	   Display.
	*/
	protected static PvDisplayIf m_display ;
	
	/**
	 * Stores the inputs and runs init at once, which builds the 2D tiles; setNumSample must
	 * therefore be called beforehand whenever tiles are sampled (target maps, and toroidal maps
	 * with g == 1). A null targetMap selects the direct spherical or toroidal construction.
	 */
	public RMap(PiVector param, RMap targetMap, String[] gen, boolean flag, String type){
		m_sparam = param;
		m_targetMap = targetMap;
		m_dual = flag;
		m_gen = gen;
		m_ftype = type;
		init();
	}

	public static void setTubeRadius(double r){
		m_tubeRadius = r;
	}

	public static void setNumSample(int discr){
		m_discr = discr;
	}

	private void init(){
		// The map's own group is always built in the "rst" alphabet with the caller's dual flag.
		m_symM_S = new symGroup(m_sparam, "rst", m_dual);
		if (m_targetMap != null){
			m_symM_T = new symGroup(m_targetMap.getParameters(), "rst", m_targetMap.isDual());
			m_symS_g = new symGroup(m_targetMap.getParameters(), "abc", m_targetMap.isDual());
		}else{
			// Without a target map the "abc" group comes from this map's own parameters, and the
			// dual flag is forced to false.
			m_symS_g = new symGroup(m_sparam, "abc", false);
		}
		int noe = m_symM_S.getNumElements();
		int noqt = m_symS_g.getNumElements();
		
		// 2D tiles and polylines get one slot per element of the map group, while 3D tiles and 2D
		// tubes are sized by the "abc" group.
		m_tri2DM_S = new PgElementSet[noe];
		m_tri3DM_S = new PgElementSet[noqt];
		m_NO = new PgPolygonSet[noe];
		m_target3DQtube = new PgElementSet(3);
		m_target2Dtube = new PgElementSet[m_symS_g.getNumElements()];
		m_tubeEdge = new PgElementSet[m_symM_S.getNumElements()];
		m_fundPatch = new PgElementSet(3);
		m_skeleton = new PgPolygonSet(3);
		// Half the element count: one neighbour pair per skeleton polygon, filled by
		// computeControlSkeleton and read by getSkeletonVertexNeighbor.
		m_skNeighbor = new PiVector[noe/2];
		m_NOLines2D = new PgPolygonSet(3);
		m_NOLines3D = new PgPolygonSet(3);
		m_NOLinesFqtube = new PgPolygonSet(3);
		m_skeleton.setName("Skeleton");
		// Sets m_M, m_N, m_O and m_isometry; getCornerPoints later needs these to place the quad
		// corners.
		initializeIsometry();
		makeVertexArray();
		
	}

	/**
	   Builds the 2D tiles and fills m_vertex with vertices of the 2D tiles.
	*/
	private void makeVertexArray(){
		if (m_targetMap == null){
			makePlanarTileKnown();
		}else{
			makePlanarTile();
		}
		

		// Each tile contributes its first three vertices only. Both getTriangle and refineTriangle
		// keep the original corners in slots 0 to 2 and append samples after them, so these are
		// always the triangle corners.
		int nov = 3 * m_symM_S.getNumElements();
		m_vertex = new PdVector[nov];
		int ind = 0;
		for(int i = 0; i < m_tri2DM_S.length; i++){
			for(int j = 0; j < 3; j++){
				m_vertex[ind] = m_tri2DM_S[i].getVertex(j);
				ind++;
			}
		}
	}

	/**
	 * Reads g, p and q from parameter slots 0, 2 and 3. It places the base triangle on the
	 * hyperboloid using cosh(leg) = cos(angle)/sin(angle). Example p=4, q=5: cosa =
	 * cos(π/5)/sin(π/4) ≈ 0.809/0.707 ≈ 1.144, so M = (1.144, 0, sinh(acosh 1.144)) ≈ (1.144, 0,
	 * 0.556).
	 */
	private void initializeIsometry(){
		int p = m_sparam.m_data[2];
		int q = m_sparam.m_data[3];
		int g = m_sparam.m_data[0];

		double cosa = Math.cos( Math.PI/q ) / Math.sin( Math.PI/p );
		double cosb = Math.cos( Math.PI/p ) / Math.sin( Math.PI/q );
		
		// O is the hyperboloid apex (1,0,0). N is pushed along the negative y axis and M along the
		// z axis, each by the hyperbolic distance acosh of its cosine ratio.
		m_O = new PdVector(1, 0, 0);
		m_N = new PdVector(cosb, -Math.sinh(PuMath.acosh(cosb)), 0);
		m_M = new PdVector(cosa, 0, PuMath.sinh(PuMath.acosh(cosa)));
		PdVector[] bTriangle = {m_N, m_O, m_M}; // Order is important.
		m_isometry = PuIsometry.getIsometries(p, q, bTriangle, g);
	}
	
	public PdVector[] getVertices2D(){
		return m_vertex;
	}

	/**
	 * Number of tiles, which equals the number of elements of the map group.
	 */
	public int getNumElements(){
		return m_tri2DM_S.length;
	}

	public int getNumQtube(){
		return m_target2Dtube.length;
	}

	public RMap getTargetMap(){
		return m_targetMap;
	}
	
	public symGroup getSymmetryGroup(){
		return m_symM_S;
	}

	public PiVector getParameters(){
		return m_sparam;
	}

	public boolean isDual(){
		return m_dual;
	}

	public PgElementSet[] getTri2D(){
		// Rebuilds the 2D tiles lazily when the first slot is empty, using the same choice of
		// builder as makeVertexArray.
		if (m_tri2DM_S[0] == null){
			if (m_targetMap == null){
				makePlanarTileKnown();
			}else{
				makePlanarTile();
			}
		}
		return m_tri2DM_S;
	}

	/**
	 * Each map vertex is surrounded by 2*q triangles (the 2q tiles makeVertexNormalsKnown gathers
	 * around a corner), so tiles divided by 2q counts vertices; e.g. 48 tiles with q=4 gives 6.
	 */
	public int getNumVertices(){
		return getNumElements() / (2 * m_sparam.m_data[3]);
	}
	
	/**
	 * Builds the planar tiles of a spherical or toroidal map.
	 */
	private void makePlanarTileKnown(){
		// Allocates one single-triangle element set per group element before any are positioned,
		// so every index filled later already exists.
		int not = m_symM_S.getNumElements();
		Color[] color = m_symM_S.getColors();
		for(int i = 0; i < not; i++){
			m_tri2DM_S[i] = new PgElementSet(3);
			m_tri2DM_S[i].setNumElements(1);
			m_tri2DM_S[i].setNumVertices(3);
		}
		
		int g = m_sparam.m_data[0];
		int p = m_sparam.m_data[2];
		int q = m_sparam.m_data[3];

		PdVector M = new PdVector(3);
		PdVector N = new PdVector(3);
		PdVector O = new PdVector(3);
			
		// Sphere case: O at the origin, M one unit up the y axis, N on the negative x axis at
		// distance tan(π/p).
		if (g == 0){
			// Sets a global flag in PuIsometry; make3DTileKnown sets it to false, so whichever of
			// the two ran last governs later getIsometries calls.
			PuIsometry.isSpherical2D(true);
			O = new PdVector(0, 0, 0);
			M = new PdVector(0.0, 1.0, 0.    );
			// For p == 2 the fixed angle replaces π/p, because π/2 has no finite tangent.
			if (p == 2){
				N = new PdVector( -Math.tan(0.9424777960769379), 0, 0);
			}else{
				N = new PdVector( -Math.tan(Math.PI / p), 0, 0);
			}
		}else if (g == 1){
			O = new PdVector(0, 0, 0);
			M = new PdVector(0.0, 0.5, 0.    );
			N = new PdVector(-0.5*Math.tan(Math.PI/p), 0, 0);
		}
		
		PdVector[] bTriangle = {N, O, M}; // Order is important.
		
		PdMatrix[] isom = PuIsometry.getIsometries(p, q, bTriangle, g);

		String[] coset = m_symM_S.getCosetElements();
		String[] eltH = m_symM_S.getSubGroupElements();
		
		int indv = 0;
		PdVector[] rotVertex = new PdVector[3];
		// Each tile is reached by the word inverse(coset[i]) followed by subgroup element eltH[j].
		// The word's group index chooses the slot, and its matrix from getTrans places the
		// triangle.
		for(int i = 0; i < coset.length; i++){
			for (int j = 0; j < eltH.length; j++){
				indv = 0;
				String inv = PuIsometry.getInverseStringElt(coset[i], "rst");
				String mov = inv + eltH[j];
				int index = PuSubgroup.getIndexOfEltInG(mov,
				m_symM_S.getPermutation(),
				"rst",
				true);
				PdMatrix trans = PuIsometry.getTrans(mov, isom, "rst");
				
				for(int k = 0; k < 3; k++){
					rotVertex[k] = new PdVector(3);
					// Points are lifted to homogeneous form (x, y, 1) so the 3x3 matrix can
					// translate as well as rotate; the third entry is reset to 0 afterwards,
					// returning the point to the plane.
					PdVector vhomo = PdVector.copyNew(bTriangle[k]);
					vhomo.setEntry(2, 1.0);
					trans.leftMultMatrix(rotVertex[k], vhomo);
					rotVertex[k].setEntry(2, 0.0);
				}
		
				for(int k = 0; k < 3; k++){
					m_tri2DM_S[index].setVertex(indv, rotVertex[k]);
					indv++;
				}

				m_tri2DM_S[index].setElement(0, 0, 1, 2);
				// Colour follows the coset index i, so all tiles reached from one coset share a
				// colour.
				m_tri2DM_S[index].setElementColor( 0, color[i] );
				// Names use "index," with a trailing comma, the same comma-separated form the
				// mapping methods later split.
				m_tri2DM_S[index].getElement(0).setName(index + ",");
				
				// Only torus tiles are refined here; sphere tiles stay single triangles until
				// make3DTileKnown refines its own copies.
				if(g==1){
					refineTriangle(m_tri2DM_S[index], g);
				}
			}
		}
	}
				
	private void makePlanarTile(){
		int not = m_symM_S.getNumElements();
		m_tri2DM_S = new PgElementSet[not];
		Color[] color = m_symM_S.getColors();
		// Different words can resolve to the same group index; checked makes the first one win and
		// skips the rest.
		boolean[] checked = new boolean[not];

		int p = m_sparam.m_data[2];
		int q = m_sparam.m_data[3];
		int g = m_sparam.m_data[0];

		double cosa = Math.cos( Math.PI/q ) / Math.sin( Math.PI/p );
		double cosb = Math.cos( Math.PI/p ) / Math.sin( Math.PI/q );
		
		// Same hyperboloid base triangle and vertex order as initializeIsometry, so the generator
		// matrices agree with m_isometry.
		PdVector O = new PdVector(1, 0, 0);
		PdVector N = new PdVector(cosb, -Math.sinh(PuMath.acosh(cosb)), 0);
		PdVector M = new PdVector(cosa, 0, PuMath.sinh(PuMath.acosh(cosa)));
		PdVector[] bTriangle = {N, O, M};
				
		PdMatrix[] isom = PuIsometry.getIsometries(p, q, bTriangle, g);
		PdMatrix trans = new PdMatrix(3);

		String[] coset = m_symM_S.getCosetElements();
		String[] H = m_symM_S.getSubGroupElements();
		int[][] rRsSt = m_symM_S.getPermutation();
		int index = -1;

		for(int i = 0; i < coset.length; i++){
			for(int j = 0; j < H.length; j++){
				String rep = PuIsometry.getInverseStringElt(coset[i], "rst");
				String mov = rep + H[j];

				index = PuSubgroup.getIndexOfEltInG(mov,
				rRsSt,
				"rst",
				true);
				if(!checked[index]){
					trans = PuIsometry.getTrans(mov, isom, "rst");
					PdVector[] transVertex = new PdVector[3];
					// realloc gives each slot a fresh 3-vector for leftMultMatrix to write into.
					PdVector.realloc( transVertex, 3, 3 );
					for(int k = 0; k < 3; k++){
						trans.leftMultMatrix(transVertex[k], bTriangle[k]);
					}
					// Unlike makePlanarTileKnown, the colour index is looked up from the word in
					// the coset permutation rather than taken from the loop counter.
					int indColor = PuSubgroup.getIndexOfEltInG(mov,
					m_symM_S.getCosetPermutation(),
					"rst",
					false);
					
					// getTriangle samples the three hyperbolic edges with m_discr points each.
					m_tri2DM_S[index] = getTriangle(transVertex);
					m_tri2DM_S[index].setElementColor( 0, color[indColor] );
					m_tri2DM_S[index].getElement(0).setName(index + ",");
					checked[index] = true;
				}
			}
		}
	}
	
	private PgElementSet getTriangle(PdVector[] tVert){
		PgElementSet geom = new PgElementSet(3);
		geom.setNumVertices(3);
		geom.setNumElements(1);

		for(int i = 0; i < 3; i++){
			geom.setVertex( i, tVert[i]);
		}
		geom.setElement(0, 0, 1, 2);
		
		int n = m_discr;
		int nov = 3;
		PdVector[] vertex = geom.getVertices();
		
		// Each of the three edges gains n-2 interior samples and the corners stay in slots 0 to 2;
		// e.g. n=5 gives 3·3+3 = 12 vertices.
		int newnov = 3*(n-2) + 3;
		geom.setNumVertices(newnov);
		PdVector[][] newEdge = new PdVector[3][n];
		for(int i = 0; i < 3; i++){
			// Sample 0 and sample n-1 of each edge are the corners themselves, so only samples 1
			// to n-2 are stored below.
			newEdge[i] = PuHyperboloid.makeEdge(vertex[i], vertex[(i+1)%3], n);
		}
		
		int ind = 0;
		for(int i = 0; i < 3; i++){
			for(int j = 1; j < n - 1; j++){
				geom.setVertex(nov+ind, newEdge[i][j]);
				ind++;
			}
		}
		
		// Builds the boundary loop of the single face: position 0 is corner 0, position n-1 is
		// corner 1, position 2n-2 is corner 2, and every other position takes the next stored
		// sample. For n=4 the loop is 0,3,4,1,5,6,2,7,8.
		PiVector index = new PiVector(newnov);
		index.setEntry(0,0);
		index.setEntry(n-1, 1);
		index.setEntry(2*n-2, 2);

		int s = 0;
		for(int i = 1; i < newnov; i++){
			if((i != n-1) && (i != 2*n-2)){
				index.setEntry(i, nov + s);
				s++;
			}
		}

		PiVector newF = new PiVector(newnov);
		for( int i = 0; i < newnov; i++ )
			newF.m_data[i] = index.getEntry( i );
		// The tile becomes one polygon of 3n-3 vertices rather than a triangle.
		geom.setElement(0, newF);
		return geom;
	}

	public void makeFundQtube(){
		PdVector[] corner = getCornerPoints();
		
		// Half-tube type builds two sub-grids into m_fundPatch; quarter-tube type copies one grid.
		// For other types the patch keeps its old contents.
		if (this.m_ftype.equals(TYPE_121)){
			makeHalftubeGrid(this.m_fundPatch, corner);
		}else if (this.m_ftype.equals(TYPE_111)){
			this.m_fundPatch.copy(make2DGrid(corner, m_discr));
		}
		
		int not = m_symM_S.getNumElements();
		PgElementSet[] tri = getTri2D();
		PdVector[] Itri = new PdVector[3];
		Itri[0] = tri[0].getVertex(0);
		Itri[1] = tri[0].getVertex(1);
		Itri[2] = tri[0].getVertex(2);
		Color[] color = m_symM_S.getColors();

		// make2DGrid keeps its four input corners as vertices 0 to 3, and in the half-tube case
		// the first sub-grid's vertices come first after merge, so these four vertices bound the
		// corner quad.
		PdVector[] bQuad = new PdVector[4];
		PdVector.realloc( bQuad, 4, 3 );
		for(int i = 0;i<4;i++)
				bQuad[i].copy( this.m_fundPatch.getVertex( i ) );
		
		boolean found = false;
		int index = 0;
		PdVector[] triangle = new PdVector[3];
		// Linear search for the first tile overlapping the quad; there is no bound on index, so
		// the loop relies on some tile overlapping it.
		while(!found){
			triangle[0] = tri[index].getVertex(0);
			triangle[1] = tri[index].getVertex(1);
			triangle[2] = tri[index].getVertex(2);

			if(PuCompGeometry.isPolygonIntersectPolygon(bQuad , triangle)){
				found = true;
			}else{
				index++;
			}
		}

		int p = m_sparam.m_data[2];
		int q = m_sparam.m_data[3];
		int g = m_sparam.m_data[0];
		// Isometries are rebuilt around tile 0's corners, so getTrans of a word moves Itri onto
		// that word's tile.
		PdMatrix[] isom = PuIsometry.getIsometries(p, q, Itri, g);
		
		// noe is taken before clipping: clip appends cut pieces after this count and only tests
		// the first noe elements, and the pruning loop below visits only those same original
		// quads.
		int noe = this.m_fundPatch.getNumElements();
		clip(this.m_fundPatch, triangle, index, noe, tri[index].getElementColor(0));

		// Breadth-first search over tiles: appending "t", "St" or "rt" to a tile's word gives the
		// word of an adjacent tile.
		String[] nb = {"t", "St", "rt"};
		boolean[] checked = new boolean[not];
		PiVector[] processed = new PiVector[not];
		checked[index] = true;
		String[] crep = new String[not];
		crep[index] = this.m_symM_S.getElement(index);

		processed[0] = new PiVector(1);
		processed[0].set(index);
		int i = 0, next = 1;
		PdMatrix trans = new PdMatrix(3);
		PdVector[] adjTriangle = new PdVector[3];

		// processed works as a queue; the loop ends at the first empty slot, i.e. when no further
		// overlapping tile was enqueued.
		while( processed[i] != null ){
			int proci = processed[i].m_data[0];
				for(int j = 0; j < 3; j++){
					String rep = crep[proci] + nb[j];

					index = PuSubgroup.getIndexOfEltInG(rep,
														m_symM_S.getPermutation(),
														"rst",
														true);

					trans = PuIsometry.getTrans(rep, isom, "rst");
					for(int k = 0; k < 3; k++){
						adjTriangle[k] = new PdVector(3);
						trans.leftMultMatrix(adjTriangle[k], Itri[k]);
					}

					// Only adjacent tiles that overlap the corner quad are clipped and enqueued,
					// which keeps the search local to the patch.
					if(PuCompGeometry.isPolygonIntersectPolygon(corner , adjTriangle)){
						if(!checked[index]){
							checked[index] = true;
							int col = PuSubgroup.getIndexOfEltInG(rep,
											  this.m_symM_S.getCosetPermutation(),
											  "rst",
											  false);
							clip(this.m_fundPatch, adjTriangle, index, noe, color[col]);
							crep[index] = rep;
							
							processed[next] = new PiVector(1);
							processed[next].set(index);
							next++;
						}	
					}

			}
			i++;
		}

		// clip tags a quad with 0 only when it lies wholly inside some tile. Every other original
		// quad is marked with tag 2 and removed, leaving whole quads plus the cut pieces appended
		// after noe.
		for( i = 0; i < noe; i++ ){
			PiVector f = this.m_fundPatch.getElement( i );
			if(!f.hasTag(0))
				f.setTag(2);
		}
		this.m_fundPatch.removeMarkedElements();
		this.m_fundPatch.showElementColors( true );
		this.m_fundPatch.removeUnusedVertices();
		// Clipping adds duplicate points along tile edges; merging vertices closer than 0.0001
		// stitches the pieces back together.
		PuCleanMesh.identifyVertices(this.m_fundPatch, 0.0001);
	}

	/**
		Builds the half-tube grid into fundPatch from two sub-grids.
		corner: The corners of the simplicial square
	*/
	private void makeHalftubeGrid(PgElementSet fundPatch, PdVector[] corner){
		// Splits the corner quad into two halves along the midpoints of edges 0-1 and 3-2. I_0 is
		// (corner0, mid01, mid32, corner3), and I_1 is (corner2, mid32, mid01, corner1), ordered
		// so its corner 0 sits opposite I_0's corner 0.
		PdVector[] I_0 = new PdVector[4];
		I_0[0] = (PdVector)corner[0].clone();
		I_0[1] = PuHyperboloid.getMidPoint(corner[0], corner[1]);
		I_0[2] = PuHyperboloid.getMidPoint(corner[3], corner[2]);
		I_0[3] = (PdVector)corner[3].clone();
		
		PdVector[] I_1 = new PdVector[4];
		I_1[2] = (PdVector)I_0[1].clone();
		I_1[1] = (PdVector)I_0[2].clone();
		I_1[0] = (PdVector)corner[2].clone();
		I_1[3] = (PdVector)corner[1].clone();
		
		
		// Copy then merge puts I_0's grid first; parametrizePolygonHalftube relies on this layout,
		// reading corners at vertex indices 0, 3, n*n and n*n+3.
		fundPatch.copy( this.make2DGrid(I_0, m_discr) );
		fundPatch.merge( this.make2DGrid(I_1, m_discr) );
	}
	
	/**
	 * Get the fundamental domain of the quad-tube grid.
	 */
	public PgElementSet getFundQtube(){
		// The fundamental patch is rebuilt on every call, replacing earlier contents of
		// m_fundPatch.
		makeFundQtube();
		return m_fundPatch;
	}

	/**
	 * Non-overlapping lines.
	 */
	public PgPolygonSet getNOLinesFqtube(){
		// getPolygonBoundary reads element neighbours, so they must be computed first.
		m_fundPatch.makeNeighbour();
		getPolygonBoundary( m_fundPatch, m_NOLinesFqtube );
		return m_NOLinesFqtube;
	}

	/**
	   Returns the polygon's boundaries.
	*/
	public void getPolygonBoundary(PgElementSet m_elementSet, PgPolygonSet m_polySet){
		// Collects, as two-point polylines, every edge separating elements of different colour,
		// then joins touching segments into longer polylines.
		int numEl = m_elementSet.getNumElements();
		m_polySet.copy( m_elementSet );
		boolean[] marked = new boolean[numEl];
		for(int i=0;i<numEl;i++){
			PiVector neigh = m_elementSet.getNeighbour( i );
			PiVector elem = m_elementSet.getElement( i );
			int elSize = elem.getSize();
			for(int j=0;j<elSize;j++){
				// neigh >= i takes each shared edge once, from its lower-index side, and boundary
				// entries with a negative neighbour fail the test. Both the RGB values and the
				// colour references must differ for an edge to count.
				if( neigh.m_data[j] >= i
				&& ( m_elementSet.getElementColor( i ).getRGB() != m_elementSet.getElementColor( neigh.m_data[j] ).getRGB() ) 
				&& ( m_elementSet.getElementColor( i ) != m_elementSet.getElementColor( neigh.m_data[j] ) ) ){
					
					marked[i] = true;
					marked[neigh.m_data[j]] = true;
					PiVector poly = new PiVector(2);
					// The edge shared with neighbour j is taken as the one between vertices j+1
					// and j+2 of the element.
					poly.set( elem.m_data[( j + 1 ) % elSize ], elem.m_data[( j + 2 ) % elSize] );
					m_polySet.addPolygon( poly );
				}
			}	
		}
		PwCleanMesh.joinPolygons(m_polySet);
	}
	
	/**
	 * Get 3D tiles.
	 */
	public PgElementSet[] getTri3D(){
		// 3D tiles are rebuilt on every call.
		if (m_targetMap == null){
			make3DTileKnown();
		}else{
			make3DTile();
		}
		return m_tri3DM_S;
	}
	
	/**
	* Non-overlapping lines in 3D.
	*/
	public PgPolygonSet getNOLines3D(){
		// Reads m_tri3DM_S as it stands, so getTri3D must have built the tiles first.
		int numQtube = this.m_tri3DM_S.length;
		PgPolygonSet[] NO = new PgPolygonSet[numQtube];
		for(int i = 0; i < numQtube; i++){
			NO[i] = new PgPolygonSet( 3 );
			NO[i].copy( m_tri3DM_S[i] );
			getPolygonBoundary( m_tri3DM_S[i], NO[i] );
		}
		
		// Counts are taken from the first set; the packing below assumes every tile has the same
		// number of boundary polylines.
		int nop = NO[0].getNumPolygons();
		int n = NO[0].getNumVertices();
		int nov = NO[0].getNumVertices();
		
		m_NOLines3D.copy( NO[0] );
		m_NOLines3D.setNumPolygons( nop * numQtube );
		// Capacity is nop·n·numQtube vertices, where n is the first set's vertex count.
		m_NOLines3D.setNumVertices( nop * n * numQtube );
		
		int indp = 0;
		for(int i=1;i<numQtube;i++){
			for(int j=0;j<nop;j++){
				PiVector pol = (PiVector)NO[i].getPolygon( j ).clone();
				for(int k=0;k<pol.getSize();k++){
					// Vertices of each copied polyline go into fresh slots starting after set 0's
					// vertices, and the polyline's indices are rewritten to point at them.
					m_NOLines3D.setVertex( nov + k, NO[i].getVertex( pol.m_data[k] ) );
					pol.setEntry( k, nov + k );
				}
				m_NOLines3D.setPolygon( nop + indp, pol );
				nov += pol.getSize();
				indp++;
			}	
		}
		m_NOLines3D.setGlobalPolygonSize( 0.5 );
		return m_NOLines3D;
	}

	/**
	   Create the tiling in 3D
	*/
	private void make3DTileKnown(){
		int not = m_symM_S.getNumElements();
		m_tri3DM_S = new PgElementSet[not];
		Color[] color = m_symM_S.getColors();
		
		int g = m_sparam.m_data[0];
		int p = m_sparam.m_data[2];
		int q = m_sparam.m_data[3];

		PdVector M = new PdVector(3);
		PdVector N = new PdVector(3);
		PdVector O = new PdVector(3);
		
		// Sphere case on the unit sphere: O is the y axis pole, and M and N sit at angles
		// acos(cosa) and acos(cosb) from it in the y-z and x-y planes. Example p=q=3: cosa =
		// 0.5/0.866 ≈ 0.577.
		if (g == 0){
			PuIsometry.isSpherical2D(false);
			double cosa = Math.cos( Math.PI/q ) / Math.sin( Math.PI/p );
			double cosb = Math.cos( Math.PI/p ) / Math.sin( Math.PI/q );

			M = new PdVector(0, cosa, Math.sin(Math.acos(cosa)));
			N = new PdVector(Math.sin(Math.acos(cosb)), cosb, 0);
			O = new PdVector(0, 1, 0);
			
		}else if (g == 1){
			O = new PdVector(0.0, 0.0, 1.0  );
			M = new PdVector(0.0, 0.5, 1.0  );
			N = new PdVector(-0.5*Math.tan( Math.PI/p ), 0.0, 1.0 );
		}
		
		PdVector[] bTriangle = {N, O, M}; // Order is important.
	
		PdMatrix[] isom = PuIsometry.getIsometries(p, q, bTriangle, g);

		for(int i = 0; i < not; i++){
			m_tri3DM_S[i] = new PgElementSet(3);
			m_tri3DM_S[i].setNumElements(1);
			m_tri3DM_S[i].setNumVertices(3);
			m_tri3DM_S[i].setVertices(bTriangle);
			m_tri3DM_S[i].setElement(0, 0, 1, 2);
		}

		// Breadth-first over the group from element 0 with the empty word. processed starts
		// zeroed, so slots not yet filled repeat tile 0, which checked then skips.
		int[] processed = new int[not];
		boolean[] checked = new boolean[not];
		String[] crep = new String[not];
		crep[0]="";
		processed[0] = 0;
		
		String[] nb = {"t", "St", "rt"};
		int next = 1;	
		for(int i = 0; i < not; i++){
			for(int j = 0; j < 3; j++){
				
				String rep = crep[processed[i]] + nb[j];
				int index = PuSubgroup.getIndexOfEltInG(rep,
				m_symM_S.getPermutation(),
				"rst",
				true);
				if(!checked[index]){
					PdMatrix trans = PuIsometry.getTrans(rep, isom, "rst");
					PdVector[] transVertex = m_tri3DM_S[index].getVertices();
					for(int k = 0; k < 3; k++){
						trans.leftMultMatrix(transVertex[k], bTriangle[k]);
					}
					for(int k = 0; k < 3; k++){
						m_tri3DM_S[index].setVertex( k, transVertex[k]);
					}
					int indColor = PuSubgroup.getIndexOfEltInG(rep,
					m_symM_S.getCosetPermutation(),
					"rst",
					false);
					m_tri3DM_S[index].setElementColor( 0, color[indColor] );

					// label resolves the same word with the last flag false, while index uses
					// true; label is what the element name carries.
					int label = PuSubgroup.getIndexOfEltInG(rep,
										m_symM_S.getPermutation(),
										"rst",
										false);
						
					m_tri3DM_S[index].getElement(0).setName(label + ",");
					// Refines the placed triangle into the n-sample mesh before any torus mapping,
					// so every grid point gets mapped.
					refineTriangle(m_tri3DM_S[index], g);

					// Torus embedding: flatten, map the plane by the parallelogram transform into
					// angles (t, s), then place on a torus with tube radius 1 around a circle of
					// radius 2. Example t=0, s=0 gives (3, 0, 0).
					if(g==1){
						PdVector[] vGrid = m_tri3DM_S[index].getVertices();
						PdMatrix SR = getParallelogram();

						for(int k = 0; k < vGrid.length;k++){
							vGrid[k].m_data[2] = 0;
							vGrid[k].leftMultMatrix(SR);
										
							double t = vGrid[k].m_data[0];
							double s = vGrid[k].m_data[1];
							vGrid[k].m_data[0] = (2.0 + Math.cos(t)) * Math.cos(s);
							vGrid[k].m_data[1] = (2.0 + Math.cos(t)) * Math.sin(s);
							vGrid[k].m_data[2] = Math.sin(t);
								
						}
					}

					// Tiles of reversed orientation get every element inverted so face normals
					// stay on one side of the surface.
					if( !m_symM_S.getElementOrientation()[index] )
						for(int k = 0; k < m_tri3DM_S[index].getNumElements(); k++)
							m_tri3DM_S[index].getElement(k).invert();
						
					crep[index] = rep;
					checked[index] = true;
					processed[next] = index;
					// Keeps next inside the array once the queue reaches its last slot.
					if(next < processed.length - 1){
						next++;
					}
				}
			}		
		}		
	}
	
	/**
	  This function refines the tiling.
	*/
	private void refineTriangle(PgElementSet geom, int g){
	
		// Replaces the single triangle with a triangular grid of rows holding n, n-1, …, 1 points.
		// Its elements are n-1 triangles along one side and quads elsewhere, all carrying the
		// tile's colour and name.
		int n = m_discr;
		int nov = geom.getNumVertices();
		PdVector[] vertex = geom.getVertices();
		Color[] ecolor = geom.getElementColors();
		String label = geom.getElement(0).getName();

		// For geometry
		int newnoe = n-1;
		// newnoe = (n-1) + (n-2)(n-1)/2; e.g. n=4 gives 3 triangles plus 3 quads = 6.
		for(int k = 0; k < n-2; k++){
			for(int l = 0; l < n-2-k; l++){
				newnoe++;
			}
		}
		// (n+0.5)n - 0.5n² simplifies to n(n+1)/2, the triangular number; n=4 gives 10 vertices.
		int newnov = (int)((n + 0.5) * n - 0.5 * (n*n));
		geom.setNumVertices(newnov);
		geom.setNumElements(newnoe);
		
		// firstSide runs from corner 1 to corner 2, and secondSide from corner 2 to corner 0.
		PdVector[] firstSide = makeEdge(vertex[1], vertex[2], n, g);
		PdVector[] secondSide = makeEdge(vertex[2], vertex[0], n, g);
		
		int ind = 0;
		int prevnov = nov + ind;
		// Row i joins secondSide[n-1-i] to firstSide[i] with n-i points. Row 0 spans corner 0 to
		// corner 1, so its endpoints are skipped; the row holding only corner 2 is not generated,
		// since that corner already exists.
		for(int i = 0; i < n-1; i++){
			PdVector[] v = makeEdge(secondSide[n-1-i], firstSide[i], n-i, g);
			if(i != 0){
				for(int j = 0; j < n-i; j++){
					geom.setVertex(nov+ind, v[j]);
					ind++;
				}
			}
			else{
				for(int j = 1; j < n-1; j++){
					geom.setVertex(nov+ind, v[j]);
					ind++;
				}
			}
		}
		
		// Maps each row-major grid position to a vertex id. Rows start at k·n - k(k-1)/2, i.e. 0,
		// 4, 7, 9 for n=4; positions 0, n-1 and the last are the three corners.
		PiVector index = new PiVector(newnov);
		index.setEntry(0,0);
		index.setEntry(n-1, 1);
		index.setEntry(newnov-1, 2);
		int s = 0;
		for(int i = 1; i < newnov-1; i++){
			if(i != n-1){
				index.setEntry(i, prevnov+s);
				s++;
			}
		}
		
		int indOfe = 0;
		// One triangle per row, formed by the row's first two points and the next row's first
		// point; for n=4 these are positions (0,1,4), (4,5,7) and (7,8,9).
		for( int k = 0; k < n-1; k++ ){
			int a = (int)((n + 0.5) * k - 0.5 * k * k);
			int b = (int)((n + 0.5) * k - 0.5 * k * k + 1.0);
			int c = (int)((n + 0.5) * (k + 1) - 0.5 * (k+1) * (k+1));
			geom.setElement(indOfe, index.m_data[a], index.m_data[b], index.m_data[c]);
			geom.setElementColor( indOfe, ecolor[0] );
			geom.getElement(indOfe).setName(label);
			indOfe++;
		}
		for( int k = 0; k < n-2; k++ ){
			for( int l = 0; l < (n - 2) - k; l++ ){
				// Quad k, l joins row l at columns k+1 and k+2 to row l+1 at columns k+1 and k.
				// For n=4, k=0 and l=0 give positions (1,2,5,4).
				int a = (int)((n + 0.5) * l - 0.5 * l * l + 1 + k);
				int b = (int)((n + 0.5) * l - 0.5 * l * l + 2 + k);
				int c = (int)((n + 0.5) * (l + 1) - 0.5 * (l + 1) * (l + 1) + 1 + k);
				int d = (int)((n + 0.5) * (l + 1) - 0.5 * (l + 1) * (l + 1) + k);
				geom.setElement( indOfe, index.m_data[a], index.m_data[b], index.m_data[c], index.m_data[d] );
				geom.setElementColor( indOfe, ecolor[0] );
				geom.getElement(indOfe).setName(label);
				indOfe++;
			}
		}
		// Neighbours are rebuilt because element count and connectivity changed.
		geom.makeNeighbour();
	}
	
	/**
	 * g == 0 samples the great-circle arc through PuSpherical; g == 1 samples the straight
	 * segment. Endpoints are included in both.
	 */
	private PdVector[] makeEdge(PdVector p1, PdVector p2, int n, int g){
		PdVector[] edge = new PdVector[n];
		if (g == 0){
			edge = PuSpherical.makeEdge(p1, p2, n);
		}else if(g == 1){
			PdVector dir = PdVector.subNew(p2, p1);
			double l = dir.length();
			dir.normalize();
			for(int i = 0; i < n; i++){
				edge[i] = new PdVector(3);
				// Evenly spaced: sample i lies at distance i·l/(n-1) from p1, so sample n-1 lands
				// on p2.
				double t = i * l/(n-1);
				edge[i].multScalar(dir, t);
				edge[i].add(p1);
			}
			return edge;
		}
		return edge;
	}

	/**
	   This transformation tiles the parallelogram.
	*/
	private PdMatrix getParallelogram(){
		// Lattice offsets come from parameter slots 4 and 5. The result maps the flat torus tile
		// into torus angles.
		double a = m_sparam.m_data[4];
		double b = m_sparam.m_data[5];
		int p = m_sparam.m_data[2];
		int q = m_sparam.m_data[3];
		double scale = Math.tan(Math.PI/p);
		// The rotation step is 2π/q, halved when p == 6.
		double theta = 2.0*Math.PI/q;

		if(p==6)
			theta /= 2.;
		PdMatrix R = new PdMatrix(3);
		
		R.set(new double[][] { {Math.cos(theta), -Math.sin(theta), 0.},
							  {Math.sin(theta), Math.cos(theta), 0},
							  {0., 0., 1.}});
		a *= scale;
		
		// With p == 6 and a zero second offset, the offset becomes dir plus its rotation.
		if(Math.abs(b) < 1.E-10 && p == 6){
			PdVector dir = new PdVector(a, 0., 0.);
			PdVector Rdir = new PdVector(3);
			Rdir.leftMultMatrix(R, dir);
			PdVector sum = PdVector.addNew(dir, Rdir);
			a=sum.m_data[0];
			b=sum.m_data[1];
		}

		// Compares the raw integer parameters, because a has already been scaled. Example p=4,
		// q=4, a=b=1: scale 1, θ=π/2, dir=(1,0), Rdir=(0,1), so (a,b) becomes (1,1).
		if(m_sparam.m_data[4] == m_sparam.m_data[5]){
			if(p != 6){
				PdVector dir = new PdVector(a, 0., 0.);
				PdVector Rdir = new PdVector(3);
				Rdir.leftMultMatrix(R, dir);
				PdVector sum = PdVector.addNew(dir, Rdir);
				a=sum.m_data[0];
				b=sum.m_data[1];
			}else{
				PdVector dir = new PdVector(a, 0., 0.);
				PdVector Rdir = new PdVector(3);
				Rdir.leftMultMatrix(R, dir);
				PdVector dir1 = PdVector.addNew(dir, Rdir);
				
				PdVector dir2 = new PdVector(3);
				dir2.leftMultMatrix(R, dir1);
				PdVector sum = PdVector.addNew(dir1, dir2);
				
				a=sum.m_data[0];
				b=sum.m_data[1];
			}
		}

		PdVector v = new PdVector(3);
		R.set(new double[][] { {Math.cos(theta), -Math.sin(theta), 0.},
							  {Math.sin(theta), Math.cos(theta), 0.},
							  {0., 0., 1.}});
		// v is u rotated by θ; u and v span the lattice cell.
		R.leftMultMatrix(v, new PdVector(a, b, 0.));
		
		PdVector u = new PdVector( a, b, 0. );

		PdVector w = new PdVector(1., 0., 0.);
		PdVector z = new PdVector(0., 1., 0.);
		// mapXtoY is given u, v and the unit axes w, z. Scaling by 2π matches the period of the
		// cos/sin torus formula in make3DTileKnown.
		PdMatrix SR = PuIsometry.mapXtoY(u,v,w,z);
		SR.multScalar(2*Math.PI);
		return SR;
	}

	/**
	   Maps the fundamental patch onto the target tube in 3D.
	*/
	private void make3DTile(){
		// The fundamental patch is built once and then cached via m_hasFundQtube;
		// hasFundQtube(false) forces a rebuild.
		if(!m_hasFundQtube){
			makeFundQtube();
			m_hasFundQtube = true;
		}
		if(m_target2Dtube[0] == null){
			make2Dqtube();
		}
		PgElementSet twoDFundPatch = m_fundPatch;
		// The target tube is copied into m_target3DQtube, whose element normals and vertices the
		// mappings below read by block offset.
		m_target3DQtube.copy( getTargetTube() );
		PgElementSet twoDGridPatch = getFundGridPatch();
		PiVector[] neighbor = m_symS_g.getNeighbor();

		if(this.m_ftype.equals(TYPE_121)){
			makeHalfTube3DMapping(neighbor, twoDFundPatch, twoDGridPatch, m_target3DQtube);
		}else if(this.m_ftype.equals(TYPE_111)){
			makeQuarterTube3DMapping(neighbor, twoDFundPatch, twoDGridPatch, m_target3DQtube);
		}
	}

	/**
	 * Copies the fundamental patch once per quarter-tube and maps every vertex onto that tube's
	 * block of the target mesh, renaming and recolouring elements by the composed group word.
	 */
	private void makeQuarterTube3DMapping( PiVector[] neighbor, PgElementSet twoDFundPatch, PgElementSet twoDGridPatch, PgElementSet threeDTube ){
		int nov = twoDFundPatch.getNumVertices();
		int noe = twoDFundPatch.getNumElements();
		
		// Each quarter-tube owns (n-1)² consecutive elements of the target mesh, so tube i starts
		// at element i·locnoe.
		int locnoe = (m_discr-1)*(m_discr-1);
		int noqt = neighbor.length;
		boolean[] checked = new boolean[noqt];
		PiVector[] elt = twoDFundPatch.getElements();
		PdVector[] vertex = twoDFundPatch.getVertices();
		
		String[] eltS_g = this.m_symS_g.getElements();
		String[] eltM_S = this.m_symM_S.getElements();
		Color[] color = this.m_symM_S.getColors();
		
		for(int m = 0; m < noqt; m++){
			PiVector nb = neighbor[m];
			for(int j = 0; j < 3; j++){
				int i = nb.m_data[j];
					if(!checked[i]){
					m_tri3DM_S[i] = new PgElementSet(3);
					m_tri3DM_S[i].copy( twoDFundPatch );
					PdVector[] newPos = new PdVector[nov];
					PdVector[] normal = new PdVector[nov];
						
					String repQtube = convertToRST(eltS_g[i]);

					for(int k = 0; k < noe; k++){
						PiVector f = elt[k];
						// Names are "tile,cell": the tile index from clip and the grid cell j the
						// piece was cut from.
						String[] label = f.getName().split( "," );
						int c = Integer.parseInt( label[0] );
						String repTri = eltM_S[c];
						// The tube's word followed by the tile's word gives the tile's index in
						// the whole map; the name is rewritten with it.
						int index = PuSubgroup.getIndexOfEltInG(repQtube + repTri,
											m_symM_S.getPermutation(),
											"rst",
											false);

						int b = Integer.parseInt(label[1]);
						m_tri3DM_S[i].getElement(k).setName(index + "," + b);

						index = PuSubgroup.getIndexOfEltInG(eltM_S[index],
							this.m_symM_S.getCosetPermutation(),
							"rst",
							true );
						
						m_tri3DM_S[i].setElementColor( k, color[index] );
						m_tri3DM_S[i].setElementNormal( k, m_target3DQtube.getElementNormal( i * locnoe + k ) );
						for( int s = 0; s < f.getSize(); s++ ){
							PdVector tp = vertex[elt[k].m_data[s]];
							normal[f.m_data[s]] = new PdVector( 3 );
							// Every corner is mapped through its element's grid cell b; a vertex
							// shared by several elements is recomputed each time, and the last
							// result is kept.
							newPos[f.m_data[s]] = mapTo3D(normal[f.m_data[s]], b, tp, twoDGridPatch, threeDTube, i * locnoe);
						}
					}
					for(int k = 0; k < nov; k++){
						m_tri3DM_S[i].setVertex( k, newPos[k] );
						m_tri3DM_S[i].setVertexNormal( k, normal[k] );
					}
				checked[i] = true;
				}
			}
		}
		
	}

	/*
	Maps the fundamental patch onto each half-tube, one half-tube being a pair of adjacent quad-tubes.
	*/
	private void makeHalfTube3DMapping( PiVector[] neighbor, PgElementSet twoDFundPatch, PgElementSet twoDGridPatch, PgElementSet threeDTube){
		// Pairs each oriented quarter-tube with its third neighbour, so each half-tube covers two
		// quarter-tube blocks of the target mesh.
		PiVector[] halftube = makeHalftubeFromQuarterTube(neighbor);

		int nov = twoDFundPatch.getNumVertices();
		int noe = twoDFundPatch.getNumElements();
		int noehalftube = halftube.length;
		
		int locnoe = (m_discr-1)*(m_discr-1);
		PiVector[] elt = twoDFundPatch.getElements();
		PdVector[] vertex = twoDFundPatch.getVertices();
		
		String[] eltS_g = this.m_symS_g.getElements();
		String[] eltM_S = this.m_symM_S.getElements();
		Color[] color = this.m_symM_S.getColors();

		PdVector[] newPos;
		PdVector[] normal;
		

		for(int i=0;i<noehalftube;i++){
					m_tri3DM_S[i] = new PgElementSet(3);
					m_tri3DM_S[i].copy( twoDFundPatch );
						newPos = new PdVector[nov];
						normal = new PdVector[nov];
					
					for(int k = 0; k < noe; k++){
						PiVector f = elt[k];
						String[] label = f.getName().split( "," );
						int c = Integer.parseInt( label[0] );
						int b = Integer.parseInt(label[1]);
						int shift=-1;											
						String repQtube = convertToRST(eltS_g[halftube[i].m_data[0]]);
						String repTri = eltM_S[c];
					
						int index = PuSubgroup.getIndexOfEltInG(repQtube + repTri,
													m_symM_S.getPermutation(),
												"rst",
												false);

						m_tri3DM_S[i].getElement(k).setName(index + "," + b);

						index = PuSubgroup.getIndexOfEltInG(eltM_S[index],
													this.m_symM_S.getCosetPermutation(),
															"rst",
															true );
						
						m_tri3DM_S[i].setElementColor( k, color[index] );

						//let's do the element normal
						if(b < locnoe){
							shift = halftube[i].m_data[0] * locnoe;
						}
						else{
							shift = halftube[i].m_data[1] * locnoe;
						}
						
						m_tri3DM_S[i].setElementNormal(k, m_target3DQtube.getElementNormal( shift + k ) );

						for( int s = 0; s < f.getSize(); s++ ){
							PdVector tp = vertex[elt[k].m_data[s]];
							normal[f.m_data[s]] = new PdVector( 3 );
							newPos[f.m_data[s]] = mapTo3D(normal[f.m_data[s]], b, tp, twoDGridPatch, threeDTube, shift );
						}
					}
			for(int k=0;k<nov;k++){
				m_tri3DM_S[i].setVertex(k, newPos[k]);
				m_tri3DM_S[i].setVertexNormal(k, normal[k]);
			}

		}
	}

	private PiVector[] makeHalftubeFromQuarterTube( PiVector[] neighbor ){
		// Sized as half the tube count; this matches the number of oriented tubes only when
		// exactly half are oriented.
		int noe = neighbor.length/2;
		PiVector[] halftube = new PiVector[noe];
		boolean[] oriented = m_symS_g.getElementOrientation();
		int ind = 0;
		for(int i=0;i<neighbor.length;i++){
			if( oriented[i] ){
				halftube[ind] = new PiVector(2);
				halftube[ind].m_data[0] = i;
				halftube[ind].m_data[1] = neighbor[i].m_data[2];
				ind++;
			}	
		}
		return halftube;
	}

	/**
	   This function clips out the right part of the quad-tube
	*/
	private void clip(PgElementSet geom, PdVector[] ct, int indTri, int numElt, Color col){
		PdVector[] quadvertex = geom.getVertices();
		PiVector count = new PiVector(1);
		count.setEntry(0, 0);
		// Reversed tiles get corners 1 and 2 swapped so the triangle turns counter-clockwise. copy
		// writes into the vectors themselves, so the swap is visible to whoever owns them.
		if( !m_symM_S.getElementOrientation()[indTri] ){
			PdVector tmp = (PdVector)ct[1].clone();
			ct[1].copy(ct[2]);
			ct[2].copy(tmp);
		}

		// Only a diagnostic print; execution continues either way.
		if( !PuCompGeometry.ccw( ct ) ){
			System.out.println("not ccw");
		}

		for(int j = 0; j < numElt; j++){
			PiVector cquad = geom.getElement(j);
			PdVector[] cqpos = { quadvertex[cquad.getEntry(0)],
									quadvertex[cquad.getEntry(1)],
									quadvertex[cquad.getEntry(2)],
									quadvertex[cquad.getEntry(3)]
			};
			
			// Quads wholly inside the triangle keep their shape. They take the tile's colour and
			// the name "tile,cell", and tag 0 lets them survive the pruning in makeFundQtube.
			if(PuCompGeometry.quadInsideTriangle( cqpos, ct )){
				geom.setElementColor( j, col );
				cquad.setName(indTri + "," + j );
				cquad.setTag( 0 );
			}
			else if(PuCompGeometry.isPolygonIntersectPolygon(cqpos, ct)){
				int currentnoe = geom.getNumElements();				
				if( !PuCompGeometry.ccw( ct ) )
					System.out.print( "not counterclockwise" );

				PiVector cutQuad = new PiVector( 1 );
				// The intersection polygon's vertex indices go into cutQuad; a -1 entry marks a
				// failed intersection, and the test below skips such results.
				PuCompGeometry.computeInterQuadTriangleNew(cutQuad, cqpos, ct, cquad, geom);
				PdVector tpoint = new PdVector(3);
				PiVector i_point = new PiVector();
				
				if((cutQuad.getSize() >= 2) && (cutQuad.getIndexOf(-1) == -1)){
					// When a triangle corner lies inside the quad, it is added as a new vertex and
					// inserted after the first cut vertex on the edge ending at that corner. For
					// i_point 0 that edge runs from ct[2] to ct[0].
					if(PuCompGeometry.isPointInsideQuad(ct, cqpos, tpoint, i_point )){
						// This test corresponds to when the point is really added to the list!!!!
						int currentnov = geom.getNumVertices();
						int n = cutQuad.getSize();
						geom.setNumVertices(currentnov + 1);
						geom.setVertex(currentnov, tpoint );
						PdVector p1 = ct[ (i_point.m_data[0]+2)%3 ];
						PdVector p2 = ct[i_point.m_data[0]];
						for(int k=0;k<n;k++){
							if(PuCompGeometry.liesOnSegment(geom.getVertex(cutQuad.m_data[k]), p1, p2)){
								PiVector c_tmp = (PiVector)cutQuad.clone();
								cutQuad.setSize( n+1 );
								cutQuad.setEntry( k + 1, currentnov );
								for(int l1 = k + 2; l1 < n+1; l1++)
									cutQuad.setEntry( l1, c_tmp.m_data[l1-1] );
								break;
							}
						}
					}

					if(cutQuad.getSize() > 2 ){
						currentnoe = geom.getNumElements();
						// Dimension -1 allows elements of mixed size, needed because cut pieces
						// can have 3 to 7 vertices.
						geom.setDimOfElements( -1 );
						geom.setNumElements(currentnoe+1);
						geom.setElement(currentnoe, cutQuad );
						// The piece keeps the original quad index j as its cell number, so mapTo3D
						// later interpolates within that same grid cell.
						geom.getElement(currentnoe).setName(indTri + "," + j);
						geom.setElementColor(currentnoe, col);
					}
				}
				
			}	
		}
	}

	public void setNO(PgPolygonSet[] NO) {
		m_NO = NO;
	}

	/**
	 * Writes the skeleton polylines into the target map's m_NO. Each oriented element receives one
	 * polyline, and the copy also goes to that element's second neighbour.
	 */
	public void setSkeleton(PgPolygonSet skeleton) {
		m_skeleton = skeleton;
		m_targetMap.isShowingSkeleton(true);
		boolean[] oriented = m_symM_T.getElementOrientation();
		PiVector[] neighbor = m_symM_T.getNeighbor();
		
		PdVector[] skVert = skeleton.getVertices();
		int noe = m_symM_T.getNumElements();

		int lenPol = skeleton.getPolygon(0).getSize();
		int locnov = lenPol;

		PiVector rindex;
		int index=0;
		int a;
		int nop = skeleton.getNumPolygons();

		PgPolygonSet[] NO = m_targetMap.m_NO;

		// rindex lists oriented elements in order; it is sized by the polygon count, which must
		// equal the number of oriented elements.
		rindex = new PiVector(nop);
		for(int i=0;i<noe;i++){
			if(oriented[i]){
				rindex.m_data[index] = i;
				index++;
			}
		}

		// Slots 0 and 1 hold the polyline's endpoints and interior points start at slot 2; f
		// restores walking order, e.g. lenPol=4 gives 0,2,3,1.
		PiVector f = new PiVector( lenPol );
		f.m_data[0] = 0;
		f.m_data[lenPol-1] = 1;
		for(int j=1;j<lenPol-1;j++){
			f.setEntry(j,j+1);
		}

		int nb;
		for(int i=0;i<nop;i++){
			a = rindex.m_data[i];
			PiVector pol = skeleton.getPolygon(i);

			NO[a].setNumVertices(locnov);
			NO[a].setNumPolygons(1);
			
			NO[a].setVertex(0, skVert[pol.m_data[0]]);
			NO[a].setVertex(1, skVert[pol.m_data[locnov-1]]);
			NO[a].setVertexNormal(0, skeleton.getVertexNormal(pol.m_data[0]));
			NO[a].setVertexNormal(1, skeleton.getVertexNormal(pol.m_data[locnov-1]));

			for(int j=1;j<locnov-1;j++){
				NO[a].setVertex((j+1), skVert[pol.m_data[j]]);
				NO[a].setVertexNormal((j+1), skeleton.getVertexNormal(pol.m_data[j]));
			}
			NO[a].setPolygon(0, f);

			// Translate to the adjacent tube
			nb = neighbor[a].m_data[1];
			NO[nb].setNumVertices(locnov);
			NO[nb].setNumPolygons(1);
			
			NO[nb].setVertex(0, skVert[pol.m_data[0]]);
			NO[nb].setVertex(1, skVert[pol.m_data[locnov-1]]);
			NO[nb].setVertexNormal(0, skeleton.getVertexNormal(pol.m_data[0]));
			NO[nb].setVertexNormal(1, skeleton.getVertexNormal(pol.m_data[locnov-1]));

			for(int j=1;j<locnov-1;j++){
				NO[nb].setVertex((j+1), skVert[pol.m_data[j]]);
				NO[nb].setVertexNormal((j+1), skeleton.getVertexNormal(pol.m_data[j]));
			}
			NO[nb].setPolygon(0, f);
		}
	}

	/**
	 * Returns stored polylines while a skeleton is shown; otherwise it rebuilds them every call,
	 * directly for spherical or toroidal maps and by parametrization for target maps.
	 */
	public PgPolygonSet[] getNO(){
		if(m_hasSkeleton)
			return m_NO;
		else{
			if ( m_targetMap == null){
				makeNOLinesKnown();
			}
			else {
				makeNOLines();
			}
			return m_NO;
		}
		
	}

	public void isShowingSkeleton(boolean flag){
		m_hasSkeleton = flag;
	}

	/**
	 * Gathers the target map's polylines of oriented elements into one polygon set and records for
	 * each polyline the two polylines it meets. It then merges coincident endpoints and smooths
	 * normals along the joins.
	 */
	private void computeControlSkeleton(PgPolygonSet skeleton){
		PgPolygonSet[] NO = m_targetMap.getNO();
		String[] elt = m_symM_T.getElements();
		int noe = elt.length;
		int nop = elt.length/2;
		skeleton.setNumVertices(NO[0].getNumVertices() * nop);
		skeleton.setNumPolygons(nop);

		PiVector index = new PiVector(nop);
		boolean[] oriented = m_symM_T.getElementOrientation();

		int inde=0;
		for(int i=0;i<noe;i++){
			if(oriented[i]){
				index.m_data[inde]= i;
				inde++;
			}
		}

		// We get the adjacency relationship for the rs polygons.
		PiVector[] neighborM_T = m_symM_T.getNeighbor();

		inde = 0;
		for(int i = 0; i < noe; i++){
			if(oriented[i]){
				m_skNeighbor[inde] = new PiVector(2);
				// The neighbour of a neighbour's second neighbour is another oriented element;
				// getIndexOf turns its element index into a polyline position in index.
				m_skNeighbor[inde].m_data[0] = index.getIndexOf(neighborM_T[neighborM_T[i].m_data[0]].m_data[1]);
				m_skNeighbor[inde].m_data[1] = index.getIndexOf(neighborM_T[neighborM_T[i].m_data[2]].m_data[1]);
				inde++;
			}
		}
		
		int a;
		int k;
		int locnov = NO[0].getNumVertices();
		boolean[] checked = new boolean[nop];
		
		for(int i=0;i<nop;i++){
			PiVector nb = m_skNeighbor[i];
			for(int j=0;j<2;j++){
				a = nb.m_data[j];
				if(!checked[a]){
					for(k = 0; k < locnov; k++){
						// Polyline a occupies vertex block a·locnov, so polylines never overwrite
						// each other before identifyVertices merges shared endpoints.
						skeleton.setVertex( a*locnov + k, NO[index.m_data[a]].getVertex( k ) );
						skeleton.setVertexNormal( a * locnov + k, NO[index.m_data[a]].getVertexNormal( k ) );
					}
					
					PiVector tmp = new PiVector(locnov);
					tmp.copy( NO[index.m_data[a]].getPolygon( 0 ) );
					tmp.add( a * locnov ); // Shift to this polygon's vertex block before setting.
					skeleton.setPolygon(a,tmp);
					checked[a] = true;
				}
			}
		}
		// Endpoints closer than 0.01 are merged so adjacent polylines share vertices; the
		// following normal smoothing then follows m_skNeighbor across those joints.
		PuCleanMesh.identifyVertices(skeleton, 0.01);
		skeleton.removeUnusedVertices();
		PuPolygonSmoothing.makeNormals(skeleton, m_skNeighbor, false);
	}

	public void getSkeleton( PgPolygonSet skeleton ){
		// Skips the work when a skeleton is already being shown, or when there is no target map to
		// take polylines from.
		if( !m_hasSkeleton && (m_targetMap) != null ){
			computeControlSkeleton( skeleton );
		}
	}

	public PiVector[] getSkeletonNeighbor(){
		return m_skNeighbor;
	}

	/**
	 * Builds 3D tiles, fixes normals along their first edge, and takes that edge of each tile as
	 * its polyline.
	 */
	private void makeNOLinesKnown(){
		int nop = m_symM_S.getNumElements();
		m_tri3DM_S = getTri3D();
		makeVertexNormalsKnown(m_tri3DM_S);
		m_NO = new PgPolygonSet[nop];
		
		for(int i=0;i<nop;i++)
			m_NO[i] = getNOKnown(m_tri3DM_S[i]);
	}


	/**
	 * Polyline along the tile edge from corner 0 to corner 1. refineTriangle stores that edge's
	 * interior samples at vertices 3 to n, so n=4 gives corner 0, vertex 3, vertex 4, corner 1.
	 */
	private PgPolygonSet getNOKnown(PgElementSet tile ){
		PgPolygonSet pol = new PgPolygonSet(3);
		int n = m_discr;
		pol.setNumVertices(n);
		pol.setNumPolygons(1);
		PdVector[] vertex = tile.getVertices();

		pol.setVertex(0, vertex[0]);
		pol.setVertex(1, vertex[1]);
		pol.setVertexNormal(0, tile.getVertexNormal(0));
		pol.setVertexNormal(1, tile.getVertexNormal(1));

		PiVector f = new PiVector(n);
		f.m_data[0] = 0;
		f.m_data[n-1] = 1;

		for(int i=1;i<n-1;i++){
			pol.setVertex(i+1, vertex[i+2]);
			pol.setVertexNormal(i+1, tile.getVertexNormal(i+2)); // It should be the edge's normal.
		}
			
		for(int i=1;i<n-1;i++){
			f.m_data[i] = i+1;
		}
		
		pol.setPolygon(0, f);
		
		return pol;			
	}
	
	/**
	 * Replaces the vertex normals on each tile's first edge with the normalized sum of face
	 * normals from every element around the vertex, including elements of neighbouring tiles. The
	 * vertices written (0, 1 and 3 to n) are exactly those getNOKnown reads.
	 */
	private boolean makeVertexNormalsKnown(PgElementSet tile[]){
		int not = tile.length;
		int n = m_discr;
		for(int i=0;i<not;i++)
			tile[i].makeVertexNormals();	

		PdVector edgeB = new PdVector(3);
		PdVector edgeC = new PdVector(3);

		int q = m_sparam.m_data[3];
		String[] eltM_S = m_symM_S.getElements();
		
		for(int i=0;i<not;i++){
			PdVector[][] vpos = new PdVector[2*q][3];
			PiVector[] vind = new PiVector[2*q];
			String rep = eltM_S[i];
			PiVector nb = new PiVector( 2 * q );
			int index;
			int ind=-1;
			
			for(int m = 0; m < n; m++){
				if(m == 0){
					// Corner 0 is shared by 2q tiles: q words rep·s^j·t and q words rep·s^(j+1).
					// Element 0 of each contains the corner and is collected.
					for(int j=0;j<q;j++){
						index = PuSubgroup.getIndexOfEltInG(rep + "t",
											m_symM_S.getPermutation(),
											"rst",
											true);
						nb.m_data[j] = index;
						vind[j] = tile[index].getElement(0);
						for(int k=0;k<3;k++)
							vpos[j][k] = tile[index].getVertex(vind[j].m_data[k]);
						rep += "s";
					}
					rep = eltM_S[i];
				
					for(int j=0;j<q;j++){
						index = PuSubgroup.getIndexOfEltInG(rep + "s",
											m_symM_S.getPermutation(),
											"rst",
											true);
						vind[j+q] = tile[index].getElement(0);
						nb.m_data[j+q] = index;
						for(int k=0;k<3;k++)
							vpos[j+q][k] = tile[index].getVertex(vind[j+q].m_data[k]);
						rep += "s";
					}
					ind = 0;
				}
				else if(m > 0 && m < n - 1){
					vpos = new PdVector[4][4];
					vind = new PiVector[4];
					nb = new PiVector(1);
					
					index = PuSubgroup.getIndexOfEltInG(rep + "St",
							m_symM_S.getPermutation(),
							"rst",
							true);

					// Interior vertex m+2 lies in element a of this row and element b of the
					// previous row. For n=4, m=1 this gives a=3 (quad at positions 1,2,5,4) and
					// b=0 (triangle 0,1,4), both containing position 1. The same elements are
					// taken from the tile across the edge.
					int a = (int)(m * n - m * (1 + m) / 2);
					int b = (int)((m - 1) * n - (m - 1) * m / 2);
					vind[0] = tile[i].getElement(a);
					for(int k=0;k<vind[0].getSize();k++)
						vpos[0][k] = tile[i].getVertex(vind[0].m_data[k]);
					vind[1] = tile[i].getElement(b);
					for(int k=0;k<vind[1].getSize();k++)
						vpos[1][k] = tile[i].getVertex(vind[1].m_data[k]);
					vind[2] = tile[index].getElement(a);
					for(int k=0;k<vind[2].getSize();k++)
						vpos[2][k] = tile[index].getVertex(vind[2].m_data[k]);
					vind[3] = tile[index].getElement(b);
					for(int k=0;k<vind[3].getSize();k++)
						vpos[3][k] = tile[index].getVertex(vind[3].m_data[k]);						
					ind = m + 2;
				}else if(m == n-1){
					vpos = new PdVector[4][4];
					vind = new PiVector[4];
					nb = new PiVector(3);

					int index2;
					int index3; // Three directions.
							
					index = PuSubgroup.getIndexOfEltInG(rep + "St",
					m_symM_S.getPermutation(),
					"rst",
					true);

					index2 = PuSubgroup.getIndexOfEltInG(rep + "rt",
					m_symM_S.getPermutation(),
					"rst",
					true);
					
					index3 = PuSubgroup.getIndexOfEltInG(rep + "rs",
					m_symM_S.getPermutation(),
					"rst",
					true);
					
					// Corner 1 sits in element n(n-1)/2 - 1 of four tiles: this one and the tiles
					// reached by "St", "rt" and "rs". For n=4 that is element 5, the quad at
					// positions 2,3,6,5.
					int a = (int)(m * n - m * (1 + m) / 2 - 1);

					vind[0] = tile[i].getElement(a);
					for(int k=0;k<vind[0].getSize();k++)
						vpos[0][k] = tile[i].getVertex(vind[0].m_data[k]);
							
					vind[1] = tile[index].getElement(a);
					for(int k=0;k<vind[1].getSize();k++)
						vpos[1][k] = tile[index].getVertex(vind[1].m_data[k]);
						
					vind[2] = tile[index2].getElement(a);
					for(int k=0;k<vind[2].getSize();k++)
						vpos[2][k] = tile[index2].getVertex(vind[2].m_data[k]);
				
					vind[3] = tile[index3].getElement(a);
					for(int k=0;k<vind[3].getSize();k++)
						vpos[3][k] = tile[index3].getVertex(vind[3].m_data[k]);
						
					ind = 1;
				}

				PdVector normal = new PdVector(3);
				normal.setConstant(0);
				int numAdj=vind.length;

				// For each collected element the edges from the vertex to its next and previous
				// element corners are crossed and added. Neighbouring tiles share local numbering,
				// so the vertex id ind is found in each.
				for(int j=0;j<numAdj;j++){
					int l = vind[j].getIndexOf(ind);
					int noE = vind[j].getSize();
							
					PdVector vertexO = vpos[j][l];
					PdVector vertexB = vpos[j][(l + 1)%(noE)];
					PdVector vertexC = vpos[j][(l + noE - 1)%(noE)];
					
					edgeB.sub( vertexB, vertexO );
					edgeC.sub( vertexC, vertexO );
					
					normal.add( PdVector.crossNew( edgeB, edgeC ) );
				}
				normal.normalize();
				tile[i].setVertexNormal(ind, normal);
			}
		}
		return true;	
	}
	
	private void makeNOLines(){
		if(this.m_ftype.equals(TYPE_111))
			makeNOLinesForQuartertube();
		if(this.m_ftype.equals(TYPE_121))
			makeNOLinesForHalftube();
	}

	/**
	  This implementation relies on the fact that the halftube can be subdived into two subgrids.
	*/
	private void makeNOLinesForHalftube(){
		// Places the polylines in 2D, locates the first whose start lies in the fundamental quad,
		// and parametrizes it over the target tube. It then spreads the result breadth-first: a
		// "t" neighbour starts from the same half-tube, an "St" neighbour copies the result, and
		// an "rt" neighbour starts from the other end.
		int nol = m_symM_S.getNumElements();
		m_NO = getNO2D();
		PgElementSet fund2DGridPatch = getFundGridPatch();
		PiVector[] neighborHalftube = makeHalftubeFromQuarterTube( m_symS_g.getNeighbor() );
		PsVector[][] corner = new PsVector[nol][2];
		PiVector[] ihtubeEnds = new PiVector[nol];
		
		PiVector.realloc( ihtubeEnds, nol, 2 );
		PdVector[] bQuad = getCornerPoints();

		PdMatrix[] isom = getABC(bQuad, m_ftype);
		int indl = -1;
		boolean found = false;
		int ind=0;
		// Unbounded search; it relies on some polyline starting inside the corner quad.
		while(!found){
			PdVector N = m_NO[ind].getVertex(0);
			if(PuCompGeometry.isInsidePolygon(N, bQuad, true)){
				indl = ind;
				found = true;
			}else{
				ind++;
			}
		}

		corner[indl][0] = new PsVector( fund2DGridPatch.getName() );
		ihtubeEnds[indl].m_data[0] = 0;
		parametrizePolygonHalftube(ihtubeEnds[indl], corner[indl], isom, neighborHalftube, m_NO[indl], fund2DGridPatch);
		
		// Map from symmetry group to polygon set.
		int[] processed = new int[nol];
		boolean[] checked = new boolean[nol];
		String[] crep = new String[nol];
		crep[indl] = m_NO[ind].getName();
		processed[0] = indl;
		checked[indl] = true;
		
		String[] nb = {"t", "St", "rt"};
		int next = 1;
	
		for(int i=0;i<nol;i++){
			int proci = processed[i];
			for(int j=0;j<3;j++){
				String rep = crep[proci] + nb[j];

				int index = PuSubgroup.getIndexOfEltInG(rep,
									m_symM_S.getPermutation(),
									"rst",
									true);	

				if(!checked[index]){
					// A "t" neighbour starts in the same half-tube as its source and is
					// parametrized afresh.
					if(j==0){
						corner[index][0] = corner[proci][0];
						ihtubeEnds[index].m_data[0] = ihtubeEnds[proci].m_data[0];
						parametrizePolygonHalftube(ihtubeEnds[index], corner[index], isom, neighborHalftube, m_NO[index], fund2DGridPatch);
					}
					else if(j==1){
						corner[index][0] = corner[proci][0];
						corner[index][1] = corner[proci][1];
						ihtubeEnds[index].copy(ihtubeEnds[processed[i]]);
						m_NO[index].copy(m_NO[proci]);
						int nov = m_NO[proci].getNumVertices();
						for( int k = 0; k < nov; k++ )
							m_NO[index].setVertexNormal( k, new PdVector(0,0,0) );
					}
					else{
						corner[index][0] = new PsVector(corner[proci][1].m_s);
						ihtubeEnds[index].m_data[0] = ihtubeEnds[proci].m_data[1];
						// An "rt" neighbour is walked from the other end: the polygon is inverted
						// so its start is the source's finishing half-tube, parametrized, then
						// restored, and the recorded start and end are swapped back.
						m_NO[index].getPolygon( 0 ).invert();
					
						parametrizePolygonHalftube(ihtubeEnds[index], corner[index], isom, neighborHalftube, m_NO[index], fund2DGridPatch);
						m_NO[index].getPolygon( 0 ).invert();
				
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
					
					if(next < processed.length){
						next++;
					}
				}	
			} 
		}
	}

	/**
	   We parametrize the NOLine
	*/
	private void parametrizePolygonHalftube(PiVector ihtubeEnds, PsVector[] corner, PdMatrix[] isom, PiVector[] neighborHalftube, PgPolygonSet pol, PgElementSet twoDGridPatch){
		// Maps each vertex of one polyline into the half-tube that contains it, pulls it back to
		// the fundamental patch, and interpolates its 3D position and normal. It searches
		// half-tubes from the starting one outwards. On success corner[1] and ihtubeEnds[1] name
		// the half-tube holding the last vertex.
		int noht = neighborHalftube.length;
		int numVert = pol.getNumVertices();
		int indh = ihtubeEnds.m_data[0];
		
		PdVector[] bQuad = new PdVector[4];
		// Corners of the two-sub-grid patch: vertex 0 and vertex 3 are I_0's corners 0 and 3.
		// Vertices n*n and n*n+3 are I_1's corners 0 and 3, which are the original corners 2 and
		// 1.
		bQuad[0] = (PdVector)twoDGridPatch.getVertex(0).clone();
		bQuad[1] = (PdVector)twoDGridPatch.getVertex(m_discr * m_discr + 3).clone();
		bQuad[2] = (PdVector)twoDGridPatch.getVertex(m_discr * m_discr).clone();
		bQuad[3] = (PdVector)twoDGridPatch.getVertex(3).clone();
		
		PiVector polygon = pol.getPolygon(0);
		PdVector N = (PdVector)pol.getVertex(0).clone();
		PdVector O = (PdVector)pol.getVertex(1).clone();
		boolean[] parametrized = new boolean[numVert];
		
		String hName = corner[0].m_s;
		PdVector[] vertex = pol.getVertices();
		int shift = 0;

		PdMatrix trans = PuIsometry.getTrans(hName, isom, "abc");
		PdVector[] adjQuad = PuHyperboloid.transform( trans, bQuad );

		if(!PuCompGeometry.isInsidePolygon(vertex[polygon.m_data[0]], adjQuad, true)){
					System.out.println("Vertex is not inside the transformed quad");
		}

		// The inverse word matrix brings vertices found in this half-tube back onto the
		// fundamental patch before interpolation.
		trans.invert();
		vertex[polygon.m_data[0]].leftMultMatrix( trans );		
		parametrizeVertexHalftube(vertex[polygon.m_data[0]], polygon.m_data[0], indh, neighborHalftube, twoDGridPatch, pol);

		parametrized[0] = true;
		shift++;

		boolean finish = false;
		for(int i=1;i<numVert;i++){
			if(!parametrized[i] && PuCompGeometry.isInsidePolygon(vertex[polygon.m_data[i]], adjQuad, true)){
				vertex[polygon.m_data[i]].leftMultMatrix( trans );
				parametrizeVertexHalftube(vertex[polygon.m_data[i]], polygon.m_data[i], indh, neighborHalftube, twoDGridPatch, pol);
				parametrized[i] = true;
				shift++;
				if( parametrized[polygon.getSize()-1] ){
					corner[1] = new PsVector(hName);
					ihtubeEnds.m_data[1] = indh;
					finish = true;
				}
			}	
		}

		// Words appended to a half-tube's word to reach its neighbours.
		String[] nb = {"ab", "a", "cab", "bab" };
		boolean[][] checked = new boolean[noht][5];

		PiVector[] processed = new PiVector[2 * noht];
		checked[indh][0] = true;
		
		String[] crep = new String[noht];
		// When every vertex already lay in the starting half-tube the queue is left empty and the
		// search below does nothing.
		if(shift != numVert){
			crep[indh] = hName;
			processed[0] = new PiVector(1);
			processed[0].set(indh);
		}
		int next = 1, index = -1;

		boolean found = false;
		for( int i = 0;(processed[i] != null && !finish); i++){
			int proci = processed[i].m_data[0];
			for(int j=0;j<4;j++){
				String rep = crep[proci] + nb[j];
				trans = PuIsometry.getTrans(rep, isom, "abc");
				adjQuad = PuHyperboloid.transform( trans, bQuad );

				// Only neighbouring half-tubes crossed by the segment between the polyline's two
				// endpoints are explored.
				if(PuCompGeometry.quadIntersectSegment( adjQuad, N, O )){
					index = PuSubgroup.getIndexOfEltInG(rep,
										m_symS_g.getPermutation(),
										"abc",
										true);	// index is an index in m_symS_g

					// Turns the "abc" group index into a half-tube index by finding the pair that
					// contains it.
					for(int k=0;k<noht;k++){
						for(int m=0;m<2;m++){
							if(neighborHalftube[k].m_data[m] == index){
								index = k;
								found = true;
								break;
							}
						}
						if(found){
							found = false;
							break;
						}	
					}

					// checked is kept per half-tube and per direction j, so one half-tube reached
					// by a different word is examined again.
					if(!checked[index][j+1]){// index becomes k
						checked[index][j+1] = true;
						for(int k=1;k<numVert;k++){
							if(!parametrized[k] && PuCompGeometry.isInsidePolygon(vertex[polygon.m_data[k]], adjQuad, true)){
								trans = PuIsometry.getTrans(rep, isom, "abc");
								trans.invert();
								vertex[polygon.m_data[k]].leftMultMatrix( trans );
								parametrizeVertexHalftube(vertex[polygon.m_data[k]], polygon.m_data[k], index, neighborHalftube, twoDGridPatch, pol);
							
								parametrized[k] = true;
								shift++;
								if(parametrized[polygon.getSize()-1]){
									corner[1] = new PsVector(rep);
									ihtubeEnds.m_data[1] = index;
									finish = true;
								}
							}
						}
						if(shift != numVert){
							crep[index] = rep;
							processed[next] = new PiVector(1);
							processed[next].set(index);
							next++;
						} 
					}
				}
			}
		}

		if(corner[1] == null)
			System.out.println("Did not succeed to parametrize polygon");
	}
	
	/**
	 * Finds the grid cell containing v, picks the quarter-tube block for that sub-grid, and
	 * overwrites v with its 3D image and the polyline's vertex normal.
	 */
	private void parametrizeVertexHalftube(PdVector v, int indv, int indh, PiVector[] neighborHalftube, PgElementSet twoDGridPatch, PgPolygonSet pol){
		int locnoe = (m_discr - 1)*(m_discr - 1);
		int s = indOfCell(twoDGridPatch, v);
		if(s == -1)
			System.err.println("Cell is not found");

		PdVector normal = new PdVector(3);
		int shift = s < locnoe ? neighborHalftube[indh].m_data[0] * locnoe : neighborHalftube[indh].m_data[1] * locnoe;
		v.copy( mapTo3D(normal, s, v, twoDGridPatch, m_target3DQtube, shift) );
		pol.setVertexNormal(indv, normal);
	}

	/**
	 * Quarter-tube counterpart of makeNOLinesForHalftube. Polylines are parametrized over
	 * quarter-tube grids, starting from polyline 0 and spreading with the same three neighbour
	 * cases.
	 */
	private void makeNOLinesForQuartertube(){
		int nol = m_symM_S.getNumElements();
		int noqt = m_symS_g.getNumElements();
		m_NO = getNO2D();
		m_target3DQtube = getTargetTube();
		m_target2Dtube = get2Dtube();
		
		PsVector[][] corner = new PsVector[nol][2];
		PiVector[] iqtubeEnds = new PiVector[nol];

		PdVector[] bQuad = new PdVector[4];
		PdVector.realloc(bQuad, 4, 3);
		for(int i=0;i<4;i++)
			bQuad[i].copy( m_target2Dtube[0].getVertex(i) );
		PdMatrix[] isom = getABC(bQuad, m_ftype);
		PiVector.realloc(iqtubeEnds, nol, 2 );

		PdVector N = (PdVector)m_NO[0].getVertex(0).clone();
		boolean inside;
		int indq = -1;
		PdVector[] tmp = new PdVector[4];

		// Finds the first one to be parametrized
		for(int i=0;i<noqt;i++){
			for(int j=0;j<4;j++){
				tmp[j] = m_target2Dtube[i].getVertex(j);
			}
			inside = PuCompGeometry.isPointInsidePolygon( N, tmp, true );
			if( inside ){
				indq = i;
				break;
			}
		}
		
		corner[0][0] = new PsVector( m_target2Dtube[indq].getName() );
		iqtubeEnds[0].m_data[0] = indq;
		// Every polyline is pulled back onto the first 2D grid, whose corners act as the reference
		// quad.
		PgElementSet identity = m_target2Dtube[0];
		parametrizePolygon(iqtubeEnds[0], corner[0], isom, m_NO[0], identity);
		
		// Map from symmetry group to polygon set.
		int[] processed = new int[nol];
		boolean[] checked = new boolean[nol];
		String[] crep = new String[nol];
		crep[0] = "";
		processed[0] = 0;
		checked[0] = true;
		
		String[] nb = {"t", "St", "rt"};
		int next = 1;
	
		for(int i=0;i<nol;i++){
			int proci = processed[i];
			for(int j=0;j<3;j++){
				String rep = crep[proci] + nb[j];

				int index = PuSubgroup.getIndexOfEltInG(rep,
									m_symM_S.getPermutation(),
									"rst",
									true);

				if(!checked[index]){
					if(j==0){
						corner[index][0] = corner[proci][0];
						iqtubeEnds[index].m_data[0] = iqtubeEnds[proci].m_data[0];
						parametrizePolygon(iqtubeEnds[index], corner[index], isom, m_NO[index], identity);
					}
					else if(j==1){
						corner[index][0] = corner[processed[i]][0];
						corner[index][1] = corner[processed[i]][1];
						iqtubeEnds[index].copy(iqtubeEnds[processed[i]]);
						m_NO[index].copy(m_NO[processed[i]]);
						int nov = m_NO[processed[i]].getNumVertices();
						for( int k = 0; k < nov; k++ )
							m_NO[index].setVertexNormal( k, new PdVector(0,0,0) );
					}
					else{
						corner[index][0] = new PsVector(corner[proci][1].m_s);
						iqtubeEnds[index].m_data[0] = iqtubeEnds[proci].m_data[1];
						m_NO[index].getPolygon( 0 ).invert();
					
						parametrizePolygon(iqtubeEnds[index], corner[index], isom, m_NO[index], identity);
						m_NO[index].getPolygon( 0 ).invert();
				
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

					if(next < processed.length - 1){
						next++;
					}
				}
			} 
		}
	}

	/**
	   We parametrize the NOLine
	*/
	private void parametrizePolygon(PiVector iqtubeEnds, PsVector[] corner, PdMatrix[] isom, PgPolygonSet pol, PgElementSet identity){
		// Like parametrizePolygonHalftube, but over single quarter-tubes with neighbour words
		// "bc", "c", "abc" and "C". finished counts parametrized vertices by its size, and the
		// search ends when the queue runs out.
		int noqt = m_symS_g.getNumElements();
		int numVert = pol.getNumVertices();
		int indq = iqtubeEnds.m_data[0];
		
		PdVector[] bQuad = new PdVector[4];
		PdVector.realloc(bQuad, 4, 3);
		for(int i=0;i<4;i++)
			bQuad[i].copy( identity.getVertex(i) );
		
		PiVector polygon = pol.getPolygon(0);
		PdVector N = (PdVector)pol.getVertex(0).clone();
		PdVector O = (PdVector)pol.getVertex(1).clone();
		boolean[] parametrized = new boolean[numVert];
		PiVector finished = new PiVector();
		
		String qName = corner[0].m_s;
		PdVector[] vertex = pol.getVertices();

		PdMatrix trans = PuIsometry.getTrans(qName, isom, "abc");
		PdVector[] adjQuad = new PdVector[4];
		for(int k=0;k<4;k++){
			adjQuad[k]= new PdVector(3);
			trans.leftMultMatrix(adjQuad[k], bQuad[k]);
		}

		if(!PuCompGeometry.isPointInsidePolygon(vertex[polygon.m_data[0]], adjQuad, true)){
					System.out.println("Vertex is not inside");
		}

		trans.invert();
		vertex[polygon.m_data[0]].leftMultMatrix( trans );		
		parametrizeVertex(vertex[polygon.m_data[0]], polygon.m_data[0], indq, identity, pol);

		parametrized[0] = true;
		finished.addEntry(1);
		
		// Unlike the half-tube version this loop starts at 0, but vertex 0 is already marked
		// parametrized and is skipped.
		for(int i=0;i<numVert;i++){
			if(!parametrized[i] && PuCompGeometry.isPointInsidePolygon(vertex[polygon.m_data[i]], adjQuad, true)){
				trans = PuIsometry.getTrans(qName, isom, "abc");
				trans.invert();
				vertex[polygon.m_data[i]].leftMultMatrix( trans );
				parametrizeVertex(vertex[polygon.m_data[i]], polygon.m_data[i], indq, identity, pol);
				
				parametrized[i] = true;
				finished.addEntry(1);
				if( parametrized[polygon.getSize()-1] ){
					corner[1] = new PsVector(qName);
					iqtubeEnds.m_data[1] = indq;
				}
			}	
		}

		String[] nb = {"bc", "c", "abc","C" };
		boolean[][] checked = new boolean[noqt][5];
		PiVector[] processed = new PiVector[2 * noqt];
		checked[indq][0] = true;

		String[] crep = new String[noqt];
		if(finished.getSize() != numVert){
			crep[indq] = qName;
			processed[0] = new PiVector(1);
			processed[0].set(indq);
		}
		int next = 1, index = -1;
		
		for( int i = 0; processed[i] != null; i++){
			int proci = processed[i].m_data[0];
			for(int j=0;j<4;j++){
				String rep = crep[proci] + nb[j];
				index = PuSubgroup.getIndexOfEltInG(rep,
										m_symS_g.getPermutation(),
										"abc",
										true);	// index is an index in m_symS_g.

				trans = PuIsometry.getTrans(rep, isom, "abc");
				for(int k=0;k<4;k++){
					adjQuad[k]= new PdVector(3);
					trans.leftMultMatrix(adjQuad[k], bQuad[k]);
				}

				if(PuCompGeometry.quadIntersectSegment( adjQuad, N, O )){
					if(!checked[index][j+1]){
						checked[index][j+1] = true;
						for(int k=0;k<numVert;k++){
							if(!parametrized[k] && PuCompGeometry.isPointInsidePolygon(vertex[polygon.m_data[k]], adjQuad, true)){
								trans = PuIsometry.getTrans(rep, isom, "abc");
								trans.invert();
								vertex[polygon.m_data[k]].leftMultMatrix( trans );
								parametrizeVertex(vertex[polygon.m_data[k]], polygon.m_data[k], index, identity, pol);
							
								parametrized[k] = true;
								finished.addEntry(1);
								if(parametrized[polygon.getSize()-1]){
									corner[1] = new PsVector(rep);
									iqtubeEnds.m_data[1] = index;
								}
							}
						}
						// A quarter-tube is enqueued for further search only while some vertex is
						// still unparametrized.
						if(finished.getSize() != numVert){
							crep[index] = rep;
							processed[next] = new PiVector(1);
							processed[next].set(index);
							next++;
						} 
					}
				}
			}
		}
	}

	private void parametrizeVertex(PdVector v, int indv, int indq, PgElementSet cqtube, PgPolygonSet pol){
		int locnoe = (m_discr - 1)*(m_discr - 1);

		PdVector[] corner = new PdVector[4];
			for(int i=0;i<4;i++)
				corner[i] = (PdVector) cqtube.getVertex(i).clone();
		// Finds the cell among the (n-1)² of the reference grid that contains v.
		int s = indOfCellNew(corner, v);
		if(s == -1)
			System.err.println("Cell is not found");
		PdVector normal = new PdVector(3);
		v.copy(mapTo3D(normal, s, v, cqtube, m_target3DQtube, indq * locnoe));
		pol.setVertexNormal(indv, normal);
	}	
	

	 /**
	 * 2D non-overlapping tilings.
	 */
	public PgPolygonSet[] getNO2D(){
		// Takes tile 0's first edge as a polyline and copies it to every tile by breadth-first
		// search, transforming the first m_discr vertices by each tile's word matrix.
		int nop = m_symM_S.getNumElements();
		PgPolygonSet[] NO = new PgPolygonSet[nop];
		PgElementSet tri2DI = getTri2D()[0];
		NO[0] = getNOTri(tri2DI);
		NO[0].setName(" ");
		
		int[] processed = new int[nop];
		boolean[] checked = new boolean[nop];
		String[] crep = new String[nop];
		
		int p = m_sparam.m_data[2];
		int q = m_sparam.m_data[3];
		int g = m_sparam.m_data[0];

		double cosa = Math.cos( Math.PI/q ) / Math.sin( Math.PI/p );
		double cosb = Math.cos( Math.PI/p ) / Math.sin( Math.PI/q );
		
		PdVector O = new PdVector(1, 0, 0);
		PdVector N = new PdVector(cosb, -Math.sinh(PuMath.acosh(cosb)), 0);
		PdVector M = new PdVector(cosa, 0, PuMath.sinh(PuMath.acosh(cosa)));
		PdVector[] bTriangle = {N, O, M};
		
		
		PdMatrix[] isom = PuIsometry.getIsometries(p, q, bTriangle, g);
		PdMatrix trans = new PdMatrix(3);
		// The start word is a single space, so every name and word built from it begins with a
		// space; the same strings go to getTrans and getIndexOfEltInG.
		crep[0] = " ";
		processed[0] = 0;
		checked[0] = true;

		String[] nb = {"t", "St", "rt"};
		int next = 1;
		for(int i=0;i<nop;i++){
			for(int j=0;j<3;j++){
				String rep = crep[processed[i]] + nb[j];
				int index = PuSubgroup.getIndexOfEltInG(rep,
														m_symM_S.getPermutation(),
														"rst",
														true);
				
				if(!checked[index]){
					trans = PuIsometry.getTrans(rep, isom, "rst");
					NO[index] = (PgPolygonSet)NO[0].clone();
					NO[index].setName(rep);
					for(int k=0;k<m_discr;k++)
						(NO[index].getVertex(k)).leftMultMatrix(trans);

					crep[index] = rep;
					checked[index] = true;
					processed[next] = index;
					if(next < processed.length - 1){
						next++;
					}
				}
			}
		}
		return NO;
	}
	
	
	/**
	 * Interpolates the point p inside 2D grid cell b to the matching quad of the 3D mesh, writing
	 * the blended unit normal into normal. normal must start as zero, because it is accumulated.
	 */
	private PdVector mapTo3D(PdVector normal, int b, PdVector p, PgElementSet twoD, PgElementSet threeD, int indexQtube){
		PdVector Pp = (PdVector)p.clone();

		int nov = twoD.getNumVertices();
		int locnoe = (m_discr-1)*(m_discr-1);

		PdVector[] Pvertex = new PdVector[nov];
		PiVector[] Helt = twoD.getElements();

		for(int i=0;i<nov;i++)
			Pvertex[i] = (PdVector)twoD.getVertex(i).clone();

		double[] triangleArea = new double[4];

		// Areas are measured after projecting both the point and the cell corners to the Poincaré
		// disk with hyperbolic area.
		PuHyperbolic.projectToPoincareDisk( Pp );
		PuHyperbolic.projectToPoincareDisk( Pvertex );

		for(int j=0;j<4;j++){
			PdVector tmp = Pvertex[Helt[b].m_data[(j+3) % 4]];
			PdVector tmp1 = Pvertex[Helt[b].m_data[j]];
			PdVector tmp2 = Pvertex[Helt[b].m_data[(j+1) % 4]];
			double area = PuHyperbolic.computeAreaHyperbolic(tmp, tmp1, tmp2);
			triangleArea[j] = area;
		}

		double[] localArea = new double[4];
		double[] w = new double[4];
		
		for(int j=0;j<4;j++){
			localArea[j] = PuHyperbolic.computeAreaHyperbolic(Pp, Pvertex[Helt[b].m_data[j]], Pvertex[Helt[b].m_data[(j+1)%4]]);
		}

		double sum=0.;
		for(int j=0;j<4;j++){
			// Corner j's weight is its corner-triangle area times the two p-triangles not touching
			// corner j; normalized, this is the Wachspress form. With p at the centre of a
			// symmetric cell every weight is equal, giving a quarter each.
			w[j] = triangleArea[j] * localArea[(j+1)%4] * localArea[(j+2)%4];
			sum += w[j];
		}

		PdVector nP = new PdVector(0, 0, 0);

		// Cells of a half-tube's second sub-grid are numbered after the first, so they are shifted
		// back into the 0..locnoe-1 range of their own block.
		if(b>=locnoe)
			b -= locnoe;
		
		PiVector threeDElt = threeD.getElement(indexQtube + b);
		for(int j=0;j<4;j++){
			nP = PdVector.blendNew(1.0, nP, w[j], threeD.getVertex(threeDElt.m_data[j]));
			normal.copy( PdVector.blendNew(1.0, normal, w[j], threeD.getVertexNormal(threeDElt.m_data[j])));
		}
		nP.multScalar(1.0/sum);
		normal.multScalar(1.0/sum);
		normal.normalize();
		
		return nP;
	}

	/**
	 * Returns the first cell whose quad contains p, inclusive of edges, or -1. The test is only
	 * made for TYPE_121, so other types always get -1.
	 */
	private int indOfCell(PgElementSet geom, PdVector p){
		int ind=-1;
		int noc = geom.getNumElements();
		boolean insideQuad=false;
			
		PiVector[] cell = geom.getElements();
		PdVector[] cv = new PdVector[4];

			for(int i=0;i<noc;i++){
				for(int j=0;j<4;j++)
					cv[j] = geom.getVertex(cell[i].m_data[j]);

				if(this.m_ftype.equals(TYPE_121))
					insideQuad = PuCompGeometry.isInsidePolygon(p, cv, false);
				
				if(this.m_ftype.equals(TYPE_121)){
					if(insideQuad){
						ind = i;
						return ind;
					}
				}
			}
		return ind;
	}

	/**
	 * Sampled points on opposite sides define planes through the origin, one normal per sample. A
	 * point lies in strip i when its dot product is negative with plane i and positive with plane
	 * i+1, with edge tolerance. Example n=5, strip i=2, strip j=1: returns 1·4+2 = 6.
	 */
	private int indOfCellNew( PdVector[] corner, PdVector p ){
		double eps = 0.00000001;
		PdVector[] N1N0 = PuHyperboloid.makeEdge(corner[1], corner[0], m_discr);
		PdVector[] N2N3 = PuHyperboloid.makeEdge(corner[2], corner[3], m_discr);
		PdVector[] N1N2 = PuHyperboloid.makeEdge(corner[1], corner[2], m_discr);
		PdVector[] N0N3 = PuHyperboloid.makeEdge(corner[0], corner[3], m_discr);
		
		PdVector[] normal_i = new PdVector[m_discr];
		PdVector[] normal_j = new PdVector[m_discr];
	
		for(int i=0;i<m_discr;i++){
			normal_i[i] = PdVector.crossNew( N1N2[i], N0N3[i] );
			normal_i[i].normalize();
		}

		for(int i=0;i<m_discr;i++){
			normal_j[i] = PdVector.crossNew( N2N3[i], N1N0[i] );
			normal_j[i].normalize();	
		}

		int ind_i = -1;
		int ind_j = -1;
		for(int i=0;i<m_discr-1;i++){
			double dot_i = PdVector.dot( p, normal_i[i] );
			double dot_ip1 = PdVector.dot( p, normal_i[i+1] );
			boolean inside = (dot_i < -eps && dot_ip1 > eps)
							|| (Math.abs(dot_i) < eps && dot_ip1 > eps)
							|| (dot_i < -eps && Math.abs(dot_ip1)<eps)
							|| (Math.abs(dot_i) < eps && Math.abs(dot_ip1)<eps);
			if( inside ){
				ind_i = i;
				break;	
			}
		}

		for(int i=0;i<m_discr-1;i++){
			double dot_j = PdVector.dot( p, normal_j[i] );
			double dot_jp1 = PdVector.dot( p, normal_j[i+1] );
			boolean inside = (dot_j < -eps && dot_jp1 > eps)
							|| (Math.abs(dot_j) < eps && dot_jp1 > eps)
							|| (dot_j < -eps && Math.abs(dot_jp1)<eps)
							|| (Math.abs(dot_j) < eps && Math.abs(dot_jp1)<eps);
			if( inside ){
				ind_j = i;
				break;	
			}
		}
		return ind_j * (m_discr - 1) + ind_i;
	}

	/**
	 * Same layout as getNOKnown without normals. getTriangle stores the first edge's samples at
	 * vertices 3 to n, so the polyline runs from corner 0 through them to corner 1.
	 */
	private PgPolygonSet getNOTri(PgElementSet tile){
		PgPolygonSet pol = new PgPolygonSet(3);
		int n = m_discr;
		pol.setNumVertices(n);
		pol.setNumPolygons(1);

		PdVector[] vertex = tile.getVertices();
		pol.setVertex(0, vertex[0]);
		pol.setVertex(1, vertex[1]);
			
		PiVector f = new PiVector(n);
		f.m_data[0] = 0;
		f.m_data[n-1] = 1;
		for(int i=1;i<n-1;i++){
			pol.setVertex(i+1, vertex[i+2]);
		}
		for(int i=1;i<n-1;i++){
			f.m_data[i] = i+1;
		}
		pol.setPolygon(0, f);
		return pol;
	}

	public PgElementSet getI2DTargetQtube(){
		return getFundGridPatch();
	}
	
	/**
	 * Rebuilds the 2D tubes on every call when there is a target; otherwise returns the array as
	 * it stands.
	 */
	public PgElementSet[] get2Dtube() {
		if (m_targetMap != null){
			if(this.m_ftype.equals(TYPE_111))
				make2Dqtube();
			if(this.m_ftype.equals(TYPE_121))
				make2Dhtube();
		}
		return m_target2Dtube;
	}

	private void make2Dhtube(){
		// Five half-tube grids: the fundamental patch itself, which it shares with m_fundPatch,
		// followed by its images under the words "bab", "ab", "a" and "cab".
		m_target2Dtube = new PgElementSet[5];
		m_target2Dtube[0] = m_fundPatch;
		PdVector[] bQuad = getCornerPoints();
		
		PdMatrix[] isom = getABC(bQuad, m_ftype);
		String[] trans = {"bab", "ab", "a", "cab"};
		for(int i=0;i<trans.length;i++){
			PdMatrix M = PuIsometry.getTrans(trans[i], isom, "abc");
			PdVector[] AbQuad = PuHyperboloid.transform( M, bQuad );
			PgElementSet f = new PgElementSet( 3 );
			f.setName( trans[i] );
			makeHalftubeGrid(f, AbQuad);
			
			m_target2Dtube[i+1] = f;
		}
	}

	/**
	 * One quad grid per "abc" group element, each placed by the word inverse(coset) followed by a
	 * subgroup element. Reversed elements get their faces inverted and the base grid's neighbour
	 * lists inverted to match.
	 */
	private void make2Dqtube(){
		int noqt = m_symS_g.getNumElements();
		m_target2Dtube = new PgElementSet[noqt];
		PdVector[] bQuad = getCornerPoints();
		
		PdMatrix[] isom = getABC(bQuad, m_ftype);

		m_target2Dtube[0] = make2DGrid(bQuad, m_discr);
		PiVector[] gridNeighbor = m_target2Dtube[0].getNeighbours();

		String[] coset = m_symS_g.getCosetElements();
		String[] sub = m_symS_g.getSubGroupElements();
		boolean[] oriented = m_symS_g.getElementOrientation();
		int clen = coset.length;
		int slen = sub.length;
		
		for(int i=0;i<clen;i++){
			String inv = PuIsometry.getInverseStringElt(coset[i], "abc");
			for(int j=0;j<slen;j++){
				String mov = inv + sub[j];
				int index = PuSubgroup.getIndexOfEltInG(mov,
											m_symS_g.getPermutation(),
											"abc",
											true);
				PdMatrix trans = PuIsometry.getTrans(mov, isom, "abc");
				PdVector[] transVertex = new PdVector[4];
				PdVector.realloc( transVertex, 4, 4);
						
				for(int k=0;k<4;k++){
					trans.leftMultMatrix(transVertex[k], bQuad[k]);
				}
				m_target2Dtube[index] = make2DGrid(transVertex, m_discr);
				m_target2Dtube[index].setName( " " + mov );
				if(!oriented[index]){
					for(int k=0;k<m_target2Dtube[index].getNumElements();k++)
						m_target2Dtube[index].getElement(k).invert();

					for(int k=0;k<m_target2Dtube[index].getNumElements();k++){
						PiVector aux = (PiVector)gridNeighbor[k].clone();
						aux.invert();
						m_target2Dtube[index].setNeighbour(k, aux);
					}
				}	
			}
		}
	}

	/**
	 * A fresh grid over the corner quad on each call: two sub-grids for TYPE_121, one grid
	 * otherwise.
	 */
	public PgElementSet getFundGridPatch(){
		PgElementSet grid = new PgElementSet(3);
		grid.setName( " " );
		PdVector[] corner = getCornerPoints();

		if(this.m_ftype.equals( TYPE_121 ))
			makeHalftubeGrid(grid, corner);
		else
			grid.copy(make2DGrid(corner, m_discr) );
		
		return grid;
	}

	/**
	   Returns the quadrilateral
	*/
	private PdVector[] fundQuadrilateral(){
		// Builds a quadrilateral from the library points PuHyperboloid.m_O and m_P and the angle
		// π/p. N3 is the image of N2 under the composed matrix m, which moves N2 to the origin,
		// translates by -b1, rotates by -theta and moves back.
		int p = m_sparam.m_data[2];
		double phi = Math.PI/p;
		
		double a1 = PuHyperboloid.dist(PuHyperboloid.m_O, PuHyperboloid.m_P);
		double a2 = PuMath.asinh(Math.cos(phi) / Math.sinh(a1));
		double b1 = PuMath.acosh(Math.cosh(a1)/Math.sin(phi));
		PdVector N0 = new PdVector(Math.cosh(b1),-Math.sinh(b1), 0);
		PdVector N1 = new PdVector(1, 0, 0);
		PdVector N2 = new PdVector(Math.cosh(2*a2), 0,  PuMath.sinh(2*a2));

		PdMatrix m = new PdMatrix(3);
		double theta = PuHyperboloid.orientedAngle(N1, N2, N0);
		PuHyperboloid.translateToOrigin( m, N2 );
		PdMatrix minv = PdMatrix.copyNew( m );
		minv.invert();
		m.leftMult( PuIsometry.translate(-b1) );
		m.leftMult( PuIsometry.rotation(-theta) );
		m.leftMult( minv );
		PdVector N3 = new PdVector(3);
		N3.leftMultMatrix( m, N2 );
		PdVector[] bQuad = {N0, N1, N2, N3};
		return bQuad;
	}

	/**
	 * Like make2Dqtube but around fundQuadrilateral's corners, with every grid coloured by its
	 * coset index so cosets can be told apart.
	 */
	public PgElementSet[] generateSymmetryGroup(){
		PdVector[] bQuad = fundQuadrilateral();
		
		PdMatrix[] isom = getABC(bQuad, m_ftype);

		PgElementSet[] geom = new PgElementSet[m_symS_g.getNumElements()];
		geom[0] = make2DGrid(bQuad, m_discr);
		PiVector[] gridNeighbor = geom[0].getNeighbours();

		String[] coset = m_symS_g.getCosetElements();
		String[] sub = m_symS_g.getSubGroupElements();
		boolean[] oriented = m_symS_g.getElementOrientation();
		Color[] color = m_symM_S.getColors();
		int clen = coset.length;
		int slen = sub.length;
		
		for(int i=0;i<clen;i++){
			String inv = PuIsometry.getInverseStringElt(coset[i], "abc");
			for(int j=0;j<slen;j++){
				String mov = inv + sub[j];
				int index = PuSubgroup.getIndexOfEltInG(mov,
											m_symS_g.getPermutation(),
											"abc",
											true);
				PdMatrix trans = PuIsometry.getTrans(mov, isom, "abc");
				PdVector[] transVertex = new PdVector[4];
				PdVector.realloc( transVertex, 4, 4);
				for(int k=0;k<4;k++)
					trans.leftMultMatrix(transVertex[k], bQuad[k]);
				geom[index] = make2DGrid(transVertex, m_discr);
				geom[index].setName( " " + mov );
				for( int k = 0; k < geom[index].getNumElements(); k++ )
					geom[index].setElementColor( k, color[i] );
				

				if(!oriented[index]){
					for(int k=0;k<geom[index].getNumElements();k++)
						geom[index].getElement(k).invert();

					for(int k=0;k<geom[index].getNumElements();k++){
						PiVector aux = (PiVector)gridNeighbor[k].clone();
						aux.invert();
						geom[index].setNeighbour(k, aux);
					}
				}
				geom[index].showElementColors( true );
			}
		}
		
		return geom;
	}

	/**
		Returns the three generating isometries a, b, c of the fundamental quadrilateral.
	*/
	public static PdMatrix[] getABC(PdVector[] N, String ftype){
		PdMatrix[] iso = new PdMatrix[3];
		
		double theta = PuHyperboloid.orientedAngle(N[3], N[0], N[2]);
		double alpha = PuHyperboloid.orientedAngle(N[0], N[1], N[3]);

		PdMatrix T = new PdMatrix(3);
		PdMatrix Tinv = new PdMatrix(3);
		
		if(ftype.equals(TYPE_111)){
			PuHyperboloid.translateToOrigin(T, N[0]);
			Tinv.copy( T );
			Tinv.invert();
			// Rotation around N[0]
			iso[1] = T;
			iso[1].leftMult( PuIsometry.rotation(alpha+theta) );
			iso[1].leftMult( Tinv );

			PdVector midN1N2 = PuHyperboloid.getMidPoint(N[1], N[2]);
			
			// Two half-turns (rotations by π), about the midpoint of N1N2 and about the midpoint
			// of the rotated N0N3, compose to a single isometry that becomes iso[0].
			double phi = Math.PI;
			PdMatrix R0 = new PdMatrix(3);
			PuHyperboloid.rotateAroundPoint(R0, midN1N2, phi);

			PdVector tN0 = new PdVector(3);
			PdVector tN3 = new PdVector(3);
			
			tN0.leftMultMatrix( R0, N[0] );
			tN3.leftMultMatrix( R0, N[3] );
			
			PdVector mid = PuHyperboloid.getMidPoint(tN0, tN3);
			PdMatrix R1 = new PdMatrix( 3 );
			PuHyperboloid.rotateAroundPoint(R1, mid, phi);
			R0.leftMult( R1 );
			
			iso[0] = R0;
			
			// C translates N[3] to N[2]
			iso[2] = PuHyperboloid.translateEdge(N[3], N[2], N[0], N[1]);
			
		}else if(ftype.equals(TYPE_121)){
			// iso[0] carries edge N0N3 to edge N1N2; iso[2] then carries the AB-image of edge N2N3
			// back onto edge N3N2.
			iso[0] = PuHyperboloid.translateEdge(N[0], N[3], N[1], N[2]);
			
			PuHyperboloid.translateToOrigin(T, N[0]);
			Tinv.copy( T );
			Tinv.invert();

			iso[1] = T;
			iso[1].leftMult( PuIsometry.rotation(alpha+theta) );
			iso[1].leftMult( Tinv );
		
			PdMatrix AB = new PdMatrix( 3 );
			AB.copy( iso[1] );
			AB.leftMult( iso[0] );
			PdVector transN2 = new PdVector( 3 );
			PdVector transN3 = new PdVector( 3 );
			transN2.leftMultMatrix( AB, N[2] );
			transN3.leftMultMatrix( AB, N[3] );
			
			iso[2] = PuHyperboloid.translateEdge(transN2, transN3, N[3], N[2]);
		}
		return iso;
	}

	/**
	 * Cached only after setSpaceModel or hasSpaceModel(true); makeTargetTube does not set the
	 * flag, so without it the tube is rebuilt each call.
	 */
	public PgElementSet getTargetTube(){
		if(m_hasTargetQtube)
			return m_target3DQtube;
		if(m_targetMap != null){
			makeTargetTube();
		}
		return m_target3DQtube;
	}
	
	public void setSpaceModel(PgElementSet geom){
		m_target3DQtube = geom;
		hasSpaceModel(true);
	}

	public void hasSpaceModel(boolean flag){
		m_hasTargetQtube = flag;
	}

	/**
	 * Builds the target surface: one tube per target polyline, reordered from the target group's
	 * numbering into the "abc" group's numbering. The tubes are packed into one mesh with a vertex
	 * and element block each, and shared boundary vertices of neighbouring blocks are then welded.
	 */
	private void makeTargetTube(){
		// Without a shown skeleton it is computed first, because setSkeleton copies it into the
		// target map's polylines used next.
		if(!m_hasSkeleton)
			computeControlSkeleton( m_skeleton );
		this.setSkeleton( m_skeleton );
		PgPolygonSet[] NO = m_targetMap.m_NO;
		int noqt = NO.length;

		String[] eltM_T = this.m_symM_T.getElements();
		PgElementSet[] qtube3D = new PgElementSet[noqt];

		for(int i=0;i<noqt;i++)
			qtube3D[i] = getQtube(NO, NO[i], i, m_symM_T);

		PgElementSet[] tmp = new PgElementSet[noqt];
		for(int i = 0;i < noqt; i++){
			String repM_T = eltM_T[i];
			// Converting the target's "rst" word to "abc" gives the slot this tube takes in the
			// packed mesh.
			String repS_g = convertToABC(repM_T);
			int index = PuSubgroup.getIndexOfEltInG(repS_g,
									this.m_symS_g.getPermutation(),
									"abc",
									true);
			tmp[index] = qtube3D[i];
		}

		// Every tube has the same counts, so tube 0 fixes the per-block sizes locnov and locnoe.
		m_target3DQtube.copy(tmp[0]);
		int locnov = m_target3DQtube.getNumVertices();
		int locnoe = m_target3DQtube.getNumElements();
		m_target3DQtube.setNumVertices(noqt*locnov);
		m_target3DQtube.setNumElements(noqt*locnoe);

		PiVector[] neighbor = this.m_symS_g.getNeighbor();
		PgElementSet nt;

		boolean[] checked = new boolean[noqt];
		for(int i=0;i<noqt;i++){
			PiVector nb = neighbor[i];
			for(int j=0;j<3;j++){
				if( !checked[nb.m_data[j]] ){
					nt = tmp[nb.m_data[j]];
					for(int k = 0; k < locnov; k++)
						m_target3DQtube.setVertex(nb.m_data[j]*locnov + k, nt.getVertex(k));

					for(int k = 0; k < locnoe; k++){
						PiVector f = nt.getElement(k);
						// Element indices are shifted in place by the block offset, so the tube's
						// own element vectors are changed too.
						f.add(nb.m_data[j]*locnov);
						m_target3DQtube.setElement( nb.m_data[j]*locnoe+k, f );
						m_target3DQtube.getElement( nb.m_data[j]*locnoe+k).setName("Q :" +  nb.m_data[j]+","+k );
					}
					checked[nb.m_data[j]] = true;
				}
			}
		}

		// Connect the quad-tube together!!
		PiVector[] elt = m_target3DQtube.getElements();
		int n = m_discr;
		PiVector celt = new PiVector( n - 1 );
		PiVector nbelt = new PiVector( n - 1 );
		
		int cshifte, nbshifte;
		
		// For each neighbour pair, boundary cells are matched and each shared vertex slot is set
		// to the smaller of the two indices, so both quads then use one vertex and the other
		// becomes unused.
		for(int i = 0; i < noqt; i++){
			cshifte = (i * locnoe);
			PiVector nb = neighbor[i];
			for(int j = 0; j < 3; j++){
				nbshifte = (nb.m_data[j] * locnoe);
				if(j == 0){
					// j == 0 matches the last row of this block with the last row of the neighbour
					// in reverse; for n=4 cells 6,7,8 pair with 8,7,6.
					for(int k = 0; k< n-1; k++){
						celt.m_data[k] = cshifte + (n-2) * (n-1) + k;
						nbelt.m_data[k] = nbshifte + ((n-2) * n) - k ;
					}

					for(int k = 0; k < n-1; k++ ){
						if(elt[celt.m_data[k]].m_data[3] < elt[nbelt.m_data[k]].m_data[2] )
							elt[nbelt.m_data[k]].m_data[2] = elt[celt.m_data[k]].m_data[3];
						else
							elt[celt.m_data[k]].m_data[3] = elt[nbelt.m_data[k]].m_data[2];
						
						if(elt[celt.m_data[k]].m_data[2] < elt[nbelt.m_data[k]].m_data[3] )
							elt[nbelt.m_data[k]].m_data[3] = elt[celt.m_data[k]].m_data[2];
						else
							elt[celt.m_data[k]].m_data[2] = elt[nbelt.m_data[k]].m_data[3];		
					}
				}else if(j==1){
					// j == 1 joins left column to right column and then right to left, so both
					// sides are welded.
					for(int k = 0; k < n-1; k++ ){
						celt.m_data[k] = cshifte + (k) * (n-1);
						nbelt.m_data[k] = nbshifte + (k) * (n-1) + (n-2);
					}

					for(int k=0;k<n-1;k++){
						if(elt[celt.m_data[k]].m_data[0] < elt[nbelt.m_data[k]].m_data[1])
							elt[nbelt.m_data[k]].m_data[1] = elt[celt.m_data[k]].m_data[0];
						else
							elt[celt.m_data[k]].m_data[0] = elt[nbelt.m_data[k]].m_data[1];

						if(elt[celt.m_data[k]].m_data[3] < elt[nbelt.m_data[k]].m_data[2] )
							elt[nbelt.m_data[k]].m_data[2] = elt[celt.m_data[k]].m_data[3];
						else
							elt[celt.m_data[k]].m_data[3] = elt[nbelt.m_data[k]].m_data[2];
					}
					
					for(int k = 0; k < n-1; k++ ){
						celt.m_data[k] = cshifte + (k) * (n-1) + (n-2);
						nbelt.m_data[k] = nbshifte + (k) * (n-1) ;
					}

					for(int k=0;k<n-1;k++){
						if(elt[celt.m_data[k]].m_data[1] < elt[nbelt.m_data[k]].m_data[0])
							elt[nbelt.m_data[k]].m_data[0] = elt[celt.m_data[k]].m_data[1];
						else
							elt[celt.m_data[k]].m_data[1] = elt[nbelt.m_data[k]].m_data[0];

						
						if(elt[celt.m_data[k]].m_data[2] < elt[nbelt.m_data[k]].m_data[3] )
							elt[nbelt.m_data[k]].m_data[3] = elt[celt.m_data[k]].m_data[2];
						else
							elt[celt.m_data[k]].m_data[2] = elt[nbelt.m_data[k]].m_data[3];
					}
				}else if(j==2){
					// j == 2 matches the first row with the neighbour's first row reversed,
					// welding vertices 0 and 1.
					for( int k = 0; k < n - 1; k++ ){
						celt.m_data[k] = cshifte + k;
						nbelt.m_data[k] = nbshifte + (n - 2 - k);
					}

					for( int k = 0; k < n - 1; k++ ){
						if(elt[celt.m_data[k]].m_data[0] < elt[nbelt.m_data[k]].m_data[1])
							elt[nbelt.m_data[k]].m_data[1] = elt[celt.m_data[k]].m_data[0];
						else
							elt[celt.m_data[k]].m_data[0] = elt[nbelt.m_data[k]].m_data[1];
							
						if(elt[celt.m_data[k]].m_data[1] < elt[nbelt.m_data[k]].m_data[0])
							elt[nbelt.m_data[k]].m_data[0] = elt[celt.m_data[k]].m_data[1];
						else
							elt[celt.m_data[k]].m_data[1] = elt[nbelt.m_data[k]].m_data[0];
					}
				}
			}
		}
		// Dropping the orphaned duplicates makes shared vertices unique before neighbours and
		// normals are computed.
		m_target3DQtube.removeUnusedVertices();
		m_target3DQtube.makeNeighbour();
		m_target3DQtube.makeVertexNormals();
	}
	

	/**
	 * Rewrites an "abc" word as "rst" using the map's generators: 'a', 'c' and 'b' become
	 * m_gen[0], m_gen[1] and m_gen[2], and 'A' and 'B' their inverses. 'C' maps to m_gen[1] like
	 * 'c', and other characters are dropped.
	 */
	private String convertToRST(String s){
		String rep="";
		for(int i=0;i<s.length();i++){
			if(s.charAt(i) == 'c' || s.charAt(i)== 'C')
				rep += m_gen[1];
			if(s.charAt(i) == 'a')
				rep += m_gen[0];
			if(s.charAt(i) == 'b')
				rep += m_gen[2];
			if(s.charAt(i) == 'A')
				rep += PuIsometry.getInverseStringElt(m_gen[0], "rst" );
			if(s.charAt(i) == 'B')
				rep += PuIsometry.getInverseStringElt(m_gen[2], "rst" );
		}
		return rep;
	}

	/**
	 * Rewrites an "rst" word in "abc" letters; e.g. "rt" becomes "abc" and "S" becomes "B".
	 * Characters outside r, s, t, R, S and T are dropped.
	 */
	private String convertToABC(String s){
		String rep="";
		for(int i=0;i<s.length();i++){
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

	/**
	 * Builds a half-tube, radial angle 0 to π, around one polyline from one frame per polyline
	 * vertex. The frame radius is widened at the ends from the angle the polyline makes with its
	 * neighbouring polylines. Corners use the same grid positions as make2DGrid, so quads line up
	 * with the 2D grids.
	 */
	private PgElementSet getQtube(PgPolygonSet[] NO, PgPolygonSet pol, int indPol, symGroup sym){
		PgElementSet	tube = new PgElementSet( 3 );
		PiVector polIndex = pol.getPolygon(0);
		PdVector[] vertex = pol.getVertices();
		
		int	radialDiscr = m_discr;
		int	polyDiscr = m_discr;
		tube.setNumVertices( polyDiscr * radialDiscr );
		
		PdVector[] frame_e2 	= new PdVector[ polyDiscr ];
		PdVector[] frame_e3 	= new PdVector[ polyDiscr ];
		PdVector[] frame_base = new PdVector[ polyDiscr ];
		PdVector[] polygon = pol.getVertices();
		PdVector[] normal = pol.getVertexNormals();

		PiVector nb;
		PiVector[] neighbor = sym.getNeighbor();

		nb = neighbor[indPol];
		PgPolygonSet nPol0 = NO[nb.m_data[0]];
		PgPolygonSet nPol1 = NO[ nb.m_data[2] ];
			
		// Compute angles between both ends and base polygons and their neighbors
		PdVector dir1 = PdVector.subNew( vertex[polIndex.m_data[1]], pol.getVertex(0) );
		PdVector dir2 = PdVector.subNew( nPol0.getVertex(polIndex.m_data[1]), nPol0.getVertex(0) );
		PdVector normAtN = pol.getVertexNormal(0);
		// n × (d × n) removes the component along the unit normal, so the angle is measured in the
		// tangent plane.
		dir1 = PdVector.crossNew(normAtN,PdVector.crossNew(dir1,normAtN) );
		dir2 = PdVector.crossNew(normAtN, PdVector.crossNew(dir2,normAtN) );
		
		// PdVector.angle is converted from degrees with π/180 here.
		double angleEnd = (Math.PI/180.) * PdVector.angle(dir1, dir2 );   		
		
		dir1 = PdVector.subNew( vertex[polIndex.m_data[polyDiscr-2]], pol.getVertex	(1) );
		dir2 = PdVector.subNew( nPol1.getVertex(polIndex.m_data[polyDiscr - 2]), nPol1.getVertex(1) );
		PdVector normAtO = pol.getVertexNormal(1);

		dir1 = PdVector.crossNew( normAtO, PdVector.crossNew(dir1,normAtO) );
		dir2 = PdVector.crossNew( normAtO, PdVector.crossNew(dir2,normAtO) );
		int sign = sym.getElementOrientation()[indPol] ? 1 : -1;
		double angleStart;

		if( sign == -1 )
			angleStart = Math.abs( PdVector.angleWithOrientation( dir1, dir2, normAtO ) );
		else
			angleStart = Math.abs( PdVector.angleWithOrientation( dir2, dir1, normAtO ) );
		
		// The cotangent of the half-angle is linearly interpolated along the tube, and atan(1/d)
		// recovers half the end angle at each end. Example: a right angle gives d = 1 and radius
		// √2.
		double dEnd = 1.0 / ( Math.tan( angleEnd / 2.0 ) );
		double dStart = 1.0 / ( Math.tan( angleStart / 2.0 ) );

		////////////
		// After taking care of the angles at the ends and the base polygons, we now deal with the inner frames.
		// First for the end polygon
		
		frame_e2[0] = pol.getVertexNormal( 1 );
		// Frames run backwards along the polyline: frame 0 sits at endpoint 1, frame i at the
		// polyline's vertex polyDiscr-1-i, and the last frame at endpoint 0.
		PdVector tanDir = PdVector.subNew( vertex[polIndex.m_data[polyDiscr-2]], vertex[polIndex.m_data[polyDiscr-1]] );
		
		if( sign == 1 ){ 
			PdVector n = PdVector.crossNew( frame_e2[0], tanDir );
			frame_e3[0] = PdVector.crossNew( n, frame_e2[0] );
		}else{
			PdVector n = PdVector.crossNew( tanDir, frame_e2[0] );
			frame_e3[0] = PdVector.crossNew( frame_e2[0], n );
		}
		
		frame_e3[0].normalize();
		PuVectorGeom.rotatePointAroundVector( frame_e3[0], frame_e3[0], frame_e2[0], ( - 1.0 * sign * angleStart / 2.0 ) );
		
		frame_e3[0].setLength( 1./Math.sin( angleStart / 2.0 ) );
		frame_base[0] = polygon[1];
		frame_e2[0].multScalar( 1.0 * sign );

		for(int i = 1; i < polyDiscr - 1; i++){
			frame_e2[i] = normal[ polIndex.m_data[ polyDiscr - 1 - i ] ];
			frame_e2[i].normalize();
			tanDir = PdVector.subNew( vertex[polIndex.m_data[polyDiscr - i - 2]], vertex[polIndex.m_data[polyDiscr - 1 -i]] );
			
			if(sign == 1 ){
				frame_e3[i] = PdVector.crossNew( tanDir, frame_e2[i] );
			}else{
				frame_e3[i] = PdVector.crossNew( frame_e2[i], tanDir );
			}
			
			frame_e3[i].normalize();
			double t = (double)i / (double)(polyDiscr - 1);// parameters
			double di = ( 1. - t )* dStart + t * dEnd;//interpolating linearly the distance
			double alphai = Math.atan( 1.0 / di );// angle for this radius
			double ri = 1.0 / Math.sin( alphai );
			// Angles below π/6 would make 1/sin explode, so the radius is capped at 1/sin(π/6) =
			// 2.
			if( alphai < Math.PI/6. )
				ri = 1.0 / Math.sin( Math.PI / 6. );
			PuVectorGeom.rotatePointAroundVector( frame_e3[i], frame_e3[i], frame_e2[i], ( - 1.0 * sign * (Math.PI / 2.0 - alphai ) ) );
			frame_e3[i].setLength( ri );
			frame_base[i] = polygon[polIndex.m_data[polyDiscr - 1 - i]];
			frame_e2[i].multScalar( 1.0 * sign );
		}

		// Now we look at the other end!!!!
		frame_e2[polyDiscr - 1] = normal[polIndex.m_data[0]];
		frame_e2[polyDiscr - 1].normalize();
		tanDir = PdVector.subNew( vertex[polIndex.m_data[1]], vertex[polIndex.m_data[0]] );
		
		if( sign == 1 ){ 
			PdVector n = PdVector.crossNew( frame_e2[polyDiscr - 1], tanDir );
			frame_e3[polyDiscr - 1] = PdVector.crossNew( n, frame_e2[polyDiscr - 1] );
		}else{
			PdVector n = PdVector.crossNew( tanDir, frame_e2[polyDiscr - 1] );
			frame_e3[polyDiscr - 1] = PdVector.crossNew( frame_e2[polyDiscr - 1], n );
		}
		
		frame_e3[polyDiscr - 1].normalize();
		PuVectorGeom.rotatePointAroundVector( frame_e3[polyDiscr - 1], frame_e3[polyDiscr - 1], frame_e2[polyDiscr - 1], sign * angleEnd / 2.0 );
		double len = -1.;
		if( angleEnd/2. < Math.PI/6. )
			len = 1.0/Math.sin( Math.PI/6. );
		else
			len = 1.0 / Math.sin( angleEnd / 2.0 );
		
		frame_e3[polyDiscr - 1].setLength( len );
				
		frame_base[polyDiscr - 1] = polygon[0];
		frame_e2[polyDiscr - 1].multScalar( 1.0 * sign );

		////////////////
		// Now the core of the program. WE PRODUCE THE TUBIFIED GEOMETRY!!!
		
		double[] vcos = new double[radialDiscr];
		double[] vsin = new double[radialDiscr];
		double vFac = Math.PI / (radialDiscr - 1);
		// Reuses m_vertex as scratch, replacing the 2D tile corners that getVertices2D returns.
		m_vertex = new PdVector[polyDiscr * radialDiscr];
		double t;
		for(int j=0;j<radialDiscr;j++){
			t = vFac * j;
			vcos[j] = Math.cos( t );
			vsin[j] = Math.sin( t );
		}
		
		// Radial angle 0 gives +e2 and angle π gives -e2, so vertices 0 to 3 are the tube's four
		// corners at the two ends.
		m_vertex[0] = PdVector.blendNew( 1, frame_e2[polyDiscr - 1], 0, frame_e3[polyDiscr - 1]);
		m_vertex[1] = PdVector.blendNew( 1, frame_e2[0], 0, frame_e3[0] );
		m_vertex[2] = PdVector.blendNew( -1, frame_e2[0], 0, frame_e3[0] );
		m_vertex[3] = PdVector.blendNew( -1, frame_e2[polyDiscr - 1], 0, frame_e3[polyDiscr - 1]);
		
		m_vertex[0].multScalar( m_tubeRadius );
		m_vertex[1].multScalar( m_tubeRadius );
		m_vertex[2].multScalar( m_tubeRadius );
		m_vertex[3].multScalar( m_tubeRadius );
		
		tube.setVertex(0, PdVector.blendNew( 1.0, m_vertex[0], 1.0, frame_base[polyDiscr - 1]));
		tube.setVertex(1, PdVector.blendNew( 1.0, m_vertex[1], 1.0, frame_base[0]));
		tube.setVertex(2, PdVector.blendNew( 1.0, m_vertex[2], 1.0, frame_base[0]));
		tube.setVertex(3, PdVector.blendNew( 1.0, m_vertex[3], 1.0, frame_base[polyDiscr - 1]));

		int ind = 4;
		for(int j=1;j<radialDiscr-1;j++){
			m_vertex[ind] = PdVector.blendNew( vcos[j], frame_e2[0], vsin[j], frame_e3[0] );
			m_vertex[ind].multScalar( m_tubeRadius );
			tube.setVertex(ind, PdVector.blendNew( 1.0, m_vertex[ind], 1.0, frame_base[0] ));
			ind++;	
		}
		
		for(int i=1;i<polyDiscr-1;i++){
			for(int j=0;j<radialDiscr;j++){
				m_vertex[ind] = PdVector.blendNew( vcos[j], frame_e2[i], vsin[j], frame_e3[i] );
				m_vertex[ind].multScalar( m_tubeRadius );
				tube.setVertex(ind, PdVector.blendNew( 1.0, m_vertex[ind], 1.0, frame_base[i]));
				ind++;	
			}
		}
		
		for(int j=1;j<radialDiscr-1;j++){
			m_vertex[ind] = PdVector.blendNew( vcos[j], frame_e2[polyDiscr - 1], vsin[j], frame_e3[polyDiscr - 1] );
			m_vertex[ind].multScalar( m_tubeRadius );
			tube.setVertex(ind, PdVector.blendNew( 1.0, m_vertex[ind], 1.0, frame_base[polyDiscr - 1]));
			ind++;	
		}
		
		int n = polyDiscr;
		int noe = (n-1)*(n-1);
		tube.setNumElements(noe);
		
		// Grid position (row i, column j) is frame i at radial step j. Positions 0, n-1, n(n-1)
		// and n²-1 map to corners 1, 2, 0 and 3, as in make2DGrid.
		PiVector index = new PiVector(n*n);
		index.setEntry(0,1);
		index.setEntry(n-1,2);
		index.setEntry(n*(n-1), 0);
		index.setEntry((n+1)*(n-1), 3);
		ind = 0;

		for(int i=0;i<n*n;i++){
			if((i != 0) && (i != n-1) && (i != n*(n-1)) && (i != (n+1)*(n-1))){
				index.setEntry(i,4+ind);
				ind++;
			}
		}

		ind = 0;
		for(int i=0;i<n-1;i++){
			for(int j=0;j<n-1;j++){
				int a = index.m_data[i*n + j];
				int b = index.m_data[i*n + j + 1];
				int c = index.m_data[(i + 1) * n + j + 1];
				int d = index.m_data[(i + 1) * n + j];
				tube.setElement(ind, a, b, c, d);
				ind++;
			}
		}
		tube.makeVertexNormals();
		return tube;
	}

	/**
	   Create the 2D grid in 3D-space
	*/
	private PgElementSet make2DGrid(PdVector[] N, int n){
		// Builds an n × n quad grid over a hyperbolic quadrilateral, with corners kept at vertices
		// 0 to 3, and hands it back in hyperboloid coordinates with its neighbour table set. The
		// cell formulas assume n ≥ 3, where the four corner cells are distinct.
		PgElementSet geom = new PgElementSet( 3 );
		for(int i=0;i<4;i++){
			geom.setVertex(i, N[i]);
		}
		// The Klein model turns geodesics into straight lines, so interior grid points can be
		// found by intersecting ordinary lines.
		PuHyperboloid.hyperboloidToKlein(geom.getVertices());
		
		int nov = 4;
		int newnov = n*n;
		int newnoe = (n - 1)*(n - 1);
		int ind = 0;
		PdVector[] vertex = N;
		geom.setNumVertices(newnov);
		geom.setNumElements(newnoe);

		PdVector[] N1N0 = PuHyperboloid.makeEdge(vertex[1], vertex[0], n);
		PdVector[] N2N3 = PuHyperboloid.makeEdge(vertex[2], vertex[3], n);
		PdVector[] N1N2 = PuHyperboloid.makeEdge(vertex[1], vertex[2], n);
		PdVector[] N0N3 = PuHyperboloid.makeEdge(vertex[0], vertex[3], n);

		PuHyperboloid.hyperboloidToKlein(N1N0);
		PuHyperboloid.hyperboloidToKlein(N2N3);
		PuHyperboloid.hyperboloidToKlein(N1N2);
		PuHyperboloid.hyperboloidToKlein(N0N3);
		
		// Vertex layout is: 4 corners, the n-2 interior samples of edge N1N2, then full rows 1 to
		// n-2, then the n-2 interior samples of edge N0N3.
		for(int j=1;j<n-1;j++){
			geom.setVertex(nov + ind, N1N2[j]);
			ind++;
		}	

		for(int i=1;i<n-1;i++){
			PdVector dir = PdVector.subNew(N1N0[i], N2N3[i]);
			dir.normalize();
			for(int j=0;j<n;j++){
				PdVector iPoint = new PdVector(3);
				PdVector dir1 = PdVector.subNew(N0N3[j], N1N2[j]);
				dir1.normalize();
				// Each interior point is where the line between matching samples of N0N3 and N1N2
				// crosses the line between matching samples of N1N0 and N2N3.
				PuVectorGeom.intersectionOfLineAndLine( iPoint, N0N3[j], dir1, N1N0[i], dir );
				geom.setVertex(nov + ind, iPoint);
				ind++;
			}
		}

		for(int i=1;i<n-1;i++){
			geom.setVertex(nov + ind, N0N3[i]);
			ind++;
		}
	
		// Corner positions 0, n-1, n(n-1) and n²-1 take corners 1, 2, 0 and 3; e.g. n=3 gives
		// positions 0, 2, 6 and 8.
		PiVector index = new PiVector(n*n);
		index.setEntry(0,1);
		index.setEntry(n-1, 2);
		index.setEntry(n*(n-1), 0);
		index.setEntry((n+1)*(n-1), 3);
		ind = 0;

		for(int i=0;i<n*n;i++){
			if((i != 0) && (i != n-1) && (i != n*(n-1)) && (i != (n+1)*(n-1))){
			index.setEntry(i,nov+ind);
			ind++;
			}
		}

		ind = 0;
		for(int i=0;i<n-1;i++){
			for(int j=0;j<n-1;j++){
				int a = index.m_data[i*n + j];
				int b = index.m_data[i*n + j + 1];
				int c = index.m_data[(i + 1) * n + j + 1];
				int d = index.m_data[(i + 1) * n + j];
				geom.setElement(ind, a, b, c, d);
				ind++;
			}
		}
		geom.makeVertexNormals();
				
		// Neighbours are listed in the order +1, +(n-1), -1, -(n-1) with -1 at the border. For
		// n=4, cell 0 is {1,3,-1,-1} and interior cell 4 is {5,7,3,1}.
		PiVector[] neighbor = new PiVector[newnoe];
		PiVector.realloc( neighbor, newnoe, 4 );
		neighbor[0].set(new int[]{1, n-1, -1, -1});
		neighbor[n - 2].set(new int[]{-1, (2 * n - 3), (n - 3), -1});
		neighbor[(n - 1) * (n - 2)].set(new int[]{(n - 1) * (n - 2) + 1, -1, -1, (n - 1) * (n - 2) - (n - 1)});
		neighbor[(n * (n - 2))].set(new int[]{-1, -1, n * (n - 2) - 1, n * (n - 2) - (n - 1)});
		
		for( int i = 1; i <= ( n - 3 ); i++){
			neighbor[i * (n - 1)].set(new int[]{i * (n - 1) + 1, (i + 1) * ( n - 1), -1, (i - 1) * (n - 1)});
			int aux = (n - 1) * ( n - 2 ) + i;
			neighbor[aux].set(new int[]{aux + 1, -1, aux - 1 , aux - (n - 1)});
			aux = i * (n - 1) + ( n - 2 );
			neighbor[aux].set(new int[]{-1, aux + (n - 1), aux - 1, aux - (n - 1)});
			neighbor[i].set(new int[]{i + 1, i + (n - 1), i - 1, -1});
		}	

		int aux;
		for(int i=0;i<n-3;i++){
			aux = n + i*(n-1);
			for(int j=0;j<n-3;j++){
				neighbor[aux].set(new int[]{aux+1, aux+(n-1), aux-1, aux-(n-1)});
				aux++;
			}
		}

		geom.setNeighbours(neighbor);
		PuHyperboloid.kleinToHyperboloid(geom.getVertices());
		return geom;
	}
	
	public String[] getLowIndexSubGroup(String genH){
		searchLowIndexSubGroup(genH);
		return m_lowIndexSub;
	}

	private void searchLowIndexSubGroup(String genH){
		// Loads a group description into PuSubgroup's shared state before searching, so concurrent
		// searches would overwrite each other's group.
		String[] elt = this.m_symM_S.getCosetElements();
		String[] G = new String[3];
		G[0] = new String("group name:g;");
		G[1] = new String("group generators:rst;");
		G[2] = new String("group relators:"+m_symM_S.getRelators());
		PuSubgroup.setGroup(G);
		PuSubgroup.setElementOfGroup(elt);
		
		m_lowIndexSub = PuSubgroup.searchSubgroup(genH);
	}

	public PgElementSet[] getTubifiedEdge(){
		makeTubeEdge();
		return m_tubeEdge;
	}
	
	/**
	 * One tube per polyline of this map, using this map's own group for neighbour angles.
	 */
	private void makeTubeEdge(){
		PgPolygonSet[] NO = getNO();

		for(int i=0;i<NO.length;i++)
			m_tubeEdge[i] = getQtube(NO, NO[i], i, m_symM_S);
	}

	public void hasFundQtube(boolean b){
		m_hasFundQtube = b;
	}
	
	public static void setDisplay( PvDisplayIf display ){
		m_display = display;
	}

	/**
	 * A single closed loop around the corner quad with 2·m_discr samples per side. Each side
	 * stores all its samples, so corners appear twice; e.g. m_discr=5 gives 40 vertices.
	 */
	public PgPolygonSet[] getPipe(){
		PdVector[] corner = getCornerPoints();
		int noqt = m_symS_g.getNumElements();
		PgPolygonSet[] pipe = new PgPolygonSet[noqt];
		pipe[0] = new PgPolygonSet(3);
		PgPolygonSet pol = pipe[0];

		pol.setNumVertices(4);
		pol.setNumPolygons(1);
		pol.setVertices( corner );
		PiVector loop = new PiVector(5);
		loop.m_data[0] = 0;
		loop.m_data[1] = 1;
		loop.m_data[2] = 2;
		loop.m_data[3] = 3;
		loop.m_data[4] = 0;
		pol.setPolygon( 0, loop );

		int n = 2 * m_discr;
		int nov = pol.getNumVertices();
		int noe = pol.getNumPolygons();//should be equal to one
		int newnov = (4 * (n - 1) + nov) * noe;
		pol.setNumVertices( newnov );
		int indv = 0;
		for( int i = 0; i < noe; i++ ){
			PiVector index = new PiVector( 4 * n );
			for( int j = 0; j < 4; j++ ){
				PdVector[] e = PuHyperboloid.makeEdge( corner[j], corner[(j+1)%4], n );
				
					for( int k = 0; k < n; k++ ){
						pol.setVertex( indv, e[k] );
						index.setEntry( indv, indv );
						indv++;
					}
			}
			pol.setPolygon( i, index );
		}
		return pipe;
	}

	private PdVector[] getCornerPoints(){
		PdVector[] corner = new PdVector[4];
		for( int i=0;i<4;i++ )
			corner[i] = new PdVector( 3 );
		
		// The starting corner is N when the third generator word contains 's', otherwise M.
		if( m_gen[2].contains( "s" ) )
			corner[0] = m_N;
		else
			corner[0] = m_M;

		// The generators m_gen[0], m_gen[2] and m_gen[1] are turned into matrices A, B and C.
		PdMatrix A = PuIsometry.getTrans( m_gen[0], m_isometry, "rst" );
		PdMatrix B = PuIsometry.getTrans( m_gen[2], m_isometry, "rst" );
		PdMatrix C = PuIsometry.getTrans( m_gen[1], m_isometry, "rst" );
		// Quarter-tube: corner 1 is midway between N and AN, corner 2 midway between CN and CAN,
		// and corner 3 is CN.
		if(m_ftype.equals( TYPE_111 )){
			PdVector AN = new PdVector( 3 );
			PdVector CN = new PdVector( 3 );
			PdVector CAN = new PdVector( 3 );
			AN.leftMultMatrix( A, corner[0] );
			CN.leftMultMatrix( C, corner[0] );
			CAN.leftMultMatrix( C, AN );
			corner[1].copy( PuHyperboloid.getMidPoint( corner[0], AN ) );
			corner[2].copy( PuHyperboloid.getMidPoint( CN, CAN ) );
			corner[3].copy( CN );
		}else if(m_ftype.equals(TYPE_121)){
			corner[1].leftMultMatrix( A, corner[0] );
			PdMatrix C_i = new PdMatrix( 3 );
			C_i.copy( C );
			C_i.invert();
			PdVector pf[] = new PdVector[10];
			PdMatrix BC_i = new PdMatrix( 3 );
			BC_i.mult( B, C_i );
			pf = PuHyperboloid.getFixePoints(BC_i);
			corner[3].copy( pf[0] );
			corner[2].leftMultMatrix( A, corner[3] );
		}
		return corner;	
	}

	/**
	 * Lists each skeleton vertex's neighbours. Interior vertices get next and previous, last
	 * vertices get their own previous vertex plus the neighbouring polyline's, and each first
	 * vertex gets a fan of q second vertices walked through m_skNeighbor.
	 */
	public PiVector[] getSkeletonVertexNeighbor(){
		int nov = m_skeleton.getNumVertices();
		int nop = m_skeleton.getNumPolygons();
		
		PiVector[] neighbor = new PiVector[nov];
		PiVector[] polygon = m_skeleton.getPolygons();

		for(int i=0;i<nop;i++){
			int polSize = polygon[i].getSize();
			for(int j=1;j<polSize-1;j++){
				neighbor[polygon[i].m_data[j]] = new PiVector(2);
				neighbor[polygon[i].m_data[j]].m_data[0] = polygon[i].m_data[j+1];
				neighbor[polygon[i].m_data[j]].m_data[1] = polygon[i].m_data[j-1];
			}
		}

		PiVector npol;
		for( int i = 0; i < nop; i++ ){
			int polSize = polygon[i].getSize();
			npol = m_skeleton.getPolygon( m_skNeighbor[i].m_data[1] );
			neighbor[polygon[i].m_data[polSize-1]] = new PiVector(2);
			neighbor[polygon[i].m_data[polSize-1]].m_data[0] = polygon[i].m_data[polSize-2];
			neighbor[polygon[i].m_data[polSize-1]].m_data[1] = npol.m_data[polSize-2];
		}

		boolean[] checked = new boolean[nov];
		// The fan size is the target map's q; e.g. q=3 collects the second vertex of this polyline
		// and of the next two reached by m_skNeighbor[t][0].
		int valence = m_targetMap.getParameters().m_data[3];
		
		for(int i=0;i<nop;i++){
			int t, r;
			int s = polygon[i].m_data[0];
			if(!checked[s]){
				neighbor[s] = new PiVector(valence);
				neighbor[s].m_data[0] = polygon[i].m_data[1];
				t = i;

				for(r=1;r<valence;r++){
					t = m_skNeighbor[t].m_data[0];
					neighbor[s].m_data[r] = polygon[t].m_data[1];
				}
				checked[s] = true;
 			}
		}
		return neighbor;
	}
}
