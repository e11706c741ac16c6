package dev6.thirdParty.tetgen;

import jv.geom.PgElementSet;
import jv.geom.PgTetraSet;
import jv.number.PuString;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**	Native interface to the tetgen library.
 *	Tetrahedralize a geometry.
 *	@see PgTetraSet
 */
public class PnTetgen {

	/** Is native library loaded?
	 */
	private static boolean m_libraryLoaded = false;

	// Used parameters of TetGen
	private double   m_minRadiusEdgeRatio = 0;
	private double   m_maxVolume          = 0;
	private boolean  m_quiet              = true;
	private double   m_tolerance;
	private boolean  m_avoidSteiner;
	private boolean  m_avoidSteinerAll;

	// Attributes of vertices after tetrahedralization.
	private PdVector[] m_vertexAttributes;
	/**
	 * Results of the last tetrahedralize call, replaced on every call.
	 */
	private PiVector   m_vertexMarker;

	/** Check whether native library was loaded or not.
	 * @return true, if tetgen library is loaded.
	 */
	public static boolean isLibraryLoaded()
	{
		return m_libraryLoaded;
	}
	
	/** Tetrahedralize geometry geom using quality indicators, which have
	 *  been set previously. No vertex and element attributes.
	 *  @param geom input boundary geometry to be filled with tets.
	 *  @return resulting tet set; null if not successful.
	 */
	public PgTetraSet tetrahedralize(PgElementSet geom) {
		return tetrahedralize(geom, null, null, null);
	}

	/** Tetrahedralize geometry geom using quality indicators, which have
	 *  been set previously. Input vertex and element attributes, output 
	 *  vertex attributes. Access resulting attributes by call: <br>
	 * 	PdVector[] vertexAttributes = PnTetgen.getVertexAttributes()<br>
	 * 	PiVector vertexMarker = PnTetgen.getVertexMarker()
	 * @param geom input boundary geometry to be filled with tets.
	 * @param vertexAttributes double array of size nv x na for na attributes 
	 * for each of the nv vertices in geometry geom. null, if no attributes.
	 * @param vertexMarker int array of markers for each vertex; null, if no markers.
	 * @param elementMarker int array of markers for each element; null, if no markers.
	 * @return resulting tet set with vertex and elements attributes and markers; null if not successful.
	 */
	public PgTetraSet tetrahedralize(PgElementSet geom, PdVector[] vertexAttributes, 
									PiVector vertexMarker, PiVector elementMarker) {

		// Every native method needs the library. Without it they throw UnsatisfiedLinkError, so
		// stop here with null.
		if (!m_libraryLoaded) {
			PsDebug.warning("External tetgen library is not loaded.");
			return null;
		}

		// Options: -p tetrahedralize a pslg;
		// -z zero based indices;
		// -q mesh quality rmn;
		// -a mesh volume constraint;
		// -Q quiet (no terminal output);
		// -T tolerance;
		// -Y avoid boundary splitting; -YY avoid splitting smooth boundaries
		String parameter = "pz";
		// "pz" is always present and the other switches are appended after it. For example, ratio
		// 2 with quiet mode gives "pzq" plus the formatted ratio, then "Q". A zero or negative
		// value leaves its switch out.
		if (m_minRadiusEdgeRatio > 0) {
			parameter += "q"+PuString.toString(m_minRadiusEdgeRatio,8);
		}
		if (m_maxVolume > 0) {
			parameter += "a"+PuString.toString(m_maxVolume,8);
		}
		if (m_quiet) {
			parameter += "Q";
		}
		// m_tolerance starts at 0, so "T" is only added after setTolerance was given a positive
		// value.
		if (m_tolerance > 0) {
			parameter += "T"+PuString.toString(m_tolerance,12);
		}
		// "YY" takes precedence, and "Y" is never added together with it.
		if (m_avoidSteinerAll) {
			parameter += "YY";
		} else if (m_avoidSteiner) {
			parameter += "Y";
		}
		return tetrahedralize(geom, parameter, vertexAttributes, vertexMarker, elementMarker);
	}

	/** Get vertex attributes from unstructured grid.
	 *  Is only defined after previous call of tetrahedralize() and if attributes
	 *  have been input properly.
	 *  @return get vertex attributes.
	 *  @see #tetrahedralize(PgElementSet,PdVector[],PiVector,PiVector)
	 */
	public PdVector[] getVertexAttributes(){
		return m_vertexAttributes;
	}

	/** Get vertex markers from unstructured grid.
	 *  Is only defined after previous call of tetrahedralize() and if markers
	 *  have been input properly.
	 *  @return get vertex markers.
	 *  @see #tetrahedralize(PgElementSet,PdVector[],PiVector,PiVector)
	 */
	public PiVector getVertexMarker(){
		return m_vertexMarker;
	}

