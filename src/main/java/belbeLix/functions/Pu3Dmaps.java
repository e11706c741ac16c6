/*
 * Builds and shows a regular map as a 3D surface in JavaView. computeFundTriangle places the
 * triangle O, M, N for the current space. compute3DMap turns that triangle into one tile per
 * element of G and joins the tiles into m_elementSet, and makeTube joins per-tile quarter tubes
 * into m_tube. The surface, the tube and the NO paths all use one neighbour walk that puts tile
 * k's data in block k of the shared arrays. The static m_tile, m_OM and m_NO are shared with the
 * static helpers, so compute3DMap must run before getNO or makeTube. When makeTargetTubeMap finds
 * a target map, the surface and lines come from that map instead.
 */
package belbeLix.functions;

import belbeLix.grid.PwPutGrid;
import belbeLix.gui.PwShow;
import belbeLix.number.PgQuarterTube;
import belbeLix.number.PgTile;
import belbeLix.sparser.PsRMDatabase;
import belbeLix.vecmath.PuIsometry;
import belbeLix.vecmath.PuSpace;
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

import jvx.geom.PwCleanMesh;

/**RegularMap view by JavaView.
 * タイルを貼り合わせた3次元の曲面と、その上のチューブを表示する
 */
public class Pu3Dmaps extends PuPlanarMaps {
	protected PuPlanarMaps m_puPlanar;
	protected PwShow m_pShow;
	protected  PgElementSet	m_elementSet = new PgElementSet(3);
	/**
	 * One tile per element of G, stored at the slot getIndexOfEltInG gives its word; filled by
	 * compute3DMap and read by computeNO and makeTube.
	 */
	protected static PgElementSet[] m_tile;
	/**
	 * Segment set O→M, static so that get3DOM can return it or a copy of it.
	 */
	public static PgPolygonSet m_OM;
	public PgPolygonSet m_MN;
	public static PgPolygonSet m_NO;
	protected boolean m_isVisible;
	protected boolean m_tubeIsVisible;
	protected PvDisplayIf m_display;
	protected PuFtube m_puFtube;
	/**
	 * Tube built by makeTube, laid out in the same per-tile blocks as the surface.
	 */
	protected PgElementSet m_tube;
	
	
	/**コンストラクター
	 * 
	 */
	public Pu3Dmaps(){
		m_elementSet.setName("3D");
		m_OM = new PgPolygonSet(3);
		m_MN = new PgPolygonSet(3);
		m_NO = new PgPolygonSet(3);
		m_OM.setName("OM");
		m_MN.setName("MN");
		m_NO.setName("NO");
		m_tube = new PgElementSet(3);
	}
	
	/** {@link PwShow}のインスタンスを登録する。
	 * @param pShow
	 */
	@Override
	public void setShow(PwShow pShow){
		m_pShow = pShow;
	}
	
	/** PuPlanarMapsのインスタンスを登録する。
	 * @param planarMap
	 */
	public void setPlanarMap(PuPlanarMaps planarMap){
		m_puPlanar = planarMap;
		// The link goes both ways, so the planar map reaches this view through its m_pu3Dmap.
		planarMap.m_pu3Dmap = this;
	}
	/**表示されているか
	 * @return
	 */
	@Override
	public boolean isVisible(){
		return m_isVisible;
	}
	/**空間の種類に応じて基本三角形の頂点 O, M, N を計算する
	 */
	
