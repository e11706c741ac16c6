package belbeLix.functions;
import belbeLix.smoothing.PuPolygonSmoothing;
import belbeLix.vecmath.PuHyperboloid;
import belbeLix.vecmath.PuIsometry;
import belbeLix.vecmath.PuSubgroup;

import jv.geom.PgElementSet;
import jv.geom.PgPolygonSet;
import jv.project.PvDisplayIf;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;

public class  PuRMaps  {
 
	protected String m_ftype;
	protected PuRMaps m_targetMap;
	protected symGroup m_symM_S;
	protected PgElementSet[] m_tubeEdge;
	protected PdMatrix[] m_isometry;
	protected String[] m_gen;
	protected String[] m_lowIndexSub;
	protected PdVector m_M;
	protected PdVector m_N;

	protected int m_discr = 12;
	protected PgPolygonSet m_skeleton;
	protected PiVector[] m_skNeighbor;
	protected boolean m_hasFundQtube;

	private PgElementSet make2DGrid(PdVector[] N, int n) {
		PgElementSet geom = new PgElementSet(3);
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
			int aux = n+i*(n-1);
			neighbor[aux].set(new int[] { aux+1, aux+(n-1), aux-1, aux-(n-1) });
			aux++;
			neighbor[aux].set(new int[] { aux+1, aux+(n-1), aux-1, aux-(n-1) });
			aux++;
			neighbor[aux].set(new int[] { aux+1, aux+(n-1), aux-1, aux-(n-1) });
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
	protected static PvDisplayIf m_display;	  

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
		int newnov=(nov+4*(n-2))*noe;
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
	protected symGroup m_symM_T;
	protected symGroup m_symS_g;
}
