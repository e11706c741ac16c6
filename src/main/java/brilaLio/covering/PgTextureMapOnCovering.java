package brilaLio.covering;

import dev.numeric.PnGaussMethod;

import devCovering.PgCovering;
import devCovering.PgCoveringSurface;
import devCovering.PgFrameField;
import devCovering.PgPathOnCovering;
import devCovering.PnCovering;
import devCovering.PnFrameField;
import devCovering.PnStiffMatrixOnCovering;

import brilaLio.geom.PgSharpConstraints;

import java.util.Vector;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.object.PsDebug;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuMath;

import jvx.geom.PgUtil;
import jvx.geom.PgVertexStar;
import jvx.numeric.PnSparseMatrix;

/** Class for texturemap defined on a covering surface. */
public class PgTextureMapOnCovering {
    /** The surface on whom the texturemap is defined.*/
    protected PgCoveringSurface m_geom;
    /** The cutpaths indication the branchpoint defects of the covering. */
    private PgPathOnCovering m_paths[];
    
    private PiVector m_bridges;
	/** The rotations applied at the vertices in each element. */
	private PiVector m_vertexRotation[];
	/** The mapping of the vertices into the interval [0,1]x[0,1]. */
	protected PdVector m_uValues = new PdVector();
	/** The twoth component of the mapping of the vertices into [0,1]x[0,1]. */
	protected PdVector m_vValues = new PdVector();
	/** The free summand to each entry of the mapping. */
	protected PdVector m_uSummand[];
	/** The twoth free summand to each entry of the mapping. */
	protected PdVector m_vSummand[];
	
	private PgSharpConstraints m_sharpConstraints;
	// refereneces / indices of connected element
	// first index: element number
	// second index: element's local vertex reference
	private PiVector m_symbolicSummandInds[][];
		
	// values belonging to the indices in m_symbolicSummandInds
	// first index: element number
	// second index: element's local vertex reference
	// third index: index within list of gaps in computing symbolicSummandInds
	private PdVector m_symbolicSummandVals[][][];
	
	private PiVector  m_constrainedVertices;
	
	private PdMatrix  m_softConstraints;
			
	private PnGaussMethod m_gauss;

	/** Constructor */
	public PgTextureMapOnCovering() {
		// init runs here only for this exact class, so a subclass constructor must call init
		// itself.
		if( this.getClass() == PgTextureMapOnCovering.class) {
			init();
		}
	}

	/** Initialization */
	public void init() {
	}

	/** Get data. */
	public PgCoveringSurface getGeometry() {
		return m_geom;
	}

	/** Set the geometry. */
	public void setGeometry( PgCoveringSurface geom) {
		if (geom == null) {
			m_geom = null;
			return;
		}
		// The same geometry keeps its rotations and summands. A new one reallocates them: one
		// 3-vector of corner shifts per element.
		if (m_geom == geom) {
			return;
		}
		m_geom = geom;
		m_vertexRotation = PnCovering.makeVertexRotation(m_geom.getCovering());
		m_uValues.setSize(m_geom.getNumVertices());
		m_vValues.setSize(m_geom.getNumVertices());
		m_uSummand = PdVector.realloc(m_uSummand, m_geom.getNumElements(), 3);
		m_vSummand = PdVector.realloc(m_vSummand, m_geom.getNumElements(), 3);
	}

	/** Computes symbolicSummandInds and symbolicSummandVals from
	 * paths and bridges and puts it into the property "free summand". */ 
	public void setCutPaths( PgPathOnCovering paths[], PiVector bridges, PgSharpConstraints sharpConstraints) {
		m_paths= paths;
		m_bridges= bridges;
		m_sharpConstraints= sharpConstraints;
		makeSymbolicSummand();
	}
	
	public PiVector[][] getSymbolicSummandInds() {
		return m_symbolicSummandInds;
	}
	
	public PdVector[][][] getSymbolicSummandVals() {
		return m_symbolicSummandVals;
	}
	
	
	/** Get mapping values. */
	public PdVector getUValues() {
		return m_uValues;
	}
	
	/** Get mapping values. */
	public PdVector getVValues() {
		return m_vValues;
	}
	
	/** Set summand values. The first index is the element number and the second is the
	 * local vertex number within the element. Internally, the values are split up into arrays
	 * uSummand and vSummand for u and v coordinates. */
	public void setSummand(PdVector tex[][]) {
		// tex[e][i] must hold u at entry 0 and v at entry 1. setGeometry must have been called so
		// the summand arrays exist.
		int numE= m_geom.getNumElements();
		for (int e= 0; e<numE; e++) {
			for (int i= 0; i<3; i++) {
				m_uSummand[e].m_data[i] = tex[e][i].m_data[0];
				m_vSummand[e].m_data[i] = tex[e][i].m_data[1];
			}
		}
	}
	
	/** Get u shifts for each corner of each element. */
	public PdVector[] getUSummand() {
		return m_uSummand;
	}
	
	/** Get v shifts for each corner of each element. */
	public PdVector[] getVSummand() {
		return m_vSummand;
	}
	
	/** Get the rotations for each vertex within all elements. A vertex rotation equals Integer.MAX_VALUE means
	 * that this vertex has no valid rotation defined. */
	public PiVector[] getVertexRotation() {
		return m_vertexRotation;
	}
	
    /** Add another texturemap. */
	public void add( PgTextureMapOnCovering texMap) {
		// Both maps must share one geometry object, since summands are matched element by element.
		if( texMap.m_geom != m_geom) {
			PsDebug.warning( "Texture map has wrong geometry.");
			return;
		}
		int numE= m_geom.getNumElements();
		if( texMap.m_geom.getNumElements() != numE) {
			PsDebug.warning( "Scalar fields are not compatible.");
			return;
		}
		m_uValues.add( texMap.m_uValues);
		m_vValues.add( texMap.m_vValues);
		for( int e= 0; e<numE; e++) {
			m_uSummand[e].add( texMap.m_uSummand[e]);
			m_vSummand[e].add( texMap.m_vSummand[e]);
		}
	}
	
	/** Subtract another texturemap. */
	public void sub( PgTextureMapOnCovering texMap) {
		if( texMap.m_geom != m_geom) {
			PsDebug.warning( "Texture map has wrong geometry.");
			return;
		}
		int numE= m_geom.getNumElements();
		if( texMap.m_geom.getNumElements() != numE) {
			PsDebug.warning( "Scalar fields are not compatible.");
			return;
		}
		m_uValues.sub( texMap.m_uValues);
		m_vValues.sub( texMap.m_vValues);
		for( int e= 0; e<numE; e++) {
			m_uSummand[e].sub( texMap.m_uSummand[e]);
			m_vSummand[e].sub( texMap.m_vSummand[e]);
		}
	}

	/** Scalar multiplication. */
	public void multScalar( double scalar) {
		m_uValues.multScalar( scalar);
		m_vValues.multScalar( scalar);
		int numE= m_geom.getNumElements();
		for( int e= 0; e<numE; e++) {
			m_uSummand[e].multScalar( scalar);
			m_vSummand[e].multScalar( scalar);
		}
	}

