package belbeLix.vecmath;

import belbeLix.functions.PgGon;
import belbeLix.number.PgyroEinVector;

import java.awt.Color;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;

/**
 * Meshing of 4g-gons by quadrilateral grids.
 */
public class 	PuMesh4gGon 			{

	//==========================================
	//DEFINE CLASS MEMBERS
	//==========================================
	private static int	m_discr		= 30;

	/** 
	* Creates subdivision grids on 4gon faces by intersecting opposite edges in the 4gon.
	*/
	public static PgElementSet[] createMesh(PgGon gon)			{

		PgElementSet[] mesh;
		PiVector[] polygon;
		PdVector[] vertex;
		int g,a,ao,noe,s,sn;
		PdVector a_vs, ao_vs, mid;
		PdVector[] v;

		// Orientation is made global first, because the choice of end vertex below depends on
		// hasSameOrientation.
		gon.makeGlobalOrientation();
		vertex = gon.getVertices();
		polygon = gon.getPolygons();
		// A 4g-gon has 4g polygons and one grid is made per pair of them. For g = 2, 8 polygons
		// give noe = 4 grids.
		g   = gon.getNumPolygons()/4;
		noe = 2*g;
		a   = gon.getStart();
		ao  = gon.followNextBy(2*g-1);

		// a is paired with the polygon 2g-1 steps on. When their orientations differ, the second
		// polygon's other end vertex is taken, so both points sit at matching ends.
		boolean oriented = gon.hasSameOrientation(a, ao);
		if(oriented)
		{
			a_vs = vertex[polygon[a].m_data[0]];
			ao_vs = vertex[polygon[ao].m_data[0]];
		}else
		{
			a_vs = vertex[polygon[a].m_data[0]];
			ao_vs = vertex[polygon[ao].m_data[1]];

		}

		// Every grid uses this midpoint as corner v[0], so all grids meet in one point.
		mid = PuHyperboloid.getMidPoint(a_vs, ao_vs);
		mesh = new PgElementSet[noe];

		s = gon.getStart();
		sn= gon.getNext(s);
		v = new PdVector[4];
		for(int i = 0; i < noe; i++)
		{
			v[0] = mid;
			// i%2 swaps the two ends of s on alternate steps. For even i, v[1] is end 0 and v[2]
			// is end 1; for odd i it is the reverse.
			v[1] = vertex[polygon[s].m_data[ i %2 ]];
			v[2] = vertex[polygon[s].m_data[ (i+1)%2 ]];
			v[3] = vertex[polygon[sn].m_data[( i+ 1)%2]];
			mesh[i] = make2DGrid( v, m_discr );
			// followNextBy(2i+2) and followNextBy(2i+3) give the next pair counted from the start.
			// This matches s = start and sn = next(start) for i = 0.
			s = gon.followNextBy(2*i+2);
			sn= gon.followNextBy(2*i+3);
		}

		return mesh;
	}
	/** 
	 * Generates a grid geometry of on a given quadrilateral with 
	 * a given discretization size n, in other words 
	 *		Nr nodes = n x n, 
	 *		Nr cells = (n-1) x (n-1)
	 * Note that all four edges are assumed to be geodesics.
	 */
	private static PgElementSet make2DGrid(PdVector[] N, int n)  
		{
		PgElementSet	geom;
		PdVector	dir;
		PdVector[] vertex;
		int nov, newnov, newnoe, ind;

		// Vertices 0..3 are the corners N[0..3]. The grid reaches them through the index table
		// below, not in row order.
		geom = new PgElementSet(3);
		// set the four vertices Nr 0,1,2,3
		for(int i = 0; i < 4; i++)
			geom.setVertex(i,N[i]);

		// map the vertices to the Klein model
		PuHyperboloid.hyperboloidToKlein(geom.getVertices());

		// For n = 30 this gives 900 vertices and 841 quads.
		nov 	= 4; 						// number of vertices
		newnov = 	n * n;						// new number of vertices
		newnoe = (n-1)*(n-1);					// number of cells
		ind 	= 0; 						// index for loops
		vertex	= N;
		geom.setNumVertices(newnov);
		geom.setNumElements(newnoe);

		// generate the edges of the quad
		PdVector[] N1N0		= PuHyperboloid.makeEdge(vertex[1],vertex[0], n);
		PdVector[] N2N3		= PuHyperboloid.makeEdge(vertex[2],vertex[3], n);
		PdVector[] N1N2		= PuHyperboloid.makeEdge(vertex[1],vertex[2], n);
		PdVector[] N0N3		= PuHyperboloid.makeEdge(vertex[0],vertex[3], n);

		// map the edge points to the Klein model,
		// the Klein model is much more tractable 
		PuHyperboloid.hyperboloidToKlein(N1N0);
		PuHyperboloid.hyperboloidToKlein(N2N3);
		PuHyperboloid.hyperboloidToKlein(N1N2);
		PuHyperboloid.hyperboloidToKlein(N0N3);

		// loop over the interior points of the edge N1N2
		for(int j = 1; j < n-1; j++)
		{
			// Vertex order after the corners is: interior of N1N2 (grid row 0), then rows 1..n-2
			// in full, then interior of N0N3 (row n-1). The total is 4+(n-2)+n(n-2)+(n-2) = n*n,
			// and this order must match the index table.
			geom.setVertex(nov+ind,N1N2[j]);ind++;
		}

		// loop over the vertical edges
		for(int i = 1; i < n-1; i++)
		{
			// In the Klein model geodesics are straight chords. A grid point is therefore the
			// Euclidean intersection of the line through N1N0[i] and N2N3[i] with the line through
			// N0N3[j] and N1N2[j].
			dir = PdVector.subNew(N1N0[i], N2N3[i]);
			dir.normalize();

			//loop over the horizontal edges
			for(int j = 0; j < n; j++)
			{
				// j runs over 0 and n-1 too, so the boundary points on N1N0 and N2N3 come from
				// intersection, not from those arrays.
				PdVector iPoint		= new PdVector(3);
				PdVector dir1		= PdVector.subNew(N0N3[j], N1N2[j]);

				dir1.normalize();

				PuVectorGeom.intersectionOfLineAndLine(iPoint, N0N3[j], dir1, N1N0[i], dir);
				geom.setVertex(nov+ind,iPoint);ind++;
			}
		}

		for(int i = 1; i < n-1; i++)
		{
			geom.setVertex(nov+ind,N0N3[i]);ind++;
		}

		// index maps grid position row*n+col to a vertex index. Row 0 runs from N1 to N2 and row
		// n-1 from N0 to N3, so the corners map to 1, 2, 0, 3. The other positions take 4, 5, ...
		// in row-major order. For n = 3, positions 1,3,4,5,7 map to 4..8.
		PiVector index = new PiVector(n*n);
		index.setEntry(0,1);
		index.setEntry(n-1,2);
		index.setEntry(n*(n-1),0);
		index.setEntry((n+1)*(n-1),3);
		ind = 0;
		for(int i = 0; i < n*n; i++)
			if(i != 0 && i != n-1 && i != n*(n-1) && i != (n+1)*(n-1))
				{
				index.setEntry(i,nov+ind);ind++;
				}

		ind = 0;
		for (int i=0; i < n-1; i++) 
		{ 
			for (int j=0; j < n-1; j++) 
			{ 
				// Quad corners are (r,c), (r,c+1), (r+1,c+1), (r+1,c), and the cell index is
				// r*(n-1)+c.
				int a = index.m_data[i*n+j];
				int b = index.m_data[i*n+j+1];
				int c = index.m_data[(i+1)*n+j+1];
				int d = index.m_data[(i+1)*n+j];
				geom.setElement(ind,a,b,c,d);ind++;
			}
		}

		geom.makeVertexNormals();

		// Neighbour order per cell is right, next row, left, previous row, with -1 at the grid
		// boundary. The four corner cells are distinct only for n >= 3.
		PiVector[] neighbor = new PiVector[newnoe];
		PiVector.realloc(neighbor,newnoe,4);
		neighbor[0].set(new int[] {1,n-1,-1,-1});
		neighbor[n-2].set(new int[] {-1,2*n-3,n-3,-1});
		neighbor[(n-1)*(n-2)].set(new int[] {(n-1)*(n-2)+1,-1,-1,(n-1)*(n-2)-(n-1)});
		neighbor[n*(n-2)].set(new int[] {-1,-1,n*(n-2)-1,n*(n-2)-(n-1)});

		// These are the non-corner boundary cells: left column, last row, right column and first
		// row, for i = 1..n-3.
		for(int i = 1; i <= n-3; i++)
		{
			neighbor[i*(n-1)].set(new int[] {i*(n-1)+1,(i+1)*(n-1),-1,(i-1)*(n-1)});
			int aux = (n-1)*(n-2)+i;
			neighbor[aux].set(new int[] {aux+1,-1,aux-1,aux-(n-1)});
			aux = i*(n-1)+(n-2);
			neighbor[aux].set(new int[] {-1,aux+(n-1),aux-1,aux-(n-1)});
			neighbor[i].set(new int[] {i+1, i+(n-1), i-1, -1});
		}

		for(int i = 0; i < n-3; i++)
		{
			int aux = n+i*(n-1);
			for(int k = 0; k < n-3; k++, aux++)
				neighbor[aux].set(new int[] {aux+1,aux+(n-1),aux-1,aux-(n-1)});
		}

		geom.setNeighbours(neighbor);
		// map the coordinates back to the Hyperboloid model and return it
		PuHyperboloid.kleinToHyperboloid(geom.getVertices());
		return geom;
	}