	public void computeFundTriangle(){
		PdVector M = new PdVector();
		PdVector N = new PdVector();
		PdVector O = new PdVector();
		// Cases -1, 0 and 1 use hyperbolic, plane and spherical formulas.
		switch(PuSpace.SPACE){
		case -1:
			O = new PdVector(1,0,0);
			// cos a = cos(π/q)/sin(π/p); for p = 3, q = 7 this is 0.901/0.866 ≈ 1.040, which is at
			// least 1, as acosh needs.
			double cosa = Math.cos(Math.PI/m_q)/Math.sin(Math.PI/m_p);
			double cosb = Math.cos(Math.PI/m_p)/Math.sin(Math.PI/m_q);

			// Since cosh² − sinh² = 1, N and M lie on the sheet x² − y² − z² = 1 through O =
			// (1,0,0), with N in the plane z = 0 and M in the plane y = 0.
			N = new PdVector(cosb,-Math.sinh(PuMath.acosh(cosb)),0);
			M= new PdVector(cosa,0,PuMath.sinh(PuMath.acosh(cosa)));

			break;
		case 0:
			O = new PdVector(0,0,1);
			M = new PdVector(0,0.5,1);
			
			// In the plane z = 1, N sits at −0.5·tan(π/p) on x; for p = 4 that gives N = (−0.5, 0,
			// 1).
			N = new PdVector(-0.5 * Math.tan(Math.PI/m_p),0,1);
			
			PgTile.initParallelogram();
			
			break;
		case 1:
			
			cosa = Math.cos(Math.PI/m_q)/Math.sin(Math.PI/m_p);
			cosb = Math.cos(Math.PI/m_p)/Math.sin(Math.PI/m_q);

			// Here cos a and cos b must be at most 1 for acos, and M, N and O come out as unit
			// vectors.
			M = new PdVector(0,cosa,Math.sin( Math.acos(cosa)));
			N = new PdVector(Math.sin(Math.acos(cosb)),cosb,0);
			O= new PdVector(0,1,0);
			// Only the spherical case hands the triangle to PuIsometry and refreshes m_rst, the
			// isometries that getTrans later uses to move tile lines.
			PuIsometry.setTriangle(new PdVector[]{M,N,O});
			PuIsometry.isSpherical2D(false);
			m_rst = PuIsometry.getIsometries();
			break;
		}
		PgTile.init(M,N,O);
		// m_OM is reset to the single segment O→M; get3DOM copies it to all tiles only in a clone.
		m_OM.setNumVertices(2);
		m_OM.setNumPolygons(1);
		m_OM.setVertex(0, O);
		m_OM.setVertex(1, M);
		m_OM.setPolygon(0, 0,1);
		// m_MN holds the segments from M to N of all tiles.
		m_MN.setNumVertices(2);
		m_MN.setNumPolygons(1);
		m_MN.setVertex(0, M);
		m_MN.setVertex(1, N);
		m_MN.setPolygon(0, 0,1);
		PgTile.makeLines(m_MN);
	}
	
	public void compute3DMap(){
		computeFundTriangle();

		
		m_tile = new PgElementSet[m_eltG.length];
		String c,ch;
		for(int i=0;i<m_coset.length;i++){
			// A tile's word is the inverse of a coset representative followed by an element of H,
			// and getIndexOfEltInG turns that word into the tile's slot in G.
			c= PuIsometry.getInverseStringElt(m_coset[i],"rst");
			for(int j=0;j<m_eltH.length;j++){
				ch = c + m_eltH[j];
				int index = PuSubgroup.getIndexOfEltInG(ch, m_rRsSt, "rst", true);
				
				m_tile[index] = PgTile.getGeometry(ch,i);

				m_tile[index].setName(index+"");
				

				// Tiles of elements marked as not oriented get each element's vertex order
				// reversed, which flips their face orientation.
				if(!m_oriented[index]) 
					for(int k=0;k<m_tile[index].getNumElements();k++)
						m_tile[index].getElement(k).invert();

			}
		}
		
		// merge reads tile 0 and every neighbour, so the coset and H loops must have filled all
		// m_eltG.length slots.
		merge(m_tile);

	}