	/** Set name of vector. */
	public void setName( String name) {
		m_uValues.setName( name+"(u)");
		m_vValues.setName( name+"(v)");
	}
	
	/** Reset vectors to zero. */
	public void clearVectors() {
		m_uValues.setConstant( 0.);
		m_vValues.setConstant( 0.);
		int numE= m_geom.getNumElements();
		for( int e= 0; e<numE; e++) {
			m_uSummand[e].setConstant( 0.);
			m_vSummand[e].setConstant( 0.);
		}
	}	
	
    /** Get the texture values in each element. The first index is the element number
     * and the second is the local vertex number within the element. */
    public PdVector[][] getTextureValues( PdVector tex[][]) {
    	// tex is reallocated when its length differs from the element count.
    	int numElements= m_geom.getNumElements();
    	if( tex==null || tex.length != numElements) 
    		tex= new PdVector[numElements][3];
    	for( int e= 0; e<numElements; e++) 
    		tex[e]= PdVector.realloc( tex[e], 3, 2);
    	for( int e= 0; e<numElements; e++) {
    		for( int i= 0; i<3; i++) {
    			getTextureValue( e, i, tex[e][i]);
    		}
    	}
    	return tex;
    }
    
    /**
     * Calculates the parametrization in an element.
     * @param element refernce / index of an element in the geometry m_geom
     * @param locVertInd refernce / index of a vertex in a local element 
     * @param tex the local parametrization in this element and in this vertex
     */
    public PdVector getTextureValue(int element, int locVertInd, PdVector tex) {
    	// Integer.MAX_VALUE marks a corner without a rotation. Such a corner gets only its summand
    	// and ignores the vertex values.
    	if( m_vertexRotation[element].m_data[locVertInd] != Integer.MAX_VALUE) {
    		int vertex= m_geom.getElement(element).m_data[locVertInd];
    		tex.m_data[0]= m_uValues.m_data[vertex];
    		tex.m_data[1]= m_vValues.m_data[vertex];
    		PnFrameField.rot( tex, m_vertexRotation[element].m_data[locVertInd], m_geom.getCovering().getSymmetryOrder());
    	}
    	else {
    		tex.setConstant( 0.);
    	}
    	tex.m_data[0]+= m_uSummand[element].m_data[locVertInd];
    	tex.m_data[1]+= m_vSummand[element].m_data[locVertInd];
    	return tex;
    }
    
    /**
     * Calculates the summand from gaps (condition: fixed cut path), 
     * modifies vector fied applied summand.
     * @param gaps
     */
    public void makeSummandFromGaps( PdVector gaps) {
    	if ( m_symbolicSummandInds==null){
    		PsDebug.warning("Cut paths not set");
    		return;
    	}
    	
    	// All summands are cleared first, so the result depends only on gaps and any summand set
    	// before is lost.
    	for (int i=0; i< m_uSummand.length;i++){
    		m_uSummand[i].setConstant(0);
    		m_vSummand[i].setConstant(0);
    	}
    	
    	int numE= m_geom.getNumElements();
    	PdVector tex= new PdVector( 2);
		for( int e= 0; e<numE; e++) {
			for( int i= 0; i<3; i++) {
				if ( m_symbolicSummandInds[e][i] != null){
					int num= m_symbolicSummandInds[e][i].getSize();
					tex.setConstant( 0.);
					for( int j= 0; j<num; j++) {
						// gaps must hold at least 2*(numPaths+numConstraints) entries, laid out as
						// described at constrainSymbolicSummand.
						double gap= gaps.m_data[m_symbolicSummandInds[e][i].m_data[j]];
						tex.add( gap, m_symbolicSummandVals[e][i][j]);
					}
					m_uSummand[e].m_data[i]+= tex.m_data[0];
					m_vSummand[e].m_data[i]+= tex.m_data[1];
				}
			}
		}
    }

    /**
     * Compute variables symbolicSummandInds and symbolicSummandVals for the
     * summand of each texture map.
     */
    private void makeSymbolicSummand( ) {
    	if ( m_paths == null || m_bridges == null){
    		m_symbolicSummandInds= null;
    		return;
    	}
    	
    	int numE= m_geom.getNumElements();
    	int numV= m_geom.getNumVertices();
    	m_symbolicSummandInds= new PiVector[numE][3];
    	m_symbolicSummandVals= new PdVector[numE][3][];
    	// Every vertex starts unconstrained (-2). Branch points are marked -1 before the sharp
    	// constraints are applied, so constraints reaching a branch point become soft rows.
    	m_constrainedVertices= new PiVector(numV);
    	m_constrainedVertices.setConstant(-2);
    	
    	int numPaths= m_paths.length;
    	int numConstraints= m_sharpConstraints==null?0:m_sharpConstraints.getNumConstraintsCut();
    	
    	/* compute all summand without any constraints satisfy */
    	if ( numPaths >= 1){
			for( int i = 0; i<numPaths; i++)  {
				if ( m_paths[i] != null){
					PiVector summandInds= new PiVector();
					PdVector[] summandVals= symbGapToSummand( i, m_paths[i], m_bridges.m_data[i], summandInds);
					if ( summandInds.getSize()>0) {
						addGapAlongPathSymb( i, summandInds, summandVals);
					}
				}
			}
		}
		
		/* Mark all branch points as constrained vertices */
    	PiVector bp= m_geom.getCovering().getBranchPoints();
    	// A covering without branch points marks nothing.
    	int numBp= bp==null?0:bp.getSize();
		PiVector elementPerVertex= PgVertexStar.getElementPerVertex( m_geom);
		java.util.HashSet<Long> cut= new java.util.HashSet<Long>();
		for( int i = 0; i<numPaths; i++)
			for( int j= 0; m_paths[i] != null && j+1<m_paths[i].getVertexIndices().getSize(); j++) {
				int a= m_paths[i].getVertexIndices().m_data[j], b= m_paths[i].getVertexIndices().m_data[j+1];
				cut.add( Long.valueOf( (long)Math.min( a, b)*numV + Math.max( a, b)));
			}
		for( int i = 0; i<numBp; i++) {
			m_constrainedVertices.m_data[ bp.m_data[i]]= -1;
			makeBranchPointSymb( bp.m_data[i], elementPerVertex.m_data[ bp.m_data[i]], cut);
		}
    	
    	if( numConstraints >= 1){
    		constrainSymbolicSummand( );
    	}
    }
    
