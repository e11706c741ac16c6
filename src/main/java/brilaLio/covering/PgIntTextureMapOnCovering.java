package brilaLio.covering;

import devCovering.PgCovering;
import devCovering.PgCoveringSurface;
import devCovering.PgPathOnCovering;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.vecmath.PiVector;
import jv.vecmath.PuMath;

import jvx.geom.PgVertexStar;
import jvx.util.PuPriorityQueue;

public class PgIntTextureMapOnCovering {
	
	/**
	 * The mesh.
	 * Its covering must have symmetry order 4 or 6.
	 */
	protected PgCoveringSurface m_geom;
	/**
	 * The rotation indices of the vertices of this element monomorphism's element.
	 * The rotation indices are undefined for the vertices outside of this triangulation.
	 */
	protected PiVector[] m_vertexRotation;
	/**
	 * The integer texture values.
	 * These entries together with the values in m_summand are made consistent 
	 * with the monomorphisms.
	 */
	protected PiVector m_uValues = new PiVector();
	protected PiVector m_vValues = new PiVector();
	/**
	 * Summands for each element corner.
	 */
	protected PiVector[] m_uSummand;
	protected PiVector[] m_vSummand;
	
	/** Default constructor
	 */
	public PgIntTextureMapOnCovering() {
		// init runs here only for this exact class, so an overriding init in a subclass is not run
		// before the subclass's fields exist.
		if(getClass() == PgIntTextureMapOnCovering.class) {
			init();
		}
	}
	
	public void init() {
		// nothing to do
	}
	
	public PgCoveringSurface getGeometry() {
		return m_geom;
	}
	/** Associates the object with a geometry (surface without holes).
	 * A reference to the surface is stored locally, but no copy is generated. 
	 * This way changes to the surface have immediate influence on the texture.
	 * Warning: If the triangulation changes then setGeometry must be called again 
	 * to rebuild internal data.
	 * @param geom the new triangulated geometry.
	 */
	public void setGeometry(PgCoveringSurface geom)	{
		if(geom == null) {
			m_geom = null;
			return;
		}
		// The same geometry returns early only if the arrays already match its current sizes.
		if(m_geom == geom && m_uSummand != null && m_uSummand.length == geom.getNumElements()
				&& m_uValues.getSize() == geom.getNumVertices()) {
			return;
		}
		m_geom = geom;
		// For other orders m_geom is still replaced, but the value and summand arrays keep their
		// earlier sizes.
		if (m_geom.getCovering().getSymmetryOrder() != 4 && m_geom.getCovering().getSymmetryOrder() != 6) {
			PsDebug.warning("Symmetry order must be 4 or 6.");
			return;
		}
		
		m_uValues.setSize(m_geom.getNumVertices());
		m_vValues.setSize(m_geom.getNumVertices());
		// Three corner summands per element, next to one value per vertex above.
		m_uSummand = PiVector.realloc(m_uSummand, m_geom.getNumElements(), 3);
		m_vSummand = PiVector.realloc(m_vSummand, m_geom.getNumElements(), 3);
		return;
	}


	/**
	 * The rotation indices of the vertices of this element monomorphism's element.
	 * Set to "Integer.MAX_VALUE" for vertices outside of the triangulation.<br>
	 * 	0 means not rotated, 1 means rotate ccw once, 2 twice etc.
	 */
	public PiVector[] getVertexRotation() {
		return m_vertexRotation;
	}
	public void setVertexRotation(PiVector[] vertexRotation) {
		m_vertexRotation = vertexRotation;
	}

	public PiVector getUValues() {
		return m_uValues;
	}
	public PiVector getVValues() {
		return m_vValues;
	}
	

	/**
	 * Sets all integer summands for this element monomorphism by copying the
	 * texture values at the element vertices but not their rotations.
	 * The vertex rotations are not copied
	 * (i.e. the mapped texture is assumed to have zero vertex rotation indices).
	 * @param [in] tex The texture for which the summands shall be set. 
	 *  It must have the same number of elements as this element monomorphism 
	 *  and store two integer coordinates per corner as is returned by getTextureValues. 
	 */
	public void setSummand(PiVector[][] tex) {
		// tex needs at least numE rows of three two-entry vectors; entry 0 goes to u and entry 1
		// to v.
		int numE = m_geom.getNumElements();
		for(int e=0; e<numE; ++e) {
			for(int i=0; i<3; ++i) {
				m_uSummand[e].m_data[i] = tex[e][i].m_data[0];
				m_vSummand[e].m_data[i] = tex[e][i].m_data[1];				
			}
		}
	}
	public PiVector[] getUSummand() {
		return m_uSummand;
	}
	public PiVector[] getVSummand() {
		return m_vSummand;
	}
	