	/**
	 * Merge a set of replicas into one geometry.
	 * All geom have to have the same topology
	 */
	public static PgElementSet	merge(PgElementSet[] geom)	{

		PgElementSet m_elementSet, nt;
		int locnov, locnoe, not;
		PiVector f;

		m_elementSet = new PgElementSet(3);
		// geom[0] supplies the attributes and the per-replica counts. Every replica must have the
		// same numbers of vertices and elements, and an empty array fails here.
		m_elementSet.copy(geom[0]);
		locnov = geom[0].getNumVertices();		
		locnoe = geom[0].getNumElements();
		not   = geom.length;
		m_elementSet.setNumVertices(not * locnov);
		m_elementSet.setNumElements(not * locnoe);

		for(int m = 0; m < not; m++){
			nt = geom[m];		
			for(int j = 0; j < locnov; j++){
				m_elementSet.setVertex(m*locnov+j, nt.getVertex(j));
				m_elementSet.setVertexNormal(m*locnov+j, nt.getVertexNormal(j));
			}
			for(int j = 0; j < locnoe; j++){
				// The element is cloned before shifting so the replica keeps its own indices. With
				// locnov = 900, vertex 5 of replica 2 becomes 1805.
				f = (PiVector) nt.getElement(j).clone();
				f.add(m*locnov);
				m_elementSet.setElement(m*locnoe+j,f);
				m_elementSet.setElementColor(m*locnoe+j,nt.getElementColor(j));
			}
		}

		m_elementSet.showElementColors(true);
		m_elementSet.makeElementNormals();

		return m_elementSet;
	}
	/**
	* Clips a replicate of quadrilaterals with the triangle tile boundary.
	* Assumed that this tile is convex.
	*/
	public static void	clip(PgElementSet geom, PdVector[] ct, int indTri, int numElt, Color col)	{

		PdVector[] quadvertex =	geom.getVertices();
		PiVector count = new PiVector(1);
		count.setEntry(0,0);

		// orient the cliptile coutner-clockwise
		if(!PuCompGeometry.ccw(ct)) {
			PdVector tmp = (PdVector) ct[1].clone();
			ct[1].copy(ct[2]);
			ct[2].copy(tmp);
		}
		if(!PuCompGeometry.ccw(ct))
			System.out.println("not ccw");


		// Only elements 0..numElt-1 are visited. Pieces appended below fall past that range when
		// numElt is the count before the call.
		loop0:
		for(int j = 0; j < numElt; j++)
		{
			// cquad is the quad in counter-clockwise ordering
			PiVector	cquad = geom.getElement(j);
			PdVector[] cqpos = { quadvertex[cquad.getEntry(0)], quadvertex[cquad.getEntry(1)], 
									quadvertex[cquad.getEntry(2)], quadvertex[cquad.getEntry(3)]};

			// check if all vertices of the quad are inside the clip,
			// if so color the quad
			if(PuCompGeometry.quadInsideTriangle(cqpos, ct)) {
				geom.setElementColor(j,col);
				// The name "indTri,j" records the tile and the source quad; cut pieces receive the
				// same name.
				cquad.setName(""+indTri+","+j);
				cquad.setTag(0);
			}
			else {
				// check for intersections between the triangle tile and the colored figure 
				// 	1.) determine the intersection points
				// 	2.) determine the intersection vectors
				// 	3.) create new polygon(s)
				//		dont forget to take the vertex of the triangle into account
				if(PuCompGeometry.isPolygonIntersectPolygon(cqpos, ct) )
				{
					int currentnoe = geom.getNumElements();
					PiVector cutQuad = new PiVector(1);

					PuCompGeometry.computeInterQuadTriangleNew(cutQuad, cqpos, ct, cquad, geom);

					PdVector tpoint 	= new PdVector(3);
					PiVector i_point    = new PiVector();

					// With fewer than two indices, or -1 among them, no piece is added for this
					// quad.
					if( cutQuad.getSize() < 2 || cutQuad.getIndexOf(-1) != -1)
						continue loop0;

					// add the vertex of the clip triangle that lies inside the quadrilateral
					if( PuCompGeometry.isPointInsideQuad(ct, cqpos, tpoint, i_point))
					{
						// A clip corner that lies inside the quad is appended as a new vertex at
						// the end of the list.
						int currentnov =	geom.getNumVertices();
						int n = cutQuad.getSize();
						geom.setNumVertices(currentnov+1);
						geom.setVertex(currentnov,tpoint);

						// compute the two poins of the side of the clip triangle
						// containing this vertex
						PdVector p1 = ct[(i_point.m_data[0]+2)%3];		// vertex
						PdVector p2 = ct[(i_point.m_data[0])];		// vertex

						loop_3:for(int k = 0; k < n; k++)
							// if the morphed tile intersects with the clip line 
							if(PuCompGeometry.liesOnSegment(geom.getVertex(cutQuad.m_data[k]), p1, p2)) {

								// insert the new vertex of this polygon
								PiVector c_tmp = (PiVector) cutQuad.clone();
								// The new vertex goes after the first cut point on that side:
								// {a,b,c} with k = 0 becomes {a,new,b,c}.
								cutQuad.setSize(n+1);
								cutQuad.setEntry(k+1,currentnov);
								for(int l = k+2; l < n+1; l++)
									cutQuad.setEntry(l,c_tmp.m_data[l-1]);
								break loop_3;
							}				 
					}


					if(cutQuad.getSize() > 2){

						currentnoe = geom.getNumElements();
						// A cut piece can have other than four corners, so the element dimension
						// is set to -1 before appending it.
						geom.setDimOfElements(-1);
						geom.setNumElements(currentnoe + 1);
						geom.setElement(currentnoe,cutQuad);				
						geom.getElement(currentnoe).setName(""+indTri+","+j);

						geom.setElementColor(currentnoe,col);			
					}	
				}
			}
		}
	}