    /**
     * Gives the corners of a branch point, which have no vertex value, the fixed point of the
     * transitions around it: going around its star the summand goes on across each side, turned
     * by the matching and shifted, where the side is cut, by the jump that the path summands make
     * at the other vertex of the side.
     */
    private void makeBranchPointSymb( int v, int element, java.util.HashSet<Long> cut) {
    	PgVertexStar star= new PgVertexStar();
    	star.makeVertexStar( m_geom, v, element);
    	int size= star.getSize(), n= m_geom.getCovering().getSymmetryOrder(), sigma= 0;
    	if( !star.isClosed())
    		return;
    	int[] m= new int[size];
    	java.util.TreeMap<Integer, PdVector>[] jump= new java.util.TreeMap[size];
    	java.util.TreeMap<Integer, PdVector> value= new java.util.TreeMap<Integer, PdVector>();
    	for( int j= 0; j<size; j++) {
    		int e= star.getElement().m_data[j], loc= star.getVertexLocInd().m_data[j], f= star.getElement().m_data[(j+1)%size];
    		m[j]= m_geom.getCovering().getMatching( e, (loc+1)%3);
    		sigma+= m[j];
    		int w= m_geom.getElement( e).m_data[(loc+2)%3], numV= m_geom.getNumVertices();
    		jump[j]= new java.util.TreeMap<Integer, PdVector>();
    		if( cut.contains( Long.valueOf( (long)Math.min( v, w)*numV + Math.max( v, w)))) {
    			jump[j]= symb( f, m_geom.getElement( f).getIndexOf( w), 0, 1.);
    			for( java.util.Map.Entry<Integer, PdVector> t : symb( e, (loc+2)%3, m[j], -1.).entrySet())
    				jump[j].merge( t.getKey(), t.getValue(), PdVector::addNew);
    		}
    		// the value that the corners get from a start value 0
    		value= rot( value, m[j]);
    		for( java.util.Map.Entry<Integer, PdVector> t : jump[j].entrySet())
    			value.merge( t.getKey(), PdVector.copyNew( t.getValue()), PdVector::addNew);
    	}
    	// value = rot(value, sigma) + c has the value (I - rot(sigma))^-1 c
    	double c= Math.cos( 2*Math.PI*sigma/n), sn= Math.sin( 2*Math.PI*sigma/n), det= 2 - 2*c;
    	for( PdVector x : value.values())
    		x.set( ((1-c)*x.m_data[0] - sn*x.m_data[1])/det, (sn*x.m_data[0] + (1-c)*x.m_data[1])/det);
    	for( int j= 0; j<size; j++) {
    		int e= star.getElement().m_data[j], loc= star.getVertexLocInd().m_data[j];
    		m_symbolicSummandInds[e][loc]= new PiVector( value.size());
    		m_symbolicSummandVals[e][loc]= new PdVector[value.size()];
    		int k= 0;
    		for( java.util.Map.Entry<Integer, PdVector> t : value.entrySet()) {
    			m_symbolicSummandInds[e][loc].m_data[k]= t.getKey();
    			m_symbolicSummandVals[e][loc][k++]= PdVector.copyNew( t.getValue());
    		}
    		value= rot( value, m[j]);
    		for( java.util.Map.Entry<Integer, PdVector> t : jump[j].entrySet())
    			value.merge( t.getKey(), PdVector.copyNew( t.getValue()), PdVector::addNew);
    	}
    }

    /** The symbolic summand of a corner, turned by r layers and multiplied by s, as a map from gap index to value. */
    private java.util.TreeMap<Integer, PdVector> symb( int e, int loc, int r, double s) {
    	java.util.TreeMap<Integer, PdVector> map= new java.util.TreeMap<Integer, PdVector>();
    	for( int j= 0; m_symbolicSummandInds[e][loc] != null && j<m_symbolicSummandInds[e][loc].getSize(); j++) {
    		PdVector x= PnFrameField.rot( m_symbolicSummandVals[e][loc][j], r, m_geom.getCovering().getSymmetryOrder(), new PdVector( 2));
    		x.multScalar( s);
    		map.merge( m_symbolicSummandInds[e][loc].m_data[j], x, PdVector::addNew);
    	}
    	return map;
    }

    private java.util.TreeMap<Integer, PdVector> rot( java.util.TreeMap<Integer, PdVector> map, int r) {
    	java.util.TreeMap<Integer, PdVector> res= new java.util.TreeMap<Integer, PdVector>();
    	for( java.util.Map.Entry<Integer, PdVector> t : map.entrySet())
    		res.put( t.getKey(), PnFrameField.rot( t.getValue(), r, m_geom.getCovering().getSymmetryOrder(), new PdVector( 2)));
    	return res;
    }

