package brilaLio.geom;

import dev.vecmath.PiDynVector;

import devCovering.PgCovering;
import devCovering.PgFrameField;

import java.awt.Color;
import java.util.Vector;

import jv.geom.PgPolygonSet;
import jv.object.PsDebug;
import jv.vecmath.PbVector;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuMath;

import jvx.geom.PgVertexStar;
import jvx.util.PuQueue;

/**
 * Class to store hard constraints for mappings. Vertex values in R are given per constraint.
 */
public class PgSharpConstraints {

  /** Geometry with elements and vertices. */
  private PgParamGeom m_geom;

  /** Vertex polygons. These polygons define points where a check on difference of frames is done. The vertices are in
   * clockwise orientation. */
  private Vector m_vertexPolygon;
  
  /** Mark flag per constraint. */
  private Vector<Boolean> m_isMarked;
  
  /** Vector to indicate, whether a constraint is hard or soft. */
  private Vector<Boolean> m_isHard;
  
  /** Vector to indicate, whether a constraint is boundary or not */
  private Vector<Boolean> m_isBoundary;
  
  /** Vector to indicate, whether a constraint is active or not. Default is active. */
  private Vector<Boolean> m_isEnabled;
  
  /** Vertex polygons after cutting for all layers. These polygons define points where a check on difference of frames is
   * done. Each polygon is completely contained in one layer. */
  private Vector<PiVector> m_vertexPolygonCut;

  /**
   * Right side data per cut polygon, rebuilt by updateConstraints and set to null by every change
   * to the constraints.
   */
  private PiVector[] m_elementsRight;
  private PiVector[] m_locVertexIndRight;
  private PiVector[] m_layerRight;

  /** Vector to indicate, whether the cut constraint is hard or soft. */
  private Vector<Boolean> m_isHardCut;
  
  /** Internal debugging flag to enable cutting of constraints. */
  private boolean m_cutConstraints = false;
  
  /** Values of sharp constraints. */
  private PdVector m_softConstraintRv;

  /** 
   * Constructor
   */
  public PgSharpConstraints() {
    m_vertexPolygon = new Vector();
    m_isMarked = new Vector<Boolean>();
    m_isHard = new Vector<Boolean>();
    m_isEnabled = new Vector<Boolean>();
    m_isBoundary = new Vector<Boolean>();
    m_vertexPolygonCut = new Vector();
    m_isHardCut = new Vector<Boolean>();
    m_softConstraintRv = new PdVector();
  }

  /** Get the geometry for which these are the sharp constraints */
  protected PgParamGeom getGeometry() {
    return m_geom;
  }
  
  /**
   * Set the geometry for which these are the sharp constraints.
   * 
   * @param geom the parametrized geometry
   */
  public void setGeometry(PgParamGeom geom) {
    m_geom = geom;
  }

  /** Get constraints as polygon set for visualization */
  public PgPolygonSet getConstraintsAsPolygonSet() {
    PgPolygonSet ps = new PgPolygonSet(3);
    ps.setName("Sharp constraints");
    ps.setEnabledInstanceSharing(true);
    ps.setNumVertices(m_geom.getNumVertices());
    ps.setMaxNumVertices(m_geom.getMaxNumVertices());
    ps.setVertices(m_geom.getVertices());
    ps.setEnabledInstanceSharing(false);
    ps.showVertices(false);
    int numP = m_vertexPolygon.size();
    ps.setNumPolygons(numP);
    for(int p = 0; p < numP; p ++) {
      PiVector poly = (PiVector)m_vertexPolygon.elementAt(p);
      ps.setPolygon(p, poly);
      // Tag the marked constraints
      if(isMarked(p)) {
        ps.setTagPolygon(p, 1);
      } else if(!isEnabled(p)) {
        // all disabled constraints are marked in gray
        ps.assurePolygonColors();
        ps.showPolygonColors(true);
        ps.setPolygonColor(p, Color.gray);
      }
    }
    return ps;
  }

  /** Get vertex polygons for all constraints */
  public Vector getVertexPolygon() {
    return m_vertexPolygon;
  }
  
  /** Get elements at right side of constraints */
  public PiVector[] getElementsRight() {
    return m_elementsRight;
  }
  