	public void add(PgIntTextureMapOnCovering texMap) {
		// Geometry is compared by identity. Vertex rotations are not combined; only values and
		// summands are added.
		if(texMap.m_geom != m_geom) {
			PsDebug.warning("Texture map has wrong geometry.");	
			return;
		}
		int numE = m_geom.getNumElements();
		if(texMap.m_geom.getNumElements() != numE) {
			PsDebug.warning("Scalar fields are not compatible.");
			return;
		}
		m_uValues.add(texMap.m_uValues);
		m_vValues.add(texMap.m_vValues);
		for(int e=0; e<numE; ++e) {
			m_uSummand[e].add(texMap.m_uSummand[e]);
			m_vSummand[e].add(texMap.m_vSummand[e]);
		}
	}
	
	public void sub(PgIntTextureMapOnCovering field)	{		
		if(field.m_geom != m_geom) {
			PsDebug.warning("Texture map has wrong geometry.");
			return;
		}
		int numE = m_geom.getNumElements();
		if(field.m_geom.getNumElements() != numE) {
			PsDebug.warning("Scalar fields are not compatible.");
			return;
		}
		m_uValues.sub(field.m_uValues);
		m_vValues.sub(field.m_vValues);
		for(int e=0; e<numE; ++e) {
			m_uSummand[e].sub(field.m_uSummand[e]);
			m_vSummand[e].sub(field.m_vSummand[e]);
		}
	}
	
	public void multScalar(int scalar) {
		m_uValues.multScalar(scalar);
		m_vValues.multScalar(scalar);
		int numE = m_geom.getNumElements();
		for(int e=0; e<numE; ++e) {
			m_uSummand[e].multScalar(scalar);
			m_vSummand[e].multScalar(scalar);			
		}
	}
	
	public void clearVectors() {
		m_uValues.setConstant(0);
		m_vValues.setConstant(0);
		int numE = m_geom.getNumElements();
		for(int e=0; e<numE; ++e) {
			m_uSummand[e].setConstant(0);
			m_vSummand[e].setConstant(0);
		}
	}
	

	
	/**
	 * Returns the texture coordinates for this element monomorphism.
	 * The texture coordinates are computed from the referenced geometries as
	 * textureCoordinate = rot(vertexValue, vertexRotation) + cornerSummand.
	 */
	public PiVector [][] getTextureValues(PiVector[][] tex) {
		int numElements = m_geom.getNumElements();
		// The array is reused only if its length matches; its rows are then reallocated to three
		// two-entry vectors each.
		if(tex == null || tex.length != numElements) {
			tex = new PiVector[numElements][3];
		}
	    for (int e=0; e<numElements; e++) {         // realloc
	    	tex[e] = PiVector.realloc(tex[e], 3, 2);
	    }
		for(int e = 0; e < numElements; e++) {	      // collect corner texture values
			for(int i=0; i<3; i++) {
				getTextureValue(e, i, tex[e][i]);
			}
		}
		return tex;
	}
	/**
	 * Returns the texture coordinates in _tex_ for the given element and local vertex index.
	 * The texture coordinates are computed from the referenced geometries as
	 * textureCoordinate = rot(vertexValue, vertexRotation) + cornerSummand.
	 * If the vertex rotation is Integer.MAX_VALUE only the corner summand is used.
	 * 
	 * @param [in] locVertInd index 0, 1 or 2 of corner whose texture coordinate shall be obtained.
	 * @param [out] tex vector with two components that receives the texture coordinates.
	 */
	public PiVector getTextureValue(int element, int locVertInd, PiVector tex) {
		// Integer.MAX_VALUE marks a vertex outside the triangulation; then only the corner summand
		// counts. Example with order 4: vertex values (2,1) and rotation 1 give (-1,2), and
		// summand (3,0) yields (2,2).
		if(m_vertexRotation[element].m_data[locVertInd] != Integer.MAX_VALUE) {
			int vertex = m_geom.getElement(element).m_data[locVertInd];
			tex.m_data[0] = m_uValues.m_data[vertex];
			tex.m_data[1] = m_vValues.m_data[vertex];
			rot(tex, m_vertexRotation[element].m_data[locVertInd], m_geom.getCovering().getSymmetryOrder());
		} else {
			tex.setConstant(0);
		}
		tex.m_data[0] += m_uSummand[element].m_data[locVertInd];
		tex.m_data[1] += m_vSummand[element].m_data[locVertInd];
		return tex;
	}