	/** Set minimum ratio radius/edge length.<br>
	 * 	Set this ratio for mesh quality improvement; it is only passed to tetgen
	 * 	if it is positive.
	 * 	@param q minimum ratio radius/edge length.
	 */
	public void setMinRadiusEdgeRatio(double q){
		m_minRadiusEdgeRatio = q;
	}

	/** Set volume constraint.
	 *  Impose a maximum constraint on the tet volume.
	 *  @param v Maximum allowed tet volume.
	 */
	public void setMaxVolume(double v){
		m_maxVolume = v;
	}

	/** Set quiet mode.
	 *  If Tetgen is in quiet mode, it will not produce informational messages to System.out.
	 *  @param doQuiet the quiet mode to be set.
	 */
	public void setQuietMode(boolean doQuiet){
		m_quiet = doQuiet;
	}

	/** Set tolerance.
	 *  Set relative tolerance of coplanarity for flat elements creation.
	 *  Only passed to tetgen if it is positive.
	 *  @param tolerance relative tolerance of co-planarity.
	 */
	public void setTolerance(double tolerance){
		m_tolerance = tolerance;
	}

	/** Avoid Steiner points.
	 *  @param doAvoid avoid steiner points on boundary, use with care.
	 *  @param doAvoidAll avoid any steiner point insertion.
	 */
	public void setAvoidSteinerPoints(boolean doAvoid, boolean doAvoidAll){
		m_avoidSteiner    = doAvoid;
		m_avoidSteinerAll = doAvoidAll;
	}

	/** Do tetgen tetrahedralization with given parameters.
	 * @param geom input boundary geometry to be filled with tets.
	 * @param parameter string of tetgen input parameters.
	 * @param vertexAttributes double array of size nv x na for na attributes for each of the
	 * nv vertices in geometry geom.
	 * @param vertexMarker int array of markers for each vertex; null, if no markers.
	 * @param elementMarker int array of markers for each cell; null, if no markers.
	 * @return resulting tet set with attributes;  null if not successful.
	 */
	private PgTetraSet tetrahedralize(PgElementSet geom, String parameter, PdVector[] vertexAttributes, 
										PiVector vertexMarker, PiVector elementMarker) {

		// Get vertices required as input to tetgen
		int numV = geom.getNumVertices();
		PdVector[] vertices = geom.getVertices();

		// Check vertices
		for (int v=0; v<numV; v++) {
			if (vertices[v] == null || vertices[v].getSize()!=3) {
				PsDebug.warning("Vertex "+v+" has not dimension 3");
				return null;
			}
		}

		// Get elements
		PiVector[] elements = geom.getElements();
		// A null element array aborts, but an empty array is passed on.
		if (elements == null) {
			PsDebug.warning("No elements in geometry.");
			return null;
		}

		// Tetrahedralize.
		if (!tetrahedralize_(parameter, vertices, elements,
						vertexAttributes, vertexMarker, elementMarker)) {
			return null;
		}
		
		// Retrieve data from tetgen computation.
		double[][] newVertices	= getVertices_();
		// The native side keeps its results between calls, so all four arrays are read before
		// dispose_ releases them.
		int[][]    tets			= getTets_();
		double[][] newVertexAttributes = getVertexAttributes_();
		int[]      newVertexMarker = getVertexMarker_();
		
		// All data retrieved, disposed stored data.
		dispose_();

		// store vertex attributes
		int newNumV = newVertices.length;
		if (vertexAttributes != null) {
			// The attribute count is taken from the first output vertex.
			int numVA = newVertexAttributes[0].length;
			// Reuses the vectors of an earlier call where possible, sized newNumV by numVA.
			m_vertexAttributes = PdVector.realloc(m_vertexAttributes, newNumV, numVA);
			for (int v=0; v<newNumV; v++) {
				for (int i=0; i<numVA; i++) {
					m_vertexAttributes[v].m_data[i] = newVertexAttributes[v][i];
				}
			}
		} else {
			m_vertexAttributes = null;
		}

		// store vertex markers
		if (newVertexMarker != null) {
			// A new PiVector per call, so markers returned by an earlier call stay unchanged.
			m_vertexMarker = new PiVector(newNumV);
			for (int v=0; v<newNumV; v++) {
				m_vertexMarker.m_data[v] = newVertexMarker[v];
			}
		} else {
			m_vertexMarker = null;
		}

		// generate result tetraSet for return
		PgTetraSet tetraSet = new PgTetraSet(3);
		tetraSet.setNumVertices(newNumV);
		for (int v=0; v<newNumV; v++) {
			tetraSet.setVertex(v, new PdVector(newVertices[v]));
		}
		tetraSet.setNumTetras(tets.length);
		for (int t=0; t<tets.length; t++) {
			tetraSet.setTetra(t, new PiVector(tets[t]));
		}
		// Neighbour information is built only after all tets are set.
		tetraSet.makeNeighbour();
		tetraSet.setName("Tets of "+geom.getName());
		return tetraSet;
	}