  /** Get local vertex indices at right side of constraints */
  public PiVector[] getLocVertexIndRight() {
    return m_locVertexIndRight;
  }
  
  /** Get layers at right side of constraints */
  public PiVector[] getLayerRight() {
    return m_layerRight;
  }
  
  /**
   * Set the prescribed value of a constraint.
   * 
   * @param index index of constraint
   * @param value new value of constraint
   */
  public void setConstraintValue(int index, double value) {
    // An out-of-range index is ignored, and the getter below returns 0.0 for it.
    if(index < 0 ||index >= m_softConstraintRv.getSize())
      return;
    m_softConstraintRv.m_data[index] = value;
  }
  
  /**
   * Get the prescribed value of a constraint.
   */
  public double getConstraintValue(int index) {
    if(index < 0 || index >= m_softConstraintRv.getSize())
      return 0.0;
    return m_softConstraintRv.m_data[index];
  }
  
  /**
   * Get the vector with all prescribed values of constraints. 
   */
  public PdVector getConstraintValues() {
    return m_softConstraintRv;
  }

  /** Remove all constraints. Clears all data fields. */
  public void removeAllConstraints() {
    m_vertexPolygon.clear();
    m_vertexPolygonCut.clear();
    m_isMarked.clear();
    m_isHard.clear();
    m_isEnabled.clear();
    m_isBoundary.clear();
    m_softConstraintRv.setSize(0);
    m_elementsRight = null;
    m_locVertexIndRight = null;
    m_layerRight = null;
  }
  
  /** Remove all marked constraints. */
  public void removeMarkedConstraints() {
    // Iterate backwards so removing an entry does not shift indices that are still to be visited.
    // All per-constraint vectors must shrink together.
    int num = m_vertexPolygon.size()-1;
    for(int i = num; i >= 0; i--) {
      if(m_isMarked.elementAt(i).booleanValue()) {
        m_vertexPolygon.remove(i);
        m_vertexPolygonCut.clear();
        m_isMarked.remove(i);
        m_isHard.remove(i);
        m_isEnabled.remove(i);
        m_isBoundary.remove(i);
        m_softConstraintRv.removeEntry(i);
        // reset right side information
        m_elementsRight = null;
        m_locVertexIndRight = null;
        m_layerRight = null;
      }
    }
  }

  /**
   * Add a constraint to the stored set.
   * 
   * @param vertexPolygon the vertex indices of the polygon describing the constraint.
   * @param isBoundary flag whether this sharp constraint is part of the boundary or an internal one
   * @param constraintValue value of the constraint
   */
  private void addConstraint(PiVector vertexPolygon, boolean isBoundary, double constraintValue) {
    // New constraints start hard, enabled and unmarked. Cut polygons and right side data are
    // dropped until updateConstraints runs again.
    m_vertexPolygon.addElement(vertexPolygon);
    m_isMarked.addElement(Boolean.FALSE);
    m_isHard.addElement(Boolean.TRUE);
    m_isEnabled.addElement(Boolean.TRUE);
    m_isBoundary.addElement(isBoundary);
    
    int numC = m_softConstraintRv.getSize();
    m_softConstraintRv.setSize(numC+1);
    m_softConstraintRv.m_data[numC] = constraintValue;
 
    m_elementsRight = null;
    m_locVertexIndRight = null;
    m_layerRight = null;
    m_vertexPolygonCut.clear();
  }
  
  /**
   * Add a constraint to the stored set. The constraint is not flagged as boundary.
   * 
   * @param vertexPolygon the vertex indices of the polygon describing the constraint.
   */
  public void addConstraint(PiVector vertexPolygon) {
    addConstraint(vertexPolygon, false, 0.0);
  }

  /**
   * Add a constraint to the stored set. The constraint is not flagged as boundary.
   * 
   * @param vertexPolygon the vertex indices of the polygon describing the constraint.
   * @param constraintValue value of the constraint
   */
  public void addConstraint(PiVector vertexPolygon, double constraintValue) {
    addConstraint(vertexPolygon, false, constraintValue);
  }
  