	/**
	 * Resets the corner summands and adds the gaps along the given paths.
	 * The input gaps must describe the difference to a "default texture" which is
	 * the texture originally stored in the texture map (e.g. a texture connecting basepoint
	 * front and back with a segment with texture coordinates (0, 0) to (1,0)).
	 * The paths are assumed to be in front of the camera plane and each pair of paths must have their
	 * starting points and ending points identified along a segment diametrally opposed to the parameterization's basepoint.
	 * This can be achieved by removing first removing the junk region of the parameterization and 
	 * then taking for each pair of paths the subpaths beginning where the paths intersect the radius of the junk region diametrally opposed to the parameterization's basepoint.
	 * Then the pair of subpaths remains as path. 
	 *
	 * Pathwise three types of local neighborhood:
	 *  [A] corner is not on path but pair of adjacent corners
	 *    Let the elements belonging to left path of corner pair rotate the texture (0, 0) to texture T1 and elements
	 *    belonging to the right path rotate the texture (0, 0) to texture T2.
	 *    Then T2 = T1translation + gap + integer.
	 *    T1translation depends on the number of layers between the left path and the current element:
	 *    0 <= A=1 <= A=2 <= ... <= A=m, A=m+1=-m <= A=m+2=-m+1 <= ... <= layersUntilGap=-1.
	 *  [B] vertex is part of path but corner is not.
	 *    Let the left edge of the vertex be part of left path and right edge part of the right path.
	 *    Then the texture offset must go from 0 to gap during the rotation around vertex.
	 *  [C] vertex and corner are part of path but not adjacent to each other
	 *    Let the corner be reachable from the vertex via n right neighbours and p left neighbours and
	 *    no other edges of cornerElement be in the path,
	 *    then T2 = T1translation * (-1)^r + rotation(1/p * gap)
	 *    The direction T1translation must be chosen correspondingly.
	 *  The type [C] is not seen from some texture maps T1 and T2 connected by a gap in case the vertex is a branch point.
	 *  The direction T1translation is determined from the number of clockwise and counterclockwise layers from the vertex to the gap.
	 *    0 <= A=1 <= A=2 <= ... <= A=m, A=m+1=-m <= A=m+2=-m+1 <= ... <= layersUntilGap=-1.
	 *
	 * @param paths The paths in front of the camera. 
	 *  Suppose they are ordered lexicographically according to the starting and ending points on the radius.
	 *  The paths correspond to the gap values given in gaps in the same order.
	 *  Two consecutive paths are allowed to have their starting and ending points on the same diameter.
	 * @param bridges The bridge index of each path.
	 * @param uGaps integer values that describe how much bigger the u-texture coordinates are on the left path of the corresponding bridge. 
	 * @param vGaps integer values like the uGaps but for the v-texture coordinates.
	 */
	public void makeSummandFromGaps(PgPathOnCovering[] paths, PiVector bridges, PiVector uGaps, PiVector vGaps) {
		if(paths == null) {
			return;
		}
		// Summands are cleared before the empty check, so an empty path array yields all-zero
		// summands, while a null array leaves them untouched.
		for(int i=0; i<m_uSummand.length; ++i) {
			m_uSummand[i].setConstant(0);
			m_vSummand[i].setConstant(0);
		}
		if(paths.length < 1) {
			return;
		}
		
		// compute gaps that describe the differences between two adjacent layers.
		PiVector uPathSummand = new PiVector();
		PiVector vPathSummand = new PiVector();
		PgIntTextureMapOnCovering.gapToSummand(paths, bridges, uGaps, vGaps, uPathSummand, vPathSummand);
		
		PiVector gap = new PiVector(2);
		// All paths are taken to share the covering of the first path.
		int numLayers = paths[0].getCovering().getSymmetryOrder();
		for(int p=0; p<paths.length; ++p) {
			gap.set(uPathSummand.m_data[p], vPathSummand.m_data[p]);
			addGapAlongPath(m_uSummand, m_vSummand, paths[p], bridges.getEntry(p), gap, numLayers);
		}
	}
	private static void addGapAlongPath(PiVector[] uSummand, PiVector[] vSummand, PgPathOnCovering path, int bridge, PiVector gap, int numLayers) {
		// The reference layer is the first entry of the element layers at index bridge+1, so there
		// must be at least bridge+2 rows.
		addGapAlongPath(uSummand, vSummand, path, gap, path.getElementLayers()[bridge+1].m_data[0], numLayers);
	}