	/**
	 * Puts a map of genus > 1 on the tube around the target map that the data names for it, by
	 * its generators, with its lines in space; returns that map, or null without a target.
	 */
	public PuRMaps makeTargetTubeMap() {
		// An already built map is returned again, so the lookup and line building run once. Genus
		// below 2 or no generators return m_rmap unchanged, which may be null.
		if (m_rmap != null || m_g < 2 || m_generatorABC == null) return m_rmap;
		// The database key reads, for example, R3.1'{3,7} for g = 3, i = 1, a dual map, p = 3 and
		// q = 7.
		String name = "R" + m_g + "." + m_i + (m_dual ? "'" : "") + "{" + m_p + "," + m_q + "}";
		String target = PsRMDatabase.getTargetMap(name);
		PiVector param = new PiVector(6);
		if (target != null) PsRMDatabase.getParameters(param, target);
		// Entry 2 is where p sits in the g, i, p, q, a, b order used below. Without a target the
		// vector is never filled; a value below 2 returns null and leaves m_rmap unset, so later
		// calls try again.
		if (param.m_data[2] < 2) return null;
		String ftype = PsRMDatabase.getFtype(name);
		PuRMaps trg = new PuRMaps(param, (PuRMaps)null, (String[])null, false, ftype);
		PuRMaps rm = new PuRMaps(new PiVector(new int[] {m_g, m_i, m_p, m_q, m_a, m_b}), trg, m_generatorABC, m_dual, ftype);
		// m_elementSet and the three shared line sets are handed to the new map, which fills them
		// through getTri3D and the make…3D calls.
		rm.setGeometries(m_elementSet, new PgElementSet(3));
		rm.getTri3D();
		m_elementSet.setName("3D");
		rm.setLines(m_NO, m_OM, m_MN);
		rm.makeNO3D();
		rm.makeOM3D();
		rm.makeMN3D();
		// Once m_rmap is set, getNO and get3DOM return the line sets built here as they are.
		return m_rmap = rm;
	}
	/**各タイルを隣接関係に沿ってマージし、エレメントセットとしてm_elementSetに格納する。
	 * @param tile
	 */
	private void merge(PgElementSet[] tile){
		// The copy puts tile 0 in block 0. Every tile must have tile 0's vertex and element
		// counts, because each one gets a block of that size.
		m_elementSet.copy(tile[0]);
		int i,j,locnov,locnoe;
		locnov = tile[0].getNumVertices();
		locnoe = tile[0].getNumElements();
		int not = tile.length;
		
		m_elementSet.setNumVertices(not * locnov);
		m_elementSet.setNumElements(not * locnoe);
		
		// This is a breadth-first walk over the three neighbours of each tile: generated is the
		// queue, and visited stops a tile from being written twice.
		PiVector[] neighbor = getNeighbor();
		boolean[] visited = new boolean[not];
		int[] generated = new int[not];
		int next = 1;
		visited[0] = true;
		generated[0] = 0;
		for(int m=0;m<not;m++){
			PiVector nb = neighbor[generated[m]];
			for(i=0;i<3;i++){
				if(!visited[nb.m_data[i]]){
					PgElementSet nt = tile[nb.m_data[i]]; 

					for(j=0;j<locnov;j++){
						// Tile k's vertices go to slots k·locnov onward; with locnov = 10, tile 5
						// fills slots 50 to 59.
						m_elementSet.setVertex(nb.m_data[i]*locnov+j,nt.getVertex(j));
					}
					for(j=0;j<locnoe;j++){
						PiVector f = nt.getElement(j);
						// Element indices are shifted by the same block start, so they point at
						// this tile's copied vertices.
						f.add(nb.m_data[i]*locnov);
						m_elementSet.setElement(nb.m_data[i]*locnoe+j,f);
						m_elementSet.setElementColor(nb.m_data[i]*locnoe+j,nt.getElementColor(j));
					}
					visited[nb.m_data[i]] = true;
					generated[next] = nb.m_data[i];
					// At most not − 1 tiles are queued after tile 0, and the guard keeps next
					// inside the array.
					if(next < generated.length-1){
						next++;
					}
				}
			}
		}
		m_elementSet.makeVertexNormals();
	}
	public static PgPolygonSet getNO(){
		
		// Without a target map the NO paths are rebuilt from m_tile on every call.
		if (m_rmap == null) computeNO();
		return m_NO;
	}
	public static PgPolygonSet get3DOM(){
		if (m_rmap != null) return m_OM;
		// A clone is used so that PgTile.makeLines does not replace the single segment kept in
		// m_OM.
		PgPolygonSet om = (PgPolygonSet)m_OM.clone();
		PgTile.makeLines(om);
		return om;
	}
	private static void computeNO(){
		int nop =  m_eltG.length;
		// Each tile gives one path of 7 vertices, built by getNO(PgElementSet).
		int n = 7;
		PgPolygonSet[] NO = new PgPolygonSet[nop];
		for(int i=0;i<nop;i++)	NO[i]=getNO(m_tile[i]);
		m_NO.copy(NO[0]);
		// Polygon k and vertices 7k to 7k+6 belong to tile k, placed by the same neighbour walk as
		// merge.
		m_NO.setNumPolygons(nop);
		m_NO.setNumVertices(nop*n);
		PiVector[] neighbor = getNeighbor();
		boolean[] visited = new boolean[nop];
		int[] generated = new int[nop];
		int next = 1;
		visited[0] = true;
		generated[0] = 0;
		for(int m=0;m<nop;m++){
			PiVector nb = neighbor[generated[m]];
			for(int i=0;i<3;i++){
				if(!visited[nb.m_data[i]]){
					PgPolygonSet nt = NO[nb.m_data[i]]; 

					for(int j=0;j<n;j++){
						m_NO.setVertex(nb.m_data[i]*n+j,nt.getVertex(j));
						m_NO.setVertexNormal(nb.m_data[i]*n+j,nt.getVertexNormal(j));
					}
					PiVector f = nt.getPolygon(0);
					// The path's indices are shifted by 7k, so they point into tile k's vertex
					// block.
					f.add(nb.m_data[i]*n);
					m_NO.setPolygon(nb.m_data[i],f);

					visited[nb.m_data[i]] = true;
					generated[next] = nb.m_data[i];
					if(next < generated.length-1){
						next++;
					}
				}
			}
		}
	}
	/**
	 * Builds a 7-vertex path through the tile's vertices 0, 3, 4, 5, 6, 7 and 1, with their
	 * normals, so the tile needs at least 8 vertices. The ends go to slots 0 and 1 and the inner
	 * vertices to slots 2 to 6; the index vector [0,2,3,4,5,6,1] restores path order.
	 */
	private static PgPolygonSet getNO(PgElementSet tile){
		int k;
		PgPolygonSet pol = new PgPolygonSet(3);
		int n = 7;
		pol.setNumVertices(n);
		pol.setNumPolygons(1);
		PdVector[] vertex = tile.getVertices();
		pol.setVertex(0, vertex[0]);
		pol.setVertex(1, vertex[1]);
		pol.setVertexNormal(0,tile.getVertexNormal(0));
		pol.setVertexNormal(1,tile.getVertexNormal(1));
		PiVector f = new PiVector(n);
		f.m_data[0] = 0;
		f.m_data[n-1] = 1;
		for(int i=1;i<n-1;i++){
			k = i + 2;
			pol.setVertex(i+1, vertex[i+2]);
			pol.setVertexNormal(i+1,tile.getVertexNormal(k));
		}
		
		for(int i=1;i<n-1;i++)	f.m_data[i] = i+1;
		pol.setPolygon(0, f);
		return pol;
	}
	/**平面の地図をトーラス上へ写す
	 * @param geom
	 */
	public void makeTorusMap(PgElementSet geom){
		int  i, k, nov;
		double t, s;
		
		// geom is overwritten by the planar map, so m_puPlanar must be set first.
		geom.copy(m_puPlanar.m_planar);
		
		geom.setName("3D");
		
		double a = m_a;
		double b = m_b;
		// tan(π/p) rescales a, and R rotates by 2π/q, halved when p = 6.
		double scale = Math.tan(Math.PI/m_p);
		double theta= (2*Math.PI)/m_q;
		if(m_p==6)	theta /= 2;
		PdMatrix R = new PdMatrix(3);
		R.set(new double[][]{{Math.cos(theta),-Math.sin(theta),0},{Math.sin(theta),Math.cos(theta),0},{0,0,1}});

		a *= scale;
		// For p = 6, q = 3 and m_a = 1, m_b = 0: a = 0.577 and θ = π/3, so (a, b) = (0.577, 0) +
		// (0.289, 0.5) = (0.866, 0.5).
		if(m_b==0&&m_p==6){
			PdVector dir = new PdVector(a,0,0);
			PdVector Rdir = new PdVector(3);
			Rdir.leftMultMatrix(R,dir);
			PdVector sum =PdVector.addNew(dir,Rdir); 
			a = sum.m_data[0];
			b = sum.m_data[1];
		}
		
		// When m_a = m_b, the p ≠ 6 case uses dir + R·dir, while the p = 6 case adds one more
		// rotation, giving dir1 + R·dir1.
		if(m_a==m_b){
			if(m_p!=6){
				PdVector dir = new PdVector(a,0,0);
				PdVector Rdir = new PdVector(3);
				Rdir.leftMultMatrix(R,dir);
				PdVector sum =PdVector.addNew(dir,Rdir); 
				a = sum.m_data[0];
				b = sum.m_data[1];
			}else{
				PdVector dir = new PdVector(a,0,0);
				PdVector Rdir = new PdVector(3);
				Rdir.leftMultMatrix(R,dir);
				PdVector dir1 = PdVector.addNew(dir,Rdir); 
				PdVector dir2 = new PdVector(3);
				dir2.leftMultMatrix(R,dir1);
				PdVector sum = PdVector.addNew(dir1,dir2);
				a = sum.m_data[0];
				b = sum.m_data[1];
			}
		}
		PdVector v = new PdVector(3);
		R.set(new double[][]{{Math.cos(theta),-Math.sin(theta),0},{Math.sin(theta),Math.cos(theta),0},{0,0,1}});
		// u = (a, b, 0) and v = R·u are the two periods; the matrix from mapXtoY on u, v and the x
		// and y axes is scaled by 2π.
		R.leftMultMatrix(v, new PdVector(a,b,0));
		PdVector u = new PdVector(a,b,0);
		PdVector w = new PdVector(1,0,0);
		PdVector z = new PdVector(0,1,0);
		PdMatrix SR = PuIsometry.mapXtoY(u,v,w,z);
		SR.multScalar(2*Math.PI);
		
		// Refining first gives the flat triangles enough vertices to follow the curved torus.
		PwPutGrid.refineGrid(geom);
		PdVector[]	vertex = geom.getVertices();
		nov = geom.getNumVertices();
		
		for(i = 0; i < nov; i++)	{
			
			// After SR, t and s are the angles of a torus with radii 2 and 1. Both are
			// 2π-periodic, so points 2π apart in t or s land on the same spot.
			vertex[i].leftMultMatrix(SR);
			
			t = vertex[i].m_data[0];
			s = vertex[i].m_data[1];
			vertex[i].m_data[0] = (2 + Math.cos(t))*Math.cos(s);
			vertex[i].m_data[1] = (2 + Math.cos(t))*Math.sin(s);
			vertex[i].m_data[2] = Math.sin(t);
		}
		
		// The shared line sets are refined and mapped in place, which changes them for every later
		// user.
		PgPolygonSet[] lines = new PgPolygonSet[]{m_OM,m_MN,m_NO};
		PdVector[] polVert;
		int j;
		for(j=0;j<3;j++){
			PwPutGrid.refinePolygonSet(lines[j], 10);
			polVert = lines[j].getVertices();
			for(k = 0; k < lines[j].getNumVertices(); k++)	{
				
				polVert[k].leftMultMatrix(SR);
				
				t = polVert[k].m_data[0];
				s = polVert[k].m_data[1];
				polVert[k].m_data[0] = (2 + Math.cos(t))*Math.cos(s);
				polVert[k].m_data[1] = (2 + Math.cos(t))*Math.sin(s);
				polVert[k].m_data[2] = Math.sin(t);
			}
		}
		
		geom.makeVertexNormals();
		
	}
	