    /**
     * Compute soft constraints for the texture summand if there are
     * constraints. Every local vertex should have only one fixed parameter tuple. 
     * Adds the constrain vector to the collection.
     */
    private void constrainSymbolicSummand( ) {
    	PiVector[] elementsRight= m_sharpConstraints.getElementsRight();
    	PiVector[] locVertIndsRight= m_sharpConstraints.getLocVertexIndRight();
    	PiVector[] layersRight= m_sharpConstraints.getLayerRight();
    	int numSc= m_sharpConstraints.getNumConstraintsCut();
    	int numP= m_paths==null?0:(m_paths.length);
    	Vector softConstraintsInds = new Vector();
    	Vector softConstraintsVals = new Vector();
    	
    	PiVector constrainedVerticesSoft= PiVector.copyNew( m_constrainedVertices);
    	int symmOrder= m_geom.getCovering().getSymmetryOrder();
    	PdVector softConstraintRHS = new PdVector( 0);
    	
    	// take each constraints:
		// get its corner i.e. local vertex and element, (layer)
		// if there is already a constraint on this corner:
		//      tries to set constraint again with actual constraint-values
		//      setting not possible => new, soft constraint, set constrained corner to -1
		// if not there is no constraint on this corner =>
		//      set the actual constraint on both functions in the actual constraint-list
		for ( int i= 0; i< numSc; i++){
			if ( ! m_sharpConstraints.isEnabled(i))
				continue;
			boolean isHard = m_sharpConstraints.isHardCut(i);
			PiVector constrInd = new PiVector( 2);	// x,y corner parametrization
			constrInd.m_data[0]= 2*(numP+i);	// index of the x variable in the fixture summand
			// Constraint i owns the gap variables 2*(numP+i) and 2*(numP+i)+1, after the 2*numP
			// variables of the cut paths. With 3 paths, constraint 0 uses indices 6 and 7.
			constrInd.m_data[1]= 2*(numP+i)+1;	// index of the y variable in the fixture summand
			PdVector constrVal[] = new PdVector[2];
			constrVal[0]= new PdVector( 1, 0);
			constrVal[1]= new PdVector( 0, 1);
			
			// Check, if this corner has already some uninitialized constraint
			int len= elementsRight[i].getSize();
    		int prevV= -1;
    		int numRowsBefore= softConstraintRHS.getSize();
    		// Soft marks are reset from the hard marks for every constraint, so only hard
    		// constraints leave lasting entries in m_constrainedVertices.
    		constrainedVerticesSoft.copy( m_constrainedVertices);
    		for( int j= 0; j< len; j++) {
    			int element= elementsRight[i].m_data[j];
    			int layer= layersRight[i].m_data[j];
    			int locVertInd= locVertIndsRight[i].m_data[j];
    			int v= m_geom.getElement(element).m_data[locVertInd];
		    	// check, wheter the geometries of the actual element are equal to those from the
		    	// previous element, to be as fast as we can
    			if( v!= prevV) {
	    			PiVector actSummandInds= m_symbolicSummandInds[element][locVertInd];
	    			PdVector[] actSummandVals= m_symbolicSummandVals[element][locVertInd];
    				int vertRot= m_vertexRotation[element].m_data[locVertInd];
    				// This is the constraint layer in the vertex frame: with symmOrder 4, layer 3
    				// and vertRot 1 give layer 2.
    				int vertexLayer=  PuMath.modulo(layer - vertRot,symmOrder);
    				
	    			// Marks are -2 for a free vertex, -1 for a branch point or a vertex already
	    			// holding crossing constraints, and otherwise the layer of its single
	    			// constraint.
	    			if( constrainedVerticesSoft.m_data[v] == -2) 
	    				// there was no constraint -> create a new constraint here
	    				// using: constrInd, constrVal, locVertInd, element
	    			{	
	    				constrainedVerticesSoft.m_data[v]= vertexLayer;
	    				if( isHard) // hard constraint
	    					m_constrainedVertices.m_data[v]= vertexLayer;
	    				constrainSymbolicSummand_( element, locVertInd, layer, constrInd, constrVal, -1);
	    			}		    			
	    			else if( constrainedVerticesSoft.m_data[v]==-1) 
	    				// there is already a soft constraint crossing this vertex - add another soft constraint
	    			{
			    		// A vertex already marked -1 cannot take another exact constraint, so the
			    		// two are tied by a soft row with right-hand side zero.
			    		addSoftConstraint( softConstraintsInds, softConstraintsVals, constrInd, constrVal, 
			    				           actSummandInds, actSummandVals,
			    				           PuMath.modulo(layer,(symmOrder/2)));
			    		softConstraintRHS.addEntry( 0.);
	    			}
	    			else if( PuMath.modulo(constrainedVerticesSoft.m_data[v] - vertexLayer,(symmOrder/2)) != 0)
	    			// there is another hard constraint crossing this vertex from another element
	    			// correct constrInd and constrVal because there are two possible 
	    			// corners to move to moving around a vertex
	    			{
		    			// This branch is taken only when the stored layer and vertexLayer differ
		    			// modulo symmOrder/2. Layers a half turn apart lie on one line: with order
		    			// 4, layers 1 and 3 both give direction (0,1). The stored layer is
		    			// returned to the element frame by adding vertRot.
		    			constrainSymbolicSummand_( element, locVertInd, layer, constrInd, constrVal, 
				    				PuMath.modulo(constrainedVerticesSoft.m_data[v] + vertRot, symmOrder));
	    				constrainedVerticesSoft.m_data[v]= -1;
	    				if( isHard) // hard constraint
	    					m_constrainedVertices.m_data[v]= -1;
	    			}
	    			else 
	    			{
	    				// A hard constraint along the same line as the existing one becomes a soft
	    				// row equating the two. A non-hard one adds no row here.
	    				if( isHard)   {   						
	    					addSoftConstraint( softConstraintsInds, softConstraintsVals, constrInd, constrVal, 
                                    		   actSummandInds, actSummandVals, 
                                    		   PuMath.modulo(layer, symmOrder/2));
		    		    	softConstraintRHS.addEntry( 0.);  
	    				}
	    			}
	    			prevV= v;
    			}
    			else{
    				// For consecutive entries on the same vertex nothing is added. That corner's
    				// current symbolic summand is carried forward as the constraint used by later
    				// entries.
    				constrInd= m_symbolicSummandInds[element][locVertInd];
	    			constrVal= m_symbolicSummandVals[element][locVertInd];
    			}
    		}
    		
    		if( ! isHard && softConstraintRHS.getSize() > numRowsBefore) {
    			// A non-hard constraint writes its value into the right-hand side of the last row
    			// it added, if it added any.
    			softConstraintRHS.m_data[softConstraintRHS.getSize()-1]= m_sharpConstraints.getConstraintValue(i);
    		}
		}
		
		
		// set soft constraints for the covering surface as matrix 
		int numC= softConstraintsInds.size();
		if( numC != 0) {
			// Columns cover all gap variables, 2*(numP+numSc). Indices repeated within one row are
			// summed by the +=.
			m_softConstraints= new PdMatrix( numC, 2*(numP+numSc));
			for( int c= 0; c<numC; c++) {
				PiVector inds= (PiVector) softConstraintsInds.elementAt( c);
				PdVector vals= (PdVector) softConstraintsVals.elementAt( c);
				int num= inds.getSize();
				for( int i= 0; i<num; i++) {
					m_softConstraints.m_data[c][inds.m_data[i]]+= vals.m_data[i];
				}
			}
			m_gauss= new PnGaussMethod();
			// The matrix is made triangular once here. makeValidGapsAndConstraintValues only
			// reuses m_gauss, which exists only while m_softConstraints is not null.
			m_gauss.makeTriangular( m_softConstraints, softConstraintRHS);
		}
		else {
			m_softConstraints= null;
    	}
    }
    