	/**
	 * Adds the gap vector, rotated by the layer of each path element relative to bridgeRotation,
	 * to the texture summands at the path corners.
	 * @param uSummand array of PiVector with one PiVector of corner summands per element.
	 * @param vSummand like uSummand but for the v-texture coordinates.
	 * @param path the path along which the gap is to be added.
	 * @param gap the gap vector with two integer components.
	 * @param bridgeRotation the layer of the first element after the bridge.
	 * @param numLayers the symmetry order of the covering.
	 */
	private static void addGapAlongPath(PiVector[] uSummand, PiVector[] vSummand, PgPathOnCovering path, PiVector gap, int bridgeRotation, int numLayers) {
		PiVector tmp = new PiVector(2);;
		PiVector[] pathElements = path.getElementNeighbours();
		PiVector[] elementLayers = path.getElementLayers();
		PiVector[] pathLocInd = path.getVertexLocInd();
		for(int i=0; i<pathElements.length; ++i) {
			int size = pathElements[i].getSize();
			for(int j=0; j<size; ++j) {
				// rotate the gap by the layer of the element relative to the bridge
				tmp = rot(gap, elementLayers[i].m_data[j]-bridgeRotation, numLayers, tmp);
				// pathLocInd gives the corner (0..2) of the path vertex in that element, so each
				// entry adds to exactly one corner summand.
				uSummand[pathElements[i].m_data[j]].m_data[pathLocInd[i].m_data[j]] += tmp.m_data[0];
				vSummand[pathElements[i].m_data[j]].m_data[pathLocInd[i].m_data[j]] += tmp.m_data[1];
			}			
		}
	}