	/**
	* Map a tile from source domain to the target.
	*/
	public static void	mapTileFromSourceToTarget(PgElementSet tile, PgElementSet sourceBar, 
												  PgElementSet targetBar)	{

		PdVector[] pos;
		PiVector elt; 
		int  indTri;
		PdVector v, bar = new PdVector(3);
		double gamma[];
		double sum;
		int nov = tile.getNumVertices();

		// Target vertices are converted to Klein in place and stay converted after return.
		PuHyperboloid.hyperboloidToKlein(targetBar.getVertices());
		for(int i = 0; i < nov; i++) {
			v = tile.getVertex(i);
			// Each tile vertex is expected to lie in some source triangle; getTriangle returns -1
			// otherwise.
			indTri = getTriangle(v, sourceBar);
			bar = getBary(indTri, sourceBar, v);

			elt = targetBar.getElement(indTri); 
			pos = new PdVector[3];
			for(int j = 0; j < 3; j++)
				pos[j] = targetBar.getVertex(elt.m_data[j]);

			// compute the gammas
			gamma = new double[3];
			for(int j = 0; j < 3; j++)
				gamma[j] = PgyroEinVector.getGamma(pos[j]);

			//sum the products
			sum = 0;
			for(int j = 0; j < 3; j++)
				sum += bar.m_data[j]*gamma[j];

			// This computes v = sum(b_j gamma_j P_j) / sum(b_j gamma_j) using the target corners'
			// gammas. For b = (1,0,0), v = P_0.
			v.blend( 	bar.m_data[0]*gamma[0], pos[0], bar.m_data[1]*gamma[1], pos[1], 
						bar.m_data[2]*gamma[2], pos[2]);

			v.multScalar(1.0/sum);
		}
	}