  /** Update all dependent data structures. Especially update the constraints which
   * are cut per layer. Must be called after every change in constraints. */
  public void updateConstraints() {
    // compute the oriented set useful also if polygons cut by layers are used.
    m_isHardCut.clear();
    m_vertexPolygonCut.clear();
    
    // cluster all polygons to sets that belong only to one layer.
    int numC = m_vertexPolygon.size();
    for(int c = 0; c < numC; c++) {
      PiVector vertexPolygon = (PiVector)m_vertexPolygon.elementAt(c);
      if(m_cutConstraints) {
        // check whether this constraints needs a layer switch.
        boolean bSwitchLayer = !m_isHard.elementAt(c).booleanValue() && m_softConstraintRv.m_data[c] != 0.0;
        PiVector elements0 = new PiVector();
        PiVector locVertInd0 = new PiVector();
        PiVector layer0 = new PiVector();
        if(tracePolygon(vertexPolygon, elements0, locVertInd0, layer0, bSwitchLayer)) {
          cutPolygonByLayer(vertexPolygon, elements0, locVertInd0, layer0, m_vertexPolygonCut, m_isHardCut, m_isHard.elementAt(c));
        } else {
          // try the opposite orientation
          PiVector invVertexPolygon = PiVector.copyNew(vertexPolygon);
          invVertexPolygon.invert();
          PiVector elements1 = new PiVector();
          PiVector locVertInd1 = new PiVector();
          PiVector layer1 = new PiVector();
          if(tracePolygon(invVertexPolygon, elements1, locVertInd1, layer1, bSwitchLayer)) {
            cutPolygonByLayer(vertexPolygon, elements1, locVertInd1, layer1, m_vertexPolygonCut, m_isHardCut, m_isHard.elementAt(c));
          } else {
            PsDebug.warning("Illegal polygon: "+c);
          }  
        }
      } else {
        // no cut, copy constraints
        m_vertexPolygonCut.addElement(vertexPolygon); 
        m_isHardCut.addElement(m_isHard.elementAt(c));
      }
    }
    
    // Refresh right side information
    numC = m_vertexPolygonCut.size();
    m_elementsRight = new PiVector[numC];
    m_locVertexIndRight = new PiVector[numC];
    m_layerRight = new PiVector[numC];
    for(int c = 0; c < numC; c++) {
      // check whether this constraints needs a layer switch.
      boolean bSwitchLayer = !m_isHard.elementAt(c).booleanValue() && m_softConstraintRv.m_data[c] != 0.0;
      m_elementsRight[c] = new PiVector();
      m_locVertexIndRight[c] = new PiVector();
      m_layerRight[c] = new PiVector();
      PiVector vertexPolygon = m_vertexPolygonCut.elementAt(c);
      if(!tracePolygon(vertexPolygon, m_elementsRight[c], m_locVertexIndRight[c], m_layerRight[c], bSwitchLayer)) {
        // The reversed polygon is stored so that the cut polygon keeps the orientation whose trace
        // filled the right side arrays.
        m_vertexPolygonCut.set(c, vertexPolygon.invert());
        // try the opposite orientation
        if(!tracePolygon(vertexPolygon, m_elementsRight[c], m_locVertexIndRight[c], m_layerRight[c], bSwitchLayer)) {
          PsDebug.warning("Illegal cut polygon, should never happen");
        }  
      }
    }
  }
  