	/**
	 * Rows for layers -1 to -5, read at index negBi-1 in gapToSummand. The entries are halves and
	 * sixths, so the products are truncated to int there.
	 */
	private final static double[][][] MATRICES_LAYER_6 = {
		// -1
		{{0.5, -0.5},
		 {1.5,  0.5}},
		// -2		
		{{0.5,      -1/6.}, 	 
		 {0.5,       0.5}},
		// -3
		{{0.5,        0.},
		 {0,          0.5}},
		// -4
		{{0.5,      1/6.}, 
		 {-0.5,      0.5}},
		// -5
		{{0.5,        0.5},
		 {-1.5,       0.5}}
	};
	/**
	 * In this function integral vectors (in the plane regarded as complex numbers) 
	 * are used to describe gaps. The origin of right hand side is the left end of the gap.
	 * Therefore in the context of edges or paths, the described vector always points to the
	 * right and the edge or paths are oriented so that components on the left are smaller coordinate pairs and those on the right greater.
	 * This convention is used in order to obtain an additive (even integer) rotation on faces with symmetry order 6.<br>
	 * For use cases where these details are hidden see the non-static member function makeSummandFromGaps.
	 *
	 * @param paths The paths in front of the camera. 
	 *  Suppose they are ordered lexicographically according to the starting and ending points on the radius.
	 *  The paths correspond to the gap values given in gaps in the same order.
	 *  Two consecutive paths are allowed to have their starting and ending points on the same diameter.
	 * @param bridges The bridge index of each path.
	 * @param uGaps the gaps between the left and right path of this pair of elements in u coordinates. 
	 * @param vGaps the gaps between the left and right path of this pair of elements in v coordinates. 
	 * @param uPathSummand integral summand connected to each path as determined from uGaps.
	 * @param vPathSummand integral summand connected to each path as determined from vGaps.
	 */
	public static void gapToSummand(PgPathOnCovering[] paths, PiVector bridges, PiVector uGaps, PiVector vGaps, PiVector uPathSummand, PiVector vPathSummand) {
		if(paths == null) {
			return;
		}
		// Outputs are sized before the empty check, so an empty path array leaves them with size
		// 0.
		uPathSummand.setSize(paths.length);
		vPathSummand.setSize(paths.length);
		if(paths.length < 1) {
			return;
		}
		PgCovering covering = paths[0].getCovering();
		PgElementSet geom = covering.getGeometry();
		int numLayers = covering.getSymmetryOrder();
		
		PiVector gap = new PiVector(2);
		PiVector tmp = new PiVector(2);
		for(int p=0; p<paths.length; ++p) {
			int bridgeIndex = PgTextureMapOnCovering.calcBridgeIndex(geom, numLayers, paths[p], bridges.getEntry(p));
			gap.m_data[0] = uGaps.m_data[p];
			gap.m_data[1] = vGaps.m_data[p];
			if(numLayers == 4) {
				if(bridgeIndex > 0 && bridgeIndex != 2) {
					gap.sub(rot(gap, bridgeIndex, 4, tmp));
				}
				if(bridgeIndex > 0) {
					// Halving truncates toward zero. Example with bridgeIndex 1: gap (3,1),
					// rotated (-1,3), difference (4,-2), halved (2,-1). With bridgeIndex 2 the gap
					// is only halved, so (3,1) becomes (1,0).
					gap.m_data[0] /= 2;
					gap.m_data[1] /= 2;					
				}
			}
			else if(numLayers == 6) {
				// negBi-1 indexes MATRICES_LAYER_6. A bridge index that is a multiple of 6 turns by
				// no layer, so negBi is 0 and the gap stays as it is, as with bridge index 0 above;
				// so does the index -1 of a path without a bridge, as in symbGapToSummand.
				int negBi = PuMath.modulo(-bridgeIndex, 6);
				if(bridgeIndex >= 0 && negBi > 0) {
					// multiply the gap by the matrix belonging to layer -negBi, truncating to integers
					tmp.m_data[0] = (int)(gap.m_data[0]*MATRICES_LAYER_6[negBi-1][0][0] + gap.m_data[1]*MATRICES_LAYER_6[negBi-1][0][1]);
					tmp.m_data[1] = (int)(gap.m_data[0]*MATRICES_LAYER_6[negBi-1][1][0] + gap.m_data[1]*MATRICES_LAYER_6[negBi-1][1][1]);
					gap.copy(tmp);
				}
			}
			uPathSummand.m_data[p] = gap.m_data[0];
			vPathSummand.m_data[p] = gap.m_data[1];
		}
	}

	/** 
	 * Rotates the given vector by 90 times rotation degrees
	 * counterclockwise for numLayers == 4 and 60 times rotation degrees
	 * for numLayers == 6.
	 * The 2d texture coordinate transformations corresponding to rotation vectors
	 * Rotation indices 0, 1, 2 and 3 account for the addition of 90 degrees to
	 * the texture transformation.
	 */
	public static PiVector rot(PiVector inOut, int r, int numLayers) {
		// On wrong size this returns null, so callers that use the result must pass two-entry
		// vectors. Symmetry orders other than 4 and 6 leave the vector unchanged.
		if(inOut.getSize() != 2) {
			PsDebug.warning("Input vector has wrong dimension.");
			return null;
		}
		if(numLayers == 4) {
			switch(r & 3) {		// r modulo 4
				case 1:	{
					int temp = inOut.m_data[0];
					inOut.m_data[0] = -inOut.m_data[1];
					inOut.m_data[1] = temp;
					break;
				}
				case 2: {
					inOut.m_data[0] = -inOut.m_data[0];
					inOut.m_data[1] = -inOut.m_data[1];
					break;
				}
				case 3: {
					int temp = inOut.m_data[0];
					inOut.m_data[0] = inOut.m_data[1];
					inOut.m_data[1] = -temp;
					break;
				}
			}
			return inOut;
		}
		if(numLayers == 6) {
			// Rotation in lattice coordinates; r modulo 3 selects the rotation,
			// r modulo 6 >= 3 additionally negates the result.
			switch(PuMath.modulo(r, 3)) {
				case 1:
				case 4: {
					int temp = inOut.m_data[0];
					// This uses the same lattice formula as the out-of-place rot, so (2,0) becomes
					// (1,3). temp keeps the old x because m_data[0] is overwritten first.
					inOut.m_data[0] = (temp - inOut.m_data[1]) / 2;
					inOut.m_data[1] = (3 * temp + inOut.m_data[1]) / 2;
					break;
				}
				case 2:
				case 5: {
					int temp = inOut.m_data[0];
					inOut.m_data[0] =  (-temp - inOut.m_data[1]) / 2;
					inOut.m_data[1] =  ( 3 * temp - inOut.m_data[1]) / 2;
					break;
				}
			}
			if(PuMath.modulo(r, 6) >= 3) {
				inOut.multScalar(-1);
			}
			return inOut;
		}
		return inOut;
	}
	