	public void makeLineOfTile(){
		
		// Only the spherical case copies the lines to all tiles; the other spaces leave them
		// unchanged.
		switch(PuSpace.SPACE){
		case 1:
			makeLinesOfTilesSpherical(m_OM);
			makeLinesOfTilesSpherical(m_MN);
			makeLinesOfTilesSpherical(m_NO);
			break;
		case 0:
			break;
		case -1:
			break;
		}
	}
	
	
	
	/**
	 * Copies one polyline to every group element. Each word from the coset and H loops gives a
	 * matrix from m_rst. The refined vertices are moved by that matrix and appended, and polygon
	 * 0, shifted to the new vertex block, is stored at the element's index.
	 */
	public void makeLinesOfTilesSpherical(PgPolygonSet pol){
		
		PwPutGrid.refinePolygonSet(pol, 15);
		PdVector[] vertex = pol.getVertices();
		int nov = pol.getNumVertices();
		int newnov = nov * m_eltH.length * m_coset.length;
		int newnop = m_coset.length * m_eltH.length;
		pol.setNumVertices(newnov);
		pol.setNumPolygons(newnop);
		
		PdVector[] rotVertex;
		PdMatrix trans;
		int indv = 0 , inde = 0; //頂点を付け足していくindex
		// checked stops an element reached by two words from being added twice.
		boolean[] checked = new boolean[newnop + 1];
		int index = -1;
		for(int i=0;i<m_coset.length;i++){
			for(int j=0;j<m_eltH.length;j++){
				String inv = PuIsometry.getInverseStringElt(m_coset[i], "rst");
				String mov = inv + m_eltH[j];
				index =  PuSubgroup.getIndexOfEltInG(mov, m_rRsSt, "rst", true);
				if(!checked[index]){
					
					rotVertex = new PdVector[nov];
					trans = PuIsometry.getTrans(mov, m_rst, "rst");
					//変換した頂点の追加
					for(int k=0;k<nov;k++){
						rotVertex[k] = new PdVector(3);
						PdVector vhomo = PdVector.copyNew(vertex[k]);
						trans.leftMultMatrix(rotVertex[k], vhomo);
					}
					for(int k=0;k<nov;k++){
						pol.setVertex(indv, rotVertex[k]);
						indv ++;
					}
					//辺の追加
					PiVector tmp = PiVector.copyNew(pol.getPolygon(0));
					tmp.add(inde * nov);
					pol.setPolygon(index, tmp);
					checked[index] = true;
					inde ++;
				}
			}
		}
		
	}
	private void defaultMeshView(){
		m_elementSet.showEdges(false);
		// Normals are made only when smooth lighting is on and none exist yet.
		if (m_elementSet.isShowingSmoothLighting() && (!m_elementSet.hasVertexNormals()))
			m_elementSet.makeVertexNormals();
		m_elementSet.showSmoothLighting(true);
		m_elementSet.showElementColors(true);
	}
	
