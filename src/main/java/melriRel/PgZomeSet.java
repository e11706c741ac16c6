package melriRel;

import java.awt.Color;
import java.util.Comparator;
import java.util.TreeSet;

import jv.geom.PgPolygonSet;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * This class inherits from PgPolygonSet and hence can be displayed
 * in JavaView. The following list describes its functionality:
 * 
 * 1. Zometool struts are stored in m_buildTree. Each entry says after which
 * edge (m_buildTree[x][START_INDEX]) a strut starts, which color, length and
 * direction it has (m_buildTree[x][COLOR], m_buildTree[x][LENGTH],
 * m_buildTree[x][DIRECTION]), at which vertex it ends (m_buildTree[x][TARGET])
 * and if it is currently a physical or a virtual strut (m_buildTree[x][VIRTUAL]).
 * 
 * 2. The Zometool is described by a polygon set (m_polygon), which is
 * generated from the entries of m_buildTree.
 * 
 * 3. All vertices that are needed for edges are constructed and stored in
 * m_intVertex in their integer coordinates, which can be converted to
 * euklidean coordinates (m_vertex). The vertices are stored in a TreeSet, such
 * that new vertices can easily be identified.
 * 
 * @see PjZomeEditor
 * 
 */
public class PgZomeSet extends PgPolygonSet {

    /**
     * Colours of the different Zometool struts.
     */
    public static final Color[] EDGE_COLOR = {
	new Color(223, 0, 0),	  // red
	new Color(255, 223, 0),	  // yellow
	new Color(0, 127, 255),	  // blue
	new Color(0, 159, 31),	  // green
	new Color(0, 159, 31) };  // green

    /**
     * Colour for not yet activated struts and vertices.
     */
    public static final Color virtualColor = new Color(191, 191, 191);
    
    /**
     * Size of physically existing vertices.
     */
    protected double m_solidVertexSize = 1;
    
    /**
     * Size of virtual vertices, e.g. if there are no real struts connected.
     */
    protected double m_virtualVertexSize = 0.1;
    
    /**
     * Size of physically existing struts.
     */
    protected double m_solidEdgeSize = 1;
    
    /**
     * Size of virtual struts.
     */
    protected double m_virtualEdgeSize = 0.1;
    
    /**
     * Constant \sqrt{5}
     */
    private static final double SQRT5 = Math.sqrt(5);

    /**
     * Generated vertices of the Zometool in their integer coordinates.
     * When working with the Zometool, the integer coordinates should be used,
     * since there can occur rounding errors using double coordinates.
     */
    private PiVector[] m_intVertex;

    /**
     * TreeSet for the integer vertices. Allows an O(log n) search for new
     * vertices.
     */
    protected TreeSet<Integer> m_vertexTree;

    /**
     * Temporary variable to search for already existing vertices.
     */
    protected PiVector m_newPosition;

    /**
     * Values of the VIRTUAL entry of an edge: solid edges have SOLID_EDGE,
     * virtual edges VIRTUAL_EDGE.
     */
    protected static final int SOLID_EDGE = 0;
    protected static final int VIRTUAL_EDGE = 1;
	
    /**
     * Length of a PiVector describing an edge in m_buildTree.
     */
    protected static final int EDGE_INFO_LENGTH = 6;

    // Entries in PiVector describing the edge
    protected static final int START_INDEX = 0;
    protected static final int COLOR = 1;
    protected static final int LENGTH = 2;
    protected static final int DIRECTION = 3;
    protected static final int TARGET = 4;
    protected static final int VIRTUAL = 5;

    /**
     * Description of all struts, one entry of length EDGE_INFO_LENGTH
     * per polygon.
     */
    protected PiVector[] m_buildTree;
	
