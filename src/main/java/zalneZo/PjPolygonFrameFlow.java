package zalneZo;

import devCovering.PgFrameField;
import devCovering.PnFrameField;

import devProjection.PgIntrinsicPolygon;
import devProjection.PnProjection;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.geom.PgElementSet;
import jv.geom.PgPolygon;
import jv.geom.PgVectorField;
import jv.loader.PgLoader;
import jv.loader.PjImportModel;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.project.PgGeometryIf;
import jv.project.PjProject;
import jv.project.PvDisplayIf;
import jv.vecmath.PdVector;

import jvx.geom.PwShapeOperator;

/** Project to test the 'PolygonFrameFlow' class.
 *  The project loads the byu and projects a polygon onto the input geometry.
 */
	
public class PjPolygonFrameFlow extends PjProject implements ActionListener { 

  public static final String	DEFAULT_FILE_NAME = "models/byu/Brezel_480.byu";
  
  // Member variables
  protected PjImportModel  m_import;
  protected PwPolygonFrameFlow  m_pwPolygonFrameFlow;


  // Member variables
  protected PgElementSet  m_geom;

/**
 * Project constructor called in PaPolygonFrameFlow.
 */
  public PjPolygonFrameFlow() {
     super("EnergyMinimizerForIntrinsicPolygons Project");
     this.m_import = new PjImportModel();
     this.m_import.setTypeOfInfoPanel(1);
     this.m_import.addActionListener(this);
     this.m_pwPolygonFrameFlow = new PwPolygonFrameFlow("PolygonFrameFlow workshop");
     this.m_geom	  = null;
     // Only the exact class initialises here; a subclass calls init after its own constructor has
     // finished.
     if (this.getClass() == PjPolygonFrameFlow.class) this.init();
  }// end constructor


  /**  Initialize the geometry to show.          **/
  public void init() {
    super.init();
    // Keeps the import panel's file name in sync with the model that is loaded.
    this.m_import.setFileName(this.DEFAULT_FILE_NAME);
    this.loadGeometry(this.DEFAULT_FILE_NAME);
  }// end init


  /**  Set the display to show the geometry in.  **/
  public void setDisplay(PvDisplayIf display) {
     super.setDisplay(display);
     this.m_pwPolygonFrameFlow.setDisplay(display);  
     
     
    //Project a test polygon onto the surface
    PgPolygon p = new PgPolygon(3);
    // A three-dimensional polygon with two vertices, projected onto the loaded surface below.
    p.setNumVertices(2);
    p.setVertex(0, new PdVector(0.1, 0.1, 0.0));
    p.setVertex(1, new PdVector(1.0, 0.0, 0.0));
    PgIntrinsicPolygon curve = new PgIntrinsicPolygon(m_geom);
    // Relies on init having loaded m_geom before the display is set.
    new PnProjection().projectPolygonOntoElementSet(m_geom, p, null, true, curve);
    
    getDisplay().addGeometry(curve);	    //add polygon to display
     
     
    // The workshop works on the projected curve, not on the planar test polygon.
    this.m_pwPolygonFrameFlow.setPolygon(curve, true);
    
  }// end setDisplay


  /**  React on the event 'importButton' and load selected geometry.   */
  public void actionPerformed(ActionEvent event) {
     this.loadGeometry(this.m_import.getFileName());
  }// end actionPerformed


  /** 
   * Load the geometry with name 'filename'.
   * @param filename name of geometry.
   */
  public void loadGeometry(String filename) {
     // Load geometries.
     PgGeometry[] geomNew = new PgLoader().loadGeometry(null, filename);
     // On failure the current geometry is kept.
     if (geomNew == null || geomNew.length ==0 || geomNew[0] == null) {
         PsDebug.warning("loading failed, file = "+filename);
         return;
     }
     if (geomNew.length > 1) {
         PsDebug.warning("only first geometry used, found = "+geomNew.length);
     }
     
     // Set modified geometry.
     this.setGeometry(geomNew[0]);
  }// end loadGeometry


  /**  Set a pointer to the geometry 'geom' to handle and update local flags. */
  public boolean setGeometry(PgGeometryIf geomNew) {
     if (!(geomNew instanceof PgElementSet)) {
         PsDebug.warning("Geometry must be an instance of PgGeometry.");
         return false;
     }
     // The old geometry is removed first, so the project holds only one surface.
     if (this.m_geom != null) this.removeGeometry(this.m_geom);
     this.m_geom = (PgElementSet) geomNew;
     this.addGeometry(this.m_geom);  
     this.selectGeometry(this.m_geom);
     this.m_pwPolygonFrameFlow.setGeometry(this.m_geom);
	
     // A new smoothing flow is bound to each geometry that is loaded.
     PnPolygonSmoothFlow flow = new PnPolygonSmoothFlow(); 
     flow.setGeometry(m_geom);
     m_pwPolygonFrameFlow.setVariation(flow);
	
	
     //build a frame field from the principal curvature directions

     int numElements		=	m_geom.getNumElements();	 //numer of faces    
     // Two curvature values per element, filled by the next call.
     PdVector[] elementCurvatureValues		=	 PdVector.realloc(null, numElements, 2);

     PgVectorField[] vf = PwShapeOperator.makeElementBasedPrincipalCurvatures(m_geom, elementCurvatureValues, false);     

     // Built from the two principal direction fields vf[0] and vf[1].
     PgFrameField field = PnFrameField.makeFrameFieldFromVectorFields(this.m_geom, vf[0],vf[1], 4);

     PnFrameField.makeCovering(field, elementCurvatureValues, 3);

     m_pwPolygonFrameFlow.setFrameField(field);


     return true;
  }// end setGeometry

}// end PjPolygonFrameFlow