    /**
     * Adds one constraint-vector to the collection, which is specified by values 
     * for all parameters.
     * @param softConstraintsInds
     * @param softConstraintsVals
     * @param constr1Ind
     * @param constr1Val
     * @param constr2Ind
     * @param constr2Val
     * @param layer rotation to apply
     */
    private void addSoftConstraint( Vector softConstraintsInds, Vector softConstraintsVals, 
    								PiVector constr1Ind, PdVector[] constr1Val, 
    								PiVector constr2Ind, PdVector[] constr2Val, int layer) {
		int dim1= constr1Ind==null?0:constr1Ind.getSize();
		int dim2= constr2Ind==null?0:constr2Ind.getSize();
		PiVector inds= new PiVector( dim1+dim2);
		PdVector vals[]= new PdVector[dim1+dim2];
		for( int k= 0; k<dim1; k++) {
			inds.m_data[k]= constr1Ind.m_data[k];
			vals[k]= PdVector.copyNew( constr1Val[k]);
		}
		for( int k= 0; k<dim2; k++) {
			inds.m_data[dim1+k]= constr2Ind.m_data[k];
			vals[dim1+k]= PdVector.copyNew( constr2Val[k]);
			// The second set is negated, so the row states that both combinations are equal.
			vals[dim1+k].multScalar( -1.);
		}
	
		// Layer 0 needs no rotation.
		if( layer > 0) {
			int symmOrder= m_geom.getCovering().getSymmetryOrder();		
			for( int k= 0; k<dim1+dim2; k++) {
				PnFrameField.rot( vals[k], layer, symmOrder);
			}
		}
		
		// Copy first components of each vector for x-components.
		PdVector scVals= new PdVector( dim1+dim2);
		for( int k= 0; k<dim1+dim2; k++)
			scVals.m_data[k]= vals[k].m_data[0];
		softConstraintsInds.addElement( PiVector.copyNew( inds));
		softConstraintsVals.addElement( scVals);
		
		// Copy twoth components of each vector for y-components.
		if( layer < 0) {
			scVals= new PdVector( dim1+dim2);
			for( int k= 0; k<dim1+dim2; k++)
				scVals.m_data[k]= vals[k].m_data[1];
			softConstraintsInds.addElement( PiVector.copyNew( inds));
			softConstraintsVals.addElement( scVals);
		}
    }
    
    
    /**
     * Sets the constraint value for a vertex. With the function all elements 
     * crossing the vertex would be updated so every element has the same
     * constraint. We mark the hat-functions and adjust them.
     * @param element          actual element, the constraint is set
     * @param locVertInd       actual local inidices of the vertex
     * @param constrLayer      is the constraint vertex layer
     * @param constrInd        indices of the constraint
     * @param constrVal        values of the constraint
     * @param prevConstrLayer  layer of a previous constraint, or negative if there is none
     */
    private void constrainSymbolicSummand_(int element, int locVertInd, int constrLayer, PiVector constrInd, PdVector[] constrVal, int prevConstrLayer) {
    	PdVector trace= null;
    	// trace is set only when a crossing constraint exists. It is the unit direction of that
    	// constraint turned by a quarter turn, so moving along it keeps the earlier constraint
    	// fixed.
    	if ( prevConstrLayer >= 0){
    		trace = getConstrainedDir(prevConstrLayer,m_geom.getCovering().getSymmetryOrder());
    		// vector normal to the trace direction
    		PnFrameField.rot( trace, 1, 4);
    	}
		
    	PiVector actSummandInds = m_symbolicSummandInds[element][locVertInd];
    	PdVector[] actSummandVals = m_symbolicSummandVals[element][locVertInd];
    	int asLen =  actSummandInds==null?0:actSummandInds.getSize();
    	int cLen = constrInd==null?0:constrInd.getSize(); 
    	PiVector diffInds = new PiVector(asLen + cLen);
    	PdVector[]diffVals = new PdVector[asLen + cLen];
    	
    	// diff is the constraint minus the current summand. Adding it to every corner of the star
    	// makes the summand at this vertex equal the constraint.
    	for (int i=0; i<asLen; i++){
    		diffInds.m_data[i]=actSummandInds.m_data[i];
    		diffVals[i]=PdVector.copyNew(actSummandVals[i]);
    		diffVals[i].multScalar(-1);
    	}
    	
    	for (int i=0; i<cLen; i++){
    		diffInds.m_data[asLen+i]=constrInd.m_data[i];
    		diffVals[asLen+i]=PdVector.copyNew(constrVal[i]);
    	}

    	if (trace != null){
    		PdVector constrDir= getConstrainedDir( constrLayer, m_geom.getCovering().getSymmetryOrder());
    		int len= diffInds.getSize();
    		for (int i=0; i<len;i++){
    			// lambda scales trace so that its component along constrDir matches that of diff.
    			// The divisor is zero only when constrDir is parallel to the earlier direction,
    			// the case the caller's symmOrder/2 test separates.
    			double lambda = constrDir.dot(diffVals[i])/constrDir.dot(trace);
    			diffVals[i]=PdVector.copyNew(trace);
    			diffVals[i].multScalar(lambda);
    		}
    		addHatFunctionSymb(element, locVertInd, diffInds, diffVals);
    	}
    	else{
    		addHatFunctionSymb( element, locVertInd, diffInds, diffVals);
    	}
    	
    	
    }	
        
    /**
     * Adds inds and vals as couples to the main summands symbolicSummandInds
     * and symbolicSummandVals of all elements in the vertex star.
     * @param e element number
     * @param locVertInd local index of the vertex
     * @param inds constraint indices
     * @param vals constraint values
     */
    private void addHatFunctionSymb( int e, int locVertInd, PiVector inds, PdVector vals[]) {
    	PgVertexStar star = new PgVertexStar();
    	int v= m_geom.getElement(e).m_data[locVertInd];
    	star.makeVertexStar( m_geom, v, e);
    	PiVector elements= star.getElement();
    	int vrot=m_vertexRotation[e].m_data[locVertInd];
    	int dim= inds==null?0:inds.getSize();
    	int size= star.getSize();
    	int symmOrder= m_geom.getCovering().getSymmetryOrder();
    	
    	for (int i=0; i<size;i++){
    		int actE= elements.m_data[i]; 
    		int actLocInd= star.getVertexLocInd().m_data[i];
    		int actVr= m_vertexRotation[actE].m_data[actLocInd];
    		
    		int dimSummand= m_symbolicSummandInds[actE][actLocInd]==null?0:m_symbolicSummandInds[actE][actLocInd].getSize();
        	
    		if ( m_symbolicSummandInds[actE][actLocInd]==null){
    			m_symbolicSummandInds[actE][actLocInd]=new PiVector(dim);
    		}
    		else{
    			m_symbolicSummandInds[actE][actLocInd].setSize(dimSummand+dim);
    		}
    		m_symbolicSummandVals[actE][actLocInd]= PdVector.realloc( m_symbolicSummandVals[actE][actLocInd], dim+dimSummand, 2);
    		for (int j=0; j<dim; j++){
    			m_symbolicSummandInds[actE][actLocInd].m_data[dimSummand+j]=inds.m_data[j];
    			// Each value is turned from the frame of corner (e, locVertInd) into the frame of
    			// corner (actE, actLocInd), by actVr - vrot layers.
    			PnFrameField.rot( vals[j], actVr - vrot, symmOrder,
    			                  m_symbolicSummandVals[actE][actLocInd][dimSummand+j]);
    		}
    	}

    }    
    
    /**
     * Returns the unit direction of the given layer of a field with the given
     * symmetry order.
     * @param layer of direction in the field
     * @param symmOrder of the field
     * @return PdVector direction
     */
    private static PdVector getConstrainedDir( int layer, int symmOrder){
    	// For order 4 only the line matters: even layers give (1,0), odd layers (0,1).
    	if ( symmOrder == 4){
    		if((layer & 1) > 0) return new PdVector(0, 1);
    		else return new PdVector(1,0);
    	}
    	if ( symmOrder == 6){
    		int l= PuMath.modulo( layer, symmOrder);
        	double[] cos={1, 0.5,-0.5,-1,-0.5, 0.5};
        	double[] sin={0, Math.sqrt(3)/2, Math.sqrt(3)/2, 0 ,
        			      -Math.sqrt(3)/2, -Math.sqrt(3)/2};
        	return new PdVector(cos[l], sin[l]);
    	}
    	else{
    		// Layer l points at angle 2*pi*l/symmOrder; with order 8, layer 3 gives (cos 135
    		// degrees, sin 135 degrees).
    		int l= PuMath.modulo( layer, symmOrder);
    		return new PdVector( Math.cos( 2.*Math.PI*l/symmOrder), Math.sin( 2.*Math.PI*l/symmOrder));
    	}
    }
    