    /**
     * m_edgeAtVertex[i] contains the indices of all edges which start or end at vertex i.
     * This is an intermediate product to determine the connections between vertices. 
     */
    private PiVector[] m_edgeAtVertex;
	
	
    public PgZomeSet() {
	// Vertices are three-dimensional.
	super(3);

	// Polygons are edges with two vertices.
	setDimOfPolygons(2);

	// The key -1 never names a stored vertex. It stands for m_newPosition, so a position can be
	// looked up before it is stored as a vertex.
	m_vertexTree = new TreeSet<Integer>(new Comparator<Integer>() {
		// compares two position vectors representing vertices
		public int compare(Integer first, Integer second) {
		    PiVector firstPosition;
		    if (first.intValue() == -1) {
			firstPosition = m_newPosition;
		    } else {
			firstPosition = getIntPosition(first);
		    }

		    PiVector secondPosition;
		    if (second.intValue() == -1) {
			secondPosition = m_newPosition;
		    } else {
			secondPosition = getIntPosition(second);
		    }

		    // Lexicographic order over the six integer coordinates. Equal positions compare as 0
		    // whatever their indices are, so the tree holds at most one index per position.
		    for (int i = 0; i < 6; i++) {
			if (firstPosition.m_data[i] < secondPosition.m_data[i])
			    return -1;
			if (firstPosition.m_data[i] > secondPosition.m_data[i])
			    return 1;
		    }
		    return 0;
		}
	    });

	// Starts with zero edge entries, since START_INDEX is 0. Each entry that is later added has
	// EDGE_INFO_LENGTH ints.
	m_buildTree = PiVector.realloc(m_buildTree, START_INDEX, EDGE_INFO_LENGTH);

	// Only the exact class runs init here. Subclasses call it themselves once their own fields are
	// set.
	if (this.getClass() == PgZomeSet.class) {
	    init();
	}
    }

    public void init() {
	super.init();
    }

    public void setNumVertices(int nov) {
	// When shrinking, the tree is rebuilt from the remaining indices so that no index at or above
	// nov stays in it. Growing leaves the tree alone, and the caller adds the new index.
	if (m_numVertices > nov) {
	    m_vertexTree.clear();
	    for (int i = 0; i < nov; i++) {
		m_vertexTree.add(i);
	    }
	}
	super.setNumVertices(nov);
    }

    public void setMaxNumVertices(int numVertices) {
	super.setMaxNumVertices(numVertices);
	// Each vertex slot gets a vector of EDGE_INFO_LENGTH ints, which is 6, the number of integer
	// coordinates per vertex.
	m_intVertex = PiVector.realloc(m_intVertex, m_maxNumVertices, EDGE_INFO_LENGTH);
	m_edgeAtVertex = PiVector.realloc(m_edgeAtVertex, m_maxNumVertices);
    }

    /**
     * Sets a tag of a strut. Tag 1 is also stored in m_buildTree.
     * 
     * @param ind
     *                the index of the strut 
     * @param aTag
     *                the tag to be set
     */
    public void setTagPolygon(int ind, int aTag) {
	super.setTagPolygon(ind, aTag);
	// Only tag 1, used for selection, is mirrored into m_buildTree, and an index past its end is
	// ignored.
	if (aTag == 1 && ind < m_buildTree.length) {
	    m_buildTree[ind].setTag(1);
	}
    }

    /**
     * Clears a tag of a strut. Tag 1 is also cleared in m_buildTree.
     * 
     * @param ind
     *                the index of the strut 
     * @param aTag
     *                the tag to be cleared
     */
    public void clearTagPolygon(int ind, int aTag) {
	super.clearTagPolygon(ind, aTag);
	if (aTag == 1 && ind < m_buildTree.length) {
	    m_buildTree[ind].clearTag(1);
	}
    }

    /**
     * Sets the integer coordinates of vertices and inserts this coordinates
     * into m_vertexTree
     * 
     * @param iv
     *                the integer coordinates
     */
    public void setIntVertices(PiVector[] iv) {
	// Stores the given vectors themselves for the first m_numVertices slots, so iv needs at least
	// that many. The tree is rebuilt because its comparator reads m_intVertex.
	for (int i = 0; i < m_numVertices; i++) {
	    m_intVertex[i] = iv[i];
	}
	rebuildVertexTree();
    }

    public void setNumPolygons(int nop) {
	super.setNumPolygons(nop);
    }

