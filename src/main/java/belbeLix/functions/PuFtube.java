/*
 * Shows a tube around a regular map, taking its geometry from the linked 3D map. setPlanar and
 * setDisplay must run before show or updateDisplay. Each update copies a fresh tube into m_Ftube.
 */
package belbeLix.functions;

import belbeLix.gui.PwShow;
import belbeLix.vecmath.PuHyperboloid;
import belbeLix.vecmath.PuIsometry;
import belbeLix.vecmath.PuSpace;

import jv.geom.PgElementSet;
import jv.project.PvDisplayIf;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;

/**  チューブ(FTube)を表示する
 */
public class PuFtube extends PuPlanarMaps{

	protected PuPlanarMaps m_puPlanar;
	protected PgElementSet 	m_Ftube = new PgElementSet(3);
	protected PgElementSet 	m_Fqtube ;


	public PuFtube(){
		m_Ftube.setName("Ftube");
		m_Fqtube = new PgElementSet(3);
		m_Fqtube.setName("Fqtube");
		/* Only for base class: subclasses don't call init() here.
		 */
		if (getClass() == PuFtube.class){
			init();
		}
	}
	
	
	@Override
	public void setShow(PwShow pShow){
		m_pShow = pShow;
	}
	@Override
	public boolean isVisible(){
		return m_isVisible;
	}
	
	@Override
	public void setDisplay(PvDisplayIf disp){
		m_display = disp;
	}
	public void setPlanar(PuPlanarMaps planar){
		m_puPlanar = planar;
		// The 3D map comes from the planar map, so Pu3Dmaps.setPlanarMap must have linked the two
		// first.
		m_pu3Dmap = planar.m_pu3Dmap;
	}
	
	@Override
	public void setVisible(boolean flag){
		m_Ftube.setVisible(flag);
		m_isVisible = flag;
		m_Ftube.update(m_Ftube);
	}
	
	private void defaultMeshView(){
		m_Ftube.showEdges(false);
		if (m_Ftube.isShowingSmoothLighting() && (!m_Ftube.hasVertexNormals()))
			m_Ftube.makeVertexNormals();
		m_Ftube.showSmoothLighting(true);
	}
	
	@Override
	public void updateDisplay(){
		// a map of genus > 1 with a target shows the tube around the target
		PuRMaps rm = m_pu3Dmap.makeTargetTubeMap();
		if (rm != null) m_Ftube.copy(rm.getTargetTube());
		else {
			// Without a target, makeTube rebuilds the tube, which needs tiles from compute3DMap.
			m_pu3Dmap.makeTube();
			m_Ftube.copy(m_pu3Dmap.m_tube);
		}
		defaultMeshView();
		if(!m_display.containsGeometry(m_Ftube)){
			m_display.addGeometry(m_Ftube);
			m_Ftube.setVisible(true);
		}
		else m_Ftube.update(m_Ftube);
		// In hyperbolic space camera 3 is used, and the fresh copy of the tube is mapped into the
		// Poincaré model on every call.
		if(PuSpace.SPACE==-1 && rm == null){	
			m_display.selectCamera(3);
			PuHyperboloid.hyperboloidToPoincare(m_Ftube.getVertices());
			m_Ftube.makeVertexNormals();
		}
		setVisible(true);
		m_display.fit();
		m_display.update(m_display);
	}
	
	@Override
	public void show(){
		updateDisplay();
		// Hides the 3D surface and the planar map, leaving only the tube.
		m_pu3Dmap.setVisible(false);
		m_puPlanar.setVisible(false);
	}
	public void moveGeomByRep(PgElementSet geom,String rep){
		// rep is a word in r, s and t, turned into a matrix from m_rst; geom's vertices are moved
		// in place.
		PdMatrix trans = PuIsometry.getTrans(rep, m_rst, "rst");
		PdVector[] vertex = geom.getVertices(); 
		for(int i=0;i<geom.getNumVertices();i++){
			vertex[i].leftMultMatrix(trans);
		}
		
	}
	
}
