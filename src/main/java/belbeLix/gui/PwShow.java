/*
 * Display controls for a regular map: the OM, MN and NO line sets, triangle edges and face labels.
 * Each line method copies its lines from the planar map when that view is visible, otherwise from
 * the 3D map. It then adds the set to the display once and stores the state, so update can reapply
 * all settings after the map changes. setPlanarMap must run first, since it also supplies the
 * display.
 */
package belbeLix.gui;

import belbeLix.functions.Pu3Dmaps;
import belbeLix.functions.PuFtube;
import belbeLix.functions.PuPlanarMaps;
import belbeLix.grid.PwPutGrid;
import belbeLix.vecmath.PuHyperboloid;
import belbeLix.vecmath.PuSpace;

import jv.geom.PgElementSet;
import jv.geom.PgPolygonSet;

import jvx.project.PjWorkshop;

public class PwShow extends PjWorkshop {
	
	/** Properties of lines of tile. */
	protected PuPlanarMaps m_puPlanar;
	protected Pu3Dmaps m_pu3Dmap;
	protected PuFtube m_puFtube;
	
	public PgPolygonSet m_OM;
	public PgPolygonSet m_MN;
	public PgPolygonSet m_NO;
	
	protected boolean m_isEnabledOM;  
	protected boolean m_isEnabledMN;  
	/**
	 * NO lines start enabled, matching the NO checkbox that starts ticked.
	 */
	protected boolean m_isEnabledNO = true; 
	protected boolean m_isEnabledTriangle; 
	
	/** For tiles labeling */
	protected boolean m_isString; 
	protected boolean m_isEnabledLabel; 
	
	/** For folding dodmain and folding sm*/
	protected PgElementSet m_fdomain;
	protected PgElementSet m_foldSm;
	
	protected boolean m_isEnabledfdomain;
	protected boolean m_isEnabledfold;
	
	/** Constructor */
	public PwShow(){
		super("Show Line of Tile");

		m_OM = new PgPolygonSet(3);
		m_MN = new PgPolygonSet(3);
		m_NO = new PgPolygonSet(3);
		
		m_fdomain = new PgElementSet(3);
		m_foldSm = new PgElementSet(3);
		
		m_OM.setName("OM");
		m_MN.setName("MN");
		m_NO.setName("NO");
		
		m_fdomain.setName("fdomain");
		m_foldSm.setName("foldout");
		
		if (this.getClass() == PwShow.class){
			init();
		}
	}
	
	public void init(){
		super.init();
	}
	
	/**
	 * show lines of OM
	 * @param state
	 */
	public void showOM(boolean state){
		
		// The copy is taken again on every call, so the lines follow the currently computed map.
		if (m_puPlanar.isVisible()){
			m_OM.copy(PuPlanarMaps.getOM());
			// In the hyperbolic space each polyline is refined with 10 as the refinement argument,
			// and its vertices are mapped from the hyperboloid to the Poincaré model so the lines
			// follow the drawn disc.
			if(PuSpace.SPACE == -1) {
				PwPutGrid.refinePolygonSet(m_OM, 10);
				PuHyperboloid.hyperboloidToPoincare(m_OM.getVertices());
			}
		} else {
			m_OM.copy(Pu3Dmaps.get3DOM());
		}
		
		// Adding only when absent keeps repeated calls from registering the same set twice.
		if (!m_display.containsGeometry(m_OM)) {
			m_display.addGeometry(m_OM);
		}
		m_isEnabledOM=state;
		m_OM.showVertices(false);
		m_OM.setGlobalPolygonSize(1.0);
		m_OM.setVisible(state);
		m_OM.update(m_OM);
	}
	
	/**
	 * show lines of MN
	 * @param state
	 */
	public void showMN(boolean state){
		if (m_puPlanar.isVisible()){
			m_MN.copy(PuPlanarMaps.getMN());
			if(PuSpace.SPACE == -1) {
				PwPutGrid.refinePolygonSet(m_MN, 10);
				PuHyperboloid.hyperboloidToPoincare(m_MN.getVertices());
			}
		} else {
			m_MN.copy(m_pu3Dmap.m_MN);
			
		}
		
		if (!m_display.containsGeometry(m_MN)) {
			m_display.addGeometry(m_MN);
		}
		
		m_isEnabledMN=state;
		m_MN.setVisible(state);
		m_MN.setGlobalPolygonSize(1.0);
		m_MN.showVertices(false);
		m_MN.update(m_MN);
	}
	
	/**
	 * show lines of NO
	 * @param state
	 */
	public void showNO(boolean state){
		if(m_puPlanar.isVisible()) {
			m_NO.copy(PuPlanarMaps.getNO());
			
			if(PuSpace.SPACE == -1) {
				PwPutGrid.refinePolygonSet(m_NO, 10);
				PuHyperboloid.hyperboloidToPoincare(m_NO.getVertices());
			}
		}else {
			m_NO.copy(Pu3Dmaps.getNO());
		}
		
		if (!m_display.containsGeometry(m_NO)) {
			m_display.addGeometry(m_NO);
		}
		
		m_isEnabledNO=state;
		m_NO.setVisible(state);
		// NO lines are drawn thicker, at 1.2 against 1.0 for OM and MN.
		m_NO.setGlobalPolygonSize(1.2);
		m_NO.showVertices(false);
		m_NO.update(m_NO);
	}
	
	/** 
	 * update
	 */
	public void update(){
		showOM(m_isEnabledOM);
		showMN(m_isEnabledMN);
		showNO(m_isEnabledNO);
		showEdge(m_isEnabledTriangle);
		showFaceLabel(m_isEnabledLabel);
		showLabel(!m_isString);
	}
	
	/**
	 * set PuPlnar for ShowLine
	 * @param planar
	 */
	public void setPlanarMap(PuPlanarMaps planar){
		this.m_puPlanar = planar;
		this.m_display = m_puPlanar.getDisplay();
	}
	
	/** 
	 * show edges
	 * @param state
	 */
	public void showEdge(boolean state){
		// Acts on the planar geometry only, even when another view is visible.
		PgElementSet geom=m_puPlanar.getGeometry();
		geom.showEdges(state);
		m_isEnabledTriangle=state;
		geom.update(geom);
	}
	
	/**
	 *  showFaceLabel
	 * @param state
	 */
	public void showFaceLabel(boolean state) {
		PgElementSet geom=m_puPlanar.getGeometry();
		geom.showElementLabels(state);
		m_isEnabledLabel=state;
		geom.update(geom);
	}
	
	/**
	 * The flag goes to setElementLabel; showNumLabel passes true and showStringLabel passes false.
	 */
	public void showLabel(boolean state){
		PgElementSet geom=m_puPlanar.getGeometry();
		m_puPlanar.setElementLabel(state);		
		geom.update(geom);
	}
	
	public void showStringLabel(){
		m_isString=true;
		showLabel(false);
	}
	
	public void showNumLabel(){
		m_isString=false;
		showLabel(true);
	}
}