    public void setMaxNumPolygons(int numPolygons) {
	// Skips the realloc when the capacity is unchanged.
	if (m_maxNumPolygons == numPolygons)
	    return;
	super.setMaxNumPolygons(numPolygons);
	m_buildTree = PiVector.realloc(m_buildTree, numPolygons, EDGE_INFO_LENGTH);
    }

    /**
     * Set new m_buildTree
     * 
     * @param newBuildTree
     *                new m_buildTree
     */
    public void setBuildTree(PiVector[] newBuildTree) {
	// Copies into the existing entries without changing the edge count. newBuildTree needs at
	// least m_numPolygons entries.
	for (int i = 0; i < m_numPolygons; i++) {
	    m_buildTree[i].copy(newBuildTree[i]);
	}
    }

    /**
     * Returns the index of a vertex with the integer coordinates position,
     * adding a new vertex if the requested vertex does not exist yet.
     * 
     * @param position
     *                the integer coordinates of the vertex to find
     */
    public int assurePosition(PiVector position) {
	Integer index;
	m_newPosition = position;
	// floor(-1) gives the stored index with the greatest position not above m_newPosition, or null
	// if there is none. Only an equal position means the vertex already exists.
	index = m_vertexTree.floor(-1);
	if (index == null || !m_intVertex[index.intValue()].equals(position)) { 
	    // we have to add a new vertex in this case
	    setNumVertices(m_numVertices + 1);
	    // The slot is filled before the index enters the tree, because the comparator reads the
	    // coordinates of that index.
	    m_intVertex[m_numVertices - 1].copy(position);
	    m_vertexTree.add(m_numVertices - 1);
	    return m_numVertices - 1;
	} else { // The vertex already exists
	    return index;
	}
    }

    /**
     * Rebuild m_vertexTree
     */
    protected void rebuildVertexTree() {
	m_vertexTree.clear();
	for (int i = 0; i < m_numVertices; i++) {
	    m_vertexTree.add(i);
	}
    }

    /**
     * Constructs the ZomeTool from m_buildTree.
     */
    public void buildFromTree() {
	// We have to clear all old vertices from the vector in this case
	setNumVertices(0);

	// create the root vertex at the origin
	PiVector rootPosition = new PiVector(6);
	// setNumVertices(0) cleared everything, so the origin always becomes vertex 0.
	// getStartVertexIndex relies on this for edges without a predecessor.
	rootPosition.setConstant(0);
	assurePosition(rootPosition);

	// compute the other vertices
	PiVector position = new PiVector(6);
	int startVertexInd;
	// Edges are placed in order. An edge whose START_INDEX names a later edge reads a TARGET that
	// has not yet been set in this pass.
	for (int i = 0; i < m_numPolygons; i++) {
	    // Get index of starting vertex of the strut
	    startVertexInd = getStartVertexIndex(m_buildTree[i]);
	    
	    position.copy(getIntPosition(startVertexInd));
	    position.add(getEdgeDir(i));
	    // A target at an existing position reuses that vertex index, so struts that meet at one
	    // node share its vertex.
	    m_buildTree[i].m_data[TARGET] = assurePosition(position);
		
	    // Now, position should contain the integer coordinates of the
	    // ending vertex and
	    // m_buildTree[i].m_data[TARGET] will contain the corresponding
	    // index.
	}
	// m_edgeAtVertex has to be updated before calling computePolygonSet()
	computeEdgeAtVertexInformation();
	computePolygonSet();
    }

    /**
     * Returns the integer direction vector of a strut, i.e.
     * PnZomeSymmetry.m_intDir[edge.m_data[COLOR]][edge.m_data[DIRECTION]]
     * scaled by phi to the power of edge.m_data[LENGTH].
     * 
     * @param index
     *                the index of the strut in m_buildTree
     * @return the integer direction vector of the strut
     */
    protected PiVector getEdgeDir(int index) {
	return getEdgeDir(m_buildTree[index]);
    }