	/**
	* Determens the triangle which contains the vertex v.
	*/
	public static int  getTriangle(PdVector v, PgElementSet sourceBar) {

		int a = -1;
		PdVector pos[];
		PdVector[] vertex;
		PiVector elt;

		int noe = sourceBar.getNumElements();
		vertex = sourceBar.getVertices();
		pos = new PdVector[3];

		// The first containing triangle wins, so a point that both triangles accept on a shared
		// edge goes to the lower index.
		for(int i = 0; i < noe; i++) {
			elt = sourceBar.getElement(i);
			for(int j = 0; j < 3; j++)
				pos[j] = vertex[elt.m_data[j]];
			if(PuCompGeometry.isInsidePolygon(v, pos, true)) {
				return i;
			}
		}

		PsDebug.message("No vertex of the clipped tile was identified to be inside");
		return a;
	}

	/**
	 * Compute the barycentric coordinates of vertex v in the triangle with index ind.
	 */
	public static PdVector	getBary(int ind, PgElementSet geom, PdVector v)			{

		PiVector elt = geom.getElement(ind);
		PdVector pos[] = new PdVector[3];
		// v and the corners are cloned so the Klein conversion leaves the inputs unchanged.
		PdVector Kv = (PdVector) v.clone();
		for(int i = 0; i < 3; i++) 
			pos[i] = (PdVector) geom.getVertex(elt.m_data[i]).clone();

		// switch into the Klein model
		PuHyperboloid.hyperboloidToKlein(new PdVector[] {Kv});
		PuHyperboloid.hyperboloidToKlein(pos);


		// compute the gammas
		double gamma[] = new double[3];
		for(int j = 0; j < 3; j++)
			gamma[j] = PgyroEinVector.getGamma(pos[j]);

		// set up the linear system
		PdMatrix M = new PdMatrix(3,3);
		// Rows 1 and 2 encode sum_j lambda_j gamma_j (P_j - v) = 0 in coordinates 1 and 2; row 0
		// encodes sum lambda_j = 1. A degenerate triangle makes M singular.
		for(int i = 1; i < 3; i++)
			for(int j = 0; j < 3; j++)
				M.addEntry(i,j,gamma[j]*(pos[j].m_data[i] - Kv.m_data[i]));

		for(int j = 0; j < 3; j++)
			M.setEntry(0,j,1);

		M.invert();
		// M^-1 times (1,0,0) is the solution: weights summing to 1, in the form
		// mapTileFromSourceToTarget combines.
		Kv = new PdVector(1, 0, 0);
		Kv.leftMultMatrix(M);
		return Kv;
	}

}
