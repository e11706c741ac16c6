package belbeLix.functions;

import belbeLix.smoothing.PuPolygonSmoothing;
import belbeLix.vecmath.PuCompGeometry;
import belbeLix.vecmath.PuIsometry;
import belbeLix.vecmath.PuSpherical;
import belbeLix.vecmath.PuSubgroup;

import java.awt.Color;

import jv.geom.PgElementSet;
import jv.geom.PgPolygonSet;
import jv.geom.PuCleanMesh;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/** This class allows to create a regular map on the 2-sphere
 * or plane for a collection of given parameters. It can create the tube <S,g>,
 * the solid torus <T,h> and the regular map M_S. */
public class PuRMaps {
	protected PiVector 			m_sparam;//holds order of qtube
	protected String			m_ftype;//holds kind of fundamental domain
	protected PuRMaps			m_targetMap;
	protected symGroup			m_symM_S; //ref space model
	protected PgElementSet[]	m_tri3DM_S;//holds the triangles on the regular map (3D)
	protected PgPolygonSet[]	m_NO; //vertical polygons on each face
	protected PgElementSet		m_fundPatch;//2D qTube (preselected refined)
	protected PgElementSet		m_fund2DGrid;// grid on 2D qTube
	protected PgElementSet		m_trg;//holds the normal target space model
	protected PgPolygonSet		m_skeleton;
	protected PiVector[]		m_skNeighbor;
	protected boolean			m_hasSpaceModel;
	protected boolean			m_hasSkeleton;
	protected boolean			m_hasFundQtube;
	protected boolean			m_has2DQtube;
	protected boolean			m_hasfund2DGrid;
	protected boolean			m_hasKnownTarget;
	protected symGroup			m_symM_T;
	protected symGroup			m_symS_g;
	/**
	 * A value of 12 gives 78 vertices and 66 elements per refined triangle.
	 */
	protected int 				m_discr = 12;//this number controls the refinement of the map.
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
	
}//end class PuRMaps