  /**
   * Cut a given polygon so that for every part, a uniform layer is given at the right side of every element.
   * 
   * @param vertexPolygon the polygon with the vertex indices.
   * @param elements the right-side adjacent elements.
   * @param locVertInd local vertex indices per element.
   * @param layer layer numbers per element.
   * @param vertexPolygonCut cut polygon output.
   * @param hardCut flags for the created, cut polygons.
   * @param isHard original flag for hard or soft.
   */
  private void cutPolygonByLayer(PiVector vertexPolygon, PiVector elements, PiVector locVertInd, PiVector layer,
    Vector<PiVector> vertexPolygonCut, Vector<Boolean> hardCut, Boolean isHard) {
    int dim = elements.getSize();
    int r = layer.getFirstEntry();
    int pos = 0;
    int lastPos = 0;
    // upper bound for cut polygon
    PiVector cutVertexPolygon = new PiVector(dim);
    int prevE = elements.getFirstEntry();
    int symmOrder = m_geom.getCovering().getSymmetryOrder();
    for(int i = 0; i < dim-1; i ++) {
      // Only an entry whose element repeats the previous entry's element contributes a vertex. The
      // first entry always does.
      if(elements.m_data[i] != prevE) {
        prevE = elements.m_data[i];
        continue;
      }
      int e = elements.m_data[i];
      int v = m_geom.getElement(e).m_data[locVertInd.m_data[i]];
      cutVertexPolygon.m_data[pos] = v;
      int actR = layer.m_data[i];
      // When the layer changes modulo symmOrder, the part from lastPos through pos is closed off.
      // Vertex pos is shared with the next part, so the parts stay connected.
      if(PuMath.modulo(actR-r, symmOrder) != 0) {
        // divide polygon
        PiVector poly = new PiVector(pos-lastPos+1);
        for(int j = 0; j < pos-lastPos+1; j++) {
          poly.m_data[j] = cutVertexPolygon.m_data[lastPos+j];
        }
        vertexPolygonCut.addElement(poly);
        hardCut.addElement(isHard);
        lastPos = pos;
        r = actR;
      }
      pos++;
    }
    PiVector poly = new PiVector(pos-lastPos+1);
    for(int j = 0; j < pos-lastPos; j++) {
      poly.m_data[j] = cutVertexPolygon.m_data[lastPos+j];
    }
    // The last part ends with the original last vertex, which the loop up to dim-1 never writes.
    poly.m_data[pos-lastPos] = vertexPolygon.getLastEntry();
    vertexPolygonCut.addElement(poly);
    hardCut.addElement(isHard);
  }
  
