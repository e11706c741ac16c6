package belbeLix.functions;

import belbeLix.vecmath.PuIsometry;
import belbeLix.vecmath.PuSubgroup;

import jv.geom.PgElementSet;
import jv.geom.PgPolygonSet;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;

public class PuRMaps {

	protected PuRMaps m_targetMap;
	protected PgElementSet m_trg;

	protected PdVector[] m_vertex;
	
	protected PgPolygonSet m_skeleton;
	protected boolean m_hasSkeleton;
	
	protected symGroup m_symM_T;
	protected symGroup m_symS_g;
	
	/** the generators of the group symS_g, in the rst notation,
	 *  used to convert words from the abc notation to the rst notation */
	protected String[] m_gen;
	
	protected double m_tubeRadius = 0.5;
	protected int m_discr = 12;
	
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
		tube.setNumVertices(polyDiscr*(radialDiscr-1));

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

}