	/** 
	 * Rotates the given vector by 90 times rotation degrees
	 * counterclockwise for numLayers == 4 and 60 times rotation degrees
	 * for numLayers == 6. The result is stored in out.
	 * The 2d texture coordinate transformations corresponding to rotation vectors
	 * Rotation indices 0, 1, 2 and 3 account for the addition of 90 degrees to
	 * the texture transformation.
	 */
	public static PiVector rot(PiVector in, int r, int numLayers, PiVector out) {
		// in and out must be different objects. In cases 1 and 3 and in the order-6 cases,
		// out.m_data[0] is written before in.m_data[0] is read again. Out must hold two entries,
		// and no size check is made here.
		if(numLayers == 4) {
			// r & 3 is r modulo 4 also for negative r (for example -1 & 3 = 3), so the negative
			// offsets passed in from addGapAlongPath and removeNegativeTriangles need no
			// normalization.
			switch(r & 3) {		// r modulo 4
				case 0:	{
					out.m_data[0] = in.m_data[0];
					out.m_data[1] = in.m_data[1];
					break;
				}
				case 1:	{
					out.m_data[0] = -in.m_data[1];
					out.m_data[1] = in.m_data[0];
					break;
				}
				case 2: {
					out.m_data[0] = -in.m_data[0];
					out.m_data[1] = -in.m_data[1];
					break;
				}
				case 3: {
					out.m_data[0] = in.m_data[1];
					out.m_data[1] = -in.m_data[0];
					break;
				}
			}
			return out;
		}
		if(numLayers == 6) {
			// Rotation in lattice coordinates; r modulo 3 selects the rotation,
			// r modulo 6 >= 3 additionally negates the result.
			switch(PuMath.modulo(r, 3)) {
				case 0:
				case 3: {
					out.copy(in);
					break;
				}
				case 1:
				case 4: {
					// Order-6 rotation maps (x, y) to ((x-y)/2, (3x+y)/2). For example, (2,0)
					// becomes (1,3), and rotating twice gives (-1,3), which matches case 2. The
					// division is exact only when x and y have equal parity; otherwise integer
					// division truncates toward zero.
					out.m_data[0] = (in.m_data[0] - in.m_data[1]) / 2;
					out.m_data[1] = (3 * in.m_data[0] + in.m_data[1]) / 2;
					break;
				}
				case 2:
				case 5: {
					out.m_data[0] =  (-in.m_data[0] - in.m_data[1]) / 2;
					out.m_data[1] =  ( 3 * in.m_data[0] - in.m_data[1]) / 2;
					break;
				}
			}
			if(PuMath.modulo(r, 6) >= 3) {
				out.multScalar(-1);
			}
			return out;
		}
		return out;
	}

	
	/**
	 * Adds to the texture value of the corner i of element e the given texture tex.
	 * The components of tex are rotated internally by the negative rotation index of the corner.
	 * @param tex 2d vector
	 */
	public void addTexValues(int e, int i, PiVector tex) {
		int vRot = m_vertexRotation[e].m_data[i];		
		// rot works in place, so the caller's tex is changed. Rotating by the negated index undoes
		// the rotation applied in getTextureValue, so the corner's texture value grows by the
		// given tex.
		rot(tex, -vRot, m_geom.getCovering().getSymmetryOrder());
		
		int v = m_geom.getElement(e).m_data[i];
		m_uValues.m_data[v] += tex.m_data[0];
		m_vValues.m_data[v] += tex.m_data[1];
	}