	/** Tetrahedralize with given parameters.
	 *  Converts the input into arrays and calls the native method.
	 *  @param parameter string of input parameters.
	 *  @param vertices vertex coordinates double[nv][3].
	 *  @param elements boundary elements of the input geometry.
	 *  @param vertexAttributes double array of size nv x na for na attributes for each of the
	 *  nv vertices in geometry geom.
	 *  @param vertexMarker int array of markers for each vertex; null, if no markers.
	 *  @param elementMarker int array of markers for each cell; null, if no markers.
	 *  @return false, if the input was rejected before the native call.
	 */
	private boolean tetrahedralize_(String parameter, PdVector vertices[], PiVector elements[],
									PdVector vertexAttributes[], PiVector vertexMarker, PiVector elementMarker){
		// Get number of vertices.
		int numV = vertices.length;

		// Copy vertices.
		double[][] newV = new double[numV][];
		for (int v=0; v<numV;v++){
			// The vertex m_data arrays are passed as they are, without copying them.
			newV[v] = vertices[v].m_data;
		}

		// Copy elements.
		int numE = elements.length;
		int[][] newE = new int[numE][];
		for (int e=0; e<numE; e++){
			// Elements are likewise passed as their m_data arrays. Indices must be zero based to
			// match the "z" switch.
			newE[e] = elements[e].m_data;
		}

		// Get vertex attributes.
		int numAttributes = (vertexAttributes==null) ? 0 : vertexAttributes[0].getSize();
		double[][] newVertexAttributes = null;
		if (numAttributes > 0){
			newVertexAttributes = new double[numV][numAttributes];
			for (int v=0; v<numV; v++){
				if (vertexAttributes[v] == null || vertexAttributes[v].getSize()!=numAttributes){
					PsDebug.warning("Number of attributes for vertex "+v+" must be "+numAttributes);
					return false;
				}
				System.arraycopy(vertexAttributes[v].m_data, 0, newVertexAttributes[v], 0, numAttributes);
			}
		}

		// Get vertex markers.
		int[] newVertexMarker = null;
		// Markers must have exactly one entry per vertex. On a mismatch the native call is
		// skipped.
		if (vertexMarker != null) {
			if (vertexMarker.getSize() != numV) {
				PsDebug.warning("Number of vertex marker must be "+numV);
				return false;
			}
			newVertexMarker = vertexMarker.m_data;
		}
			
		// Get element markers.
		int[] newElementMarker = null;
		// Element markers need one entry per element, which is numE.
		if (elementMarker != null) {
			if (elementMarker.getSize() != numE) {
				PsDebug.warning("Number of element marker must be "+numE);
				return false;
			}
			newElementMarker = elementMarker.m_data;
		}
			
		// Tetrahedralize all.
		tetrahedralize_(parameter, newV, newE, numAttributes, newVertexAttributes, newVertexMarker, newElementMarker);
		return true;
	}

	/** Do tetrahedralize with given parameters; native method.
	 *  Use tetgen parameter 'z' for zero indexing of vertices and elements.
	 *	@param parameters string for parametrization of tetgen behavior.
	 *  @param vertices vertex coordinate array of form double[nv][3].
	 *  @param elements element index array of form int[ne][].
	 *  @param nAttributes number of attributes.
	 *  @param vertexAttributes array of attributes of size double[nv][nAttributes].
	 *  @param vertexMarker int array of markers for each vertex; null, if no markers.
	 *  @param elementMarker int array of markers for each element; null, if no markers.
	 */
	private native void tetrahedralize_(String parameters, double[][]vertices, int[][]elements,
										int nAttributes, double[][] vertexAttributes, int[] vertexMarker,
										int[] elementMarker);

	/** Retrieve stored tet vertices.
	 *  @return tet vertex coordinates in form double[nv][3].
	 */
	private native double[][] getVertices_();

	/** Retrieve stored tets, zero indexed.
	 *  @return tets in form int[nt][4].
	 */
	private native int[][] getTets_();

	/** Retrieve stored vertex attributes, zero indexed.
	 *  @return vertex attributes in form double[nv][nAttributes].
	 */
	private native double[][] getVertexAttributes_();

	/** Retrieve stored vertex markers.
	 *  @return vertex markers int[nv].
	 */
	private native int[] getVertexMarker_();

	/** Dispose stored data.
	 */
	private native void dispose_();

	/* ************************************************************************* */
	/** Load the native library when the class is initialized. */
	static {
		// Runs once when the class is loaded. A failed load only leaves the flag false, so the
		// class stays usable and tetrahedralize returns null.
		try {
			System.loadLibrary("TetgenJni");
			m_libraryLoaded = true;		// set true on successful load.
		} catch (UnsatisfiedLinkError e) {
			m_libraryLoaded = false;
		}
	}

} // End class