    /** Returns vertex indices constrained to one corner of the 
     * fundamental domain as only(!) hard constraint(s).
     * @return the vertices
     */
    public PiVector getConstrainedVertices(){
    	return m_constrainedVertices;
    }
    
    /**
     * Calculates the gap formed on the second part the given branch
     * if the first one has no shift and return the couples (summandInds, summandVals)
     * for the gap
     * @param pathInd
     * @param path
     * @param bridge
     * @param summandInds
     * @return PdVector Vector of summand values
     */
    private static PdVector[] symbGapToSummand( int pathInd, PgPathOnCovering path, int bridge, PiVector summandInds) {
    	
		double sqrt3 = Math.sqrt( 3.);
		
		// if n=6
		double[][][] MATRICES_LAYER_6={
				{{0.5, -sqrt3/2},	{sqrt3/2, 0.5}},
				{{0.5, -0.5/sqrt3},	{0.5/sqrt3, 0.5}},
				{{0.5, 0},			{0, 0.5}},
				{{0.5, 0.5/sqrt3},	{-0.5/sqrt3, 0.5}},
				{{0.5, sqrt3/2},    {-sqrt3/2, 0.5}}
		};
		
		// if n=12
		double[][][] MATRICES_LAYER_12={
				{{0.5, -1-sqrt3/2},	{1+sqrt3/2, 0.5}},
				{{0.5, -sqrt3/2},	{sqrt3/2, 0.5}},
				{{0.5, -0.5},			{0.5, 0.5}},
				{{0.5, -0.5/sqrt3},	{0.5/sqrt3, 0.5}},
				{{0.5, -1+sqrt3/2},    {1-sqrt3/2, 0.5}},
				{{0.5, 0},    			{0, 0.5}},
				{{0.5, 1-sqrt3/2},	{-1+sqrt3/2, 0.5}},
				{{0.5, 0.5/sqrt3},	{-0.5/sqrt3, 0.5}},
				{{0.5, 0.5},			{-0.5, 0.5}},
				{{0.5, sqrt3/2},    {-sqrt3/2, 0.5}},
				{{0.5, 1+sqrt3/2},	{-1-sqrt3/2, 0.5}}			
		};
		
		if ( path == null)
			return null;
		
		PgCovering covering= path.getCovering();
		PgElementSet geom= covering.getGeometry();
		int numLayers= covering.getSymmetryOrder();
    	PdVector tmp= new PdVector(2);
    	
    	int bridgeIndex= calcBridgeIndex( geom, numLayers, path, bridge);

    	// The gap of path pathInd lives in variables 2*pathInd and 2*pathInd+1, starting as the
    	// unit vectors (1,0) and (0,1).
    	summandInds.setSize(2);
    	summandInds.m_data[0]=2*pathInd;
    	summandInds.m_data[1]=2*pathInd+1;
    	PdVector[] summandVals = new PdVector[2];
    	summandVals[0]=new PdVector(2);
    	summandVals[0].m_data[0]=1;
    	summandVals[1]=new PdVector(2);
    	summandVals[1].m_data[1]=1;
      	int negBi;
    	
		// A negative bridge index (no matching neighbour found) leaves the unit vectors unchanged.
		if( bridgeIndex >= 0) {
	    	for( int i= 0; i<2; i++) {
	    		if ( numLayers == 4){
	    			// rotate matrix back to the actual base, flip
	    			if (bridgeIndex>0 && bridgeIndex!=2){
	    				// With order 4, bridge indices 1 and 3 apply (v - rot(v))/2, index 2 only
	    				// halves (e.g. (1,0) becomes (0.5,0)), and index 0 leaves v as is.
	    				summandVals[i].sub( PnFrameField.rot(summandVals[i], bridgeIndex, 4, tmp));
	    			}	    			
	    			if (bridgeIndex != 0){
	    				summandVals[i].multScalar(0.5);
	    			}
	    		}
	    		else if ( numLayers == 6){
	    			// The row used is negBi-1. With order 6 and bridge index 2, negBi is 4 and row
	    			// 3 is taken; negBi 0 has no row and fails.
	    			negBi= PuMath.modulo(-bridgeIndex, 6);
	    			if (negBi == 0){
	    				PsDebug.warning("Bridge index is 0");
	    				return null;
	    			}
			    	tmp.m_data[0]=  summandVals[i].m_data[0] * MATRICES_LAYER_6[negBi-1][0][0] +  
			    	                summandVals[i].m_data[1] * MATRICES_LAYER_6[negBi-1][0][1];
			    	tmp.m_data[1]=  summandVals[i].m_data[0] * MATRICES_LAYER_6[negBi-1][1][0] +  
					                summandVals[i].m_data[1] * MATRICES_LAYER_6[negBi-1][1][1];
			    	summandVals[i].copy(tmp);			    	
	    		}
	    		else if ( numLayers == 12){
	    			negBi= PuMath.modulo(-bridgeIndex, 12);
	    			if (negBi == 0){
	    				PsDebug.warning("Bridge index is 0");
	    				return null;
	    			}
			    	tmp.m_data[0]=  summandVals[i].m_data[0] * MATRICES_LAYER_12[negBi-1][0][0] +  
			    	                summandVals[i].m_data[1] * MATRICES_LAYER_12[negBi-1][0][1];
			    	tmp.m_data[1]=  summandVals[i].m_data[0] * MATRICES_LAYER_12[negBi-1][1][0] +  
					                summandVals[i].m_data[1] * MATRICES_LAYER_12[negBi-1][1][1];
			    	summandVals[i].copy(tmp);
	    		}
	    		else{
	    			PsDebug.warning("Symmtetry order not supported");
	    			return null;
	    		}
	    	} 	    	
			return summandVals;
		} 
		else {
			return summandVals;
		}
		
	}
    