    /**
     * Returns the integer direction vector of a strut, i.e.
     * PnZomeSymmetry.m_intDir[edge.m_data[COLOR]][edge.m_data[DIRECTION]]
     * scaled by phi to the power of edge.m_data[LENGTH].
     * An invalid direction index is reset to 0.
     * 
     * @param edge
     *                corresponding entry in m_buildTree
     * @return the integer direction vector of the strut
     */
    protected PiVector getEdgeDir(PiVector edge) {
	PiVector direction = new PiVector(6);
	// is direction index out of range?
	if (edge.m_data[DIRECTION] >= PnZomeSymmetry.m_numColDirs[edge.m_data[COLOR]] || edge.m_data[DIRECTION] < 0) {
	    // The corrected direction is written back into the stored entry, not only used here.
	    edge.m_data[DIRECTION] = 0;
	}
	// copy data
	direction.copy(PnZomeSymmetry.m_intDir[edge.m_data[COLOR]][edge.m_data[DIRECTION]]);
	// multiply or divide the length
	for (int i = edge.m_data[LENGTH]; i < 0; i++)
	    PnZomeSymmetry.divByPhi(direction);
	// LENGTH is an exponent of phi, and only one of the two loops runs. LENGTH 2 multiplies by phi
	// twice, and LENGTH -1 divides once.
	for (int i = 0; i < edge.m_data[LENGTH]; i++)
	    PnZomeSymmetry.multByPhi(direction);
	return direction;
    }

    /**
     * Rebuild this polygon set from m_buildTree and m_intVertex
     */
    public void computePolygonSet() {
	assurePolygonSizes();
	showPolygonSizes(true);
	    
	assureVertexSizes();
	showVertexSizes(true);
	    
	int startVertexInd, endVertexInd;
	// A vertex is drawn solid if at least one solid edge touches it.
	boolean[] hasSolidEdge = new boolean[m_numVertices];
	for (int i = 0; i < m_numVertices; i++) {
	    hasSolidEdge[i] = false;
	}
	for (int i = 0; i < m_numPolygons; i++) {
	    int startEdgeInd = m_buildTree[i].m_data[START_INDEX];
	    // A negative START_INDEX, or one that does not name an earlier edge, starts the edge at
	    // vertex 0.
	    startVertexInd = 0;
	    if (m_buildTree[i].m_data[START_INDEX] < 0) {
		startVertexInd = 0;
	    } else if (m_buildTree[i].m_data[START_INDEX] < i) {
		startVertexInd = m_buildTree[startEdgeInd].m_data[TARGET];
	    }
	    setPolygonSize(i, 2);
	    endVertexInd = m_buildTree[i].m_data[TARGET];
	    m_polygon[i].set(startVertexInd, endVertexInd);
	    // set edge tag
	    if (m_buildTree[i].hasTag(1)) {
		// These calls also write tag 1 back into m_buildTree, which here keeps the same value.
		setTagPolygon(i, 1);
	    } else {
		clearTagPolygon(i, 1);
	    }
	    // set edge colour
	    if (m_buildTree[i].m_data[VIRTUAL] == VIRTUAL_EDGE) {
		m_polygonColor[i] = virtualColor;
	    } else {
		// COLOR indexes EDGE_COLOR, which has entries 0 to 4. Indices 3 and 4 share the same
		// green.
		m_polygonColor[i] = EDGE_COLOR[m_buildTree[i].m_data[COLOR]];
	    }
	    if (m_buildTree[i].m_data[VIRTUAL] == VIRTUAL_EDGE) {
		m_polygonSize.m_data[i] = m_virtualEdgeSize;
	    } else {
		m_polygonSize.m_data[i] = m_solidEdgeSize;
		hasSolidEdge[startVertexInd] = true;
		hasSolidEdge[endVertexInd] = true;
	    }
	}
	for (int i = 0; i < m_numVertices; i++) {
	    // Euclidean coordinates are always recomputed from the integer ones, so edits to m_vertex
	    // do not last past a rebuild.
	    setIntPosition(m_vertex[i], m_intVertex[i]);
	    if (hasSolidEdge[i]) {
		m_vertexSize.m_data[i] = m_solidVertexSize;
	    } else {
		m_vertexSize.m_data[i] = m_virtualVertexSize;
	    }
	}
    }

