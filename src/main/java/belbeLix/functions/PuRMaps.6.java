package belbeLix.functions;
import belbeLix.number.PsVector;
import belbeLix.vecmath.PuCompGeometry;
import belbeLix.vecmath.PuHyperbolic;
import belbeLix.vecmath.PuHyperboloid;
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
	
	protected PiVector		m_sparam;		// s-parameter 
	protected String		m_ftype;		// type of the fundamental domain ("F111" or "F121")
	protected PuRMaps		m_targetMap;
	protected symGroup		m_symM_S;
	protected PgElementSet[]	m_target2Dtube; // set of 2D tubes
	protected PgElementSet		m_fundPatch;
	protected PgElementSet		m_fund2DGrid;	// 2D grid of the fundamental patch
	protected PgElementSet		m_trg; 			// 3D target tube (space model)
	protected boolean		m_hasSpaceModel;
	protected boolean		m_has2DQtube;
	protected symGroup		m_symS_g;


	/**
	 * Grid points per side of a quad. It also sets the vertex count of the NO polyline, so both
	 * change together.
	 */
	protected int m_discr=12;    // discretization parameter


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
		PdMatrix trans = new PdMatrix(3);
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
			if (m_ftype.equals("F111")) insideQuad = PuCompGeometry.isInsidePolygon(p, cv, false);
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
}