  /**
   * Compute adjacent elements for a polygon, trace around and get right side elements of layers for the polygon.
   * 
   * @param vertexPolygon the polygon with the vertex indices.
   * @param pElements elements at the right side of the polygon, filled on output.
   * @param pLocVertInd local vertex indices per element, filled on output.
   * @param pLayer layer numbers per element, filled on output.
   * @param switchLayer whether this constraint is used as jump condition in a cut. 
   * @return false, if the polygon has a wrong orientation, true if everything is ok.
   */
  private boolean tracePolygon(PiVector vertexPolygon, PiVector pElements, PiVector pLocVertInd, PiVector pLayer, 
    boolean switchLayer) {
    PgVertexStar star = new PgVertexStar();
    PiVector elementPerVertex = PgVertexStar.getElementPerVertex(m_geom);
    PiDynVector dynElements = new PiDynVector();
    PiDynVector dynLocVertexInd = new PiDynVector();
    PiDynVector dynLayer = new PiDynVector();
    int nInd;
    int pInd;
    int locElement;
    int dim;
    int r = 0;
    int v;
    int pv;
    int nv;
    int e= 0;
    int len = vertexPolygon.getSize();
    PgCovering covering = m_geom.getCovering();
    int symmOrder = covering.getSymmetryOrder();
    double scalarProducts[] = new double[symmOrder/2];
    // first only trace per polygon element

    //first vertex
    star.makeVertexStar(m_geom, vertexPolygon.m_data[0], elementPerVertex.m_data[vertexPolygon.m_data[0]]);
    if(vertexPolygon.getSize() == 1) {
      // one point constraint
      PiVector vElement = m_geom.getElement(elementPerVertex.getEntry(vertexPolygon.m_data[0]));
      int locVInd = -1;
      for(dim = 0; dim < vElement.getSize(); dim++) {
        if(vElement.getEntry(dim) == vertexPolygon.m_data[0]) {
          locVInd = dim;
          break;
        }
      }
      if(locVInd < 0) {
        PsDebug.warning("Error setting one point constraint.");
        return false;
      }
      // append symmorder/2 times (since soft constraints work in layers of symm order/2)
      for(int i = 0; i < symmOrder/2; i++) {
        dynElements.appendEntry(elementPerVertex.getEntry(vertexPolygon.m_data[0]));
        dynLocVertexInd.appendEntry(locVInd);
        dynLayer.appendEntry(i);
      }
    } else {
      int linkSize = star.getLink().getSize();
      nInd = star.getLink().getIndexOf(vertexPolygon.m_data[1]);
      if(nInd < 0) {
        PsDebug.warning("Problems in neighbours");
        return false;
      }
      // For an open star, the link entry at index 0 has no element before it. A first edge that
      // reaches index 0 would have no right side, so the orientation is rejected.
      if(!star.isClosed() && nInd == 0) {
        // wrong orientation of first edge
        return false;
      }
      // The right side element of the first edge precedes the next vertex in the link. The modulo
      // only wraps around for closed stars, e.g. nInd 0 with linkSize 5 gives 4.
      dynElements.appendEntry(star.getElement().m_data[(nInd-1+linkSize)%linkSize]);
      dynLocVertexInd.appendEntry(star.getVertexLocInd().m_data[(nInd-1+linkSize)%linkSize]);
      dynLayer.appendEntry(r);
      
      // trace around polygon and find elements along the way
      for(int i = 1; i < len; i++) {
        v = vertexPolygon.m_data[i];
        star.makeVertexStar(m_geom, v, elementPerVertex.m_data[v]);
        PiVector elements = star.getElement();
        PiVector link = star.getLink();
        PiVector vLocInd = star.getVertexLocInd();
        dim = link.getSize();
        pv = vertexPolygon.m_data[i-1];
        pInd = link.getIndexOf(pv);
        if(pInd < 0) {
          PsDebug.warning("Problems in neighbours");
          return false;
        }
        PdVector bndEdge = PdVector.subNew(m_geom.getVertex(v), m_geom.getVertex(pv));
        // one mapping per layer
        e = elements.m_data[pInd];
        double scalar;
        for(int j = 0; j < symmOrder/2; j++) {
          // The layer index is taken relative to the current r, so each sum adds up the same
          // global layer over all elements along the polygon.
          scalar = m_geom.getFrameField().getVector(e, (j+r)%symmOrder, 0, null).dot(bndEdge);
          scalarProducts[j] += scalar;
        }
        dynElements.appendEntry(e);
        dynLocVertexInd.appendEntry(vLocInd.m_data[pInd]);
        dynLayer.appendEntry(r);
        // get local index of next vertex
        if(i >= len-1)
          break;
        nv = vertexPolygon.m_data[i+1];
        nInd = link.getIndexOf(nv);
        if(nInd < 0) {
          PsDebug.warning("Problems in neighbours");
          return false;
        }
        // In an open star the next neighbour must come after the previous one in the link.
        // Otherwise the fan walk would run off the boundary.
        if(!star.isClosed() && nInd <= pInd) {
          // wrong orientation of second edge
          return false;
        }
        locElement = pInd;
        // Walk around the fan of v from the element behind the previous edge until the element
        // just before the next neighbour in the link. Each step crosses one edge at v and adds its
        // matching to r, so every element on the right side gets the layer it has relative to the
        // first element.
        while((locElement+1)%dim != nInd) {
          // With edge i opposite vertex i, edge (loc+1)%3 joins local vertices loc+2 and loc, so
          // it always contains v. For example, loc=0 gives edge 1, with vertices 2 and 0.
          int locEdgeInd = (vLocInd.m_data[locElement]+1)%3;
          r = PuMath.modulo(r+covering.getMatching(e, locEdgeInd), symmOrder);
          locElement = (locElement+1)%dim;
          e = elements.m_data[locElement];
          dynElements.appendEntry(e);
          dynLocVertexInd.appendEntry(vLocInd.m_data[locElement]);
          dynLayer.appendEntry(r);
        }
      }
    }
    dynLayer.toPiVector(pLayer);
    dynElements.toPiVector(pElements);
    dynLocVertexInd.toPiVector(pLocVertInd);
    
    // take best scalar product
    double min = Double.MAX_VALUE;
    for(int i = 0; i < symmOrder/2; i++) {
      if(Math.abs(scalarProducts[i]) < min) {
        min = Math.abs(scalarProducts[i]);
        r = i;
      }
    }
    // A soft constraint with a nonzero value uses the next layer instead. With symmOrder 4 there
    // are two candidates, so a best index of 1 becomes 0.
    if(switchLayer) {
      r = (r+1)%(symmOrder/2);
    }

    // make layers consistent
    int size = pLayer.getSize();
    // Shift every traced layer by the chosen offset, keeping the result in [0, symmOrder).
    for(int i = 0; i < size; i++) {
      pLayer.m_data[i] = (pLayer.m_data[i]+r)%symmOrder;
    }
    return true;
  }
  