	@Override
	public void setDisplay(PvDisplayIf disp){
		m_display = disp;
	}
	
	@Override
	public void show(){
		updateDisplay();
		// The tube is redrawn only if it was visible before; m_puPlanar must be set because the
		// planar view is hidden here.
		if(m_tubeIsVisible)
			showTube(m_tubeIsVisible);
		m_puPlanar.setVisible(false);
	}
	
	@Override
	public void updateDisplay(){
		// A target map, if found, rewrites the surface before it is styled and shown.
		makeTargetTubeMap();
		defaultMeshView();
		// The surface is added to the display once; later calls only refresh it.
		if(!m_display.containsGeometry(m_elementSet)) m_display.addGeometry(m_elementSet);
		else m_elementSet.update(m_elementSet);
		m_display.selectCamera(0);
		

		setVisible(true);
		m_display.fit();
		m_display.update(m_display);
	}
	public void makeSphericalMap(PgElementSet geom){

		int nov = geom.getNumVertices();
		PdVector[] vertex = geom.getVertices();
		// geom's own vertices become the triangle for PuIsometry, and its isometries replace
		// m_rst.
		PuIsometry.setTriangle(vertex);
		PuIsometry.isSpherical2D(false);
		m_rst = PuIsometry.getIsometries();
		
		geom.getElement(0).setName("1");
		
		// There is room for nov vertices per element of G plus one, and for |H| × cosets elements.
		int newnov = nov *( m_eltG.length +1);
		int newnoe = m_eltH.length * m_coset.length;
		geom.setNumVertices(newnov);
		geom.setNumElements(newnoe);
		
		PdVector[] rotVertex;
		PdMatrix trans;
		int indv = 0; //頂点を付け足していくindex
		boolean[] checked = new boolean[m_eltH.length * m_coset.length +1];
		int index = -1;
		for(int i=0;i<m_coset.length;i++){
			// All tiles of one coset share a colour. The hue i/n lies in [0, 1); for example, i = 1
			// and n = 2 give 0.5.
			Color col = Color.getHSBColor((float)i/m_coset.length, 0.4f, 1.0f);
			for(int j=0;j<m_eltH.length;j++){
				String inv = PuIsometry.getInverseStringElt(m_coset[i], "rst");
				String mov = inv + m_eltH[j];
				index =  PuSubgroup.getIndexOfEltInG(mov, m_rRsSt, "rst", true);
				// This method treats the index as starting at 1 and stores each triangle at index
				// − 1.
				if(!checked[index-1]){
					rotVertex = new PdVector[nov];
					trans = PuIsometry.getTrans(mov, m_rst, "rst");
					//変換した頂点の追加
					for(int k=0;k<nov;k++){
						rotVertex[k] = new PdVector(3);
						PdVector vhomo = PdVector.copyNew(vertex[k]);
						trans.leftMultMatrix(rotVertex[k], vhomo);
					}
					for(int k=0;k<nov;k++){
						geom.setVertex(indv, rotVertex[k]);
						indv ++;
					}
					//三角形の追加
					PiVector tmp = PiVector.copyNew(geom.getElement(0));
					// Element 0 is shifted by (index − 1)·nov; with nov = 3 and index = 4 it uses
					// vertices 9 to 11.
					tmp.add((index-1) * nov);
					geom.setElement(index-1, tmp);
					geom.getElement(index-1).setName(mov);
					geom.setElementColor(index-1, col);
					checked[index-1] = true;
				}
			}
		}
		// Copies of shared corners within 0.02 of each other are merged, after which neighbours
		// and a common orientation can be computed.
		PuCleanMesh.identifyVertices(geom, 0.02);
		geom.makeNeighbour();
		PwCleanMesh.makeOrientation(geom);
		geom.showElementColors(true);

	}
	public void makeTube(){
		int nop =  m_eltG.length;
		PgPolygonSet[] NO = new PgPolygonSet[nop];
		// This needs m_tile from compute3DMap, and setNeighbor is called before any PgQuarterTube
		// is built.
		for(int i=0;i<nop;i++)	NO[i] = getNO(m_tile[i]); 
		PgQuarterTube.setNeighbor(NO, getNeighbor());
		PgQuarterTube[] qt = new PgQuarterTube[m_eltG.length];
		
		for(int i=0;i<m_eltG.length;i++)	qt[i] = new PgQuarterTube(NO[i],i);
		m_tube.copy(qt[0].get3DQuarterTube());
		// Block 0 is coloured m_color[0]. Each other block takes element 3's colour of its tile,
		// which overwrites the quarter tube's own colour set just before.
		for(int i=0;i<m_tube.getNumElements();i++)	m_tube.setElementColor(i, m_color[0]);
		int i,j,locnov,locnoe;
		locnov = m_tube.getNumVertices();
		locnoe = m_tube.getNumElements();
		int not = qt.length;
		
		// The layout is the same as in merge: quarter tube k fills block k.
		m_tube.setNumVertices(not * locnov);
		m_tube.setNumElements(not * locnoe);
		
		PiVector[] neighbor = getNeighbor();
		boolean[] visited = new boolean[not];
		int[] generated = new int[not];
		int next = 1;
		visited[0] = true;
		generated[0] = 0;
		for(int m=0;m<not;m++){
			PiVector nb = neighbor[generated[m]];
			for(i=0;i<3;i++){
				if(!visited[nb.m_data[i]]){
					PgElementSet nt = qt[nb.m_data[i]].get3DQuarterTube(); 

					for(j=0;j<locnov;j++){
						m_tube.setVertex(nb.m_data[i]*locnov+j,nt.getVertex(j));
					}
					for(j=0;j<locnoe;j++){
						PiVector f = nt.getElement(j);
						f.add(nb.m_data[i]*locnov);
						m_tube.setElement(nb.m_data[i]*locnoe+j,f);
						m_tube.setElementColor(nb.m_data[i]*locnoe+j,nt.getElementColor(j));
						m_tube.setElementColor(nb.m_data[i]*locnoe+j,m_tile[nb.m_data[i]].getElementColor(3));
					}
					visited[nb.m_data[i]] = true;
					generated[next] = nb.m_data[i];
					if(next < generated.length-1){
						next++;
					}
				}
			}
		}
	}
	
	public void showTube(boolean isVisible){
		// The tube is rebuilt even when it is being hidden.
		makeTube();
		if(isVisible){
			if (!m_display.containsGeometry(m_tube))	m_display.addGeometry(m_tube);
			setTubeVisible(true);
		}else{
			setTubeVisible(false);
		}
		// Since this block turns element colours on, it styles the tube only until they are on.
		if(!m_tube.isShowingElementColors()){
			m_tube.makeVertexNormals();
			m_tube.showSmoothLighting(true);
			m_tube.showElementColors(true);
			m_tube.showEdges(false);
			m_tube.makeElementNormals();
		}
		m_tube.update(m_tube);
		m_display.update(m_display);
		
	}
	/**javaviewでの表示・非表示を切り替える
	 * @param flag
	 */
	@Override
	public void setVisible(boolean flag){
		m_elementSet.setVisible(flag);
		m_isVisible = flag;
		m_elementSet.update(m_elementSet);
	}
	public void setTubeVisible(boolean flag){
		m_tube.setVisible(flag);
		m_tubeIsVisible = flag;
		m_tube.update(m_tube);
	}	

}