    /**
     * Converts integer coordinates to euklidian coordinates.
     * 
     * @param vertex
     *                the vertex in euclidian coordinates
     * @param intPosition
     *                the integer coordinates
     */
    protected static void setIntPosition(PdVector vertex, PiVector intPosition) {
	for (int i = 0; i < 3; i++) {
	    // Each axis is a + b·√5 from one pair of integers. For example, the pair (2, 1) gives
	    // about 4.236.
	    vertex.m_data[i] = intPosition.m_data[2 * i] + SQRT5
		    * intPosition.m_data[2 * i + 1];
	}
    }

    /**
     * Returns the integer coordinates of the vertex with the given index
     * 
     * @param index
     *                the index of the vertex
     * @return the integer coordinates of the vertex with the given index
     */
    protected PiVector getIntPosition(int index) {
	return m_intVertex[index];
    }


    //
    // Auxiliary methods to deal with m_buildTree
    //

    /**
     * Returns m_buildTree entry of the edge with given index
     * 
     * @param index
     *                the index of the edge 
     * @return the entry of m_buildTree for this edge
     */
    public PiVector getEdgeInformation(int index) {
	return m_buildTree[index];
    }

    /**
     * Returns m_buildTree[index][START_INDEX]
     * 
     * @param edgeIndex
     *                the index of the edge
     * @return the index of the previous edge
     */
    public int getPreviousEdgeIndex(int edgeIndex) {
	return m_buildTree[edgeIndex].m_data[START_INDEX];
    }

    /**
     * Returns m_buildTree[index][COLOR]
     * 
     * @param edgeIndex
     *                the index of the edge
     * @return the colour of the edge
     */
    public int getEdgeColor(int edgeIndex) {
	return m_buildTree[edgeIndex].m_data[COLOR];
    }

    /**
     * Returns m_buildTree[index][LENGTH]
     * 
     * @param edgeIndex
     *                the index of the edge
     * @return the length of the edge
     */
    public int getEdgeLength(int edgeIndex) {
	return m_buildTree[edgeIndex].m_data[LENGTH];
    }

    /**
     * Returns m_buildTree[index][DIRECTION]
     * 
     * @param edgeIndex
     *                the index of the edge
     * @return the direction of the edge
     */
    public int getEdgeDirection(int edgeIndex) {
	return m_buildTree[edgeIndex].m_data[DIRECTION];
    }

    /**
     * Returns m_buildTree[index][TARGET]
     * 
     * @param edgeIndex
     *                the index of the edge
     * @return the target vertex of the edge
     */
    public int getEdgeTarget(int edgeIndex) {
	return m_buildTree[edgeIndex].m_data[TARGET];
    }

    /**
     * Returns true if the edge is a virtual edge (i.e. m_buildTree[i][VIRTUAL]
     * == VIRTUAL_EDGE) and false if not.
     * 
     * @param edgeIndex
     *                the index of the edge
     * @return true if the edge is a virtual edge (i.e.
     *         m_buildTree[i][VIRTUAL] == VIRTUAL_EDGE)
     */
    public boolean edgeIsVirtual(int edgeIndex) {
	if (m_buildTree[edgeIndex].m_data[VIRTUAL] == VIRTUAL_EDGE) {
	    return true;
	} else {
	    return false;
	}
    }

    /**
     * Returns true if the vertex is a virtual vertex. Then, the size of the
     * vertex is very small (m_virtualVertexSize in this case).
     * 
     * @param vertexIndex
     *                the index of the vertex
     * @return true if the vertex is a virtual vertex. Then, the size of the
     *         vertex is very small
     */
    public boolean vertexIsVirtual(int vertexIndex) {
	// Exact comparison with the size computePolygonSet assigns. It holds only while solid and
	// virtual vertex sizes differ.
	if (getVertexSize(vertexIndex) == m_virtualVertexSize) {
	    return true;
	} else {
	    return false;
	}
    }