  /** Set constraints along all boundaries of the geometry. */
  public void makeBoundaryConstraints(PgFrameField field) {
    // Frame indices are interpreted through the covering, so the geometry and the field must use
    // the same covering object.
    if(m_geom.getCovering() != field.getCovering()) {
      PsDebug.warning("Coverings of geom and frameField do not coincide.");
      return;
    }
    int numV =  m_geom.getNumVertices();
    boolean vertexVisited[] = new boolean[numV];
    PgVertexStar star = new PgVertexStar();
    PiVector elementPerVertex = PgVertexStar.getElementPerVertex(m_geom);
    for(int v  = 0; v < numV ;v++) {
      if(vertexVisited[v]) {
        continue;
      }
      //find first vertex
      vertexVisited[v] = true;
      star.makeVertexStar(m_geom, v, elementPerVertex.m_data[v]);
      // Closed stars are interior vertices. Each open boundary loop is traced once, because
      // traceBoundary marks all of its vertices as visited.
      if(star.isClosed()) {
        continue;
      }
      traceBoundary(v, vertexVisited, field);
    }
  }

  /**
   * Set the constraints in clockwise orientation, starting from startV, at the boundary and find homogeneous parts of
   * that
   * 
   * @param startV the first vertex of the boundary.
   * @param vertexVisited flags of visited vertices, updated on output.
   * @param field the frame field.
   */
  private void traceBoundary(int startV, boolean vertexVisited[], PgFrameField field) {
    PgVertexStar star = new PgVertexStar();
    PiVector elementPerVertex = PgVertexStar.getElementPerVertex(m_geom);
    int v = startV;
    PiDynVector vertexPolygon = new PiDynVector();
    do {
      vertexPolygon.appendEntry(v);
      vertexVisited[v] = true;
      star.makeVertexStar(m_geom, v, elementPerVertex.m_data[v]);
      if(star.isClosed()) {
        PsDebug.warning("No boundary vertex.");
        return;
      }
      // The last link entry of an open star is taken as the next boundary vertex. Reaching an
      // interior vertex aborts the trace without adding any constraint.
      v = star.getLink().getLastEntry();
    } while(v != startV);
    vertexPolygon.appendEntry(v);

    PiVector elements = new PiVector();
    PiVector locVInd = new PiVector();
    PiVector layer = new PiVector();
    // append the second vertex again to trace over the start vertex
    vertexPolygon.appendEntry(vertexPolygon.getEntry(1));
    tracePolygon(vertexPolygon.toPiVector(), elements, locVInd, layer, false);

    boolean cornersAtMarkedVertices = false;
    int numV = m_geom.getNumVertices();
    // If any vertex of the geometry has tag 1, corners are placed only at tagged vertices on every
    // boundary, and layer changes are ignored.
    for(int ve = 0; ve < numV; ve++) {
      if(m_geom.hasTagVertex(ve, 1)) {
        cornersAtMarkedVertices = true;
      }
    }

    
    // Make constraints where layer switches - probably more than one per edge

    int len = elements.getSize();
    int r = -1;
    int symmOrder = m_geom.getCovering().getSymmetryOrder();
    int lastCorner = -1;
    int firstCorner = -1;
    for(int i = 0; i < len-1; i++) {
      int e = elements.m_data[i];
      // Only consecutive entries in the same element give a boundary edge (v, nv). The others come
      // from the fan walk around a vertex.
      if(e != elements.m_data[i+1]) {
        continue;
      }
      int loc = locVInd.m_data[i];
      int nLoc = locVInd.m_data[i+1];
      v = m_geom.getElement(e).m_data[loc];
      int nv = m_geom.getElement(e).m_data[nLoc];
      int ly = layer.m_data[i];
      
      // find parallel frame (individual layer)
      PdVector bndEdge = PdVector.subNew(m_geom.getVertex(nv), m_geom.getVertex(v));
      int constrLayer = -1;
      double d;
      double dot = Double.MAX_VALUE;
      // Only the first symmOrder/2 frame vectors are tested, since the others differ from them by
      // a half turn. A smaller |dot| means the frame is closer to perpendicular to the edge.
      for(int j = 0; j < symmOrder/2; j++) {
        d = Math.abs(field.getVector(e, j, 0, null).dot(bndEdge));
        if(d < dot) {
          dot = d;
          constrLayer = j;
        }
      }
      // check layer diff
      if(r >= 0) {
        boolean setCorner;
        if(cornersAtMarkedVertices) {
          // Set corners if they are marked by the user
          setCorner = m_geom.hasTagVertex(v, 1);
        } else {
          // Set corners if there is a change of layers
          setCorner = PuMath.modulo(ly+r, symmOrder/2) != constrLayer;
        }
        if(setCorner) {
          // create a constraint per layer - cut per layer assumed here
          if(lastCorner >= 0) {
            PiDynVector poly = new PiDynVector();
            int lastV = -1;
            for(int j = lastCorner; j <= i; j++) {
              int ve = m_geom.getElement(elements.m_data[j]).m_data[locVInd.m_data[j]];
              // don't add vertices twice
              if(ve != lastV) {
                poly.appendEntry(ve);
                lastV = ve;
              }
            }
            // Pieces between two corners are added as boundary constraints, like the
            // wrap-around piece below, or the whole loop if there is no corner.
            addConstraint(poly.toPiVector(), true, 0.0);
          }
          if(firstCorner < 0)
            firstCorner = i; 
          lastCorner = i;
        }
      }
      // Remember the offset between the frame layer parallel to this edge and the traced layer.
      // The next edge is compared against it.
      r = PuMath.modulo(constrLayer-ly, symmOrder);
    }
    // add last/first part to first constraint
    PiDynVector poly = new PiDynVector();
    if(lastCorner >= 0) {
      int lastV = -1;
      for(int i = lastCorner; i < len; i++) {
        int ve = m_geom.getElement(elements.m_data[i]).m_data[locVInd.m_data[i]];
        if(ve != lastV) {
          poly.appendEntry(ve);
          lastV = ve;
        }
      }
      // Continue past the end back to the first corner. Index 0 is skipped because the start
      // vertex already closes the loop at the end.
      for(int i = 1; i <= firstCorner; i++) {
        int ve = m_geom.getElement(elements.m_data[i]).m_data[locVInd.m_data[i]];
        if(ve != lastV) {
          poly.appendEntry(ve);
          lastV = ve;
        }
      }

      addConstraint(poly.toPiVector(), true, 0.0);
    } else {
      // no corner found, use the whole boundary as one constraint
      addConstraint(vertexPolygon.toPiVector(), true, 0.0);
    }
  }
  