    /**
     * Returns index of bridge2 as the difference between bridge1 and bridge2
	 * returns the index of bridge2 adopted to bridge1, or -1.
	 */
	public static int calcBridgeIndex( PgElementSet geom, 
									   int symmetryOrder, 
									   PgPathOnCovering path, 
									   int bridge) {
		if( path.getCovering() == null) {
			PsDebug.warning( "path has no covering");
			return -1;
		}
		PiVector pathElements[]= path.getElementNeighbours();
		PiVector pathLayers[]= path.getElementLayers();

		// Path entries are read at bridge+1, so bridge must be below pathElements.length-1.
		if (bridge+1>=pathElements.length){
			PsDebug.warning( "Bridge index out of range.");
			return -1;
		}
		int bridgeEl= pathElements[bridge+1].m_data[0];
		int bridgeLayer= pathLayers[bridge+1].m_data[0];
		// get the edge corresponding to the vertex opposite to the cut edge
		int edgeLocInd= (path.getVertexLocInd()[bridge+1].m_data[0]+ 2)%3;
		// The edge opposite the path vertex is the crossed edge: local vertex 1 gives edge 0.
		int neigh= geom.getNeighbour( bridgeEl).m_data[edgeLocInd];
		int m= path.getCovering().getMatching( bridgeEl, edgeLocInd);
		int matching= PuMath.modulo( m, symmetryOrder);
		int bridgeIndex= -1;
		int neighElemInd= -1;
		// This finds the path entry lying across the crossed edge from the bridge element; if
		// several match, the last one wins.
		for( int k=1; k<pathElements.length; k++){
			if( pathElements[k].getEntry( 0) == neigh){
				// get the edge corresponding to the vertex opposite to the cut edge
				int locInd= (path.getVertexLocInd()[k].m_data[0] + 2) % 3;
				if( geom.getNeighbour( neigh).m_data[locInd] == bridgeEl){
					neighElemInd= k;
				}
			}
		}
		if( neighElemInd != -1){
			int neighRot= pathLayers[neighElemInd].m_data[0];
			// With order 4, bridge layer 1, neighbour layer 3 and matching 0, the index is (1-3)
			// mod 4 = 2.
			bridgeIndex=  PuMath.modulo( bridgeLayer - neighRot+matching, symmetryOrder);
		}
		
		return bridgeIndex;
	}
	
    /** 
     * adds gap along the cutgraph to free summand
     * parameter are numbers/ references
     * @param pathInd
     * @param summandInds
     * @param summandVals
     */
    private void addGapAlongPathSymb( int pathInd, PiVector summandInds, PdVector[] summandVals) {
    	PgPathOnCovering path= m_paths[pathInd];
    	int bridge= m_bridges.m_data[pathInd];
    	PiVector[] layers= path.getElementLayers();
    	int bridgeRotation=  layers[bridge+1].m_data[0];
    	
		int numLayers= m_geom.getCovering().getSymmetryOrder();
    	PdVector tmp= new PdVector(2);
    	PiVector pathElements[]= path.getElementNeighbours();
    	PiVector elementLayers[]= path.getElementLayers();
    	PiVector pathLocInd[]= path.getVertexLocInd();
    	int size= pathElements.length;
    	
    	for( int i= 0; i<size; i++) {
    		int size2= pathElements[i].getSize();
    		for( int j= 0; j<size2; j++) {
    			int summandSize= summandInds.getSize();
				for( int k= 0; k<summandSize; k++) {
    				// Each corner on the path receives the gap summand turned by its layer
    				// relative to the layer at the bridge.
    				tmp= PnFrameField.rot( summandVals[k], elementLayers[i].m_data[j] - 
    						            bridgeRotation, numLayers, tmp);
    				int e= pathElements[i].m_data[j];
    				int locInd= pathLocInd[i].m_data[j];
    				addSymbolicSummand( e,  locInd, summandInds.m_data[k], tmp);
    			}
    		}
    	}
    }
    

	
	/**
	 * Adds one index and its value into list of the summand
	 * @param e
	 * @param locInd
	 * @param ind
	 * @param val
	 */
    private void addSymbolicSummand ( int e, int locInd, int ind, PdVector val){

		if( m_symbolicSummandInds[e][locInd] == null) {
			m_symbolicSummandInds[e][locInd]= new PiVector( 1);
			m_symbolicSummandInds[e][locInd].m_data[0]= ind;
			m_symbolicSummandVals[e][locInd]= new PdVector[1];
			m_symbolicSummandVals[e][locInd][0]= new PdVector( 2);
			// The value is copied because callers reuse val: addGapAlongPathSymb rotates into the
			// same tmp for every corner.
			m_symbolicSummandVals[e][locInd][0].copy( val);
		}
		else {
			m_symbolicSummandInds[e][locInd].addEntry( ind);
			int num= m_symbolicSummandVals[e][locInd].length;
			PdVector[] newVals= new PdVector[num+1];
			for( int i= 0; i<num; i++)
				newVals[i]= m_symbolicSummandVals[e][locInd][i];
			newVals[num]= new PdVector( 2);
			newVals[num].copy( val);
			m_symbolicSummandVals[e][locInd]= newVals;
		}
    }
    
	
	/**
	 * Computes the gap of the summand at the bridge of each path and
	 * returns them as couples uGaps, vGaps. Both vectors are resized to the number of paths.
	 * @param paths the cut paths defining the cut open surface.
	 * @param bridges the bridge of each path.
	 * @param uGaps returns the u components of the gaps
	 * @param vGaps returns the v components of the gaps
	 * @return false if paths is null or a gap could not be computed
	 */
	public boolean computeGaps( PgPathOnCovering paths[], PiVector bridges, PdVector uGaps, PdVector vGaps) {
		if( paths==null)
			return false;
		PdVector gap= new PdVector( 2);
		// Entries for null paths are not written. On failure, gaps computed earlier stay in place.
		uGaps.setSize( paths.length);
		vGaps.setSize( paths.length);
		for( int p= 0; p<paths.length; p++) {
			PgPathOnCovering path= paths[p];
			if( path != null) {
				boolean bOk= calcGap( path, bridges.getEntry( p), gap);
				if( ! bOk)
					return false;
				uGaps.m_data[p]= gap.m_data[0];
				vGaps.m_data[p]= gap.m_data[1];
			}
		}
		return true;
	}
	
	/**
	 * Calculate the gap crossing the given path at the specified bridge defined by its
	 * index.
	 * @param path
	 * @param bridge
	 * @param gap returns the gap
	 * @return boolean
	 */
	private boolean calcGap( PgPathOnCovering path, int bridge, PdVector gap) {

		PiVector pathElements[]= path.getElementNeighbours();
		int numLayers= path.getCovering().getSymmetryOrder();
		
		// The bridge entry must exist and hold at least one element.
		if( ! (bridge+1 < pathElements.length && pathElements[bridge+1].getSize() != 0)) {
			PsDebug.warning( "bridge index out of range");
			return false;
		}
		
		int bridgeEl= pathElements[bridge+1].m_data[0];
		int edgeLocInd= (path.getVertexLocInd()[bridge+1].m_data[0] + 2) % 3;
		PiVector neighbours[]= m_geom.getNeighbours();
		int neigh= neighbours[bridgeEl].m_data[edgeLocInd];
		int nLocInd= neighbours[neigh].getIndexOf( bridgeEl);
	
		int matching= PuMath.modulo( -m_geom.getCovering().getMatching( bridgeEl, edgeLocInd), 
				m_geom.getCovering().getSymmetryOrder());
		
		// The gap is the bridge element's shift minus the neighbour's shift on the same side. The
		// neighbour's shift is rotated by the negated matching into the bridge element's frame.
		gap.m_data[0]= m_uSummand[ bridgeEl].m_data[(edgeLocInd+1)%3];
		gap.m_data[1]= m_vSummand[ bridgeEl].m_data[(edgeLocInd+1)%3];

		// adjust neighbour values properly
		PdVector tmp= new PdVector(2);
		tmp.m_data[0]= m_uSummand[ neigh].m_data[ (nLocInd+2)%3];
		tmp.m_data[1]= m_vSummand[ neigh].m_data[ (nLocInd+2)%3];
		gap.sub( PnFrameField.rot( tmp, matching, numLayers));
		return true;
		
	}
	