    /**
     * Returns the starting vertex of an edge, i.e. the target of the
     * previous edge in m_buildTree, or 0 if there is no previous edge.
     * 
     * @param edge
     *                the entry of the strut
     * @return the starting vertex of the edge
     */
    public int getStartVertexIndex(PiVector edge) {
	// A negative START_INDEX means the strut starts at the root vertex 0.
	if (edge.m_data[START_INDEX] < 0) {
	    return 0;
	} else {
	    return m_buildTree[edge.m_data[START_INDEX]].m_data[TARGET];
	}
    }


    // 
    // Functions to find connections between vertices
    // 

    /**
     * Adds the index to m_edgeAtVertex.
     * @param index the index of the edge
     */
    public void registerEdge(int index) {
	int[] vertexIndex = new int[2];

	vertexIndex[0] = getStartVertexIndex(m_buildTree[index]);
	vertexIndex[1] = m_buildTree[index].m_data[TARGET];

	// Append the edge index in m_edgeAtVertex for the two vertices of
	// this edge.
	for (int i = 0; i < 2; i++) {
	    // Each list grows by one. An edge whose start and target coincide is registered twice at
	    // that vertex.
	    int num = m_edgeAtVertex[vertexIndex[i]].getSize();
	    m_edgeAtVertex[vertexIndex[i]].setSize(num + 1);
	    m_edgeAtVertex[vertexIndex[i]].m_data[num] = index;
	}
    }

    /**
     * Computes m_edgeAtVertex 
     */
    public void computeEdgeAtVertexInformation() {
	// Reset the lists and register every edge at the two vertices where
	// it starts and ends.
	m_edgeAtVertex = PiVector.realloc(m_edgeAtVertex, m_maxNumVertices, 0);

	// Get edge connectivity.
	for (int i = 0; i < m_numPolygons; i++) {
	    // Needs TARGET to be set for every edge, as buildFromTree does before calling this.
	    registerEdge(i);
	}
    }

    /**
     * Finds the index of the edge starting at vertex with index startIndex and
     * ending at vertex with index endIndex.
     * 
     * @param startIndex
     *                the index of the starting vertex
     * @param endIndex
     *                the index of the ending vertex
     */
    public int getEdgeIndex(int startIndex, int endIndex) {
	// Only the edges at startIndex are searched, and either orientation matches. The first match
	// is returned, or -1 if there is none.
	int numEdges = m_edgeAtVertex[startIndex].getSize();
	for (int i = 0; i < numEdges; i++) {
	    // Check for consistency.
	    if (m_buildTree[m_edgeAtVertex[startIndex].m_data[i]].m_data[TARGET] != startIndex
		    && getStartVertexIndex(m_buildTree[m_edgeAtVertex[startIndex].m_data[i]]) != startIndex) {
		// The inconsistency is only reported, and the search goes on.
		PsDebug.message("Error in PgZomeSet.m_edgeAtVertex information.");
	    }
	    if (m_buildTree[m_edgeAtVertex[startIndex].m_data[i]].m_data[TARGET] == endIndex) {
		// Edge of this index connects startIndex and endIndex.
		return m_edgeAtVertex[startIndex].m_data[i];
	    } else if (getStartVertexIndex(m_buildTree[m_edgeAtVertex[startIndex].m_data[i]]) == endIndex) {
		// There is an edge connecting endIndex and startIndex.
		return m_edgeAtVertex[startIndex].m_data[i];
	    }

	}
	// Apparently, there are no edges between startIndex and endIndex.
	return -1;
    }
	

    //
    // Methods for editing the ZomeTool
    //
    
    /**
     * Makes all selected edges solid if flag is true and virtual otherwise,
     * and clears their selection.
     */
    public void setSolidSelectedEdges(boolean flag) {
		
	// Clearing through clearTagPolygon also clears the mirrored tag, so computePolygonSet does not
	// select the edges again.
	for (int i = 0; i < m_numPolygons; i++) {
	    if (hasTagPolygon(i, 1)) {
		if (flag) {
		    m_buildTree[i].m_data[VIRTUAL] = SOLID_EDGE;
		} else {
		    m_buildTree[i].m_data[VIRTUAL] = VIRTUAL_EDGE;
		}
		clearTagPolygon(i, 1);
	    }
	}
	computePolygonSet();
	// Passes the change on after the polygon set has been rebuilt.
	update(this);
    }

}