	/**
	 * Removes triangles with negative texture area by collapsing them in texture space,
	 * starting with the most negative one.
	 * Only the texture coordinates are regarded and in particular lines at corners are not collapsed.
	 * It cannot be guaranteed that collapsing is possible since the star of the convering solution
	 * could be a cycle. This could cause the texture to scale up in case the triangles
	 * with positive area do not cover the triangles with negative area.
	 * @param geom the triangulation.
	 * @param tex the texture map to be modified.
	 */
	public static void removeNegativeTriangles(PgElementSet geom, PgIntTextureMapOnCovering tex) {
		// Area is the cross product of the corner texture differences, i.e. twice the signed
		// texture area, positive for counterclockwise corners. The queue yields the smallest key
		// first, so the most negative element is collapsed first.
		int numE = geom.getNumElements();
		PuPriorityQueue queue = new PuPriorityQueue(numE);
		
		PiVector[] texValues = PiVector.realloc(null, 3, 2);
		double area; 
		for(int e=0; e<numE; ++e) {
			for(int i=0; i<3; ++i) {
				tex.getTextureValue(e, i, texValues[i]);
			}
			area = (texValues[1].m_data[0] - texValues[0].m_data[0]) * (texValues[2].m_data[1] - texValues[0].m_data[1]) -
					(texValues[1].m_data[1] - texValues[0].m_data[1]) * (texValues[2].m_data[0] - texValues[0].m_data[0]);
			queue.enqueue(e, area);
		}
		
		int numV = geom.getNumVertices();
		// Each vertex starts in its own lock list, indexed by that vertex, with matching 0. Merged
		// lists keep the index of the destination list.
		PiVector[] lockVertices = PiVector.realloc(null, numV, 1);
		PiVector[] lockMatching = PiVector.realloc(null, numV, 1);
		PiVector vertexInLockList = new PiVector(numV);
		for(int v=0; v<numV; ++v) {
			vertexInLockList.m_data[v] = v;
			lockVertices[v].m_data[0] = v;
			lockMatching[v].m_data[0] = 0;
		}
		// indexed by lock list, i.e. by vertex index
		boolean[] lockListContainsBranchPoint = new boolean[Math.max(numE, numV)];
		PgCovering cov = tex.getGeometry().getCovering();
		PiVector bp = cov.getBranchPoints();
		int numBp = bp.getSize();
		for(int i=0; i<numBp; ++i) {
			lockListContainsBranchPoint[bp.m_data[i]] = true;
		}
		PiVector texDest = new PiVector(2);
		PiVector texMove = new PiVector(2);
		int symmOrder = cov.getSymmetryOrder();
		PiVector[] vertexRotation = tex.getVertexRotation();
		PiVector diffTex = new PiVector(2);
		PiVector elementPerVertex = PgVertexStar.getElementPerVertex(geom);
		
		while( ! queue.isEmpty()) {
			area = queue.getKeyOfMin();
			// The minimum key is non-negative, so no negative element remains.
			if(area >= 0) { // End if no negative triangles are left.
				break;
			}
			int e = queue.extractMin();
			PiVector element = geom.getElement(e);
			// find vertex to move
			// vertex to move: its lock list must not contain a branch point
			int moveVInd = 0;
			// Take the first corner whose lock list holds no branch point, so lists containing a
			// branch point never move. If all three corners do, the element is skipped; it returns
			// to the queue only when a later move changes one of its corners.
			if(lockListContainsBranchPoint[vertexInLockList.m_data[element.m_data[moveVInd]]]) {
				moveVInd = 1;
				if(lockListContainsBranchPoint[vertexInLockList.m_data[element.m_data[moveVInd]]]) {
					moveVInd = 2;
					if(lockListContainsBranchPoint[vertexInLockList.m_data[element.m_data[moveVInd]]]) {
						PsDebug.warning("Element "+e+" cannot be collapsed.");
						continue;
					}	
				}
			}
			// destination: next corner, skipped if its lock list contains no branch point
			int destVInd = (moveVInd+1)%3;
			// Prefer a destination whose list contains a branch point; otherwise take the
			// remaining corner.
			if(!lockListContainsBranchPoint[vertexInLockList.m_data[element.m_data[destVInd]]]) {
				destVInd = (destVInd+1)%3;
			}
			// difference from the texture coordinate of the moved corner to the destination corner
			tex.getTextureValue(e, destVInd, texDest);
			tex.getTextureValue(e, moveVInd, texMove);
			// addToVMove aliases texDest, which is refetched each iteration, so the in-place sub
			// does not carry into later iterations.
			PiVector addToVMove = texDest;
			addToVMove.sub(texMove);

			// collapse along edge destInd, moveInd
			int baseM = -vertexRotation[e].m_data[moveVInd];
			int vDest = element.m_data[destVInd];
			int vMove = element.m_data[moveVInd];
			int lockListDest = vertexInLockList.m_data[vDest];
			int lockListMove = vertexInLockList.m_data[vMove];
			// Equal lists would mean this edge is already collapsed; in that case the whole method
			// returns.
			if(lockListMove == lockListDest) {
				PsDebug.warning("Should never happen. Internal error.");
				return;
			}
			int indInLockListDest = lockVertices[lockListDest].getIndexOf(vDest);
			int indInLockListMove = lockVertices[lockListMove].getIndexOf(vMove);
			// baseM carries the difference from the moved corner's frame into the frame of its
			// lock list. Each member then receives it rotated by baseM - m into its own frame.
			baseM += lockMatching[lockListMove].m_data[indInLockListMove];
			
			// change texture value of all vertices in the lock list of the moved vertex
			// by the rotated addToVMove and adjust keys in queue accordingly
			int num = lockVertices[lockListMove].getSize();
			for(int i=0; i<num; ++i) {
				int v = lockVertices[lockListMove].m_data[i];	
				int m = lockMatching[lockListMove].m_data[i];
				rot(addToVMove, baseM - m, symmOrder, diffTex);
				tex.getUValues().m_data[v] += diffTex.m_data[0];
				tex.getVValues().m_data[v] += diffTex.m_data[1];
				PgVertexStar star = new PgVertexStar();
				// elementPerVertex supplies the start element of the star. Keys of all adjacent
				// elements are recomputed, and elements already extracted, including e, are
				// enqueued again.
				star.makeVertexStar(geom, v, elementPerVertex.m_data[v]);
				int size = star.getSize();
				// change keys in queue
				for(int j=0; j<size; ++j) {
					int adjElement = star.getElement().m_data[j];
					// update key
					for(int k=0; k<3; ++k) {
						tex.getTextureValue(adjElement, k, texValues[k]);	
					}
					area = (texValues[1].m_data[0] - texValues[0].m_data[0]) * (texValues[2].m_data[1] - texValues[0].m_data[1]) -
							(texValues[1].m_data[1] - texValues[0].m_data[1]) * (texValues[2].m_data[0] - texValues[0].m_data[0]);
					if(queue.isElement(adjElement)) {
						queue.changeKey(adjElement, area);
					} else {
						queue.enqueue(adjElement, area);
					}					
				}
			}
			
			// append vertices and matching of the moved lock list to the destination lock list
			int size = lockVertices[lockListMove].getSize();
			// shiftM is the rotation offset between the two lock lists.
			int shiftM = 
					vertexRotation[e].m_data[moveVInd] - vertexRotation[e].m_data[destVInd] 
				  + lockMatching[lockListDest].m_data[indInLockListDest]
				  - lockMatching[lockListMove].m_data[indInLockListMove];
			for(int i=0; i<size; ++i) {
				int v = lockVertices[lockListMove].m_data[i];	
				int m = lockMatching[lockListMove].m_data[i];
				// Every member is redirected before the moved list is dropped, so no vertex refers
				// to a nulled list.
				vertexInLockList.m_data[v] = lockListDest;
				lockVertices[lockListDest].addEntry(v);
				lockMatching[lockListDest].addEntry(shiftM + m);
			}
			// update set of vertices interesting for branching
			lockListContainsBranchPoint[lockListDest] |= lockListContainsBranchPoint[lockListMove];
			lockVertices[lockListMove] = null;
			lockMatching[lockListMove] = null;
		}
	}
}