	/** 
	 * Harmonifies the texture map in place using PnFrameFieldHodge with the
	 * specified solve method.
	 * @param solver solve method
	 * @param constraint constraint matrix
	 * @param constraintRv right hand side of the constraints
	 */
	public void harmonify( int solver, PnSparseMatrix constraint, PdVector constraintRv) {
		PnFrameFieldHodge hodge= new PnFrameFieldHodge();
		hodge.setGeometry( m_geom);
		hodge.setConstraint( constraint, constraintRv);
		hodge.setSolver( solver);
		hodge.setVertexRotation( getVertexRotation());
		PnFrameFieldHodge.harmonify( this, hodge);
	}
		
	
	/**
	 * Values are interleaved as u0,v0,u1,v1,... A longer coord keeps its extra tail entries.
	 */
	public static PdVector flattenValues( PdVector uValues, PdVector vValues, PdVector coord) {

		int size= uValues.getSize();
		if( coord == null)
			coord= new PdVector( 2*size);
		else if( coord.getSize() < 2*size)
			coord.setSize( 2*size);
		for( int e= 0; e<size; e++) {
			coord.m_data[2*e]= uValues.m_data[e];
			coord.m_data[2*e+1]= vValues.m_data[e];
		}
		return coord;
	}
	

	public static void splitValues( PdVector coord, PdVector uValues, PdVector vValues) {
		
		if( coord==null || uValues==null || vValues==null) {
			PsDebug.warning( "Argument is null.");
			return;
		}
		// An odd-length coord drops its last entry: length 7 gives 3 pairs.
		int size= coord.getSize()/2;
		uValues.setSize( size);
		vValues.setSize( size);
		for( int i= 0; i<size; i++) {
			uValues.m_data[i]= coord.m_data[2*i];
			vValues.m_data[i]= coord.m_data[2*i+1];
		}
	}

	
	/**
	 * Returns summand combined into (u,v) vectors per element corner.
	 * @return the summand
	 */
	public PdVector[][] flattenSummand( PdVector[][] summand) {
		return flattenSummand( m_uSummand, m_vSummand, summand);
	}
	
	/**
	 * Returns summand combined into (u,v) vectors per element corner.
	 * @return the summand, or null if it has wrong size
	 */
	public static PdVector[][] flattenSummand( PdVector []uSummand, PdVector []vSummand, 
			                                   PdVector[][] summand) {
		int numE= uSummand.length;
		if( summand == null) {
			summand= new PdVector[numE][];
		}
		// A passed array of the wrong length is rejected, not resized.
		if( summand.length != numE) {
			PsDebug.warning( "summand has wrong size");
			return null;
		}
		for( int e= 0; e<numE; e++) {
			summand[e]= PdVector.realloc( summand[e], 3, 2);
			for( int i= 0; i<3; i++) {
				summand[e][i].m_data[0]= uSummand[e].m_data[i];
				summand[e][i].m_data[1]= vSummand[e].m_data[i];
			}
		}
		return summand;
	}

	/**
	 * Computes the L^2 distance between the given frame field  
	 * and the gradient of this texturemap.
	 * @param field
	 * @return the distance
	 */
	public double distL2( PgFrameField field) {
		PdVector coord= flattenValues( m_uValues, m_vValues, null);
		PdVector summand[][]= flattenSummand( m_uSummand, m_vSummand, null);
		int numElements= m_geom.getNumElements();
		PdVector gradX= new PdVector(3);
		PdVector gradY= new PdVector(3);
		int numLayers= m_geom.getCovering().getSymmetryOrder();
		PgVectorField f[]= field.getFields();
		double value= 0.;
		for( int e= 0; e<numElements; e++) {
			double area= m_geom.getAreaOfElement( e);
			PnStiffMatrixOnCovering.calcGrad( m_geom, m_vertexRotation, numLayers, e, coord, gradX, gradY, summand, false);
			// The squared gradient error is weighted by element area, and the root is taken once
			// at the end.
			value+= (gradX.sqrDist( f[0].getVector(e)) + gradY.sqrDist( f[1].getVector(e))) * area;
		}
		return Math.sqrt( value);
	}

	/**
	 * Computes the derivative of this texturemap, that is the gradient on the covering.
	 * @param gradientField represents the gradient, may be null
	 * @return the represented gradient
	 */
	public PgFrameField derivePotential( PgFrameField gradientField) {
		// A passed field must belong to this geometry and covering; otherwise a new one is built.
		if( gradientField == null) {
			gradientField= new PgFrameField( m_geom.getCovering());
			gradientField.assureFields();
			gradientField.setName( "Derivative");
		}
		else if( gradientField.getCovering() != m_geom.getCovering() 
			     || gradientField.getGeometry() != m_geom) {
			PsDebug.warning( "Wrong covering or geometry.");
			return null;
		}
		int numLayers= m_geom.getCovering().getSymmetryOrder();
		PdVector xValues= new PdVector(3);
		PdVector yValues= new PdVector(3);
		PdVector tmp= new PdVector(2);
		PgVectorField field[]= gradientField.getFields();
		for( int e= 0; e<m_geom.getNumElements(); e++) {
			PiVector elem= m_geom.getElement( e);
			for( int i= 0; i<3; i++) {
				int rot= m_vertexRotation[e].m_data[i];
				xValues.m_data[i]= m_uSummand[e].m_data[i];
				yValues.m_data[i]= m_vSummand[e].m_data[i];
				// As in getTextureValue, a corner without a rotation contributes only its summand.
				if( rot != Integer.MAX_VALUE) {
					tmp.set( m_uValues.m_data[elem.m_data[i]], m_vValues.m_data[elem.m_data[i]]);
					PnFrameField.rot( tmp, rot, numLayers);
					xValues.m_data[i]+= tmp.m_data[0];
					yValues.m_data[i]+= tmp.m_data[1];
				}
			}
			PgUtil.calcLinearGradient( m_geom, e, xValues, field[0].getVector(e));
			PgUtil.calcLinearGradient( m_geom, e, yValues, field[1].getVector(e));
		}
		return gradientField;
	}
	
	/**
	 * Changes gaps such, that the constraints set on the parametrization are fulfilled
	 * and the gaps specifies the cuts actually satisfied.
	 * @param gaps
	 */
	public void makeValidGapsAndConstraintValues( PdVector gaps) {
		if( m_softConstraints == null)
			return;
		int jSize= gaps.getSize();
		// gaps must have one entry per gap variable and is overwritten in place by the solve.
		if( jSize != m_softConstraints.getNumCols()) {
			PsDebug.warning( "Soft constraints invalid");
			return;
		}
		/* m_softConstraints is in triangular form */
		m_gauss.solveForVector( gaps);
	}

}