  /** Getter */
  public int getNumConstraints() {
    return m_vertexPolygon.size();
  }
  
  public boolean isMarked(int i) {
    return m_isMarked.elementAt(i).booleanValue();
  }
  
  public void setMarked(int i, boolean marked) {
    m_isMarked.set(i, marked);
  }
  
  public boolean isHard(int i) {
    return m_isHard.elementAt(i).booleanValue();
  }
  
  public boolean isEnabled(int i) {
    return m_isEnabled.elementAt(i).booleanValue();
  }
  
  public boolean isHardCut(int i) {
    return m_isHardCut.elementAt(i).booleanValue();
  }
  
  public void setHard(int i, boolean hard) {
    m_isHard.set(i, hard);
  }
  
  public void setEnabled(int i, boolean enabled) {
    m_isEnabled.set(i, enabled);
  }
  
  public boolean isBoundary(int i) {
    return m_isBoundary.elementAt(i).booleanValue();
  }
  
  /**
   * The index refers to cut polygons. The result is -1 while the right side data is not computed
   * or the index is out of range.
   */
  public int getLayer(int i) {
    if(m_layerRight == null)
      return -1;
    if(m_layerRight.length <= i)
      return -1;
    return m_layerRight[i].getFirstEntry();
  }
  
  /**
   * Create constraints along sharp edges, one per curve between endpoints.
   * 
   * @param sharpEdges the vectors with flags of sharp edges.
   */
  public void makeSharpEdgesConstraints(PbVector[] sharpEdges) {
    int numE = m_geom.getNumElements();
    int numV = m_geom.getNumVertices();
    // one array per vertex to store all neighbours, best would be a special data structure, because the array will
    // have length 1 or 2 elementwise (for planar mesh!)
    PiVector neighbourVertices[] = new PiVector[numV];
    PbVector boundaryVertices = new PbVector(numV);
    for(int e = 0; e < numE; e++) {
      PiVector neighb = m_geom.getNeighbour(e);
      for(int i = 0; i < 3; i++) {
        if(neighb.m_data[i] < 0) {
          boundaryVertices.m_data[m_geom.getElement(e).m_data[(i+1)%3]] = true;
          boundaryVertices.m_data[m_geom.getElement(e).m_data[(i+2)%3]] = true;
        }
        // Each interior edge is handled once, from the element with the smaller index. Boundary
        // edges (neighbour < 0) never create sharp edges.
        if(neighb.m_data[i] <= e)
          continue;
        if(sharpEdges[e].m_data[i]) {
          // add constraint
          int v0 = m_geom.getElement(e).m_data[(i+1)%3];
          int v1 = m_geom.getElement(e).m_data[(i+2)%3];
          if(neighbourVertices[v0] == null) {
            neighbourVertices[v0] = new PiVector(0);
          }
          neighbourVertices[v0].addEntry(v1);
          if(neighbourVertices[v1] == null) {
            neighbourVertices[v1] = new PiVector(0);
          }
          neighbourVertices[v1].addEntry(v0);
        }
      }
    }
    boolean[] vertexHandled = new boolean[numV];
    PuQueue q = new PuQueue(numV);
    // first iteration over all vertices
    for(int v = 0; v < numV; v++) {
      q.enqueue(v);
    }
    // we have still vertices that are not handled yet, take any of them to create the remaining polygons for closed curves
    while(!q.isEmpty()) {
      while(!q.isEmpty()) {
        int v = q.extractFirst();
        int valence = (neighbourVertices[v] == null) ? 0 : neighbourVertices[v].getSize();
        // Endpoints are vertices whose valence is not 2, boundary vertices, and vertices with tag
        // 1. Interior valence-2 vertices are skipped here and only reached by walks from an
        // endpoint.
        if(valence != 2 || boundaryVertices.m_data[v] || m_geom.hasTagVertex(v, 1)) {
          // marked vertices are always endpoints, independent of valence
          vertexHandled[v] = true;
        } else {
          continue;
        }
        for(int i = 0; i < valence; i++) {
          // A -1 entry marks a branch that an earlier walk already consumed.
          if(neighbourVertices[v].m_data[i] < 0)
            continue;
          
          PiDynVector sc = new PiDynVector();
          sc.appendEntry(v);
          int pv= v;
          int actV = neighbourVertices[v].m_data[i];
          int actValence = (neighbourVertices[actV] == null) ? 0 : neighbourVertices[actV].getSize();
          // Only endpoints run here
          while(actValence == 2 && !boundaryVertices.m_data[actV] && !m_geom.hasTagVertex(actV, 1)) {
            sc.appendEntry(actV);
            vertexHandled[actV] = true;
            // remove pv & put other vertex first
            int tmp = neighbourVertices[actV].m_data[0];
            if(neighbourVertices[actV].m_data[0] == pv) {
              tmp = neighbourVertices[actV].m_data[1];
              neighbourVertices[actV].m_data[0] = -1;
            } else {
              neighbourVertices[actV].m_data[1] = -1;
            }
            pv = actV;
            actV = tmp;
            actValence = (neighbourVertices[actV] == null) ? 0 : neighbourVertices[actV].getSize();
          }
          sc.appendEntry(actV);
          vertexHandled[actV] = true;
          
          // handle endpoint 
          neighbourVertices[actV].changeValue(pv, -1);
          addConstraint(sc.toPiVector());
        }
      }
      // enqueue first unvisited vertex
      for(int v = 0; v < numV; v++) {
        int valence = (neighbourVertices[v] == null) ? 0 : neighbourVertices[v].getSize();
        if(vertexHandled[v] || valence <= 0)
          continue;
        // All remaining unhandled vertices lie on closed sharp curves. The extra -1 raises this
        // vertex's valence to 3, so it counts as an endpoint, and the walk runs around the loop
        // back to it.
        neighbourVertices[v].addEntry(-1);
        q.enqueue(v);
        break;
      }
    }
  }

  public int getNumConstraintsCut() {
    return m_vertexPolygonCut.size();
  }
  
}
